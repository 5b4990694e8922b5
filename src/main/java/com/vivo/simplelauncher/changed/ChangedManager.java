/*
 * Process-wide owner of the change pipeline. It builds one ChangedDispatcher with the app,
 * notification badge, contact and weather handlers as listeners, and starts the sources that
 * produce tasks. initManagers registers those sources and addTask forwards their tasks into the
 * dispatcher. enable and disable switch delivery on and off through the dispatcher's suspend and
 * resume. release unregisters the sources and ends with disable, so queued tasks are kept but no
 * longer delivered.
 */
package com.vivo.simplelauncher.changed;

import android.content.Context;

import com.vivo.simplelauncher.changed.app.LauncherAppChangedListener;
import com.vivo.simplelauncher.changed.app.handler.AppsChangeListener;
import com.vivo.simplelauncher.changed.contactchanged.ContactChangedManager;
import com.vivo.simplelauncher.changed.contactchanged.handler.ContactChangedHandler;
import com.vivo.simplelauncher.changed.notificationbadge.NotificationBadgeManager;
import com.vivo.simplelauncher.changed.notificationbadge.NotificationBadgeSwitchManager;
import com.vivo.simplelauncher.changed.notificationbadge.handler.NotificationBadgeChangedHandler;
import com.vivo.simplelauncher.changed.weatherdatechanged.WeatherDateChangerManager;
import com.vivo.simplelauncher.changed.weatherdatechanged.handler.WeatherChangedHandler;
import com.vivo.simplelauncher.util.Logger;

public class ChangedManager {
    private static final String TAG = "SimpleLauncher.ChangedManager";

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile ChangedManager instance;
    private WeatherDateChangerManager weatherManager;
    private Context context;
    private ChangedDispatcher dispatcher;
    private LauncherAppChangedListener launcherAppsListener;

    /**
     * Only the first call's context is used. Later calls return the existing instance whatever
     * context they pass.
     */
    public static ChangedManager getInstance(Context context) {
        if (instance == null) {
            synchronized (ChangedManager.class) {
                if (instance == null) {
                    instance = new ChangedManager(context);
                }
            }
        }
        return instance;
    }

    private ChangedManager(Context context) {
        // Keeping the application context means the singleton does not hold on to a shorter-lived
        // context for its whole life.
        this.context = context.getApplicationContext();
        registerListeners();
    }

    private void registerListeners() {
        // The dispatcher has to exist before addTask can run, and the constructor guarantees this
        // by calling registerListeners first.
        dispatcher = new ChangedDispatcher(context);

        AppsChangeListener appListener = new AppsChangeListener(context);
        dispatcher.addListener(appListener);

        NotificationBadgeChangedHandler notificationListener = new NotificationBadgeChangedHandler(context);
        dispatcher.addListener(notificationListener);

        ContactChangedHandler contactChangedHandler = new ContactChangedHandler();
        dispatcher.addListener(contactChangedHandler);

        WeatherChangedHandler weatherChangedListener = new WeatherChangedHandler(context);
        dispatcher.addListener(weatherChangedListener);
    }

    /**
     * Sources are registered here rather than in the constructor, so app, badge, weather and
     * contact changes only start producing tasks once a caller invokes this.
     */
    public void initManagers() {
        // App
        launcherAppsListener = new LauncherAppChangedListener(context);

        // Notification
        NotificationBadgeManager.register(context);

        NotificationBadgeSwitchManager notifybadgeSwitchManager = NotificationBadgeSwitchManager.getInstance();
        notifybadgeSwitchManager.registerObserver();
        notifybadgeSwitchManager.loadBadgeStates();

        // weather/date
        weatherManager = new WeatherDateChangerManager(context);
        weatherManager.register();

        ContactChangedManager.getInstance().registerContactReceiver();

    }

    public void addTask(ChangedDispatcher.ChangeTask task) {
        dispatcher.enqueue(task);
    }

    public void enable() {
        Logger.logDebug(TAG, "enableChangedHandler");
        // Calling suspend on the dispatcher starts delivery and triggers a pass over any tasks
        // queued while delivery was off.
        dispatcher.suspend();
    }

    public void disable() {
        Logger.logDebug(TAG, "disableChangedHandler");
        dispatcher.resume();
    }

    public void release() {
        if (launcherAppsListener != null) {
            launcherAppsListener.unregister();
            launcherAppsListener = null;
        }
        NotificationBadgeManager.unregister(context);
        NotificationBadgeSwitchManager.getInstance().unregisterObserver();

        ContactChangedManager.getInstance().unregisterContactReceiver();

        if(weatherManager != null) {
            weatherManager.unregister();
            weatherManager = null;
        }

        // The dispatcher keeps any queued tasks, and delivery stays stopped until enable is called
        // again.
        disable();
    }
}
