/*
 * Tests the ThinkingAnalytics static API through the TDAnalytics log, where each call is one line
 * under the "TDAnalytics" tag giving the app id, the event and "properties=" followed by JSON.
 * setUp sets an activity, inits with app id "app-1", idles, and then clears the log. sent()
 * collects the lines and properties() parses the JSON at the end of a line. Events are checked by
 * name and property values, including properties that StartGame leaves on every later event.
 */
package com.evdetix.thinkinganalytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ThinkingAnalyticsTest {

    @Before
    public void setUp() {
        ThinkingAnalytics.SetActivity(Robolectric.buildActivity(Activity.class).setup().get());
        ThinkingAnalytics.InitSdk("app-1");
        shadowOf(Looper.getMainLooper()).idle();
        // Clearing drops the init line, so sent() holds only lines from the test itself and the
        // size checks can count exactly.
        ShadowLog.clear();
    }

    /** What the analytics SDK was asked to send, one line a call. */
    private static List<String> sent() {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TDAnalytics")) {
            lines.add(item.msg);
        }
        return lines;
    }

    private static JSONObject properties(String line) throws Exception {
        // The JSON runs to the end of the line because TDAnalytics puts properties last; without
        // "properties=" the index is -1, substring starts at 10, and parsing fails.
        return new JSONObject(line.substring(line.indexOf("properties=") + "properties=".length()));
    }

    @Test
    public void startGameIsTrackedAndLaterEventsCarryItsSdkAndChannel() throws Exception {
        // StartGame(3, 7, "100") gives sdkenum 3, adspreadchannel 7, collect_type "0" and
        // key_createtime "100", and the next track still carries sdkenum 3 and channel 7.
        ThinkingAnalytics.StartGame(3, 7, "100");
        ThinkingAnalytics.ThinkingTrack("open_shop", "101");

        List<String> lines = sent();
        assertEquals(2, lines.size());
        assertTrue(lines.get(0).contains("appId=app-1") && lines.get(0).contains("event=ThinkingStartGame"));
        JSONObject start = properties(lines.get(0));
        assertEquals(3, start.getInt("sdkenum"));
        assertEquals(7, start.getInt("adspreadchannel"));
        assertEquals("0", start.getString("collect_type"));
        assertEquals("100", start.getString("key_createtime"));
        JSONObject later = properties(lines.get(1));
        assertEquals(3, later.getInt("sdkenum"));
        assertEquals(7, later.getInt("adspreadchannel"));
    }

    @Test
    public void gameLoadingAndTrackAreBuiltAsTheCodeSays() throws Exception {
        // The second argument becomes the value of the property named by the first; a track event
        // is named by its first argument.
        ThinkingAnalytics.ThinkingGameLoading("loading_step", "5", "200");
        ThinkingAnalytics.ThinkingTrack("target_42", "201");

        List<String> lines = sent();
        assertTrue(lines.get(0).contains("event=ThinkingGameLoading"));
        JSONObject loading = properties(lines.get(0));
        assertEquals("5", loading.getString("loading_step"));
        assertEquals("200", loading.getString("key_createtime"));
        assertTrue(lines.get(1).contains("event=target_42"));
        assertEquals("201", properties(lines.get(1)).getString("key_createtime"));
    }

    @Test
    public void logoutReachesTheSdk() {
        ThinkingAnalytics.ThinkingLogout();
        // Logout reaches the SDK only after the main looper is idled, whereas track lines are
        // checked with no idle.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("logout appId=app-1", sent().get(0));
    }

    @Test
    public void userPropertiesReachTheSdkAndRoleInfoOnlyLogs() throws Exception {
        ThinkingAnalytics.SetUserProperties("name", "10", "2", "u1", "9", "s1");
        ThinkingAnalytics.SetGameRoleInfo("{\"roleId\":\"r1\"}");

        List<String> lines = sent();
        assertEquals(1, lines.size());
        assertTrue(lines.get(0).startsWith("userSet appId=app-1"));
        JSONObject user = properties(lines.get(0));
        assertEquals("name", user.getString("UserName"));
        assertEquals("s1", user.getString("server"));
        // SetGameRoleInfo sends nothing to TDAnalytics; both calls together leave two lines under
        // the "ThinkingAnalytics" tag.
        assertEquals(2, ShadowLog.getLogsForTag("ThinkingAnalytics").size());
    }
}
