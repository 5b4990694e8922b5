package com.vivo.simplelauncher.changed.weatherdatechanged;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.vivo.simplelauncher.changed.BackgroundExecutor;
import com.vivo.simplelauncher.changed.ChangedManager;
import com.vivo.simplelauncher.changed.weatherdatechanged.datetime.ClockDateTime;
import com.vivo.simplelauncher.util.Logger;
import com.vivo.simplelauncher.util.SimpleUtilities;

/**
 * Feeds the weather and date widget. Time, date, zone and locale changes queue the current date
 * texts; a change of the weather app's data queues the current weather. requestUpdate queues
 * both, for a widget that needs its first values.
 */
public class WeatherDateChangerManager {
    private static final String TAG = "SimpleLauncher.WeatherDateChangerManager";

    /**
     * The weather app's current weather: one row with the icon name (the launcher shows drawable
     * "weather_" + icon), the temperature text, the condition's name and the city.
     */
    public static final Uri WEATHER_URI = Uri.parse("content://com.vivo.weather.provider/weather");
    public static final String COLUMN_ICON = "icon";
    public static final String COLUMN_TEMPERATURE = "temperature";
    public static final String COLUMN_CONDITION = "condition";
    public static final String COLUMN_CITY = "city";

    private final Context context;

    private final BroadcastReceiver timeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            post(WeatherDateChangerManager.this.context, false, true);
        }
    };

    private final ContentObserver weatherObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange) {
            post(context, true, false);
        }
    };

    public WeatherDateChangerManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public void register() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_DATE_CHANGED);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        filter.addAction(Intent.ACTION_LOCALE_CHANGED);
        context.registerReceiver(timeReceiver, filter);
        context.getContentResolver().registerContentObserver(WEATHER_URI, true, weatherObserver);
        requestUpdate(context);
    }

    public void unregister() {
        context.unregisterReceiver(timeReceiver);
        context.getContentResolver().unregisterContentObserver(weatherObserver);
    }

    /**
     * Queues the current weather and date; they reach the widget through the weather handler.
     */
    public static void requestUpdate(Context context) {
        post(context.getApplicationContext(), true, true);
    }

    private static void post(final Context context, final boolean weather, final boolean date) {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                WeatherData weatherData = weather ? readWeather(context) : null;
                WeatherDataListener dateData = date ? new WeatherDataListener(new ClockDateTime(context)) : null;
                ChangedManager.getInstance(context).addTask(new WeatherDateRequest(weatherData, dateData));
            }
        });
    }

    /**
     * Null when the weather app is missing or has no weather yet.
     */
    private static WeatherData readWeather(Context context) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(WEATHER_URI, new String[]{COLUMN_ICON,
                    COLUMN_TEMPERATURE, COLUMN_CONDITION, COLUMN_CITY}, null, null, null);
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            int iconResId = context.getResources().getIdentifier("weather_" + cursor.getString(0),
                    "drawable", context.getPackageName());
            return new WeatherData(iconResId, cursor.getString(1), cursor.getString(2), cursor.getString(3));
        } catch (Exception e) {
            Logger.logWarn(TAG, "read weather failed: " + e);
            return null;
        } finally {
            SimpleUtilities.closeQuietly(cursor);
        }
    }
}
