// Stand-in for the JsBridge library's BridgeHandler, which is not served: a Java handler the page
// calls by name through BridgeWebView.
package com.jsbridge;

public interface BridgeHandler {

    void handler(String data, CallBackFunction function);
}
