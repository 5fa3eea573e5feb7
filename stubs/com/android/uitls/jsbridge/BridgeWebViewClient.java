/*
 * Stand-in for the JS-bridge library (com.android.uitls.jsbridge), which can't be had here: the
 * WebViewClient that hands the page's bridge messages ("bridge://" + URL-encoded JSON, see
 * BridgeWebView) to the web view, and gives each loaded page the script of its side of the bridge:
 * Bridge.registerHandler(name, function(data, answer)), Bridge.callHandler(name, data, callback)
 * and Bridge.receive(message); the page hears "BridgeReady" on document once it is there.
 */
package com.android.uitls.jsbridge;

import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class BridgeWebViewClient extends WebViewClient {
    private static final String PAGE_SCRIPT = "javascript:(function(){if(window.Bridge)return;"
            + "var handlers={},callbacks={},lastId=0;"
            + "function send(m){var f=document.createElement('iframe');f.style.display='none';"
            + "f.src='" + BridgeWebView.SCHEME + "'+encodeURIComponent(JSON.stringify(m));"
            + "document.documentElement.appendChild(f);setTimeout(function(){f.remove();},0);}"
            + "window.Bridge={registerHandler:function(n,h){handlers[n]=h;},"
            + "callHandler:function(n,d,c){var m={handlerName:n,data:d};"
            + "if(c){m.callbackId='js_'+(++lastId);callbacks[m.callbackId]=c;}send(m);},"
            + "receive:function(m){if(m.responseId){var c=callbacks[m.responseId];"
            + "delete callbacks[m.responseId];if(c)c(m.responseData);return;}"
            + "var h=handlers[m.handlerName];if(h)h(m.data,function(r){"
            + "if(m.callbackId)send({responseId:m.callbackId,responseData:r});});}};"
            + "document.dispatchEvent(new Event('BridgeReady'));})()";
    private final BridgeWebView webView;

    public BridgeWebViewClient(BridgeWebView webView) {
        this.webView = webView;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith(BridgeWebView.SCHEME)) {
            webView.receive(Uri.decode(url.substring(BridgeWebView.SCHEME.length())));
            return true;
        }
        return super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        view.loadUrl(PAGE_SCRIPT);
    }
}
