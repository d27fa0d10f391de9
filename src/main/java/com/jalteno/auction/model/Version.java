package com.jalteno.auction.model;

/**
 * Latest app version from GET index/version (Gson, keys = field names). version is the version
 * code compared with the installed one; force makes the update dialog one-button.
 */
public class Version {
    private int version;
    private boolean force;
    private String title;
    private String desc;
    private String url;

    public int getVersion() {
        return version;
    }

    public boolean getForce() {
        return force;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getUrl() {
        return url;
    }
}
