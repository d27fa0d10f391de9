/*
 * Maps an account row in the account_info table through ORMLite. The row is keyed by the string
 * uid, with a separate integer id column and two foreign collections holding the account's
 * contacts and messages. Instances compare and hash by uid alone, so two objects for the same
 * account are equal whatever their id.
 */
package com.jalteno.auction.database;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.jalteno.auction.model.Contact;

import java.io.Serializable;

@DatabaseTable(tableName = "account_info")
public class AccountInfo implements Serializable {

    /**
     * Not the key; ORMLite reads and writes it through getId and setId. DatabaseHelper numbers
     * existing accounts from zero when upgrading to version 3.
     */
    @DatabaseField(columnName = ID, useGetSet = true)
    private int id;

    @DatabaseField(canBeNull = false, columnName = UID, id = true)
    private String uid;

    @ForeignCollectionField
    private ForeignCollection<Contact> contacts;

    @ForeignCollectionField
    private ForeignCollection<AccountMessage> messages;

    public static final String UID = "uid";
    public static final String ID = "id";

    /**
     * Leaves uid null, and equals and hashCode dereference uid, so set it before comparing or
     * hashing.
     */
    public AccountInfo() {

    }

    public AccountInfo(String uid) {
        this.uid = uid;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }

    public ForeignCollection<Contact> getContacts() {
        return contacts;
    }

    public ForeignCollection<AccountMessage> getMessages() {
        return messages;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        AccountInfo that = (AccountInfo) o;

        return uid.equals(that.uid);
    }

    @Override
    public int hashCode() {
        return uid.hashCode();
    }
}
