package com.evdetix.fblx.common;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

public class Utils {
    /**
     * The activity the Unity player runs in.
     */
    public static Activity GetActivity() {
        return UnityPlayer.currentActivity;
    }
}
