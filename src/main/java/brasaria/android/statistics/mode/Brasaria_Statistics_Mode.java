/*
 * Records statistics events (launch, heartbeat, account and role actions) as JSON strings and
 * routes each one to local storage, an HTTP upload, or both. Each public event method builds its
 * payload with a timestamp and user or game fields, creates a fresh Brasaria_Statistics_Data, and
 * calls sendStrategyLog, which chooses what to do from the log id and that data object's rules. An
 * upload marks the selected stored rows as sending and then posts packets on a background thread;
 * it deletes the rows if every packet succeeds and resets them to new if any fails. The first
 * non-empty response starts the static heartbeat thread, which calls sendHeartBeatLog on a new
 * instance every period. The other paths read the static mContext that initStatisticsLog sets.
 */
package brasaria.android.statistics.mode;

import android.content.Context;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.statistics.data.Brasaria_StatisticsDb_Option;
import brasaria.android.statistics.data.Brasaria_Statistics_Data;
import brasaria.android.statistics.entry.Brasaria_Statistics_Entry_Model;
import brasaria.android.statistics.info.Brasaria_Statistics_Info;
import brasaria.tools.android.http.Brasaria_Go_Http;
import brasaria.tools.android.logs.Logs;

public class Brasaria_Statistics_Mode {
	
	/**
	 * "0" has two roles: it is the row status for stored but unsent rows, and it is the log id of
	 * the launch event.
	 */
	private static final String DATA_ADD = "0";//数据状态：新增 
	/**
	 * "1" marks rows that are being uploaded and is also passed as the heartbeat log id in
	 * sendHeartBeatLog.
	 */
	private static final String DATA_SENDING = "1";//数据状态：正在发送中  
	private static Context mContext;
	/**
	 * These fields are static, so instances created by the heartbeat thread share the same context
	 * and heartbeat.
	 */
	private static Brasaria_Statistics_heartBeat mHeartBeat;//心跳线程类
	private Brasaria_Statistics_Data  mStatisticsData;//Brasaria_Statistics_Data
	
	/**
	 * These fields are written by sendStrategyLog and read later by Action_run on the upload
	 * thread.
	 */
	private int mLogID;//当前统计点ID
	private String mLogKey;//统计点事务名称
	private String mLogVal;//统计点JSOB字符串
	private String mReq;//请求参数
	
