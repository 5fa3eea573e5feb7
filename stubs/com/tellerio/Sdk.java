/*
 * Stand-in for the channel SDK's entry (the SDK's own code can't be had): the privacy dialog and
 * the SDK's init.
 */
package com.tellerio;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tellerio.utility.AppConfig;

public class Sdk {
	private static Sdk instance = null;

	public static Sdk getInstance() {
		if (instance == null)
			instance = new Sdk();
		return instance;
	}

	/**
	 * Agree answers onSuccess, refuse onFailed.
	 */
	public void showPrivace(Activity activity, final BaseCallBack callBack) {
		new AlertDialog.Builder(activity).setTitle("User agreement and privacy policy")
				.setMessage("Please read and agree to the user agreement and the privacy policy before you play.")
				.setCancelable(false)
				.setPositiveButton("Agree", (dialog, which) -> callBack.onSuccess())
				.setNegativeButton("Refuse", (dialog, which) -> callBack.onFailed("refused"))
				.show();
	}

	/**
	 * Checks the game's product_code and product_key in the channel config. The answer comes later
	 * on the main thread, as an SDK's init does.
	 */
	public void init(Activity activity, final BaseCallBack callBack) {
		final String code = AppConfig.getInstance().getConfigValue("product_code");
		final String key = AppConfig.getInstance().getConfigValue("product_key");
		Log.i("Sdk", "init product_code=" + code);
		new Handler(Looper.getMainLooper()).post(() -> {
			if (code.equals("") || key.equals(""))
				callBack.onFailed("product_code or product_key missing from the channel config");
			else
				callBack.onSuccess();
		});
	}
}
