/*
 * Stand-in for the JS-bridge library (com.android.uitls.jsbridge), which can't be had here: a
 * WebView whose page and Java call each other's handlers by name.
 * A page sends a message by navigating to "bridge://" + the URL-encoded JSON of it (caught by
 * BridgeWebViewClient); Java sends one with loadUrl("javascript:Bridge.receive(<JSON>)").
 * A call is {"handlerName", "data", "callbackId"} (a call without handlerName goes to the default
 * handler); its answer is {"responseId": that callbackId, "responseData"}.
 */
package com.android.uitls.jsbridge;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BridgeWebView extends WebView {
    static final String SCHEME = "bridge://";
    private final Map<String, BridgeHandler> handlers = new HashMap<String, BridgeHandler>();
    private final Map<String, CallBackFunction> callbacks = new HashMap<String, CallBackFunction>();
    private BridgeHandler defaultHandler;
    private int lastId;

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        handlers.put(handlerName, handler);
    }

    public void setDefaultHandler(BridgeHandler handler) {
        defaultHandler = handler;
    }

    public void callHandler(String handlerName, String data, CallBackFunction callBack) {
        String callbackId = "java_" + (++lastId);
        callbacks.put(callbackId, callBack);
        send("handlerName", handlerName, "data", data, "callbackId", callbackId);
    }

    /** A message from the page: an answer to callHandler, or a call of a registered handler. */
    void receive(String json) {
        JSONObject msg;
        try {
            msg = new JSONObject(json);
        } catch (JSONException e) {
            return;
        }
        if (msg.has("responseId")) {
            CallBackFunction callBack = callbacks.remove(msg.optString("responseId"));
            if (callBack != null) {
                callBack.onCallBack(msg.optString("responseData"));
            }
            return;
        }
        BridgeHandler handler = msg.has("handlerName") ? handlers.get(msg.optString("handlerName")) : defaultHandler;
        final String callbackId = msg.optString("callbackId");
        if (handler != null) {
            handler.handler(msg.optString("data"), new CallBackFunction() {
                @Override
                public void onCallBack(String data) {
                    if (!callbackId.isEmpty()) {
                        send("responseId", callbackId, "responseData", data);
                    }
                }
            });
        }
    }

    private void send(String... keysAndValues) {
        JSONObject msg = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                msg.put(keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        // A javascript: URL is URL-decoded before it runs, so a '%' in the data is sent as "%25".
        loadUrl("javascript:Bridge.receive(" + msg.toString().replace("%", "%25") + ")");
    }
}
