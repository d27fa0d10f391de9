/*
 * Builds display strings for auction timing from a lot state and timestamps.
 */
package com.jalteno.auction.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AuctionUtils {
    public static boolean isAuctionFinish(int finish) {
        // Only the value 2 counts as finished.
        return (finish == 2 ? true : false);
    }

    /**
     * 首页拍卖列表时间状态
     */
    public static String getIndexTimeStatus(int showType, long lotType, long now, long beginTime, long endTime, long delayed) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String timeStr = "";
        // For upcoming lots, beginTime is in seconds and is multiplied by 1000 for Date, then
        // formatted in the device time zone.
        if (lotType == 1) { //即将开拍
            timeStr = sdf.format(new Date(beginTime * 1000L));
        } else if (lotType == 2) { // 已经结束
            timeStr = "已结束";
        } else {
            // A showType other than 0–3 leaves the empty string.
            switch (showType) { // 拍卖信息
                case 0:
                case 1: {
                    timeStr = "拍卖中";
                    break;
                }
                case 2:
                case 3: {
                    // Example: endTime 1000, now 400, delayed 100 gives 500 passed to the
                    // formatter.
                    long timeNow = endTime - now - delayed;
                    timeStr = String.format("距结束：%s", TimeUtils.getDateHourMin(timeNow));
                    break;
                }
            }
        }
        return timeStr;
    }


    /**
     * 拍品详细信息中拍卖状态文本
     */
    public static String getDelayDetailTimeStatus(long lotType, long beginTime, long endTime, long now, long delayed) {
        String timeStr = "";
        if (lotType == 1) { //即将开拍
            // lotType 1 counts down to the start, 0 or -1 to the end, 2 is closed, and any other
            // value returns "".
            long timeNow = beginTime - now  - delayed;
            timeStr = String.format("距开拍：%s", TimeUtils.getDateHourMin(timeNow));
        } else if(lotType == 0 || lotType == -1) { // 拍卖中
            long timeNow = endTime - now  - delayed;
            timeStr = String.format("距结束：%s", TimeUtils.getDateHourMin(timeNow));
        } else if (lotType == 2) {
            timeStr = "拍品已结标";
        }
        return timeStr;
    }
}
