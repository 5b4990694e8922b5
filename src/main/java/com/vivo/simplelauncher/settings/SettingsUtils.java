/*
 * Manages making this launcher the device's default home and handing home back, the dialog that
 * asks the user to switch, and saving and restoring font-scale pairs around those switches.
 * checkDefaultHome is the startup entry: when this launcher is not default it shows
 * showDefaultHomeDialog, and when it is default it shows the settings-icon guide, checks for
 * upgrades and restores a pair saved by saveShutdownFontScale. Each font-scale pair lives in
 * shared preferences as a system font scale and a big-font value; saveSystemFontScale writes a
 * pair and updateFontScale applies one to the persistent configuration and system settings.
 * resetToHome returns home to the original launcher, restores the normal pair and force-stops this
 * package. The static fields isDefaultHome, isHomeSwitchPending, busy and dialog carry state
 * between these calls.
 */
package com.vivo.simplelauncher.settings;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.vivo.simplelauncher.LauncherApplication;
import com.vivo.simplelauncher.R;
import com.vivo.simplelauncher.SimpleMainLauncher;
import com.vivo.simplelauncher.reflect.ActivityManagerHelper;
import com.vivo.simplelauncher.data.SimpleLauncherModel;
import com.vivo.simplelauncher.data.collection.VersionedSparseArray;
import com.vivo.simplelauncher.data.item.ItemInfo;
import com.vivo.simplelauncher.data.item.MagnifierItemInfo;
import com.vivo.simplelauncher.ui.SimpleWorkspace;
import com.vivo.simplelauncher.ui.presenter.WorkspacePresenter;
import com.vivo.simplelauncher.upgrade.AutoUpgradeManager;
import com.vivo.simplelauncher.util.HeavyWorker;
import com.vivo.simplelauncher.util.LauncherComponents;
import com.vivo.simplelauncher.util.LauncherUtils;
import com.vivo.simplelauncher.util.Logger;
import com.vivo.simplelauncher.util.SimpleUtilities;
import com.vivo.simplelauncher.util.system.SystemServiceCache;
import com.vivo.simplelauncher.util.datareport.DataReportHelper;
import com.vivo.simplelauncher.util.ffpm.FfpmCollectHelper;

import java.util.List;

public class SettingsUtils {

    private static final String TAG = "SettingsUtils";
    /**
     * Preference keys for the pair saved when the user accepts the default-home dialog;
     * checkAndRestoreShutdownFontScale applies and removes them, and clearShutdownFontScale only
     * removes them.
     */
    private static final String SIMPLE_SHUTDOWN_VIVO_FONT = "simple_shutdown_vivo_font";
    private static final String SIMPLE_SHUTDOWN_SYSTEM_FONT = "simple_shutdown_system_font";

    /**
     * The dialog built by the latest showDefaultHomeDialog call; its dismiss listener and
     * dismissDialog both reset it to null.
     */
    private static AlertDialog dialog;
    /**
     * Set by the first resetToHome call, after which every later call returns at once.
     */
    private static boolean busy = false;

    /**
     * Set true when this launcher is found to be, or is made, the default home; checkDefaultHome
     * and resetToHome OR it with the live resolver check, so the flag still counts after the
     * system default has moved elsewhere.
     */
    public static boolean isDefaultHome = false;
    /**
     * Only ever cleared in this class, at the same moments isDefaultHome becomes true.
     */
    public static boolean isHomeSwitchPending = false;

