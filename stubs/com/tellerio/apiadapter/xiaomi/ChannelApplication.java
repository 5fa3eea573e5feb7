/*
 * Stand-in for the channel's application class (the channel's own code can't be had).
 */
package com.tellerio.apiadapter.xiaomi;

import android.app.Application;
import android.util.Log;

public class ChannelApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		Log.d("ChannelApplication", "onCreate");
	}
}
