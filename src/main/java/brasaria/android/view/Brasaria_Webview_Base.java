/*
 * Shows a dialog holding a JavaScript-bridge WebView and gives the loaded page access to native
 * services by name. show_webview calls show(), which runs onCreate and init(); init() inflates the
 * layout, configures the WebView, installs the chrome and page clients, adds the Brasaria_Meta
 * object and registers every invokeSdk* handler before the URL is loaded with the shared headers.
 * After each finished page, an injected script reports a meta tag, and MetaCallback sets the close
 * bar and isBrasaria_Web, which decides whether Back asks the page (pageBack) or closes at once.
 * closeDialog is the common exit: it drops mWebView, dismisses, notifies the optional close
 * callback and resets the shared image-upload model.
 */
package brasaria.android.view;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.uitls.jsbridge.BridgeHandler;
import com.android.uitls.jsbridge.BridgeWebView;
import com.android.uitls.jsbridge.BridgeWebViewClient;
import com.android.uitls.jsbridge.CallBackFunction;

import java.io.File;
import java.net.URISyntaxException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.opservice.entry.Brasaria_OpService_Activity;
import brasaria.android.opservice.entry.Brasaria_OpService_Entry_Model;
import brasaria.android.opservice.mode.Brasaria_OpService_Permission;
import brasaria.android.opservice.mode.Brasaria_OpService_Update_Image_Model;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.tools.android.logs.Logs;
import brasaria.tools.android.phoneinfo.DK_GetPhoneInfo;

/**
 * Subclasses can override the protected handler methods and closeBtnOnClick; each invokeSdk*
 * method registers a bridge handler under its own method name, which is the name the page calls.
 */
public class Brasaria_Webview_Base extends Dialog {
    protected ImageView mClosebtn;
    protected BridgeWebView mWebView;
    /**
     * Starts true, so Back goes to the page's pageBack handler until MetaCallback reports a page
     * whose meta value is not sdk2.0; from then on Back closes the dialog directly.
     */
    protected boolean isBrasaria_Web = true;
    protected RelativeLayout mcloselayout;
    /**
     * Set by onReceivedError for selected error codes and cleared in onPageStarted; while it is
     * set, MetaCallback ignores results, so a failed load does not change the close bar.
     */
    protected boolean isError = false;
    /**
     * Used for resource lookups, the loading indicator and the cache and database directories,
     * while clipboard, toast, permission and activity work go through the entry model's activity
     * instead.
     */
    private Context mContext = null;
    /**
     * Optional; it stays null with the two-argument constructor, and closeDialog then skips the
     * notification.
     */
    protected Brasaria_Webview_Base_Close_callback mClose_callback;

    /**
     * Invoked by closeDialog after dismiss(), once for each closeDialog call.
     */
    public interface Brasaria_Webview_Base_Close_callback {
        public void Close_Webview();
    }

    public Brasaria_Webview_Base(Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
    }

    public Brasaria_Webview_Base(
            Context context,
            int themeResId,
            Brasaria_Webview_Base_Close_callback Close_callback) {
        super(context, themeResId);
        mContext = context;
        mClose_callback = Close_callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // init() runs from here, so mWebView and every bridge handler exist only once the dialog
        // has been shown for the first time.
        super.onCreate(savedInstanceState);
        init();
    }

