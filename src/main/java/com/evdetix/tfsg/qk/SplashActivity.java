/*
 * Splash screen with a white background that opens PermissionSplashActivity when the base splash
 * stops, then finishes so it is not left on the back stack.
 */
package com.evdetix.tfsg.qk;

import android.content.Intent;
import android.graphics.Color;
import android.util.Log;

import com.tellerio.GameSplashActivity;

public class SplashActivity extends GameSplashActivity {
    @Override
    public void onSplashStop() {
        Log.d("Splash", "onSplashStop");
        Intent intent = new Intent(SplashActivity.this, PermissionSplashActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public int getBackgroundColor() { return Color.WHITE; }
}
