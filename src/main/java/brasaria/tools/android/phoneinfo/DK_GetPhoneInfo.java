package brasaria.tools.android.phoneinfo;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Facts about the device.
 */
public class DK_GetPhoneInfo {
	private static DK_GetPhoneInfo mInstance;
	private Context mContext;

	public static synchronized DK_GetPhoneInfo getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new DK_GetPhoneInfo();
		}
		mInstance.mContext = context;
		return mInstance;
	}

	/**
	 * The active network's type name ("WIFI", "MOBILE", ...), "" with no active network.
	 */
	public String getDeviceType() {
		ConnectivityManager conMan = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = conMan.getActiveNetworkInfo();
		return info == null ? "" : info.getTypeName();
	}
}
