/*
 * parse reads the type and data members of the JSON, picks the attachment class for the type and
 * lets it fill itself from data. packData writes the same two members back for
 * CustomAttachment.toJson. Any exception while parsing, such as malformed or null JSON, is logged
 * and gives null.
 */
package com.jalteno.im.session.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalteno.auction.utils.LogUtil;
import com.netease.nimlib.sdk.msg.MsgAttachmentParser;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

/**
 * Turns the JSON of a custom message back into its attachment: transaction (101), shared person
 * (102) and shared preview (103). Any other type keeps its data as it came.
 */
public class CustomAttachParser implements MsgAttachmentParser {

    private static final String KEY_TYPE = "type";
    private static final String KEY_DATA = "data";

    @Override
    public MsgAttachment parse(String json) {
        CustomAttachment attachment;
        try {
            JSONObject object = JSON.parseObject(json);
            // getIntValue yields 0 when type is absent, which falls to the default branch.
            int type = object.getIntValue(KEY_TYPE);
            // May be null when data is absent; parseData receives it as it is.
            JSONObject data = object.getJSONObject(KEY_DATA);
            switch (type) {
                case CustomAttachmentType.Transaction:
                    attachment = new CustomTransactionAttachment();
                    break;
                case CustomAttachmentType.SharePerson:
                    attachment = new CustomSharePersonAttachment();
                    break;
                case CustomAttachmentType.SharePreview:
                    attachment = new CustomSharePreviewAttachment();
                    break;
                default:
                    attachment = new RawAttachment(type);
                    break;
            }
            attachment.parseData(data);
        } catch (Exception e) {
            LogUtil.e("CustomAttachParser", "bad custom attachment: " + json, e);
            return null;
        }
        return attachment;
    }

    static String packData(int type, JSONObject data) {
        JSONObject object = new JSONObject();
        object.put(KEY_TYPE, type);
        // A null data leaves the key out: packData(101, null) gives only the type member, and
        // parsing that yields a null data again.
        if (data != null) {
            object.put(KEY_DATA, data);
        }
        return object.toJSONString();
    }

    /**
     * A custom type without its own class (guess, order); its data is kept unchanged.
     */
    private static class RawAttachment extends CustomAttachment {

        private JSONObject data;

        RawAttachment(int type) {
            super(type);
        }

        @Override
        protected void parseData(JSONObject data) {
            // Keeps the object as parsed, so packData returns the same data when the attachment is
            // serialized again.
            this.data = data;
        }

        @Override
        protected JSONObject packData() {
            return data;
        }
    }
}
