/*
 * Drives the auction detail screen: it fetches the auction preview, turns its state and type into
 * a status line and a reminder switch, pages through the auction's goods, checks the deposit and
 * toggles the start reminder, pushing each result to the view. loadAuctionInfo must succeed first,
 * because the goods loaders and the reminder toggle read the preview it stores without a null
 * check; its response handler then starts the first goods page and the deposit check itself. Two
 * page counters shared by the three goods loaders mark the next page to fetch forward and the page
 * before the earliest one shown. Each network call goes through an asynchronous handler, so
 * results reach the view from callbacks rather than as return values.
 */
package com.jalteno.auction.activity.auctiondetail;

import android.content.Context;

import com.google.gson.Gson;
import com.jalteno.auction.R;
import com.jalteno.auction.database.DatabaseUtils;
import com.jalteno.auction.model.Account;
import com.jalteno.auction.model.AuctionGood;
import com.jalteno.auction.model.AuctionPreviewInfo;
import com.jalteno.auction.model.Contact;
import com.jalteno.auction.model.Deposit;
import com.jalteno.auction.utils.NetworkUtils;
import com.jalteno.auction.utils.TimeUtils;
import com.jalteno.auction.utils.ToastUtil;
import com.jalteno.auction.utils.Utils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AuctionDetailPresenter implements AuctionDetailContract.Presenter {
    /**
     * Page size sent as the limit parameter of every goods request.
     */
    public static final int FETCH_LIMIT = 20;

    private Context context;
    private AuctionDetailContract.View specialAuctionView;
    /**
     * Null until the first successful preview response; the goods loaders and setAuctionRemind
     * dereference it directly, so calling them earlier throws.
     */
    private AuctionPreviewInfo auctionPreviewInfo;

    private String auctionId;
    private String groupId;

    /**
     * Page before the earliest page shown; loadOlderGoods fetches it and steps it down until it
     * falls below zero.
     */
    int lastPage = 0;
    /**
     * Next page to fetch forward; advanced by one after each non-null goods response.
     */
    int nextPage = 0;

    /**
     * Last deposit record parsed from auction/deposit, overwritten on each check.
     */
    private Deposit deposit;

    public AuctionDetailPresenter(Context context, AuctionDetailContract.View view,
                           String auctionId, String groupId) {
        this.context = context;
        specialAuctionView = view;
        this.auctionId = auctionId;
        this.groupId = groupId;
    }


    @Override
    public void loadAuctionInfo() {
        specialAuctionView.showProgress();
        Map<String, String> hashmap = new HashMap<>();
        hashmap.put("auction_id", auctionId);
        hashmap.put("group_id", groupId);

        NetworkUtils.getInstance().newGetRequest(null, "preview/auctionInfo",
                hashmap, new NetworkUtils.AuctionJSONObjectHandler(context) {
                    @Override
                    public void onResponse(JSONObject object) throws JSONException {
                        specialAuctionView.hideProgress();
                        // The ids this presenter was created with are written into the JSON before
                        // parsing, so the model carries them whether or not the server echoes
                        // them, replacing any values it sent.
                        object.put("auction_id", auctionId);
                        object.put("group_id", groupId);
                        auctionPreviewInfo = new Gson().fromJson(object.toString(), AuctionPreviewInfo.class);

                        // Status and reminder are worked out only after auctionPreviewInfo is
                        // assigned, since both read it.
                        parseAuctionState();
                        parseAuctionRemind();

                        specialAuctionView.intView(auctionPreviewInfo);

                        // Only now is it safe to load goods and check the deposit, as both need
                        // the freshly stored preview; with both counters still at zero this
                        // fetches page 0 and leaves nextPage at 1.
                        loadMoreGoods();

                        checkIfPayDeposit();
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        super.onFailure(code, message);
                        specialAuctionView.hideProgress();
                    }
                });
    }

    /**
     * The reminder switch is shown only for auction types other than 2 and 3, and only while the
     * state is 1, which parseAuctionState treats as not yet started by showing the start time;
     * types 2 and 3 always get a hidden, unset switch.
     */
    private void parseAuctionRemind() {
        if (auctionPreviewInfo.getAuction_type() != 2 && auctionPreviewInfo.getAuction_type() != 3) {
            boolean show = auctionPreviewInfo.getState() == 1 ? true : false;
            specialAuctionView.showAuctionRemind(show, auctionPreviewInfo.isRemind());
        }else {
            specialAuctionView.showAuctionRemind(false, false);
        }
    }

    /**
     * Maps the state to one status line: 0 is running, 1 shows the formatted start time, 2 is
     * ended, -1 is paused, and any other value gets an error label.
     */
    private void parseAuctionState() {
        String auctionState = "";
        switch (auctionPreviewInfo.getState()) {
            case 0:
                //根据auction_type拍卖类型来决定显示的状态
                if(auctionPreviewInfo.getAuction_type() == 0 || auctionPreviewInfo.getAuction_type() == 1){
                    auctionState = "拍卖中";
                }else if(auctionPreviewInfo.getAuction_type() == 2||auctionPreviewInfo.getAuction_type() == 3){
                    auctionState = context.getString(R.string.special_auction_end_time_format
                            , TimeUtils.getFormatTime(auctionPreviewInfo.getEnd_time()));
                }

                break;
            case 1:
                auctionState = context.getString(R.string.special_auction_start_time_format
                        , TimeUtils.getFormatTime(auctionPreviewInfo.getStart_time()));
                break;
            case 2:
                //拍卖会已结束
                auctionState = "拍卖会已结束";
                break;
            case -1:
                //暂停
                auctionState = "拍卖会暂停";
                break;
            default:
                auctionState = "拍卖会状态异常";
                break;
        }

        specialAuctionView.showAuctionState(auctionState);
    }

    @Override
    public void loadOlderGoods() {
        // After loadGoods(3), lastPage is 2, so successive calls fetch pages 2, 1 and 0; once it
        // reaches -1 the view gets an empty list without any request.
        if(lastPage >= 0) {

            Map<String, String> paras = new HashMap<>();
            paras.put("auction_id", String.valueOf(auctionPreviewInfo.getAuction_id()));
            paras.put("page", String.valueOf(lastPage));
            paras.put("limit", String.valueOf(FETCH_LIMIT));

            NetworkUtils.getInstance().newGetRequest(null, "auction/all_goods", paras,
                    new NetworkUtils.AuctionJSONArrayHandler(context) {
                        @Override
                        public void onResponse(JSONArray array) {
                            List<AuctionGood> list = new ArrayList<>();
                            // A null array yields an empty list and leaves lastPage unchanged, so
                            // the same page is asked for next time; entries that cannot be read
                            // are skipped.
                            if (array != null) {
                                for (int i = 0; i < array.length(); i++) {
                                    try {
                                        AuctionGood good = new Gson().fromJson(array.get(i).toString(),
                                                AuctionGood.class);
                                        list.add(good);

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                // Decremented even when the page came back empty.
                                lastPage -- ;

                            }
                            specialAuctionView.onOlderGoodsLoaded(list);
                        }
                    });
        }
        else {
            specialAuctionView.onOlderGoodsLoaded(new ArrayList<>(0));
        }
    }

    @Override
    public void loadMoreGoods() {
        Map<String, String> paras = new HashMap<>();
        paras.put("auction_id", String.valueOf(auctionPreviewInfo.getAuction_id()));
        // Continues from wherever loadGoods or earlier calls left nextPage; a page counts as
        // consumed only when the response array is non-null.
        paras.put("page", String.valueOf(nextPage));
        paras.put("limit", String.valueOf(FETCH_LIMIT));

        NetworkUtils.getInstance().newGetRequest(null, "auction/all_goods", paras,
                new NetworkUtils.AuctionJSONArrayHandler(context) {
                    @Override
                    public void onResponse(JSONArray array) {
                        List<AuctionGood> list = new ArrayList<>();
                        if (array != null) {
                            for (int i = 0; i < array.length(); i++) {
                                try {
                                    AuctionGood good = new Gson().fromJson(array.get(i).toString(),
                                            AuctionGood.class);
                                    list.add(good);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            nextPage++;

                        }

                        specialAuctionView.onMoreGoodsLoaded(list);
                    }
                });
    }

    @Override
    public void loadGoods(int page) {
        // Resets both counters around the requested page: for page 3, lastPage becomes 2 and
        // nextPage 3, then 4 after a non-null response, so older and further loads continue
        // outward from it.
        lastPage = page - 1;
        nextPage = page;

        Map<String, String> paras = new HashMap<>();
        paras.put("auction_id", String.valueOf(auctionPreviewInfo.getAuction_id()));
        paras.put("page", String.valueOf(nextPage));
        paras.put("limit", String.valueOf(FETCH_LIMIT));

        NetworkUtils.getInstance().newGetRequest(null, "auction/all_goods", paras,
                new NetworkUtils.AuctionJSONArrayHandler(context) {
                    @Override
                    public void onResponse(JSONArray array) {
                        List<AuctionGood> list = new ArrayList<>();
                        if (array != null) {
                            for (int i = 0; i < array.length(); i++) {
                                try {
                                    AuctionGood good = new Gson().fromJson(array.get(i).toString(),
                                            AuctionGood.class);
                                    list.add(good);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            nextPage++;
                        }

                        specialAuctionView.onGoodsLoaded(list);
                    }
                });
    }

    @Override
    public void checkIfPayDeposit() {
        if (auctionPreviewInfo != null) {
            String auction_id = String.valueOf(auctionPreviewInfo.getAuction_id());
            // Deposit type is 2 for auction types 2 and 3 and 0 for every other type; the view
            // receives the type before the request, so it has it even if the request fails.
            int auctionType = 0;
            if(auctionPreviewInfo.getAuction_type() ==2 || auctionPreviewInfo.getAuction_type() ==3){
                auctionType = 2;
            }
            specialAuctionView.setAuctionDepositType(auctionType);

            Map<String, String> para = new HashMap<>();
            para.put("id", auction_id);
            para.put("type", String.valueOf(auctionType));
            // Copied to an effectively final local so the anonymous handler can read it.
            int finalAuctionType = auctionType;
            NetworkUtils.getInstance().newGetRequest(null, "auction/deposit", para,
                    new NetworkUtils.AuctionJSONObjectHandler(context) {
                        @Override
                        public void onResponse(JSONObject object) throws JSONException {

                            deposit = new Gson().fromJson(object.toString(), Deposit.class);
                            //0表示未缴保证金
                            if (deposit.getState() == 0) {
                                //不在群组中时自动申请加入群组
                                try {
                                    // Uses the group id from the preview rather than the
                                    // constructor's groupId field, which this local hides.
                                    String groupId = String.valueOf(auctionPreviewInfo.getGroup_id());
                                    Contact gm = DatabaseUtils.getContact(groupId,
                                            Contact.Type.GROUP, Account.INSTANCE.getInfo());
                                    // Joining is requested only when the local database holds no
                                    // group contact for the current account, and without autoJump.
                                    if (gm == null)
                                        requestJoinGroup(groupId, false);
                                } catch (SQLException e) {
                                    e.printStackTrace();
                                }

                            }

                            // The deposit is shown whatever its state and whether or not the
                            // contact lookup failed.
                            specialAuctionView.showAuctionDeposit(deposit, finalAuctionType);

                        }
                    });
        }
    }

    @Override
    public void requestJoinGroup(String groupId, boolean autoJump) {
        // autoJump is passed through unchanged; the interface names this flag auto.
        Utils.requestJoinGroup(context, groupId, autoJump);
    }


    @Override
    public void setAuctionRemind() {

        // If building the body throws JSONException, the trace is printed and no request is sent.
        try {
            NetworkUtils.getInstance().newPostRequest(null, "auction/remind",
                    new JSONObject().put("is_remind", auctionPreviewInfo.isRemind() ? 0 : 1)
                            .put("auction_id", auctionPreviewInfo.getAuction_id()),
                    new NetworkUtils.AuctionJSONObjectHandler(context) {
                        @Override
                        public void onResponse(JSONObject object) {

                            // The local flag is flipped the same way only after the server
                            // accepts, and the switch is redrawn from it; on failure it keeps its
                            // old value.
                            auctionPreviewInfo.setIs_remind(auctionPreviewInfo.isRemind() ? 0 : 1);

                            String msg = auctionPreviewInfo.isRemind() ? "开拍前会提醒您" : "取消开拍提醒";
                            ToastUtil.showToast(context, msg);

                            parseAuctionRemind();

                        }

                        @Override
                        public void onFailure(int code, String message) {
                            ToastUtil.showToast(context, "设置提醒失败，请检查网络");
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


}
