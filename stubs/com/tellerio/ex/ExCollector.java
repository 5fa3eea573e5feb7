/*
 * Stand-in for the channel SDK's exception collector: logs an uncaught exception, then hands it
 * to the handler that was there before. Installed once per process.
 */
package com.tellerio.ex;

import android.content.Context;
import android.util.Log;

public class ExCollector {
	private static boolean installed = false;

	public static synchronized void a(Context context) {
		if (installed)
			return;
		installed = true;
		final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread t, Throwable e) {
				Log.e("ExCollector", "uncaught exception in " + t.getName(), e);
				if (previous != null)
					previous.uncaughtException(t, e);
			}
		});
	}
}
