/*
 * Starts the launcher, finds the weather/date/time widget on the pages and drives it through each
 * of its inputs. These are rows inserted at the weather provider URI, the default time zone and
 * locale with their broadcasts, the 12/24-hour setting, and taps on its parts. Each input is
 * followed by assertSoon, since the widget takes the change up later through the looper. setUp
 * saves the JVM-wide default zone and locale before the process is reset, and tearDown restores
 * them, because the tests change both.
 */
package com.vivo.simplelauncher.changed;

import static com.vivo.simplelauncher.LauncherTestSupport.app;
import static com.vivo.simplelauncher.LauncherTestSupport.idle;
import static com.vivo.simplelauncher.changed.ChangedTestHost.assertSoon;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.vivo.simplelauncher.LauncherTestSupport;
import com.vivo.simplelauncher.R;
import com.vivo.simplelauncher.changed.weatherdatechanged.datetime.LunarCalendar;
import com.vivo.simplelauncher.ui.icon.WeatherDateTimeWidgetIcon;
import com.vivo.simplelauncher.util.LauncherComponents;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystem;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/** The weather/date/time widget on the home page, fed by the clock, the zone, the locale and the weather app. */
@RunWith(RobolectricTestRunner.class)
public class WeatherDateTimeWidgetTest {
    /**
     * The provider URI the widget reads weather from; setWeather inserts rows here in place of the
     * weather app.
     */
    private static final Uri WEATHER = Uri.parse("content://com.vivo.weather.provider/weather");
    private TimeZone zone;
    private Locale locale;

    @Before
    public void setUp() {
        zone = TimeZone.getDefault();
        locale = Locale.getDefault();
        LauncherTestSupport.freshProcess();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
        Locale.setDefault(locale);
    }

    private static WeatherDateTimeWidgetIcon startWidget() {
        LauncherTestSupport.startLauncher();
        return ChangedTestHost.find(WeatherDateTimeWidgetIcon.class, null);
    }

    private static String text(View widget, int id) {
        return String.valueOf(((TextView) widget.findViewById(id)).getText());
    }

    /**
     * One row with the four columns the widget shows; icon is a name that picks the drawable, e.g.
     * "sunny" gives R.drawable.weather_sunny.
     */
    private static void setWeather(String icon, String temperature, String condition, String city) {
        ContentValues values = new ContentValues();
        values.put("icon", icon);
        values.put("temperature", temperature);
        values.put("condition", condition);
        values.put("city", city);
        app().getContentResolver().insert(WEATHER, values);
    }

    @Test
    public void weatherComesFromTheWeatherApp() {
        WeatherDateTimeWidgetIcon widget = startWidget();
        ImageView image = widget.findViewById(R.id.weather_image);
        // Before any weather row exists the image has no drawable at all.
        assertEquals(null, image.getDrawable());

        setWeather("sunny", "23°", "Sunny", "Beijing");
        assertSoon("23°", () -> text(widget, R.id.weather_temp));
        assertEquals("Sunny", text(widget, R.id.weather_name));
        assertEquals("Beijing", text(widget, R.id.weather_city));
        assertEquals(R.drawable.weather_sunny, shadowOf(image.getDrawable()).getCreatedFromResId());

        // A second row replaces the shown weather; only temperature and icon differ from the
        // first, so those two are checked.
        setWeather("rain", "18°", "Rain", "Beijing");
        assertSoon("18°", () -> text(widget, R.id.weather_temp));
        assertEquals(R.drawable.weather_rain, shadowOf(image.getDrawable()).getCreatedFromResId());
    }

    /** Date texts of now in the default zone, formatted as the widget shows them. */
    private static String today() {
        // Uses the flags the widget is expected to use: a date with no year and a short month
        // name, computed in the current default zone at call time.
        return DateUtils.formatDateTime(app(), System.currentTimeMillis(),
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR | DateUtils.FORMAT_ABBREV_MONTH);
    }

