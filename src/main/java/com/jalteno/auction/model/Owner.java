/*
 * Plain holder for an account id, nickname and avatar URL, with snake_case field names, plain
 * getters and setters and no other logic.
 */
package com.jalteno.auction.model;

public class Owner {

    private String accid;
    private String nick_name;
    private String favicon_url;

    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
    }

    public String getNick_name() {
        return nick_name;
    }

    public void setAccid(String accid) {
        this.accid = accid;
    }

    public String getAccid() {
        return accid;
    }

    public void setFavicon_url(String favicon_url) {
        this.favicon_url = favicon_url;
    }

    public String getFavicon_url() {
        return favicon_url;
    }
}
