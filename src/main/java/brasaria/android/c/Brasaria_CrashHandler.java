/*
 * Captures uncaught Java exceptions and native crash reports, turns each into a JSON log record,
 * and posts it to a statistics server, keeping failed Java-side uploads on external storage for a
 * later retry. init installs the singleton as the default uncaught handler, loads configuration
 * from one of two sources, derives the upload host and starts a delayed retry thread. Java crashes
 * pass through uncaughtException, handleException, sendCatchInfo, sendCrashLogs and sendLogs,
 * whose callback deletes or persists the record. Native crash descriptors (.tmp files under the
 * crash directory) are found by CheackCrash, read by CrashDataPrase and uploaded with a zipped
 * dump by sendUploadfileReuest. The URL, host, id and context fields are shared singleton state,
 * so init or CheackCrash must run before any send can build a complete record.
 */
package brasaria.android.c;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import brasaria.android.statistics.entry.Brasaria_Statistics_Entry_Model;
import brasaria.android.statistics.info.Brasaria_Statistics_Info;
import brasaria.tools.android.http.Brasaria_Go_Http;
import brasaria.tools.android.logs.Logs;

public class Brasaria_CrashHandler implements Thread.UncaughtExceptionHandler {

    public static final String TAG = "CrashHandler";
    /**
     * Created lazily by getInstance and reused by the static entry points, which all reach state
     * through it.
     */
    private static Brasaria_CrashHandler instance = null; // 单例模式
    /**
     * Handler that was installed before init replaced it; uncaughtException forwards to it, and
     * does nothing at all while it is null.
     */
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    /**
     * Crash directory (SD card path plus "/brasaria_crash/"), set by init or CheackCrash; it stays
     * null until one of them runs, and isInCrashDir then rejects every file.
     */
    private static String File_Path;
    /**
     * Path appended to mHost to form the multipart upload endpoint used for native dump files.
     */
    private static String upFile_Path = "/logmonitor/sdk/upload/crash";

    /**
     * User-center URL (initUserUrl plus the login path), reported as account.ucenter.url in every
     * request envelope.
     */
    private String mAUrl;
    /**
     * Statistics endpoint that receives JSON log envelopes; its host part also becomes mHost.
     */
    private String mSUrl;
    private String mHost;
    
    public String mServiceId;
    public String mChannelId;
    public String mDeviceGroupId;
    public String mLocaleId;
    private String mCpuABI;

    private Context mContext;// 程序的Context对象
    /** SimpleDateFormat seconds */
    private DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * 0 until the one-time configuration in init or CheackCrash has run, then 1; both check it so
     * configuration is loaded once per process.
     */
    private int mInitFlag = 0;
    /**
     * Set after the first Java crash is reported, so any later uncaught exception in the same
     * process skips reporting and goes straight to the saved handler.
     */
    private boolean isSended;
    /**
     * Chunk size for streaming the zip into the upload and for reading persisted log files.
     */
    private static final int BUFFER = 1024;

    /**
     * synchronized so that two threads calling it first at the same time still share one instance.
     */
    public static synchronized Brasaria_CrashHandler getInstance() {
        if (instance == null) {
            instance = new Brasaria_CrashHandler();
        }
        return instance;
    }

    private Brasaria_CrashHandler() {
    }

