/*
 * Team helpers: an identity ranking that decides publish rights, and a routine that turns a list
 * of member ids into a comma-separated name string stored as a message's content. Each id is
 * looked up in the group's locally stored contact and member records.
 */
package com.jalteno.auction.activity.message;

import com.jalteno.auction.database.DatabaseUtils;
import com.jalteno.auction.model.Account;
import com.jalteno.auction.model.Contact;
import com.jalteno.auction.model.GroupMember;
import com.jalteno.auction.utils.Utils;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.sql.SQLException;
import java.util.ArrayList;

public class TeamUtils {

    public static final int IDENTITY_ADMIN = 1;

    public static final int IDENTITY_OWNER = 1 << 1;

    public static final int IDENTITY_MEMBER = 0;

    /**
     * True for any identity above the member value 0, so both admin (1) and owner (2) may publish.
     */
    public static boolean hasPublishAuth(int identity) {
        return identity > IDENTITY_MEMBER;
    }

    /**
     * The display name is the remark when Utils.isNameValid accepts it, otherwise the name; ids
     * with no stored member are written as they are. For targets a with remark Ann and an unknown
     * b, the content becomes "Ann,b". Returns false on a database error or when targets is empty,
     * and in both cases the message is left untouched.
     */
    public static boolean saveMemberName(String groupId, ArrayList<String> targets, IMMessage message) {
        StringBuilder builder = new StringBuilder();
        try {
            Contact group = DatabaseUtils.getContact(groupId, Contact.Type.GROUP, Account.INSTANCE.getInfo());
            for (String memberId : targets) {
                GroupMember member = DatabaseUtils.getGroupMember(group, memberId);
                if (member != null) {
                    builder.append(Utils.isNameValid(member.getRemark()) ?
                            member.getRemark() : member.getName()).append(",");
                } else {
                    builder.append(memberId).append(",");
                }
            }
            // Removes the trailing comma. An empty builder means there were no targets, so the
            // content is not set.
            if (builder.length() > 0) {
                builder.deleteCharAt(builder.length() - 1);
                message.setContent(builder.toString());
            }
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
        return builder.length() > 0;
    }

}
