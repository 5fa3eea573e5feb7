package com.evdetix.fblx.common;

import android.app.Application;

public class GlobalVariablesUtils {
    private static Application sApplication = null;

    /**
     * Keeps the application as the game's global context.
     */
    public static void Init(Application application) {
        sApplication = application;
        TDLog.v("GlobalVariablesUtils", "Init " + application.getPackageName());
    }
}
