/*
 * Packs a callback type, result code and data into a JSON string and passes it to the listener
 * registered in ThinkingAnalytics. Every message is addressed to the same fixed object and method
 * names.
 */
package com.evdetix.thinkinganalytics;

import android.util.Log;

import org.json.JSONObject;

public class Unity3DCallback {
	private static final String TAG = "Unity3DCallback";

	public static final int SUCCESS = 1;
	public static final int FAIL = 0;

	public static final String CALLBACKTYPE_SERVICECODE = "OnReceiveServiceCode";

	public static void unity3dSendMessage(String json) {
		Log.d(TAG, "send message to Unity3D, message data=" + json.toString());
		if (ThinkingAnalytics.unityCallbackListener != null)
			ThinkingAnalytics.unityCallbackListener.callback("MainControl",
					"OnOurplamStatisticsCallback", json);
	}

	public static void callback(String callbackType, int code, Object data) {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("callbackType", callbackType);
			jsonObject.put("code", code);
			// data is put as given, so a String message becomes a JSON string value. Any failure,
			// including one thrown by the listener, is logged and swallowed.
			jsonObject.put("data", data);
			unity3dSendMessage(jsonObject.toString());
		} catch (Throwable e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage(), e);
		}
	}

	public static void OnReceiveServiceCode(int code, String message) {
		callback(CALLBACKTYPE_SERVICECODE, code, message);
	}
}
