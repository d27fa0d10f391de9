/*
 * A user profile record used by two mappings: Gson fills it from JSON by field name, or by
 * @SerializedName where one is given, and ORMLite stores it in the personal_info table under the
 * column-name constants. The uid column is the primary key. Fields without @DatabaseField can
 * still be filled by Gson but are not stored in the table.
 */
package com.jalteno.auction.model;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;

@DatabaseTable(tableName = "personal_info")
public class UserInformationStructure implements Serializable {
    /**
     * Column names are kept as constants so the annotations below and any query on this table use
     * the same strings.
     */
    public static final String UID = "uid";
    public static final String PHONE_NUM = "phone";
    public static final String BALANCE = "balance";
    public static final String LWT_ACCOUNT = "lwt_account";
    public static final String IDENTITY_NUM = "identity_num";
    public static final String REAL_NAME = "real_name";
    public static final String NICK_NAME = "nick_name";
    public static final String DISTRICT_ID = "district_id";
    public static final String DISTRICT = "district";
    public static final String RECEIVER_ADDRESS = "receiver_address";
    public static final String FAVICON_URL = "favicon_url";
    public static final String LOGIN_PASS_STATE = "login_password_state";
    public static final String REMARK = "remark";
    public static final String SIGNATURE = "signature";
    public static final String PAY_PASS_STATE = "pay_password_state";
    public static final String GENDER = "gender";

    public static final int PWD_SET = 1;
    public static final int PWD_NOT_SET = 0;

    /**
     * getGender maps GENDER_GIRL to one label and every other value, not only GENDER_BOY, to the
     * other.
     */
    public static final int GENDER_GIRL = 0;
    public static final int GENDER_BOY = 1;

    @DatabaseField(columnName = DISTRICT)
    public String district;
    @DatabaseField(columnName = GENDER)
    public int gender;
    @DatabaseField(columnName = BALANCE)
    public double balance;
    @DatabaseField(columnName = NICK_NAME)
    public String nick_name;
    @DatabaseField(columnName = REAL_NAME)
    public String real_name;
    /**
     * The JSON key, the field name and the column name all differ here: personalized_signature in
     * JSON, description in Java, SIGNATURE in the table.
     */
    @SerializedName("personalized_signature")
    @DatabaseField(columnName = SIGNATURE)
    public String description;
    @DatabaseField(columnName = FAVICON_URL)
    public String favicon_url;
    @DatabaseField(columnName = PHONE_NUM)
    public String phone_num;
    @DatabaseField(columnName = DISTRICT_ID)
    public Long district_id;
    public String front_photo_url;
    public String back_photo_url;
    @SerializedName("receiver_full_address")
    @DatabaseField(columnName = RECEIVER_ADDRESS, dataType = DataType.SERIALIZABLE)
    public ArrayList<ReceiverAddressStructure> address;
    /**
     * Primary key with canBeNull = false, so a record whose uid is null cannot be stored.
     */
    @DatabaseField(columnName = UID, id = true, canBeNull = false)
    public String uid;
    @DatabaseField(columnName = IDENTITY_NUM)
    public String identity_num;
    @DatabaseField(columnName = LWT_ACCOUNT)
    public String lwt_account;
    @DatabaseField(columnName = LOGIN_PASS_STATE)
    public int login_password_state;
    @DatabaseField(columnName = PAY_PASS_STATE)
    public int transaction_password_state;
    @DatabaseField(columnName = REMARK)
    public String remark;

    public String getGender(){
        // An int field defaults to 0, so a profile whose JSON has no gender still gets the
        // GENDER_GIRL label.
        if(gender == GENDER_GIRL){
            return "女";
        }else {
            return "男";
        }
    }
}
