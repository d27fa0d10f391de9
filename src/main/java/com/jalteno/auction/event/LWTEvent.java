/*
 * Base class for events: holds an int code, fixed in the constructor, that listeners read to tell
 * event kinds apart; it is Serializable.
 */
package com.jalteno.auction.event;

import java.io.Serializable;

/**
 * 事件基类
 */
public class LWTEvent implements Serializable {
    private final int code;

    public LWTEvent(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
