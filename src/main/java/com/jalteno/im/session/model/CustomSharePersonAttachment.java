/*
 * Custom attachment that shares a person's card: user id, name, avatar and number. It is built
 * from values, or built empty and then filled from JSON, and is written back to JSON under the
 * same four keys.
 */
package com.jalteno.im.session.model;

import com.alibaba.fastjson.JSONObject;

public class CustomSharePersonAttachment extends CustomAttachment {

    private static final String USER_ID = "userID";
    private static final String NAME = "name";
    private static final String FAVICON = "favicon";
    private static final String LWT_NUM = "lwtNum";

    private String userID;
    private String name;
    private String favicon;
    private String lwtNum;

    /**
     * The second argument is stored as lwtNum, so argument order differs from field order.
     */
    public CustomSharePersonAttachment(String name, String number, String favicon, String userID)
    {
        super(CustomAttachmentType.SharePerson);
        this.name = name;
        this.lwtNum = number;
        this.favicon = favicon;
        this.userID = userID;
    }

    /**
     * Leaves all four fields null until parseData fills them.
     */
    public CustomSharePersonAttachment()
    {
        super(CustomAttachmentType.SharePerson);
    }

    public String getFavicon() {
        return favicon;
    }

    public String getLwtNum() {
        return lwtNum;
    }

    public String getName() {
        return name;
    }

    public String getUserID()
    {
        return userID;
    }

    /**
     * A null object leaves the fields unchanged. A key that is absent makes fastjson's getString
     * return null for that field.
     */
    @Override
    protected void parseData(JSONObject data)
    {
        if (data != null) {
            userID = data.getString(USER_ID);
            name = data.getString(NAME);
            favicon = data.getString(FAVICON);
            lwtNum = data.getString(LWT_NUM);
        }
    }

    /**
     * Writes the same four keys parseData reads, so pack and parse round-trip. Any exception
     * during put is printed, and the object is returned with whatever was added before it.
     */
    @Override
    protected JSONObject packData()
    {
        JSONObject data = new JSONObject();
        try{
            data.put(USER_ID, userID);
            data.put(NAME, name);
            data.put(FAVICON, favicon);
            data.put(LWT_NUM, lwtNum);
        }catch (Exception e){
            e.printStackTrace();
        }
        return data;
    }
}
