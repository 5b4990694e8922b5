/*
 * Draws a home-screen widget that shows a clock, the date and the current weather, and launches
 * the clock or weather app when tapped. Construction inflates one of two layouts: an overseas one
 * or a domestic one, chosen from the environment and the locale language. bindData asks the change
 * manager for fresh data, which arrives through updateMonthDate and updateWeather. onTouchEvent
 * separates long presses, which go to the presenter, from taps, which handleTapAt routes by hit
 * view or by widget half. In the domestic layout a content observer on the 12/24-hour setting runs
 * while attached, and setPresenter must be called before any touch.
 */
package com.vivo.simplelauncher.ui.icon;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.database.ContentObserver;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextClock;
import android.widget.TextView;

import com.vivo.simplelauncher.R;
import com.vivo.simplelauncher.SimpleMainLauncher;
import com.vivo.simplelauncher.defaults.LauncherEnvironmentManager;
import com.vivo.simplelauncher.changed.weatherdatechanged.WeatherData;
import com.vivo.simplelauncher.changed.weatherdatechanged.WeatherDateChangerManager;
import com.vivo.simplelauncher.changed.weatherdatechanged.WeatherDataListener;
import com.vivo.simplelauncher.changed.weatherdatechanged.datetime.WeatherDateUtil;
import com.vivo.simplelauncher.ui.CellLayout;
import com.vivo.simplelauncher.ui.contract.AppsHost;
import com.vivo.simplelauncher.util.DelayedTask;
import com.vivo.simplelauncher.util.LongPressHelper;
import com.vivo.simplelauncher.util.LauncherUtils;
import com.vivo.simplelauncher.util.LauncherComponents;
import com.vivo.simplelauncher.util.Logger;
import com.vivo.simplelauncher.util.ViewUtil;
import com.vivo.simplelauncher.util.SimpleUtilities;

