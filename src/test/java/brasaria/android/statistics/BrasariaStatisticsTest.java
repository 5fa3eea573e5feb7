/*
 * Drives the static BrasariaStatistics API against StandInServer and checks two things: the logs
 * the server received at /statistics/log, and the rows left in the local statistics database. Rows
 * in state "0" are stored and waiting. Rows in state "1" have been taken by a send, and they go
 * back to "0" when that send fails or its reply is not saved. setUp and tearDown stop the static
 * heartbeat and restart the server, because both outlive a test. setUp also reloads the
 * "statistics" settings and clears the user and game info. Most tests call started(), which stores
 * that config, calls InitSdk and waits for the launch request to finish; they then compare
 * logs(id), val(id) and pending(state) against what they expect. await polls each condition for up
 * to 15 s, because sends and heartbeats run off the test thread.
 */
package brasaria.android.statistics;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Application;
import android.os.Environment;

import com.evdetix.brasaria_statistics.BrasariaStatistics;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import brasaria.android.c.Brasaria_CrashHandler;
import brasaria.android.statistics.data.Brasaria_StatisticsDb_Option;
import brasaria.android.statistics.data.Brasaria_Statistics_Data;
import brasaria.android.statistics.entry.Brasaria_Statistics_Entry_Model;
import brasaria.android.statistics.info.Brasaria_Statistics_Info;
import brasaria.android.statistics.mode.Brasaria_Statistics_Mode;
import brasaria.android.statistics.mode.Brasaria_Statistics_heartBeat;
import stubserver.StandInServer;

