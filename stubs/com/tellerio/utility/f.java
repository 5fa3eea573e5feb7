/*
 * Stand-in for the channel SDK's device id: an id made on first use and kept for the install.
 */
package com.tellerio.utility;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class f {
	private final Context context;

	private f(Context context) {
		this.context = context;
	}

	public static f a(Context context) {
		return new f(context);
	}

	public String a() {
		SharedPreferences prefs = context.getSharedPreferences("channel_device", Context.MODE_PRIVATE);
		String id = prefs.getString("device_id", "");
		if (id.equals("")) {
			id = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString("device_id", id).apply();
		}
		return id;
	}
}
