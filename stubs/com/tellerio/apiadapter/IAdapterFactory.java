/*
 * Stand-in for the channel SDK's adapter factory and the channel's adapters (the channel's own
 * code can't be had). The functions the channel supports are the config's supported_functions
 * (comma separated codes of FuncType); 102 opens the channel's user centre, 107 switches the account.
 */
package com.tellerio.apiadapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.util.Log;

import com.tellerio.BaseCallBack;
import com.tellerio.FuncType;
import com.tellerio.User;
import com.tellerio.utility.AppConfig;

import org.json.JSONObject;

public class IAdapterFactory {
	private static final String TAG = "ChannelAdapter";
	private final ExtendAdapter extend = new ExtendAdapter();
	private final ActivityAdapter activity = new ActivityAdapter();

	public ExtendAdapter adtExtend() {
		return extend;
	}

	public ActivityAdapter adtActivity() {
		return activity;
	}

	public static class ExtendAdapter {
		public boolean isFunctionSupported(int funcType) {
			return ("," + AppConfig.getInstance().getConfigValue("supported_functions") + ",").contains("," + funcType + ",");
		}

		public String callFunction(Activity activity, int funcType) {
			Log.d(TAG, "callFunction " + funcType + (isFunctionSupported(funcType) ? "" : " (not supported)"));
			if (funcType == FuncType.ENTER_PLATFORM && isFunctionSupported(funcType)) {
				JSONObject user = User.getInstance().getUserInfo();
				new AlertDialog.Builder(activity).setTitle("User centre")
						.setMessage(user == null ? "Not signed in" : "uid: " + user.optString("uid") + "\nuser name: " + user.optString("userName"))
						.setPositiveButton("Close", null).show();
			} else if (funcType == FuncType.SWITCH_ACCOUNT && isFunctionSupported(funcType)) {
				User.getInstance().switchAccount(activity);
			}
			return "";
		}

		public void callFunctionWithParams(Activity activity, int funcType, Object... infos) {
			callFunction(activity, funcType);
		}

		public void callFunctionWithParamsCallBack(Activity activity, int funcType, BaseCallBack callBack, Object... infos) {
			if (isFunctionSupported(funcType))
				callBack.onSuccess(funcType, callFunction(activity, funcType));
			else
				callBack.onFailed(funcType, "function not supported by the channel");
		}
	}

	public static class ActivityAdapter {
		public void onApplicationInit(Application application) {
			Log.d(TAG, "onApplicationInit " + application.getPackageName());
		}
	}
}
