/*
 * Alert dialog builder that uses a custom message layout chosen by ROM version and fills its
 * message view when the dialog is created. setCustomMessage or setMessageText stores the text, and
 * create() inflates the layout, sets the text and then builds the dialog, so the message has to be
 * set before create(). With no launcher instance the custom view is skipped and a plain dialog is
 * built.
 */
package com.vivo.simplelauncher.util;

import android.app.AlertDialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.vivo.simplelauncher.R;
import com.vivo.simplelauncher.SimpleMainLauncher;
import com.vivo.simplelauncher.defaults.LauncherEnvironmentManager;

public class MessageDialogBuilder extends AlertDialog.Builder{

    /**
     * Empty until a message is set.
     */
    private CharSequence message = "";
    private TextView messageView;

    public MessageDialogBuilder(Context context) {
        super(context);
    }

    public void setCustomMessage(CharSequence message) {
        this.message = message;
    }

    @Override
    public AlertDialog create() {
        SimpleMainLauncher launcher = SimpleMainLauncher.getInstance();
        int titleFontSize = LauncherEnvironmentManager.getInstance().getTitleFontSize();
        if (null != launcher) {
            // The view is inflated with the launcher activity's inflater, not with the builder's
            // own context.
            LayoutInflater inflater = launcher.getLayoutInflater();

            int layoutId = R.layout.alert_dialog_custom_content;
            // The newest ROM is checked first, so a ROM 13 device gets the os2 layout even though
            // it would also pass the version 12 check.
            if (SimpleUtilities.isRomVersion13OrLater()) {
                layoutId = R.layout.alert_dialog_custom_os2;
            } else if (SimpleUtilities.isRomVersion12OrLater()) {
                layoutId = R.layout.alert_dialog_custom_os1;
            }

            View customView = inflater.inflate(layoutId, null);
            setView(customView);

            messageView = (TextView) customView.findViewById(R.id.message);
            // On older ROMs the message uses the title font size in pixels; newer layouts keep
            // their own text size.
            if (!SimpleUtilities.isRomVersion12OrLater()) {
                messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleFontSize);
            }

            messageView.setText(message);
        }

        return super.create();
    }

    /**
     * Alias that forwards to setCustomMessage.
     */
    public void setMessageText(String message) { setCustomMessage(message); }
}
