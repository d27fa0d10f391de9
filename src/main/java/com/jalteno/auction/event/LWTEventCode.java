/*
 * Holds the int codes that event subclasses pass to LWTEvent, each an offset from BASE: entrust is
 * 1 and deposit success is 2.
 */
package com.jalteno.auction.event;

/**
 * 事件代码
 */
public class LWTEventCode {
    private static final int BASE = 0;

    /** 委托提交相关 */
    public static final int EntrustEventCode = BASE + 1;

    /** 保证金支付相关 */
    public static final int DepositSuccessEventCode = BASE + 2;
}
