package brasaria.android.statistics.info;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Base64;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import brasaria.android.c.Brasaria_CrashInfo;
import brasaria.android.opservice.entry.Brasaria_OpService_Entry_Model;
import brasaria.android.statistics.entry.Brasaria_Statistics_Entry_Model;

/**
 * Device, config and request-header values shared by the statistics, crash and customer-service
 * code (Brasaria_Statics extends this class, so its static members are these very ones).
 * The config and the phone values are read through the statistics activity, or the
 * customer-service activity when statistics has not been set up.
 */
public class Brasaria_Statistics_Info {
	// Filled on the first getHeader() or at initStatisticsLog; null means not yet.
	public static HashMap<String, String> mMapPhoneInfo = null;

	public static String getTimeDate() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}

	public static boolean IsNull(String str) {
		return str == null || str.length() == 0;
	}

	/** The external storage root, or null when it is not mounted. */
	public static String GetSDCardPath() {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return Environment.getExternalStorageDirectory().getAbsolutePath();
		}
		return null;
	}

	/** A value of the SDK config file in assets, null when absent. */
	public static String get_cfg_value(String key) {
		return Brasaria_CrashInfo.getInstance(getContext()).get_cfg_value(key);
	}

	public static HashMap<String, String> getHeader() {
		Context context = getContext();
		if (mMapPhoneInfo == null && context != null) {
			initPhoneInfo(context);
		}
		return Brasaria_CrashInfo.getInstance(context).getHeader();
	}

	public static synchronized void initPhoneInfo(Context context) {
		if (mMapPhoneInfo == null) {
			HashMap<String, String> info = new HashMap<String, String>();
			info.put("p_info_imei", Brasaria_CrashInfo.getInstance(context).getPhoneIMEI());
			info.put("p_info_mac", Brasaria_CrashInfo.getInstance(context).getPhoneMAC());
			mMapPhoneInfo = info;
		}
	}

	public static String base64encode(String str) {
		return Base64.encodeToString(str.getBytes(), Base64.NO_WRAP);
	}

	/** The MD5 digest (hex) of the app's signing certificate, "" when there is none. */
	@SuppressWarnings("deprecation")
	public static String getSign(Activity activity) {
		try {
			byte[] cert = activity.getPackageManager().getPackageInfo(activity.getPackageName(),
					PackageManager.GET_SIGNATURES).signatures[0].toByteArray();
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(cert)) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}

	private static Context getContext() {
		if (Brasaria_Statistics_Entry_Model.mActivity != null) {
			return Brasaria_Statistics_Entry_Model.mActivity;
		}
		return Brasaria_OpService_Entry_Model.mActivity;
	}
}
