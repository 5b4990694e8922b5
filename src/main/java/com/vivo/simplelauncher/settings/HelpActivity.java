/*
 * Shows a help screen that guides the user to set this launcher as the default home app. It picks
 * one of three layouts at creation time and fills their text from path strings built once in
 * loadPathTexts. setupContent uses the simple layout when SimpleUtilities.isOsVersion26() is true;
 * otherwise it uses the overseas or default layout, as LauncherEnvironmentManager decides. Each
 * layout wires its buttons to onClick, which sends default-setting buttons to a fixed guide
 * component or to a default-apps settings action, and the security button to the system security
 * settings. Every launch goes through the SimpleMainLauncher singleton and is skipped when that
 * instance is null or nothing resolves the intent.
 */
package com.vivo.simplelauncher.settings;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.vivo.app.VivoBaseActivity;
import com.vivo.common.BbkTitleView;
import com.vivo.simplelauncher.R;
import com.vivo.simplelauncher.SimpleMainLauncher;
import com.vivo.simplelauncher.defaults.LauncherEnvironmentManager;
import com.vivo.simplelauncher.util.SimpleUtilities;
import com.vivo.simplelauncher.util.system.SystemServiceCache;

public class HelpActivity extends VivoBaseActivity implements View.OnClickListener{
    private TextView stepOneText;
    private TextView stepTwoText;
    private TextView strategyText;
    private String stepsText = "";
    private String defaultAppsPath = "";
    private String appManagerPath = "";
    public Button defaultSettingButton;
    public Button securitySettingButton;
    public Button thirdDefaultSettingButton;
    /**
     * Starts true, but setupContent overwrites it before any listener is attached, so onClick
     * always sees the value chosen together with the current layout.
     */
    public boolean useGuideComponent = true;
    /**
     * Explicit target used only by openMainGuideActivity, which onClick reaches only when
     * useGuideComponent is true.
     */
    public static final android.content.ComponentName securityGuideComponent = new ComponentName("com.iqoo.secure", "com.iqoo.secure.MainGuideActivity");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupContent();
    }

    private void setupContent() {
        // Must run before any layout setup, because every setup method reads these strings; the
        // fields start empty, so a layout built earlier would show blank text.
        loadPathTexts();

        // Keeping the result in a field ties two choices together: true gives the simple layout
        // and the guide component, false gives another layout and the default-apps settings
        // action.
        useGuideComponent = SimpleUtilities.isOsVersion26();
        if (useGuideComponent) {
            setupSimpleLayout();
        } else {
            if (LauncherEnvironmentManager.getInstance().isOverseas()) {
                setupOverseaLayout();
            } else {
                setupDefaultLayout();
            }
        }
    }

    /**
     * Shows the app-manager path rather than the default-apps path, and attaches a listener only
     * to the default-setting button; the security button is looked up but gets no listener here,
     * so tapping it never reaches onClick.
     */
    private void setupSimpleLayout() {
        setContentView(R.layout.activity_help_layout_2_6);

        setupTitleBar();

        strategyText = (TextView) findViewById(R.id.help_strategy1);

        strategyText.setText(appManagerPath);

        View parent;
        parent = findViewById(R.id.list_one);
        // The lookup is scoped to list_one because, in the default layout, list_one and list_three
        // both contain a view with this id; an unscoped lookup could return the wrong one.
        defaultSettingButton = parent.findViewById(R.id.btn_to_default_setting);
        securitySettingButton = findViewById(R.id.btn_to_security_setting);

        defaultSettingButton.setOnClickListener(this);
    }

    private void setupDefaultLayout() {
        setContentView(R.layout.activity_help_layout);

        setupTitleBar();

        strategyText = (TextView) findViewById(R.id.help_strategy1);
        strategyText.setText(defaultAppsPath);

        stepOneText = (TextView) findViewById(R.id.step_one);
        stepOneText.setText(stepsText);

        stepTwoText = (TextView) findViewById(R.id.step_two);
        // Step two repeats the same breadcrumb as the strategy text, prefixed by the step_two
        // label.
        stepTwoText.setText(getString(R.string.step_two) + defaultAppsPath);

        View parent;
        parent = findViewById(R.id.list_one);
        defaultSettingButton = parent.findViewById(R.id.btn_to_default_setting);
        securitySettingButton = findViewById(R.id.btn_to_security_setting);

        View thirdParent = findViewById(R.id.list_three);
        // This is the second button with the same id, found inside list_three; onClick cannot tell
        // the two apart, so both open the same screen.
        thirdDefaultSettingButton = thirdParent.findViewById(R.id.btn_to_default_setting);

        defaultSettingButton.setOnClickListener(this);
        securitySettingButton.setOnClickListener(this);
        thirdDefaultSettingButton.setOnClickListener(this);

        // On ROM 9 or later, the button colours, panel backgrounds, switch icons and dividers are
        // swapped for their 9_0 variants; older versions keep the drawables declared in the
        // layout.
        if (SimpleUtilities.isRomVersion9OrLater()) {
            defaultSettingButton.setTextColor(getColor(R.color.app_text_color_9_0));
            securitySettingButton.setTextColor(getColor(R.color.app_text_color_9_0));
            thirdDefaultSettingButton.setTextColor(getColor(R.color.app_text_color_9_0));

            parent.setBackground(getDrawable(R.mipmap.help_strategy_comb_background9_0));
            parent.findViewById(R.id.comb).setBackground(getDrawable(R.mipmap.path_launcher_background9_0));
            thirdParent.setBackground(getDrawable(R.mipmap.help_strategy_comb_background9_0));
            thirdParent.findViewById(R.id.comb).setBackground(getDrawable(R.mipmap.path_launcher_background9_0));
            View step2parent = findViewById(R.id.list_two);
            step2parent.setBackground(getDrawable(R.mipmap.help_strategy_comb_background9_0));
            step2parent.findViewById(R.id.comb1).setBackground(getDrawable(R.mipmap.path_launcher_background9_0));
            step2parent.findViewById(R.id.comb2).setBackground(getDrawable(R.mipmap.path_launcher_background9_0));

            ImageView switchOpenButton = (ImageView) findViewById(R.id.switch_open);
            ImageView switchCloseButton = (ImageView) findViewById(R.id.switch_close);
            switchOpenButton.setBackground(getDrawable(R.mipmap.switch_open_9_0));
            switchCloseButton.setBackground(getDrawable(R.mipmap.switch_close_9_0));

            ImageView divider2 = (ImageView) findViewById(R.id.help_strategy_comb_divider2);
            divider2.setImageDrawable(getDrawable(R.mipmap.help_strategy_comb_divider_9_0));

            // Both list_one and list_three contain help_strategy_comb_divider3, so it is looked up
            // within each parent in turn and the variable is reused.
            ImageView divider3 = parent.findViewById(R.id.help_strategy_comb_divider3);
            divider3.setImageDrawable(getDrawable(R.mipmap.help_strategy_comb_divider_9_0));
            divider3 = thirdParent.findViewById(R.id.help_strategy_comb_divider3);
            divider3.setImageDrawable(getDrawable(R.mipmap.help_strategy_comb_divider_9_0));
        }
    }

    /**
     * A reduced layout with only the strategy text and one default-setting button: no step texts
     * and no security button.
     */
    private void setupOverseaLayout() {
        setContentView(R.layout.activity_help_layout_oversea);

        setupTitleBar();

        strategyText = (TextView) findViewById(R.id.help_strategy1);
        strategyText.setText(defaultAppsPath);

        View parent = findViewById(R.id.list_one);
        defaultSettingButton = parent.findViewById(R.id.btn_to_default_setting);
        defaultSettingButton.setOnClickListener(this);

        if (SimpleUtilities.isRomVersion9OrLater()) {
            defaultSettingButton.setTextColor(getColor(R.color.app_text_color_9_0));

            parent.setBackground(getDrawable(R.mipmap.help_strategy_comb_background9_0));
            parent.findViewById(R.id.comb).setBackground(getDrawable(R.mipmap.path_launcher_background9_0));

            ImageView divider3 = parent.findViewById(R.id.help_strategy_comb_divider3);
            divider3.setImageDrawable(getDrawable(R.mipmap.help_strategy_comb_divider_9_0));
        }
    }

    /**
     * Shared by all three layouts and called after setContentView; the back button simply finishes
     * this activity.
     */
    private void setupTitleBar() {
        setTitleCenterText(getString(R.string.title_set_default));

        setTitleLeftButtonEnable(true);
        setTitleLeftButtonIcon(BbkTitleView.TITLE_BTN_BACK);
        showTitleLeftButton();
        setTitleLeftButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Builds three breadcrumb strings by joining resource segments with ">"; for segments A, B and
     * C, defaultAppsPath becomes "A>B>C". In stepsText, each sub-step starts on a new line with
     * ">" and ends with ", " and its target state.
     */
    private void loadPathTexts() {
        defaultAppsPath = getString(R.string.path_set_default_apps) + ">" + getString(R.string.path_launcher)
                + ">" + getString(R.string.application_name);
        stepsText = getString(R.string.step_one) + getString(R.string.path_allow_change_syslauncher)
                + "\n" + ">" + getString(R.string.path_syslauncher_switch)
                + ", " + getString(R.string.path_open)
                + "\n" + ">" + getString(R.string.path_lock_system_desktop)
                + ", " + getString(R.string.path_close);
        appManagerPath = getString(R.string.path_imanager_app_name) + ">" + getString(R.string.path_app_manager)
                + ">" + getString(R.string.path_app_setting) + ">" + getString(R.string.path_launcher);
    }

    private void openSecuritySettings() {
        Intent intent = new Intent(Settings.ACTION_SECURITY_SETTINGS);
        SimpleMainLauncher launcher = SimpleMainLauncher.getInstance();
        // Guard shared by all three open methods: a null launcher or a null resolveActivity result
        // (no handler installed) makes the tap do nothing instead of launching.
        if (null != launcher && intent.resolveActivity(SystemServiceCache.getPackageManager2()) != null) {
            launcher.startActivitySafely(intent, null);
        }
    }

    private void openDefaultAppsSettings() {
        // An implicit intent with a custom action, so whether it resolves depends on what the
        // device has installed.
        final Intent intent = new Intent("com.iqoo.secure.DEFAULTAPPSETTING");
        SimpleMainLauncher launcher = SimpleMainLauncher.getInstance();
        if (null != launcher && intent.resolveActivity(SystemServiceCache.getPackageManager2()) != null) {
            launcher.startActivitySafely(intent, null);
        }
    }

    private void openMainGuideActivity() {
        Intent intent = new Intent();
        intent.setComponent(securityGuideComponent);
        SimpleMainLauncher launcher = SimpleMainLauncher.getInstance();
        if (null != launcher && intent.resolveActivity(SystemServiceCache.getPackageManager2()) != null) {
            launcher.startActivitySafely(intent, null);
        }
    }

    @Override
    public void onClick(View view) {
        // A single listener serves every button, and the dispatch is by view id; the
        // default-setting case chooses its target from useGuideComponent.
        switch (view.getId()) {
            case R.id.btn_to_default_setting:
                if (useGuideComponent) {
                    openMainGuideActivity();
                } else {
                    openDefaultAppsSettings();
                }

                break;
            case R.id.btn_to_security_setting:
                openSecuritySettings();
                break;
            default:
                break;
        }
    }
}
