/*
 * Tests, under Robolectric, the op-service network call and the runtime-permission helper, each
 * against a fresh activity that setUp also puts into the entry model's static activity field.
 * getNewReplyInfo answers through a callback on another path than the caller's, so replyInfo
 * records the outcome in an array and polls for it while idling the main looper. The reply test
 * needs StandInServer running when it starts, and it restarts the server afterwards even when an
 * assertion fails. The permission test checks that only missing permissions are requested and that
 * a full grant asks for nothing.
 */
package brasaria.android.opservice;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import brasaria.android.opservice.entry.Brasaria_OpService_Entry_Model;
import brasaria.android.opservice.mode.Brasaria_OpServiceCallBack;
import brasaria.android.opservice.mode.Brasaria_OpService_Net;
import brasaria.android.uitls.Brasaria_Permission;
import stubserver.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class Brasaria_OpService_NetTest {
    private Activity act;

    @Before
    public void setUp() {
        act = Robolectric.buildActivity(Activity.class).setup().get();
        Brasaria_OpService_Entry_Model.mActivity = act;
    }

    /** getNewReplyInfo's outcome: {"success"|"fail", data}. */
    private Object[] replyInfo() throws Exception {
        // Slot 0 holds "success" or "fail", slot 1 the data; a null slot 0 means no answer has
        // come yet.
        final Object[] got = new Object[2];
        Brasaria_OpService_Net.getInstance(act).getNewReplyInfo(new Brasaria_OpServiceCallBack() {
            public void Brasaria_Success(JSONObject data) {
                got[0] = "success";
                got[1] = data;
            }

            public void Brasaria_Fail(JSONObject data) {
                got[0] = "fail";
                got[1] = data;
            }
        });
        // Polls at most 200 times, 50 ms apart, so about 10 s, and idles the main looper each time
        // so that callbacks posted there run.
        for (int i = 0; i < 200 && got[0] == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return got;
    }

    @Test
    public void getNewReplyInfo_repliesFromTheConfiguredServer_failureWhenDown() throws Exception {
        StandInServer server = StandInServer.start();
        // Counts earlier requests first, so the check below asks for exactly one new request
        // rather than a total.
        int asked = server.received("/opservice/reply").size();
        Object[] got = replyInfo();
        assertEquals("success", got[0]);
        assertEquals(asked + 1, server.received("/opservice/reply").size());
        JSONObject reply = ((JSONObject) got[1]).getJSONArray("data").getJSONObject(0);
        assertEquals("1", reply.getString("id"));

        server.stop();
        try {
            got = replyInfo();
            assertEquals("fail", got[0]);
            // With the server down the failure callback carries no data.
            assertNull(got[1]);
        } finally {
            // Starts the server again so later tests find it running, whether or not the
            // assertions passed.
            StandInServer.start();
        }
    }

    @Test
    public void checkPermission_trueWhenAllHeld_elseAsksForTheMissingOnes() {
        shadowOf(act.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        assertFalse(Brasaria_Permission.checkPermission(act, Manifest.permission.INTERNET, Manifest.permission.READ_EXTERNAL_STORAGE));
        ShadowActivity.PermissionsRequest asked = shadowOf(act).getLastRequestedPermission();
        // INTERNET is already granted, so only READ_EXTERNAL_STORAGE goes into the request.
        assertArrayEquals(new String[] { Manifest.permission.READ_EXTERNAL_STORAGE }, asked.requestedPermissions);
        assertEquals(Brasaria_Permission.REQUEST_CODE_ASK_PERMISSIONS, asked.requestCode);

        shadowOf(act.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        assertTrue(Brasaria_Permission.checkPermission(act, Manifest.permission.INTERNET, Manifest.permission.READ_EXTERNAL_STORAGE));
        // The same request object is still the last one, so a call with every permission granted
        // started no new request.
        assertSame(asked, shadowOf(act).getLastRequestedPermission());
    }
}
