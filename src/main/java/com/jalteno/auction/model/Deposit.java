/*
 * Serializable deposit summary whose fields are read-only except deposit and remainQuota. It is
 * built from a delayed-auction quota.
 */
package com.jalteno.auction.model;

import java.io.Serializable;

public class Deposit implements Serializable {
    private int state;
    private int auctionOrGoodState;
    private String vipNumber;

    private int ratio;
    private double deposit;
    private double remainQuota;

    public int getState() {
        return state;
    }

    public double getDeposit() {
        return deposit;
    }

    public int getAuctionOrGoodState() {
        return auctionOrGoodState;
    }

    public String getVipNumber() {
        return vipNumber;
    }

    public int getRatio() {
        return ratio;
    }

    public double getRemainQuota() {
        return remainQuota;
    }

    public void setDeposit(double deposit) {
        this.deposit = deposit;
    }

    public void setRemainQuota(double remainQuota) {
        this.remainQuota = remainQuota;
    }

    /**
     * The quota must be non-null. Copies remainQuota, ratio and deposit, while vipNumber stays
     * null and auctionOrGoodState stays 0. State is 0 when remainQuota is above 0 and 1 otherwise,
     * so 12.5 gives 0 and 0.0 gives 1.
     */
    public static Deposit fromDelayAuctionQuota(DepositInfo.DelayAuctionQuota quota) {
        Deposit deposit = new Deposit();
        deposit.remainQuota = quota.getRemainQuota();
        deposit.ratio = quota.getRatio();
        deposit.deposit = quota.getDeposit();
        deposit.state = deposit.getRemainQuota() > 0 ? 0 : 1;

        return deposit;
    }
}
