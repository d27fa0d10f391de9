/*
 * Shared steps for the auction tests, built on an AppDriver and Robolectric shadows. They go from
 * the hub's Previews tab to a session and a lot, tap and type (each followed by a fixed run of the
 * driver), answer the latest dialog, play the photo picker, and read or write the test server's
 * tables. Instance methods act on whatever activity is on top of the driver, so they depend on the
 * order in which a test calls them. Static ones read toasts, dialogs and server state and need no
 * driver. rows hands back the tables' own maps, not copies, so tests can both check and edit
 * server state through them.
 */
package com.jalteno.auction.auctions;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalteno.auction.AppDriver;
import com.jalteno.auction.AppTestRunner;
import com.jalteno.auction.R;
import com.jalteno.auction.model.AuctionGood;
import com.jalteno.auction.model.Recommend;
import com.jalteno.auction.views.PullToRefreshGridViewWithHeaderAndFooter;
import com.jalteno.im.media.model.PhotoInfo;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/** The steps of the auction-area tests: lists, lot pages, dialogs, pickers, server rows. */
class Screens {
    /**
     * The only driver for this helper. The tests reach it directly to click by id, run the clock,
     * read texts and take screenshots.
     */
    final AppDriver d = new AppDriver();

    /**
     * Launches the app and logs in with the fixed password 123456, the same one otherBidder uses.
     * Returns the screen reached.
     */
    Activity login(String phone) {
        d.launch();
        return d.login(phone, "123456");
    }

    /** Taps the first row of the list whose item passes the test. */
    void clickItem(AdapterView<?> list, Predicate<Object> which) {
        // Walks every adapter position, header rows included, and clicks the first match with a
        // null view and the adapter's id. It runs 3000 ms so the next screen can open, and throws
        // when nothing matches, an empty list included.
        for (int i = 0; i < list.getCount(); i++) {
            if (which.test(list.getItemAtPosition(i))) {
                list.performItemClick(null, i, list.getItemIdAtPosition(i));
                d.run(3000);
                return;
            }
        }
        throw new AssertionError("no such row");
    }

    ListView list(int pullToRefreshId) {
        // The id names the pull-to-refresh wrapper, and the inner ListView is what holds the
        // adapter and the click listeners.
        return ((PullToRefreshListView) d.top().findViewById(pullToRefreshId)).getRefreshableView();
    }

    /** From the hub's Previews tab, opens the session. */
    Activity openSession(long auctionId) {
        // Switching to tab1 first means this works from the hub, whichever tab was showing. The
        // row is chosen by its Recommend's auction id.
        d.click(R.id.tab1);
        clickItem(list(R.id.pull_refresh_listView), o -> o instanceof Recommend && ((Recommend) o).getAuction().getId() == auctionId);
        return d.top();
    }

    /** On the session screen, opens the lot. */
    Activity openLot(int goodId) {
        // The session screen's lots sit in a pull-to-refresh grid. The row is chosen by
        // AuctionGood.getGoodId.
        AdapterView<?> grid = ((PullToRefreshGridViewWithHeaderAndFooter) d.top().findViewById(R.id.special_auction_scrollview)).getRefreshableView();
        clickItem(grid, o -> o instanceof AuctionGood && ((AuctionGood) o).getGoodId() == goodId);
        return d.top();
    }

    /** The page of this lot in the lot pager. */
    View lot(String goodId) {
        // Lot pages are fragments carrying the id as a string argument, good_id. Matching on that
        // argument finds a lot's page whichever page the pager currently shows, as long as its
        // fragment exists.
        for (Fragment f : ((AppCompatActivity) d.top()).getSupportFragmentManager().getFragments()) {
            if (f.getArguments() != null && goodId.equals(f.getArguments().getString("good_id"))) {
                return f.getView();
            }
        }
        throw new AssertionError("no lot " + goodId);
    }

    Activity tap(View v) {
        v.performClick();
        // Returns the top activity after 3000 ms, so callers can check which screen the tap
        // opened.
        return d.run(3000);
    }

    Activity type(int id, String text) {
        ((EditText) d.top().findViewById(id)).setText(text);
        // The 200 ms run after setText lets the screen react to the new text, such as enabling or
        // disabling confirm.
        return d.run(200);
    }

    /** Taps the dialog list row with this text (CustomAlertDialog). */
    void chooseInDialog(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Finds the first ListView in the latest dialog's view tree. Rows match when the item's
        // String.valueOf equals the text, so the items' toString must be the shown label.
        ListView items = find(dialog.getWindow().getDecorView(), ListView.class);
        clickItem(items, o -> text.equals(String.valueOf(o)));
    }

