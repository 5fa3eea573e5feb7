package com.evdetix.fblx.common;

import android.util.Log;

public class TDLog {
    private static final String TAG = "TDLog";

    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }

    /**
     * Logs msg with the caller's stack when the condition fails; it does not throw.
     */
    public static void assertTrue(boolean condition, String msg) {
        if (!condition) {
            Log.e(TAG, "assert failed: " + msg, new Throwable(msg));
        }
    }
}
