// Stand-in for the NetEase IM SDK (its service and cloud do not exist here); see NimCore.
package com.netease.nimlib.sdk.msg.model;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

public interface RecentContact {
    String getContactId();

    SessionTypeEnum getSessionType();

    long getTime();

    String getContent();

    String getFromAccount();

    int getUnreadCount();

    long getTag();

    MsgTypeEnum getMsgType();

    MsgAttachment getAttachment();

    String getRecentMessageId();
}
