// Stand-in for the JsBridge library's CallBackFunction, which is not served: receives the answer
// to a call across the bridge.
package com.jsbridge;

public interface CallBackFunction {

    void onCallBack(String data);
}