/** The game's BrasariaStatistics calls against the stand-in server. The crash test runs first (see there). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BrasariaStatisticsTest {
    private static final String LOG = "/statistics/log";
    /**
     * Only ids 0, 1, 3, 20 and 22 are valid; logConfigs gives id 20 mode 1 and id 22 mode 2, as
     * the rule test uses them.
     */
    private static final String LISTS = "\"validLogs\":[\"0\",\"1\",\"3\",\"20\",\"22\"],\"logConfigs\":{\"20\":1,\"22\":2}";
    private StandInServer server;
    /**
     * The statistics settings the current server serves; started() stores them locally before
     * InitSdk.
     */
    private String config;
    private Activity activity;
    /**
     * One entry per callback: object, method and data, as passed to the listener set in setUp.
     */
    private final List<String[]> unity = new ArrayList<>();

    interface Check { boolean ok() throws Exception; }

    @Before
    public void setUp() throws Exception {
        stopHeartBeat();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Stops whatever server start() yields before starting the one this test reads from.
        StandInServer.start().stop();
        server = StandInServer.start();
        config = settings().getString("statistics");
        // Clearing the user and game info keeps fields from an earlier test out of this test's
        // logs.
        Brasaria_Statistics_Entry_Model.getInstance().mUserInfo = null;
        Brasaria_Statistics_Entry_Model.getInstance().mGameInfo.clean();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        BrasariaStatistics.SetActivity(activity);
        BrasariaStatistics.SetUnityCallbackListener((o, m, d) -> unity.add(new String[] { o, m, d }));
    }

    @After
    public void tearDown() throws Exception {
        stopHeartBeat();
        StandInServer.start().stop();
        Brasaria_Statistics_Entry_Model.mActivity = null;
    }

    @Test
    public void heartBeatCreatedAgainRunsOneThread() throws Exception {
        // Period 300 keeps the heartbeat asleep for the whole test, so only thread handling is
        // exercised.
        assertTrue(new Brasaria_Statistics_Data(activity).saveServerLogInfo("{\"type\":\"0\",\"period\":\"300\"," + LISTS + "}"));
        Brasaria_Statistics_heartBeat beat = new Brasaria_Statistics_heartBeat();
        field(Brasaria_Statistics_Mode.class, "mHeartBeat").set(null, beat); // tearDown stops it
        beat.CreateStatisticsHeartBeat();
        // Keeps the first thread, which the second create must not leave running.
        Thread old = (Thread) field(Brasaria_Statistics_heartBeat.class, "mThread").get(beat);
        beat.DestroyStatisticsHeartBeat();
        beat.CreateStatisticsHeartBeat();
        // After the wake-up the old thread has to notice it was destroyed and exit; if it went on
        // beating, join would time out and isAlive would stay true.
        old.interrupt(); // ends its sleep
        old.join(5000);
        assertFalse(old.isAlive());
    }

    @Test
    public void initSdkSendsLaunchThenHeartbeats() throws Exception {
        started();
        assertEquals("lauch", logs("0").get(0).getString("key"));
        // The first received request is the launch log, the one InitSdk sent.
        JSONObject req = new JSONObject(server.received(LOG).get(0));
        JSONObject app = req.getJSONObject("app");
        assertEquals("com.evdetix.tfsg.qk 9.7.02 1.2.0 1.2.0.5", app.getString("packageName") + " "
                + app.getString("versionName") + " " + app.getString("gameVersion") + " " + app.getString("gameResVersion"));
        JSONObject device = req.getJSONObject("device");
        assertTrue(device.has("imei") && device.has("mac"));
        assertEquals("android", device.getJSONObject("sdkInfo").getString("platform"));
        assertEquals("1.0", req.getString("version"));
        // No launch row is left in state "0", so the launch log was sent rather than stored.
        assertTrue(pending("0").isEmpty());
        // the reply started the heartbeat: a beat every 2 s (the period of the settings)
        await(() -> logs("1").size() >= 1);
        long first = System.currentTimeMillis();
        await(() -> logs("1").size() >= 2);
        // Two beats 2 s apart; the 1500 ms floor leaves room for timing jitter while still ruling
        // out back-to-back beats.
        assertTrue(System.currentTimeMillis() - first > 1500);
    }

    @Test
    public void getServiceCodeAnswersUnity() throws Exception {
        BrasariaStatistics.GetServiceCode("1.2.0.5");
        // The service code is answered at once on the calling thread, with exactly one callback.
        assertEquals(1, unity.size());
        assertEquals("MainControl OnOurplamStatisticsCallback", unity.get(0)[0] + " " + unity.get(0)[1]);
        JSONObject data = new JSONObject(unity.get(0)[2]);
        assertEquals("OnReceiveServiceCode 1 1001", data.getString("callbackType") + " " + data.getInt("code") + " " + data.getString("data"));
    }

    @Test
    public void setUserInfoSendsAccountLogs() throws Exception {
        started();
        BrasariaStatistics.SetUserInfo(2, "u1", "Ann");
        BrasariaStatistics.SetUserInfo(3, "u1", "Ann");
        BrasariaStatistics.SetUserInfo(4, "u1", "Ann");
        // Types 2, 3 and 4 go out as logs with those same ids, keyed account-register,
        // account-login and account-logout; the val of the logout log is checked only for uid.
        assertEquals("u1 2", val("2").getString("uid") + " " + val("2").getString("loginType"));
        assertEquals("u1 3", val("3").getString("uid") + " " + val("3").getString("loginType"));
        assertEquals("u1", val("4").getString("uid"));
        assertEquals("account-register account-login account-logout", logs("2").get(0).getString("key") + " "
                + logs("3").get(0).getString("key") + " " + logs("4").get(0).getString("key"));
    }

    @Test
    public void setGameRoleInfoSendsRoleLogs() throws Exception {
        started();
        BrasariaStatistics.SetUserInfo(3, "u1", "Ann");
        BrasariaStatistics.SetGameRoleInfo(6, "s1", "3", "Hero", "10", "r9");
        BrasariaStatistics.SetGameRoleInfo(7, "s1", "3", "Hero", "11", "r9");
        // With SetGameRoleInfo(6, "s1", "3", "Hero", "10", "r9") the val holds roleId r9,
        // logicDeployNodeCode s1, roleName Hero, roleLevel 10 and roleVipLevel 3, next to the uid
        // of the earlier login.
        assertEquals("u1 r9 s1 Hero 10 3", role(val("6")));
        assertEquals("u1 r9 s1 Hero 11 3", role(val("7")));
        assertEquals("role-register role-login", logs("6").get(0).getString("key") + " " + logs("7").get(0).getString("key"));
    }

    @Test
    public void sendGameLogSendsCustomLog() throws Exception {
        started();
        BrasariaStatistics.SetUserInfo(3, "u1", "Ann");
        BrasariaStatistics.SetGameRoleInfo(1, "s1", "3", "Hero", "10", "r9");
        BrasariaStatistics.SendGameLog("20", "shop-buy", "{\"item\":\"sword\",\"count\":5}");
        JSONObject v = val("20");
        assertEquals("shop-buy", logs("20").get(0).getString("key"));
        // The fields of the game's JSON are merged with the current user and role fields in the
        // log's val.
        assertEquals("sword 5 u1 r9 s1 Hero", v.getString("item") + " " + v.getInt("count") + " " + v.getString("uid") + " "
                + v.getString("roleId") + " " + v.getString("logicDeployNodeCode") + " " + v.getString("roleName"));
        assertFalse(v.getString("time").isEmpty());
    }

    @Test
    public void stopStatisticsStopsHeartbeat() throws Exception {
        started();
        await(() -> logs("1").size() >= 1);
        // The first beat has been seen, so the beats stopping here is down to StopStatistics and
        // not to the heartbeat never having started.
        BrasariaStatistics.StopStatistics();
        assertBeatsStop(2);
    }

    @Test
    public void logTypeNineStopsHeartbeatAndDropsLogs() throws Exception {
        // Log type 9 with a 1 s period.
        serve("{\"type\":\"9\",\"period\":\"1\"," + LISTS + "}");
        started();
        await(() -> logs("1").size() >= 1);
        BrasariaStatistics.SetUserInfo(3, "u1", "Ann");
        // The account log is neither sent nor stored under type 9, and no row is left in either
        // state.
        assertTrue(pending("0").isEmpty() && pending("1").isEmpty());
        assertBeatsStop(1);
        assertTrue(logs("3").isEmpty());
    }

    @Test
    public void logRulesFollowServerConfig() throws Exception {
        serve("{\"type\":\"0\",\"period\":\"300\"," + LISTS + "}");
        started();
        BrasariaStatistics.SetUserInfo(1, "u1", "Ann");
        String json = "{\"a\":1}";
        BrasariaStatistics.SendGameLog("5", "illegal", json);
        // Id 5 is not in validLogs and is dropped; id 20 is mode 1, which only stores, so all 21
        // rows stay in state "0".
        for (int i = 0; i < 21; i++) BrasariaStatistics.SendGameLog("20", "mode1", json);
        assertEquals(Collections.nCopies(21, "20"), pending("0"));
        // mode 2 with log type 0 sends, and the stored logs go with it, 20 a request
        BrasariaStatistics.SendGameLog("22", "mode2", json);
        await(() -> logs("22").size() == 1 && pending("1").isEmpty());
        assertEquals(21, logs("20").size());
        // The launch request and then 22 logs, the 21 stored plus the new id 22, at 20 a request:
        // 1 + 2 = 3.
        assertEquals(3, server.received(LOG).size());
        assertTrue(pending("0").isEmpty() && logs("5").isEmpty());
        // log type 1: mode 2 only stores
        serve("{\"type\":\"1\",\"period\":\"300\"," + LISTS + "}");
        BrasariaStatistics.SetUserInfo(3, "u1", "Ann");
        // Id 3 has no logConfigs entry and is sent even under type 1; the count starts from the
        // server that serve started.
        await(() -> logs("3").size() == 1 && pending("1").isEmpty());
        BrasariaStatistics.SendGameLog("22", "mode2", json);
        assertEquals(List.of("22"), pending("0"));
        // a reply without logConfigs/validLogs is not saved (type 1 stays): the rows go back
        serve("{\"type\":\"0\",\"period\":\"300\"}");
        BrasariaStatistics.SetUserInfo(3, "u1", "Ann");
        // This reply is not saved, so the sent id 3 row goes back to state "0" next to the stored
        // 22.
        await(() -> logs("3").size() == 1 && pending("0").size() == 2);
        BrasariaStatistics.SendGameLog("22", "mode2", json);
        // Type 1 is still in force, so the next mode-2 log is only stored: 22, 3, 22.
        assertEquals(List.of("22", "3", "22"), pending("0"));
        // a failed send puts the rows back
        server.stop();
        BrasariaStatistics.SetUserInfo(3, "u1", "Ann");
        // With the server down the new id 3 row joins the three stored ones: 4 in state "0".
        await(() -> pending("0").size() == 4);
    }

    /**
     * Named to run first: Brasaria_CrashHandler.init starts a thread that resends the crash files
     * 60 s later; an earlier test's one could take this test's files.
     */
    @Test
    public void crashReportsReachTheServer() throws Exception {
        // Restored in finally, since the default handler is global to the JVM.
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        // stands for the platform's handler: the JVM here has none, and without one the
        // crash handler reports nothing
        List<Throwable> platform = new ArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> platform.add(e));
        Field instance = field(Brasaria_CrashHandler.class, "instance");
        // Clears the singleton so getInstance builds and registers a handler for this test.
        instance.set(null, null);
        try {
            // With the server stopped the first crash cannot be sent and has to be written to a
            // file.
            server.stop();
            BrasariaStatistics.InitSdk("1.2.0", "1.2.0.5");
            Brasaria_CrashHandler handler = Brasaria_CrashHandler.getInstance();
            crash("com.evdetix.game.Battle");
            File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/data/o_our/carshLogFile");
            await(() -> dir.list() != null && dir.list().length == 1);
            // the next start resends it: the body of reSendLogs, which first waits 60 s
            server = StandInServer.start();
            File saved = dir.listFiles()[0];
            Method send = Brasaria_CrashHandler.class.getDeclaredMethod("sendLogs", String.class,
                    Brasaria_CrashHandler.CrashCallBack.class, boolean.class, File.class);
            send.setAccessible(true);
            // Passing true with the saved file as the last argument sends its contents; on success
            // the file is deleted, as the next line checks.
            send.invoke(handler, new String(Files.readAllBytes(saved.toPath())), field(Brasaria_CrashHandler.class, "mCrashCallBack").get(handler), true, saved);
            assertFalse(saved.exists());
            // with the server up a crash goes at once
            field(Brasaria_CrashHandler.class, "isSended").set(handler, false);
            crash("brasaria.android.statistics.mode.Brasaria_Statistics_Mode");
            await(() -> logs("110").size() == 2);
            // The two crash logs take their code from the top stack frame: a game class gives
            // brasaria_AndroidGame, an SDK class gives brasaria_AndroidSDK.
            assertEquals("sdk-crash brasaria_AndroidGame brasaria_AndroidSDK", logs("110").get(0).getString("key") + " "
                    + new JSONObject(logs("110").get(0).getString("val")).getString("code") + " "
                    + new JSONObject(logs("110").get(1).getString("val")).getString("code"));
            // Both crashes were handed on to the earlier default handler.
            assertEquals(2, platform.size());
            // a check before init
            instance.set(null, null);
            // With no instance and no File_Path, CheackCrash runs on a handler that was never
            // initialised; the test only needs it to return without throwing.
            field(Brasaria_CrashHandler.class, "File_Path").set(null, null);
            Brasaria_CrashHandler.getInstance().CheackCrash(activity);
            instance.set(null, handler);
            // a native crash record
            String crashDir = Brasaria_Statistics_Info.GetSDCardPath() + "/brasaria_crash/";
            new File(crashDir).mkdirs();
            File dmp = new File(crashDir + "n1.dmp");
            Files.write(dmp.toPath(), "minidump".getBytes());
            // The native crash record is a .tmp JSON with crashmsg, filename pointing at the .dmp,
            // and filetime.
            Files.write(new File(crashDir + "n1.tmp").toPath(), new JSONObject().put("crashmsg", "SIGSEGV")
                    .put("filename", dmp.getPath()).put("filetime", "2026-01-01 10:00:00").toString().getBytes());
            handler.CheackCrash(activity);
            // Both files are deleted once the record has been uploaded.
            await(() -> !dmp.exists() && !new File(crashDir + "n1.tmp").exists());
            assertTrue(server.received("/logmonitor/sdk/upload/crash").get(0).contains("sdk-crash-android"));
            // The server keeps the upload under the record's base name as a zip whose only checked
            // entry is the dump with its bytes.
            ZipInputStream zip = new ZipInputStream(Files.newInputStream(new File("target/standin-files/n1").toPath()));
            assertEquals("n1.dmp", zip.getNextEntry().getName());
            assertEquals("minidump", new String(zip.readAllBytes()));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(original);
            // Later tests get a fresh handler instead of this one.
            instance.set(null, null);
        }
    }

    private void crash(String where) throws Exception {
        RuntimeException boom = new IllegalStateException("boom");
        // The single frame makes where the crash site that the handler classifies.
        boom.setStackTrace(new StackTraceElement[] { new StackTraceElement(where, "run", "X.java", 1) });
        Thread thread = new Thread(() -> { throw boom; });
        thread.start();
        // Waits for the uncaught-exception handler, which runs on the crashing thread, to finish
        // its work.
        thread.join(15000);
    }

    /**
     * The config of an earlier launch is kept: the heartbeat reads its period as the reply starts
     * it, before this launch's reply is saved (a first launch waits the default 300 s).
     */
    private void started() throws Exception {
        assertTrue(new Brasaria_Statistics_Data(activity).saveServerLogInfo(config));
        BrasariaStatistics.InitSdk("1.2.0", "1.2.0.5");
        // Waits for the launch log to be received and for no row to remain taken by a send.
        await(() -> !logs("0").isEmpty() && pending("1").isEmpty());
    }

    private void serve(String statistics) throws Exception {
        File settings = File.createTempFile("settings", ".json");
        // Copies the settings file with only its statistics section replaced.
        Files.write(settings.toPath(), settings().put("statistics", new JSONObject(statistics)).toString().getBytes());
        config = statistics;
        server.stop();
        System.setProperty("standin.settings", settings.getPath());
        server = StandInServer.start();
        // The property is read only while the server starts; clearing it makes later starts use
        // the default settings.
        System.clearProperty("standin.settings");
    }

    private static JSONObject settings() throws Exception {
        return new JSONObject(new String(Files.readAllBytes(new File("stubs/server-settings.json").toPath())));
    }

    private void assertBeatsStop(int period) throws Exception {
        // Waits one period plus 1.5 s so a beat already on its way lands before counting; for
        // period 2 that is 3.5 s.
        Thread.sleep(period * 1000 + 1500);
        int beats = logs("1").size();
        // Then two more periods plus 0.5 s, 4.5 s for period 2, in which no new beat may arrive.
        Thread.sleep(period * 2000 + 500);
        assertEquals(beats, logs("1").size());
    }

    private List<JSONObject> logs(String id) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        // Scans every received body, so a log counts wherever in the batches it came.
        for (String body : server.received(LOG)) {
            JSONArray logs = new JSONObject(body).getJSONArray("logs");
            for (int i = 0; i < logs.length(); i++) {
                if (logs.getJSONObject(i).getString("id").equals(id)) out.add(logs.getJSONObject(i));
            }
        }
        return out;
    }

    private JSONObject val(String id) throws Exception {
        await(() -> !logs(id).isEmpty());
        // Parses the first matching log's val, which is a JSON string.
        return new JSONObject(logs(id).get(0).getString("val"));
    }

    private static String role(JSONObject v) throws Exception {
        return v.getString("uid") + " " + v.getString("roleId") + " " + v.getString("logicDeployNodeCode") + " "
                + v.getString("roleName") + " " + v.getString("roleLevel") + " " + v.getString("roleVipLevel");
    }

    private List<String> pending(String state) {
        List<String> ids = new ArrayList<>();
        // Column 1 of each row is the log id.
        for (String[] row : Brasaria_StatisticsDb_Option.getStatisticsInfo(activity, state)) ids.add(row[1]);
        return ids;
    }

    private static void await(Check check) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!check.ok()) {
            // Fails the test once 15 s have passed without the condition holding.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(100);
        }
    }

    private static Field field(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** The heartbeat is static and lives on between tests: stop it and let the next reply start one. */
    private static void stopHeartBeat() throws Exception {
        Field beatField = field(Brasaria_Statistics_Mode.class, "mHeartBeat");
        Brasaria_Statistics_heartBeat beat = (Brasaria_Statistics_heartBeat) beatField.get(null);
        if (beat != null) {
            Thread thread = (Thread) field(Brasaria_Statistics_heartBeat.class, "mThread").get(beat);
            beat.DestroyStatisticsHeartBeat();
            if (thread != null) {
                // Interrupting wakes the thread from its sleep, so join need not wait a full
                // period.
                thread.interrupt();
                thread.join(15000);
            }
            // Clearing the static field lets the next saved reply start a new heartbeat.
            beatField.set(null, null);
        }
    }
}
