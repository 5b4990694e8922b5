package com.vivo.simplelauncher.changed.weatherdatechanged.datetime;

import android.content.Context;
import android.icu.util.ChineseCalendar;
import android.icu.util.TimeZone;
import android.icu.util.ULocale;

import java.util.Calendar;

/**
 * Turns a Gregorian date into its Chinese lunar month and day, written in Chinese numerals, e.g.
 * 2024-02-10 gives "正月初一" and a day of a leap month gets a leading "闰". The conversion is the
 * platform's ChineseCalendar.
 */
public class LunarCalendar {
    private static final String[] MONTH_NAMES = {"正月", "二月", "三月", "四月", "五月", "六月",
            "七月", "八月", "九月", "十月", "冬月", "腊月"};
    private static final String[] DAY_NAMES = {"初一", "初二", "初三", "初四", "初五", "初六",
            "初七", "初八", "初九", "初十", "十一", "十二", "十三", "十四", "十五", "十六", "十七",
            "十八", "十九", "二十", "廿一", "廿二", "廿三", "廿四", "廿五", "廿六", "廿七", "廿八",
            "廿九", "三十"};

    private static volatile LunarCalendar instance;

    private LunarCalendar() {
    }

    public static LunarCalendar getInstance(Context context) {
        if (instance == null) {
            synchronized (LunarCalendar.class) {
                if (instance == null) {
                    instance = new LunarCalendar();
                }
            }
        }
        return instance;
    }

    /**
     * month is 1 to 12. Both calendars read the day at noon in one zone, so the lunar date is the
     * one of the date given, whatever the default zones.
     */
    public String toLunar(int year, int month, int day) {
        Calendar gregorian = Calendar.getInstance(java.util.TimeZone.getTimeZone("UTC"));
        gregorian.clear();
        gregorian.set(year, month - 1, day, 12, 0);
        ChineseCalendar chinese = new ChineseCalendar(TimeZone.getTimeZone("UTC"), ULocale.CHINA);
        chinese.setTimeInMillis(gregorian.getTimeInMillis());
        String leap = chinese.get(ChineseCalendar.IS_LEAP_MONTH) == 1 ? "闰" : "";
        return leap + MONTH_NAMES[chinese.get(ChineseCalendar.MONTH)]
                + DAY_NAMES[chinese.get(ChineseCalendar.DAY_OF_MONTH) - 1];
    }
}
