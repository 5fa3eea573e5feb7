/*
 * Stand-in for the channel SDK's event upload (its event server can't be had): logs the event it
 * would send. A null device id is filled in with this device's id.
 */
package com.tellerio.utility;

import android.app.Activity;
import android.util.Log;

public class k {
	public static void a(Activity activity, String eventCode, String eventParams, String deviceId) {
		if (deviceId == null)
			deviceId = f.a(activity).a();
		Log.i("ChannelEvent", "upload event=" + eventCode + " params=" + eventParams + " device=" + deviceId);
	}
}
