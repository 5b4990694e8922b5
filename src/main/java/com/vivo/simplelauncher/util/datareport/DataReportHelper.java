/*
 * Sends usage analytics for the launcher through EventTransferProxy, and builds a daily snapshot
 * of the home screen. The launcher's lifecycle callbacks report host creation at once and, on
 * resume, start the daily stats at most once per calendar day. That check uses an in-memory
 * timestamp first and then a timestamp saved in DataReportPrefs. reportDesktopStats reads contacts
 * and apps from SimpleLauncherModel, then sends counts and slash-joined package lists. Every send
 * method builds its parameter map, adds a fresh random uuid and calls the proxy inside a task
 * posted to HeavyWorker, so callers never block on reporting.
 */
package com.vivo.simplelauncher.util.datareport;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateUtils;

import com.vivo.simplelauncher.LauncherApplication;
import com.vivo.simplelauncher.R;
import com.vivo.simplelauncher.SimpleMainLauncher;
import com.vivo.simplelauncher.data.SimpleLauncherModel;
import com.vivo.simplelauncher.data.collection.VersionedList;
import com.vivo.simplelauncher.data.item.AppItemInfo;
import com.vivo.simplelauncher.data.item.ContactsItemInfo;
import com.vivo.simplelauncher.defaults.LauncherEnvironmentManager;
import com.vivo.simplelauncher.settings.SettingsUtils;
import com.vivo.simplelauncher.util.HeavyWorker;
import com.vivo.simplelauncher.util.LauncherComponents;
import com.vivo.simplelauncher.util.Logger;
import com.vivo.vcode.transbaseproxy.EventTransferProxy;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class DataReportHelper implements SimpleMainLauncher.LifecycleListener {


    /**
     * Event ids are passed unchanged as the eventid argument of the trace and single-event methods
     * below; they are opaque strings and are not parsed here.
     */
    public static String activityCreatedEvent = "00001|044";
    public static String appLaunchEvent = "00002|044";
    public static String settingsEnabledEvent = "00014|044";

    public static String launcherStartEvent = "001|001|01|044";
    public static String launcherExitEvent = "007|001|01|044";
    public static String pageViewEvent = "00003|044";
    public static String searchEvent = "00004|044";
    public static String iconClickEvent = "005|001|01|044";
    public static String folderOpenEvent = "006|001|01|044";
    public static String widgetEvent = "00005|044";
    public static String desktopEditEvent = "003|001|01|044";
    public static String wallpaperEvent = "003|002|01|044";
    public static String themeEvent = "003|003|01|044";
    public static String dockEvent = "002|005|01|044";
    public static String menuEvent = "003|004|01|044";
    public static String shortcutEvent = "002|003|01|044";
    public static String notificationEvent = "002|004|01|044";

    /**
     * These ids are used by reportDesktopStats for the daily home-screen snapshot.
     */
    public static String appUsageEvent = "00006|044";
    public static String screenCountEvent = "00007|044";
    public static String screen1TitlesEvent = "00008|044";
    public static String screen2TitlesEvent = "00009|044";
    public static String screenIdTitlesEvent = "00010|044";
    public static String desktopAppCountEvent = "00011|044";
    public static String desktopEnabledCountEvent = "00012|044";
    public static String settingsStateEvent = "00013|044";

    /**
     * Static, but assigned only in the private constructor, so it is set once getInstance has run;
     * every instance method can rely on it.
     */
    private static String moduleId;
    String logTag = "VivoDataReportHelper";
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built object to
     * other threads.
     */
    private static volatile DataReportHelper instance;
    /**
     * Preference key for the start time of the last completed desktop report.
     */
    private String lastUpdateTimeKey = "lastupdatetime";
    /**
     * In-memory copy of the last report time; it lets onHostResume skip the preferences read when
     * a report already ran today in this process.
     */
    private long lastUpdateTime = 0L;

    /**
     * Reads the module id from resources; it is sent as the first argument of every proxy call.
     */
    private DataReportHelper(Context context) {
        moduleId = context.getString(R.string.module_id);
    }

    /**
     * Lazy singleton built with double-checked locking; after the first call the context argument
     * is ignored.
     */
    public static DataReportHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (DataReportHelper.class) {
                if (instance == null) {
                    // Holds the application context rather than the caller's context, so the
                    // singleton does not keep an Activity alive.
                    instance = new DataReportHelper(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    @Override
    public void onHostCreate() {
        Logger.logDebug(logTag, "onActivityCreated");
        // Start time is the current millisecond clock as a decimal string, and the duration is
        // "0"; both are parsed back to long on the worker thread.
        singleEventWithDuration(activityCreatedEvent, "" + System.currentTimeMillis(), "0");
        // Sends the extra event only when this launcher's package is the default home app.
        if (SettingsUtils.isDefaultHomePackage(LauncherApplication.getInstance().getPackageName())) {
            singleEventWithDuration(settingsEnabledEvent, "" + System.currentTimeMillis(), "0");
        }
    }

    @Override
    public void onHostResume() {
        // Desktop statistics are reported at most once a day.
        if (!LauncherEnvironmentManager.getInstance().isBusy()) {
            // Fast path: if the in-memory time is already today, neither the preferences nor the
            // model is touched.
            if (!DateUtils.isToday(lastUpdateTime)) {
                // The saved value covers process restarts; 0 (never reported) is not today, so a
                // first run always reports.
                long currentTime = DataReportPrefs.getPrefs(LauncherApplication.getInstance()).getLong(lastUpdateTimeKey, 0L);
                lastUpdateTime = currentTime;
                if (!DateUtils.isToday(currentTime)) {
                    Logger.logDebug(logTag, "currentupdatetime : " + lastUpdateTime);
                    // Marks today in memory before the delayed task runs, so repeated resumes
                    // during the 60-second wait post only one report.
                    lastUpdateTime = System.currentTimeMillis();
                    // Captured once and passed to reportDesktopStats, so every snapshot event
                    // shares this start time and the same value is saved to preferences.
                    long now = System.currentTimeMillis();
                    // Runs 60000 ms (one minute) later on the worker, off the resume path.
                    HeavyWorker.postDelayed2(new Runnable() {
                        @Override
                        public void run() {
                            reportDesktopStats(now);
                        }
                    }, 60000L);
                }
            }
        }
    }

    @Override
    public void onHostPause() {
    }

    @Override
    public void onHostStop() {
    }

    /**
     * Sends the daily snapshot with startTime as every event's start time, then saves startTime
     * under lastUpdateTimeKey. The saved value only changes once this method has run, so a process
     * that dies during the delay reports again on its next resume.
     */
    public void reportDesktopStats(long startTime) {
        SimpleLauncherModel model = SimpleLauncherModel.getInstance(LauncherApplication.getInstance());
        VersionedList contactList = model.getContactCollection();
        int enabledSize = 0;

        // Counts contacts whose attribute flag is true; the total list size goes out as a separate
        // event.
        for(int i=0; i<contactList.size(); i++){
            boolean checked = ((ContactsItemInfo) contactList.get(i)).getAttributes().getId();
            if(checked == true){
                enabledSize++;
            }
        }

        // Numbers are sent as decimal strings under the "number" parameter.
        singleEventWithNumber(desktopAppCountEvent, "" + startTime,
                "0", "" + contactList.size());
        singleEventWithNumber(desktopEnabledCountEvent, "" + startTime,
                "0", "" + enabledSize);

        // Builds three lists of package names joined with "/". Example: with a and b on screen 1
        // and c on screen 2, none of them in iconAgentMap, the lists are "a/b", "c" and "a/b/c".
        VersionedList<AppItemInfo> appCollection = model.getAppCollection();
        int screen1size = 0;
        int screen2size = 0;
        int screensize = 0;
        String screen1String = "";
        String screen2String = "";
        String screenString = "";
        // The model's app collection is read directly on the worker thread, with no copy taken.
        for (int j=0; j<appCollection .size(); j++) {
            long screenid = appCollection.get(j).getLocation().getScreenId();
            String title_ = appCollection.get(j).getPackageName();
            Logger.logDebug(logTag, "title="+title_+"  screenid="+screenid);

            // The third list holds only apps whose package is not a key of iconAgentMap, whatever
            // their screen.
            if(!LauncherComponents.iconAgentMap.containsKey(title_)){
                // The first entry gets no leading "/"; the counter, not the string's emptiness,
                // decides this.
                screenString = screensize==0? screenString+""+title_: screenString+"/"+title_;
                screensize++;
            }
            // Only screen ids 1 and 2 feed a per-screen list; apps on any other screen are left
            // out of both.
            switch ((int)screenid){
                case 1:
                    screen1String = screen1size==0? screen1String+""+title_: screen1String+"/"+title_;
                    screen1size++;
                    break;
                case 2:
                    screen2String = screen2size==0? screen2String+""+title_: screen2String+"/"+title_;
                    screen2size++;
                    break;
            }
        }

        // An empty string is sent when no app sits on that screen.
        singleEventWithPackage(screen1TitlesEvent, "" + startTime,
                "0", "" + screen1String);
        singleEventWithPackage(screen2TitlesEvent, "" + startTime,
                "0", "" + screen2String);
        singleEventWithPackageName(screenIdTitlesEvent, "" + startTime,
                "0", "" + screenString);

        // The version event reuses the snapshot start time with duration "0".
        singleEventWithVersion(settingsStateEvent, "" + startTime,
                "0", SettingsUtils.getAppVersion(false));

        // apply() writes asynchronously, so the saved time may land after this method returns.
        SharedPreferences.Editor editor = DataReportPrefs.getPrefs(LauncherApplication.getInstance()).edit();
        editor.putLong(lastUpdateTimeKey, startTime);
        editor.apply();
    }

    /**
     * Fire-and-forget: the map holds only a random uuid, and the third proxy argument is null.
     */
    public void traceEvent(final String eventid) {
        HeavyWorker.post2(new Runnable() {
            @Override
            public void run() {
                Logger.logDebug(logTag, "eventid = " + eventid);
                Map<String, String> eventParam = new HashMap<>(1);
                eventParam.put("uuid", UUID.randomUUID().toString());
                EventTransferProxy.traceEvent(moduleId, eventid, null, eventParam);
            }
        });
    }

    /**
     * The version goes into both maps, but the uuid only into the second; the first map is passed
     * as the third proxy argument.
     */
    public void traceEventWithVersion(final String eventid, final String version) {
        HeavyWorker.post2(new Runnable() {
            @Override
            public void run() {
                Logger.logDebug(logTag, "eventid= " + eventid + "  version=" + version);
                Map<String, String> param = new HashMap<String, String>();
                param.put("app_version_name", version);
                Map<String, String> paramAcc = new HashMap<String, String>();
                paramAcc.put("app_version_name", version);
                param.put("uuid", UUID.randomUUID().toString());
                EventTransferProxy.traceEvent(moduleId, eventid, paramAcc, param);
            }
        });
    }

    /**
     * Same as traceEventWithVersion except that the third proxy argument is null and all data sits
     * in the single map.
     */
    public void traceEventWithVersionParam(final String eventid, final String version) {
        HeavyWorker.post2(new Runnable() {
            @Override
            public void run() {
                Logger.logDebug(logTag, "eventid= " + eventid + "  version=" + version);
                Map<String, String> param = new HashMap<String, String>();
                param.put("app_version_name", version);
                param.put("uuid", UUID.randomUUID().toString());
                EventTransferProxy.traceEvent(moduleId, eventid, null, param);
            }
        });
    }

    /**
     * starttime and duration must be decimal long strings; bad input throws NumberFormatException
     * inside the worker task, not in the caller.
     */
    public void singleEventWithDuration(final String eventid, final String starttime, final String duration) {
        HeavyWorker.post2(new Runnable() {
            @Override
            public void run() {
                Logger.logDebug(logTag, "eventid= " + eventid +
                        "  startTime= " + starttime + "  duration= " + duration);
                Map<String, String> eventParam = new HashMap<>(1);
                eventParam.put("uuid", UUID.randomUUID().toString());
                EventTransferProxy.singleEvent(moduleId, eventid, Long.parseLong(starttime), Long.parseLong(duration), eventParam);
            }
        });
    }

    /**
     * Adds the version under "app_version_name"; the parsing rules are the same as in
     * singleEventWithDuration.
     */
    public void singleEventWithVersion(final String eventid, final String starttime,
                                       final String duration, final String version) {
        HeavyWorker.post2(new Runnable() {
            @Override
            public void run() {
                Map<String, String> eventParam = new HashMap<>();
                eventParam.put("app_version_name", version);
                Logger.logDebug(logTag, "eventid= " + eventid +
                        "  startTime= " + starttime + "  duration= " + duration + "  version= " + version);
                eventParam.put("uuid", UUID.randomUUID().toString());
                EventTransferProxy.singleEvent(moduleId, eventid, Long.parseLong(starttime),
                        Long.parseLong(duration), eventParam);
            }
        });
    }

    /**
     * Sends the given package under "package"; the body is the same as singleEventWithPackage.
     */
    public void singleEventWithPackageLog(final String eventid, final String starttime, final String duration, final String pkg) {
        HeavyWorker.post2(new Runnable() {
            @Override
            public void run() {
                Map<String, String> eventParam = new HashMap<>();
                eventParam.put("package", pkg);
                Logger.logDebug(logTag, "eventid= " + eventid +
                        "  startTime= " + starttime + "  duration= " + duration + "  pkg= " + pkg);
                eventParam.put("uuid", UUID.randomUUID().toString());
                EventTransferProxy.singleEvent(moduleId, eventid, Long.parseLong(starttime),
                        Long.parseLong(duration), eventParam);
            }
        });
    }

    /**
     * Used for the per-screen lists; pkg may be a "/"-joined list rather than one package name.
     */
    public void singleEventWithPackage(final String eventid, final String starttime, final String duration, final String pkg) {
        HeavyWorker.post2(new Runnable() {
            @Override
            public void run() {
                Map<String, String> eventParam = new HashMap<>();
                eventParam.put("package", pkg);
                Logger.logDebug(logTag, "eventid= " + eventid +
                        "  startTime= " + starttime + "  duration= " + duration + "  pkg= " + pkg);
                eventParam.put("uuid", UUID.randomUUID().toString());
                EventTransferProxy.singleEvent(moduleId, eventid, Long.parseLong(starttime),
                        Long.parseLong(duration), eventParam);
            }
        });
    }

    /**
     * Same body as singleEventWithPackage, except for its log label.
     */
    public void singleEventWithPackageName(final String eventid, final String starttime,
                                           final String duration, final String pkgname) {
        HeavyWorker.post2(new Runnable() {
            @Override
            public void run() {
                Map<String, String> eventParam = new HashMap<>();
                eventParam.put("package", pkgname);
                Logger.logDebug(logTag, "eventid= " + eventid +
                        "  startTime= " + starttime + "  duration= " + duration + "  package= " + pkgname);
                eventParam.put("uuid", UUID.randomUUID().toString());
                EventTransferProxy.singleEvent(moduleId, eventid, Long.parseLong(starttime),
                        Long.parseLong(duration), eventParam);
            }
        });
    }

    /**
     * Unlike the other single-event methods, it writes no debug log.
     */
    public void singleEventWithNumber(final String eventid, final String starttime,
                                      final String duration, final String number) {
        HeavyWorker.post2(new Runnable() {
            @Override
            public void run() {
                Map<String, String> eventParam = new HashMap<>();
                eventParam.put("number", number);
                eventParam.put("uuid", UUID.randomUUID().toString());
                EventTransferProxy.singleEvent(moduleId, eventid, Long.parseLong(starttime),
                        Long.parseLong(duration), eventParam);
            }
        });
    }

    /**
     * Static fields initialise in textual order, so these copy the string values above;
     * reassigning the originals later does not change them.
     */
    public static String EVENT_LAUNCHER_START = launcherStartEvent;
    public static String EVENT_SETTINGS_ENABLED = settingsEnabledEvent;
    /**
     * Overload kept for callers; it forwards to traceEventWithVersion.
     */
    public void traceEventWithAppVersion(String eventid, String version) { traceEventWithVersion(eventid, version); }
    /**
     * Overload that forwards to singleEventWithDuration, despite its name.
     */
    public void traceEventWithAppVersion(String eventid, String starttime, String duration) { singleEventWithDuration(eventid, starttime, duration); }
}
