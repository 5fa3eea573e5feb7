/*
 * Gates the app behind the privacy prompt. On first launch it shows the SDK's prompt; only after
 * the user agrees does it record a flag in SharedPreferences and open MainActivity. Later launches
 * find the flag and go straight to MainActivity. Refusing ends the process without storing the
 * flag, so the prompt appears again on the next launch.
 */
package com.evdetix.tfsg.qk;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.tellerio.BaseCallBack;
import com.tellerio.Sdk;

public class PermissionSplashActivity extends Activity {
    private static final String TAG = "PermissionSplashActivity";
    private static final String PREFS_NAME = "privacy_prefs";
    private static final String KEY_PRIVACY_AGREED = "privacy_agreed";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 设置无标题栏和全屏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        if (hasAgreedPrivacy()) {
            // 已经同意过隐私协议，直接跳转到 MainActivity
            Log.d(TAG, "privacy already agreed, start MainActivity directly");
            StartMainActivity();
            // Returning here skips the dialog; this Activity is already finishing.
            return;
        }

        // 未同意过隐私协议，显示隐私协议弹框
        Log.d(TAG, "privacy not agreed, show privacy dialog");
        showPrivacyDialog();
    }

    /**
     * 检查是否已经同意过隐私协议
     */
    private boolean hasAgreedPrivacy() {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // The default is false, so a fresh install or cleared app data shows the dialog.
        return prefs.getBoolean(KEY_PRIVACY_AGREED, false);
    }

    /**
     * 标记已同意隐私协议
     */
    private void setPrivacyAgreed() {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // apply updates the in-memory value at once and writes to disk in the background, so the
        // flag is already readable when StartMainActivity runs.
        prefs.edit().putBoolean(KEY_PRIVACY_AGREED, true).apply();
    }

    /**
     * 显示隐私协议弹框
     */
    private void showPrivacyDialog() {
        Sdk.getInstance().showPrivace(this, new BaseCallBack() {
            @Override
            public void onSuccess(Object... vars) {
                // 用户同意隐私协议
                Log.d(TAG, "privacy agreed");
                setPrivacyAgreed();

                // 跳转到 MainActivity
                StartMainActivity();
            }

            @Override
            public void onFailed(Object... vars) {
                // 用户拒绝隐私协议，退出应用
                Log.d(TAG, "privacy refused, exit app");
                finish();
                // finish alone would leave the process alive; exit(0) ends it.
                System.exit(0);
            }
        });
    }

    /**
     * 启动 MainActivity
     */
    private void StartMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        // finish removes this screen from the back stack, so Back from MainActivity does not
        // return here.
        finish();
    }
}
