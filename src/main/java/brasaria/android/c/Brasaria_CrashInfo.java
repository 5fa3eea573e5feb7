package brasaria.android.c;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Properties;

import brasaria.android.opservice.info.Brasaria_OpService_GameInfo;
import brasaria.android.statistics.entry.Brasaria_Statistics_Entry_Model;

/**
 * Config, device values and request headers read through a given context, for the crash handler
 * before statistics is set up (and behind Brasaria_Statistics_Info).
 */
public class Brasaria_CrashInfo {
	private static final String CFG_FILE = "brasaria_config.properties";
	private static Brasaria_CrashInfo mInstance;
	private static Properties mConfig;
	private Context mContext;

	public static synchronized Brasaria_CrashInfo getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new Brasaria_CrashInfo();
		}
		mInstance.mContext = context;
		return mInstance;
	}

	public String GetCpuABI() {
		return Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "";
	}

	/** A value of the SDK config file in assets, null when absent or unreadable. */
	public String get_cfg_value(String key) {
		synchronized (Brasaria_CrashInfo.class) {
			if (mConfig == null) {
				try {
					InputStream in = mContext.getAssets().open(CFG_FILE);
					Properties config = new Properties();
					config.load(in);
					in.close();
					mConfig = config;
				} catch (Exception e) {
					return null;
				}
			}
		}
		return mConfig.getProperty(key);
	}

	/** The Android ID stands for the IMEI, which apps can no longer read. */
	public String getPhoneIMEI() {
		try {
			return value(Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID));
		} catch (Exception e) {
			return "";
		}
	}

	@SuppressWarnings("deprecation")
	public String getPhoneMAC() {
		try {
			WifiManager wifi = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			return value(wifi.getConnectionInfo().getMacAddress());
		} catch (Exception e) {
			return "";
		}
	}

	/** The request headers: config ids, version, user, role and device ("" where unknown). */
	public HashMap<String, String> getHeader() {
		Brasaria_Statistics_Entry_Model model = Brasaria_Statistics_Entry_Model.getInstance();
		Brasaria_OpService_GameInfo game = model.mGameInfo;
		HashMap<String, String> header = new HashMap<String, String>();
		header.put("oService", value(get_cfg_value("serviceId")));
		header.put("oChannel", value(get_cfg_value("channelId")));
		header.put("deviceGroupId", value(get_cfg_value("deviceGroupId")));
		header.put("localeId", value(get_cfg_value("localeId")));
		header.put("version", value(game.getGameVersion()));
		header.put("oUser", model.mUserInfo == null ? "" : value(model.mUserInfo.getUserId()));
		header.put("userName", model.mUserInfo == null ? "" : value(model.mUserInfo.getUserName()));
		header.put("oServer", value(game.getGameServerId()));
		header.put("oRole", value(game.getRoleId()));
		header.put("device", value(Build.MODEL));
		header.put("deviceIM", getPhoneIMEI());
		header.put("oUa", value(System.getProperty("http.agent")));
		return header;
	}

	private static String value(String str) {
		return str == null ? "" : str;
	}
}
