/*
 * Stand-in for the channel SDK's sign-in (the channel's account server can't be had): a local
 * account, made on this device at the first sign-in and kept; each sign-in gets a new token.
 * The user is {"uid", "userName", "token"}. Results go to the callbacks the game registers.
 */
package com.tellerio;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.Map;
import java.util.UUID;

public class User {
	private static final String TAG = "User";
	private static User instance = null;
	private JSONObject userInfo = null;
	private BaseCallBack loginCallBack, logoutCallBack, switchCallBack;

	public static User getInstance() {
		if (instance == null)
			instance = new User();
		return instance;
	}

	public void setCallBacks(BaseCallBack login, BaseCallBack logout, BaseCallBack switchUser) {
		loginCallBack = login;
		logoutCallBack = logout;
		switchCallBack = switchUser;
	}

	public void login(Activity activity) {
		SharedPreferences prefs = accounts(activity);
		if (prefs.getString("uid", "").equals(""))
			newAccount(prefs);
		signIn(prefs);
		loginCallBack.onSuccess(userInfo);
	}

	public void logout(Activity activity) {
		Log.i(TAG, "logout " + userInfo);
		userInfo = null;
		logoutCallBack.onSuccess();
	}

	/**
	 * The channel's account switch: signs in with a new local account.
	 */
	public void switchAccount(Activity activity) {
		SharedPreferences prefs = accounts(activity);
		newAccount(prefs);
		signIn(prefs);
		switchCallBack.onSuccess(userInfo);
	}

	/**
	 * null when no one is signed in.
	 */
	public JSONObject getUserInfo() {
		return userInfo;
	}

	/**
	 * Reports the game role to the channel: a new role as created, else as entering the game.
	 */
	public void setGameRoleInfo(Activity activity, JSONObject role, boolean isNew) {
		Log.i(TAG, (isNew ? "createRole " : "enterGame ") + role + " user " + userInfo);
	}

	private static SharedPreferences accounts(Context context) {
		return context.getSharedPreferences("channel_account", Context.MODE_PRIVATE);
	}

	private static void newAccount(SharedPreferences prefs) {
		String uid = String.valueOf(100000000 + new SecureRandom().nextInt(900000000));
		prefs.edit().putString("uid", uid).putString("userName", "player" + uid).apply();
	}

	private void signIn(SharedPreferences prefs) {
		userInfo = new JSONObject(Map.of("uid", prefs.getString("uid", ""), "userName", prefs.getString("userName", ""),
				"token", UUID.randomUUID().toString().replace("-", "")));
		Log.i(TAG, "login " + userInfo);
	}
}