    /**
     * Returns versionCode as a string when isCode is true, otherwise versionName; for example
     * versionCode 42 gives "" + 42 = "42". Any lookup exception leaves the empty string.
     */
    public static String getAppVersion(boolean isCode) {
        String version = "";
        Context context = LauncherApplication.getInstance();
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_CONFIGURATIONS);
            if (pInfo != null) {
                version = isCode ? version + pInfo.versionCode : pInfo.versionName;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * Runs one of three branches: not default with the prompt enabled shows the dialog; default
     * runs the default-home setup; not default with the prompt disabled does nothing. The prompt
     * pref defaults to 1, so the dialog shows unless that pref holds another value.
     */
    public static void checkDefaultHome() {
        SimpleMainLauncher launcher = SimpleMainLauncher.getInstance();
        SharedPreferences sp = LauncherUtils.getPrefs(launcher);

        boolean showDlg = sp.getInt("default_home_dialog_popup", 1) == 1;
        // This local shadows the static field of the same name, which is why the field is read
        // with the class prefix.
        boolean isDefaultHome = isDefaultHomePackage(launcher.getPackageName()) || SettingsUtils.isDefaultHome;

        Logger.logDebug(TAG, " shouldShowDlg:" + showDlg + " isDefaultHome:" + isDefaultHome + ", sIsDefaultHome: "
                + SettingsUtils.isDefaultHome);

        if (!isDefaultHome && showDlg) {
            SettingsUtils.showDefaultHomeDialog(true);
            // Discards any shutdown pair, so a pair saved before this point is not applied by a
            // later default-home start.
            SettingsUtils.clearShutdownFontScale(launcher);
        } else if (isDefaultHome) {
            SettingsUtils.showSettingsIconGuide(launcher);
            SettingsUtils.isDefaultHome = true;
            isHomeSwitchPending = false;

            AutoUpgradeManager.getInstance().checkUpgrade(launcher);

            // Applies the pair saved when the dialog was accepted and then deletes it, so it is
            // applied once per save.
            SettingsUtils.checkAndRestoreShutdownFontScale(launcher);

            // Posted to the launcher's handler rather than sent inline; the broadcast names this
            // launcher's package and activity class.
            launcher.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent("com.bbk.launcher.action.KILL_EXCESS_LAUNCHER");
                    intent.putExtra("com.bbk.launcher.CURRENT_LAUNCHER_PACKAGE", launcher.getPackageName());
                    intent.putExtra("com.bbk.launcher.CURRENT_LAUNCHER_CLASS",
                            launcher.getComponentName().getClassName());
                    launcher.sendBroadcast(intent);
                }
            });
        }
    }

    /**
     * Stores the current pair under the simple_mode keys that restoreNormalFontScale reads back.
     */
    public static void saveNormalFontScale(Context context) {
        Logger.logDebug(TAG, "saveNormalCurrentFontScale.");
        saveSystemFontScale(context, "simple_mode_system_font", "simple_mode_big_font");
    }

    /**
     * Returns early when the current configuration already has systemFontScale, and in that case
     * the big-font value is not written either. Otherwise it pushes a new configuration, writes
     * the big-font setting and broadcasts the change; any exception is logged and the remaining
     * steps are skipped.
     */
    public static void updateFontScale(Context context, float esophFontScale, float systemFontScale) {
        if (context == null) {
            return;
        }

        Logger.logDebug(TAG, "updateFontScale, vivoFont: " + esophFontScale + ", systemFont: " + systemFontScale);
        Configuration current = context.getResources().getConfiguration();
        // Exact float comparison: current 1.15 with target 1.15 returns here, while current 1.0
        // with target 1.15 goes on to update.
        if (current.fontScale == systemFontScale) {
            Logger.logWarn(TAG, "don't need to restore system Font! ");
            return;
        }
        try {
            // Starts from default values with only fontScale set, instead of copying the current
            // configuration.
            Configuration c = new Configuration();
            c.setToDefaults();
            c.fontScale = systemFontScale;
            ActivityManagerHelper.updatePersistentConfig(c);
            Settings.System.putFloat(context.getContentResolver(), "font_scale_big", esophFontScale);

            Intent intent = new Intent("com.android.settings.font_size_changed");
            context.sendBroadcast(intent);
        } catch (Exception e) {
            Logger.logInfo(TAG, "update font scale error", e);
        }
    }

    /**
     * Makes component the preferred home. It lists every activity matching MAIN with HOME and
     * DEFAULT, clears the preferred activities of each of their packages, and registers component
     * as preferred with that list as the candidate set. Then, 100 ms later on HeavyWorker, it
     * checks the result, retries at most once, and announces the new default.
     */
    public static void setDefaultHome(final Context context, final ComponentName component) {
        if (context == null) {
            return;
        }

        final PackageManager packageManager = context.getPackageManager();
        if (null == packageManager) {
            return;
        }

        final Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addCategory(Intent.CATEGORY_HOME);
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.GET_RESOLVED_FILTER);
        int size = list.size();
        final ComponentName[] components = new ComponentName[size];
        Logger.logDebug(TAG, "size: " + size);
        for (int i = 0; i < size; i++) {
            ResolveInfo info = list.get(i);
            ActivityInfo activityInfo = info.activityInfo;
            // Removes existing preferred-activity entries of each home package before the new
            // preference is added.
            packageManager.clearPackagePreferredActivities(activityInfo.packageName);
            components[i] = new ComponentName(activityInfo.packageName, activityInfo.name);
            Logger.logDebug(TAG, "Home Launcher : " + activityInfo.packageName);
        }

        final IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addCategory(Intent.CATEGORY_HOME);

        // component is expected to be one of the resolved home activities collected in components.
        packageManager.addPreferredActivity(filter, IntentFilter.MATCH_CATEGORY_EMPTY,
                components, component);

        Logger.logDebug(TAG, "set default home : " + component);

        HeavyWorker.postDelayed2(new Runnable() {
            @Override
            public void run() {
                // Retry once if switching to this launcher did not take effect
                if (LauncherComponents.simpleMainLauncher.getPackageName().equals(component.getPackageName())
                        && !isDefaultHomePackage(context.getPackageName())) {
                    Logger.logDebug(TAG, "set default home failed!");
                    packageManager.addPreferredActivity(filter, IntentFilter.MATCH_CATEGORY_EMPTY,
                            components, component);
                    // Records the failed switch before the broadcast below is still sent.
                    FfpmCollectHelper.getInstance().recordTroubleWithReason(1, 1, "10016_6", "10016_6_1");
                }

                Intent intent = new Intent("vivo.intent.action.update_defaultapp");
                intent.putExtra("type", 1);
                intent.putExtra("packageName", component.getPackageName());
                intent.putExtra("activityName", component.getClassName());
                // Only receivers holding the named permission get this broadcast.
                context.sendBroadcast(intent, "com.vivo.permissionmanager.activity.defaultapp.set");
            }
        }, 100);
    }


    /**
     * Does nothing unless context is non-null and both keys are non-empty. It stores the
     * configuration's fontScale under systemKey and the big-font system setting under vivoKey,
     * defaulting to 1.0 when the setting is absent; for example, fontScale 1.15 with no setting
     * saves 1.15 and 1.0. apply writes asynchronously.
     */
    public static void saveSystemFontScale(Context context, String systemKey, String vivoKey) {
        if (context != null && !TextUtils.isEmpty(systemKey) && !TextUtils.isEmpty(vivoKey)) {
            SharedPreferences.Editor dataPref = LauncherUtils.getPrefs(context).edit();
            try {
                float systemFontScale = context.getResources().getConfiguration().fontScale;
                Logger.logInfo(TAG, "systemFontScale is:" + systemFontScale);
                dataPref.putFloat(systemKey, systemFontScale);

                float vivoFontScale = Settings.System.getFloat(context.getContentResolver(), "font_scale_big", 1.0f);

                Logger.logInfo(TAG, "bigFontScale is:" + vivoFontScale);
                dataPref.putFloat(vivoKey, vivoFontScale);
                dataPref.apply();
            } catch (Exception e) {
                Logger.logInfo(TAG, "save system font scale error", e);
            }
        }
    }

    /**
     * Null or empty names return false without querying the package manager.
     */
    public static boolean isDefaultHomePackage(String pkg) {
        if (TextUtils.isEmpty(pkg)) {
            return false;
        }
        return pkg.equals(getDefaultHomePackage());
    }

    /**
     * Resolves the home intent with MATCH_DEFAULT_ONLY and returns the package of the resolved
     * activity.
     */
    public static String getDefaultHomePackage() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addCategory(Intent.CATEGORY_HOME);
        ResolveInfo resolveInfo = SystemServiceCache.getPackageManager()
                .resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return resolveInfo.activityInfo.packageName;
    }

    /**
     * Saves the pair that checkAndRestoreShutdownFontScale applies on a later default-home start.
     */
    public static void saveShutdownFontScale(Context context) {
        Logger.logDebug(TAG, "saveShutdownCurrentFontScale.");
        saveSystemFontScale(context, SIMPLE_SHUTDOWN_SYSTEM_FONT, SIMPLE_SHUTDOWN_VIVO_FONT);
    }

    /**
     * When the show_module_guide pref, default true, is false, it marks the guide as not shown and
     * stops. Otherwise it puts the drag layer into guide mode and looks for the settings function
     * icon. If it finds one, it adds a GuidePopupWindow for that icon to the workspace and snaps
     * to the icon's page.
     */
    private static void showSettingsIconGuide(SimpleMainLauncher launcher) {
        boolean isNeedShow = LauncherUtils.getPrefs(launcher)
                .getBoolean("show_module_guide", true);
        if (!isNeedShow) {
            GuidePopupWindow.setShown(false);
            return;
        }
        if (launcher.getDragLayer() != null) {
            launcher.getDragLayer().setGuideMode(true, -1);
        }

        VersionedSparseArray<ItemInfo> itemInfos = SimpleLauncherModel.getInstance(launcher)
                .getItemCollection();
        int size = itemInfos.size();
        Logger.logDebug(TAG, "size: " + size);
        ItemInfo settingInfo = null;
        for (int i = 0; i < size; i++) {
            ItemInfo info = itemInfos.valueAt(i);
            // The first item with type 31 and the settings function key wins, and the loop stops
            // there.
            if (info.getItemType() == 31
                    && "com.vivo.simplelauncher.setting"
                    .equals(info.getAttributes().getFunctionKey())) {
                Logger.logDebug(TAG, "find function setting icon. " + info);
                settingInfo = info;
                break;
            }
        }

        // When no icon matched, settingInfo is null; instanceof is then false and no popup is
        // added, though guide mode was already set above.
        if (settingInfo instanceof MagnifierItemInfo) {
            if (launcher.getWorkspace() != null) {
                SimpleWorkspace workspace = launcher.getWorkspace();
                if (!(workspace.getPresenter() instanceof WorkspacePresenter)) {
                    Logger.logDebug(TAG, "error");
                    return;
                }

                GuidePopupWindow windowView = new GuidePopupWindow(launcher);
                windowView.setSettingInfo((MagnifierItemInfo) settingInfo);
                workspace.addPresentableView(windowView);
                WorkspacePresenter p = (WorkspacePresenter) workspace.getPresenter();
                Logger.logDebug(TAG, "screeenId: " + settingInfo.getLocation().getScreenId());
                // The presenter maps the icon's screen id to the page index that snapToPage
                // expects.
                int pageIndex = p.getScreenIndex(settingInfo.getLocation().getScreenId());
                Logger.logDebug(TAG, "pageIndex: " + pageIndex);
                workspace.snapToPage(pageIndex);
            } else {
                Logger.logError(TAG, "workspce is null.");
            }
        }
    }


    /**
     * Builds and shows the prompt to make this launcher the default home. home selects the
     * negative button's label and behaviour and whether the home-key receiver is registered.
     * Accepting switches the default, reports the events, saves the shutdown font pair and sets
     * the static flags. Every dismissal runs an upgrade check.
     */
    public static void showDefaultHomeDialog(boolean home) {

        final SimpleMainLauncher launcher = SimpleMainLauncher.getInstance();

        // Newer versions are tested first because a 13-or-later ROM also passes the 12-or-later
        // test.
        View content = launcher.getLayoutInflater()
                .inflate(SimpleUtilities.isRomVersion13OrLater() ? R.layout.alert_dialog_custom_os2
                                : (SimpleUtilities.isRomVersion12OrLater() ? R.layout.alert_dialog_custom_os1
                                        : R.layout.alert_dialog_custom_content),
                        null);
        TextView help = (TextView) content.findViewById(R.id.goto_help);
        if (SimpleUtilities.isRomVersion9OrLater()) {
            help.setTextColor(launcher.getColor(R.color.app_text_color_9_0));
        }
        help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(launcher, HelpActivity.class);
                launcher.startActivitySafely(intent, null);
                launcher.overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);
            }
        });
        boolean isAtLeastP = SimpleUtilities.isAtLeastP();
        // The help link only shows below Android P, so its click handler matters only there.
        help.setVisibility(isAtLeastP ? View.GONE : View.VISIBLE);
        Resources r = launcher.getResources();

        dialog = new AlertDialog.Builder(launcher).setView(content).setNegativeButton(
                r.getString(home ? R.string.hold_on
                        : R.string.dlg_cancle),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        // In home mode the negative button sends message 2 to the launcher's
                        // handler after 30000 ms and leaves the home-key receiver registered;
                        // otherwise it unregisters the receiver and cancels.
                        if (home) {
                            Handler handler = launcher.getHandler();
                            handler.sendEmptyMessageDelayed(2, 30000);
                        } else {
                            launcher.unregisterHomeKeyReceiver();
                            dialog.cancel();
                        }
                    }
                })
                .setPositiveButton(r.getString(R.string.dlg_ok), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        GuidePopupWindow.setShown(true);

                        launcher.unregisterHomeKeyReceiver();
                        dialog.dismiss();
                        // Switches the default home to this launcher, which also schedules the 100
                        // ms check and retry in setDefaultHome.
                        SettingsUtils.setDefaultHome(launcher, LauncherComponents.simpleMainLauncher);
                        SimpleUtilities.showToast(launcher, launcher.getString(R.string.msg_enter_simple_launcher));

                        DataReportHelper.getInstance(launcher)
                                .traceEvent(DataReportHelper.EVENT_LAUNCHER_START);
                        DataReportHelper.getInstance(launcher)
                                .singleEventWithDuration(DataReportHelper.EVENT_SETTINGS_ENABLED,
                                        System.currentTimeMillis() + "", "0");

                        // Sent 1000 ms later with the same extras as in checkDefaultHome, after
                        // the default switch has been requested.
                        launcher.getHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent("com.bbk.launcher.action.KILL_EXCESS_LAUNCHER");
                                intent.putExtra("com.bbk.launcher.CURRENT_LAUNCHER_PACKAGE",
                                        launcher.getPackageName());
                                intent.putExtra("com.bbk.launcher.CURRENT_LAUNCHER_CLASS",
                                        launcher.getComponentName().getClassName());
                                launcher.sendBroadcast(intent);
                            }
                        }, 1000);
                        // The pair saved here is the one checkDefaultHome restores once this
                        // launcher starts as default.
                        SettingsUtils.saveShutdownFontScale(launcher);
                        SettingsUtils.isDefaultHome = true;
                        isHomeSwitchPending = false;
                    }
                })
                .create();
        // Fires for either button and for dismissDialog, so every close triggers an upgrade check
        // and clears the static reference.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                AutoUpgradeManager.getInstance().checkUpgrade(LauncherApplication.getInstance());
                SettingsUtils.dialog = null;
            }
        });

        SimpleUtilities.showStyledDialog(dialog);
        // Only home mode registers the receiver; the OK button and the non-home negative button
        // unregister it.
        if (home) {
            launcher.registerHomeKeyReceiver();
        }
    }

    /**
     * Dismisses only a showing dialog but always clears the reference; exceptions are logged only
     * when logging is enabled.
     */
    public static void dismissDialog() {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        } catch (Exception ex) {
            if (Logger.logEnabled) {
                Logger.logDebugWithError(TAG, "Exception", ex);
            }
        }
    }

    /**
     * Reads the simple_mode pair written by saveNormalFontScale; when nothing was saved, both
     * default to 1.0, so 1.0 is restored for each.
     */
    public static void restoreNormalFontScale(Context context) {
        if (context == null) {
            return;
        }

        Logger.logDebug(TAG, "restoreNormalModelFontScale.");
        SharedPreferences dataPref = LauncherUtils.getPrefs(context);
        float esophFontScale =
                dataPref.getFloat("simple_mode_big_font", 1.0F);
        float systemFontScale =
                dataPref.getFloat("simple_mode_system_font", 1.0F);
        updateFontScale(context, esophFontScale, systemFontScale);
    }

    /**
     * The first call sets busy, so only one reset runs. With isResetDefault it makes the original
     * launcher the default home and starts the home screen. It restores the normal font pair when
     * this launcher was default on entry. After 500 ms it force-stops this package from a
     * background thread.
     */
    public static void resetToHome(boolean isResetDefault) {
        if (busy) {
            return;
        }
        busy = true;
        final Context context = LauncherApplication.getInstance();
        // Read before setDefaultHome below changes the default, so it reflects the state at entry.
        // When home has already moved away, isDefaultHome tells that this launcher had it.
        final boolean isSimpleMode = SettingsUtils.isLauncherDefaultHome() || SettingsUtils.isDefaultHome;
        if (isResetDefault) {
            SettingsUtils.setDefaultHome(context, LauncherComponents.originalLauncher);

            Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);
            // NEW_TASK is needed because the application context, not an activity, starts the home
            // screen.
            startMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            try {
                context.startActivity(startMain);
            } catch (Exception e) {
                Logger.logInfo(TAG, "start activity error", e);
            }
        }

        if (isSimpleMode) {
            // The normal font scale is restored only when this launcher was the default home.
            SettingsUtils.restoreNormalFontScale(context);
        }

        // The delay lets the default switch, home start and font restore above run before this
        // package is stopped.
        Handler rebootHandler = new Handler(context.getMainLooper());
        rebootHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        // Runs on the thread pool because the force-stop call happens off the main
                        // thread.
                        ActivityManagerHelper.forceStop(SystemServiceCache.getActivityManager(),
                                context.getPackageName());
                        return null;
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }, 500);
    }

    /**
     * Same resolution as getDefaultHomePackage, compared against the application's own package.
     */
    public static boolean isLauncherDefaultHome() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        ResolveInfo resolveInfo = SystemServiceCache.getPackageManager().resolveActivity(
                intent, PackageManager.MATCH_DEFAULT_ONLY);
        return LauncherApplication.getInstance().getPackageName().equals(resolveInfo.activityInfo.packageName);
    }

    /**
     * Loads the font size option strings by resource name from another package's resources. It
     * returns null when that package is not found.
     */
    public static String[] getFontSizeOptions(Context context) {
        String[] fontSizeValues = null;
        int id = 0;
        try {
            Context themeContext = context.createPackageContext("com.bbk.theme",
                    Context.CONTEXT_IGNORE_SECURITY);
            id = themeContext.getResources().getIdentifier("entryvalues_super_font_size_global",
                    "array", "com.bbk.theme");
            fontSizeValues = themeContext.getResources().getStringArray(id);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.logInfo(TAG, "get array error", e);
        }
        return fontSizeValues;
    }

    /**
     * Saves the current pair as the normal one first, so restoreNormalFontScale can later return
     * to it. It then applies the big-font value from the last option and the system value from
     * index 4, for example indices 5 and 4 of a six-entry array. When no options are available it
     * uses the fixed fallback values.
     */
    public static void applyThemeFontScale() {
        LauncherApplication application = LauncherApplication.getInstance();
        saveNormalFontScale(application);

        String[] fontSizeValues = SettingsUtils.getFontSizeOptions(application);

        float esophFontScale;
        float systemFontScale;
        if (fontSizeValues != null && fontSizeValues.length > 0) {
            esophFontScale = Float.parseFloat(fontSizeValues[fontSizeValues.length - 1]);
            systemFontScale = Float.parseFloat(fontSizeValues[4]);
        } else {
            esophFontScale = 1.88F;
            systemFontScale = 1.15F;
        }

        SettingsUtils.updateFontScale(application, esophFontScale, systemFontScale);
    }

    private static void checkAndRestoreShutdownFontScale(Context context) {

        if (context == null) {
            return;
        }

        SharedPreferences dataPref = LauncherUtils.getPrefs(context);
        float esophFontScale = dataPref.getFloat(SIMPLE_SHUTDOWN_VIVO_FONT, -1.0f);
        float systemFontScale = dataPref.getFloat(SIMPLE_SHUTDOWN_SYSTEM_FONT, -1.0f);

        Logger.logDebug(TAG, "checkAndRestoreShutdownCurrentFontScale vivoShutdownFont:"
                + esophFontScale + " systemShutdownFont:" + systemFontScale);

        // -1.0 marks a missing key; the pair is applied and then removed only when both keys are
        // present.
        if (esophFontScale != -1.0f && systemFontScale != -1.0f) {
            SettingsUtils.updateFontScale(context, esophFontScale, systemFontScale);
            SettingsUtils.clearShutdownFontScale(context);
        }
    }

    /**
     * Removes both shutdown keys in one asynchronous edit.
     */
    private static void clearShutdownFontScale(Context context) {
        if (context == null) {
            return;
        }
        Logger.logDebug(TAG, "clearShutdownCurrentFontScale.");
        SharedPreferences.Editor dataPref = LauncherUtils.getPrefs(context).edit();
        dataPref.remove(SIMPLE_SHUTDOWN_VIVO_FONT);
        dataPref.remove(SIMPLE_SHUTDOWN_SYSTEM_FONT);
        dataPref.apply();
    }
}
