/*
 * Static, stateless helpers that build Intents and start screens: a personal profile (with or
 * without a result), a team chat, a URL, and a recommendation. A URL is either routed in-app or
 * opened in a web view. A recommendation's auction type picks between a share page and the auction
 * detail screen. Each helper starts the activity from the context it is given.
 */
package com.jalteno.auction.contract;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.jalteno.auction.activity.PersonalInfoActivity;
import com.jalteno.auction.activity.WebViewActivity;
import com.jalteno.auction.activity.auctiondetail.AuctionDetailActivity;
import com.jalteno.auction.activity.message.AbsMsgTeamActivity;
import com.jalteno.auction.model.Recommend;

public class Launcher {

    public static void startPersonalInfoActivity(Context context, String uid) {
        Intent intent = new Intent(context, PersonalInfoActivity.class);
        intent.putExtra("uid", uid);
        context.startActivity(intent);
    }

    /**
     * Takes an Activity because only an Activity can call startActivityForResult. The result comes
     * back to that activity's onActivityResult, tagged with requestCode.
     */
    public static void startPersonalInfoActivityForResult(Activity context, String uid, int requestCode) {
        Intent intent = new Intent(context, PersonalInfoActivity.class);
        intent.putExtra("uid", uid);

        context.startActivityForResult(intent, requestCode);
    }

    public static void startTeamActivity(Context context, String tid) {
        Intent intent = new Intent(context, AbsMsgTeamActivity.class);
        intent.putExtra("group_id", tid);
        // SINGLE_TOP together with CLEAR_TOP: if a team activity is already in the task, the
        // activities above it are finished. The existing instance then gets this intent in
        // onNewIntent instead of a new one being created.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        context.startActivity(intent);
    }

    /**
     * @param context
     * @param url auction://auction?id=1&groupId=1
     */
    public static void startWebViewActivity(Context context, String url) {
        Uri uri = Uri.parse(url);
        if (TextUtils.equals(uri.getScheme(), "auction")) {
            // An "auction" scheme with any other host starts nothing.
            if (TextUtils.equals(uri.getHost(), "auction")) {
                // A missing query parameter comes back as null and is passed on as null.
                String auctionId = uri.getQueryParameter("id");
                String groupId = uri.getQueryParameter("groupId");
                AuctionDetailActivity.start(context, auctionId, groupId);
            }
        } else {
            Intent intent = new Intent(context, WebViewActivity.class);
            intent.putExtra("url", url);
            context.startActivity(intent);
        }
    }

    public static void jumpRecommend(Context context, Recommend recommend) {
        // Type 0 builds a share-page URL. Types 1, 2 and 3 all open the detail screen with the
        // same arguments. Any other type starts nothing.
        if (recommend.getAuction().getType() == 0) {
            Intent intent = new Intent(context, WebViewActivity.class);
            StringBuilder builder = new StringBuilder();
            // The query carries the auction id and the group tid, with auction_good_id and
            // image_index fixed at 0 and is_lwt=yes.
            builder.append("https://www.auction.example/").append("share/index.html?")
                    .append("auction_id=").append(recommend.getAuction().getId())
                    .append("&group_id=" + recommend.getGroup().getTid())
                    .append("&auction_good_id=" + 0)
                    .append("&image_index=" + 0)
                    .append("&is_lwt=yes");
            String url = builder.toString();
            // Clearing the builder after toString leaves url unchanged, because the string has
            // already been produced.
            builder.delete(0, builder.length());
            intent.putExtra("url", url);
            // The group tid is also passed on its own under the "group_id" extra, the same key
            // startTeamActivity uses.
            intent.putExtra("group_id", recommend.getGroup().getTid());
            context.startActivity(intent);

        } else if (recommend.getAuction().getType() == 1) {
            // The numeric auction id is converted to a String, the same form startWebViewActivity
            // passes to this method.
            AuctionDetailActivity.start(context, String.valueOf(recommend.getAuction().getId()), recommend.getGroup().getTid());

        } else if (recommend.getAuction().getType() == 2) {
            AuctionDetailActivity.start(context, String.valueOf(recommend.getAuction().getId()), recommend.getGroup().getTid());

        } else if (recommend.getAuction().getType() == 3) {
            AuctionDetailActivity.start(context, String.valueOf(recommend.getAuction().getId()), recommend.getGroup().getTid());
        }
    }
}
