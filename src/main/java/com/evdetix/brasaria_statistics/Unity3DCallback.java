/*
 * Packs a result into a JSON envelope with callbackType, code and data keys and gives the string
 * to the listener held in BrasariaStatistics, addressed to game object MainControl and method
 * OnOurplamStatisticsCallback.
 */
package com.evdetix.brasaria_statistics;

import android.util.Log;

import org.json.JSONObject;

/**
 * @ClassName: Unity3DCallback
 */
public class Unity3DCallback {
    private final static String TAG = Unity3DCallback.class.getSimpleName();

    // 0：失败; 1：成功;
    public final static int SUCCESS = 1, FAIL = 0;
    public final static String CALLBACKTYPE_SERVICECODE = "OnReceiveServiceCode";

    public static void unity3dSendMessage(String data) {
        Log.d(TAG, "send message to Unity3D, message data=" + data.toString());
        // Without a registered listener the message is only logged.
        if (BrasariaStatistics.unityCallbackListener != null){
            BrasariaStatistics.unityCallbackListener.callback("MainControl", "OnOurplamStatisticsCallback", data);
        }
    }

    public static void callback(String type, int code, Object data) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("callbackType", type);
            jsonObject.put("code", code);
            // A null data removes the key, so the JSON then has no data field.
            jsonObject.put("data", data);

            unity3dSendMessage(jsonObject.toString());
        } catch (Throwable tr) {
            tr.printStackTrace();
            Log.e(TAG, tr.getMessage(), tr);
        }
    }

    public static void OnReceiveServiceCode(int code, String data) {
        callback(CALLBACKTYPE_SERVICECODE, code, data);
    }
}
