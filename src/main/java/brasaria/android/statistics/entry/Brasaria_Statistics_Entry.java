package brasaria.android.statistics.entry;

import android.app.Activity;

import java.util.HashMap;

import brasaria.android.opservice.info.Brasaria_OpService_GameInfo;
import brasaria.android.statistics.callback.Brasaria_GameInfoCallBack;
import brasaria.android.statistics.info.Brasaria_Statistics_Info;
import brasaria.android.statistics.mode.Brasaria_Statistics_Mode;

/**
 * The statistics calls of the game. Each send takes a new Brasaria_Statistics_Mode, as the
 * heartbeat does: a send runs on its own thread and reads the fields of its instance.
 */
public class Brasaria_Statistics_Entry {
	private static Brasaria_Statistics_Entry mInstance;

	public static synchronized Brasaria_Statistics_Entry getInstance() {
		if (mInstance == null) {
			mInstance = new Brasaria_Statistics_Entry();
		}
		return mInstance;
	}

	public void initStatisticsLog(Activity activity, String gameVer, String gameResVer) {
		Brasaria_Statistics_Entry_Model.mActivity = activity;
		Brasaria_OpService_GameInfo gameInfo = Brasaria_Statistics_Entry_Model.getInstance().mGameInfo;
		gameInfo.setGameVersion(gameVer);
		gameInfo.setGameResVersion(gameResVer);
		Brasaria_Statistics_Info.initPhoneInfo(activity);

		Brasaria_Statistics_Mode mode = new Brasaria_Statistics_Mode();
		mode.initStatisticsLog(activity);
		mode.SendInitStatistics(Brasaria_Statistics_Info.get_cfg_value("initStatisticsUrl"));
	}

	/** type: 2 account register, 3 login, 4 logout (the log id it sends); others only keep the user. */
	public void setUserInfo(int type, String userId, String userName) {
		Brasaria_Statistics_Entry_Model.getInstance().mUserInfo =
				new Brasaria_Statistics_Entry_Model.UserInfo(userId, userName, String.valueOf(type));
		if (type == 2) {
			new Brasaria_Statistics_Mode().sendAccountRegister();
		} else if (type == 3) {
			new Brasaria_Statistics_Mode().sendAccountLogin();
		} else if (type == 4) {
			new Brasaria_Statistics_Mode().sendAccountLogout();
		}
	}

	/** type: 6 role register, 7 role login (the log id it sends); others only keep the role. */
	public void setGameInfo(int type, Brasaria_GameInfoCallBack callBack) {
		Brasaria_OpService_GameInfo gameInfo = Brasaria_Statistics_Entry_Model.getInstance().mGameInfo;
		gameInfo.setGameServerId(callBack.getGameServerId());
		gameInfo.setRoleVipLv(callBack.getGameRoleVipLevel());
		gameInfo.setRoleName(callBack.getGameRoleName());
		gameInfo.setRoleLv(callBack.getGameRoleLevel());
		gameInfo.setRoleId(callBack.getGameRoleId());
		if (type == 6) {
			new Brasaria_Statistics_Mode().sendRoleRegisterLog();
		} else if (type == 7) {
			new Brasaria_Statistics_Mode().sendRoleLoginLog();
		}
	}

	public void stopStatistics() {
		new Brasaria_Statistics_Mode().stopHeartBeatLog();
	}

	public void sendGameInfoLog(String logId, String logKey, HashMap<String, Object> map) {
		new Brasaria_Statistics_Mode().sendGameInfoLog(logId, logKey, map);
	}
}
