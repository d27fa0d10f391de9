/*
 * Wraps an Entrust object in an event tagged with the entrust code, so subscribers can read it
 * back through getEntrust.
 */
package com.jalteno.auction.event;

import com.jalteno.auction.model.Entrust;

/**
 * 委托事件
 */
public class EntrustEvent extends LWTEvent {
    private Entrust entrust;

    public EntrustEvent(Entrust entrust) {
        super(LWTEventCode.EntrustEventCode);

        this.entrust = entrust;
    }

    public Entrust getEntrust() {
        return entrust;
    }
}
