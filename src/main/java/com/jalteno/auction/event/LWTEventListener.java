/*
 * Callback that EventCenter's proxy invokes on the main thread for each posted LWTEvent.
 */
package com.jalteno.auction.event;

/**
 * 事件监听器
 */
public interface LWTEventListener {
    void onEvent(LWTEvent event);
}
