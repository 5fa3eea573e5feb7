/*
 * Stand-in for the channel SDK's plugin manager. No plugins ship with this build: each call is
 * logged (tag "PluginManager"), and a callback among its arguments hears back that no plugin
 * handled the call.
 */
package com.tellerio.plugin;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.tellerio.BaseCallBack;

import java.util.Arrays;

public class PluginManager {
	private static final String TAG = "PluginManager";
	private static PluginManager instance = null;

	public static PluginManager a() {
		if (instance == null)
			instance = new PluginManager();
		return instance;
	}

	public void a(Application application) {
		Log.d(TAG, "plugins loaded for " + application.getPackageName() + ": none");
	}

	public void a(String node, Object... args) {
		Log.d(TAG, node + " " + Arrays.deepToString(args));
		for (Object arg : args) {
			if (arg instanceof BaseCallBack)
				((BaseCallBack) arg).onFailed(node, "no plugin handles this call");
		}
	}

	public void a(Activity activity, String node, int funcType, String adParams, BaseCallBack callBack, Object... infos) {
		Log.d(TAG, node + " " + funcType + " " + adParams + " " + Arrays.deepToString(infos));
		if (callBack != null)
			callBack.onFailed(node, funcType, "no plugin handles this call");
	}
}