    /** Confirms the latest OK/cancel dialog. */
    void okInDialog() {
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        d.run(3000);
    }

    /** Whether the latest dialog shows this text. */
    static boolean dialogShows(String text) {
        // The match is exact on the whole text, not a substring, because withText uses
        // contentEquals.
        return withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text) != null;
    }

    /** Taps the view showing exactly this text in the latest dialog. */
    void tapInDialog(String text) {
        tap(withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text));
    }

    /**
     * Depth-first search from v, returning the first TextView, or subclass, whose full text equals
     * text. Returns null when none matches.
     */
    static View withText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = withText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    static <T> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return (T) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Pays from the balance in the trade password dialog. */
    void enterTradePassword() {
        Dialog pwd = ShadowDialog.getLatestDialog();
        ((EditText) pwd.findViewById(R.id.transaction_password)).setText("123456");
        pwd.findViewById(R.id.dialog_positive).performClick();
        d.run(3000);
    }

    /** Picks an ID card photo from the gallery, the picker played by the test. */
    void pickPhoto(int selectId) throws Exception {
        // Picking goes through four steps. The select button opens a popup, its gallery row starts
        // the picker, and its started intent is taken. The result for that intent is then
        // delivered with a photo_list extra holding one PhotoInfo.
        Activity screen = d.top();
        screen.findViewById(selectId).performClick();
        d.run(200);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.view_bottom_slid_gallery).performClick();
        Intent picker = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        File f = File.createTempFile("idcard", ".jpg");
        try (FileOutputStream out = new FileOutputStream(f)) {
            // A real 40 by 30 JPEG is written so that the screen receives a readable image file.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ArrayList<PhotoInfo> photos = new ArrayList<>();
        photos.add(new PhotoInfo(f.getAbsolutePath()));
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("photo_list", photos));
        d.run(200);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static List<Map<String, Object>> rows(String table, String key, Object value) {
        List<Map<String, Object>> out = new ArrayList<>();
        // Compares string forms, so an int id such as 40013 matches a stored Long or String alike.
        // Rows come back in table order.
        for (Map<String, Object> r : AppTestRunner.SERVER.state().table(table)) {
            if (String.valueOf(value).equals(String.valueOf(r.get(key)))) {
                out.add(r);
            }
        }
        return out;
    }

    static Map<String, Object> user(String accid) {
        return AppTestRunner.SERVER.state().user(accid);
    }

    /** Another bidder on another phone: logs in and calls the backend as the app does; returns the reply. */
    static String otherBidder(String phone, String method, String path, String json) throws Exception {
        // Logs in by a POST to login and reads uid and token from the reply's data object. They
        // are sent on the later call as the accid and token query parameters.
        String login = http("POST", "login", "", "{\"login_name\":\"" + phone + "\",\"password\":\"123456\"}");
        org.json.JSONObject data = new org.json.JSONObject(login).getJSONObject("data");
        return http(method, path, "accid=" + data.getString("uid") + "&token=" + data.getString("token"), json);
    }

    private static String http(String method, String path, String query, String json) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(
                AppTestRunner.SERVER.url() + "api/" + path + (path.contains("?") ? "&" : "?") + query).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Content-Type", "application/json");
        // GET calls pass an empty json, so no request body is written.
        if (!json.isEmpty()) {
            c.setDoOutput(true);
            c.getOutputStream().write(json.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        }
        return new String(c.getInputStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
    }

    /** A paid deposit of this kind (0 session quota, 1 lot, 2 delay quota) put straight into the server's records. */
    static void paidDeposit(String accid, long type, long target, double amount) {
        Map<String, Object> d = new java.util.HashMap<>();
        // The id is 81900 plus the current row count, so successive calls get new ids while rows
        // are only added.
        d.put("id", 81900L + AppTestRunner.SERVER.state().table("deposits").size());
        d.put("accid", accid);
        d.put("type", type);
        d.put("target", target);
        d.put("amount", amount);
        // The row is written already paid (state 1) with time 0. vip holds the account id only for
        // delay quota, and "100" for the other kinds.
        d.put("state", 1L);
        d.put("time", 0L);
        d.put("vip", type == 2 ? accid : "100");
        AppTestRunner.SERVER.state().table("deposits").add(d);
    }

    static double balance(String accid) {
        return ((Number) user(accid).get("balance")).doubleValue();
    }
}
