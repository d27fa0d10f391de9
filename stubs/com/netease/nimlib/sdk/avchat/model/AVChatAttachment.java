// Stand-in for the NetEase IM SDK (its service and cloud do not exist here); see NimCore.
package com.netease.nimlib.sdk.avchat.model;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

/** Attachment of a call record message; no calls happen with the stand-in, so none is ever made. */
public class AVChatAttachment implements MsgAttachment {
    @Override
    public String toJson(boolean send) {
        return "{}";
    }
}
