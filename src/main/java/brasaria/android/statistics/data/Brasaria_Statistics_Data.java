/*
 * Holds the statistics server's config and builds the paged requests of one send. The constructor
 * restores the saved config from preferences, and saveServerLogInfo replaces it along with the log
 * type and period. DetermineLegalLog and DetermineSpecialLogs judge each log by that config.
 * getStatisticsLogsInfo fills the send list; each createStatisticsRequestPacket call then
 * subtracts its page's size from getSendingLogNumber. The url, special attribute, type and period
 * are static and shared by all instances, while the config and send list belong to each instance.
 */
package brasaria.android.statistics.data;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import brasaria.android.opservice.info.Brasaria_OpService_GameInfo;
import brasaria.android.statistics.entry.Brasaria_Statistics_Entry_Model;
import brasaria.android.statistics.info.Brasaria_Statistics_Info;

/**
 * The statistics server's config and the logs of one send.
 * The config is the server's reply, {"type", "period" (seconds), "validLogs": [log ids],
 * "logConfigs": {log id: send mode}}, kept in the app's preferences for later launches.
 */
public class Brasaria_Statistics_Data {
	private static final String PREFS = "brasaria_statistics";
	/**
	 * Logs per request page, also sent to the server as pagesize.
	 */
	private static final int PAGE_SIZE = 20;
	private static String mStatisticsUrl;
	private static String mSpecialAttr = "";
	/**
	 * Defaults of type 0 and a 300-second period; the constructor and saveServerLogInfo overwrite
	 * them for every instance.
	 */
	private static int mLogType = 0;
	private static int mLogPeriod = 300;

	private Context mContext;
	private JSONObject mConfig;// null until a config has come
	private List<JSONObject> mSendList = new ArrayList<JSONObject>();
	private int mSendingNumber = 0;

	public Brasaria_Statistics_Data(Context context) {
		mContext = context;
		try {
			// A missing or unparsable saved config leaves mConfig null, so every log counts as
			// legal and is stored only.
			String saved = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("config", null);
			mConfig = saved == null ? null : new JSONObject(saved);
		} catch (Exception e) {
			mConfig = null;
		}
		mLogType = mConfig == null ? 0 : mConfig.optInt("type", 0);
		mLogPeriod = mConfig == null ? 300 : mConfig.optInt("period", 300);
	}

	public static void setStatisticsUrl(String url) {
		mStatisticsUrl = url;
	}

	public static String getStatisticsUrl() {
		return mStatisticsUrl;
	}

	public static int getLogType() {
		return mLogType;
	}

	/** The heartbeat period in seconds. */
	public static int getLogPeriod() {
		return mLogPeriod;
	}

	public static void setSpecialAttr(String attr) {
		mSpecialAttr = attr;
	}

	public static void cleanSpecialAttr() {
		mSpecialAttr = "";
	}

	/** Until a config has come, every log is legal. */
	public boolean DetermineLegalLog(String logId) {
		if (mConfig == null) {
			return true;
		}
		JSONArray valid = mConfig.optJSONArray("validLogs");
		// Once a config exists, a missing or empty validLogs array rejects every log.
		for (int i = 0; valid != null && i < valid.length(); i++) {
			if (logId.equals(valid.optString(i))) {
				return true;
			}
		}
		return false;
	}

	/** 0 send at once, 1 store only, 2 send when the log type is 0; store only until a config has come. */
	public int DetermineSpecialLogs(String logId) {
		if (mConfig == null) {
			return 1;
		}
		JSONObject modes = mConfig.optJSONObject("logConfigs");
		// A config without logConfigs, or a log id absent from it, gives 0, send at once.
		return modes == null ? 0 : modes.optInt(logId, 0);
	}

	/**
	 * Makes the list to send: the stored rows in that state, plus the current log for the ones sent
	 * unstored (1 heartbeat, 114). Returns the rows' ids, null when there is none.
	 */
	public String[] getStatisticsLogsInfo(int logId, String key, String val, String state) {
		// Rows come oldest first, so stored logs keep their order and any current log goes last.
		List<String[]> rows = Brasaria_StatisticsDb_Option.getStatisticsInfo(mContext, state);
		mSendList.clear();
		String[] rowIds = new String[rows.size()];
		for (int i = 0; i < rows.size(); i++) {
			rowIds[i] = rows.get(i)[0];
			mSendList.add(logItem(rows.get(i)[1], rows.get(i)[2], rows.get(i)[3]));
		}
		// For these ids the current log is added without a row, so the list can outgrow rowIds;
		// e.g. 3 stored rows and a heartbeat give 3 ids and 4 logs.
		if (logId == 1 || logId == 114) {
			mSendList.add(logItem(String.valueOf(logId), key, val));
		}
		mSendingNumber = mSendList.size();
		// An empty table gives null even when one current log was added; getSendingLogNumber still
		// counts that log.
		return rowIds.length > 0 ? rowIds : null;
	}

