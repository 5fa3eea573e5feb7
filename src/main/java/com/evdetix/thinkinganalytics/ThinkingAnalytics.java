/*
 * Bridges game-side calls to the TDAnalytics SDK. An Activity and a listener are registered first,
 * InitSdk starts the SDK on that Activity's UI thread, and the other methods build JSONObject
 * payloads and hand them to TDAnalytics. StartGame stores the sdk and channel numbers in static
 * fields, and every later user-property or event payload copies them along with a collect_type of
 * "0". A failure while building a payload is logged and the call is dropped, so nothing is thrown
 * back to the caller.
 */
package com.evdetix.thinkinganalytics;

import android.app.Activity;
import android.util.Log;

import cn.thinkingdata.analytics.TDAnalytics;

import org.json.JSONException;
import org.json.JSONObject;

public class ThinkingAnalytics {
    private static final String TAG = "ThinkingAnalytics";
    /**
     * Shared by InitSdk and ThinkingLogout. SetActivity must run before either of them, or the
     * runOnUiThread call meets a null reference.
     */
    private static Activity mActivity = null;

    /**
     * Both stay 0 until StartGame runs, so payloads sent earlier carry sdkenum 0 and
     * adspreadchannel 0.
     */
    private static int adSpreadChannel = 0;
    private static int sdkEnum = 0;


    /**
     * Read by Unity3DCallback. While it is null, messages meant for Unity are only logged.
     */
    public static UnityCallbackListener unityCallbackListener;

    public static void SetActivity(Activity activity) {
        mActivity = activity;
    }

    public static void SetUnityCallbackListener(UnityCallbackListener listener) {
        unityCallbackListener = listener;
    }

    public static void InitSdk(final String appid) {
        Log.d(TAG, "InitSdk : " + appid);
        // When InitSdk is called off the UI thread, init is queued and may not have run yet when
        // InitSdk returns.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TDAnalytics.init(mActivity, appid, "https://collector.example");
            }
        });
    }

    public static void ThinkingLogout() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "ThinkingLogout");
                TDAnalytics.logout();
            }
        });
    }

    /**
     * Sets the player's properties in TDAnalytics.
     */
    public static void SetUserProperties(String userName, String roleLevel, String vipLevel, String userId, String uid, String server) {
        Log.d(TAG, "SetUserProperties : " + userName + "   " + roleLevel + "   " + vipLevel + "   " + userId + "   " + uid + "  " + server);
        try {
            // The caller's strings go in unchanged while sdkenum and adspreadchannel go in as
            // ints. userSet sends them as user properties, not as an event.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("UserName", userName);
            jsonObject.put("role_level", roleLevel);
            jsonObject.put("vip_level", vipLevel);
            jsonObject.put("sdkenum", sdkEnum);
            jsonObject.put("collect_type", "0");
            jsonObject.put("adspreadchannel", adSpreadChannel);
            jsonObject.put("userId", userId);
            jsonObject.put("uid", uid);
            jsonObject.put("server", server);
            TDAnalytics.userSet(jsonObject);

        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "SetUserProperties Error  " + e.toString());
        }
    }

    private static final String LogTime = "key_createtime";

    /**
     * The caller's pair is put first, so a key equal to key_createtime, sdkenum, adspreadchannel
     * or collect_type is overwritten by the fixed fields below. For example, key "sdkenum" with
     * value "7" is sent as the stored int, not "7".
     */
    public static void ThinkingGameLoading(String key, String value, String createTime) {
        Log.d(TAG, "ThinkingGameLoading : " + key + "   " + value + "   " + createTime + "   "+sdkEnum+"   "+adSpreadChannel);
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(key, value);
            jsonObject.put(LogTime, createTime);
            jsonObject.put("sdkenum", sdkEnum);
            jsonObject.put("adspreadchannel", adSpreadChannel);
            jsonObject.put("collect_type","0");
            TDAnalytics.track("ThinkingGameLoading", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "ThinkingGameLoading Error  " + e.toString());
        }
    }

    /**
     * Must run before the other tracking methods to set both stored numbers. They are assigned
     * before the payload is built, so this event already carries the new values, and they persist
     * for every later call.
     */
    public static void StartGame(int sdk, int adspreadchannel,String createTime) {
        Log.d(TAG, "StartGame : " + sdk + "   " + adspreadchannel+"   "+createTime);
        sdkEnum = sdk;
        adSpreadChannel = adspreadchannel;
        try {
            JSONObject startGameJsonObject = new JSONObject();
            startGameJsonObject.put("sdkenum", sdkEnum);
            startGameJsonObject.put("adspreadchannel", adSpreadChannel);
            startGameJsonObject.put("collect_type","0");
            startGameJsonObject.put(LogTime,createTime);
            TDAnalytics.track("ThinkingStartGame", startGameJsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "StartGame Error  " + e.toString());
        }
    }

    /**
     * Only logs the string, and nothing is sent to TDAnalytics.
     */
    public static void SetGameRoleInfo(String info) {
        Log.d(TAG, "SetGameRoleInfo : " + info);
    }

    /**
     * targetId becomes the event name itself, so each distinct id appears as its own event
     * carrying only the time and the two stored numbers.
     */
    public static void ThinkingTrack(String targetId, String createTime) {
        Log.d(TAG, "ThinkingTrack : " + targetId + "   " + createTime + "   "+sdkEnum+"   "+adSpreadChannel);
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(LogTime, createTime);
            jsonObject.put("sdkenum", sdkEnum);
            jsonObject.put("adspreadchannel", adSpreadChannel);
            jsonObject.put("collect_type","0");
            TDAnalytics.track(targetId, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "ThinkingTrack Error  " + targetId + "   " + e.toString());
        }
    }
}
