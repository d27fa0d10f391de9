// Stand-in for the NetEase IM SDK (its service and cloud do not exist here); see NimCore.
package com.netease.nimlib.sdk.team.model;

import com.netease.nimlib.sdk.msg.attachment.NotificationAttachment;
import com.netease.nimlib.sdk.msg.constant.NotificationType;

/** The team's name changed. */
public class UpdateTeamAttachment extends NotificationAttachment {
    public UpdateTeamAttachment() {
        super(NotificationType.UpdateTeam);
    }
}
