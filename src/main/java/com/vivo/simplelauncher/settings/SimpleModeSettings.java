/*
 * Hosts the simple mode preference screen. It sets the layout, applies an optional window
 * background and configures a title bar whose back button finishes the activity. finish is
 * overridden so that, on ROM 12 or later, closing uses a custom exit animation.
 */
package com.vivo.simplelauncher.settings;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.View;

import com.vivo.common.BbkTitleView;
import com.vivo.simplelauncher.R;
import com.vivo.simplelauncher.util.SimpleUtilities;

public class SimpleModeSettings extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.simplemode_settings);

        Drawable drawable = SimpleUtilities.getWindowBackgroundDrawable(getResources());
        // The background is replaced only when the helper returns a drawable; a null result keeps
        // the theme background.
        if (drawable != null) {
            getWindow().setBackgroundDrawable(drawable);
        }

        BbkTitleView title = findViewById(R.id.simplemode_settings_title);
        title.setCenterText(getString(R.string.vivo_simple_mode));
        title.setLeftButtonIcon(BbkTitleView.TITLE_BTN_BACK);
        title.showLeftButton();
        title.setLeftButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void finish() {
        super.finish();

        if (SimpleUtilities.isRomVersion12OrLater()) {
            // Must come right after super.finish so that this transition replaces the default
            // close animation.
            overridePendingTransition(0, R.anim.activity_close_exit_os1);
        }
    }
}