    @Test
    public void dateAndClockFollowZoneAndTimeFormat() {
        // Fourteen hours east and twelve west of Greenwich always fall on different days.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+14:00"));
        WeatherDateTimeWidgetIcon widget = startWidget();
        String east = today();
        assertSoon(east, () -> text(widget, R.id.month_date));
        // The lunar line stays hidden outside a Chinese locale.
        assertEquals(View.GONE, widget.findViewById(R.id.month_lunar_date).getVisibility());

        // The clock runs on the device's clock, which the host starts in the afternoon there.
        long deviceNow = ShadowSystem.currentTimeMillis();
        // Setting TIME_12_24 to "24" gives HH:mm and "12" gives h:mm, e.g. 15:07 becomes 3:07; the
        // later inequality holds only for an afternoon hour.
        Settings.System.putString(app().getContentResolver(), Settings.System.TIME_12_24, "24");
        assertSoon(DateFormat.format("HH:mm", deviceNow).toString(), () -> text(widget, R.id.clock_view));
        Settings.System.putString(app().getContentResolver(), Settings.System.TIME_12_24, "12");
        assertSoon(DateFormat.format("h:mm", deviceNow).toString(), () -> text(widget, R.id.clock_view));
        assertNotEquals(DateFormat.format("HH:mm", deviceNow).toString(), text(widget, R.id.clock_view));

        TimeZone.setDefault(TimeZone.getTimeZone("GMT-12:00"));
        // The new default zone is followed by ACTION_TIMEZONE_CHANGED; today() is recomputed after
        // the switch, so the expected date is the western one.
        app().sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
        assertNotEquals(east, today());
        assertSoon(today(), () -> text(widget, R.id.month_date));
        Calendar now = Calendar.getInstance();
        // Outside a Chinese locale the weekday is checked in its short form.
        assertEquals(now.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault()),
                text(widget, R.id.week_date));
    }

    @Test
    @Config(qualifiers = "+zh-rCN")
    public void chineseLocaleShowsTheLunarDateAndLocaleChangesFollow() {
        WeatherDateTimeWidgetIcon widget = startWidget();
        Calendar now = Calendar.getInstance();
        // Under the zh-CN qualifier the weekday is expected in its long Chinese form.
        assertSoon(now.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.CHINA), () -> text(widget, R.id.week_date));
        TextView lunar = widget.findViewById(R.id.month_lunar_date);
        assertEquals(View.VISIBLE, lunar.getVisibility());
        // Calendar months start at 0, hence MONTH + 1 for toLunar's 1-based month.
        assertEquals(LunarCalendar.getInstance(app()).toLunar(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1,
                now.get(Calendar.DAY_OF_MONTH)), lunar.getText().toString());

        Locale.setDefault(Locale.US);
        // The default locale is switched and ACTION_LOCALE_CHANGED is sent; the weekday then
        // changes to the short US form.
        app().sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        assertSoon(now.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.US), () -> text(widget, R.id.week_date));
    }

    private static void tap(View widget, int id) {
        View target = widget.findViewById(id);
        int[] at = new int[2];
        target.getLocationOnScreen(at);
        // Computes the centre of the target part in screen coordinates and dispatches the touch to
        // the whole widget, so the widget's own touch handling decides which part was hit.
        float x = at[0] + target.getWidth() / 2f;
        float y = at[1] + target.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        widget.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        widget.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Idles 100 ms so the click is handled before the caller looks at started activities or
        // dialogs.
        idle(100);
    }

    @Test
    public void tapsOpenTheClockOrTheWeatherAppOrOfferItsInstall() {
        // Only the clock app is installed at first, so the clock tap can resolve and the weather
        // taps cannot until the weather app is installed below.
        LauncherTestSupport.installApp(LauncherComponents.clockApp.getPackageName(), LauncherComponents.clockApp.getClassName(), "Clock");
        WeatherDateTimeWidgetIcon widget = startWidget();
        setWeather("cloudy", "20°", "Cloudy", "Shanghai");
        assertSoon("Shanghai", () -> text(widget, R.id.weather_city));
        // With checkActivities on, starting an activity that does not resolve throws instead of
        // being recorded, so the first weather tap has to show the install dialog instead.
        shadowOf(app()).checkActivities(true);

        tap(widget, R.id.clock_view);
        assertEquals(LauncherComponents.clockApp, shadowOf(app()).getNextStartedActivity().getComponent());

        tap(widget, R.id.weather_temp);
        AlertDialog install = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertNotNull(install);
        assertEquals(app().getString(R.string.weather_date_install_message), shadowOf(install).getMessage().toString());
        // The negative button closes the install offer before the weather app is installed.
        install.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

        LauncherTestSupport.installApp(LauncherComponents.weatherMain.getPackageName(), LauncherComponents.weatherMain.getClassName(), "Weather");
        tap(widget, R.id.weather_city);
        Intent started = shadowOf(app()).getNextStartedActivity();
        assertEquals(LauncherComponents.weatherMain, started.getComponent());
        // Weather launches from the widget carry the boolean extra fromwidget set to true.
        assertEquals(true, started.getBooleanExtra("fromwidget", false));
    }
}
