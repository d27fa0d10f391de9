/*
 * Carries the fields of an item being published between Android components through a Parcel.
 * writeToParcel and the private Parcel constructor write and read the same seven values in the
 * same order, and any change must be made in both. Prices and freight are kept as text strings.
 */
package com.jalteno.auction.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class TransactionPublishItemStructure implements Parcelable {
    /**
     * Android's Parcelable lookup uses this static field, and it delegates to the private Parcel
     * constructor.
     */
    public static final Creator<TransactionPublishItemStructure> CREATOR = new Creator<TransactionPublishItemStructure>() {
        @Override
        public TransactionPublishItemStructure createFromParcel(Parcel in) {
            return new TransactionPublishItemStructure(in);
        }

        @Override
        public TransactionPublishItemStructure[] newArray(int size) {
            return new TransactionPublishItemStructure[size];
        }
    };
    public String id;
    public String imageUrl;
    /**
     * Initialised so that the Parcel constructor has a list for readStringList to fill.
     */
    public List<String> cameras = new ArrayList<>();
    public int firstIsCamera;
    public String description;
    public String startPrice;
    public String freight;

    public TransactionPublishItemStructure() {
    }

    /**
     * Must read in exactly the order writeToParcel writes. One field out of order shifts every
     * later value.
     */
    private TransactionPublishItemStructure(Parcel in) {
        id = in.readString();
        imageUrl = in.readString();
        // Fills the existing cameras list in place instead of assigning a new one.
        in.readStringList(cameras);
        firstIsCamera = in.readInt();
        description = in.readString();
        startPrice = in.readString();
        freight = in.readString();
    }

    @Override
    public int describeContents() {
        // 0 declares that no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(imageUrl);
        dest.writeStringList(cameras);
        dest.writeInt(firstIsCamera);
        dest.writeString(description);
        dest.writeString(startPrice);
        dest.writeString(freight);
    }
}
