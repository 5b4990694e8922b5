/*
 * Receives change tasks from ChangedDispatcher at a fixed priority of 3 and forwards weather date
 * requests to the responsibility chain. The data and listener of each WeatherDateRequest are
 * copied onto a new WeatherRequest with code 17 in the WEATHER scope, and the chain does the rest.
 */
package com.vivo.simplelauncher.changed.weatherdatechanged.handler;

import android.content.Context;

import com.vivo.simplelauncher.SimpleMainLauncher;
import com.vivo.simplelauncher.changed.ChangedDispatcher;
import com.vivo.simplelauncher.changed.weatherdatechanged.WeatherData;
import com.vivo.simplelauncher.changed.weatherdatechanged.WeatherDataListener;
import com.vivo.simplelauncher.changed.weatherdatechanged.WeatherDateRequest;
import com.vivo.simplelauncher.data.chain.ResponsibilityChainManager;
import com.vivo.simplelauncher.data.chain.request.Request;
import com.vivo.simplelauncher.data.chain.request.WeatherRequest;
import com.vivo.simplelauncher.util.Logger;

public class WeatherChangedHandler implements ChangedDispatcher.ChangeListener {
    private Context context;
    private int priority;

    public WeatherChangedHandler(Context context) {
        this.context = context;
        priority = 3;
    }

    @Override
    public int getPriority() {
        return priority;
    }

    @Override
    public void onChange(ChangedDispatcher.ChangeTask task) {
        SimpleMainLauncher launcher = SimpleMainLauncher.getInstance();

        // Nothing is forwarded while no SimpleMainLauncher instance exists; such tasks are
        // dropped, not queued.
        if (launcher == null) {
            return;
        }

        // Tasks of any other type are ignored.
        if (task instanceof WeatherDateRequest) {
            Logger.logDebug("SimpleLauncher.WeatherChangedHandler", "handle weather month date request.");
            WeatherDateRequest request = (WeatherDateRequest)task;
            WeatherData data = request.getWeatherData();
            WeatherDataListener listener = request.getListener();

            // The task is dropped only when both are null; a request carrying just one of them is
            // still forwarded, with null for the other.
            if (data == null && listener == null) {
                return;
            }

            WeatherRequest requestNew = new WeatherRequest(17, Request.Scope.WEATHER);
            requestNew.setWeatherData(data);
            requestNew.setListener(listener);
            ResponsibilityChainManager.getInstance().dispatch(requestNew);
        }
    }
}
