package com.jalteno.im.team.helper;

import com.jalteno.auction.utils.LogUtil;
import com.jalteno.im.team.model.Announcement;

/**
 * Group announcements. The IM service used here keeps none for a team (its Team carries no
 * announcement), so a team never has a last announcement.
 */
public class AnnouncementHelper {

    public static Announcement getLastAnnouncement(String teamId) {
        LogUtil.d("AnnouncementHelper", "no announcement kept for team " + teamId);
        return null;
    }
}
