/*
 * Drives the seller's publishing screens as a user would, then checks the server's auctions, goods
 * and orders tables. The auction test fills in a theme, an introduction, a group and one good on
 * TransactionActivity. It first tries a start time that is refused as a conflict, then one that is
 * accepted, and finds the new auction in my auctions. The edit test adds a good to auction 30002
 * and then removes one. Pictures come from Orders.pickPicture, not from the picker screen, and the
 * good form's checks are tried in turn: picture, description, then price. The last test sends an
 * account without a trade password off to set one.
 */
package com.jalteno.auction.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.jalteno.auction.AppDriver;
import com.jalteno.auction.AppTestRunner;
import com.jalteno.auction.R;
import com.jalteno.auction.activity.ActivityEditAuctionIntroduce;
import com.jalteno.auction.activity.MyAuctionActivity;
import com.jalteno.auction.activity.group.GroupPublishThemeActivity;
import com.jalteno.auction.activity.message.AbsMsgP2PActivity;
import com.jalteno.auction.activity.transaction.TransactionActivity;
import com.jalteno.auction.activity.transaction.TransactionPublishActivity;
import com.jalteno.auction.activity.transaction.TransactionPublishGroupChooseActivity;
import com.jalteno.auction.fragment.TransactionGroupPublishFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Map;

