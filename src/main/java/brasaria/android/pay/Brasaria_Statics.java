package brasaria.android.pay;

import brasaria.android.statistics.info.Brasaria_Statistics_Info;

/**
 * The customer-service side's statics: the request headers, the device info and the SDK config
 * come from Brasaria_Statistics_Info, which the statistics side uses too.
 */
public class Brasaria_Statics extends Brasaria_Statistics_Info {
	/** The key of the image upload's encryptKey (the service server holds the same). */
	public static final String SecretKey = "b7Qx2mKp";

	/**
	 * "" for a null or empty value, else the value.
	 */
	public static String getHeaderValue(String value) {
		return IsNull(value) ? "" : value;
	}
}
