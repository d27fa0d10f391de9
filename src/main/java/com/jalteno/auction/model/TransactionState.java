/*
 * Integer codes for a transaction's state, from -1 to 8, kept as int constants that compare
 * directly with the int state fields parsed from JSON.
 */
package com.jalteno.auction.model;

public class TransactionState {
//-1: 已关闭
//0：待付款
//1：待发货
//2：待收货
//3：已完成
//4：待执行货运退款
//5：待执行收货退款
//6：退款成功
//7：买家主动取消 8：卖家主动取消
	public static final int STATE_SHUT_DOWN = -1;
	public static final int STATE_PENDING_PAY = 0;
	public static final int STATE_PENDING_TRANSPORT = 1;
	public static final int STATE_PENDING_RECEIVE = 2;
	public static final int STATE_FINISH = 3;
	public static final int STATE_TRANSPORT_REFUNDING = 4;
	public static final int STATE_RECEIVE_REFUNDING = 5;
	public static final int STATE_REFUND_SUCCESS = 6;
	public static final int STATE_CANCLE_BY_BUYER = 7;
	public static final int STATE_CANCLE_BY_SELLER = 8;

}
