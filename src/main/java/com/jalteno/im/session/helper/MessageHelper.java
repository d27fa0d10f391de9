/*
 * Turns instant messages into the short text shown for a chat and tells which messages carry media
 * to fetch. getMsgShowText picks a bracketed type tip, a team notification text or the raw
 * content. Team notifications go through getTeamNotificationText, which stores the team id in a
 * thread-local, dispatches on the notification type in buildNotification, and clears the id
 * afterwards. Member names are looked up in the local database by current user, team and account,
 * with the account id as the fallback.
 */
package com.jalteno.im.session.helper;

import android.text.TextUtils;

import com.jalteno.auction.database.DatabaseUtils;
import com.jalteno.auction.model.Account;
import com.jalteno.auction.model.GroupMember;
import com.jalteno.auction.utils.Utils;
import com.jalteno.im.team.helper.AnnouncementHelper;
import com.jalteno.im.team.model.Announcement;
import com.netease.nimlib.sdk.msg.attachment.NotificationAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.team.model.MemberChangeAttachment;
import com.netease.nimlib.sdk.team.model.UpdateTeamAttachment;

import java.sql.SQLException;
import java.util.List;

public class MessageHelper {

    /**
     * Team id for the notification being built on the current thread. getTeamNotificationText sets
     * and clears it, and getTeamMemberDisplayName reads it, so member names only resolve during
     * that call.
     */
    private static ThreadLocal<String> teamId = new ThreadLocal<>();

    /**
     * Checks run in order: a non-empty send tip from the message type wins, then a team message
     * with an attachment gets notification text, else the message content is used. A tip of "X"
     * yields "[X]".
     */
    public static String getMsgShowText(IMMessage message)
    {
        String msgShowText = "";
        String sendMessageTip = message.getMsgType().getSendMessageTip();
        // 文件类型的消息显示为表情
        if (sendMessageTip.length()>0){
            if (sendMessageTip.equals("文件"))
            {
                msgShowText += "[表情]";
            }else {
                msgShowText += "[" + sendMessageTip + "]";
            }
        }else if(message.getSessionType() == SessionTypeEnum.Team && message.getAttachment() != null){

            msgShowText += getTeamNotificationText(message, message.getSessionId());
        }else {

            msgShowText += message.getContent();
        }

        return msgShowText;
    }

    /**
     * Returns the content when there is no attachment; otherwise it casts the attachment to
     * NotificationAttachment, so only messages whose attachment is of that kind may be passed. The
     * team id used is the message's own session id.
     */
    public static String getTeamNotificationText(IMMessage message, String sessionId) {
        if (message.getAttachment() == null) {
            return message.getContent();
        }
        return getTeamNotificationText(message.getSessionId(), message.getFromAccount(),(NotificationAttachment) message.getAttachment(),message.getContent());
    }

    /**
     * The team id must be set before building, because every member name lookup inside
     * buildNotification reads it from the thread-local.
     */
    public static String getTeamNotificationText(String tid, String fromAccount, NotificationAttachment attachment,String content) {
        teamId.set(tid);
        String text = buildNotification(fromAccount, attachment,content);
        teamId.set(null);

        return text;
    }

    // 通知消息
    private static String buildNotification(String fromAccount, NotificationAttachment attachment,String content) {
        String text = "";

        // Member-change types cast the attachment to MemberChangeAttachment and UpdateTeam casts
        // it to UpdateTeamAttachment. For invite, kick and leave, the text is the passed content
        // plus a fixed suffix, not looked-up names. Any other type gives the sender's name
        // followed by ": unknown message".
        switch (attachment.getType()) {
            case InviteMember:
                text = buildInviteMemberNotification((MemberChangeAttachment)attachment, fromAccount, content);
                break;
            case KickMember:
                text = buildKickMemberNotification((MemberChangeAttachment)attachment, content);
                break;
            case LeaveTeam:
                text = buildLeaveGroupNotification(fromAccount, content);
                break;
            case DismissTeam:
                text = buildDismissGroupNotification(fromAccount);
                break;
            case UpdateTeam:
                text = buildUpdateGroupNotification((UpdateTeamAttachment) attachment);
                break;
            case PassTeamApply:
                text = buildManagerPassTeamApplyNotification((MemberChangeAttachment)attachment);
                break;
            case TransferOwner:
                text = buildTransferOwnerNotification(fromAccount, (MemberChangeAttachment)attachment);
                break;
            case AddTeamManager:
                text = buildAddTeamManagerNotification((MemberChangeAttachment)attachment);
                break;
            case RemoveTeamManager:
                text = buildRemoveTeamManagerNotification((MemberChangeAttachment)attachment);
                break;
            case AcceptInvite:
                text = buildAcceptInviteNotification(fromAccount, (MemberChangeAttachment)attachment);
                break;

            default:
                text = getTeamMemberDisplayName(fromAccount) + ": unknown message";

                break;
        }

        return text;
    }

