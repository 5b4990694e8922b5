/*
 * Shows the privacy policy as HTML read from assets, using a folder for the current locale and
 * falling back to en_US when the file is missing there. onCreate builds the asset path, then a
 * static AsyncTask reads the file on a worker thread. Back on the main thread, the task renders it
 * into a TextView with clickable links, holding the activity only weakly and skipping the update
 * if the activity has gone. When the activity is started with type 1, a revoke button appears;
 * confirming it sets the internet_alert preference back to true and resets to home.
 */
package com.vivo.simplelauncher;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.vivo.app.VivoBaseActivity;
import com.vivo.common.BbkTitleView;
import com.vivo.simplelauncher.settings.SettingsUtils;
import com.vivo.simplelauncher.util.LauncherUtils;
import com.vivo.simplelauncher.util.Logger;
import com.vivo.simplelauncher.util.SimpleUtilities;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.util.Locale;

public class PrivacyPolicyActivity extends VivoBaseActivity {
    private final static String TAG = "SimpleLauncher.PrivacyPolicyActivity";
    /**
     * Loaded only on the revoke-enabled path of onCreate and null otherwise; the revoke dialog's
     * positive button relies on it being set.
     */
    private SharedPreferences preferences;

    /**
     * Builds "<folder>/<lang>_<COUNTRY>/<fileName>" from the default locale. For example, with
     * locale de_DE and no such file there, the result is <folder>/en_US/<fileName>. Returns ""
     * when ctx is null or fileName is empty.
     */
    public static String getPolicyAssetPath(Context ctx, String folder, String fileName) {
        if (ctx == null || TextUtils.isEmpty(fileName)) {
            return "";
        }

        AssetManager am = ctx.getAssets();

        String language = Locale.getDefault().getLanguage();
        String country = Locale.getDefault().getCountry();
        String assetFolderName = findLocaleFolder(am, folder, language, country, fileName);

        StringBuilder assetPath = new StringBuilder();
        assetPath.append(folder);
        assetPath.append(File.separator);
        assetPath.append(assetFolderName);
        assetPath.append(File.separator);
        assetPath.append(fileName);

        String assstPath = assetPath.toString();
        Logger.logVerbose(TAG, "assstPath: " + assetPath);
        return assstPath;
    }

    /**
     * Only two candidates are tried: <language>_<country> if folder/<language>_<country> lists the
     * file, otherwise en_US without checking it. For example, language "fr" and country "CA" give
     * fr_CA when folder/fr_CA holds the file, else en_US. An empty country yields "fr_", so unless
     * a folder of that exact name holds the file, en_US is used.
     */
    private static String findLocaleFolder(AssetManager am, String folder,
            String language, String country, String fileName) {
        String defCountryValue = "US";
        String defLanguage = "en";

        String preferFolderRegion = language + "_" + country;
        String preferFolderAssetLang = defLanguage + "_" + defCountryValue;
        String preferFolder = preferFolderRegion;
        boolean isFileExist = assetExists(am,
                folder + File.separator + preferFolderRegion, fileName);

        Logger.logVerbose(TAG, "assetFolderName: " + preferFolder + "; isFileExist=" + isFileExist);
        return isFileExist ? preferFolder : preferFolderAssetLang;
    }

    /**
     * The dialog cannot be cancelled by back or by an outside touch, so the user must choose
     * Cancel, which only dismisses, or OK, which revokes consent.
     */
    private void showRevokeDialog() {
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.privacy_policy_revoke_dialog, null);
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setView(view)
                .setNegativeButton(getResources().getString(R.string.dlg_cancle),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                .setPositiveButton(getResources().getString(R.string.dlg_ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Logger.logDebug(TAG, "revoke PrivacyPolicy");
                                // true means consent is needed again; SimpleLauncher.onCreate
                                // reads this same key to decide whether to show the welcome and
                                // consent UI.
                                preferences.edit().putBoolean("internet_alert", true)
                                .apply();
                                SettingsUtils.resetToHome(true);
                                dialog.dismiss();
                            }
                        })
                .create();
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    /**
     * Checks a listing of folder instead of opening the file. A null AssetManager, an empty folder
     * or file name, or an IOException from list all yield false. Names must match exactly, so the
     * check is case-sensitive.
     */
    public static boolean assetExists(AssetManager am, String folder, String fileName) {
        if (am == null || TextUtils.isEmpty(folder) || TextUtils.isEmpty(fileName)) {
            return false;
        }

        String[] dirZhCnList;
        try {
            dirZhCnList = am.list(folder);
            for (String name : dirZhCnList) {
                if (fileName.equals(name)) {
                    return true;
                }
            }
        } catch (IOException e) {
            // Ignored: treated as not existing.
        }
        return false;
    }

