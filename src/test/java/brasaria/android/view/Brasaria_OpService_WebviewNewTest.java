package brasaria.android.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.android.uitls.jsbridge.BridgeWebView;
import com.android.uitls.jsbridge.BridgeWebViewClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import brasaria.android.opservice.entry.Brasaria_OpService_Activity;
import brasaria.android.opservice.entry.Brasaria_OpService_Entry_Model;
import brasaria.android.opservice.mode.Brasaria_OpService_Update_Image;
import brasaria.android.pay.Brasaria_Statics;
import stubserver.StandInServer;

/** The service page's dialog, with the test playing the page through the bridge. */
@RunWith(RobolectricTestRunner.class)
public class Brasaria_OpService_WebviewNewTest {
    private static final String URL = "http://127.0.0.1:18790/service/index.html";
    private Activity act;
    private Brasaria_OpService_WebviewNew dlg;
    private BridgeWebView wv;
    private BridgeWebViewClient client;
    /**
     * Counter behind the callbackIds; only the latest id is matched, so calls are checked one at a
     * time.
     */
    private int lastId;

    @Before
    public void open() {
        act = Robolectric.buildActivity(Activity.class).setup().get();
        Brasaria_OpService_Entry_Model.mActivity = act;
        Brasaria_OpService_Update_Image.getInstance().clearImageData();
        Brasaria_Loading.stop_Loading();
        dlg = new Brasaria_OpService_WebviewNew(act);
        dlg.show_webview(URL);
        wv = dlg.mWebView;
        client = (BridgeWebViewClient) shadowOf(wv).getWebViewClient();
    }

    /** The page calls a native handler; returns the answer the page got at once, or null. */
    private String page(String handler, String data) throws Exception {
        JSONObject m = new JSONObject().put("handlerName", handler).put("data", data).put("callbackId", "js_" + ++lastId);
        client.shouldOverrideUrlLoading(wv, "bridge://" + Uri.encode(m.toString()));
        JSONObject out = toPage();
        // Null when the last message is not the answer to this call, as when the handler answers
        // later or not at all.
        return out != null && out.optString("responseId").equals("js_" + lastId) ? out.getString("responseData") : null;
    }

