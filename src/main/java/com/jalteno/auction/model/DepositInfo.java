/*
 * Maps a deposit-status JSON response onto private fields through Gson, with nested types for the
 * auction, delayed-auction and goods quota parts of the payload. Every field carries @Expose, so a
 * Gson built to require @Expose still fills all of them. Each @SerializedName key equals its field
 * name, so renaming a Java field leaves the JSON key unchanged. Deposit.fromDelayAuctionQuota
 * builds a Deposit from the DelayAuctionQuota taken from here.
 */
package com.jalteno.auction.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DepositInfo {

    /**
     * Stays null when the response omits this key, so callers of getAuctionQuota must check it
     * before reading its amounts.
     */
    @Expose
    @SerializedName("auctionQuota")
    private AuctionQuota auctionQuota;
    /**
     * Top-level state, read from a different key than depositState. Both ints stay 0 when their
     * keys are missing, so a 0 cannot be told apart from an absent value.
     */
    @Expose
    @SerializedName("state")
    private int state;
    /**
     * Kept as text; null when the key is absent.
     */
    @Expose
    @SerializedName("vipNumber")
    private String vipNumber;
    /**
     * Source for Deposit.fromDelayAuctionQuota, where its remainQuota decides the resulting state.
     */
    @SerializedName("delayAuctionQuota")
    @Expose
    private DelayAuctionQuota delayAuctionQuota;
    @SerializedName("depositState")
    @Expose
    private int depositState;
    /**
     * Carries only totalDeposit; null if the response omits it.
     */
    @SerializedName("auctionGoodsQuota")
    @Expose
    private AuctionGoodsQuota auctionGoodsQuota;
    /**
     * Total deposit kept as text, unlike the double amounts in the nested types. It has a getter
     * but no setter, so only deserialization fills it.
     */
    @SerializedName("sumDeposit")
    @Expose
    private String sumDeposit;



    /**
     * @return
     *     The vipNumber
     */
    public String getVipNumber() {
        return vipNumber;
    }

    /**
     *     The vipNumber
     */
    public void setVipNumber(String vipNumber) {
        this.vipNumber = vipNumber;
    }

    /**
     * @return
     *     The auctionQuota
     */
    public AuctionQuota getAuctionQuota() {
        return auctionQuota;
    }

    /**
     *     The auctionQuota
     */
    public void setAuctionQuota(AuctionQuota auctionQuota) {
        this.auctionQuota = auctionQuota;
    }

    /**
     *
     * @return
     *      The auctionGoodsQuota
     */
    public AuctionGoodsQuota getAuctionGoodsQuota() {
        return auctionGoodsQuota;
    }

    /**
     * The auctionGoodsQuota
     * @param auctionGoodsQuota
     */
    public void setAuctionGoodsQuota(AuctionGoodsQuota auctionGoodsQuota) {
        this.auctionGoodsQuota = auctionGoodsQuota;
    }

    /**
     *
     * @return
     *      The delayAuctionQuota
     */
    public DelayAuctionQuota getDelayAuctionQuota() {
        return delayAuctionQuota;
    }

    /**
     *
     * @param delayAuctionQuota
     *      The delayAuctionQuota
     */
    public void setDelayAuctionQuota(DelayAuctionQuota delayAuctionQuota) {
        this.delayAuctionQuota = delayAuctionQuota;
    }


    /**
     * @return
     *     The state
     */
    public int getState() {
        return state;
    }

    /**
     *     The state
     */
    public void setState(int state) {
        this.state = state;
    }

    /**
     *
     * @return
     *      The depositState
     */
    public int getDepositState() {
        return depositState;
    }

    /**
     *
     * @param depositState
     *      The depositState
     */
    public void setDepositState(int depositState) {
        this.depositState = depositState;
    }

    /**
     * Returns the text as parsed, or null when the key was absent.
     */
    public String getSumDeposit() {
        return this.sumDeposit;
    }



    /**
     * Static nested class, so it can be created without a DepositInfo instance. Its amounts are
     * doubles and its ratio an int, and each is 0 when missing from the JSON.
     */
    public static class AuctionQuota {
        @Expose
        @SerializedName("deposit")
        private double deposit;
        @Expose
        @SerializedName("quota")
        private double quota;
        @Expose
        @SerializedName("ratio")
        private int ratio;

        /**
         *
         * @return
         *      The deposit
         */
        public double getDeposit() {
            return deposit;
        }

        /**
         *
         * @param deposit
         *      The deposit
         */
        public void setDeposit(double deposit) {
            this.deposit = deposit;
        }

        /**
         *
         * @return
         *      The ratio
         */
        public int getRatio() {
           return ratio;
        }

        /**
         *
         * @param ratio
         *      The ratio
         */
        public void setRatio(int ratio) {
            this.ratio = ratio;
        }

        /**
         *
         * @return
         *      The quota
         */
        public double getQuota() {
            return quota;
        }

        /**
         *
         * @param quota
         *      The quota
         */
        public void setQuota(double quota) {
            this.quota = quota;
        }
    }

    /**
     * Non-static inner class, so creating one with new needs an enclosing DepositInfo instance, as
     * in info.new DelayAuctionQuota().
     */
    public class DelayAuctionQuota {
        @SerializedName("deposit")
        @Expose
        private double deposit;
        @SerializedName("ratio")
        @Expose
        private int ratio;
        @SerializedName("quota")
        @Expose
        private double quota;
        /**
         * Quota still available. Deposit.fromDelayAuctionQuota maps any value above 0 to state 0,
         * and 0 or below to state 1.
         */
        @SerializedName("remainQuota")
        @Expose
        private double remainQuota;
        /**
         * Not copied by Deposit.fromDelayAuctionQuota, which takes only deposit, ratio and
         * remainQuota, and not quota either.
         */
        @SerializedName("refundDeposit")
        @Expose
        private double refundDeposit;

        /**
         *
         * @return
         *      The deposit
         */
        public double getDeposit() {
            return deposit;
        }

        /**
         *
         * @param deposit
         *      The deposit
         */
        public void setDeposit(double deposit) {
            this.deposit = deposit;
        }

        /**
         *
         * @return
         *      The ratio
         */
        public int getRatio() {
            return ratio;
        }

        /**
         *
         * @param ratio
         *      The ratio
         */
        public void setRatio(int ratio) {
            this.ratio = ratio;
        }

        /**
         *
         * @return
         *      The quota
         */
        public double getQuota() {
            return quota;
        }

        /**
         *
         * @param quota
         *      The quota
         */
        public void setQuota(double quota) {
            this.quota = quota;
        }

        /**
         *
         * @return
         *      The remainQuota
         */
        public double getRemainQuota() {
            return remainQuota;
        }

        /**
         *
         * @param remainQuota
         *      The remainQuota
         */
        public void setRemainQuota(double remainQuota) {
            this.remainQuota = remainQuota;
        }

        /**
         *
         * @return
         *      The refundDeposit
         */
        public double getRefundDeposit() {
            return refundDeposit;
        }

        /**
         *
         * @param refundDeposit
         *      The refundDeposit
         */
        public void setRefundDeposit(double refundDeposit) {
            this.refundDeposit = refundDeposit;
        }

    }

    /**
     * Inner class like DelayAuctionQuota that holds one total; totalDeposit is 0 when the key is
     * missing.
     */
    public class AuctionGoodsQuota {

        @SerializedName("totalDeposit")
        @Expose
        private double totalDeposit;


        /**
         *
         * @return
         *      The totalDeposit
         */
        public double getTotalDeposit() {
            return totalDeposit;
        }

        /**
         *
         * @param totalDeposit
         *      The totalDeposit
         */
        public void setTotalDeposit(double totalDeposit) {
            this.totalDeposit = totalDeposit;
        }

    }
}
