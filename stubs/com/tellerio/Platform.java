/*
 * Stand-in for the channel SDK's billing and exit (the channel's payment service can't be had).
 * Billing answers unpaid: only a test may make it answer paid (setAnswerPaid). Whether the channel
 * shows its own exit dialog is the config's show_exit_dialog.
 */
package com.tellerio;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Log;

import com.tellerio.utility.AppConfig;

import org.json.JSONObject;

import java.util.Map;
import java.util.UUID;

public class Platform {
	private static Platform instance = null;
	private static boolean answerPaid = false;

	public static Platform getInstance() {
		if (instance == null)
			instance = new Platform();
		return instance;
	}

	/**
	 * For tests only.
	 */
	public static void setAnswerPaid(boolean paid) {
		answerPaid = paid;
	}

	public boolean isShowExitDialog() {
		return AppConfig.getInstance().getConfigValue("show_exit_dialog").equals("true");
	}

	/**
	 * Paid answers onSuccess {"sdkOrderId", "cpOrderId", "extrasParams"}; unpaid answers onFailed
	 * {"sdkOrderId", "cpOrderId", "msg": "unpaid"}.
	 */
	public void pay(Activity activity, JSONObject order, JSONObject role, BaseCallBack callBack) {
		String sdkOrderId = UUID.randomUUID().toString().replace("-", "");
		String cpOrderId = order.optString("cpOrderId");
		Log.i("Billing", "order " + sdkOrderId + " " + order + " role " + role + " user " + User.getInstance().getUserInfo());
		if (answerPaid)
			callBack.onSuccess(new JSONObject(Map.of("sdkOrderId", sdkOrderId, "cpOrderId", cpOrderId, "extrasParams", order.optString("extrasParams"))));
		else
			callBack.onFailed(new JSONObject(Map.of("sdkOrderId", sdkOrderId, "cpOrderId", cpOrderId, "msg", "unpaid")));
	}

	/**
	 * With the channel's exit dialog, Exit answers onSuccess and Cancel onFailed; without it, onSuccess.
	 */
	public void exit(Activity activity, final BaseCallBack callBack) {
		if (!isShowExitDialog()) {
			callBack.onSuccess();
			return;
		}
		new AlertDialog.Builder(activity).setTitle("Exit the game?")
				.setPositiveButton("Exit", (dialog, which) -> callBack.onSuccess())
				.setNegativeButton("Cancel", (dialog, which) -> callBack.onFailed("cancelled"))
				.show();
	}
}
