package com.jalteno.auction.model;

/**
 * One "榜上有名" entry from GET index/ranking/list (Gson, keys = field names): title, image URL and
 * the page it opens.
 */
public class Ranking {
    private String title;
    private String img;
    private String url;

    public String getTitle() {
        return title;
    }

    public String getImg() {
        return img;
    }

    public String getUrl() {
        return url;
    }
}
