/*
 * Shows the launcher's settings screen from an XML preference resource and turns taps on the
 * upgrade entry into a self-update check. A pending-upgrade flag given to setUpgradeNotification
 * is held in a field until onActivityCreated finds the upgrade preference and passes the flag on.
 * Before that lookup, refreshUpgradeInfo does nothing and getUpgradeCallback returns null. Tapping
 * the upgrade entry either asks the activity for phone-state permission or starts the update
 * check.
 */
package com.vivo.simplelauncher.settings;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.View;
import android.widget.ListView;

import com.vivo.simplelauncher.R;
import com.vivo.simplelauncher.reflect.PreferenceListHelper;
import com.vivo.simplelauncher.upgrade.UpgradeSdkManager;
import com.vivo.simplelauncher.util.Logger;

public class SettingsFragment extends PreferenceFragment implements Preference.OnPreferenceClickListener {
    private static final String TAG = "SimpleLauncher.SettingsFragment";
    /**
     * A value set after onActivityCreated is stored here but is not passed on to a preference that
     * has already been found.
     */
    private boolean pendingUpgrade;
    private UpgradePreference upgradePreference;

    public void refreshUpgradeInfo() {
        if (upgradePreference != null) {
            upgradePreference.refreshUpgradeStatus();
        }
    }

    public void setUpgradeNotification(boolean isPending) {
        pendingUpgrade = isPending;
    }

    public UpgradePreference getUpgradeCallback() {
        return upgradePreference;
    }

    /** Holds nothing that needs releasing. */
    public void release() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onCreate has already loaded the preference resource at this point, so the lookup can
        // find this key, and the cast expects its type to be UpgradePreference.
        upgradePreference = (UpgradePreference)findPreference("pref_key_upgrade");
        upgradePreference.setOnPreferenceClickListener(this);
        upgradePreference.setPendingUpgrade(pendingUpgrade);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings_preferences);
    }

    @Override
    public boolean onPreferenceClick(Preference p) {
        Logger.debug(TAG, "onPreferenceClick, key: " + p.getKey());
        if (upgradePreference == p) {
            Logger.debug(TAG, "onPreferenceClick, click upgrade preference");
            // Without the phone state the activity asks for it first and checks once request
            // 1001 is granted.
            if (getContext().checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                getActivity().requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, 1001);
            } else {
                // Hands the upgrade preference to the update check, the same object that
                // getUpgradeCallback exposes.
                UpgradeSdkManager.getInstance().checkSelfUpdate(getContext(), 0, upgradePreference);
            }
        }

        // Returning false reports the click as not consumed.
        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The helper may return null, and in that case the list keeps its default padding, divider
        // and selector.
        ListView listView = PreferenceListHelper.getFragmentListView(this);
        if (listView != null) {
            listView.setPadding(0, 0, 0, 0);
            listView.setDivider(null);
            listView.setSelector(android.R.color.transparent);
        }
    }
}
