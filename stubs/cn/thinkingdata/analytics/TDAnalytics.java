/*
 * Stand-in for the ThinkingData analytics SDK (cn.thinkingdata.analytics.TDAnalytics), which no
 * registry here serves. It sends nothing: it logs (tag "TDAnalytics") what the SDK would send, with
 * the app id, the event name and its properties, and drops every call made before init.
 */
package cn.thinkingdata.analytics;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

public class TDAnalytics {
    private static final String TAG = "TDAnalytics";
    private static String appId;
    private static String serverUrl;

    public static void init(Context context, String appId, String serverUrl) {
        TDAnalytics.appId = appId;
        TDAnalytics.serverUrl = serverUrl;
        Log.i(TAG, "init appId=" + appId + " serverUrl=" + serverUrl);
    }

    public static void logout() {
        if (appId == null) {
            Log.w(TAG, "logout before init: dropped");
            return;
        }
        Log.i(TAG, "logout appId=" + appId);
    }

    public static void track(String eventName, JSONObject properties) {
        if (appId == null) {
            Log.w(TAG, "track before init: dropped " + eventName);
            return;
        }
        Log.i(TAG, "track appId=" + appId + " to " + serverUrl + " event=" + eventName + " properties=" + properties);
    }

    public static void userSet(JSONObject properties) {
        if (appId == null) {
            Log.w(TAG, "userSet before init: dropped");
            return;
        }
        Log.i(TAG, "userSet appId=" + appId + " to " + serverUrl + " properties=" + properties);
    }
}
