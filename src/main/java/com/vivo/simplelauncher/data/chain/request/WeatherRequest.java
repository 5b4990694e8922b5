/*
 * Request that carries weather data and a listener for it through the chain. Both stay null until
 * their setters run, and the getters return them as stored. Each is set on its own, so a handler
 * may find data without a listener or the reverse.
 */
package com.vivo.simplelauncher.data.chain.request;

import com.vivo.simplelauncher.changed.weatherdatechanged.WeatherData;
import com.vivo.simplelauncher.changed.weatherdatechanged.WeatherDataListener;

public class WeatherRequest extends Request {
    private WeatherData weatherData = null;
    private WeatherDataListener listener = null;

    public WeatherRequest(int code, Scope scope) {
        super(code, scope);
    }

    public WeatherData getWeatherData() {
        return weatherData;
    }

    public void setListener(WeatherDataListener listener) {
        this.listener = listener;
    }

    public void setWeatherData(WeatherData data) {
        weatherData = data;
    }

    public WeatherDataListener getListener() {
        return listener;
    }
}