public class WeatherDateTimeWidgetIcon extends FrameLayout
        implements AppsHost.AppsView {
    /**
     * Receives app launches, launch failures, long presses and item-type queries; it is used
     * without null checks, so it must be set before touches arrive.
     */
    protected AppsHost.AppsCallbacks presenter;
    /**
     * Raw screen coordinates of the last ACTION_DOWN, used for the move slop check and as the tap
     * position given to handleTapAt.
     */
    private Point touchDownPoint = new Point();
    /**
     * Time in milliseconds of the last ACTION_DOWN; ACTION_UP sets it to -1 so one gesture yields
     * at most one tap.
     */
    private long lastTouchTime;
    /**
     * Set once a long press has fired in the drag path, so later moves in the same gesture do not
     * report it again.
     */
    private boolean longPressDone;
    private LongPressHelper touchHelper;
    /**
     * Timer used instead of touchHelper when the launcher is already dragging; on expiry it runs
     * gestureCallback.
     */
    private DelayedTask longPressHelper;

    private TextView monthDate;
    private TextView monthLunarDate;
    private TextView weatherName;
    private TextView weatherTemp;
    private TextView weatherCity;
    private TextView weekDate;
    private ImageView weatherImage;
    private TextClock clockView;
    private TextClock clockAmPmView;

    //ContentObserver
    private ContentObserver timeFormatObserver;
    /**
     * Only set in domestic mode, so the time-format observer is registered once per attach and
     * unregistered only if it was registered.
     */
    private boolean attached;
    //oversea
    private boolean overseasMode;
    private TextView monthWeekDate;
    /**
     * Pixel width the overseas clock text may occupy; autoSizeTextView shrinks the clock font
     * until the time string fits it.
     */
    private int clockMaxWidth;

    public WeatherDateTimeWidgetIcon(Context context) {
        super(context);
        initView();
    }

    public WeatherDateTimeWidgetIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public WeatherDateTimeWidgetIcon(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public WeatherDateTimeWidgetIcon(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    /**
     * Lowers the font size in 2 px steps, after truncating to int, until the measured text fits.
     * For example, size 40.5 with text measuring 230 against a limit of 200 goes 38, 36 and so on
     * until it fits. A width of zero or less leaves the size unchanged.
     */
    private void autoSizeTextView(TextView v, int maxWidth) {
        Logger.logInfo("Launcher.WidgetIcon","autoTextViewSize Time: " + v.getText() + " / maxWidth：" + maxWidth);
        if (0 >= maxWidth) {
            return;
        }
        while (v.getPaint().measureText(v.getText().toString()) > maxWidth) {
            v.setTextSize(TypedValue.COMPLEX_UNIT_PX, ((int)v.getTextSize()) - 2);
        }
        Logger.logDebug("Launcher.WidgetIcon", "autoTextViewSize size：" + v.getTextSize());
    }

    private void initView() {
        String language = getResources().getConfiguration().locale.getLanguage();
        // The overseas layout is used only when the environment is overseas and the language is
        // not "zh", so an overseas device set to Chinese still gets the domestic layout.
        overseasMode = LauncherEnvironmentManager.getInstance().isOverseas() && !LauncherUtils.equalsNullSafe(language, "zh");
        if (overseasMode) {
            inflateOverseasLayout();
        } else {
            inflateCnLayout();
        }

        // Touch helpers are created after inflation and serve both layouts.
        touchHelper = new LongPressHelper(longClickListener);
        touchHelper.setView(this);

        longPressHelper = new DelayedTask();
        longPressHelper.setListener(gestureCallback);
    }

    private void inflateCnLayout(){
        LayoutInflater layoutInflater = LayoutInflater.from(SimpleMainLauncher.getInstance());
        // Inflates with the launcher activity's inflater; attachToRoot is false, so the root is
        // added explicitly on the next line.
        View rootContainer = layoutInflater.inflate(R.layout.widget_weather_date_time_view, this, false);

        addView(rootContainer);

        weatherImage = rootContainer.findViewById(R.id.weather_image);
        ViewUtil.applyViewStyle(weatherImage, 0);
        weatherTemp = rootContainer.findViewById(R.id.weather_temp);
        weatherName = rootContainer.findViewById(R.id.weather_name);
        weatherCity = rootContainer.findViewById(R.id.weather_city);
        monthDate = rootContainer.findViewById(R.id.month_date);
        monthLunarDate = rootContainer.findViewById(R.id.month_lunar_date);
        weekDate = rootContainer.findViewById(R.id.week_date);

        clockView = rootContainer.findViewById(R.id.clock_view);
        clockAmPmView = rootContainer.findViewById(R.id.clock_am_pm_view);
        clockView.getTypeface();
        // With ROM 9 or later and a loadable launcher font, the clock font, its size and the AM/PM
        // view's visibility follow the 12/24-hour setting at inflation time; updateClockFormat
        // repeats this when the setting changes.
        if (SimpleUtilities.isRomVersion9OrLater()) {
            Typeface typeface = SimpleUtilities.loadLauncherFont(getContext());
            if (typeface != null) {
                boolean is24Hour = DateFormat.is24HourFormat(getContext());
                clockAmPmView.setTypeface(typeface);
                clockAmPmView.setVisibility(is24Hour ? View.GONE : View.VISIBLE);

                clockView.setTypeface(typeface);
                clockView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimensionPixelSize(
                        is24Hour ? R.dimen.clock_view_text_size_24hour :
                                R.dimen.clock_view_text_size_12hour));
                // The 12-hour pattern has no AM/PM marker because clockAmPmView shows it
                // separately.
                clockView.setFormat12Hour("h:mm");

                // Keeps the existing left, right and bottom padding and replaces only the top
                // padding.
                int left = clockView.getPaddingLeft();
                int right = clockView.getPaddingRight();
                int bot = clockView.getPaddingBottom();
                int top = getContext().getResources().getDimensionPixelSize(
                        R.dimen.clock_view_paddingtop_9_0);
                clockView.setPadding(left, top, right, bot);
            }
        }
    }

    private void inflateOverseasLayout(){
        LayoutInflater layoutInflater = LayoutInflater.from(SimpleMainLauncher.getInstance());
        View rootContainer = layoutInflater.inflate(R.layout.widget_weather_date_time_view_oversea, this, false);
        addView(rootContainer);

        weatherImage = rootContainer.findViewById(R.id.weather_image);
        ViewUtil.applyViewStyle(weatherImage, 0);
        weatherTemp = rootContainer.findViewById(R.id.weather_temp);
        weatherName = rootContainer.findViewById(R.id.weather_name);
        weatherCity = rootContainer.findViewById(R.id.weather_city);
        monthWeekDate = rootContainer.findViewById(R.id.month_week_date);

        clockView = rootContainer.findViewById(R.id.clock_view);
        // Two cell widths plus one gap, minus both side paddings, the weather image width and 10
        // px. With cell 100, gap 10, paddings 8 and 8 and image 40, that is
        // 200+10-8-(8+40+10)=144.
        clockMaxWidth = getResources().getDimensionPixelSize(R.dimen.cell_width) * 2
                + getResources().getDimensionPixelSize(R.dimen.cell_width_gap)
                - getResources().getDimensionPixelSize(R.dimen.widget_weather_date_time_padding_left)
                - (getResources().getDimensionPixelSize(R.dimen.widget_weather_date_time_padding_right) +
                getResources().getDimensionPixelSize(R.dimen.weather_image_width) + 10);
        // TextClock rewrites its text as time passes, so the clock is re-fitted after every change
        // of its text.
        clockView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                autoSizeTextView(clockView, clockMaxWidth);
            }
        });

        // Without a weather app the weather views are hidden, and handleTapAt then launches
        // nothing for taps on the right half in overseas mode.
        if (!WeatherDateUtil.isWeatherAppInstalled()) {
            weatherImage.setVisibility(View.GONE);
            weatherTemp.setVisibility(View.GONE);
            weatherName.setVisibility(View.GONE);
            weatherCity.setVisibility(View.GONE);
        }
    }

    /**
     * register time formatter observer
     */
    private void registerTimeObserver() {
        // The observer is created lazily with the view's handler, which exists while attached, so
        // onChange runs on that handler's thread.
        if (attached) {
            if (timeFormatObserver == null) {
                timeFormatObserver = new TimeFormatObserver(getHandler());
            }
            // Watches the 12/24-hour setting URI, with descendant changes included.
            getContext().getContentResolver().registerContentObserver(Settings.System.getUriFor
                    (Settings.System.TIME_12_24), true, timeFormatObserver);
        }
    }

    /**
     * unregister time formatter observer
     */
    private void unregisterTimeObserver() {
        // The observer object is kept, and the next attach registers it again.
        if (timeFormatObserver != null) {
            getContext().getContentResolver().unregisterContentObserver(timeFormatObserver);
        }
    }

    /**
     * update time formatter when the clock settings change
     */
    private void updateClockFormat() {
        CharSequence format;
        // Re-applies the format matching the current 12/24 mode so the clock picks up the new
        // setting. In 12-hour mode "h:mm" is set first and the previously read format is applied
        // after it.
        boolean is24Hour = DateFormat.is24HourFormat(getContext());
        if (is24Hour) {
            format = clockView.getFormat24Hour();
        } else {
            format = clockView.getFormat12Hour();
        }
        // refresh format
        if (clockView != null && format != null) {
            if (is24Hour) {
                clockView.setFormat24Hour(format);
            } else {
                clockView.setFormat12Hour("h:mm");
                clockView.setFormat12Hour(format);
            }
        }
        Typeface typeface = SimpleUtilities.loadLauncherFont(getContext());
        //9.0 Font
        if (SimpleUtilities.isRomVersion9OrLater() && typeface != null) {
            if (clockAmPmView != null) {
                clockAmPmView.setVisibility(is24Hour ? View.GONE : View.VISIBLE);
            }

            if (clockView != null) {
                clockView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimensionPixelSize(
                        is24Hour ? R.dimen.clock_view_text_size_24hour :
                                R.dimen.clock_view_text_size_12hour));
            }
        }
    }

    /**
     * Clears cellFlag only when the layout params come from CellLayout; other params are left
     * alone.
     */
    public void resetCellFlag() {
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp instanceof CellLayout.LayoutParams) {
            ((CellLayout.LayoutParams) lp).cellFlag = false;
        }
    }

    /**
     * The point is in raw screen coordinates, compared against child views by
     * SimpleUtilities.isPointInView. Date or clock views open the clock app, weather views open
     * the weather app, and anything else is split by widget half.
     */
    public void handleTapAt(Point point) {
        if (point == null) {
            return;
        }
        ComponentName componentName = null;
        if ((!overseasMode && (SimpleUtilities.isPointInView(monthDate, point.x, point.y)
                || SimpleUtilities.isPointInView(monthLunarDate, point.x, point.y)
                || SimpleUtilities.isPointInView(weekDate, point.x, point.y)))
                || (overseasMode && SimpleUtilities.isPointInView(monthWeekDate, point.x, point.y))
                || SimpleUtilities.isPointInView(clockView, point.x, point.y)) {
            componentName = LauncherComponents.clockApp;
        } else if (SimpleUtilities.isPointInView(weatherImage, point.x, point.y)
                || SimpleUtilities.isPointInView(weatherTemp, point.x, point.y)
                || SimpleUtilities.isPointInView(weatherName, point.x, point.y)
                || SimpleUtilities.isPointInView(weatherCity, point.x, point.y)) {
            componentName = LauncherComponents.weatherMain;
        }
        else {
            // Fallback by half: with the widget on screen at left 0 and width 400, x=150 opens the
            // clock and x=250 opens weather.
            int[] location = new int[2];
            getLocationOnScreen(location);
            int left = location[0];
            int top = location[1];
            if (point.x >= left && point.x < left + getWidth() / 2 &&
                    point.y >= top && point.y < top + getHeight()) {
                componentName = LauncherComponents.clockApp;
            } else {
                // Overseas taps on the right half launch nothing when no weather app is installed.
                componentName = overseasMode ? (WeatherDateUtil.isWeatherAppInstalled() ? LauncherComponents.weatherMain : null)
                        : LauncherComponents.weatherMain;
            }
        }
        if (componentName != null) {
            try {
                presenter.startComponent(componentName);
            } catch (ActivityNotFoundException e) {
                // Only a failed weather launch is reported; a missing clock activity is ignored.
                if (componentName.equals(LauncherComponents.weatherMain)) {
                    presenter.onLaunchFailed();
                }
            }
        }
    }

    /**
     * Asks for the current weather and date, which come back through the presenter as a
     * WeatherRequest.
     */
    public void bindData() {
        WeatherDateChangerManager.requestUpdate(getContext());
    }

    /**
     * The parameter shadows the monthDate field, hence this.monthDate below. A null argument
     * changes nothing.
     */
    public void updateMonthDate(WeatherDataListener monthDate) {
        if (monthDate == null) {
            return;
        }
        Logger.logDebug("Launcher.WidgetIcon","updateMonthDate monthDate:" + monthDate.toString());
        if (overseasMode) {
            monthWeekDate.setText(monthDate.getMonthWeekDate());
        } else {
            this.monthDate.setText(monthDate.getMonthDate());
            weekDate.setText(monthDate.getWeekDate());
            monthLunarDate.setText(monthDate.getLunarDate());
            boolean islanguageCn = LauncherUtils.equalsNullSafe(getResources().getConfiguration().locale.getLanguage(),"zh");
            // The lunar date is shown only when the locale language is "zh".
            monthLunarDate.setVisibility(islanguageCn ? VISIBLE : GONE);
        }
    }

    /**
     * A null argument leaves the previous weather shown; otherwise the icon and the three texts
     * are replaced together.
     */
    public void updateWeather(WeatherData weather) {
        if (weather == null) {
            return;
        }
        Logger.logDebug("Launcher.WidgetIcon","updateWeather weather:" + weather.toString());
        weatherImage.setImageResource(weather.getIconResId());
        weatherTemp.setText(weather.getTemperature());
        weatherName.setText(weather.getWeatherName());
        weatherCity.setText(weather.getCity());
    }

    public int getItemType() {
        // Delegates to the presenter, so it requires setPresenter first.
        return presenter.getItemType();
    }

    public AppsHost.AppsCallbacks getPresenter() {
        return presenter;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Only the domestic layout tracks 12/24-hour changes; in overseas mode attached stays
        // false, so detaching does nothing.
        if (!overseasMode) {
            if (!attached) {
                attached = true;
                registerTimeObserver();
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (attached) {
            unregisterTimeObserver();
            attached = false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When the launcher is already dragging at this event, long presses go through
        // longPressHelper (100 ms) instead of touchHelper.
        boolean customLongPress = SimpleMainLauncher.getInstance().isDragging();
        SimpleMainLauncher launcher = SimpleMainLauncher.getInstance();
        Logger.logInfo("Launcher.WidgetIcon", "ItemIcon onTouchEvent, customLongPress: " + customLongPress);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchDownPoint.set((int) event.getRawX(), (int) event.getRawY());
                lastTouchTime = System.currentTimeMillis();
                longPressDone = false;
                if (!customLongPress) {
                    touchHelper.checkForLongPress();
                } else {
                    longPressHelper.cancel();
                    longPressHelper.scheduleIn(100);
                }
                // Turns off the framework's long click so that super.onTouchEvent cannot fire one
                // alongside the helpers.
                setLongClickable(false);
                break;
            case MotionEvent.ACTION_MOVE:
                // In the drag path, a move after 100 ms within 60 px of the down point fires the
                // long press at once. For example, down at (500,800) and a move to (540,830) after
                // 120 ms gives diffs 40 and 30, so it fires.
                if (System.currentTimeMillis() - lastTouchTime > 100 && customLongPress && !longPressDone) {
                    float x = event.getRawX();
                    float y = event.getRawY();
                    final int slop = 60;
                    int xDiff = (int) Math.abs(x - touchDownPoint.x);
                    int yDiff = (int) Math.abs(y - touchDownPoint.y);
                    if (xDiff <= slop && yDiff <= slop) {
                        longPressDone = true;
                        longPressHelper.cancel();
                        presenter.onItemLongClick();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                long currentTime = System.currentTimeMillis();
                // A tap needs an unconsumed down, no drag at release, and at most 840 ms since the
                // down: 700 ms taps, 900 ms does not. It uses the down point, not the release
                // point.
                if (lastTouchTime != -1 && !launcher.isDragging() && currentTime - lastTouchTime <= 840) {
                    handleTapAt(touchDownPoint);
                }
                lastTouchTime = -1;
                longPressHelper.cancel();
                touchHelper.cancelLongPress();
                break;
            case MotionEvent.ACTION_CANCEL:
                // Cancel stops both pending long-press timers without launching anything.
                longPressHelper.cancel();
                touchHelper.cancelLongPress();
                break;
            default:
        }
        // Always returns true, so this view consumes the whole gesture, including moves and the
        // release.
        super.onTouchEvent(event);
        return true;
    }

    /**
     * time format observer
     */
    private class TimeFormatObserver extends ContentObserver {
        public TimeFormatObserver(Handler handler) {
            super(handler);
        }

        /**
         * Both onChange overloads refresh the clock the same way, whether or not a URI is
         * supplied.
         */
        @Override
        public void onChange(boolean selfChange) {
            updateClockFormat();
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            updateClockFormat();
        }
    }

    /**
     * Fired by touchHelper in the non-drag path.
     */
    private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            presenter.onItemLongClick();
            return true;
        }
    };

    /**
     * Fired when the 100 ms timer expires; marking longPressDone stops the move handler from
     * firing a second time.
     */
    DelayedTask.OnExpiredListener gestureCallback = new DelayedTask.OnExpiredListener() {
        @Override
        public void onExpired(DelayedTask task) {
            longPressDone = true;
            presenter.onItemLongClick();
        }
    };

    @Override
    public void setPresenter(Object presenter) {
        // A presenter that is not AppsCallbacks throws ClassCastException here.
        setPresenter((AppsHost.AppsCallbacks) presenter);
    }

    public void setPresenter(AppsHost.AppsCallbacks presenter) {
        this.presenter = presenter;
    }
}
