/*
 * Immutable weather values for the widget, compared field by field so a new reading can be checked
 * against the one already shown.
 */
package com.vivo.simplelauncher.changed.weatherdatechanged;

import android.text.TextUtils;

/**
 * The weather the widget shows: an icon of the launcher's own resources, the temperature text,
 * the condition's name and the city.
 */
public class WeatherData {
    /**
     * Resource id of the "weather_" drawable named by the weather app; 0 when no such drawable
     * exists.
     */
    private final int iconResId;
    private final String temperature;
    private final String weatherName;
    private final String city;

    public WeatherData(int iconResId, String temperature, String weatherName, String city) {
        this.iconResId = iconResId;
        this.temperature = temperature;
        this.weatherName = weatherName;
        this.city = city;
    }

    public int getIconResId() {
        return iconResId;
    }

    public String getTemperature() {
        return temperature;
    }

    public String getWeatherName() {
        return weatherName;
    }

    public String getCity() {
        return city;
    }

    /**
     * Null-safe on every text: TextUtils.equals counts two nulls as equal, so two readings that
     * both lack a city still match. A null other gives false.
     */
    public boolean isSameAs(WeatherData other) {
        return other != null && iconResId == other.iconResId
                && TextUtils.equals(temperature, other.temperature)
                && TextUtils.equals(weatherName, other.weatherName)
                && TextUtils.equals(city, other.city);
    }
}
