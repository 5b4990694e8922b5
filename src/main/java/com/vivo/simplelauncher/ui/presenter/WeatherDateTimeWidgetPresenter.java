/*
 * Presents the weather and date widget. It caches the last WeatherData and date listener delivered
 * through WEATHER or ALL scope requests and pushes only changed values to the
 * WeatherDateTimeWidgetIcon. launchWidgetTarget starts a target component. If that component is
 * the weather main activity and it cannot be found, a dialog offers to open an APK at a fixed
 * system path with a VIEW intent. setItemInfo keeps only WidgetItemInfo values, and getItemType
 * reads that field.
 */
package com.vivo.simplelauncher.ui.presenter;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.vivo.simplelauncher.R;
import com.vivo.simplelauncher.SimpleMainLauncher;
import com.vivo.simplelauncher.changed.weatherdatechanged.WeatherData;
import com.vivo.simplelauncher.changed.weatherdatechanged.WeatherDataListener;
import com.vivo.simplelauncher.data.chain.ChainHandler;
import com.vivo.simplelauncher.data.chain.request.Request;
import com.vivo.simplelauncher.data.chain.request.WeatherRequest;
import com.vivo.simplelauncher.data.item.WidgetItemInfo;
import com.vivo.simplelauncher.data.item.ItemInfo;
import com.vivo.simplelauncher.ui.contract.AppsHost;
import com.vivo.simplelauncher.ui.icon.WeatherDateTimeWidgetIcon;
import com.vivo.simplelauncher.util.LauncherComponents;
import com.vivo.simplelauncher.util.Logger;
import com.vivo.simplelauncher.util.SimpleUtilities;

import java.io.File;

public class WeatherDateTimeWidgetPresenter extends ChainHandler implements AppsHost.AppsCallbacks {
    private static final String TAG = "SimpleLauncher.WeatherDateTimeWidgetPresenter";
    private Context context;
    private WidgetItemInfo widgetInfo;
    private WeatherDateTimeWidgetIcon widget;
    private WeatherData weatherInfo = null;
    private WeatherDataListener dateInfo = null;

    public WeatherDateTimeWidgetPresenter(Context context, WeatherDateTimeWidgetIcon widget) {
        this.context = context;
        this.widget = widget;
    }

    @Override
    public ItemInfo getItemInfo() {
        return this.widgetInfo;
    }

    @Override
    public void launchWidgetTarget(ComponentName who) {
        // A null component is ignored. The intent carries a fromwidget extra and
        // FLAG_ACTIVITY_NEW_TASK.
        if (who != null) {
            SimpleMainLauncher launcher = SimpleMainLauncher.getInstance();
            Intent intent = new Intent();
            intent.setComponent(who);
            intent.putExtra("fromwidget", true);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                launcher.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // Only a missing weather main activity leads to the install dialog. Any other
                // missing target, and any SecurityException, shows an activity-not-found toast.
                // The exception detail is logged only when logging is enabled.
                if (who.equals(LauncherComponents.weatherMain)) {
                    showInstallDialog();
                } else {
                    SimpleUtilities.showToast(launcher, this.context.getString(R.string.activity_not_found));
                }
            } catch (SecurityException e) {
                SimpleUtilities.showToast(launcher, this.context.getString(R.string.activity_not_found));
                if (Logger.logEnabled) {
                    Logger.i(TAG, "Launcher does not have the permission to launch " + intent + ". Make sure to create a MAIN intent-filter for the corresponding activity or use the exported attribute for this activity.  intent=" + intent, e);
                }
            }
        }
    }

    private void installWeatherApk() {
        try {
            File apkFile = new File("/system/custom/app/BBKWeather/BBKWeather.apk");
            Intent intent = new Intent("android.intent.action.VIEW");
            // Uri.fromFile builds a file URI, and MimeTypeMap supplies the MIME type for the apk
            // extension. The flags start the viewer in a fresh, cleared task. Any exception is
            // only logged as a warning.
            intent.setDataAndType(Uri.fromFile(apkFile), MimeTypeMap.getSingleton().getMimeTypeFromExtension("apk"));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            SimpleMainLauncher.getInstance().startActivity(intent);
        } catch (Exception e) {
            Logger.w(TAG, "install weather apk failed,e:" + e);
        }
    }

    @Override
    public void onStateChanged(SimpleMainLauncher.LauncherState newState) {
    }

    public void setItemInfo(ItemInfo info) {
        // Null or non-widget info is ignored, and the previous widget info is kept.
        if (info != null && (info instanceof WidgetItemInfo)) {
            this.widgetInfo = (WidgetItemInfo) info;
        }
    }

    @Override
    public int getItemType() {
        // Requires a WidgetItemInfo to have been set first.
        return this.widgetInfo.getItemType();
    }

    @Override
    protected boolean matches(Request request) {
        // Scope alone admits a request. isComplete then rejects anything that is not a
        // WeatherRequest by logging it and returning false.
        if (request.scope == Request.Scope.ALL) {
            return true;
        }
        if (request.scope == Request.Scope.WEATHER) {
            return true;
        }
        return false;
    }

    @Override
    public void showInstallDialog() {
        Resources resources = SimpleMainLauncher.getInstance().getResources();
        // The negative button only cancels. The positive one dismisses the dialog before starting
        // the install intent.
        AlertDialog dlg = new AlertDialog.Builder(SimpleMainLauncher.getInstance()).setTitle(resources.getString(R.string.weather_date_install_title)).setMessage(resources.getString(R.string.weather_date_install_message)).setNegativeButton(resources.getString(R.string.weather_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        }).setPositiveButton(resources.getString(R.string.weather_install), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                WeatherDateTimeWidgetPresenter.this.installWeatherApk();
            }
        }).create();
        SimpleUtilities.showDialog(dlg);
    }

    @Override
    protected boolean isComplete(Request request) {
        if (!(request instanceof WeatherRequest)) {
            Logger.w(TAG, "weather update, but wrong requst type: " + request);
            return false;
        }
        WeatherRequest weatherRequest = (WeatherRequest) request;
        WeatherData weatherData = weatherRequest.getWeatherData();
        // New weather is pushed only when it is non-null and differs from the cached value by
        // isSameAs. Because the cache starts null, the first non-null value is always pushed. The
        // date listener follows the same rule.
        if (weatherData != null && (this.weatherInfo == null || !this.weatherInfo.isSameAs(weatherData))) {
            this.weatherInfo = weatherData;
            this.widget.updateWeather(this.weatherInfo);
        }
        WeatherDataListener dateData = weatherRequest.getListener();
        if (dateData != null && (this.dateInfo == null || !this.dateInfo.isSameAs(dateData))) {
            this.dateInfo = dateData;
            this.widget.updateMonthDate(this.dateInfo);
        }
        // Returns true for any WeatherRequest, even when neither value changed.
        return true;
    }

    @Override
    public void resetIcon() {
        this.widget.clearFocus();
        // Unlike the icon presenter, this does not start a new drag after entering drag mode.
        SimpleMainLauncher.getInstance().enterDragMode();
    }
}
