/*
 * Application subclass that publishes itself in a static field and initializes
 * GlobalVariablesUtils after the base class's startup.
 */
package com.evdetix.tfsg.qk;

import android.app.Application;
import android.content.Context;

import com.evdetix.fblx.common.GlobalVariablesUtils;
import com.evdetix.fblx.common.TDLog;
import com.tellerio.GameApplication;

public class MyGameApplication extends GameApplication {
    private static String TAG = "MyGameApplication";
    private static Application mInstance = null;

    public static void SetInstance(Application ins)
    {
        mInstance = ins;
    }
    /**
     * mInstance is set through SetInstance, which onCreate calls.
     */
    public static Application getInstance() {
        TDLog.assertTrue(mInstance != null, "GameApplication instance is null");
        return mInstance;
    }

    @Override
    public void onCreate() {
        TDLog.v(TAG, "onCreate");
        // Stored before super.onCreate, so getInstance already returns this during the base
        // class's onCreate and during GlobalVariablesUtils.Init.
        SetInstance(this);
        TDLog.v(TAG, "this is a debug package");
        super.onCreate();
        GlobalVariablesUtils.Init(this);
    }

    @Override
    protected void attachBaseContext(Context base)
    {
        super.attachBaseContext(base);
    }
}
