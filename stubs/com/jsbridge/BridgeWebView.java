// Stand-in for the JsBridge library's BridgeWebView, which is not served: a WebView that lets Java
// and the page's JavaScript call each other's handlers by name. The page side is the object
// window.WebViewJavascriptBridge (registerHandler, callHandler), injected when a page finishes
// loading; it reaches Java through the JavaScript interface methods send and response below, which
// a run may also call directly to play the page's part.
package com.jsbridge;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BridgeWebView extends WebView {
    private static final String INTERFACE = "BridgeNative";
    private static final String BRIDGE_JS = "(function(){if(window.WebViewJavascriptBridge)return;"
            + "var handlers={},callbacks={},n=0;"
            + "function str(d){return typeof d=='string'?d:JSON.stringify(d);}"
            + "window.WebViewJavascriptBridge={"
            + "registerHandler:function(name,fn){handlers[name]=fn;},"
            + "callHandler:function(name,data,cb){var id=null;if(cb){id='js_'+(++n);callbacks[id]=cb;}"
            + INTERFACE + ".send(name,str(data),id);},"
            + "_fromNative:function(name,data,id){var h=handlers[name];if(h)h(data,function(r){"
            + "if(id)" + INTERFACE + ".response(id,str(r));});},"
            + "_response:function(id,data){var cb=callbacks[id];if(cb){delete callbacks[id];cb(data);}}};"
            + "document.dispatchEvent(new Event('WebViewJavascriptBridgeReady'));})();";

    private final Map<String, BridgeHandler> handlers = new HashMap<>();
    private final Map<String, CallBackFunction> callbacks = new HashMap<>();
    // Calls made before the page has loaded wait here until the bridge is injected.
    private final List<String> pending = new ArrayList<>();
    private boolean pageReady;
    private int nextId;

    public BridgeWebView(Context context) {
        super(context);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(this, INTERFACE);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                pageReady = false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                evaluateJavascript(BRIDGE_JS, null);
                pageReady = true;
                for (String script : pending) {
                    evaluateJavascript(script, null);
                }
                pending.clear();
            }
        });
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        handlers.put(handlerName, handler);
    }

    public void callHandler(String handlerName, String data, CallBackFunction callBack) {
        String id = null;
        if (callBack != null) {
            id = "java_" + (++nextId);
            callbacks.put(id, callBack);
        }
        String script = "WebViewJavascriptBridge._fromNative(" + JSONObject.quote(handlerName) + ","
                + JSONObject.quote(data) + "," + (id == null ? "null" : JSONObject.quote(id)) + ");";
        if (pageReady) {
            evaluateJavascript(script, null);
        } else {
            pending.add(script);
        }
    }

    /**
     * The page calls the Java handler registered as handlerName; callbackId, when not null, names
     * the page's callback that receives the handler's answer.
     */
    @JavascriptInterface
    public void send(final String handlerName, final String data, final String callbackId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BridgeHandler handler = handlers.get(handlerName);
                if (handler == null) {
                    return;
                }
                handler.handler(data, new CallBackFunction() {
                    @Override
                    public void onCallBack(String answer) {
                        if (callbackId != null) {
                            evaluateJavascript("WebViewJavascriptBridge._response("
                                    + JSONObject.quote(callbackId) + "," + JSONObject.quote(answer) + ");", null);
                        }
                    }
                });
            }
        });
    }

    /** The page answers a callHandler made from Java. */
    @JavascriptInterface
    public void response(final String callbackId, final String data) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CallBackFunction callBack = callbacks.remove(callbackId);
                if (callBack != null) {
                    callBack.onCallBack(data);
                }
            }
        });
    }

    // The JavaScript interface is called on the WebView's own thread; handlers touch views.
    private void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            post(runnable);
        }
    }
}
