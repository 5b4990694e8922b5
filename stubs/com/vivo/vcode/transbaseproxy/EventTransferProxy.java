// Stand-in for the analytics SDK's com.vivo.vcode.transbaseproxy.EventTransferProxy: each event
// is written to the log instead of being sent.
package com.vivo.vcode.transbaseproxy;

import android.util.Log;

import java.util.Map;

public final class EventTransferProxy {
    private static final String TAG = "EventTransferProxy";

    private EventTransferProxy() {
    }

    public static void traceEvent(String moduleId, String eventId, Map<String, String> pierceParams,
            Map<String, String> params) {
        Log.i(TAG, "trace " + moduleId + " " + eventId + " " + pierceParams + " " + params);
    }

    public static void singleEvent(String moduleId, String eventId, long startTime, long duration,
            Map<String, String> params) {
        Log.i(TAG, "single " + moduleId + " " + eventId + " start=" + startTime + " duration=" + duration
                + " " + params);
    }
}
