/*
 * Defines a contact row that ORMLite stores in the contact table, either a person or a group. It
 * is tied to its owning AccountInfo through a foreign column and to its GroupMember rows through a
 * foreign collection. Because of useGetSet, ORMLite reads and writes each column through the
 * accessor pair rather than the field. Equality and hashing use only uid and type, so two rows
 * with different ids but the same uid and type compare equal.
 */
package com.jalteno.auction.model;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.jalteno.auction.database.AccountInfo;

import java.io.Serializable;

@DatabaseTable(tableName = "contact")
public class Contact implements Serializable {
    public static final String ID = "id";
    public static final String UID = "uid";
    public static final String IMAGE_URL = "favicon_url";
    public static final String NAME = "name";
    public static final String TYPE = "type";
    public static final String ACCOUNT_INFO = "account_info";
    public static final String SYNC_STATUS = "sync_status";
    /**
     * Values kept in sync_status; a new Contact starts at 0, the same as SYNC_STATUS_INIT, because
     * the int field defaults to 0.
     */
    public static final int SYNC_STATUS_INIT = 0;
    public static final int SYNC_STATUS_RUNNING = 1;
    public static final int SYNC_STATUS_FINISH = 2;
    public static final int SYNC_STATUS_FAILED = 3;
    public enum Type {
        PERSON, GROUP
    }
    /**
     * Primary key, set by the caller through setId; no constructor fills it.
     */
    @DatabaseField(columnName = ID, id = true, useGetSet = true)
    private String id;
    /**
     * Only a getter exists and nothing in this class assigns it, so a Contact built with new holds
     * null here.
     */
    @ForeignCollectionField
    private ForeignCollection<GroupMember> members;
    private String index;
    @DatabaseField(columnName = UID, canBeNull = false, useGetSet = true)
    private String uid;
    @DatabaseField(columnName = IMAGE_URL, useGetSet = true)
    private String imageUrl;
    @DatabaseField(columnName = NAME, useGetSet = true)
    private String name;
    @DatabaseField(columnName = TYPE, useGetSet = true)
    private Type type;
    /**
     * Because canBeNull is false, the owning account must be set with setAccount before the
     * contact is saved.
     */
    @DatabaseField(columnName = ACCOUNT_INFO, canBeNull = false, foreign = true, useGetSet = true)
    private AccountInfo account;
    @DatabaseField(columnName = SYNC_STATUS, useGetSet = true)
    private int syncStatus;

    public Contact() {
    }

    public Contact(String uid, Type type) {
        this(uid, null, null, type);
    }

    /**
     * Throws IllegalArgumentException on a null uid, because equals and hashCode call methods on
     * uid; image and name may be null.
     */
    public Contact(String uid, String img, String name, Type type) {
        if (uid == null) {
            throw new IllegalArgumentException();
        }

        this.uid = uid;
        this.imageUrl = img;
        this.name = name;
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public ForeignCollection<GroupMember> getMembers() {
        return members;
    }

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public AccountInfo getAccount() {
        return account;
    }

    public void setAccount(AccountInfo account) {
        this.account = account;
    }

    public int getSyncStatus() {
        return syncStatus;
    }

    public void setSyncStatus(int syncStatus) {
        this.syncStatus = syncStatus;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Contact contact = (Contact) o;

        // Both uid and type must match; id, name, image, account and sync status are ignored.
        if (!uid.equals(contact.uid)) return false;
        if (type != contact.type) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Combines uid and type, the same fields equals compares, using 31 as the multiplier and 0
        // for a null type, so equal contacts always hash alike.
        int result = uid.hashCode();
        result = 31 * result + (type != null ? type.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Leaves out id, account and sync status.
        return "Contact{" +
                "uid='" + uid + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                ", name='" + name + '\'' +
                ", type=" + type +
                '}';
    }
}