    /**
     * Reads the whole asset as UTF-8 and appends lines with no separator, so line breaks are
     * dropped from the result. Returns "" on an IOException. ctx must be non-null because its
     * resources are read before the try block.
     */
    public static String readAssetText(Context ctx, String fileName) {
        AssetManager am = ctx.getResources().getAssets();
        InputStream is = null;
        InputStreamReader isr = null;
        BufferedReader bfr = null;
        try {
            is = am.open(fileName);
            isr = new InputStreamReader(is, "UTF-8");
            bfr = new BufferedReader(isr);
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = bfr.readLine()) != null) {
                sb.append(line);
            }
            return sb.toString();
        } catch (IOException ex) {
            Logger.logErrorWithError(TAG, "getStringFromFile", ex);
            return "";
        } finally {
            try {
                if (is != null)
                    is.close();
                if (isr != null)
                    isr.close();
                if (bfr != null)
                    bfr.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The path depends on the default locale at call time; the text is read and shown
     * asynchronously by the task.
     */
    private void loadPolicyText() {
        String path = getPolicyAssetPath(this, "privacy_policy_string", "privacy_terms_version_11001.html");
        if (TextUtils.isEmpty(path)) {
            finish();
        }
        new LoadPolicyTextTask(this).execute(path);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.privacy_policy);

        TextView revokeButton = (TextView) findViewById(R.id.privacy_policy_revoke_button);
        View divider = findViewById(R.id.privacy_policy_revoke_divider);
        // Only type 1 shows the revoke option. SimpleLauncher's policy link passes type 0, and a
        // missing extra defaults to 0, so the button stays hidden in those cases.
        if (getIntent() != null
                && getIntent().getIntExtra("enter_privacy_policy_activity_type", 0) == 1){
            preferences = LauncherUtils.getPrefs(getApplicationContext());
            revokeButton.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
            revokeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showRevokeDialog();
                }
            });
        }
        // Navigation bar styling is applied only on R or later.
        if (SimpleUtilities.isAtLeastR()) {
            SimpleUtilities.setNavigationBarStyle(getWindow(), true, false);
        }
        // Started before the title bar is configured; the text shows up later, in onPostExecute.
        loadPolicyText();
        setTitleCenterText(null);
        setTitleLeftButtonEnable(true);
        setTitleLeftButtonIcon(BbkTitleView.TITLE_BTN_BACK);
        showTitleLeftButton();
        setTitleLeftButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * A static nested class with a WeakReference, so a pending read does not keep a closed
     * activity reachable. Raw AsyncTask types mean the path and the result travel as Object and
     * are cast to String.
     */
    private static class LoadPolicyTextTask extends AsyncTask {
        private final WeakReference<Activity> activityRef;

        LoadPolicyTextTask(Activity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        /**
         * Runs on the worker thread. If the activity has already been collected, it returns "" and
         * the later display step does nothing either.
         */
        protected String readPolicyText(Object... params) {
            String assetPath = (String) params[0];
            Activity act = activityRef.get();
            if (act == null) {
                return "";
            }
            return readAssetText(act, assetPath);
        }

        /**
         * Runs on the main thread. It skips the update when the activity is gone, finishing or
         * destroyed, so no view is touched after teardown. LinkMovementMethod is what makes links
         * in the rendered HTML respond to taps.
         */
        protected void showPolicyText(String text) {
            Activity act = activityRef.get();
            if (act != null && !act.isFinishing() && !act.isDestroyed()) {
                TextView tv = (TextView)act.findViewById(R.id.privacy_policy_str);
                tv.setText(Html.fromHtml(text));
                tv.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return readPolicyText(params);
        }

        @Override
        protected void onPostExecute(Object text) {
            showPolicyText((String)text);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }
}
