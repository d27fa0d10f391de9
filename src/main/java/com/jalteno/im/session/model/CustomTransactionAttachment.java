/*
 * Custom attachment for a transaction link carrying a title, a detail text and an image URL. It is
 * built from values or filled from JSON, and it packs and parses the same three keys. getType
 * returns the inherited type field.
 */
package com.jalteno.im.session.model;

import com.alibaba.fastjson.JSONObject;

public class CustomTransactionAttachment extends CustomAttachment {

    private static final String KEY_TITLE = "title";
    /**
     * Wire name for the detail field; packData and parseData both use this exact string, so it
     * must stay as written or stored messages stop parsing.
     */
    private static final String KEY_DETAIL = "detial";
    private static final String KEY_URL = "detailImageURL";
    private static final String KEY_MD5 = "md5";
    private static final String KEY_PATH = "path";
    private static final String KEY_SIZE = "size";

    private String title;
    private String detail;
    private String detailImageURL;
    private String path;

    /**
     * The third argument is stored as detailImageURL.
     */
    public CustomTransactionAttachment(String title, String detail, String url)
    {
        super(CustomAttachmentType.Transaction);
        this.title = title;
        this.detail = detail;
        this.detailImageURL = url;
    }

    public CustomTransactionAttachment()
    {
        super(CustomAttachmentType.Transaction);
    }

    /**
     * Returns the inherited type field as it stands.
     */
    @Override
    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getDetail() {
        return detail;
    }

    public String getDetailImageURL() {
        return detailImageURL;
    }

    /**
     * Reads only the title, detail and image URL keys; a null object changes nothing.
     */
    @Override
    protected void parseData(JSONObject data)
    {
        if (data != null) {
            title = data.getString(KEY_TITLE);
            detail = data.getString(KEY_DETAIL);
            detailImageURL = data.getString(KEY_URL);
        }
    }

    /**
     * Writes the three keys parseData reads. A failure during put is printed, and the partly
     * filled object is still returned.
     */
    @Override
    protected JSONObject packData()
    {
        JSONObject data = new JSONObject();
        try{
            data.put(KEY_URL, detailImageURL);
            data.put(KEY_DETAIL, detail);
            data.put(KEY_TITLE, title);
        }catch (Exception e){
            e.printStackTrace();
        }
        return data;
    }
}
