/*
 * Holds the launcher's process-wide environment: customize and device properties, user
 * preferences, grid cell counts, pixel dimensions and two watched system settings.
 * setLauncherProvider must run before the first getInstance, because the constructor needs the
 * application context it stores. initEnvironment posts one task to DataThread that, under lock,
 * decides whether a reload is needed (first load, changed customize value, or empty favorites
 * table). It then reloads preferences, system properties, grid size and dimensions, and on reload
 * asks the provider to wipe and repopulate the database before signalling the end of init. The URI
 * getters share the same lock and load grid size lazily when init has not yet completed.
 */
package com.vivo.simplelauncher.defaults;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;

import com.vivo.simplelauncher.R;
import com.vivo.simplelauncher.SimpleMainLauncher;
import com.vivo.simplelauncher.changed.feature.FeatureSwitch;
import com.vivo.simplelauncher.data.DataThread;
import com.vivo.simplelauncher.data.provider.LauncherProvider;
import com.vivo.simplelauncher.reflect.FeatureHelper;
import com.vivo.simplelauncher.util.LauncherDbContract;
import com.vivo.simplelauncher.util.LauncherUtils;
import com.vivo.simplelauncher.util.Logger;
import com.vivo.simplelauncher.util.system.SystemPropertiesHelper;
import com.vivo.simplelauncher.util.theme.ThemeConfig;

import java.lang.ref.WeakReference;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashSet;

public class LauncherEnvironmentManager {

    private static final String TAG = "SimpleLauncher.LauncherEnvironmentManager";

    /**
     * Country codes for which an overseas build formats numbers with NumberFormat instead of plain
     * Integer digits.
     */
    private static final HashSet<String> specialCountries;

    static {
        specialCountries = new HashSet<>();
        specialCountries.add("EG");
        specialCountries.add("NP");
        specialCountries.add("IN");
        specialCountries.add("BD");
    }

    private final ArrayList<ListenerEntry> listeners = new ArrayList<>();
    /**
     * new Handler() binds to the Looper of the thread that first constructs the manager, so that
     * thread must have a Looper. The same observer is registered for two setting URIs and tells
     * them apart by URI text.
     */
    private final ContentObserver settingsObserver = new ContentObserver(new Handler()) {

        @Override
        public void onChange(boolean selfChange, final Uri uri) {
            // The Settings read and the listener callbacks run on DataThread, not on the
            // observer's handler thread.
            final Runnable task = new Runnable() {
                public void run() {
                    final String uriString = uri.toString();
                    if (uriString == null) {
                        return;
                    }
                    // Matching is by substring, so the dynamic key is tested first and any other
                    // URI is ignored.
                    if (uriString.contains("launcher_dynamic_enable")) {
                        updateDynamicEnable();
                    } else if (uriString.contains("launcher_infinite_scrolling_enable")) {
                        updateInfiniteScrolling();
                    }
                }
            };
            DataThread.getInstance().post(task);
        }
    };

    /**
     * volatile so the double-checked locking in getInstance publishes a fully constructed
     * instance.
     */
    private static volatile LauncherEnvironmentManager instance;
    /**
     * Held weakly so the manager does not keep the provider alive.
     */
    private static WeakReference<LauncherProvider> launcherProvider;
    /**
     * Copied from the provider in setLauncherProvider; the constructor throws if it is still null.
     */
    private static Context appContext;

    // Whether it has been initialized.
    // true if the initialization is complete.
    private boolean initialized = false;

    // Whether it needs reload.
    private boolean needsReload = true;

    // Distinguish version to Re-establish database,
    // of which the default value is "N" for unknown custom.
    private String customizeValue = null;

    /**
     * Loaded from preference "launcher_style", defaulting to the LauncherConfig style.
     */
    private int launcherStyle = 0;

