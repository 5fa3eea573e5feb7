package brasaria.android.statistics.entry;

import android.app.Activity;

import brasaria.android.opservice.entry.Brasaria_OpService_Entry_Model;
import brasaria.android.opservice.info.Brasaria_OpService_GameInfo;
import brasaria.android.statistics.info.Brasaria_Statistics_Info;

/**
 * State of the statistics calls: the activity given at init, the user and the role. The role is
 * the customer-service model's one, so the service page shows the role that statistics was told.
 */
public class Brasaria_Statistics_Entry_Model {
	public static Activity mActivity;
	private static Brasaria_Statistics_Entry_Model mInstance;

	public UserInfo mUserInfo;// null until setUserInfo
	public Brasaria_OpService_GameInfo mGameInfo = Brasaria_OpService_Entry_Model.getInstance().mGameInfo;

	public static synchronized Brasaria_Statistics_Entry_Model getInstance() {
		if (mInstance == null) {
			mInstance = new Brasaria_Statistics_Entry_Model();
		}
		return mInstance;
	}

	public static boolean IsNull(String str) {
		return Brasaria_Statistics_Info.IsNull(str);
	}

	public static class UserInfo {
		private final String userId;
		private final String userName;
		private final String userLoginType;

		public UserInfo(String userId, String userName, String userLoginType) {
			this.userId = userId;
			this.userName = userName;
			this.userLoginType = userLoginType;
		}

		public String getUserId() {
			return userId;
		}

		public String getUserName() {
			return userName;
		}

		public String getUserLoginType() {
			return userLoginType;
		}
	}
}
