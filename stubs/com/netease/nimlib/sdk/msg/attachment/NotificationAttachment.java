// Stand-in for the NetEase IM SDK (its service and cloud do not exist here); see NimCore.
package com.netease.nimlib.sdk.msg.attachment;

import com.netease.nimlib.sdk.NimCore;
import com.netease.nimlib.sdk.msg.constant.NotificationType;

/** A team event (members joined or left, team changed), sent by the server into the team session. */
public class NotificationAttachment implements MsgAttachment {
    private final NotificationType type;

    public NotificationAttachment(NotificationType type) {
        this.type = type;
    }

    public NotificationType getType() {
        return type;
    }

    @Override
    public String toJson(boolean send) {
        return NimCore.json("ntype", type.name());
    }
}
