/*
 * Stand-in for the JS-bridge library (com.android.uitls.jsbridge), which can't be had here: a
 * native handler of the messages a page sends by name (see BridgeWebView).
 */
package com.android.uitls.jsbridge;

public interface BridgeHandler {
    void handler(String data, CallBackFunction function);
}
