/*
 * Holds a counterparty (id and name) together with an auction (id and title); all four values are
 * set only in the constructor and have no setters. Equality and hashing look only at the
 * counterparty id and the auction id, so two instances that differ only in name or title are equal
 * and land in the same hash bucket.
 */
package com.jalteno.auction.model;

public class TranscationSellHeaderInfo {
    private String oppositeId;
    private String oppositeName;
    private int auctionId;
    private String auctionTitle;

    public TranscationSellHeaderInfo(String oppositeId,String oppositeName,int auctionId,String auctionTitle){
        this.oppositeId = oppositeId;
        this.oppositeName = oppositeName;
        this.auctionId = auctionId;
        this.auctionTitle = auctionTitle;
    }

    public String getOppositeId() {
        return oppositeId;
    }

    public String getOppositeName() {
        return oppositeName;
    }

    public int getAuctionId() {
        return auctionId;
    }

    public String getAuctionTitle() {
        return auctionTitle;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof TranscationSellHeaderInfo)) return false;

        TranscationSellHeaderInfo that = (TranscationSellHeaderInfo) o;

        // The primitive auction id is compared first; two null counterparty ids count as equal,
        // but a null id never equals a non-null one.
        if (getAuctionId() != that.getAuctionId()) return false;
        return getOppositeId() != null ? getOppositeId().equals(that.getOppositeId()) : that.getOppositeId() == null;

    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, so equal objects hash alike. Example: a null id
        // gives 0, then 31 * 0 + 7 = 7 for auction id 7.
        int result = getOppositeId() != null ? getOppositeId().hashCode() : 0;
        result = 31 * result + getAuctionId();
        return result;
    }
}