    private DefaultWorkspaceManager deviceProfile;
    private int cellWidth;
    private int cellHeight;
    private int cellWidthGap;
    private int cellHeightGap;
    private int bottomHeight;
    private int statusBarHeight;
    private int doneButtonMarginBottom;
    private int iconTitlePadding;
    private int titleFontSize;
    private int iconSize;
    private int iconVisibleSize;
    private int screenWidth;
    private int screenHeight;
    private int indicatorMarginBottom;
    private int gridRows;
    private int maxItemCount;
    /**
     * Placeholder 2 x 4 until loadGridSize copies the counts from deviceProfile.
     */
    private int cellCountX = 2;
    private int cellCountY = 4;
    private int scrollEffect = 0;
    private boolean infiniteScrolling = false;
    private boolean dynamicEnable = true;
    private boolean doubleTapToSleep = true;
    private String deviceModel;
    private boolean overseas = false;
    private LauncherConfig defaultsProvider;
    private boolean busy = false;
    private boolean sdCardSupport = false;
    private boolean curvedScreen = false;
    private boolean ffpmUploadOpen = false;
    /**
     * Guards the whole initEnvironment task and the lazy grid loads in the URI getters, so those
     * getters block while init runs.
     */
    private Object lock = new Object();

    private LauncherEnvironmentManager() {
        if (appContext == null) {
            throw new IllegalStateException(
                    "LauncherEnvironmentManager inited before app context set");
        }
        deviceProfile = new DefaultWorkspaceManager(appContext);
        defaultsProvider = new LauncherConfig(appContext);
    }

    /**
     * Double-checked locking: the lock is taken only while instance is still null.
     */
    public static LauncherEnvironmentManager getInstance() {
        if (instance == null) {
            synchronized (LauncherEnvironmentManager.class) {
                if (instance == null) {
                    instance = new LauncherEnvironmentManager();
                }
            }
        }
        return instance;
    }

    /**
     * A repeat call only logs a warning and still replaces both the provider reference and
     * appContext.
     */
    public static void setLauncherProvider(LauncherProvider provider) {
        if (launcherProvider != null) {
            Logger.logWarn(TAG, "setLauncherProvider called twice! old=" + launcherProvider.get()
                    + " new=" + provider);
        }
        launcherProvider = new WeakReference<>(provider);
        appContext = provider.getContext().getApplicationContext();
    }

    private static boolean isSpecialCountry(String country) {
        return specialCountries.contains(country);
    }


    public int getScreenHeight() {
        return screenHeight;
    }

    public boolean isOverseas() {
        return overseas;
    }

    /**
     * If init has not finished, grid counts are loaded from deviceProfile first; the returned URI
     * itself does not depend on them.
     */
    public Uri getFavoritesUri() {
        synchronized (lock) {
            if (!initialized) {
                loadGridSize();
            }
        }
        return Uri.parse(
                "content://" + LauncherProvider.AUTHORITY + "/simple_favorites");
    }

