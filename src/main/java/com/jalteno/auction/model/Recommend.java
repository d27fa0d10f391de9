package com.jalteno.auction.model;

/**
 * A recommended auction on the discovery tab and in the recommendation lists (Gson, keys = field
 * names). Times are in seconds; now is the server time of the reply and seeds the countdown.
 * auctionState: 1 not started, 2 ended, otherwise running.
 */
public class Recommend {
    private String img;
    private Auction auction;
    private Group group;
    private Owner owner;
    private long auctionState;
    private long starttime;
    private long endTime;
    private int enrollNumber;
    private int watchNumber;
    private long now;

    /**
     * type: 0 network auction, 1 live auction, 2 and 3 delay auctions.
     */
    public static class Auction {
        private long id;
        private int type;
        private String auctionTitle;

        public long getId() {
            return id;
        }

        public int getType() {
            return type;
        }

        public String getAuctionTitle() {
            return auctionTitle;
        }
    }

    public String getImg() {
        return img;
    }

    public Auction getAuction() {
        return auction;
    }

    public Group getGroup() {
        return group;
    }

    public Owner getOwner() {
        return owner;
    }

    public long getAuctionState() {
        return auctionState;
    }

    public long getStarttime() {
        return starttime;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getEnrollNumber() {
        return enrollNumber;
    }

    public int getWatchNumber() {
        return watchNumber;
    }

    public long getNow() {
        return now;
    }
}
