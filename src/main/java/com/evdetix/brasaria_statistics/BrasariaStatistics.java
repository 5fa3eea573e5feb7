/*
 * Static bridge that Unity calls to drive a statistics SDK: each public method logs its arguments,
 * then posts the SDK call to the UI thread of the Activity stored by SetActivity. SetActivity must
 * run before any other method, since every method dereferences mActivity and a null value throws
 * NullPointerException. InitSdk is the only method that hands the Activity and version strings to
 * the statistics entry. Only GetServiceCode sends a result back. It goes through Unity3DCallback,
 * which wraps it as JSON and passes it to the listener stored by SetUnityCallbackListener.
 */
package com.evdetix.brasaria_statistics;

import android.app.Activity;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

import brasaria.android.c.Brasaria_CrashHandler;
import brasaria.android.servicecode.entry.Brasaria_ServiceCode_Entry;
import brasaria.android.statistics.callback.Brasaria_GameInfoCallBack;
import brasaria.android.statistics.entry.Brasaria_Statistics_Entry;

public class BrasariaStatistics {
    private static Activity mActivity = null;
    private static final String TAG = "BrasariaStatistics_java";
    /**
     * Unity3DCallback reads this when it delivers a result; while it is null, results are only
     * logged and then dropped.
     */
    public static UnityCallbackListener unityCallbackListener;

    public static void SetActivity(Activity activity){
        mActivity = activity;
    }

    public static void SetUnityCallbackListener(UnityCallbackListener listener){
        unityCallbackListener = listener;
    }

    /**
     * Example: GetServiceCode("1.0") ends with the listener receiving MainControl,
     * OnOurplamStatisticsCallback and a JSON string whose callbackType is OnReceiveServiceCode and
     * whose code is 1.
     */
    public static void GetServiceCode(final String gameResVer)
    {
        Log.d(TAG, "GetServiceCode : "+gameResVer);
        // Parameters are final so the Runnable can capture them; the method returns before the
        // posted work runs.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The code is always SUCCESS. Whatever Brasaria_getServiceCode returns is passed to
                // Unity as data unchecked.
                Unity3DCallback.OnReceiveServiceCode(Unity3DCallback.SUCCESS, Brasaria_ServiceCode_Entry.getInstance(mActivity).Brasaria_getServiceCode(gameResVer));
            }
        });
    }

    public static void InitSdk(final String gameVer, final String gameResVer){
        Log.d(TAG,"Brasaria_CrashHandler  init: ");
        Log.d(TAG,"InitSdk : "+gameVer+" "+gameResVer);
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Both init calls run in one UI-thread task, the crash handler first, with the
                // Activity stored by SetActivity.
                Brasaria_CrashHandler.getInstance().init(mActivity);
                Brasaria_Statistics_Entry.getInstance().initStatisticsLog(mActivity, gameVer, gameResVer);
            }
        });
    }

    public static void SetUserInfo(final int type, final String userId, final String userName){
        Log.d(TAG,"SetUserInfo : "+type+" "+userId+" "+userName);
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Brasaria_Statistics_Entry.getInstance().setUserInfo(type, userId, userName);
            }
        });
    }

    public static void SetGameRoleInfo(final int type, final String gameServerId, final String gameRoleVipLevel, final String gameRoleName, final String gameRoleLevel, final String gameRoleId){
        Log.d(TAG,"SetGameRoleInfo : ");
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The anonymous callback captures the five final parameters, so each getter
                // returns this call's value whenever the SDK asks for it.
                Brasaria_Statistics_Entry.getInstance().setGameInfo(type, new Brasaria_GameInfoCallBack() {
                    @Override
                    public String getGameServerId() {
                        return gameServerId;
                    }

                    @Override
                    public String getGameRoleVipLevel() {
                        return gameRoleVipLevel;
                    }

                    @Override
                    public String getGameRoleName() {
                        return gameRoleName;
                    }

                    @Override
                    public String getGameRoleLevel() {
                        return gameRoleLevel;
                    }

                    @Override
                    public String getGameRoleId() {
                        return gameRoleId;
                    }
                });
            }
        });
    }

    public static void StopStatistics(){
        Log.d(TAG,"StopStatistics : ");
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Brasaria_Statistics_Entry.getInstance().stopStatistics();
            }
        });
    }

    public static void SendGameLog(final String logId, final String logKey, final String logJson){
        Log.d(TAG,"SendGameLog : "+logId+" "+logKey+" "+logJson);
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Gson g = new Gson();
                // Gson turns JSON numbers into Double here, so {"lv":3} arrives as lv=3.0, and a
                // null logJson gives a null map. Malformed JSON throws JsonSyntaxException inside
                // the runnable, and sendGameInfoLog is then not reached.
                HashMap<String,Object> map = g.fromJson(logJson, new TypeToken<HashMap<String,Object>>() {}.getType());
                Brasaria_Statistics_Entry.getInstance().sendGameInfoLog(logId, logKey, map);
            }
        });
    }
}
