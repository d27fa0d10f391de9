package com.jalteno.auction.model;

/**
 * A phone-book contact in the "add friends from contacts" list, or, with only index set, the
 * letter header before a group of contacts. isLwtUser and isFriend hold the server's "0"/"1"
 * flags; until the lookup answers (or when it fails) a contact counts as not registered, "0".
 */
public class Person {
    private String name;
    private String phoneNumber;
    private String id;
    private String uid;
    private String isLwtUser = "0";
    private String isFriend = "0";
    private String index;

    public Person() {
    }

    public Person(String name, String phoneNumber, String id) {
        this.name = name;
        this.phoneNumber = phoneNumber;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getIsLwtUser() {
        return isLwtUser;
    }

    public void setIsLwtUser(String isLwtUser) {
        this.isLwtUser = isLwtUser;
    }

    public String getIsFriend() {
        return isFriend;
    }

    public void setIsFriend(String isFriend) {
        this.isFriend = isFriend;
    }

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }
}
