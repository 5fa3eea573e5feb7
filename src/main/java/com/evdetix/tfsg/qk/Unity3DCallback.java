/*
 * Builds the JSON envelope {callbackType, code, data} for SDK events and sends it straight to
 * Unity's MainControl object, method OnQuickSDKCallback. Each do*Callback method only fixes the
 * callbackType string. Unity therefore tells events apart by that field and success by code.
 */
package com.evdetix.tfsg.qk;

import android.util.Log;

import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

/**
 * @ClassName: Unity3DCallback
 */
public class Unity3DCallback {
    private final static String TAG = Unity3DCallback.class.getSimpleName();

    // 0：失败; 1：成功;
    public final static int SUCCESS = 1, FAIL = 0;
    public final static String CALLBACKTYPE_InitSDK = "InitSDK", CALLBACKTYPE_Login = "Login",
            CALLBACKTYPE_SwitchUser = "SwitchUser",
            CALLBACKTYPE_Logout = "Logout", CALLBACKTYPE_Pay = "Pay", CALLBACKTYPE_ExitSDK ="ExitSDK";

    public static void unity3dSendMessage(String data) {
        Log.d(TAG, "send message to Unity3D, message data=" + data.toString());
        // Sent through UnityPlayer directly, so, unlike the statistics bridge, there is no
        // listener to register first.
        UnityPlayer.UnitySendMessage("MainControl", "OnQuickSDKCallback", data);
    }

    public static void callback(String type, int code, Object data) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("callbackType", type);
            jsonObject.put("code", code);
            // Example: doPayCallback(0, "x") yields {"callbackType":"Pay","code":0,"data":"x"}; a
            // null data drops the data key.
            jsonObject.put("data", data);

            unity3dSendMessage(jsonObject.toString());
        } catch (Throwable tr) {
            tr.printStackTrace();
            Log.e(TAG, tr.getMessage(), tr);
        }
    }

    public static void doInitSDKCallback(int code, String data) {
        callback(CALLBACKTYPE_InitSDK, code, data);
    }

    public static void doLoginCallback(int code, String data) {
        callback(CALLBACKTYPE_Login, code, data);
    }

    public static void doLogoutCallback(int code, String data) {
        callback(CALLBACKTYPE_Logout, code, data);
    }

    public static void doPayCallback(int code, String data) {
        callback(CALLBACKTYPE_Pay, code, data);
    }

    public static void doExitCallback(int code, String data){
        callback(CALLBACKTYPE_ExitSDK , code, data);
    }
    public static void doSwitchUserCallback(int code, String data){
        callback(CALLBACKTYPE_SwitchUser , code, data);
    }

}