	public void initStatisticsLog(Context context){
		mContext = context;
		
		JSONObject jsonInit = new JSONObject();
		
		try {
			jsonInit.put("time", Brasaria_Statistics_Info.getTimeDate());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// Only stores a launch row with status new; SendInitStatistics is what uploads it.
		Brasaria_StatisticsDb_Option.addStatisticsInfo(DATA_ADD, "lauch", jsonInit.toString(), DATA_ADD, mContext); 
	}
	
	public void SendInitStatistics(String url){
		mStatisticsData = new Brasaria_Statistics_Data(mContext);
		// With a null or empty url nothing is sent, and the stored launch row stays in the table.
		if (null != url && url.length() > 0) {
			Brasaria_Statistics_Data.setStatisticsUrl(url);
			// Id "0" takes the immediate-send branch of sendStrategyLog with an empty value, so
			// the upload carries whatever rows getStatisticsLogsInfo selects.
			sendStrategyLog(DATA_ADD, "lauch", "");
        }
	}
	
	/*心跳*/
	public void sendHeartBeatLog() {
		Logs.d("info", "sendHeartBeatLog start");
		mStatisticsData = new Brasaria_Statistics_Data(mContext);
		// Id "1" skips the legality checks, and Action_run routes it to sendHeartBeatHttpData,
		// which retries.
		sendStrategyLog(DATA_SENDING, "heartbeat", "");
	} 
	
    public void sendAccountRegister() {
        JSONObject jsonRegister = new JSONObject();
        
		try {
			jsonRegister.put("time", Brasaria_Statistics_Info.getTimeDate());
			// If a put throws, the partially filled object is still sent below.
			jsonRegister.put("uid", Brasaria_Statistics_Entry_Model.getInstance().mUserInfo.getUserId());
			jsonRegister.put("loginType", Brasaria_Statistics_Entry_Model.getInstance().mUserInfo.getUserLoginType());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mStatisticsData = new Brasaria_Statistics_Data(mContext);
		sendStrategyLog("2", "account-register", jsonRegister.toString());
    }  
    
	public void sendAccountLogin() {
        JSONObject jsonLogin = new JSONObject();
        
		try {
			jsonLogin.put("time", Brasaria_Statistics_Info.getTimeDate());
			jsonLogin.put("uid", Brasaria_Statistics_Entry_Model.getInstance().mUserInfo.getUserId());
			jsonLogin.put("loginType", Brasaria_Statistics_Entry_Model.getInstance().mUserInfo.getUserLoginType());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mStatisticsData = new Brasaria_Statistics_Data(mContext);
        sendStrategyLog("3", "account-login", jsonLogin.toString());
    }
	
	public void sendAccountLogout() {
		JSONObject jsonLogout = new JSONObject();
		
		try {
			jsonLogout.put("time", Brasaria_Statistics_Info.getTimeDate());
			jsonLogout.put("uid", Brasaria_Statistics_Entry_Model.getInstance().mUserInfo.getUserId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mStatisticsData = new Brasaria_Statistics_Data(mContext);
        sendStrategyLog("4", "account-logout", jsonLogout.toString());
    } 
	
	public void sendRoleRegisterLog() { 
    	HashMap<String, Object> sAdv = new HashMap<String, Object>();
		
		try {
			sAdv.put("roleLevel", Brasaria_Statistics_Entry_Model.getInstance().mGameInfo.getRoleLv());
			sAdv.put("roleVipLevel", Brasaria_Statistics_Entry_Model.getInstance().mGameInfo.getRoleVipLv());
		} catch ( Exception e) {
			e.printStackTrace();
		} 
		
		// sendGameInfoLog adds the time, the uid and any role or server fields that are set.
		sendGameInfoLog("6", "role-register", sAdv);
    }  
    
    
    public void sendRoleLoginLog() {
    	HashMap<String, Object> sAdv = new HashMap<String, Object>();
    	
    	try {
    		sAdv.put("roleLevel", Brasaria_Statistics_Entry_Model.getInstance().mGameInfo.getRoleLv());
    		sAdv.put("roleVipLevel", Brasaria_Statistics_Entry_Model.getInstance().mGameInfo.getRoleVipLv());
    	} catch ( Exception e) {
    		e.printStackTrace();
    	} 
    	
    	sendGameInfoLog("7", "role-login", sAdv);
    }
	
	public void sendGameInfoLog(String logid, String logkey, HashMap<String, Object> sAdv) {
		try {
			// An empty map sends nothing. The role methods leave the map empty only when their
			// first put throws.
			if (!sAdv.isEmpty()) {
				JSONObject jsonGameInfo = new JSONObject();
				Iterator<String> iterator = sAdv.keySet().iterator();
				
				while (iterator.hasNext()) {
					String key = iterator.next();
					Object value = sAdv.get(key);
					try {
						jsonGameInfo.put(key, value);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				jsonGameInfo.put("time", Brasaria_Statistics_Info.getTimeDate());
				jsonGameInfo.put("uid", Brasaria_Statistics_Entry_Model.getInstance().mUserInfo.getUserId());
				
				// Role id, server id and role name are added only when IsNull returns false, so
				// unset values are left out rather than sent.
				if (!Brasaria_Statistics_Info.IsNull(Brasaria_Statistics_Entry_Model.getInstance().mGameInfo.getRoleId())) {
					jsonGameInfo.put("roleId", Brasaria_Statistics_Entry_Model.getInstance().mGameInfo.getRoleId());
				}
				
				if (!Brasaria_Statistics_Info.IsNull(Brasaria_Statistics_Entry_Model.getInstance().mGameInfo.getGameServerId())) {
					jsonGameInfo.put("logicDeployNodeCode", Brasaria_Statistics_Entry_Model.getInstance().mGameInfo.getGameServerId());
				}
				
				if (!Brasaria_Statistics_Info.IsNull(Brasaria_Statistics_Entry_Model.getInstance().mGameInfo.getRoleName())) {
					jsonGameInfo.put("roleName", Brasaria_Statistics_Entry_Model.getInstance().mGameInfo.getRoleName());
				}
				
				String gameInfo = jsonGameInfo.toString();
				
		        mStatisticsData = new Brasaria_Statistics_Data(mContext);
		        sendStrategyLog(logid, logkey, gameInfo);	
			}
		} catch(Exception e) {
			
		}
    }
	
    /**
	 * 设置全局特殊属性
	 * 
	 * @param map
	 */
	public void setSpecialAttributes(HashMap<String, String> map) {
		// An empty map leaves str empty, and setSpecialAttr is still called with it.
		String str = "";

		if (!map.isEmpty()) {
			JSONObject jsonAttribute = new JSONObject();
			Iterator<String> iterator = map.keySet().iterator();
			while (iterator.hasNext()) {
				String key = iterator.next();
				String value = map.get(key);
				try {
					jsonAttribute.put(key, value);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			str = jsonAttribute.toString();
		}

		Brasaria_Statistics_Data.setSpecialAttr(str);
	}
	
	public void cleanSpecialAttributes() {
		Brasaria_Statistics_Data.cleanSpecialAttr();
	}
	
	/*停止心跳*/
	public void stopHeartBeatLog() {
		// The heartbeat exists only after an upload has received a non-empty response.
		if (null != mHeartBeat) {
			mHeartBeat.DestroyStatisticsHeartBeat();
		}
	}
	
	 /**
	  * Ids 0, 1 and 114 bypass every check and send at once. Otherwise, a log type of 9 stops the
	  * heartbeat and drops the event. An event that DetermineLegalLog rejects is dropped. For the
	  * rest, DetermineSpecialLogs decides: 0 stores and sends, 1 only stores, 2 stores and sends
	  * only when the log type is 0, and any other value drops the event. Example: account-login
	  * (id 3) under log type 5 with result 2 is stored as new and not sent. A non-numeric id makes
	  * Integer.valueOf throw.
	  */
	 private void sendStrategyLog(String log_id, String key, String val) {
    	
		int log_type = Brasaria_Statistics_Data.getLogType();
		int log_id_int = Integer.valueOf(log_id); 
		
		mLogKey = key;
		mLogVal = val;
		// These values must be set before the thread starts, because Action_run reads mLogID when
		// it runs.
		mLogID = log_id_int;
		
		if (log_id_int == 0 || log_id_int == 1 || log_id_int == 114) {
			sendStatisticsRequest(log_id_int); 
        } else if(log_type == 9){
        	stopHeartBeatLog();
        }else { 
            if (!mStatisticsData.DetermineLegalLog(log_id)) { 
                return;
            }
            
            int determineSpecialLog = mStatisticsData.DetermineSpecialLogs(log_id);
            
            switch (determineSpecialLog) {
                case 0: 
                	Brasaria_StatisticsDb_Option.addStatisticsInfo(log_id, mLogKey, mLogVal, DATA_ADD, mContext);
                    sendStatisticsRequest(log_id_int); 
                    break;
                case 1: 
                	Brasaria_StatisticsDb_Option.addStatisticsInfo(log_id, mLogKey, mLogVal, DATA_ADD, mContext); 
                    break;
                    
                case 2: 
                	Brasaria_StatisticsDb_Option.addStatisticsInfo(log_id, mLogKey, mLogVal, DATA_ADD, mContext);
                    
                    if (log_type == 0) {
                        sendStatisticsRequest(log_id_int);//发送线程
                    }
                    
                    break;
                    
                default:
                    break;
            } 
        }
    }
	
	private Runnable Action_run = new Runnable() {
		
		@Override
		public void run() {
			// mLogID is read when the thread runs, so id 1 uses the retrying heartbeat sender and
			// every other id uses SendHttpData.
			if(mLogID == 1){
				sendHeartBeatHttpData(mLogID);
			}else{
				SendHttpData(mLogID);
			}
		}
	};
	
	private String[] mSendingRowIds = null;
	private void sendStatisticsRequest(int log_id) { 
		
		// The returned row ids are marked as sending, and the sender later deletes them on success
		// or resets them to new on failure.
		mSendingRowIds = mStatisticsData.getStatisticsLogsInfo(mLogID, mLogKey, mLogVal, DATA_ADD);
		
     	if( mSendingRowIds != null){ 
     		Brasaria_StatisticsDb_Option.updataStatisticsInfoMore(mContext, mSendingRowIds, DATA_SENDING);
     	} 
		
		// The upload runs on its own thread, so this method returns without waiting for the
		// network.
		new Thread(Action_run).start();

    }
	
	private void SendHttpData(int log_id) { 
		Logs.i("info", "statistics SendHttpData logid =" + log_id +",lognum=" + mStatisticsData.getSendingLogNumber());
		int listIndex = 0;
		// Each pass builds packet listIndex (0, 1, 2 for three packets), posts it, and passes the
		// reply to saveServerLogInfo. The loop ends when the data object's sending count reaches
		// zero.
		while (mStatisticsData.getSendingLogNumber() > 0) {
			mReq = mStatisticsData.createStatisticsRequestPacket(listIndex);
			String resp = sendHttpRequest();
			// Only the first non-empty reply creates the heartbeat, because later replies find
			// mHeartBeat already set.
			if (!Brasaria_Statistics_Entry_Model.IsNull(resp) && null == mHeartBeat) {//发送新的心跳
				mHeartBeat = new Brasaria_Statistics_heartBeat();
	        	mHeartBeat.CreateStatisticsHeartBeat();
	        }

			// A null reply, or one that saveServerLogInfo rejects, resets the batch to new and
			// stops, which leaves the rows for a later send. The rows are deleted only when the
			// loop finishes.
			if (resp != null) {
				if (!mStatisticsData.saveServerLogInfo(resp)) {
					if( mSendingRowIds != null){ 
						Brasaria_StatisticsDb_Option.updataStatisticsInfoMore(mContext, mSendingRowIds, DATA_ADD);
					}
					
					return;
				}
			} else {
				if( mSendingRowIds != null){ 
					Brasaria_StatisticsDb_Option.updataStatisticsInfoMore(mContext, mSendingRowIds, DATA_ADD);
				}
				
				return;
			}
			listIndex += 1;
		}
		
		if( mSendingRowIds != null){ 
			Brasaria_StatisticsDb_Option.deleteStatisticsInfoMore(mContext, mSendingRowIds);
		}
	}
	
	private void sendHeartBeatHttpData(int log_id) { 
		int listIndex = 0;
		while (mStatisticsData.getSendingLogNumber() > 0) {
			String req = mStatisticsData.createStatisticsRequestPacket(listIndex);  
			String resp = sendHeartRequest(req);
			
			int count = 0;
			// This allows up to two retries five seconds apart, so at worst there are three
			// attempts over about ten seconds. An interrupt ends the retries early.
			while (resp == null && count < 2) {
				try {
					Thread.sleep(5000);
					resp = sendHeartRequest(req);
					count += 1;
				} catch (InterruptedException e) {
					e.printStackTrace(); 
					break;
				}
			} 

			if (resp != null) {
				if (!mStatisticsData.saveServerLogInfo(resp)) {
					if( mSendingRowIds != null){ 
						Brasaria_StatisticsDb_Option.updataStatisticsInfoMore(mContext, mSendingRowIds, DATA_ADD);
					}
					return;
				}
			} else {
				if( mSendingRowIds != null){ 
					Brasaria_StatisticsDb_Option.updataStatisticsInfoMore(mContext, mSendingRowIds, DATA_ADD);
				}
				
				return;
			}
			listIndex += 1;
		}
		
		if( mSendingRowIds != null){ 
			Brasaria_StatisticsDb_Option.deleteStatisticsInfoMore(mContext, mSendingRowIds);
		}
	}
	
	/**
	 * Sends the packet passed in, while sendHttpRequest sends the mReq field. Any exception
	 * becomes null, which callers treat as a failed send.
	 */
	private String sendHeartRequest(String req) { 
		String strRet = null;
		String url = Brasaria_Statistics_Data.getStatisticsUrl();
		try {
			Brasaria_Go_Http go = new Brasaria_Go_Http(mContext);
			strRet = go.Get_HttpString(url, req, false, false, Brasaria_Statistics_Info.getHeader(), 0);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} 
		return strRet;
	} 

	private String sendHttpRequest() { 
		String strRet = null;
		String url = Brasaria_Statistics_Data.getStatisticsUrl();
		
		try {
			Brasaria_Go_Http go = new Brasaria_Go_Http(mContext);
			strRet = go.Get_HttpString(url, mReq, false, false, Brasaria_Statistics_Info.getHeader(), 0);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		
		return strRet;
	}
}