	public int getSendingLogNumber() {
		return mSendingNumber;
	}

	/** Page index of the list as one request; counts the page off getSendingLogNumber. */
	public String createStatisticsRequestPacket(int index) {
		// Both bounds are clamped to the list size; e.g. 45 logs give pages 0..19, 20..39 and
		// 40..44, and index 3 gives an empty page that subtracts nothing.
		int from = Math.min(index * PAGE_SIZE, mSendList.size());
		int to = Math.min(from + PAGE_SIZE, mSendList.size());
		mSendingNumber -= to - from;
		Brasaria_Statistics_Entry_Model model = Brasaria_Statistics_Entry_Model.getInstance();
		Brasaria_OpService_GameInfo game = model.mGameInfo;
		JSONObject request = new JSONObject();
		try {
			JSONObject device = new JSONObject();
			device.put("deviceUniqueId", "");
			device.put("idfa", "");
			// mMapPhoneInfo is null until initPhoneInfo runs, so imei and mac fall back to empty
			// text.
			device.put("imei", Brasaria_Statistics_Info.mMapPhoneInfo == null ? "" : value(Brasaria_Statistics_Info.mMapPhoneInfo.get("p_info_imei")));
			device.put("mac", Brasaria_Statistics_Info.mMapPhoneInfo == null ? "" : value(Brasaria_Statistics_Info.mMapPhoneInfo.get("p_info_mac")));
			device.put("lauchServer", new JSONObject().put("url", value(mStatisticsUrl)));
			device.put("openuuid", "");
			device.put("sdkInfo", new JSONObject().put("platform", value(Brasaria_Statistics_Info.get_cfg_value("deviceGroupId")))
					.put("locale", value(Brasaria_Statistics_Info.get_cfg_value("localeId"))));
			request.put("device", device);

			JSONObject app = new JSONObject();
			app.put("packageName", mContext.getPackageName());
			app.put("versionName", mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName);
			app.put("gameVersion", value(game.getGameVersion()));
			app.put("gameResVersion", value(game.getGameResVersion()));
			request.put("app", app);

			JSONObject account = new JSONObject();
			account.put("accountName", model.mUserInfo == null ? "" : value(model.mUserInfo.getUserName()));
			account.put("uid", model.mUserInfo == null ? "" : value(model.mUserInfo.getUserId()));
			account.put("ucenter", new JSONObject().put("url", Brasaria_Statistics_Info.get_cfg_value("initUserUrl") + "/uMember/userLoginMgr.do"));
			request.put("account", account);

			JSONObject role = new JSONObject();
			role.put("logicDeployNodeCode", value(game.getGameServerId()));
			role.put("roleId", value(game.getRoleId()));
			role.put("roleName", value(game.getRoleName()));
			request.put("role", role);

			request.put("specAttr", mSpecialAttr);
			// Only this page's slice goes into logs; period and type are sent as text.
			request.put("logs", new JSONArray(mSendList.subList(from, to)));
			request.put("pagesize", PAGE_SIZE);
			request.put("period", String.valueOf(mLogPeriod));
			request.put("time", Brasaria_Statistics_Info.getTimeDate());
			request.put("type", String.valueOf(mLogType));
			request.put("version", "1.0");
			// The hex MD5 of the signing certificate, read through the statistics activity,
			// Base64-encoded.
			request.put("signKey", Brasaria_Statistics_Info.base64encode(Brasaria_Statistics_Info.getSign(Brasaria_Statistics_Entry_Model.mActivity)));
		} catch (Exception e) {
			// Any failure, such as an unknown package name, leaves the request with only the
			// fields put before it.
			e.printStackTrace();
		}
		return request.toString();
	}

	/** Keeps the reply when it is the server's config (it has logConfigs and validLogs). */
	public boolean saveServerLogInfo(String reply) {
		try {
			JSONObject config = new JSONObject(reply);
			// A reply without both keys is not a config and leaves the saved one in place.
			if (!config.has("logConfigs") || !config.has("validLogs")) {
				return false;
			}
			// commit writes the preferences synchronously before the in-memory config and statics
			// change.
			mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("config", reply).commit();
			mConfig = config;
			mLogType = config.optInt("type", 0);
			mLogPeriod = config.optInt("period", 300);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	private static JSONObject logItem(String id, String key, String val) {
		JSONObject item = new JSONObject();
		try {
			item.put("id", id);
			item.put("key", key);
			item.put("val", val);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return item;
	}

	private static String value(String str) {
		return str == null ? "" : str;
	}
}