    /**
     * mContext is replaced on every call, but everything else runs only on the first call, while
     * mInitFlag is 0.
     */
    public void init(Context context) {
        mContext = context;
        if (mInitFlag == 0) {
            // A missing native library throws UnsatisfiedLinkError here, so the handler is never
            // installed and the rest of init does not run.
            System.loadLibrary("dumpcrash");
            isSended = false;
            File_Path = Brasaria_Statistics_Info.GetSDCardPath() + "/brasaria_crash/";
            Log.i(TAG, "CrashFilePath == " + File_Path);
            mCpuABI = Brasaria_CrashInfo.getInstance(mContext).GetCpuABI();
            Log.i(TAG, "mCpuABI == " + mCpuABI);
            // The current default is saved before being replaced so uncaughtException can chain to
            // it afterwards.
            mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);

            // With a statistics activity present, the ids come from Brasaria_Statistics_Info;
            // otherwise they come from Brasaria_CrashInfo, the same source CheackCrash uses.
            if (Brasaria_Statistics_Entry_Model.mActivity != null) {
                mSUrl = Brasaria_Statistics_Info.get_cfg_value("initStatisticsUrl");
                Log.i(TAG, "mSUrl == " + mSUrl);

                // String concatenation turns a null initUserUrl into the text "null" followed by
                // the path, so mAUrl is never null here.
                mAUrl = Brasaria_Statistics_Info.get_cfg_value("initUserUrl") + "/uMember/userLoginMgr.do";
                Log.i(TAG, "mAUrl == " + mAUrl);

                mServiceId = Brasaria_Statistics_Info.get_cfg_value("serviceId");
                mChannelId = Brasaria_Statistics_Info.get_cfg_value("channelId");
                mLocaleId = Brasaria_Statistics_Info.get_cfg_value("localeId");
                mDeviceGroupId = Brasaria_Statistics_Info.get_cfg_value("deviceGroupId");
            } else {
                mSUrl = Brasaria_CrashInfo.getInstance(mContext).get_cfg_value("initStatisticsUrl");
                Log.i(TAG, "mSUrl == " + mSUrl);

                mAUrl = Brasaria_CrashInfo.getInstance(mContext).get_cfg_value("initUserUrl") + "/uMember/userLoginMgr.do";
                Log.i(TAG, "mAUrl == " + mAUrl);

                mServiceId = Brasaria_CrashInfo.getInstance(mContext).get_cfg_value("serviceId");
                mChannelId = Brasaria_CrashInfo.getInstance(mContext).get_cfg_value("channelId");
                mLocaleId = Brasaria_CrashInfo.getInstance(mContext).get_cfg_value("localeId");
                mDeviceGroupId = Brasaria_CrashInfo.getInstance(mContext).get_cfg_value("deviceGroupId");
            }
            if (mSUrl != null) {
                String shost = mSUrl.substring(7);
                int nPos = shost.indexOf("/");
                if (nPos <= 0)
                    nPos = shost.length();
                mHost = shost.substring(0, nPos);
            }
            // The flag is set before reSendLogs, whose thread later calls CheackCrash, which then
            // skips reloading the configuration.
            mInitFlag = 1;
            reSendLogs();
        }
    }

    /**
     * handleException returns false on every path, so whenever a saved handler exists it runs
     * after the report and the three-second wait.
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        if (mDefaultHandler != null) {
            boolean handled = handleException(ex);
            if (!handled) {
                mDefaultHandler.uncaughtException(thread, ex);
            }
        }
    }

    /**
     * Sends a crash message and detail as type 0, which CreateCrashLogs labels
     * brasaria_AndroidNative, then blocks the caller three seconds so the background upload thread
     * has time to post.
     */
    public static void sendNavtiveCrashLogs(String crashmsg, String crashdetail) {
        // Without a context the record cannot be built, because CreateCrashLogs reads the package
        // name from mContext.
        if (getInstance().mContext == null)
            return;

        getInstance().sendCrashLogs(crashmsg, crashdetail, 0);
        try {
            Thread.sleep(3000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports the exception at most once per process and always returns false, so the caller still
     * hands the exception on.
     */
    private boolean handleException(Throwable ex) {
        boolean result = false;
        if (ex == null || isSended) {
            return result;
        }
        if (mContext == null)
            return result;

        sendCatchInfo(ex);

        isSended = true;
        // The upload runs on its own thread; the three-second pause gives it time to post before
        // control passes to the saved default handler.
        try {
            Thread.sleep(3000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Uploads one native dump: the record's detail is the dump's path and its time is the time
     * taken from the descriptor, and both the JSON envelope and the zipped file go out on a new
     * thread.
     */
    public static void sendNavtiveFileCrashLogs(String crashmsg, final String filename, String strtime) {
        if (getInstance().mContext == null)
            return;

        final String logs = getInstance().CreateCrashLogs(crashmsg, filename, strtime, 2);

        Log.i(TAG, "sendNavtiveFileCrashLogs filename =" + filename + ", logCrashTime =" + strtime);

        new Thread(new Runnable() {
            public void run() {
                String req = getInstance().createRequestData(logs);
                getInstance().sendUploadfileReuest(req, filename);
            }
        }).start();
    }

    /**
     * Although an instance method, it works on the singleton; it sets the context, loads
     * configuration only from Brasaria_CrashInfo if init has not run, then sends every .tmp
     * descriptor found under the crash directory.
     */
    public void CheackCrash(Context mcontext) {
        getInstance().mContext = mcontext;
        Log.i(TAG, " CheackCrash mInitFlag = " + getInstance().mInitFlag);
        if (getInstance().mInitFlag == 0) {
            File_Path = Brasaria_Statistics_Info.GetSDCardPath() + "/brasaria_crash/";
            getInstance().mSUrl = Brasaria_CrashInfo.getInstance(mcontext).get_cfg_value("initStatisticsUrl");
            Log.i(TAG, "CheackCrash mSUrl == " + getInstance().mSUrl);

            getInstance().mAUrl = Brasaria_CrashInfo.getInstance(mcontext).get_cfg_value("initUserUrl") + "/uMember/userLoginMgr.do";
            Log.i(TAG, "CheackCrash mAUrl == " + getInstance().mAUrl);

            getInstance().mServiceId = Brasaria_CrashInfo.getInstance(mcontext).get_cfg_value("serviceId");
            getInstance().mChannelId = Brasaria_CrashInfo.getInstance(mcontext).get_cfg_value("channelId");
            getInstance().mLocaleId = Brasaria_CrashInfo.getInstance(mcontext).get_cfg_value("localeId");
            getInstance().mDeviceGroupId = Brasaria_CrashInfo.getInstance(mcontext).get_cfg_value("deviceGroupId");

            // Same host derivation as in init, for when this path is the first to configure the
            // handler.
            if (getInstance().mSUrl != null) {
                String shost = getInstance().mSUrl.substring(7);
                int nPos = shost.indexOf("/");
                if (nPos <= 0)
                    nPos = shost.length();
                getInstance().mHost = shost.substring(0, nPos);
            }
            getInstance().mInitFlag = 1;

        }

        File file = new File(File_Path);
        // getFiles returns null when the directory is missing, unreadable or empty, in which case
        // nothing is sent.
        List<File> filelist = getInstance().getFiles(file, "tmp");
        if (filelist != null) {
            Log.i(TAG, " CheackCrash file size =" + filelist.size());
            for (int i = 0; i < filelist.size(); i++) {
                File ifile = filelist.get(i);
                getInstance().CrashDataPrase(ifile);
            }

        }
    }

    /**
     * Builds the detail text from the full stack trace, then prints each cause again as its own
     * trace, and sends it as a Java crash (type 1).
     */
    private void sendCatchInfo(Throwable ex) {

        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        ex.printStackTrace(printWriter);
        Throwable cause = ex.getCause();
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        printWriter.close();
        String crashmsg = writer.toString();
        Log.i(TAG, "-------------------------------------------------");
        Log.i(TAG, crashmsg);
        Log.i(TAG, "-------------------------------------------------");

        // If getMessage() returns null, org.json drops the "message" key rather than storing a
        // null.
        sendCrashLogs(ex.getMessage(), crashmsg, 1);
    }

    /**
     * Uploads on a new thread with bdelfile false, so a failed send makes the callback write the
     * record to external storage for reSendLogs.
     */
    private void sendCrashLogs(String crashmsg, String crashdetail, int jtype) {
        final String logs = CreateCrashLogs(crashmsg, crashdetail, "", jtype);

        new Thread(new Runnable() {
            public void run() {
                sendLogs(logs, mCrashCallBack, false, null);
            }
        }).start();
    }

    /**
     * Produces {"id","key","val"}, where val is the inner crash object serialized to a string; it
     * returns an empty string if building the JSON throws.
     */
    private String CreateCrashLogs(String crashmsg, String crashdetail, String strtime, int jtype) {
        String mreq = "";
        JSONObject val = new JSONObject();
        JSONObject jsonobject = new JSONObject();
        try {

            // File-based native crashes pass their recorded time; the other callers pass "", so
            // the current time is used.
            if (!Brasaria_Statistics_Info.IsNull(strtime))
                jsonobject.put("time", strtime);
            else
                jsonobject.put("time", Brasaria_Statistics_Info.getTimeDate());

            // Only mUserInfo is checked, yet mGameInfo is then read, so this branch relies on game
            // info being set whenever user info is.
            if (Brasaria_Statistics_Entry_Model.getInstance().mUserInfo != null) {
                jsonobject.put("uid", isStringNull(Brasaria_Statistics_Entry_Model.getInstance().mUserInfo.getUserId()));
                jsonobject.put("logicDeployNodeCode", isStringNull(Brasaria_Statistics_Entry_Model.getInstance().mGameInfo.getGameServerId()));
                jsonobject.put("roleId", isStringNull(Brasaria_Statistics_Entry_Model.getInstance().mGameInfo.getRoleId()));
                jsonobject.put("roleName", isStringNull(Brasaria_Statistics_Entry_Model.getInstance().mGameInfo.getRoleName()));
            } else {
                jsonobject.put("uid", "");
                jsonobject.put("logicDeployNodeCode", "");
                jsonobject.put("roleId", "");
                jsonobject.put("roleName", "");
            }

            jsonobject.put("triggerService", mServiceId);
            jsonobject.put("triggerChannel", mChannelId);
            jsonobject.put("triggerLocale", mLocaleId);

            // Types 0 and 2 come from native crashes; for type 1 a trace containing "at
            // brasaria.android.c.X" is labelled brasaria_AndroidSDK, and any other trace
            // brasaria_AndroidGame.
            if (jtype == 0 || jtype == 2) {
                jsonobject.put("code", "brasaria_AndroidNative");
            } else {
                if (crashdetail != null && crashdetail.contains("brasaria.android.")) {
                    jsonobject.put("code", "brasaria_AndroidSDK");
                } else {
                    jsonobject.put("code", "brasaria_AndroidGame");
                }
            }
            jsonobject.put("message", crashmsg);
            jsonobject.put("detail", crashdetail);

            String seq = "";
            // Type 2 (file-based native dump) is reported under id 11002 and key
            // sdk-crash-android; types 0 and 1 use id 110 and key sdk-crash.
            if (jtype == 2) {
                jsonobject.put("packageName", mContext.getPackageName());
                jsonobject.put("cpuabi", mCpuABI);
                seq = "11002";
                val.put("id", seq);
                val.put("key", "sdk-crash-android");
            } else {
                jsonobject.put("packageName", mContext.getPackageName());
                jsonobject.put("cpuabi", mCpuABI);
                seq = "110";
                val.put("id", seq);
                val.put("key", "sdk-crash");
            }

            val.put("val", jsonobject.toString());
            mreq = val.toString();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return mreq;
    }

    /**
     * Parses the record back into a JSON object and wraps it as the only element of "logs" in an
     * envelope carrying device, account, role and signature data; an unparsable record, including
     * the "" from a failed CreateCrashLogs, ends in the catch and yields "".
     */
    private String createRequestData(String context) {
        String mreq = "";
        JSONObject jsonobject = new JSONObject();
        try {
            JSONArray alogs = new JSONArray();
            JSONObject item = new JSONObject(context);
            alogs.put(item);

            JSONObject account = new JSONObject();
            JSONObject role = new JSONObject();
            jsonobject.put("device", getDeviceObject());
            // Account and role fields fall back to empty strings when no user is known, so the
            // envelope always has the same keys.
            if (Brasaria_Statistics_Entry_Model.getInstance().mUserInfo != null) {
                account.put("accountName", isStringNull(Brasaria_Statistics_Entry_Model.getInstance().mUserInfo.getUserName()));
                account.put("uid", isStringNull(Brasaria_Statistics_Entry_Model.getInstance().mUserInfo.getUserId()));

                role.put("logicDeployNodeCode", isStringNull(Brasaria_Statistics_Entry_Model.getInstance().mGameInfo.getGameServerId()));
                role.put("roleId", isStringNull(Brasaria_Statistics_Entry_Model.getInstance().mGameInfo.getRoleId()));
                role.put("roleName", isStringNull(Brasaria_Statistics_Entry_Model.getInstance().mGameInfo.getRoleName()));
            } else {
                account.put("accountName", "");
                account.put("uid", "");

                role.put("logicDeployNodeCode", "");
                role.put("roleId", "");
                role.put("roleName", "");
            }

            JSONObject ucenter = new JSONObject();
            ucenter.put("url", mAUrl);
            account.put("ucenter", ucenter);

            jsonobject.put("account", account);
            jsonobject.put("role", role);
            jsonobject.put("specAttr", "");

            jsonobject.put("logs", alogs);
            jsonobject.put("pagesize", 20);
            jsonobject.put("period", "300");

            jsonobject.put("time", Brasaria_Statistics_Info.getTimeDate());

            jsonobject.put("type", "0");
            jsonobject.put("version", "1.0");

            // Signature string derived from the statistics activity and base64-encoded by
            // Brasaria_Statistics_Info.
            jsonobject.put("signKey", Brasaria_Statistics_Info.base64encode(Brasaria_Statistics_Info.getSign(Brasaria_Statistics_Entry_Model.mActivity)));

            mreq = jsonobject.toString();

        } catch (Exception e) {
            e.printStackTrace();
            Logs.e(TAG, "createRequestData Exception e = " + e);
        }
        return mreq;
    }

    /**
     * bflag is success; on failure mreq is the record to keep (null on success); bdelfile tells
     * whether the record was read from a persisted file, and delfile is that file.
     */
    public interface CrashCallBack {
        void CallBack(boolean bflag, String mreq, boolean bdelfile, File delfile);
    }

    /**
     * Counts as success only when the response contains both "logConfigs" and "validLogs"; a null
     * response from a network error counts as failure. The callback gets the bare record rather
     * than the envelope, so a retry rebuilds the envelope with a fresh time and device data.
     */
    private void sendLogs(String mreq, CrashCallBack mcallback, boolean bdelfile, File delfile) {
        String jsonLogs = createRequestData(mreq);

        String res = sendHttpRequest(jsonLogs);

        if (res == null || !res.contains("logConfigs") || !res.contains("validLogs")) {
            mcallback.CallBack(false, mreq, bdelfile, delfile);
        } else {
            mcallback.CallBack(true, null, bdelfile, delfile);
        }
    }

    /**
     * Success on a persisted file deletes it; failure on a fresh record writes it to a new file;
     * failure on a persisted file leaves it for the next retry; success on a fresh record needs
     * nothing.
     */
    private CrashCallBack mCrashCallBack = new CrashCallBack() {
        @Override
        public void CallBack(boolean bflag, String mreq, boolean bdelfile, File delfile) {
            if (bflag) {
                if (bdelfile) {
                    if (delfile != null)
                        delfile.delete();
                }
            } else {
                if (!bdelfile && mreq != null) {
                    try {
                        long timestamp = System.currentTimeMillis();
                        String time = formatter.format(new Date());
                        // The millisecond suffix keeps names distinct when two failures fall in
                        // the same second of the formatted time.
                        String fileName = "crash-" + time + "-" + timestamp + ".log";

                        // When external storage is not mounted the failed record is not stored
                        // anywhere.
                        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                            String sEPath = Environment.getExternalStorageDirectory().getAbsolutePath();
                            sEPath += "/DCIM/data/o_our/carshLogFile" + File.separator;

                            File md = new File(sEPath);
                            if (!md.exists())
                                md.mkdirs();

                            FileOutputStream fos = new FileOutputStream(sEPath + fileName);
                            fos.write(mreq.getBytes());
                            fos.close();

                            Log.i(TAG, "CrashFilePath = " + sEPath + fileName);
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "an error occured while writing file...", e);
                    }
                }
            }
        }
    };

    /**
     * Uses the IMEI and MAC cached in the statistics phone-info map when it exists, otherwise asks
     * Brasaria_CrashInfo; the other identifiers are sent empty.
     */
    private JSONObject getDeviceObject() {
        JSONObject deviceInfo = new JSONObject();
        try {
            JSONObject sdkInfo = new JSONObject();

            deviceInfo.put("deviceUniqueId", "");
            deviceInfo.put("idfa", "");
            if (Brasaria_Statistics_Info.mMapPhoneInfo != null) {
                deviceInfo.put("imei", isStringNull(Brasaria_Statistics_Info.mMapPhoneInfo.get("p_info_imei")));
                deviceInfo.put("mac", isStringNull(Brasaria_Statistics_Info.mMapPhoneInfo.get("p_info_mac")));
            } else {
                deviceInfo.put("imei", Brasaria_CrashInfo.getInstance(mContext).getPhoneIMEI());
                deviceInfo.put("mac", Brasaria_CrashInfo.getInstance(mContext).getPhoneMAC());
            }
            JSONObject lauchServer = new JSONObject();
            lauchServer.put("url", mSUrl);
            deviceInfo.put("lauchServer", lauchServer);
            deviceInfo.put("openuuid", "");

            sdkInfo.put("platform", mDeviceGroupId);
            sdkInfo.put("locale", mLocaleId);
            deviceInfo.put("sdkInfo", sdkInfo);

        } catch (Exception e) {
            e.printStackTrace();
            Logs.e(TAG, "getDeviceObject Exception e = " + e);
        }
        return deviceInfo;
    }

    private String sendUploadfileReuest(String mreq, String orgfileName) {
        Log.i(TAG, "sendUploadfileReuest mreq =" + mreq);
        HttpURLConnection conn = null;
        String str = "";
        String newFile = "";
        try {
            String strPath = "http://" + mHost + upFile_Path;
            URL url = new URL(strPath);

            conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(30000);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("connection", "keep-alive");
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setRequestProperty("Content-Type", "multipart/form-data;" + "boundary=" + "itcast");
            HashMap<String, String> header = null;
            // Same header-source rule as sendHttpRequest: Brasaria_CrashInfo headers unless both
            // the phone-info map and game info are set.
            if (Brasaria_Statistics_Info.mMapPhoneInfo == null || Brasaria_Statistics_Entry_Model.getInstance().mGameInfo == null)
                header = Brasaria_CrashInfo.getInstance(mContext).getHeader();
            else
                header = Brasaria_Statistics_Info.getHeader();
            if (header != null && header.size() > 0) {
                for (String key : header.keySet()) {
                    conn.setRequestProperty(key, header.get(key));
                }
            }

            DataOutputStream output = new DataOutputStream(conn.getOutputStream());
            StringBuffer sb = new StringBuffer("--" + "itcast");
            StringBuffer sb_end = new StringBuffer("\r\n" + "--" + "itcast" + "--" + "\r\n");
            sb.append("\r\n");
            sb.append("Content-Disposition: form-data; name=\"").append("jsonStr").append("\"").append("\r\n");

            sb.append("\r\n");
            sb.append(mreq).append("\r\n");
            sb.append("--").append("itcast");

            output.write(sb.toString().getBytes());

            // Drops a four-character extension: "/x/brasaria_crash/a.dmp" gives stem
            // "/x/brasaria_crash/a" and zip "/x/brasaria_crash/a.zip"; the stem also names the
            // .tmp and .dmp files removed after a 200 response.
            String tmpFile = orgfileName.substring(0, orgfileName.length() - 4);
            newFile = tmpFile + ".zip";
            File zipFile = new File(newFile);
            Brasaria_ZipUtil.compress(new File(orgfileName), zipFile);

            // A failed compression leaves no zip, so the request is abandoned with only the JSON
            // part written and the local crash files are kept for a later CheackCrash.
            if (zipFile.exists() && zipFile.isFile()) {
                StringBuffer filesb = new StringBuffer();

                filesb.append("\r\n");
                filesb.append("--").append("itcast").append("\r\n");
                filesb.append("Content-Disposition: form-data; name=\"" + "uploadFile" + "\"; filename=\"" + tmpFile + "\"" + "\r\n");
                filesb.append("Content-Type: application/octet-stream; charset=" + "UTF-8" + "\r\n");
                filesb.append("\r\n");

                output.write(filesb.toString().getBytes());

                int j = 0;
                byte data[] = new byte[BUFFER];
                InputStream is = new FileInputStream(zipFile);
                while ((j = is.read(data)) != -1) {
                    output.write(data, 0, j);
                }

                is.close();

                // The temporary zip is removed as soon as it has been streamed, whatever the
                // server answers.
                File delfile = new File(newFile);
                if (delfile.exists())
                    delfile.delete();

                output.write(sb_end.toString().getBytes());

                output.flush();
                output.close();

                // Reading the response code completes the request; any status other than 200
                // leaves the .tmp and .dmp files in place to be retried.
                int code = conn.getResponseCode();
                Log.i(TAG, "postZipFile code  == " + code);

                // the crash data was accepted: drop the local crash files
                if (code == 200) {
                    File tmp = new File(tmpFile + ".tmp");
                    if (tmp.exists())
                        tmp.delete();
                    tmp = new File(tmpFile + ".dmp");
                    if (tmp.exists())
                        tmp.delete();
                }
                conn.disconnect();
            } else {
                Logs.i(TAG, "sendUploadfileReuest create zipfile error");
                conn.disconnect();
                if (zipFile.exists())
                    zipFile.delete();
            }
        } catch (Exception e) {
            Log.i(TAG, "sendUploadfileReuest e =" + e);
            e.printStackTrace();
            if (conn != null)
                conn.disconnect();
            // Cleans up a partially created zip when any step, including the connection, throws.
            File zipFile = new File(newFile);
            if (zipFile.exists())
                zipFile.delete();

        }

        return str;
    }

    /**
     * Posts the envelope to mSUrl through Brasaria_Go_Http and returns the response text, or null
     * if the call throws, which sendLogs treats as failure.
     */
    private String sendHttpRequest(String mreq) {
        String res = null;
        try {
            Log.i(TAG, "sendHttpRequest, req == " + mreq);
            Brasaria_Go_Http client = new Brasaria_Go_Http(mContext);
            if (Brasaria_Statistics_Info.mMapPhoneInfo == null || Brasaria_Statistics_Entry_Model.getInstance().mGameInfo == null) {
                res = client.Get_HttpString(mSUrl, mreq, false, false,
                        Brasaria_CrashInfo.getInstance(mContext).getHeader(), 0);
            } else {
                res = client.Get_HttpString(mSUrl, mreq, false, false, Brasaria_Statistics_Info.getHeader(),
                        0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.i(TAG, "sendHttpRequest, res == " + res);

        return res;

    }

    /**
     * After a 60-second delay, resends every persisted record with bdelfile true, so each success
     * deletes its file, then runs CheackCrash for pending native dumps; an exception stops the
     * remaining files and the CheackCrash call.
     */
    private void reSendLogs() {
        new Thread(new Runnable() {
            public void run() {
                try {
                    Thread.sleep(60000);
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        String sEPath = Environment.getExternalStorageDirectory().getAbsolutePath();
                        sEPath += "/DCIM/data/o_our/carshLogFile" + File.separator;

                        File md = new File(sEPath);
                        if (!md.exists())
                            md.mkdirs();

                        // Reads each file in full into one string, which is the bare record
                        // written earlier by mCrashCallBack.
                        File files[] = md.listFiles();
                        if (files != null && files.length > 0) {
                            for (int i = 0; i < files.length; i++) {
                                FileInputStream fis = new FileInputStream(files[i]);
                                byte[] buffer = new byte[BUFFER];
                                StringBuffer sb = new StringBuffer();
                                int n;
                                while ((n = fis.read(buffer)) != -1) {
                                    sb.append(new String(buffer, 0, n));
                                    buffer = new byte[BUFFER];
                                }

                                fis.close();

                                sendLogs(sb.toString(), mCrashCallBack, true, files[i]);
                                // Short pause between files spaces out the consecutive requests.
                                Thread.sleep(100);
                            }
                        }

                        // Runs only when external storage is mounted, since it sits inside that
                        // check.
                        getInstance().CheackCrash(mContext);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }).start();

    }

    /**
     * Expects a JSON descriptor with crashmsg, filename and filetime; a missing key throws and is
     * logged, and a dump path outside the crash directory is skipped.
     */
    private void CrashDataPrase(File ifile) {

        try {
            byte data[] = getFileData(ifile);
            if (data != null) {
                String jsonstr = new String(data);
                Log.i(TAG, " CrashDataPrase data =" + jsonstr);
                JSONObject json = new JSONObject(jsonstr);
                String crashmsg = json.getString("crashmsg");
                String crashfname = json.getString("filename");
                String crashfiletime = json.getString("filetime");

                if (!isInCrashDir(crashfname)) {
                    Log.e(TAG, "CrashDataPrase filename is outside crash dir: " + crashfname);
                    return;
                }

                sendNavtiveFileCrashLogs(crashmsg, crashfname, crashfiletime);
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "CrashDataPrase e =" + e);
        }

    }

    /**
     * Reads the file one byte at a time; returns null for an empty file or on any read error, and
     * CrashDataPrase then skips it.
     */
    private byte[] getFileData(File iFile) {

        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            FileInputStream instream = new FileInputStream(iFile);
            int c;
            while ((c = instream.read()) != -1) {
                bos.write(c);
            }
            byte[] data = null;
            if (bos.size() > 0)
                data = bos.toByteArray();

            Log.i(TAG, "getFileData size = " + bos.size());

            bos.close();
            instream.close();

            return data;
        } catch (Exception e) {
            Log.i(TAG, "GetDataFromSD is err,e == " + e);
        }
        return null;
    }

    /**
     * Recurses into subdirectories; the extension is the text after the last dot, so "a.b.tmp"
     * yields "tmp", and a name without a dot is compared whole.
     */
    public List<File> getFiles(File dirPath, String fileExt) {

        List<File> fileList = new ArrayList<File>();
        File[] files = dirPath.listFiles();
        if (files != null && files.length > 0) {
            for (File f : files) {
                if (f.isFile()) {
                    String filename = f.getName();
                    String ext = filename.substring(filename.lastIndexOf(".") + 1, filename.length());
                    if (fileExt.equals(ext)) {
                        fileList.add(f);
                    }

                } else {
                    List<File> newFileList = getFiles(f, fileExt);
                    fileList.addAll(newFileList);
                }
            }
            return fileList;
        } else {
            return null;
        }

    }

    /**
     * Both paths are canonicalized, so ".." segments and links are resolved before the comparison;
     * the trailing separator keeps a sibling such as "/sd/brasaria_crash2/x" from matching
     * "/sd/brasaria_crash".
     */
    private static boolean isInCrashDir(String fileName) {
        if (fileName == null || File_Path == null)
            return false;
        try {
            String base = new File(File_Path).getCanonicalPath() + File.separator;
            String target = new File(fileName).getCanonicalPath();
            return target.startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Maps null to "" so JSON fields are present as empty strings instead of being dropped.
     */
    private String isStringNull(String val) {
        if (val == null)
            return "";

        return val;
    }

}
