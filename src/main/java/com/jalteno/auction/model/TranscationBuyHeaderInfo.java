/*
 * Header data built by getTranscationBuyHeaderInfo, with the opposite party, group and auction
 * fixed at construction and no setters. Equality and hashing use only groupId and auctionId.
 */
package com.jalteno.auction.model;

public class TranscationBuyHeaderInfo {
	private long groupId;
    private String groupName;
	private String oppositeId;
    private String oppositeName;
    private int auctionId;
    private String auctionTitle;

    /**
     * The opposite party comes first. The buyer structure passes its seller id and name here.
     */
    public TranscationBuyHeaderInfo(String oppositeId, String oppositeName, long groupId, String groupName, int auctionId, String auctionTitle) {
        this.oppositeId = oppositeId;
        this.oppositeName = oppositeName;
		this.groupId = groupId;
		this.groupName = groupName;
        this.auctionId = auctionId;
        this.auctionTitle = auctionTitle;
    }

    public String getOppositeId() {
        return oppositeId;
    }

    public String getOppositeName() {
        return oppositeName;
    }

	public long getGroupId() {
		return groupId;
	}

	public String getGroupName() {
		return groupName;
	}

    public int getAuctionId() {
        return auctionId;
    }

    public String getAuctionTitle() {
        return auctionTitle;
    }

    /**
     * Names, titles and opposite id are ignored, so two headers with the same group and auction
     * are equal even if their other text differs.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof TranscationBuyHeaderInfo)) return false;

        TranscationBuyHeaderInfo that = (TranscationBuyHeaderInfo) o;

        if (groupId != that.groupId) return false;
        return auctionId == that.auctionId;

    }

    @Override
    public int hashCode() {
        // Folds the long's high and low 32 bits together, as Long.hashCode does. With groupId 5
        // and auctionId 7 the result is 5 * 31 + 7 = 162, and it stays consistent with equals.
        int result = (int) (groupId ^ (groupId >>> 32));
        result = 31 * result + auctionId;
        return result;
    }
}
