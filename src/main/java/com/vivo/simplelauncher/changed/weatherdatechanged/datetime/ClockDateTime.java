/*
 * Takes a snapshot of the current moment in a chosen time zone. It splits that moment into hour
 * and minute digits, date fields and locale names for a clock and date display. The constructor
 * calls refresh, which runs updateTimeZone with the system default zone. updateTimeZone fills
 * every field from one Calendar, so each getter returns values from the last update, not the live
 * time. The date text methods reformat the stored instant, shifting it when the stored zone's
 * offset differs from the system's, and getLunarDate converts the stored year, month and day.
 */
package com.vivo.simplelauncher.changed.weatherdatechanged.datetime;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;

import com.vivo.simplelauncher.LauncherApplication;
import com.vivo.simplelauncher.util.Logger;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class ClockDateTime {
    private Context context;
    private boolean is24HourFormat;
    private long timeMillis;
    private int hour24;
    private int hourTens;
    private int hourOnes;
    private int hour12;
    private int minute;
    private int minuteTens;
    private int minuteOnes;
    private int second;
    private int millisecond;
    private int year;
    private int month;
    private int dayOfMonth;
    private int dayOfWeek;
    private String weekdayName;
    private String monthName;
    private String monthShortName;
    private int amPm;
    private String amPmName;
    private Calendar calendar;
    private String timeZoneId;
    private String timeZoneName;
    private boolean chineseLocale;

    public ClockDateTime(Context context) {
        this.context = context;
        refresh();
    }

    // formatLen 0 gives the full weekday name, any other value the short one
    private String formatWeekdayName(int dayOfWeek, Locale locale, int formatLen) {
        DateFormatSymbols symbols = new DateFormatSymbols(locale);
        String[] shortWeekdays = symbols.getShortWeekdays();
        String[] fullWeekdays = symbols.getWeekdays();
        if (formatLen == 0) {
            return fullWeekdays[dayOfWeek];
        }
        return shortWeekdays[dayOfWeek];
    }

    private boolean isChineseLocale(Locale locale) {
        // Any locale whose language is Chinese counts, whatever its country, so zh_TW returns true
        // as well as zh_CN.
        if (locale.equals(Locale.CHINA) || locale.equals(Locale.CHINESE)) {
            return true;
        } else if (locale.getLanguage().equals(Locale.CHINESE.getLanguage())) {
            return true;
        } else {
            return false;
        }
    }

    // Builds a fixed "GMT+h:mm" zone id from the zone's offset relative to Asia/Shanghai (UTC+8)
    @SuppressLint("DefaultLocale")
    private String getGmtOffsetText(String timeZoneId) {
        Calendar calender = Calendar.getInstance();
        long timestamp = calender.getTimeInMillis();
        // diff is the Shanghai offset minus the zone's offset in hours at this instant, so 8 -
        // diff is the zone's own offset; for Asia/Kolkata diff is 2.5 and 8 - diff is 5.5.
        float diff = (float) (TimeZone.getTimeZone("Asia/Shanghai").getOffset(timestamp) - TimeZone.getTimeZone(timeZoneId).getOffset(timestamp)) / (60 * 60 * 1000);
        // The cast truncates toward zero and the remainder becomes minutes: 5.5 gives 5 and 30, so
        // GMT+5:30; -3.5 gives -3 and abs(-0.5) * 60 = 30, so GMT-3:30.
        int offsetInteger = (int) (8 - diff);
        int offsetPoint = (int) (Math.abs((8 - diff) - offsetInteger) * 60);
        String perfix = "GMT";
        // Only non-negative offsets get an explicit plus; negative hours carry their own minus
        // sign from String.valueOf.
        if (8 - diff >= 0) {
            perfix = "GMT+";
        }
        String timeZoneText = perfix + String.valueOf(offsetInteger) + ":" + String.format("%02d", offsetPoint);
        Logger.logDebug("ClockDateTime", "sourceTimezoneId = " + timeZoneId + ";GMTTimezoneId = " + timeZoneText);
        return timeZoneText;
    }

    public int getYear() {
        return year;
    }

    public void updateTimeZone(String timeZoneId) {
        if (TextUtils.isEmpty(timeZoneId)) {
            this.timeZoneId = TimeZone.getDefault().getID();
            Logger.logDebug("ClockDateTime", "timezoneId == null,so we set system default timezone:" + this.timeZoneId);
        } else {
            this.timeZoneId = timeZoneId;
        }

        chineseLocale = isChineseLocale(Locale.getDefault());
        timeZoneName = TimeZone.getTimeZone(this.timeZoneId).getDisplayName(Locale.getDefault());

        // The calendar is built on the fixed GMT offset text rather than the named zone, so it
        // uses the offset that holds at this instant.
        calendar = Calendar.getInstance(TimeZone.getTimeZone(getGmtOffsetText(this.timeZoneId)));
        is24HourFormat = DateFormat.is24HourFormat(context);
        timeMillis = calendar.getTimeInMillis();
        hour12 = calendar.get(Calendar.HOUR);

        // Calendar.HOUR runs 0 to 11, so noon and midnight read 0 and are shown as 12.
        if (hour12 == 0) {
            hour12 = 12;
        }

        hour24 = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);
        second = calendar.get(Calendar.SECOND);
        millisecond = calendar.get(Calendar.MILLISECOND);
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        // Style 2 is Calendar.LONG, the full weekday name.
        weekdayName = calendar.getDisplayName(Calendar.DAY_OF_WEEK, 2, Locale.getDefault());
        monthShortName = calendar.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault());
        monthName = calendar.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault());
        amPm = calendar.get(Calendar.AM_PM);
        amPmName = calendar.getDisplayName(Calendar.AM_PM, Calendar.LONG, Locale.getDefault());
        int hour = is24HourFormat ? hour24 : hour12;
        // For 21:07 in 24-hour format this gives tens 2 and ones 1; in 12-hour format hour12 is 9,
        // giving 0 and 9.
        hourTens = hour / 10;
        hourOnes = hour % 10;
        minuteTens = minute / 10;
        minuteOnes = minute % 10;
    }

    public int getMonth() {
        // Calendar.MONTH is zero-based, so January is stored as 0 and returned as 1.
        return month + 1;
    }

    public int getDayOfMonth() {
        return dayOfMonth;
    }

    public String getDayOfWeekName() {
        // Chinese locales get the full weekday name, others the short one; the name is rebuilt
        // from the current default locale on each call, not taken from weekdayName.
        return chineseLocale ?
                formatWeekdayName(dayOfWeek, Locale.getDefault(), 0)
                :
                formatWeekdayName(dayOfWeek, Locale.getDefault(), 1);
    }

    public String getDateText() {
        // Both zones are reduced to their GMT offset text, so zones with the same offset at this
        // instant compare equal.
        String timeZoneId = getGmtOffsetText(this.timeZoneId);
        String curTimeZoneId = getGmtOffsetText(TimeZone.getDefault().getID());

        String dateText;
        if (timeZoneId.equals(curTimeZoneId)) {
            // formatDateTime formats in the system zone, so the unshifted instant is right when
            // the offsets match.
            dateText = DateUtils.formatDateTime(context, timeMillis, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR | DateUtils.FORMAT_ABBREV_MONTH);
        } else {
            TimeZone weatherZone = TimeZone.getTimeZone(timeZoneId);
            TimeZone curSystemZone = TimeZone.getTimeZone(curTimeZoneId);
            // Shifting the instant by the raw offset difference makes system-zone formatting show
            // the stored zone's wall date; for GMT+9:00 against GMT+8:00 this adds 3,600,000 ms.
            long offsetDifference = weatherZone.getRawOffset() - curSystemZone.getRawOffset();
            dateText = DateUtils.formatDateTime(context, timeMillis + offsetDifference, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR | DateUtils.FORMAT_ABBREV_MONTH);
        }

        return dateText;
    }

    public String getDateTimeText() {
        // Same zone comparison and shift as getDateText, but with the abbreviated weekday added
        // and without FORMAT_NO_YEAR.
        String timeZoneId = getGmtOffsetText(this.timeZoneId);
        String curTimeZoneId = getGmtOffsetText(TimeZone.getDefault().getID());

        String dateText;
        if (timeZoneId.equals(curTimeZoneId)) {
           dateText = DateUtils.formatDateTime(context, timeMillis, DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_ABBREV_MONTH);
        } else {
            TimeZone weatherZone = TimeZone.getTimeZone(timeZoneId);
            TimeZone curSystemZone = TimeZone.getTimeZone(curTimeZoneId);
            long offsetDifference = weatherZone.getRawOffset() - curSystemZone.getRawOffset();
            dateText = DateUtils.formatDateTime(context, timeMillis + offsetDifference, DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_ABBREV_MONTH);
        }

        return dateText;
    }

    public String getLunarDate() {
        // Uses the application instance rather than the stored context, and passes the 1-based
        // month from getMonth.
        LunarCalendar lunarCalendar = LunarCalendar.getInstance(LauncherApplication.getInstance());
        return lunarCalendar.toLunar(getYear(), getMonth(), getDayOfMonth());
    }

    public void refresh() {
        // Resets to the system default zone, so a zone set earlier through updateTimeZone is
        // replaced.
        updateTimeZone(TimeZone.getDefault().getID());
    }
}
