package com.vivo.simplelauncher.changed.weatherdatechanged;

import com.vivo.simplelauncher.changed.ChangedDispatcher;

import java.util.ArrayList;

/**
 * A weather or date change for the widget. Either part may be null when only the other changed.
 * Every instance has priority 3, the weather handler's.
 */
public class WeatherDateRequest implements ChangedDispatcher.ChangeTask {
    private final WeatherData weatherData;
    private final WeatherDataListener listener;

    public WeatherDateRequest(WeatherData weatherData, WeatherDataListener listener) {
        this.weatherData = weatherData;
        this.listener = listener;
    }

    @Override
    public int getPriority() {
        return 3;
    }

    @Override
    public boolean tryMerge(ArrayList<ChangedDispatcher.ChangeTask> tasks) {
        return false;
    }

    public WeatherData getWeatherData() {
        return weatherData;
    }

    public WeatherDataListener getListener() {
        return listener;
    }
}
