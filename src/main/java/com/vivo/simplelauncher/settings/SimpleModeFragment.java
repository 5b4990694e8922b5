/*
 * Shows a preference screen with a single checkbox that reflects whether this app is the default
 * home app. One of two preview categories is removed according to a system property. onCreate
 * loads the XML and removes the category, onActivityCreated binds the switch and sets its checked
 * state, and onViewCreated strips the list padding, divider and selector. Turning the switch on
 * starts SimpleLauncher with an extra and finishes the host activity; turning it off calls
 * SettingsUtils.resetToHome(true); both paths report events.
 */
package com.vivo.simplelauncher.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.VivoCheckBoxPreference;
import android.view.View;
import android.widget.ListView;

import com.vivo.simplelauncher.R;
import com.vivo.simplelauncher.SimpleLauncher;
import com.vivo.simplelauncher.reflect.PreferenceListHelper;
import com.vivo.simplelauncher.util.Logger;
import com.vivo.simplelauncher.util.datareport.DataReportHelper;
import com.vivo.simplelauncher.util.system.SystemPropertiesHelper;

public class SimpleModeFragment extends PreferenceFragment implements Preference.OnPreferenceChangeListener {

    private VivoCheckBoxPreference simpleModeSwitch;

    private void removePreviewCategory() {
        String key;
        // The property defaults to "no". Any other value removes "pref_key_simplemode_preview";
        // "no" removes the oversea variant, so each device keeps only the category that matches
        // it.
        if (!"no".equals(SystemPropertiesHelper.getSystemProperty("ro.vivo.product.overseas", "no"))) {
            key = "pref_key_simplemode_preview";
        } else {
            key = "pref_key_simplemode_preview_oversea";
        }

        PreferenceCategory previewCategory = (PreferenceCategory) findPreference(key);
        if (null != previewCategory) {
            getPreferenceScreen().removePreference(previewCategory);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        simpleModeSwitch = (VivoCheckBoxPreference) findPreference("pref_key_simplemode");
        simpleModeSwitch.setOnPreferenceChangeListener(this);

        // The checked state is read again from SettingsUtils each time the activity is created,
        // not from the stored preference value.
        boolean isSimpleLauncherMode = SettingsUtils.isDefaultHomePackage(
                getActivity().getApplicationContext().getPackageName());
        Logger.logDebug("SimpleLauncher.SimpleModeSettings", "simpleMode: " + isSimpleLauncherMode);
        simpleModeSwitch.setChecked(isSimpleLauncherMode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.simplemode_switch_settings);

        removePreviewCategory();
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        Activity activity = getActivity();
        boolean switchSetToSimpleMode = (Boolean) newValue;

        if (switchSetToSimpleMode) {
            // Switching to simple mode
            if (getActivity() != null && !getActivity().isFinishing()) {
                SettingsUtils.dismissDialog();
            }

            try {
                // The extra tells SimpleLauncher the start came from this switch; a failed start
                // is only logged.
                Intent intent = new Intent(getActivity(), SimpleLauncher.class);
                intent.putExtra("simple_mode_settings_set_default_home", true);
                startActivity(intent);
            } catch (Exception e) {
                Logger.logErrorWithError("SimpleLauncher.SimpleModeSettings", "start activity error", e);
            }
            // Outside the try, so the host activity finishes even if startActivity threw.
            getActivity().finish();
        } else {
            // Passes true here, whereas the broadcast receiver's exit path passes false.
            SettingsUtils.resetToHome(true);

            // Switching away from simple mode
            DataReportHelper.getInstance(activity).singleEventWithDuration(DataReportHelper.pageViewEvent,
                    System.currentTimeMillis() + "", "0");
        }

        Logger.logDebug("SimpleLauncher.SimpleModeSettings", "Simple mode switch settings changed:" + switchSetToSimpleMode);

        DataReportHelper.getInstance(activity).singleEventWithDuration(DataReportHelper.appLaunchEvent,
                System.currentTimeMillis() + "", "0");
        // Returning true lets the checkbox accept and persist the new state.
        return true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ListView listView = PreferenceListHelper.getFragmentListView(this);

        // With padding cleared, no divider and a transparent selector, rows sit flush and show no
        // press highlight.
        listView.setPadding(0, 0, 0, 0);
        listView.setDivider(null);
        listView.setSelector(android.R.color.transparent);

    }
}
