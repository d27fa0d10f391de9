package com.jalteno.auction.model;

import java.io.Serializable;

/**
 * A proxy bid ("委托") on a lot, as returned by entrust/add, entrust/update and entrust/get and
 * inside good/bigpicture and the bid result. Read by fastjson and Gson, so keys are the names
 * below: id, price, remainQuota (quota left after the entrust).
 */
public class Entrust implements Serializable {
    private long id;
    private double price;
    private double remainQuota;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public double getRemainQuota() {
        return remainQuota;
    }

    public void setRemainQuota(double remainQuota) {
        this.remainQuota = remainQuota;
    }
}
