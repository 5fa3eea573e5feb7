/*
 * Static entry points that Unity calls to reach the game SDK. Action methods post to the UI thread
 * of the Activity from Utils.GetActivity and cast it to MainActivity. That Activity holds
 * isInitComplete and receives the forwarded login, pay, exit and role-info calls. It must be the
 * current Activity, or the cast throws ClassCastException. Query methods run on the caller's
 * thread and return strings, "1" or "0" for feature support. initSDK reports through
 * Unity3DCallback as JSON, while OpenQucikSdkPrivate sends a plain pipe-separated message instead.
 */
package com.evdetix.tfsg.qk;

import android.util.Log;

import com.evdetix.fblx.common.Utils;
import com.tellerio.BaseCallBack;
import com.tellerio.Extend;
import com.tellerio.FuncType;
import com.tellerio.Platform;
import com.tellerio.Sdk;
import com.tellerio.User;
import com.unity3d.player.UnityPlayer;

public class QuickSDKGameSdk {
    /**
     * init sdk
     */
    public static void initSDK(String unityObjName,String callbackFunName){
        Utils.GetActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MainActivity activity = (MainActivity) Utils.GetActivity();
                // If init has already finished, a repeated initSDK call becomes a login; otherwise
                // MainActivity.initSDK starts initialization.
                if(activity.isInitComplete) {
                    // 登录
                    User.getInstance().login(activity);
                }else {
                    activity.initSDK();
                }
                // InitSDK SUCCESS with empty data is sent in both branches without checking any
                // result from initSDK or login.
                Unity3DCallback.doInitSDKCallback(Unity3DCallback.SUCCESS, "");
            }
        });
    }
    /**
     * login
     */
    public static void login(){
        Utils.GetActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MainActivity activity = (MainActivity) Utils.GetActivity();
                // Before init completes, this path only starts init and issues no login call
                // itself.
                if(activity.isInitComplete)
                {
                    // 登录
                    User.getInstance().login(activity);
                }
                else
                {
                    activity.initSDK();
                }
            }
        });
    }

    /**
     * logout
     */
    public static void logout(){
        Utils.GetActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MainActivity activity = (MainActivity) Utils.GetActivity();
                // 注销
                User.getInstance().logout(activity);
            }
        });
    }

    /**
     * Pay
     */
    public static void pay(final String appOrderId, final String productName, final int productCount, final int productAmount, final String productID, final String extrasParams){
        Utils.GetActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MainActivity activity = (MainActivity) Utils.GetActivity();
                activity.pay(appOrderId, productName, productCount, productAmount, productID, extrasParams);
            }
        });
    }

    public static void exit(){
        Utils.GetActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MainActivity activity = (MainActivity) Utils.GetActivity();
                activity.exit();
            }
        });

    }

    public static void UploadUserInfo(final String ServerID, final String ServerName, final String RoleName, final String RoleID, final String UserLevel, final String VipLevel, final String GameBalance, final String PartyName, final String createTime, final String isNew){
        Utils.GetActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MainActivity activity = (MainActivity) Utils.GetActivity();
                // isNew must be exactly "true" to give true; "True" or "1" give false, and a null
                // isNew throws NullPointerException inside the runnable.
                activity.UploadUserInfo(ServerID, ServerName, RoleName, RoleID, UserLevel, VipLevel, GameBalance, PartyName, createTime, isNew.equals("true"));
            }
        });
    }

    public static void SetPayUserInfo(final String ServerID, final String ServerName, final String RoleName, final String RoleID, final String UserLevel, final String VipLevel, final String GameBalance, final String PartyName, final String createTime){
        Utils.GetActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MainActivity activity = (MainActivity) Utils.GetActivity();
                // Takes the same fields as UploadUserInfo except isNew.
                activity.SetPayUserInfo(ServerID, ServerName, RoleName, RoleID, UserLevel, VipLevel, GameBalance, PartyName, createTime);
            }
        });
    }

    public static void openSwitchAccount(){
        Utils.GetActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MainActivity activity = (MainActivity) Utils.GetActivity();
                // 107: 切换账号
                if (Extend.getInstance().isFunctionSupported(FuncType.SWITCH_ACCOUNT)) {
                    Log.d("Quick sdk", "SWITCH_ACCOUNT panel open ok!");
                    Extend.getInstance().callFunction(activity, FuncType.SWITCH_ACCOUNT);
                }
            }
        });
    }

    public static void openUserCenter(){
        Utils.GetActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MainActivity activity = (MainActivity) Utils.GetActivity();
                // 102: 平台中心
                if (Extend.getInstance().isFunctionSupported(FuncType.ENTER_PLATFORM)) {
                    Log.d("Quick sdk", "ENTER_PLATFORM panel open ok!");
                    // 调用平台中心
                    Extend.getInstance().callFunction(activity, FuncType.ENTER_PLATFORM);
                }
            }
        });
    }

    public static String getServiceId(){
        // Concatenating with an empty string turns the channel type into a String for Unity.
        return "" + Extend.getInstance().getChannelType();
    }

    public static String isOpenUserCenterSupport(){
        // Uses the same check as openUserCenter, so "1" means that method will call the function.
        if (Extend.getInstance().isFunctionSupported(FuncType.ENTER_PLATFORM)) {
            Log.d("Quick sdk", "Support OpenUserCenter!");
            return "1";
        } else {
            Log.d("Quick sdk", "not Support OpenUserCenter!");
            return "0";
        }
    }
    public static String isopenSwitchAccountSupport(){
        if (Extend.getInstance().isFunctionSupported(FuncType.SWITCH_ACCOUNT)) {
            Log.d("Quick sdk", "Support SwitchAccount!");
            return "1";
        } else {
            Log.d("Quick sdk", "not Support SwitchAccount!");
            return "0";
        }
    }
    public static String isopenUserLogoutSupport(){
        Log.d("Quick sdk", "Support UserLogout!");
        // Always "1", with no SDK query.
        return "1";
    }

    public static void openCustomerFeedback(){
    }

    public static String IsShowExitDialogSupport(){
        // This answer comes from Platform, not from Extend like the other checks.
        if (Platform.getInstance().isShowExitDialog()) {
            Log.d("Quick sdk", "Support ShowExitDialogSupport");
            return "1";
        } else {
            Log.d("Quick sdk", "not Support ShowExitDialogSupport!");
            return "0";
        }
    }

    public static String getSDKAppID(){
        // Any Throwable from the lookup is logged and "0" is returned; a null config value is
        // returned as null.
        try {
            return Extend.getInstance().getExtrasConfig("product_key");
        } catch (Throwable tr) {
            tr.printStackTrace();
            Log.e("Unity", tr.getMessage(), tr);
        }
        return "0";
    }

    public static void OpenQucikSdkPrivate()
    {
        Utils.GetActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MainActivity activity = (MainActivity) Utils.GetActivity();
                // Agreement sends OpenQucikSdkPrivate|1 and refusal sends OpenQucikSdkPrivate|2 to
                // DownLoadManager directly, outside the JSON format of Unity3DCallback.
                Sdk.getInstance().showPrivace(activity, new BaseCallBack() {
                    @Override
                    public void onSuccess(Object... vars) {
                        UnityPlayer.UnitySendMessage("DownLoadManager", "OnQuickSDKCallback", "OpenQucikSdkPrivate|" + 1);
                    }

                    @Override
                    public void onFailed(Object... vars) {
                        UnityPlayer.UnitySendMessage("DownLoadManager", "OnQuickSDKCallback", "OpenQucikSdkPrivate|" + 2);
                    }
                });
            }
        });
    }

    /**
     * This and the channel queries below return fixed values without asking the SDK.
     */
    public static String getHwAdChildChannel()
    {
        return "";
    }

    public static String getChannelOaid()
    {
        return "";    
    }

    public static void checkPermission() {}

    public static String getGameCodeId(){
        return "001";
    }

    public static String getadChildChannel(){
        return "";
    }
}
