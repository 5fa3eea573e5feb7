/*
 * Robolectric tests of the game shell's launch chain and its QuickSDKGameSdk static calls. Each
 * test drives the activities or the static API, then reads results back from ShadowLog. The
 * "Unity" tag carries callback messages of the form "<object>.OnQuickSDKCallback: <json>", and
 * other tags record channel, plugin, billing and user calls. The helpers unity, types, last and
 * data filter and parse those callback messages, and click taps a button on the latest
 * AlertDialog. idle() must run after any step whose work is posted to the main looper, or nothing
 * is logged yet.
 */
package com.evdetix.tfsg.qk;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evdetix.fblx.common.GlobalVariablesUtils;
import com.tellerio.BaseCallBack;
import com.tellerio.Extend;
import com.tellerio.Platform;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameShellTest {
    /**
     * One role record whose nine comma-separated fields fill the first nine arguments of
     * SetPayUserInfo and UploadUserInfo; field r[3], "R42", is what comes back as "roleId" in the
     * Billing and User logs.
     */
    private static final String R1 = "s1,Server 1,Hero,R42,10,2,100,Guild,1700000000";

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(int button) {
        // Only the most recent alert dialog is reachable, so a test must click before another
        // dialog opens; the idle that follows runs the click's posted work.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // Builds the activity from the intent that `from` started; that intent is consumed, so a
        // second call on the same activity gets the next one.
        return Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    // Launcher -> gate (agree) -> MainActivity, as the user runs it.
    private static MainActivity launch() {
        Activity gate = next(Robolectric.buildActivity(SplashActivity.class).setup().get(), PermissionSplashActivity.class);
        click(BUTTON_POSITIVE);
        return next(gate, MainActivity.class);
    }

    private static MainActivity loggedIn() {
        // Login is not idled afterwards; the Login callback is checked right away in
        // initThenLaterCallLogsIn.
        MainActivity main = launch();
        QuickSDKGameSdk.initSDK("MainControl", "OnQuickSDKCallback");
        idle();
        QuickSDKGameSdk.login();
        return main;
    }

    // What the Unity object got through OnQuickSDKCallback, in order.
    private static List<String> unity(String obj) {
        List<String> got = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity"))
            if (item.msg.startsWith(obj + ".OnQuickSDKCallback: "))
                got.add(item.msg.substring(obj.length() + 21));
        return got;
    }

    private static List<String> types() throws Exception {
        List<String> types = new ArrayList<>();
        // Every MainControl message must be JSON with a callbackType, or getString throws
        // JSONException.
        for (String m : unity("MainControl"))
            types.add(new JSONObject(m).getString("callbackType"));
        return types;
    }

    private static JSONObject last(String type) throws Exception {
        // Keeps the last match; it stays null when no message has that type, and data() then
        // throws NullPointerException.
        JSONObject found = null;
        for (String m : unity("MainControl"))
            if (new JSONObject(m).getString("callbackType").equals(type))
                found = new JSONObject(m);
        return found;
    }

    private static JSONObject data(String type) throws Exception {
        // The "data" field is itself a JSON string and is parsed a second time.
        return new JSONObject(last(type).getString("data"));
    }

    private static boolean logged(String tag, String part) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
            if (item.msg.contains(part))
                return true;
        return false;
    }

    @Test
    public void appStartRunsChannelHooks() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyGameApplication);
        assertSame(RuntimeEnvironment.getApplication(), MyGameApplication.getInstance());
        assertTrue(logged("ChannelAdapter", "onApplicationInit"));
        assertTrue(logged("PluginManager", "onApplicationOnCreate"));
        assertFalse(ShadowLog.getLogsForTag("MultiDex").isEmpty());
        // sApplication is a private static field, read by reflection, that must hold the same
        // Application object the test runner created.
        Field app = GlobalVariablesUtils.class.getDeclaredField("sApplication");
        app.setAccessible(true);
        assertSame(RuntimeEnvironment.getApplication(), app.get(null));
    }

    @Test
    public void splashShowsImageThenGate() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The content frame's first child is the splash layout, and that layout's first child is
        // the image.
        ViewGroup layout = (ViewGroup) ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(R.drawable.splash_img_0, shadowOf(((ImageView) layout.getChildAt(0)).getDrawable()).getCreatedFromResId());
        // The splash finishes itself during setup and has already queued the gate.
        assertTrue(splash.isFinishing());
        assertNotNull(next(splash, PermissionSplashActivity.class));
    }

    @Test
    public void privacyAgreeIsStoredOnce() {
        Activity gate = Robolectric.buildActivity(PermissionSplashActivity.class).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Until the user answers, the gate starts nothing.
        assertNull(shadowOf(gate).getNextStartedActivity());
        click(BUTTON_POSITIVE);
        assertTrue(gate.isFinishing());
        assertNotNull(next(gate, MainActivity.class));
        Activity again = Robolectric.buildActivity(PermissionSplashActivity.class).setup().get();
        // The second gate opened no new dialog, so the agreement was remembered and it goes
        // straight on.
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
        assertNotNull(next(again, MainActivity.class));
    }

    @Test
    public void privacyRefuseExitsAndAsksAgain() {
        Activity gate = Robolectric.buildActivity(PermissionSplashActivity.class).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        SecurityManager old = System.getSecurityManager();
        // checkPermission allows everything, including restoring the old manager, while checkExit
        // turns System.exit into a SecurityException carrying the status, so the test JVM keeps
        // running.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            click(BUTTON_NEGATIVE);
            fail("no exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(old);
        }
        // The gate finishes before it exits, and refusing starts no activity.
        assertTrue(gate.isFinishing());
        assertNull(shadowOf(gate).getNextStartedActivity());
        Robolectric.buildActivity(PermissionSplashActivity.class).setup();
        // A new dialog shows, so the refusal was not stored.
        assertNotSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void initThenLaterCallLogsIn() throws Exception {
        MainActivity main = launch();
        QuickSDKGameSdk.initSDK("MainControl", "OnQuickSDKCallback");
        idle();
        assertTrue(main.isInitComplete);
        assertEquals(asList("InitSDK"), types());
        QuickSDKGameSdk.login();
        assertEquals(asList("InitSDK", "Login"), types());
        // A Login code of 1 comes with a nine-digit uid, userName "player" plus that uid, and a
        // 32-character token.
        assertEquals(1, last("Login").getInt("code"));
        JSONObject user = data("Login");
        assertTrue(user.getString("uid").matches("\\d{9}"));
        assertEquals("player" + user.getString("uid"), user.getString("userName"));
        assertEquals(32, user.getString("token").length());
    }

    @Test
    public void loginBeforeInitOnlyInits() throws Exception {
        MainActivity main = launch();
        // Login before initSDK reports nothing to Unity but still completes init in the activity.
        QuickSDKGameSdk.login();
        idle();
        assertTrue(main.isInitComplete);
        assertTrue(types().isEmpty());
        // Once init is complete, initSDK logs in.
        QuickSDKGameSdk.initSDK("MainControl", "OnQuickSDKCallback");
        // The Login callback is recorded before InitSDK.
        assertEquals(asList("Login", "InitSDK"), types());
    }

    @Test
    public void logoutAndSwitchAccount() throws Exception {
        loggedIn();
        String uid = data("Login").getString("uid");
        QuickSDKGameSdk.logout();
        assertEquals(1, last("Logout").getInt("code"));
        QuickSDKGameSdk.openSwitchAccount();
        assertEquals(1, last("SwitchUser").getInt("code"));
        // Switching account gives a uid that differs from the first login.
        assertNotEquals(uid, data("SwitchUser").getString("uid"));
    }

    @Test
    public void userCenterAndSupportChecks() throws Exception {
        loggedIn();
        QuickSDKGameSdk.openUserCenter();
        // The user-center dialog's message includes the logged-in uid.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains(data("Login").getString("uid")));
        assertEquals("1", QuickSDKGameSdk.isOpenUserCenterSupport());
        assertEquals("1", QuickSDKGameSdk.isopenSwitchAccountSupport());
        assertEquals("1", QuickSDKGameSdk.isopenUserLogoutSupport());
    }

    private static void pay(String order) {
        String[] r = R1.split(",");
        QuickSDKGameSdk.SetPayUserInfo(r[0], r[1], r[2], r[3], r[4], r[5], r[6], r[7], r[8]);
        // The last argument comes back unchanged as extrasParams in the Pay data.
        QuickSDKGameSdk.pay(order, "Gems", 1, 600, "gem60", "x=1");
    }

    @Test
    public void payIsUnpaidUnlessBillingPays() throws Exception {
        loggedIn();
        pay("CP-1");
        // By default Pay answers with code 0, yet the role info still reaches the Billing log.
        assertEquals(0, last("Pay").getInt("code"));
        assertEquals("CP-1", data("Pay").getString("cpOrderId"));
        assertTrue(logged("Billing", "\"roleId\":\"R42\""));
        Platform.setAnswerPaid(true);
        try {
            pay("CP-2");
        } finally {
            // Reset in finally so a failing pay does not leave the paid answer set.
            Platform.setAnswerPaid(false);
        }
        assertEquals(1, last("Pay").getInt("code"));
        assertEquals("CP-2", data("Pay").getString("cpOrderId"));
        assertEquals("x=1", data("Pay").getString("extrasParams"));
        assertEquals(32, data("Pay").getString("sdkOrderId").length());
    }

    @Test
    public void uploadUserInfoCreatesOrUpdates() {
        loggedIn();
        String[] r = R1.split(",");
        // Lowercase "true" logs only createRole; "True" takes the other path and logs enterGame,
        // so the two spellings are treated differently.
        QuickSDKGameSdk.UploadUserInfo(r[0], r[1], r[2], r[3], r[4], r[5], r[6], r[7], r[8], "true");
        assertTrue(logged("User", "createRole {"));
        assertFalse(logged("User", "enterGame"));
        QuickSDKGameSdk.UploadUserInfo(r[0], r[1], r[2], r[3], r[4], r[5], r[6], r[7], r[8], "True");
        assertTrue(logged("User", "enterGame {"));
        assertTrue(logged("User", "\"roleId\":\"R42\""));
    }

    @Test
    public void exitAnswersAndFinishes() throws Exception {
        MainActivity main = launch();
        assertEquals("1", QuickSDKGameSdk.IsShowExitDialogSupport());
        QuickSDKGameSdk.exit();
        // exit only opens a dialog; the activity finishes and ExitSDK code 1 is sent only after
        // the positive tap.
        assertFalse(main.isFinishing());
        click(BUTTON_POSITIVE);
        assertEquals(asList("ExitSDK"), types());
        assertEquals(1, last("ExitSDK").getInt("code"));
        assertTrue(main.isFinishing());
    }

    @Test
    public void idsAndSdkPrivacy() {
        launch();
        assertEquals("12", QuickSDKGameSdk.getServiceId());
        assertEquals("5b0e7c21d94f4a83", QuickSDKGameSdk.getSDKAppID());
        QuickSDKGameSdk.OpenQucikSdkPrivate();
        click(BUTTON_POSITIVE);
        QuickSDKGameSdk.OpenQucikSdkPrivate();
        click(BUTTON_NEGATIVE);
        // Each privacy answer goes to the DownLoadManager object: positive as "|1", negative as
        // "|2".
        assertEquals(asList("OpenQucikSdkPrivate|1", "OpenQucikSdkPrivate|2"), unity("DownLoadManager"));
    }

    @Test
    public void extendCalls() throws Exception {
        MainActivity main = loggedIn();
        Extend e = Extend.getInstance();
        String id = e.getDeviceID(main);
        // The device id has 32 characters and stays the same between calls.
        assertEquals(32, id.length());
        assertEquals(id, e.getDeviceID(main));
        assertEquals("", e.getOAID(main));
        assertEquals(12, e.getParentChannelType());
        assertEquals("61038274", e.getExtrasConfig("product_code"));
        assertTrue(e.isFunctionSupported(105));
        assertFalse(e.isFunctionSupported(120));
        e.uploadNode(main, "level_up", "{}");
        assertTrue(logged("ChannelEvent", "device=" + id));
        e.callFunctionWithParams(main, 107, "x");
        // Function 107 switches the user, adding SwitchUser as the third callback after InitSDK
        // and Login.
        assertEquals("SwitchUser", types().get(2));
        final List<String> heard = new ArrayList<>();
        BaseCallBack cb = new BaseCallBack() {
            public void onSuccess(Object... p) {
                heard.add("ok " + p[0]);
            }

            public void onFailed(Object... p) {
                heard.add("no " + p[0]);
            }
        };
        e.callFunctionWithParamsCallBack(main, 105, cb);
        // Function 105 with a callback logs the plugin call with the current uid and still reports
        // failure, as "no 105" below shows.
        assertTrue(logged("PluginManager", "10087, [{") && logged("PluginManager", data("SwitchUser").getString("uid")));
        e.callFunctionWithParamsCallBack(main, 102, cb);
        e.callPlugin(main, 1, cb);
        e.callPluginAD(main, 1, cb);
        e.callAD(main, 1, "{}", cb);
        // onSuccess and onFailed receive the function number or a call name as p[0]; only function
        // 102 succeeds.
        assertEquals(asList("no 105", "ok 102", "no atCallExtendFunction", "no atCallExtendFunction", "no callAD"), heard);
    }
}
