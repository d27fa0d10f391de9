/*
 * Custom attachment for a shared link preview: an image URL, a title, a detail text and a web URL.
 * It can be built from values or filled from JSON, and it packs to the same four string keys it
 * parses.
 */
package com.jalteno.im.session.model;

import com.alibaba.fastjson.JSONObject;

public class CustomSharePreviewAttachment extends CustomAttachment {

    private String detailImageURL;
    private String detail;
    private String title;
    private String webURL;

    /**
     * Argument order is image URL, title, detail, web URL; the third argument becomes the detail
     * field.
     */
    public CustomSharePreviewAttachment(String detailImageURL, String title, String detial,
                                        String webURL)
    {
        super(CustomAttachmentType.SharePreview);
        this.detailImageURL = detailImageURL;
        this.title = title;
        this.detail = detial;
        this.webURL = webURL;
    }

    public CustomSharePreviewAttachment()
    {
        super(CustomAttachmentType.SharePreview);
    }

    public String getDetailImageURL() {
        return detailImageURL;
    }

    public String getDetail() {
        return detail;
    }

    public String getTitle() {
        return title;
    }

    public String getWebURL() {
        return webURL;
    }

    /**
     * A null object leaves the fields as they are; a missing key sets its field to null.
     */
    @Override
    protected void parseData(JSONObject data)
    {
        if (data != null) {
            webURL = data.getString("webURL");
            detailImageURL = data.getString("detailImageURL");
            detail = data.getString("detail");
            title = data.getString("title");
        }
    }

    /**
     * Keys match those in parseData, so a packed object parses back to the same four values.
     */
    @Override
    protected JSONObject packData()
    {
        JSONObject data = new JSONObject();
        try{
            data.put("webURL", webURL);
            data.put("detailImageURL", detailImageURL);
            data.put("detail", detail);
            data.put("title", title);
        }catch (Exception e){
            e.printStackTrace();
        }
        return data;
    }





}
