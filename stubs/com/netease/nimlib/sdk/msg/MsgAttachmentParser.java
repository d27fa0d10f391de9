// Stand-in for the NetEase IM SDK (its service and cloud do not exist here); see NimCore.
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

public interface MsgAttachmentParser {
    MsgAttachment parse(String json);
}
