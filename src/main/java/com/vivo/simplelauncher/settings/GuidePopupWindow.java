/*
 * A full-screen popup that points the user at the settings icon. The host registers it as the
 * workspace page listener and calls setSettingInfo first. When the page settles, onPageSettled
 * copies that icon into a bitmap at its on-screen position, places a note beneath it, and calls
 * showGuide. showGuide dims the launcher window, shows the popup and records in preferences and
 * the static flag that the guide appeared. Tapping the copied icon opens settings and dismisses
 * the popup, and the dismiss listener undims the window 300 ms later.
 */
package com.vivo.simplelauncher.settings;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vivo.simplelauncher.R;
import com.vivo.simplelauncher.SimpleMainLauncher;
import com.vivo.simplelauncher.data.item.MagnifierItemInfo;
import com.vivo.simplelauncher.defaults.LauncherEnvironmentManager;
import com.vivo.simplelauncher.ui.SimpleWorkspace;
import com.vivo.simplelauncher.ui.presenter.IconPresenter;
import com.vivo.simplelauncher.ui.icon.ItemIcon;
import com.vivo.simplelauncher.util.LauncherUtils;
import com.vivo.simplelauncher.util.Logger;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GuidePopupWindow extends PopupWindow implements View.OnClickListener,
        SimpleWorkspace.PageSettledListener {
    private MagnifierItemInfo settingInfo;
    private SimpleMainLauncher launcher = null;
    private ImageView iconView;
    private TextView noteView;
    /**
     * Screen width in pixels, read once at construction; onPageSettled uses it to choose which
     * side the note extends toward.
     */
    public int screenWidth;

    /**
     * Static and shared by all instances; set true in showGuide and reset only by the icon click,
     * not by other dismissals.
     */
    public static boolean sShown = false;

    /**
     * constructor
     *
     * @param launcher simplelancher
     */
    public GuidePopupWindow(SimpleMainLauncher launcher) {
        // Every later method dereferences launcher, so a null launcher is rejected up front.
        if (launcher == null) {
            throw new RuntimeException("Illegal Argument!");
        }

        this.launcher = launcher;

        screenWidth = launcher.getResources().getDisplayMetrics().widthPixels;

        initViews();
    }

    public static void setShown(boolean shown) {
        sShown = shown;
    }

    public static boolean isShown() {
        return sShown;
    }

    private void initViews() {
        // Full-size, unclipped content lets the margins set from getLocationOnScreen in
        // onPageSettled act as absolute screen positions.
        setClippingEnabled(false);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        LayoutInflater inflater = LayoutInflater.from(launcher);
        View view = inflater.inflate(R.layout.popup_window_guide_settings_icon, null);
        iconView = (ImageView) view.findViewById(R.id.popup_icon);
        iconView.setOnClickListener(this);
        iconView.setVisibility(View.VISIBLE);

        noteView = (TextView) view.findViewById(R.id.guide_dlg_note_text);
        noteView.setVisibility(View.VISIBLE);

        setContentView(view);
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                // Undoes what showGuide applied: alpha back to 1 and the dim-behind flag cleared,
                // after a 300 ms delay.
                launcher.getHandler().postDelayed(new Runnable() {
                    public void run() {
                        if (launcher != null) {
                            Window window = launcher.getWindow();
                            WindowManager.LayoutParams lp = window.getAttributes();
                            lp.alpha = 1f;
                            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                            window.setAttributes(lp);
                        }
                    }
                }, 300L);
            }
        });
    }

    /**
     * Both strings are lowercased with the default locale before matching, so the exit label is
     * found whatever its case in the resources, and the displayed note is lowercase too. When
     * there is no match the text comes back unstyled.
     */
    public SpannableString buildNoteText(Context context) {
        Resources resources = context.getResources();
        String noteText = resources.getString(R.string.guide_dlg_note_oversea);
        //转换为小写
        noteText = noteText.toLowerCase(Locale.getDefault());
        String exitText = resources.getString(R.string.exit_app).toLowerCase(Locale.getDefault());
        SpannableString ss = new SpannableString(noteText);

        Pattern p = Pattern.compile(exitText);
        Matcher m = p.matcher(ss);
        while (m.find()) {
            int start = m.start();
            int end = m.end();
            // A fresh span per match is needed; setting the same span object again would move it
            // rather than add a second range.
            TextAppearanceSpan span = new TextAppearanceSpan(context,
                    R.style.popup_window_guide_setting_note_oversea_style);
            ss.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return ss;
    }

    public void showGuide() {
        //invalid window
        if (launcher == null || launcher.isFinishing()) {
            return;
        }

        Window window = launcher.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Alpha 0.3 together with FLAG_DIM_BEHIND dims the launcher beneath the guide.
        lp.alpha = 0.3f;
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setAttributes(lp);

        //show window on topmost
        showAtLocation(launcher.getDragLayer(), Gravity.NO_GRAVITY, 0, 0);
        GuidePopupWindow.setShown(true);

        // clear flag
        SharedPreferences.Editor editor = LauncherUtils.getPrefs(launcher).edit();
        editor.putBoolean("show_module_guide", false);
        editor.apply();
    }

    public void setSettingInfo(MagnifierItemInfo settingInfo) {
        this.settingInfo = settingInfo;
    }

    @Override
    public void onPageSettled() {
        // The listener removes itself first, so each registration produces at most one attempt,
        // even on the early returns below.
        launcher.getWorkspace().clearPageListener();

        if (this.settingInfo == null || iconView == null) {
            Logger.logDebug("GuidePopupWindow", "mSettingInfo is " + this.settingInfo);
            return;
        }

        //如果不是Presenter，说明程序异常，直接返回
        if (!(this.settingInfo.getListener() instanceof IconPresenter)) {
            Logger.logDebug("GuidePopupWindow", "error presenter.");
            return;
        }

        IconPresenter presenter = (IconPresenter) (this.settingInfo.getListener());

        ItemIcon itemIcon = presenter.getIcon();
        if (itemIcon == null) {
            Logger.logError("GuidePopupWindow", "itemIcon is null.");
            return;
        }

        int w = itemIcon.getMeasuredWidth();
        int h = itemIcon.getMeasuredHeight();

        // The cache is built, copied into a new bitmap of the measured size, then released.
        itemIcon.setDrawingCacheEnabled(true);
        itemIcon.buildDrawingCache();
        Bitmap bitmap = Bitmap.createBitmap(itemIcon.getDrawingCache(), 0, 0, w, h);
        itemIcon.setDrawingCacheEnabled(false);
        itemIcon.destroyDrawingCache();

        iconView.setImageBitmap(bitmap);

        int[] location = new int[2];
        itemIcon.getLocationOnScreen(location);
        Logger.logDebug("GuidePopupWindow", "location: " + location[0] + ", " + location[1]);

        // Copying the icon's layout params keeps its width and height; margins equal to its screen
        // position make the copy overlay the original exactly.
        ViewGroup.MarginLayoutParams iconLp = new ViewGroup.MarginLayoutParams(itemIcon.getLayoutParams());

        iconLp.setMargins(location[0], location[1], 0, 0);

        RelativeLayout.LayoutParams relativeLp = new RelativeLayout.LayoutParams(iconLp);

        //place the icon copy at the original icon's size and location
        iconView.setLayoutParams(relativeLp);

        // Gap in pixels between the icon's bottom and the note.
        int offset = 10;
        //locate text view below the icon
        relativeLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Overrides MATCH_PARENT: the note is twice the icon width.
        relativeLp.width = w * 2;

        // Example with screenWidth 1080 and w 200: an icon at x 100 gives a note spanning 100 to
        // 500; at x 700 the left margin is 500 and the right margin is 180, so the note spans 500
        // to 900 and ends at the icon's right edge.
        if (location[0] < screenWidth / 2) {
            //text view locate on left of screen
            relativeLp.setMargins(location[0], location[1] + h + offset, 0, 0);
        } else {
            //text view locate on right of screen
            relativeLp.setMargins(location[0] - w, location[1] + h + offset,
                    screenWidth - location[0] - w, 0);
        }

        noteView.setMaxLines(2);
        noteView.setEllipsize(TextUtils.TruncateAt.END);

        noteView.setLayoutParams(relativeLp);

        // for oversea
        if (LauncherEnvironmentManager.getInstance().isOverseas()) {
            Context context = launcher.getApplicationContext();
            noteView.setText(buildNoteText(context));
        }

        showGuide();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.popup_icon) {
            //disappear immediately
            if (iconView != null) {
                // The copy vanishes at once rather than lingering through the dismiss delay.
                iconView.setVisibility(View.INVISIBLE);
            }

            Logger.logDebug("GuidePopupWindow", "start settings");

            if (launcher != null && !launcher.isFinishing()) {
                Intent intent = new Intent();
                intent.setAction("com.vivo.simplelauncher.action.SETTINGS_ACTIVITY");
                launcher.startActivitySafely(intent, null);
            }

            // Dismissing also fires the listener that restores the window 300 ms later.
            dismiss();
            GuidePopupWindow.setShown(false);
        }
    }
}
