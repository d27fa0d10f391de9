package com.jalteno.auction.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A system message of one account (auction reminders, orders, deposits, friend and group
 * requests), kept in table account_message. type is one of the AuctionMessageManager codes (200 and
 * 201 are the verification requests); key identifies the message for updates (usually the push
 * timestamp), extra holds the type-specific reference (e.g. the applicant's uid); time is in ms.
 */
@DatabaseTable(tableName = "account_message")
public class AccountMessage implements Serializable {
    public static final String ID = "id";
    public static final String ACCOUNT_INFO = "account_info";
    public static final String TYPE = "type";
    public static final String TITLE = "title";
    public static final String CONTENT = "content";
    public static final String IMAGE = "image";
    public static final String KEY = "key";
    public static final String EXTRA = "extra";
    public static final String TIME = "time";
    public static final String READ = "read";

    @DatabaseField(columnName = ID, generatedId = true)
    private int id;
    @DatabaseField(columnName = ACCOUNT_INFO, canBeNull = false, foreign = true)
    private AccountInfo account;
    @DatabaseField(columnName = TYPE)
    private int type;
    @DatabaseField(columnName = TITLE)
    private String title;
    @DatabaseField(columnName = CONTENT)
    private String content;
    @DatabaseField(columnName = IMAGE)
    private String image;
    @DatabaseField(columnName = KEY)
    private String key;
    @DatabaseField(columnName = EXTRA)
    private String extra;
    @DatabaseField(columnName = TIME)
    private long time;
    @DatabaseField(columnName = READ)
    private boolean read;

    public AccountMessage() {
    }

    public int getId() {
        return id;
    }

    public AccountInfo getAccount() {
        return account;
    }

    public void setAccount(AccountInfo account) {
        this.account = account;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    /**
     * True when image holds a drawable resource id written as digits instead of an image URL.
     */
    public boolean isDefaultImg() {
        return image != null && image.matches("\\d+");
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }
}