    public void init() {

        //设置窗口风格
        setContentView(Brasaria_GetResId.GetId(mContext, "brasaria_ui_baseview_webview", "layout"));
        // Views are found by resource name through Brasaria_GetResId, so the layout must define
        // these ids under these exact names.
        mClosebtn = (ImageView) findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_ui_webview_closebtn", "id"));
        mcloselayout = (RelativeLayout) findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_ui_webview_closelayout", "id"));
        // The close bar stays hidden until MetaCallback reports a page whose meta value is not
        // sdk2.0.
        mcloselayout.setVisibility(View.GONE);
        mClosebtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                closeBtnOnClick();
            }
        });

        mWebView = (BridgeWebView) findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_ui_webview", "id"));
        // Both the resource and the transparent color are applied, and the drawable alpha is set to
        // 0, so the dialog's window shows through the page.
        mWebView.setBackgroundResource(Brasaria_GetResId.GetId(mContext, "brasaria_service_transparent", "color"));
        mWebView.setBackgroundColor(Color.TRANSPARENT);
        mWebView.getBackground().setAlpha(0);
        mWebView.setVisibility(View.VISIBLE);
        mWebView.requestFocus(View.FOCUS_DOWN);
        // Fixed at 100 percent so the system font-size setting does not scale page text.
        mWebView.getSettings().setTextZoom(100);

        // Every override just calls the superclass, so progress and JavaScript alert, confirm and
        // prompt dialogs behave as with a plain WebChromeClient.
        WebChromeClient webChromeClient = new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView webView, int newProgress) {
                super.onProgressChanged(webView, newProgress);
            }

            @Override
            public boolean onJsAlert(WebView webView, String webUrl, String msg, android.webkit.JsResult jsResult) {
                return super.onJsAlert(webView, webUrl, msg, jsResult);
            }

            @Override
            public boolean onJsConfirm(WebView webView, String webUrl, String msg, android.webkit.JsResult jsResult) {
                return super.onJsConfirm(webView, webUrl, msg, jsResult);
            }

            @Override
            public boolean onJsPrompt(WebView webView, String webUrl, String msg, String defaultValue, android.webkit.JsPromptResult jsPromptResult) {
                return super.onJsPrompt(webView, webUrl, msg, defaultValue, jsPromptResult);
            }
        };
        mWebView.setWebChromeClient(webChromeClient);
        mWebView.setWebViewClient(new Brasaria_BridgeWebViewClient(mWebView));

        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mWebView.getSettings().setSupportZoom(false);//能否支持缩放,默认的是true
        mWebView.getSettings().setBuiltInZoomControls(false);//设置是否显示缩放按钮，默认是false
        mWebView.getSettings().setLoadsImagesAutomatically(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.getSettings().setAppCacheEnabled(true);
        // App cache lives in the app-private cache directory; clearWebViewCache deletes this same
        // directory, so both places must name it the same way.
        final String cacheDirPath = mContext.getApplicationContext()
                .getDir("cache", Context.MODE_PRIVATE).getPath();
        mWebView.getSettings().setAppCachePath(cacheDirPath);
        mWebView.getSettings().setAppCacheMaxSize(1024 * 1024 * 5);// 设置缓冲大小，我设的是5M
        mWebView.getSettings().setAppCacheEnabled(true);

        mWebView.getSettings().setDatabaseEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        // Web database storage path; clearWebViewCache recomputes and deletes this same directory.
        final String databasePath = mContext.getApplicationContext()
                .getDir("databases", Context.MODE_PRIVATE).getPath();
        mWebView.getSettings().setDatabasePath(databasePath);
        // LOAD_CACHE_ELSE_NETWORK uses any cached copy, even an expired one, before the network;
        // invokeSdkClearAppcache is the page's way to drop it.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        //android 5.0以上默认不支持Mixed Content
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // Bridge messages sent without a handler name land here; they are ignored and their
        // callback is never called.
        mWebView.setDefaultHandler(new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {

            }

        });

        mWebView.getSettings().setSavePassword(false);
        Brasaria_Base_JavaScriptInterface objsi = new Brasaria_Base_JavaScriptInterface();
        // The name "Brasaria_Meta" is the one the script in onPageFinished calls.
        mWebView.addJavascriptInterface(objsi, "Brasaria_Meta");
        // These calls need mWebView assigned above; each registers one bridge name that matches
        // its method name.
        invokeSdkCloseWebiew();
        invokeSdkCloseKeyboard();
        invokeSdkClipboardCopy();
        invokeSdkGetActivateInfo();
        invokeSdkNativeToast();
        invokeSdkOPenKeyboard();
        invokeSdkUploadImg();
        invokeSdkClearAppcache();
    }

    public void show_webview(String url) {
        // show() must come first, since it triggers onCreate and init(), which create and
        // configure mWebView; the headers from Brasaria_Statics are attached to this initial
        // request.
        show();
        setCanceledOnTouchOutside(false);
        mWebView.loadUrl(url, Brasaria_Statics.getHeader());
    }

    @Override
    protected void onStop() {
        // After the dialog stops, mWebView is null; onPageFinished and shouldOverrideUrlLoading
        // check for that before touching it.
        System.gc();
        super.onStop();
        mWebView = null;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) { // 响应键盘事件
        Logs.i("info", " webviewbase dispatchKeyEvent  event.getKeyCode() = " + event.getKeyCode());
        if (event.getAction() == KeyEvent.ACTION_UP) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                if (isBrasaria_Web) {
                    pageBack();
                    return true;
                } else {
                    closeBtnOnClick();
                    return true;
                }
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
                return true;
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
                return true;
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                Logs.i("info", "dispatchKeyEvent  按下了");
                return true;
            }
        }
        if (event.getAction() == KeyEvent.ACTION_DOWN || event.getAction() == KeyEvent.ACTION_MULTIPLE) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                return true;
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
                return true;
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    protected void invokeSdkCloseWebiew() {
        // The page closes the dialog by calling this name; no reply is sent through the callback.
        mWebView.registerHandler("invokeSdkCloseWebiew", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                closeDialog();
                return;
            }

        });
    }

    protected void closeDialog() {
        // mWebView is cleared before dismiss, so the page client's null checks stop it acting on
        // loads that finish afterwards; the owner's callback follows dismiss, and the shared
        // upload model is reset last.
        Logs.i("info", " invokeSdkCloseWebiewinvokeSdkCloseWebiew ");
        mWebView = null;
        dismiss();
        if(mClose_callback != null){
            mClose_callback.Close_Webview();
        }
        Brasaria_OpService_Update_Image_Model.getInstance().cleanUpdateImageModel();
    }

    protected void invokeSdkGetActivateInfo() {
        // Builds the reply from the two local values and sends it as a JSON string; a
        // JSONException is only printed, and whatever fields were added are still sent.
        mWebView.registerHandler("invokeSdkGetActivateInfo", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                String activateCode = "";
                String activateTokenId = "";
                JSONObject json = new JSONObject();
                try {
                    json.put("activateCode", activateCode);
                    json.put("activateTokenId", activateTokenId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                function.onCallBack(json.toString());
            }

        });
    }

    protected void invokeSdkClipboardCopy() {
        mWebView.registerHandler("invokeSdkClipboardCopy", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // Null or empty text, as judged by Brasaria_Statics.IsNull, is not copied and the
                // page gets "false"; otherwise the raw data becomes the primary clip under the
                // label text and the page gets "true".
                if (!Brasaria_Statics.IsNull(data)) {
                    ClipboardManager cmb = (ClipboardManager) Brasaria_OpService_Entry_Model.mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("text", data);
                    cmb.setPrimaryClip(clip);
                    function.onCallBack("true");
                } else {
                    function.onCallBack("false");
                }
            }

        });
    }


    protected void invokeSdkUploadImg() {
        // The activity-started flag is reset once here, during init(), not per call. Each call
        // expects JSON with uploadurl and filesize; both are stored with the page's callback in
        // the shared model before anything else happens.
        Brasaria_OpService_Update_Image_Model.getInstance().setOpServiceActFlag(false);
        mWebView.registerHandler("invokeSdkUploadImg", new BridgeHandler() {
            @Override
            public void handler(String data, final CallBackFunction function) {
                try {
                    final JSONObject jsonObject = new JSONObject(data);
                    String url = jsonObject.getString("uploadurl");
                    String size = jsonObject.getString("filesize");
                    Brasaria_OpService_Update_Image_Model.getInstance().setUpdateImageInfo(url, size, function);
                    Logs.i("info", "invokeSdkUploadImg url=" + url);
                    // Runs on the UI thread. With READ_EXTERNAL_STORAGE granted,
                    // Brasaria_OpService_Activity starts only while the flag is false, and the
                    // flag is set first so a repeated call before a reset does not start it again.
                    // Without the permission the settings prompt opens. Malformed JSON or a
                    // missing key is only logged and gets no reply.
                    Brasaria_OpService_Entry_Model.mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            boolean checkFlag = Brasaria_OpService_Permission.checkPermission(Brasaria_OpService_Entry_Model.mActivity, "android.permission.READ_EXTERNAL_STORAGE");
                            boolean opServiceFlag = Brasaria_OpService_Update_Image_Model.getInstance().getOpServiceActFlag();
                            Logs.i("info", "invokeSdkUploadImg checkFlag=" + checkFlag + ", opServiceFlag=" + opServiceFlag);
                            if (checkFlag) {
                                if (!opServiceFlag) {
                                    Logs.i("info", "invokeSdkUploadImg startActivity");
                                    Brasaria_OpService_Update_Image_Model.getInstance().setOpServiceActFlag(true);
                                    Intent intent = new Intent(Brasaria_OpService_Entry_Model.mActivity, Brasaria_OpService_Activity.class);
                                    Brasaria_OpService_Entry_Model.mActivity.startActivity(intent);
                                }
                            } else {
                                openPermissionDialog();
                            }
                        }
                    });

                } catch (Exception e) {
                    Logs.e("info", "opservice updateImage e =" + e);
                }
            }
        });
    }

    protected void invokeSdkClearAppcache() {
        // Clears the WebView databases and cache directories, then replies "true"; deleteFile
        // reports nothing, so a file left undeleted does not change the reply.
        mWebView.registerHandler("invokeSdkClearAppcache", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                clearWebViewCache();
                function.onCallBack("true");
            }
        });
    }

    private void openPermissionDialog() {
        String message = Brasaria_GetResId.GetString(Brasaria_OpService_Entry_Model.mActivity, "brasaria_service_permission_msg");
        // Confirm opens this app's system details page, where the user can grant storage access;
        // cancel does nothing.
        Brasaria_Tip authTip = new Brasaria_Tip(Brasaria_OpService_Entry_Model.mActivity, false, null, null, message, new Brasaria_Tip.OnTipClickListener() {
            @Override
            public void onClickConfirm() {
                String packageName = Brasaria_OpService_Entry_Model.mActivity.getPackageName();
                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", packageName, null));
                Brasaria_OpService_Entry_Model.mActivity.startActivity(intent);
            }

            @Override
            public void onClickCancel() {

            }
        });
        authTip.show();
    }

    protected void callJS_pageInit() {
        // Builds the pageInit payload in four groups, sdkData, userData, gameData and deviceData,
        // mostly from the shared header map, and sends it by callHandler.
        Logs.i("info", "  Brasaria_Webview_Base  callJS_pageInit ");
        ConnectivityManager conMan = (ConnectivityManager) Brasaria_OpService_Entry_Model.mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = conMan.getActiveNetworkInfo();
        HashMap<String, String> headers = Brasaria_Statics.getHeader();

        JSONObject json = new JSONObject();
        JSONObject sdkData = new JSONObject();
        int netSubType = 0;
        // Holds the active network's ConnectivityManager type; with no active network the call
        // fails, the exception is caught and 0 is kept.
        try {
            netSubType = activeNetworkInfo.getType();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // One try covers all groups, so the first failure stops the filling but the partly built
        // json is still sent; for example, a failure while filling userData sends only sdkData,
        // and one inside sdkData sends {}.
        try {
            sdkData.put("oService", headers.get("oService"));
            sdkData.put("oChannel", headers.get("oChannel"));
            sdkData.put("deviceGroupId", headers.get("deviceGroupId"));
            sdkData.put("localeId", headers.get("localeId"));
            sdkData.put("version", headers.get("version"));
            json.put("sdkData", sdkData);

            JSONObject userData = new JSONObject();
            userData.put("oUser", headers.get("oUser"));
            userData.put("userName", headers.get("userName"));
            userData.put("totalCost", Brasaria_OpService_Entry_Model.getInstance().mGameInfo.getTotalCost());
            json.put("userData", userData);

            JSONObject gameData = new JSONObject();
            gameData.put("oServer", headers.get("oServer"));
            gameData.put("oRole", headers.get("oRole"));
            // Role name, work network type and mac go through getHeaderValue from game and phone
            // info instead of the header map.
            gameData.put("oRoleName", Brasaria_Statics.getHeaderValue(Brasaria_OpService_Entry_Model.getInstance().mGameInfo.getRoleName()));
            json.put("gameData", gameData);

            JSONObject deviceData = new JSONObject();
            deviceData.put("device", headers.get("device"));
            deviceData.put("deviceIM", headers.get("deviceIM"));
            deviceData.put("workNetType", Brasaria_Statics.getHeaderValue(DK_GetPhoneInfo.getInstance(Brasaria_OpService_Entry_Model.mActivity).getDeviceType()));
            deviceData.put("networkSubType", netSubType);
            deviceData.put("oUa", headers.get("oUa"));
            deviceData.put("mac", Brasaria_Statics.getHeaderValue(Brasaria_Statics.mMapPhoneInfo.get("p_info_mac")));
            deviceData.put("idfa", "0");
            deviceData.put("deviceUniqueId", "0");
            json.put("deviceData", deviceData);
        } catch (JSONException e) {
            e.printStackTrace();
            Logs.i("info", "Brasaria_Authority_Webview callJS == " + e.toString());
        } catch (Exception e) {
            e.printStackTrace();
            Logs.i("info", "Brasaria_Authority_Webview callJS == " + e.toString());
        }

        Logs.i("info", " Init = " + json.toString());
        // The page's reply is only logged.
        mWebView.callHandler("pageInit", json.toString(), new CallBackFunction() {
            @Override
            public void onCallBack(String data) {
                Logs.i("info", "pageInit CallBackFunction  == " + data);
            }
        });
    }

    protected boolean pageBack() {
        // Asks the page to handle Back; only a reply of exactly "false" closes the dialog, any
        // other reply leaves it open. The returned true does not depend on the reply.
        mWebView.callHandler("pageBack", "", new CallBackFunction() {
            @Override
            public void onCallBack(String data) {
                Logs.i("info", "pageInit CallBackFunction  == " + data);
                if (data.equals("false")) {
                    closeDialog();
                }
            }
        });
        return true;
    }

    protected void invokeSdkCloseKeyboard() {
        mWebView.registerHandler("invokeSdkCloseKeyboard", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                // Hides the keyboard only when the input method reports active, and replies "true"
                // either way.
                InputMethodManager imm = (InputMethodManager) mWebView.getContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(mWebView.getApplicationWindowToken(), 0); // 强制隐藏键盘
                }
                function.onCallBack("true");
            }

        });
    }

    protected void invokeSdkNativeToast() {
        mWebView.registerHandler("invokeSdkNativeToast", new BridgeHandler() {

            @Override
            public void handler(final String data, CallBackFunction function) {
                // Shows the raw data as a short toast; the page's callback is never called.
                Brasaria_Toast.makeText(Brasaria_OpService_Entry_Model.mActivity, data, Toast.LENGTH_SHORT);
            }

        });
    }

    protected void invokeSdkOPenKeyboard() {
        mWebView.registerHandler("invokeSdkOPenKeyboard", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                // Forces the keyboard open only when the input method is not active, and replies
                // "true" whether or not it was shown.
                InputMethodManager imm = (InputMethodManager) mWebView.getContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                if (!imm.isActive()) {
                    imm.showSoftInput(mWebView, InputMethodManager.SHOW_FORCED);   //强制显示键盘
                }
                function.onCallBack("true");
            }

        });
    }

    /**
     * Added as Brasaria_Meta in init(); its method is invoked by the script that onPageFinished
     * injects after each page.
     */
    class Brasaria_Base_JavaScriptInterface {
        // The page's meta tag decides whether the native close button is shown
        @android.webkit.JavascriptInterface
        public void MetaCallback(final String jsResult) {
            Logs.i("info", "BridgeWebViewClient Brasaria_Base_JavaScriptInterface, MetaCallback == " + jsResult + " isError=" + isError);
            // Results are dropped while the last load is marked failed, so the close bar keeps its
            // previous state.
            if (isError) {
                return;
            }
            // JavaScript interface methods run off the UI thread, so the view change is posted to
            // the activity. Any value other than exactly sdk2.0, a missing tag included, shows the
            // close bar and makes Back close the dialog directly.
            Brasaria_OpService_Entry_Model.mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if ("sdk2.0".equals(jsResult)) {
                        mcloselayout.setVisibility(View.GONE);
                        isBrasaria_Web = true;
                    } else {
                        mcloselayout.setVisibility(View.VISIBLE);
                        isBrasaria_Web = false;
                    }
                }
            });
        }
    }

    /**
     * Reached from the close button and from Back on pages that are not sdk2.0; it only delegates
     * to closeDialog, so overriding it changes both paths.
     */
    protected void closeBtnOnClick() {
        closeDialog();
    }

    private class Brasaria_BridgeWebViewClient extends BridgeWebViewClient {
        /**
         * True once pageInit has gone out for the current load.
         */
        private boolean isPageStart = false;

        public Brasaria_BridgeWebViewClient(BridgeWebView webView) {
            super(webView);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Cancels for every SslError, whatever its type or URL, so a page with any certificate
            // problem does not load.
            handler.cancel();//拒绝无效证书
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Once mWebView is cleared, or if view is null, every URL is swallowed by returning
            // true.
            if (mWebView != null) {
                if (view != null) {
                    if (url.startsWith("intent://")) {
                        try {
                            Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                            intent.addCategory("android.intent.category.BROWSABLE");
                            intent.setComponent(null);
                            intent.setSelector(null);
                            Brasaria_OpService_Entry_Model.mActivity.startActivityIfNeeded(intent, -1);
                        } catch (URISyntaxException e) {
                            e.printStackTrace();
                        }
                        return true;
                    }
                    return super.shouldOverrideUrlLoading(view, url);
                } else {
                    return true;
                }
            } else {
                return true;
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Clearing isError before the load lets MetaCallback act again for the new page;
            // isPageStart is cleared so this load gets its own pageInit.
            isError = false;
            super.onPageStarted(view, url, favicon);
            Logs.i("info", "BridgeWebViewClient onPageStarted, url == " + url);
            isPageStart = false;
            Brasaria_Loading.show_Loading(mContext, mContext.getString(Brasaria_GetResId.GetId(mContext, "brasaria_tip_loading", "string")), false);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (mWebView != null) {
                // Reads the oppage-usetype meta tag after every page finish and reports it through
                // the "Brasaria_Meta" object added in init(). A missing tag yields ''. Renaming
                // that interface requires changing this script too.
                mWebView.loadUrl("javascript:("
                        + "function () { "
                        + "var resultSrc = ''; "
                        + "try {"
                        + "resultSrc = document.querySelector('meta[name=\"oppage-usetype\"]').getAttribute('content');"
                        + "}"
                        + "catch(e){ "
                        + "resultSrc = ''; "
                        + "} "
                        + "window.Brasaria_Meta.MetaCallback(resultSrc); "
                        + "})()");
            }
            super.onPageFinished(view, url);
            // isPageStart is reset in onPageStarted, so pageInit is sent once per started load.
            // Extra finish callbacks for the same load, and loads that finish after closing, do not
            // send it.
            if (!isPageStart && mWebView != null) {
                callJS_pageInit();
                isPageStart = true;
            }
            Logs.i("info", "BridgeWebViewClient onPageFinished, url == " + url);
            // A finished URL containing event=close anywhere, for example a query of
            // ?event=close&x=1, closes the dialog, after pageInit has already been sent for that
            // load.
            int indexclose = url.indexOf("event=close");
            if (indexclose != -1) {
                closeDialog();
            }
            // new Handler() binds to the looper of the thread running this callback; the indicator
            // shown in onPageStarted is stopped one second after the finish.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Brasaria_Loading.stop_Loading();
                }
            }, 1000);

        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            Logs.i("info", "BridgeWebViewClient onReceivedError, errorCode =  " + errorCode + " description = " + description + " failingUrl = " + failingUrl);
            // Positive codes and ERROR_HOST_LOOKUP, ERROR_PROXY_AUTHENTICATION and ERROR_TIMEOUT
            // mark the load as failed. Every error still switches to the bundled error page.
            if (errorCode > 0 || errorCode == ERROR_HOST_LOOKUP || errorCode == ERROR_PROXY_AUTHENTICATION || errorCode == ERROR_TIMEOUT) {
                isError = true;
            }
            view.loadUrl("file:///android_asset/html/error.html");
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            // Only calls the superclass, so HTTP status errors such as 404 neither set isError nor
            // switch to the error page.
            super.onReceivedHttpError(view, request, errorResponse);
        }
    }

    private void clearWebViewCache() {
        //清理Webview缓存数据库
        try {
            // Removes the two WebView database files by name through the context; any failure is
            // printed and the directory cleanup still runs.
            mContext.deleteDatabase("webview.db");
            mContext.deleteDatabase("webviewCache.db");
        } catch (Exception e) {
            e.printStackTrace();
        }

        final String databasePath = mContext.getApplicationContext()
                .getDir("databases", Context.MODE_PRIVATE).getPath();
        File databaseFile = new File(databasePath);
        //清理Webview 缓存数据
        //WebView 缓存文件
        File appCacheDir = mContext.getApplicationContext().getDir("cache", Context.MODE_PRIVATE);
        if (appCacheDir.exists()) {
            deleteFile(appCacheDir);
        }
        if (databaseFile.exists()) {
            deleteFile(databaseFile);
        }
    }

    private void deleteFile(File file) {
        // Depth-first: children go before their directory, since File.delete removes only empty
        // directories. Every delete result is ignored, so anything that cannot be removed stays
        // without notice.
        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory()) {
                File[] files = file.listFiles();
                for (int i = 0; i < files.length; i++) {
                    deleteFile(files[i]);
                }
            }
            file.delete();
        }
    }
}
