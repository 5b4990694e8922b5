/*
 * Holds one process-wide LauncherApps service, taken from the application context, and uses it to
 * list launcher activities and to relay package events. Queries convert the caller's
 * UserHandleCompat to a platform UserHandle. Each LauncherAppsCallback gets its own
 * LauncherApps.Callback wrapper that turns every event's UserHandle into a UserHandleCompat and
 * forwards the other arguments unchanged. A map from callback to wrapper lets removeCallback
 * unregister the very wrapper that addCallback registered.
 */
package com.vivo.simplelauncher.changed.app.loader;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherApps;
import android.os.Handler;
import android.os.Looper;
import android.os.UserHandle;

import com.vivo.simplelauncher.user.UserHandleCompat;

import java.util.HashMap;
import java.util.List;

/**
 * Process-wide access to the system's LauncherApps: the launcher activities of each package and
 * the package events, reported with UserHandleCompat users.
 */
public class AppActivityLoader {
    /**
     * Volatile so the double-checked locking in getInstance never hands out a half-built instance.
     */
    private static volatile AppActivityLoader instance;

    private final LauncherApps launcherApps;
    /**
     * Guarded by its own monitor, since add and remove may be called from different threads.
     */
    private final HashMap<LauncherAppsCallback, LauncherApps.Callback> callbacks = new HashMap<>();

    public interface LauncherAppsCallback {
        void onPackageRemoved(String packageName, UserHandleCompat user);
        void onPackageAdded(String packageName, UserHandleCompat user);
        void onPackageChanged(String packageName, UserHandleCompat user);
        void onPackagesAvailable(String[] packageNames, UserHandleCompat user, boolean replacing);
        void onPackagesUnavailable(String[] packageNames, UserHandleCompat user, boolean replacing);
        void onPackagesSuspended(String[] packageNames, UserHandleCompat user);
        void onPackagesUnsuspended(String[] packageNames, UserHandleCompat user);
    }

    private AppActivityLoader(Context context) {
        launcherApps = (LauncherApps) context.getSystemService(Context.LAUNCHER_APPS_SERVICE);
    }

    public static AppActivityLoader getInstance(Context context) {
        if (instance == null) {
            synchronized (AppActivityLoader.class) {
                if (instance == null) {
                    // The application context is kept so the singleton does not hold on to an
                    // activity.
                    instance = new AppActivityLoader(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * A null package name lists the launcher activities of every package.
     */
    public List<LauncherActivityInfo> getActivityList(String packageName, UserHandleCompat user) {
        // user must not be null, because its platform handle is read before the call.
        return launcherApps.getActivityList(packageName, user.getUserHandle());
    }

    /**
     * Same result as getActivityList; both names exist for callers.
     */
    public List<LauncherActivityInfo> getActivities(String packageName, UserHandleCompat user) {
        return getActivityList(packageName, user);
    }

    /**
     * The launcher activity named by the intent's component, or null when that user has none.
     */
    public ActivityInfoWrapper load(Intent intent, UserHandleCompat user) {
        // A null intent, or one without an explicit component, yields null without querying the
        // system.
        ComponentName component = intent == null ? null : intent.getComponent();
        if (component == null) {
            return null;
        }
        // Lists only the component's package and returns the exact component match. For example,
        // component com.example/.Main is found among the com.example activities; a disabled or
        // renamed activity gives null.
        for (LauncherActivityInfo info : getActivityList(component.getPackageName(), user)) {
            if (component.equals(info.getComponentName())) {
                return new ActivityInfoWrapper(info);
            }
        }
        return null;
    }

    /**
     * Events are delivered on the main thread.
     */
    public void addCallback(final LauncherAppsCallback callback) {
        // Adapter from the platform callback to LauncherAppsCallback; each method converts the
        // user and forwards the same arguments.
        LauncherApps.Callback wrapper = new LauncherApps.Callback() {
            @Override
            public void onPackageRemoved(String packageName, UserHandle user) {
                callback.onPackageRemoved(packageName, UserHandleCompat.of(user));
            }

            @Override
            public void onPackageAdded(String packageName, UserHandle user) {
                callback.onPackageAdded(packageName, UserHandleCompat.of(user));
            }

            @Override
            public void onPackageChanged(String packageName, UserHandle user) {
                callback.onPackageChanged(packageName, UserHandleCompat.of(user));
            }

            @Override
            public void onPackagesAvailable(String[] packageNames, UserHandle user, boolean replacing) {
                callback.onPackagesAvailable(packageNames, UserHandleCompat.of(user), replacing);
            }

            @Override
            public void onPackagesUnavailable(String[] packageNames, UserHandle user, boolean replacing) {
                callback.onPackagesUnavailable(packageNames, UserHandleCompat.of(user), replacing);
            }

            @Override
            public void onPackagesSuspended(String[] packageNames, UserHandle user) {
                callback.onPackagesSuspended(packageNames, UserHandleCompat.of(user));
            }

            @Override
            public void onPackagesUnsuspended(String[] packageNames, UserHandle user) {
                callback.onPackagesUnsuspended(packageNames, UserHandleCompat.of(user));
            }
        };
        synchronized (callbacks) {
            // Keyed by the caller's callback, so removeCallback can later find this wrapper.
            callbacks.put(callback, wrapper);
        }
        launcherApps.registerCallback(wrapper, new Handler(Looper.getMainLooper()));
    }

    public void removeCallback(LauncherAppsCallback callback) {
        LauncherApps.Callback wrapper;
        synchronized (callbacks) {
            // The map entry is removed under the lock, but unregistering happens outside it. A
            // callback that was never added leaves the service untouched.
            wrapper = callbacks.remove(callback);
        }
        if (wrapper != null) {
            launcherApps.unregisterCallback(wrapper);
        }
    }
}
