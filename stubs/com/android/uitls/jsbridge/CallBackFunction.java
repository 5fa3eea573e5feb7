/*
 * Stand-in for the JS-bridge library (com.android.uitls.jsbridge), which can't be had here: the
 * answer to a bridge call, from the page to Java or from Java to the page (see BridgeWebView).
 */
package com.android.uitls.jsbridge;

public interface CallBackFunction {
    void onCallBack(String data);
}