/** Publishing an auction to my group, describing a good, my auctions, and the trade checks of a private sale. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1200dp")
public class PublishTest {
    /**
     * A fresh driver for each test; Orders.driver() also empties the order rows' view pool.
     */
    private final AppDriver driver = Orders.driver();

    /** Theme, introduction, start time, group and one good; a time taken by another auction is refused. */
    @Test
    public void publishAnAuctionToMyGroupThenSeeItInMyAuctions() throws Exception {
        driver.launch();
        Orders.loginAs(driver, "13800000001");
        assertTrue(driver.start(new Intent(driver.top(), TransactionActivity.class)) instanceof TransactionActivity);
        // Kept so that the group label can be read on this screen after the chooser screen
        // returns.
        Activity publish = driver.top();

        assertTrue(driver.click(R.id.transaction_group_publish_theme_container) instanceof GroupPublishThemeActivity);
        ((EditText) driver.top().findViewById(R.id.group_publish_theme_edit)).setText("老张周三夜场");
        // The title bar's right button ends this step, and the introduction button clicked next is
        // expected back on the publish screen.
        driver.click(R.id.common_title_right_layout);
        assertTrue(driver.click(R.id.auction_introduce) instanceof ActivityEditAuctionIntroduce);
        ((EditText) driver.top().findViewById(R.id.edit_auction_introduce_edit)).setText("清代钱币十件");
        driver.click(R.id.common_title_right_layout);

        assertTrue(driver.click(R.id.group_select_layout) instanceof TransactionPublishGroupChooseActivity);
        ExpandableListView groups = driver.top().findViewById(R.id.transaction_group_expandablelistview);
        // Expanding group 0 and running for 500 ms lets the list lay out its children before any
        // position is read.
        groups.expandGroup(0);
        driver.run(500);
        // The packed position (group 0, child 0) becomes a flat position: with the first group
        // expanded, its header sits at flat 0 and its first child at 1. getChildAt takes an
        // on-screen index, which equals that flat position only while the list is scrolled to its
        // top.
        int pos = groups.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0));
        groups.performItemClick(groups.getChildAt(pos), pos, groups.getItemIdAtPosition(pos));
        driver.click(R.id.common_title_right_layout);
        // The pick made in the chooser shows up as the group's name on the kept publish screen.
        assertEquals("老张钱币拍卖群", ((android.widget.TextView) publish.findViewById(R.id.group_select_view)).getText().toString());

        Orders.clickText(driver, "去添加...");
        assertTrue(driver.top() instanceof TransactionPublishActivity);
        // Hands a generated 40×30 PNG to every fragment of the form with request code 1, as the
        // picker's result would.
        Orders.pickPicture(driver.top());
        ((EditText) driver.top().findViewById(R.id.transaction_publish_description)).setText("道光通宝 宝源局");
        ((EditText) driver.top().findViewById(R.id.transaction_publish_value)).setText("50");
        shadowOf(driver.top()).clickMenuItem(R.id.action_confirm);
        // 5000 ms lets the good be saved and the screen return to the auction form; the failure
        // message adds the latest toast to explain why the form stayed open.
        driver.run(5000);
        assertTrue(driver.top() + " " + ShadowToast.getTextOfLatestToast(), driver.top() instanceof TransactionActivity);

        // A start tomorrow is refused by the server, which the conflict toast below confirms.
        startTime(1);
        driver.screenshot("orders_publish_auction");
        shadowOf(driver.top()).clickMenuItem(R.id.action_confirm);
        // Publishing asks for a confirmation first.
        Orders.confirm(driver);
        assertTrue(ShadowToast.showedToast(driver.top().getString(R.string.publish_auction_failed_by_conflict)));
        // A start two days ahead is accepted.
        startTime(2);
        shadowOf(driver.top()).clickMenuItem(R.id.action_confirm);
        Orders.confirm(driver);
        assertTrue(ShadowToast.showedToast("发布拍卖成功了"));
        Map<String, Object> a = null;
        // Keeps the last auction row that has this theme as its title; a stays null when no row
        // matches.
        for (Map<String, Object> x : AppTestRunner.SERVER.state().table("auctions")) {
            a = "老张周三夜场".equals(x.get("auction_title")) ? x : a;
        }
        assertNotNull(a);
        assertEquals("清代钱币十件", a.get("introduction"));
        // group_id is compared as a string.
        assertEquals("20001", a.get("group_id"));

        driver.start(new Intent(driver.top(), MyAuctionActivity.class));
        driver.screenshot("orders_my_auctions");
        // The expected day repeats startTime(2): today plus two days, formatted in the default
        // time zone in the form the list row shows.
        Calendar in2 = Calendar.getInstance();
        in2.add(Calendar.DAY_OF_MONTH, 2);
        String day = new java.text.SimpleDateFormat("yyyy-MM-dd").format(in2.getTime());
        assertTrue(driver.texts(), driver.texts().contains("开拍时间: " + day) && driver.texts().contains("正在拍卖中"));
    }

    /** Editing from my auctions: the last good cannot be removed; a good is added, then the other removed. */
    @Test
    public void editMyAuctionsGoods() throws Exception {
        driver.launch();
        Orders.loginAs(driver, "13800000001");
        driver.start(new Intent(driver.top(), MyAuctionActivity.class));
        // The first 编辑 found on my auctions opens this seller's existing auction in the same
        // TransactionActivity used for publishing.
        assertTrue(Orders.clickText(driver, "编辑") instanceof TransactionActivity);
        assertTrue(driver.texts(), driver.texts().contains("周末古钱精品拍") && driver.texts().contains("咸丰重宝 当十"));
        driver.top().findViewById(R.id.item_transaction_group_icon).performClick();
        Orders.confirm(driver);
        // The auction's only good cannot be removed; the refusal comes as a toast after the
        // confirmation.
        assertTrue(ShadowToast.showedToast("最后一件拍品，请手下留情"));

        Orders.clickText(driver, "去添加...");
        Orders.pickPicture(driver.top());
        ((EditText) driver.top().findViewById(R.id.transaction_publish_description)).setText("咸丰通宝 宝福局");
        ((EditText) driver.top().findViewById(R.id.transaction_publish_value)).setText("80");
        shadowOf(driver.top()).clickMenuItem(R.id.action_confirm);
        driver.run(5000);
        assertTrue(ShadowToast.showedToast("添加拍品成功"));
        // The goods of auction 30002 go from one to two.
        assertEquals(2, goodsOf(30002L));
        // findViewById returns the first such icon in the view tree; after confirming, the count
        // falls back to one.
        driver.top().findViewById(R.id.item_transaction_group_icon).performClick();
        Orders.confirm(driver);
        assertTrue(ShadowToast.showedToast("删除拍品成功"));
        assertEquals(1, goodsOf(30002L));
    }

    /**
     * Counts the goods rows whose auction_id equals auction, read through Number so Integer and
     * Long ids compare alike; the result is 0 when none match.
     */
    private static int goodsOf(long auction) {
        int n = 0;
        for (Map<String, Object> g : AppTestRunner.SERVER.state().table("goods")) {
            n += ((Number) g.get("auction_id")).longValue() == auction ? 1 : 0;
        }
        return n;
    }

    /** Picks the start date days ahead and the time the picker offers, as the user would. */
    private void startTime(int days) {
        // The loop keeps the last TransactionGroupPublishFragment among the activity's fragments;
        // f stays null if there is none.
        TransactionGroupPublishFragment f = null;
        for (Fragment x : ((TransactionActivity) driver.top()).getSupportFragmentManager().getFragments()) {
            f = x instanceof TransactionGroupPublishFragment ? (TransactionGroupPublishFragment) x : f;
        }
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        // Calls the date callback directly with a null picker view; Calendar's month is zero-based
        // and is passed unchanged, and adding days rolls over into the next month when needed.
        f.onDateSet(null, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        driver.run(500);
        // The chosen date leads to a time picker held by the framework fragment manager under the
        // tag TimePicker; pressing its OK keeps the time it offers.
        android.app.DialogFragment picker = (android.app.DialogFragment) driver.top().getFragmentManager().findFragmentByTag("TimePicker");
        picker.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.ok).performClick();
        driver.run(500);
    }

    /** A good needs a picture, a description and a price above zero. */
    @Test
    public void aGoodNeedsAPictureADescriptionAndAPrice() throws Exception {
        driver.launch();
        Orders.loginAs(driver, "13800000001");
        // A one-to-one chat with account 100002, whose menu starts a private sale.
        driver.start(new Intent(driver.top(), AbsMsgP2PActivity.class).putExtra("accid", "100002"));
        shadowOf(driver.top()).clickMenuItem(R.id.message_activity_menu_action);
        assertTrue(driver.run(3000) instanceof TransactionPublishActivity);
        shadowOf(driver.top()).clickMenuItem(R.id.action_transaction_publish);
        // With no picture, the form stops at the picture check.
        assertEquals("请添加至少一张拍品图片", ShadowToast.getTextOfLatestToast());
        Orders.pickPicture(driver.top());
        shadowOf(driver.top()).clickMenuItem(R.id.action_transaction_publish);
        assertEquals("请详细描述此物品，以免之后产生纠纷", ShadowToast.getTextOfLatestToast());
        ((EditText) driver.top().findViewById(R.id.transaction_publish_description)).setText("咸丰元宝");
        ((EditText) driver.top().findViewById(R.id.transaction_publish_value)).setText("0");
        shadowOf(driver.top()).clickMenuItem(R.id.action_transaction_publish);
        // A price of 0 is refused as invalid.
        assertEquals(driver.top().getString(R.string.good_value_is_invalid), ShadowToast.getTextOfLatestToast());
        // A price past what an int holds is refused like any price over the cap.
        ((EditText) driver.top().findViewById(R.id.transaction_publish_value)).setText("99999999999");
        shadowOf(driver.top()).clickMenuItem(R.id.action_transaction_publish);
        assertEquals("起拍价需小于一亿", ShadowToast.getTextOfLatestToast());
        driver.run(2000);
        assertTrue(driver.top() instanceof TransactionPublishActivity);
        // The orders table still holds 3 rows, so none of the refused attempts created an order.
        assertEquals(3, Orders.orders().size());
    }

    /** A seller without a trade password is sent to set one before a private sale. */
    @Test
    public void aPrivateSaleNeedsATradePassword() {
        driver.launch();
        // This account goes through the same menu but is stopped by a dialog asking for a trade
        // password.
        Orders.loginAs(driver, "13800000004");
        driver.start(new Intent(driver.top(), AbsMsgP2PActivity.class).putExtra("accid", "100001"));
        shadowOf(driver.top()).clickMenuItem(R.id.message_activity_menu_action);
        driver.run(1000);
        assertNotNull(Orders.find(driver, "需要设置交易密码"));
        Orders.confirm(driver);
        // The set-password screen is matched by its simple class name.
        assertTrue(driver.top().getClass().getSimpleName(), driver.top().getClass().getSimpleName().equals("MyUserinfoSetQuestionActivity"));
    }
}
