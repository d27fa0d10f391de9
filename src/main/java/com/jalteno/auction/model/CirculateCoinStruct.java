/*
 * Serializable holder for one coin record as public string fields, with no parsing or checks.
 */
package com.jalteno.auction.model;

import java.io.Serializable;

public class CirculateCoinStruct implements Serializable {
    public String coinId;
    public String goodId;
    public String name;
    public String value;
    /**
     * Boxed Integer, so it stays null until set, unlike an int field that starts at 0.
     */
    public Integer isFavorite;


    public String imageProvider;
    public String totalNumber;
    public String issueNumber;
    public String material;
    public String diameter;
    public String weight;


    public String thesis;
    public String tag;
    public String category;
    public String specialThesis;



    public String frontImageUrl;
    public String backImageUrl;

}
