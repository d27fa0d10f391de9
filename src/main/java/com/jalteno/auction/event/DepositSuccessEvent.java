/*
 * Signals a successful deposit payment; it carries no data beyond its event code.
 */
package com.jalteno.auction.event;

/**
 * 保证金支付成功事件
 */
public class DepositSuccessEvent extends LWTEvent {

    public DepositSuccessEvent() {
        super(LWTEventCode.DepositSuccessEventCode);
    }
}