    /**
     * Queries the member row for the current account, the thread's team id and this account.
     * Returns the account string itself when no row exists or the query throws SQLException.
     */
    private static String getTeamMemberDisplayName(final String account) {
        String name = account;
        try {
            GroupMember groupMember = DatabaseUtils.getGroupMember(Account.INSTANCE.getInfo(), teamId.get(), account);
            if (groupMember != null) {
                name = groupMember.getName();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return name;
    }

    /**
     * Joins member display names with commas and skips any account equal to a non-empty exclude
     * value. For [a, b, c] excluding b the result is "nameA,nameC"; an empty list, or every
     * account excluded, gives "".
     */
    private static String buildMemberListString(List<String> accounts, String default_group_name_str) {
        StringBuilder sb = new StringBuilder();

        for (String account : accounts) {
            // 跳过指定的账号
            if(!TextUtils.isEmpty(default_group_name_str) && default_group_name_str.equals(account)){
                continue;
            }
            sb.append(getTeamMemberDisplayName(account));
            sb.append(",");
        }
        // Drops the trailing comma after the last name; the length check keeps an empty builder
        // from failing.
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }

        return sb.toString();
    }

    private static String buildInviteMemberNotification(MemberChangeAttachment a, String sender, String memo) {
        String targetStr = buildMemberListString(a.getTargets(), sender);
        if (Utils.isNameValid(targetStr))
        {
        }
        memo = memo + " 加入群聊";
        return memo;
    }

    private static String buildKickMemberNotification(MemberChangeAttachment a, String memo) {
        memo = memo + " 已被移出群聊";
        return memo;
    }

    private static String buildLeaveGroupNotification(String sender,String memo) {
        memo = memo + " 离开了群聊";
        return  memo;
    }

    private static String buildDismissGroupNotification(String sender) {
        return getTeamMemberDisplayName(sender) + " 解散了群聊";
    }

    private static String buildUpdateGroupNotification(UpdateTeamAttachment a) {
        return "群信息已更新";
    }

    private static String buildManagerPassTeamApplyNotification(MemberChangeAttachment a) {
        String targetStr = buildMemberListString(a.getTargets(), null);
        return targetStr + " 的入群申请已通过";
    }

    // 转让群主
    private static String buildTransferOwnerNotification(String operator, MemberChangeAttachment a) {
        // The operator's name comes first, then the comma-joined names of all targets, with none
        // excluded.
        return getTeamMemberDisplayName(operator) + " 将群转移给 " + buildMemberListString(a.getTargets(), null);
    }

    private static String buildAddTeamManagerNotification(MemberChangeAttachment a) {
        return buildMemberListString(a.getTargets(), null) + " 被任命为管理员";
    }

    private static String buildRemoveTeamManagerNotification(MemberChangeAttachment a) {
        return buildMemberListString(a.getTargets(), null) + " 被撤销管理员身份";
    }

    private static String buildAcceptInviteNotification(String operator, MemberChangeAttachment a) {
        StringBuilder sb = new StringBuilder();
        sb.append(getTeamMemberDisplayName(operator));
        sb.append(" 接受了 ").append(buildMemberListString(a.getTargets(), null)).append(" 的入群邀请");
        return sb.toString();
    }

    private static String getAnnouncement(Object content) {
        String teamId = (String)content;
        Announcement lastAnnouncement = AnnouncementHelper.getLastAnnouncement(teamId);
        return lastAnnouncement == null ? null : lastAnnouncement.getTitle();
    }
    
    /**
     * Returns true only when the message has an attachment and its type is image, audio, video or
     * file. Any other type, or a null attachment, gives false.
     */
    public static boolean needDownload(IMMessage msg){
    	boolean res = false;
    	if(msg.getAttachment() != null){
        	if(msg.getMsgType() == MsgTypeEnum.image || msg.getMsgType() == MsgTypeEnum.audio 
        			|| msg.getMsgType() == MsgTypeEnum.video || msg.getMsgType() == MsgTypeEnum.file){
        		res = true;
        	}
    	}
    	return res;
    }
}
