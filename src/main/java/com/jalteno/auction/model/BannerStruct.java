/*
 * Five public String fields with no behaviour or checks.
 */
package com.jalteno.auction.model;

public class BannerStruct {
    public String id;
    public String title;
    public String imageUrl;
    public String url;
    public String position;
}
