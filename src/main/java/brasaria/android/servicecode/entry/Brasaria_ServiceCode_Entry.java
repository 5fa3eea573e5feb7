package brasaria.android.servicecode.entry;

import android.app.Activity;

import brasaria.android.c.Brasaria_CrashInfo;

/**
 * The service code that the game asks for: the serviceId of the SDK config.
 */
public class Brasaria_ServiceCode_Entry {
	private static Brasaria_ServiceCode_Entry mInstance;
	private Activity mActivity;

	public static synchronized Brasaria_ServiceCode_Entry getInstance(Activity activity) {
		if (mInstance == null) {
			mInstance = new Brasaria_ServiceCode_Entry();
		}
		mInstance.mActivity = activity;
		return mInstance;
	}

	public String Brasaria_getServiceCode(String gameResVer) {
		return Brasaria_CrashInfo.getInstance(mActivity).get_cfg_value("serviceId");
	}
}