    public Uri getScreensUri() {
        synchronized (lock) {
            if (!initialized) {
                loadGridSize();
            }
        }
        return Uri.parse("content://" + LauncherProvider.AUTHORITY + "/simple_screens");
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Not synchronized; the next URI getter will reload grid counts under the lock.
     */
    public void resetInitialized() {
        this.initialized = false;
    }

    public Uri getFavoriteUri(long id) {
        synchronized (lock) {
            if (!initialized) {
                loadGridSize();
            }
        }
        return Uri.parse("content://" + LauncherProvider.AUTHORITY
                + "/simple_favorites/" + id);
    }

    /**
     * Example: cellX 2, cellY 4 gives "2/4". Only on an overseas build whose resource locale
     * country is in specialCountries are the digits run through NumberFormat for the default
     * locale.
     */
    public String formatCellSize(Resources res, int cellX, int cellY) {
        String result = String.valueOf(cellX) + "/" + String.valueOf(cellY);
        String country = res.getConfiguration().locale.getCountry();
        if (isOverseas() && country != null && isSpecialCountry(country)) {
            NumberFormat nf = NumberFormat.getInstance();
            result = nf.format(cellX) + "/" + nf.format(cellY);
        }
        return result;
    }

    /**
     * Plain case concatenates, e.g. text "25" and key "x" give "25x". In the special-country case
     * text must parse as an int or Integer.valueOf throws NumberFormatException, and for "EG" key
     * is replaced by a fixed suffix.
     */
    public String formatLabel(Resources res, String text, String key) {
        String result = text + key;
        String country = res.getConfiguration().locale.getCountry();
        if (isOverseas() && country != null && isSpecialCountry(country)) {
            int textStr = Integer.valueOf(text);
            NumberFormat nf = NumberFormat.getInstance();
            if (country.equals("EG")) {
                result = nf.format(textStr) + "°م";
            } else {
                result = nf.format(textStr) + key;
            }
        }
        return result;
    }

    public Uri getScreenUri(long id) {
        synchronized (lock) {
            if (!initialized) {
                loadGridSize();
            }
        }
        return Uri.parse("content://" + LauncherProvider.AUTHORITY
                + "/simple_screens/" + id);
    }

    /**
     * Returns immediately; all work runs on DataThread while holding lock.
     */
    public void initEnvironment() {
        final Runnable task = new Runnable() {

            public void run() {
                synchronized (lock) {
                    Logger.logDebug(TAG, "start init launcher environment.");
                    final long start = System.currentTimeMillis();
                    final SharedPreferences prefs = LauncherUtils.getPrefs(appContext);
                    final ContentResolver contentResolver = appContext.getContentResolver();

                    // Stays true until the reload branch below commits false.
                    boolean simpleLauncherFirstLoad = prefs.getBoolean("first_load", true);

                    // Asks the provider through a call whether the favorites table is empty; the
                    // returned Bundle is read without a null check.
                    Bundle result = LauncherDbContract.LauncherUris.callSettings(appContext.getContentResolver(),
                            "check_favorite_table_empty");
                    boolean isDBEmpty = result.getBoolean("value");

                    // load the customize value.
                    loadCustomizeProperty();
                    boolean versionChanged = isVersionChanged();

                    ThemeConfig.loadConfig();
                    // When true, every loadPreference call below writes and returns defaults, and
                    // the database is rebuilt further down.
                    needsReload = simpleLauncherFirstLoad || versionChanged || isDBEmpty;
                    // Initialized before the loadPreference calls, which take their defaults from
                    // it.
                    defaultsProvider.init();
                    Logger.logDebug(TAG, "initEnvironment: simpleLauncherFirstLoad "
                            + simpleLauncherFirstLoad
                            + " versionChanged:" + versionChanged + " isDBEmpty:" + isDBEmpty);

                    if (needsReload) {
                        prefs.edit().apply();
                        // deviceProfile is re-initialized only on reload; loadGridSize below reads
                        // its cell counts either way.
                        deviceProfile.init();
                    }

                    scrollEffect = loadPreference(prefs, "scroll_effect",
                            defaultsProvider.getScrollEffect());

                    launcherStyle = loadPreference(prefs, "launcher_style",
                            defaultsProvider.getDefaultStyle());

                    doubleTapToSleep = loadPreference(prefs,
                            "double_to_sleep",
                            defaultsProvider.isDoubleClickToSleep());

                    // Refreshes navigation state through initNavigationState before loadDimens
                    // queries FeatureSwitch for the nav key and nav bar.
                    loadSystemProperties();

                    loadGridSize();
                    loadDimens();

                    // Set before the database reset, but URI getters cannot observe it until the
                    // lock is released at the end of the task.
                    initialized = true;

                    if (needsReload) {
                        // set the version property and notify version changed.
                        SharedPreferences.Editor editor = prefs.edit();
                        // Saving customizeValue lets the next start's isVersionChanged return
                        // false while the property stays the same.
                        editor.putString("save_version", customizeValue);
                        editor.apply();
                        if (simpleLauncherFirstLoad) {
                            // Reuses the editor that was already applied and commits it
                            // synchronously, so first_load is written to disk here.
                            editor.putBoolean("first_load", false);
                            editor.commit();
                        }
                        Logger.logDebug(TAG, "initEnvironment: resetting launcher database");
                        // delete_db must run before load_default_favorites so the defaults land in
                        // an emptied database.
                        LauncherDbContract.LauncherUris.callSettings(contentResolver,
                                "delete_db");
                        Logger.logDebug(TAG, "initEnvironment: loading default favorites");
                        LauncherDbContract.LauncherUris.callSettings(contentResolver,
                                "load_default_favorites");
                    }

                    // Sent on every init, whether or not a reload happened, before the main
                    // launcher schedules content loading.
                    LauncherDbContract.LauncherUris.callSettings(contentResolver,
                            "environment_end_init");
                    SimpleMainLauncher.getInstance().scheduleContentInit();
                    final long end = System.currentTimeMillis();
                    Logger.logDebug(TAG, "init launcher environment end it takes "
                            + (end - start) + " ms.");
                }
            }
        };
        DataThread.getInstance().post(task);
    }

    public boolean isFfpmUploadOpen() {
        return ffpmUploadOpen;
    }

    public boolean isCurvedScreen() {
        return curvedScreen;
    }

    public void initNavigationState() {
        FeatureSwitch.getInstance().updateNavigationState();
    }

    /**
     * Chooses height values in priority order: nav key on, else nav bar on, else neither.
     * bottomHeight is reduced by the active navigation height, e.g. 200 px with a 48 px nav bar
     * gives 152 px. Only the nav bar branch overrides iconTitlePadding.
     */
    public void loadDimens() {
        Resources res = appContext.getResources();
        cellWidth = res.getDimensionPixelSize(R.dimen.cell_width);
        cellWidthGap = res.getDimensionPixelSize(R.dimen.cell_width_gap);
        bottomHeight = res.getDimensionPixelSize(R.dimen.common_dialog_bottom_height);
        iconTitlePadding = res.getDimensionPixelSize(R.dimen.icon_title_padding);
        if (FeatureSwitch.getInstance().isNavKeyOn()) {
            cellHeight = res.getDimensionPixelSize(R.dimen.cell_height_with_nav_key_on);
            cellHeightGap = res.getDimensionPixelSize(R.dimen.cell_height_gap_nav_key_on);
            indicatorMarginBottom = res
                    .getDimensionPixelSize(R.dimen.simple_slider_indicator_marginbottom_with_navkey_on);
            doneButtonMarginBottom =
                    res.getDimensionPixelSize(R.dimen.done_button_marginbottom_with_navkey);
            bottomHeight -= FeatureSwitch.getInstance().getNavKeyHeight();
        } else if (FeatureSwitch.getInstance().isNavBarOn()) {
            cellHeight = res.getDimensionPixelSize(R.dimen.cell_height_with_nav_bar_on);
            cellHeightGap = res.getDimensionPixelSize(R.dimen.cell_height_gap);
            indicatorMarginBottom = res
                    .getDimensionPixelSize(R.dimen.simple_slider_indicator_marginbottom_with_navbar_on);
            doneButtonMarginBottom = res.getDimensionPixelSize(R.dimen.done_button_marginbottom);
            bottomHeight -= FeatureSwitch.getInstance().getNavBarHeight();
            iconTitlePadding = res.getDimensionPixelSize(R.dimen.icon_title_padding_with_nav_bar_on);
        } else {
            cellHeight = res.getDimensionPixelSize(R.dimen.cell_height);
            cellHeightGap = res.getDimensionPixelSize(R.dimen.cell_height_gap);
            indicatorMarginBottom = res
                    .getDimensionPixelSize(R.dimen.simple_slider_indicator_marginbottom);
            doneButtonMarginBottom =
                    res.getDimensionPixelSize(R.dimen.done_button_marginbottom);
        }

        titleFontSize = res.getDimensionPixelSize(R.dimen.simple_app_title_font_size);
        iconSize = res.getDimensionPixelSize(R.dimen.simple_app_icon_size);
        iconVisibleSize = res.getDimensionPixelSize(R.dimen.icon_vivsible_size);
        screenWidth = res.getDisplayMetrics().widthPixels;
        screenHeight = res.getDisplayMetrics().heightPixels;
        statusBarHeight = res.getDimensionPixelSize(R.dimen.status_bar_height);
        // Fixed constants, not read from resources.
        gridRows = 5;
        maxItemCount = 99;
    }

    /**
     * Whether the current display size differs from the size loaded by {@link #loadDimens()}.
     */
    public boolean hasScreenSizeChanged() {
        // Returns false when no context is set. Before loadDimens has run, the cached sizes are 0,
        // so any real display reports a change.
        boolean result = false;
        if (appContext == null) {
            return result;
        }

        // Compared against the values cached by loadDimens, not against a freshly loaded profile.
        int width = appContext.getResources().getDisplayMetrics().widthPixels;
        int height = appContext.getResources().getDisplayMetrics().heightPixels;
        result = (width != screenWidth) || (height != screenHeight);
        return result;
    }

    public DefaultWorkspaceManager getDeviceProfile() {
        return deviceProfile;
    }

    public void clearBusy() {
        busy = false;
    }

    public void markBusy() {
        busy = true;
    }

    public boolean isBusy() {
        return busy;
    }

    public int getCellCountX() {
        return cellCountX;
    }

    public int getCellCountY() {
        return cellCountY;
    }

    public int getLauncherStyle() {
        return launcherStyle;
    }

    public int getCellWidth() {
        return cellWidth;
    }

    public int getCellHeight() {
        return cellHeight;
    }

    public int getCellWidthGap() {
        return cellWidthGap;
    }

    public int getCellHeightGap() {
        return cellHeightGap;
    }

    public int getBottomHeight() {
        return bottomHeight;
    }

    public int getStatusBarHeight() {
        return statusBarHeight;
    }

    public int getDoneButtonMarginBottom() {
        return doneButtonMarginBottom;
    }

    public int getIconTitlePadding() {
        return iconTitlePadding;
    }

    public int getTitleFontSize() {
        return titleFontSize;
    }

    public int getIconSize() {
        return iconSize;
    }

    public int getIconVisibleSize() {
        return iconVisibleSize;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    /**
     * Loads the customize property of the device, falling back to the operator entry property.
     */
    private void loadCustomizeProperty() {
        // load the property of the custom project.
        customizeValue = SystemPropertiesHelper.getSystemProperty("ro.product.customize.bbk",
                "N");
        if (Logger.logEnabled) {
            Logger.logDebug(TAG, "the value ro.product.customize.bbk is:" + customizeValue);
        }
        // try again to load the custom property when load not success.
        if (customizeValue.equals("N")) {
            customizeValue = SystemPropertiesHelper.getSystemProperty(
                    "ro.vivo.op.entry",
                    "N");
            if (customizeValue.equals("no")) {
                customizeValue = "N";
            }
        }
    }

    /*
     * Detect whether the custom property is changed or first read, the value is
     * changed which is used to reset the database and load the default value.
     */
    private boolean isVersionChanged() {
        // load the version.
        final SharedPreferences prefs = LauncherUtils.getPrefs(appContext);
        // Three outcomes: nothing saved yet returns true; a saved value equal to customizeValue
        // returns false; any other value deletes launcher.db immediately and returns true.
        String version = prefs.getString("save_version",
                "FIRST_READ");
        if ("FIRST_READ".equals(version)) {
            if (Logger.logEnabled) {
                Logger.logDebug(TAG, " Version first read.");
            }
            return true;
        }

        if (version != null && version.equals(customizeValue)) {
            return false;
        }

        // delete the database content.
        appContext.deleteDatabase("launcher.db");
        return true;
    }

    /**
     * Load the system properties.
     */
    private void loadSystemProperties() {
        // Each setting is read once before its observer is registered, so the fields hold current
        // values even if no change ever arrives.
        deviceModel = SystemPropertiesHelper.getSystemProperty("ro.product.model.bbk",
                "unknown");
        final ContentResolver res = appContext.getContentResolver();

        initNavigationState();

        Uri uri = Settings.System.getUriFor("launcher_dynamic_enable");
        updateDynamicEnable();
        res.registerContentObserver(uri, true, settingsObserver);

        uri = Settings.System.getUriFor("launcher_infinite_scrolling_enable");
        updateInfiniteScrolling();
        res.registerContentObserver(uri, true, settingsObserver);

        // true for any value except "no", with an absent property counting as "no".
        overseas = !"no".equals(SystemPropertiesHelper.getSystemProperty(
                "ro.vivo.product.overseas", "no"));

        // Only the exact value "1" enables these flags; an absent property reads as "0".
        sdCardSupport = "1".equals(SystemPropertiesHelper.getSystemProperty(
                "persist.sys.sd_card_support", "0"));

        curvedScreen = FeatureHelper.checkFeature("vivo.hardware.curvedscreen");

        ffpmUploadOpen = "1".equals(SystemPropertiesHelper.getSystemProperty(
                "persist.sys.ffpm_upload_open", "0"));
    }

    /**
     * Only a stored 1 counts as enabled, so an absent setting replaces the field's initial true
     * with false.
     */
    private void updateDynamicEnable() {
        dynamicEnable = Settings.System.getInt(appContext.getContentResolver(),
                "launcher_dynamic_enable",
                0) == 1;
        notifyListeners("launcher_dynamic_enable", dynamicEnable);
    }

    private void updateInfiniteScrolling() {
        infiniteScrolling = Settings.System.getInt(appContext.getContentResolver(),
                "launcher_infinite_scrolling_enable",
                0) == 1;
        notifyListeners("launcher_infinite_scrolling_enable", infiniteScrolling);
    }


    /**
     * On reload, writes the default under key and returns it; otherwise returns the stored value,
     * or the default if none is stored. Handles Integer, String, Boolean and Point defaults; any
     * other type is returned unchanged and nothing is written.
     */
    private <T> T loadPreference(final SharedPreferences prefs, final String key,
                                 final T defaultValue) {
        SharedPreferences.Editor edit;
        T ret = defaultValue;
        if (defaultValue instanceof Integer) {
            final Integer value = (Integer) defaultValue;
            ret = (T) value;
            if (!needsReload) {
                ret = (T) (Integer) prefs.getInt(key, value);
            } else {
                edit = prefs.edit();
                edit.putInt(key, value);
                edit.apply();
            }
        } else if (defaultValue instanceof String) {
            final String value = (String) defaultValue;
            ret = (T) value;
            if (!needsReload) {
                ret = (T) prefs.getString(key, value);
            } else {
                edit = prefs.edit();
                edit.putString(key, value);
                edit.apply();
            }
        } else if (defaultValue instanceof Boolean) {
            final boolean value = (Boolean) defaultValue;
            ret = (T) (Boolean) value;
            if (!needsReload) {
                ret = (T) (Boolean) prefs.getBoolean(key, value);
            } else {
                edit = prefs.edit();
                edit.putBoolean(key, value);
                edit.apply();
            }
        } else if (defaultValue instanceof Point) {
            // A Point is stored as "x_y", e.g. (2, 4) becomes "2_4". A saved value without exactly
            // two parts, or with non-numeric parts, leaves the default in place.
            final Point value = (Point) defaultValue;
            ret = (T) value;
            final String originalValue = value.x + "_" + value.y;
            if (!needsReload) {
                String savedvalue = prefs.getString(key, originalValue);
                String[] xiy = null;
                try {
                    xiy = savedvalue.split("_");
                    if (xiy == null || xiy.length != 2) {
                        Logger.logWarn(TAG, "init workspace cellX_Y fail for split error:.");
                    } else {
                        final Integer x = Integer.valueOf(xiy[0]);
                        final Integer y = Integer.valueOf(xiy[1]);
                        final Point point = new Point();
                        point.set(x, y);
                        ret = (T) point;
                    }
                } catch (RuntimeException e) {
                    Logger.logWarn(TAG, "init workspace cellX_Y fail Message:." + e);
                }
            } else {
                edit = prefs.edit();
                edit.putString(key, originalValue);
                edit.apply();
            }
        } else {
            return ret;
        }

        return ret;
    }

    /**
     * Called from DataThread; every entry whose key equals the setting name gets the new value,
     * and entries with a null listener are skipped.
     */
    private void notifyListeners(String key, boolean value) {
        if (key != null && listeners.size() > 0) {
            for (ListenerEntry entry : listeners) {
                if (key.equals(entry.getKey())) {
                    ValueChangeListener listener = entry.getListener();
                    if (listener != null) {
                        listener.onValueChanged(value);
                    }
                }
            }
        }
    }

    /**
     * Called under lock, both from the URI getters and from initEnvironment.
     */
    private void loadGridSize() {
        final int x = deviceProfile.getCellX();
        final int y = deviceProfile.getCellY();
        cellCountX = x;
        cellCountY = y;
    }

    /**
     * Receives the new boolean value of the watched setting.
     */
    public interface ValueChangeListener {
        void onValueChanged(boolean of);
    }

    /**
     * Pairs a setting name with the listener that notifyListeners calls for it.
     */
    private class ListenerEntry {
        private String key;
        private ValueChangeListener listener;

        public String getKey() {
            return key;
        }

        public ValueChangeListener getListener() {
            return listener;
        }
    }
}
