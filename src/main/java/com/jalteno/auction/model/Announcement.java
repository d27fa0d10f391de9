package com.jalteno.auction.model;

/**
 * Home-page announcement from GET index/announcement (Gson, keys = field names): the title shown
 * on the discovery tab and the page opened when it is tapped.
 */
public class Announcement {
    private String title;
    private String url;

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