    /** The answer to the page's last call, waited for (runs the main looper). */
    private JSONObject awaited() throws Exception {
        // At most 200 rounds, 50 ms apart, so about 10 s, as the upload answers from another
        // thread by way of the main looper.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            JSONObject out = toPage();
            if (out != null && out.optString("responseId").equals("js_" + lastId)) {
                return new JSONObject(out.getString("responseData"));
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no answer");
    }

    /** The last bridge message sent to the page. */
    private JSONObject toPage() throws Exception {
        String url = shadowOf(wv).getLastLoadedUrl();
        String head = "javascript:Bridge.receive(";
        // Drops the head and the closing parenthesis, leaving the JSON message.
        return url.startsWith(head) ? new JSONObject(url.substring(head.length(), url.length() - 1)) : null;
    }

    /** The page answers the native call it got last. */
    private void pageAnswers(String answer) throws Exception {
        // Answers by echoing the callbackId of the native call the page got last.
        JSONObject m = new JSONObject().put("responseId", toPage().getString("callbackId")).put("responseData", answer);
        client.shouldOverrideUrlLoading(wv, "bridge://" + Uri.encode(m.toString()));
    }

    private void meta(String use) {
        ((Brasaria_Webview_Base.Brasaria_Base_JavaScriptInterface) shadowOf(wv).getJavascriptInterface("Brasaria_Meta")).MetaCallback(use);
    }

    /** Answers the opened service activity's picker with the image at uri (null: cancels it). */
    private Brasaria_OpService_Activity pick(Uri uri) {
        Intent start = shadowOf(act).getNextStartedActivity();
        assertEquals(Brasaria_OpService_Activity.class.getName(), start.getComponent().getClassName());
        Brasaria_OpService_Activity op = Robolectric.buildActivity(Brasaria_OpService_Activity.class, start).setup().get();
        ShadowActivity.IntentForResult picker = shadowOf(op).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        // A null uri answers RESULT_CANCELED; otherwise the uri is returned as the result's data.
        shadowOf(op).receiveResult(picker.intent, uri == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, new Intent().setData(uri));
        return op;
    }

    private File image() throws Exception {
        File f = new File(act.getFilesDir(), "shot.png");
        // A 1000 by 1600 image of one colour, so the upload test can check that the width was
        // scaled.
        Bitmap bm = Bitmap.createBitmap(1000, 1600, Bitmap.Config.ARGB_8888);
        bm.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(f)) {
            bm.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    @Test
    public void showsPageWithHeaders_initsItAfterLoad_metaTogglesClose() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network whose type name is set, so that pageInit can report "WIFI".
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf(cm).setActiveNetworkInfo(wifi);
        assertTrue(dlg.isShowing());
        assertEquals(URL, shadowOf(wv).getLastLoadedUrl());
        // The page is loaded with the headers from Brasaria_Statics.getHeader().
        assertEquals(Brasaria_Statics.getHeader(), shadowOf(wv).getLastAdditionalHttpHeaders());
        client.onPageStarted(wv, URL, null);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        client.onPageFinished(wv, URL);
        // Once the page has finished loading, native code sends it pageInit with sdk, user, game
        // and device data.
        JSONObject init = toPage();
        assertEquals("pageInit", init.getString("handlerName"));
        JSONObject data = new JSONObject(init.getString("data"));
        assertEquals("1001", data.getJSONObject("sdkData").getString("oService"));
        assertTrue(data.has("userData") && data.has("gameData"));
        assertEquals("WIFI", data.getJSONObject("deviceData").getString("workNetType"));
        assertEquals(ConnectivityManager.TYPE_WIFI, data.getJSONObject("deviceData").getInt("networkSubType"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The loading dialog is gone after a second of main-looper time.
        assertFalse(loading.isShowing());
        assertEquals(View.GONE, dlg.mcloselayout.getVisibility());
        // An empty meta value shows the close layout, and "sdk2.0" hides it again.
        meta("");
        assertEquals(View.VISIBLE, dlg.mcloselayout.getVisibility());
        meta("sdk2.0");
        assertEquals(View.GONE, dlg.mcloselayout.getVisibility());
    }

    @Test
    public void bridgeCallsAnswerThePage() throws Exception {
        assertEquals("true", page("invokeSdkClipboardCopy", "code-42"));
        ClipboardManager cm = (ClipboardManager) act.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("code-42", cm.getPrimaryClip().getItemAt(0).getText().toString());
        // Copying an empty string answers false.
        assertEquals("false", page("invokeSdkClipboardCopy", ""));
        JSONObject info = new JSONObject(page("invokeSdkGetActivateInfo", ""));
        assertEquals("", info.getString("activateCode") + info.getString("activateTokenId"));
        assertEquals("true", page("invokeSdkCloseKeyboard", ""));
        assertEquals("true", page("invokeSdkOPenKeyboard", ""));
        File cached = new File(act.getDir("databases", Context.MODE_PRIVATE), "page.db");
        File appCached = new File(act.getDir("cache", Context.MODE_PRIVATE), "page.manifest");
        assertTrue(cached.createNewFile() && appCached.createNewFile());
        // Clearing the app cache deletes the files under the databases and cache directories.
        assertEquals("true", page("invokeSdkClearAppcache", ""));
        assertFalse(cached.exists() || appCached.exists());
        // The toast call gives the page no answer at once, and the toast shows up asynchronously,
        // hence the polling below.
        assertNull(page("invokeSdkNativeToast", "hello"));
        for (int i = 0; i < 100 && !"hello".equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(20);
        }
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
        // The toast's handler runs on its own looper thread, which has to end once the toast is
        // over.
        Thread toaster = ((Handler) ReflectionHelpers.getField(ShadowToast.getLatestToast(), "mHandler")).getLooper().getThread();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        toaster.join(5000);
        assertFalse(toaster.isAlive());
    }

    @Test
    public void uploadImg_picksScalesAndPostsTheImage() throws Exception {
        StandInServer.start();
        File img = image();
        // Gives no answer at once; the answer comes only after the picker and the upload.
        assertNull(page("invokeSdkUploadImg", "{\"uploadurl\":\"http://127.0.0.1:18790/opservice/upload\",\"filesize\":\"5\"}"));
        // The service activity finishes once the picker has answered.
        assertTrue(pick(Uri.fromFile(img)).isFinishing());
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        JSONObject answer = awaited();
        assertFalse(loading.isShowing());
        assertEquals("0", answer.getString("status"));
        assertEquals(img.getPath(), answer.getString("localurl"));
        String url = answer.getJSONObject("data").getString("url");
        // The last path segment of the returned url names the file the server kept.
        File kept = new File("target/standin-files", url.substring(url.lastIndexOf('/') + 1));
        try (GZIPInputStream in = new GZIPInputStream(new FileInputStream(kept))) {
            // The stored body is gzip-compressed, and the 1000-pixel-wide image arrives 500 pixels
            // wide.
            assertEquals(500, BitmapFactory.decodeStream(in).getWidth());
        }
        ImageView shown = new ImageView(act);
        // The uploaded image is also kept for display; the drawable is set asynchronously, hence
        // the polling.
        Brasaria_OpService_Update_Image.getInstance().displayLargeImage(shown, 0, 100);
        for (int i = 0; i < 100 && shown.getDrawable() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(shown.getDrawable());
    }

    /** A documents provider: document 7's row gives the image's path, other rows have no _data. */
    public static class Docs extends ContentProvider {
        static String path;
        /**
         * Every cursor handed out, so the test can check that each one was closed.
         */
        static List<Cursor> given = new ArrayList<>();

        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            // Only document 7 gets a _data column; any other document gets the path under "title",
            // so its path cannot be resolved.
            MatrixCursor c = new MatrixCursor(new String[] { u.getLastPathSegment().equals("7") ? "_data" : "title" });
            c.addRow(new Object[] { path });
            given.add(c);
            return c;
        }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void uploadImg_documentsWithoutTypedIdOrPath_andCancel() throws Exception {
        StandInServer.start();
        Docs.path = image().getPath();
        Robolectric.setupContentProvider(Docs.class, "docs");
        String up = "{\"uploadurl\":\"http://127.0.0.1:18790/opservice/upload\",\"filesize\":\"5\"}";
        page("invokeSdkUploadImg", up);
        pick(Uri.parse("content://docs/document/7"));
        // Document 7 resolves through its _data column to the image's path.
        assertEquals(Docs.path, awaited().getString("localurl"));
        page("invokeSdkUploadImg", up);
        pick(Uri.parse("content://docs/document/8"));
        // Document 8 gives no path, and the page is answered with status 1.
        assertEquals("1", awaited().getString("status"));
        for (Cursor c : Docs.given) {
            assertTrue(c.isClosed());
        }
        page("invokeSdkUploadImg", up);
        pick(null);
        // A cancelled picker also answers status 1.
        assertEquals("1", awaited().getString("status"));
        page("invokeSdkUploadImg", up);
        // Only checks that the picker is opened again after a cancel.
        assertNotNull(pick(null));
    }

    @Test
    public void uploadImg_withoutPermissionOffersSettings_refusedUploadAnswersStatus1() throws Exception {
        PackageInfo pi = shadowOf(act.getPackageManager()).getInternalMutablePackageInfo(act.getPackageName());
        String[] held = pi.requestedPermissions;
        // Declaring no permissions makes the permission check fail; the original array is restored
        // below.
        pi.requestedPermissions = new String[0];
        assertNull(page("invokeSdkUploadImg", "{\"uploadurl\":\"http://127.0.0.1:18790/opservice/upload\",\"filesize\":\"5\"}"));
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip instanceof Brasaria_Tip && tip.isShowing());
        // Without the permissions a tip dialog is shown and the service activity is not started.
        assertNull(shadowOf(act).getNextStartedActivity());
        tip.findViewById(Brasaria_GetResId.GetId(act, "brasaria_tip_confirm_btn", "id")).performClick();
        Intent settings = shadowOf(act).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The tip's confirm button opens this app's details page in the system settings.
        assertEquals("package:" + act.getPackageName(), settings.getDataString());

        StandInServer.start();
        pi.requestedPermissions = held;
        // An upload path the server does not serve, so the upload fails.
        assertNull(page("invokeSdkUploadImg", "{\"uploadurl\":\"http://127.0.0.1:18790/opservice/none\",\"filesize\":\"5\"}"));
        pick(Uri.fromFile(image()));
        JSONObject answer = awaited();
        assertEquals("1", answer.getString("status"));
        // A failed upload answers status 1 with empty localurl and data.
        assertEquals("", answer.getString("localurl") + answer.getString("data"));
    }

    @Test
    public void closePaths_andLoadError() throws Exception {
        meta("sdk2.0");
        // With meta "sdk2.0" the back key is passed to the page as pageBack rather than closing
        // the dialog.
        dlg.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals("pageBack", toPage().getString("handlerName"));
        // The page answering "true" means it handled back itself, so the dialog stays open.
        pageAnswers("true");
        assertTrue(dlg.isShowing());
        dlg.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        pageAnswers("false");
        assertFalse(dlg.isShowing());

        open();
        // A finished load whose URL carries from=page&event=close closes the dialog.
        client.onPageFinished(wv, URL + "?from=page&event=close");
        assertFalse(dlg.isShowing());

        open();
        page("invokeSdkCloseWebiew", "");
        assertFalse(dlg.isShowing());
        // A page load that finishes after the close must not throw.
        client.onPageFinished(wv, URL);

        open();
        meta("");
        dlg.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // With an empty meta value the back key closes the dialog directly.
        assertFalse(dlg.isShowing());

        open();
        client.onReceivedError(wv, -2, "host lookup", URL);
        // A load error replaces the page with the bundled error.html, which the next line shows
        // exists in the assets.
        assertEquals("file:///android_asset/html/error.html", shadowOf(wv).getLastLoadedUrl());
        act.getAssets().open("html/error.html").close();
        meta("");
        // On the error page the close layout stays hidden even after an empty meta value.
        assertEquals(View.GONE, dlg.mcloselayout.getVisibility());
        dlg.mClosebtn.performClick();
        assertFalse(dlg.isShowing());
    }
}
