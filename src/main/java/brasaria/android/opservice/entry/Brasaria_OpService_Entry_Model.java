package brasaria.android.opservice.entry;

import android.app.Activity;

import brasaria.android.opservice.info.Brasaria_OpService_GameInfo;

/**
 * State of the customer-service calls: the activity that the caller opens them with, and the role
 * that the service page reports.
 */
public class Brasaria_OpService_Entry_Model {
	public static Activity mActivity;
	private static Brasaria_OpService_Entry_Model mInstance;

	public Brasaria_OpService_GameInfo mGameInfo = new Brasaria_OpService_GameInfo();

	public static synchronized Brasaria_OpService_Entry_Model getInstance() {
		if (mInstance == null) {
			mInstance = new Brasaria_OpService_Entry_Model();
		}
		return mInstance;
	}
}
