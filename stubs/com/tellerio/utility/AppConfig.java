/*
 * Stand-in for the channel SDK's config: reads the channel config file from the app's assets
 * (channel_config.properties).
 */
package com.tellerio.utility;

import android.content.Context;
import android.util.Log;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

public class AppConfig {
	public static final String FILE = "channel_config.properties";
	private static AppConfig instance = null;
	private final Properties config = new Properties();

	public static AppConfig getInstance() {
		if (instance == null)
			instance = new AppConfig();
		return instance;
	}

	public void init(Context context) {
		config.clear();
		try (InputStream in = context.getAssets().open(FILE)) {
			config.load(new InputStreamReader(in, "UTF-8"));
		} catch (Exception e) {
			Log.e("AppConfig", "cannot read " + FILE + ": " + e);
		}
	}

	/**
	 * "" when the key is absent.
	 */
	public String getConfigValue(String key) {
		return config.getProperty(key, "").trim();
	}

	public int getChannelType() {
		return Integer.parseInt(getConfigValue("channel_type"));
	}

	/**
	 * The channel type the SDK checks in with; this build serves one channel, so it is channel_type.
	 */
	public int getCheckChannelType() {
		return getChannelType();
	}

	/**
	 * No OAID provider runs on this host, so there is none, as on a device without one.
	 */
	public String getOaid() {
		return "";
	}
}
