package com.vivo.simplelauncher.changed.weatherdatechanged;

import android.text.TextUtils;

import com.vivo.simplelauncher.changed.weatherdatechanged.datetime.ClockDateTime;

/**
 * The date texts the widget shows, despite the name a value: the month date, the week day, the
 * lunar date and, for the overseas layout, the week day with the date.
 */
public class WeatherDataListener {
    private final String monthDate;
    private final String weekDate;
    private final String lunarDate;
    private final String monthWeekDate;

    public WeatherDataListener(ClockDateTime clock) {
        monthDate = clock.getDateText();
        weekDate = clock.getDayOfWeekName();
        lunarDate = clock.getLunarDate();
        monthWeekDate = clock.getDateTimeText();
    }

    public String getMonthDate() {
        return monthDate;
    }

    public String getWeekDate() {
        return weekDate;
    }

    public String getLunarDate() {
        return lunarDate;
    }

    public String getMonthWeekDate() {
        return monthWeekDate;
    }

    public boolean isSameAs(WeatherDataListener other) {
        return other != null && TextUtils.equals(monthDate, other.monthDate)
                && TextUtils.equals(weekDate, other.weekDate)
                && TextUtils.equals(lunarDate, other.lunarDate)
                && TextUtils.equals(monthWeekDate, other.monthWeekDate);
    }
}
