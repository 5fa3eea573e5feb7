package com.evdetix.tfsg.qk;

import android.os.Bundle;
import android.util.Log;

import com.tellerio.BaseCallBack;
import com.tellerio.Platform;
import com.tellerio.Sdk;
import com.tellerio.User;
import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.function.BiConsumer;

/**
 * The game's activity: the Unity player, with the channel SDK's results handed to Unity through
 * Unity3DCallback. QuickSDKGameSdk calls in here on the UI thread.
 */
public class MainActivity extends UnityPlayerActivity {
    private static final String TAG = "MainActivity";
    public boolean isInitComplete = false;
    // The role that pay sends, kept by SetPayUserInfo.
    private JSONObject payRole = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Login, logout and switch come from the SDK whenever they happen; the user goes to Unity as JSON.
        User.getInstance().setCallBacks(toUnity(Unity3DCallback::doLoginCallback),
                toUnity(Unity3DCallback::doLogoutCallback), toUnity(Unity3DCallback::doSwitchUserCallback));
    }

    public void initSDK() {
        Sdk.getInstance().init(this, new BaseCallBack() {
            @Override
            public void onSuccess(Object... params) {
                Log.d(TAG, "init complete");
                isInitComplete = true;
            }

            @Override
            public void onFailed(Object... params) {
                Unity3DCallback.doInitSDKCallback(Unity3DCallback.FAIL, data(params));
            }
        });
    }

    public void pay(String appOrderId, String productName, int productCount, int productAmount, String productID, String extrasParams) {
        JSONObject order = json("cpOrderId", appOrderId, "goodsName", productName, "count", productCount,
                "amount", productAmount, "goodsId", productID, "extrasParams", extrasParams);
        Platform.getInstance().pay(this, order, payRole, toUnity(Unity3DCallback::doPayCallback));
    }

    /**
     * Exit answers ExitSDK and finishes; a cancelled exit answers ExitSDK with FAIL.
     */
    public void exit() {
        Platform.getInstance().exit(this, new BaseCallBack() {
            @Override
            public void onSuccess(Object... params) {
                Unity3DCallback.doExitCallback(Unity3DCallback.SUCCESS, "");
                finish();
            }

            @Override
            public void onFailed(Object... params) {
                Unity3DCallback.doExitCallback(Unity3DCallback.FAIL, data(params));
            }
        });
    }

    public void UploadUserInfo(String ServerID, String ServerName, String RoleName, String RoleID, String UserLevel, String VipLevel, String GameBalance, String PartyName, String createTime, boolean isNew) {
        User.getInstance().setGameRoleInfo(this, role(ServerID, ServerName, RoleName, RoleID, UserLevel, VipLevel, GameBalance, PartyName, createTime), isNew);
    }

    public void SetPayUserInfo(String ServerID, String ServerName, String RoleName, String RoleID, String UserLevel, String VipLevel, String GameBalance, String PartyName, String createTime) {
        payRole = role(ServerID, ServerName, RoleName, RoleID, UserLevel, VipLevel, GameBalance, PartyName, createTime);
    }

    private static JSONObject role(String ServerID, String ServerName, String RoleName, String RoleID, String UserLevel, String VipLevel, String GameBalance, String PartyName, String createTime) {
        return json("serverId", ServerID, "serverName", ServerName, "roleName", RoleName, "roleId", RoleID,
                "roleLevel", UserLevel, "vipLevel", VipLevel, "balance", GameBalance, "partyName", PartyName, "createTime", createTime);
    }

    private static JSONObject json(Object... pairs) {
        JSONObject object = new JSONObject();
        try {
            for (int i = 0; i < pairs.length; i += 2)
                object.put((String) pairs[i], pairs[i + 1]);
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return object;
    }

    // An SDK result to Unity: SUCCESS or FAIL with the result's data.
    private static BaseCallBack toUnity(final BiConsumer<Integer, String> answer) {
        return new BaseCallBack() {
            @Override
            public void onSuccess(Object... params) {
                answer.accept(Unity3DCallback.SUCCESS, data(params));
            }

            @Override
            public void onFailed(Object... params) {
                answer.accept(Unity3DCallback.FAIL, data(params));
            }
        };
    }

    // The SDK's first result param (the user, the order ids, or a message) as text.
    private static String data(Object... params) {
        return params.length > 0 ? String.valueOf(params[0]) : "";
    }
}
