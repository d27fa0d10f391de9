/*
 * Shows one auction lot, with its image pager, prices, countdown status, deposit panel and an
 * in-place bid panel, for delay and limited-time auctions. Each onResume calls loadGoodDetail,
 * whose response builds the view and then starts three independent requests: auction info, deposit
 * and bid steps. Whichever of the first two answers last draws the deposit panel, and bid()
 * refuses to act until all three have arrived. A bid tap lazily builds the bid panel and fills it
 * from the shared detail, the step list and the bidPrice field; the confirm button posts bidPrice.
 * Entrust events from EventCenter patch the detail between loads.
 */
package com.jalteno.auction.activity.delay;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalteno.auction.R;
import com.jalteno.auction.activity.PaperMoneyWatchPictureActivity;
import com.jalteno.auction.activity.PersonalInfoActivity;
import com.jalteno.auction.activity.PriceRecordActivity;
import com.jalteno.auction.activity.WebViewActivity;
import com.jalteno.auction.adapter.delay.CountDownManager;
import com.jalteno.auction.event.EntrustEvent;
import com.jalteno.auction.event.EventCenter;
import com.jalteno.auction.event.LWTEvent;
import com.jalteno.auction.event.LWTEventListener;
import com.jalteno.auction.helper.PayDeposit;
import com.jalteno.auction.model.AuctionPreviewInfo;
import com.jalteno.auction.model.Bid;
import com.jalteno.auction.model.Deposit;
import com.jalteno.auction.model.Entrust;
import com.jalteno.auction.model.GoodDetail;
import com.jalteno.auction.model.UserModel;
import com.jalteno.auction.preference.UserPreference;
import com.jalteno.auction.protocol.AttentionProtocol;
import com.jalteno.auction.protocol.AuctionGoodBidAddProtocol;
import com.jalteno.auction.protocol.BiddingListProtocol;
import com.jalteno.auction.protocol.GetProtocol;
import com.jalteno.auction.protocol.PostProtocol;
import com.jalteno.auction.utils.ActivityProgressUtils;
import com.jalteno.auction.utils.AuctionUtils;
import com.jalteno.auction.utils.LogUtil;
import com.jalteno.auction.utils.NetworkUtils;
import com.jalteno.auction.utils.ShareUtils;
import com.jalteno.auction.utils.ToastUtil;
import com.jalteno.auction.utils.ViewUtils;
import com.jalteno.auction.views.EditTextWithPlusAndMinus;
import com.jalteno.im.fragment.TFragment;
import com.jalteno.im.sys.ScreenUtil;
import com.jalteno.im.ui.EasyAlertDialogHelper;
import com.jalteno.im.util.string.StringUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 竞拍商品详情页
 */
public class DelayAuctionGoodsDetailFragment extends TFragment implements View.OnClickListener {

    /**
     * Image pager; initView attaches the adpater field and pageListener to it once pics has been
     * filled.
     */
    private ViewPager special_auction_viewpage;
    /**
     * 商品名
     */
    private TextView special_auction_good_name;
    /**
     * 底部拍卖状态
     */
    private TextView specialGoodStateTx;
    /**
     * Full-screen mask; tapping it dismisses pop through onClick.
     */
    private View pop_show_mask;

    /**
     * Each tick calls showTimeStatus. initView resets it on every detail load so the status
     * restarts from the fresh server times.
     */
    private CountDownManager countDownManager;

    /**
     * One indicator dot per image, parallel to pics and rebuilt in initView; pageListener restyles
     * entries by index.
     */
    private View[] imageIndexs;

    /**
     * Follow toggle whose icon and label follow mGoodDetail.is_attention through
     * setAttentionDrawable.
     */
    private TextView isAttention;

    /**
     * 收藏夹图标
     */
    private TextView mIv_collect;
    /**
     * Shows the start price or the deal price, chosen in initView from mGoodDetail.state.
     */
    private TextView special_auction_good_price;
    /**
     * Shows only whether a reserve price exists, never its amount.
     */
    private TextView special_auction_price_remain;
    private TextView special_auction_freight;
    private TextView special_auction_good_description;

    private TextView special_auction_signup;

    private TextView tv_deposit_name;

    /**
     * depositLayout is filled by PayDeposit.showAuctionDeposit. bidLayout stays null until the
     * first accepted bid tap; after that it is reused and carries its BidViewHolder as the view
     * tag.
     */
    private View depositLayout, bidLayout;
    /**
     * Popup closed by the mask tap and by the back key in onKeyDown.
     */
    private PopupWindow pop;
    /**
     * Index of the dot currently styled as selected; onPageSelected restyles this one to
     * unselected before moving the index.
     */
    private int lastPostion = 0;
    /**
     * Sizes are in pixels: the selected dot is 28 wide and 12 tall, the others 12 by 12.
     * onViewCreated adds an 18 pixel left margin to both.
     */
    private LinearLayout.LayoutParams param_choosed = new LinearLayout.LayoutParams(28, 12);
    private LinearLayout.LayoutParams param_unchoose = new LinearLayout.LayoutParams(12, 12);
    /**
     * One ImageView per good image, created in initView. The adapter hands them to the pager, and
     * setImages loads their bitmaps on demand.
     */
    private ImageView[] pics;
    /**
     * Copy of the image URLs, passed to the picture viewer as a string array list extra.
     */
    private ArrayList<String> images;

    /**
     * Replaced in onViewCreated by the "good_id" argument. Used as the id for the detail, deposit,
     * follow and bid requests, and parsed as a long when bidding.
     */
    private String auctionGoodId = "123";
    private String groupId;
    /**
     * Latest server detail. Each loadGoodDetail response replaces it; successful bids, follow and
     * collect toggles and entrust events change it in place.
     */
    private GoodDetail mGoodDetail;
    /**
     * Set only by loadAuctionInfo; its commission percent feeds the total-price text in the bid
     * panel.
     */
    private AuctionPreviewInfo auctionPreviewInfo;
    private DelayAuctionGoodsDetailContract.GoodDetailPresenter goodDetailPresenter;
    /**
     * Quota data for this lot; each successful bid response updates its remaining quota.
     */
    private Deposit deposit;
    /**
     * Price sent by the confirm button. refreshViewHolder seeds it from the presenter, and every
     * value change in the bid panel overwrites it.
     */
    private double bidPrice;
    /**
     * Allowed bid steps, copied from the bidding list response. It is null until that response
     * arrives, which keeps bid() from acting; the binary searches below need it sorted ascending.
     */
    private int[] biddingList;
    /**
     * Bid button; loadGoodDetail hides it when mGoodDetail.auction_state is 2.
     */
    private View bid;
    /**
     * Read from the "auction_type" argument; here it is only checked for the value 3, which
     * decides the one-time bid tip in findView.
     */
    private int auctionType;
    /**
     * Result overlay added to the activity's decor view, so it covers the whole window rather than
     * just this fragment's layout.
     */
    private View bidResultLayout;
    private View specialAuctionEntrustOfferLayout;
    /**
     * View context captured in onViewCreated, used for dialogs, toasts, intents and request
     * handlers.
     */
    private Context context;
    /**
     * Dialog from showDialog, kept so that its negative button can dismiss it.
     */
    private AlertDialog setPasswordDialog;
    /**
     * Handle returned by EventCenter.register, needed to unregister that same listener.
     */
    private Object eventToken;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_delay_auction_good_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        context = view.getContext();
        // Arguments are read without a null check, so the fragment must be created with a bundle.
        // A missing "auction_type" reads as 0.
        auctionGoodId = getArguments().getString("good_id");
        groupId = getArguments().getString("group_id");
        auctionType = getArguments().getInt("auction_type");
        LogUtil.vincent(String.format("DelayAuctionGoodsDetailActivity onCreate auctionGoodId:%s groupId:%s auctionType:%d", auctionGoodId, groupId, auctionType));
        // The presenter supplies the minimum price and the default bid price used in
        // refreshViewHolder.
        goodDetailPresenter = new DelayAuctionGoodsDetailPresenter();
        param_unchoose.leftMargin = 18;
        param_choosed.leftMargin = 18;
        // findView must run after auctionType is set, because it decides whether to show the
        // limited-time tip.
        findView();
        countDownManager = new CountDownManager(new CountDownManager.CountDownListener() {
            @Override
            public void onCountDown() {
                showTimeStatus();
            }
        });

        // If the view is created again for the same fragment instance, the old listener is dropped
        // first, so only one stays registered; onDestroy removes the last one.
        if (eventToken != null) {
            EventCenter.getInstance().unregister(eventToken);
        }
        eventToken = EventCenter.getInstance().register(new LWTEventListener() {
            @Override
            public void onEvent(LWTEvent event) {
                // Events with code 1 are cast to EntrustEvent. Their entrust replaces the detail's
                // entrust price, which refreshViewHolder reads the next time the bid panel is
                // filled.
                if (event.getCode() == 1) {
                    EntrustEvent entrustEvent = (EntrustEvent) event;
                    Entrust entrust = entrustEvent.getEntrust();
                    mGoodDetail.setEntrustPrice(entrust);
                }

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume refreshes the detail, and through it the deposit, auction info
        // and steps, whenever this screen comes back to the front.
        loadGoodDetail();
    }

    /**
     * Progress is shown before the request and hidden in both callbacks. mGoodDetail must be set
     * before initView and the three follow-up loads, because they read its ids.
     */
    private void loadGoodDetail() {
        ActivityProgressUtils.showProgress(getActivity());
        HashMap<String, String> para = new HashMap<>();
        para.put("auction_good_id", auctionGoodId);
        NetworkUtils.getInstance().newGetRequest(null, "good/bigpicture", para, new NetworkUtils.AuctionJSONObjectHandler(context) {
            @Override
            public void onResponse(JSONObject data) throws JSONException {
                mGoodDetail = new GoodDetail(data);
                initView();
                loadAuctionInfo();
                loadDeposit();
                loadBiddingList();
                // A bid panel that is already built is refilled from the new detail right away. It
                // still uses the earlier steps and auction info until those requests answer.
                if (bidLayout != null) {
                    BidViewHolder bidViewHolder = (BidViewHolder) bidLayout.getTag();
                    refreshViewHolder(bidViewHolder);
                }
                refreshPrice();

                if (mGoodDetail.auction_state == 2) {
                    bid.setVisibility(View.GONE);
                } else {
                    bid.setVisibility(View.VISIBLE);
                }
                ActivityProgressUtils.hideProgress(getActivity());
            }

            @Override
            public void onFailure(int code, String msg) {
                super.onFailure(code, msg);
                ActivityProgressUtils.hideProgress(getActivity());
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (eventToken != null) {
            EventCenter.getInstance().unregister(eventToken);
        }
    }

    /**
     * The auction id and group id are written into the response JSON before the Gson parse, so the
     * resulting AuctionPreviewInfo carries them for the PayDeposit calls.
     */
    private void loadAuctionInfo() {
        Map<String, String> params = new HashMap<>();
        params.put("auction_id", mGoodDetail.auction_id);
        params.put("group_id", mGoodDetail.groupId);
        NetworkUtils.getInstance().newGetRequest(null, "preview/auctionInfo", params, new NetworkUtils.AuctionJSONObjectHandler(context) {
            @Override
            public void onResponse(JSONObject data) throws JSONException {
                data.put("auction_id", mGoodDetail.auction_id);
                data.put("group_id", mGoodDetail.groupId);
                auctionPreviewInfo = new Gson().fromJson(data.toString(), AuctionPreviewInfo.class);
                // The deposit panel needs both results. Whichever of this callback and
                // loadDeposit's arrives second draws it; the first one only stores its result.
                if (deposit != null) {
                    PayDeposit.showAuctionDeposit(auctionPreviewInfo, deposit, 2, depositLayout);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                super.onFailure(code, msg);
            }
        });
    }

    /**
     * Asks for the deposit of this good with type 2; the result is stored in the deposit field
     * and, once auctionPreviewInfo exists, drawn.
     */
    private void loadDeposit() {
        HashMap<String, String> para = new HashMap<>();
        para.put("id", auctionGoodId);
        para.put("type", String.valueOf(2));
        NetworkUtils.getInstance().newGetRequest(null, "auction/deposit", para, new NetworkUtils.AuctionJSONObjectHandler(context) {
            @Override
            public void onResponse(JSONObject data) throws JSONException {
                deposit = new Gson().fromJson(data.toString(), Deposit.class);
                if (auctionPreviewInfo != null) {
                    PayDeposit.showAuctionDeposit(auctionPreviewInfo, deposit, 2, depositLayout);
                }
            }
        });
    }

    /**
     * Fetches the step prices for the lot's auction id. The panel refresh after success covers the
     * case where the user opened the bid panel before the steps arrived.
     */
    private void loadBiddingList() {
        BiddingListProtocol biddingListProtocol = new BiddingListProtocol(context, null, new GetProtocol.GetProtocolHandler<int[]>(context) {
            @Override
            public void onSuccess(int[] data) {
                super.onSuccess(data);
                // Copies into a new array owned by this fragment, so the panel and the binary
                // searches work on the fragment's own array.
                biddingList = new int[data.length];
                for (int i = 0; i < data.length; i++) {
                    biddingList[i] = data[i];
                }
                refreshViewHolderIfExist();
            }

            @Override
            public void onFailure(int code, String msg) {
                super.onFailure(code, msg);
            }
        });
        // The auction id must be set before invoke, which starts the request.
        biddingListProtocol.setAuctionId(mGoodDetail.auction_id);
        biddingListProtocol.invoke();
    }

    private void findView() {
        special_auction_viewpage = (ViewPager) findViewById(R.id.special_auction_viewpage);

        specialGoodStateTx = (TextView) findViewById(R.id.special_good_state_tx);
        pop_show_mask = findViewById(R.id.pop_show_mask);
        //有关注功能

        isAttention = (TextView) findViewById(R.id.special_auction_attention);
        isAttention.setOnClickListener(mOnClickListener);

        mIv_collect = (TextView) findViewById(R.id.iv_collect);
        mIv_collect.setOnClickListener(mOnClickListener);

        findViewById(R.id.iv_share).setOnClickListener(mOnClickListener);

        special_auction_good_price = (TextView) findViewById(R.id.special_auction_good_price);
        special_auction_price_remain = (TextView) findViewById(R.id.special_auction_price_remain);
        special_auction_freight = (TextView) findViewById(R.id.special_auction_freight);
        special_auction_good_description = (TextView) findViewById(R.id.special_auction_good_description);

        special_auction_good_name = (TextView) findViewById(R.id.special_auction_good_name);
        special_auction_signup = (TextView) findViewById(R.id.special_auction_signup);

        depositLayout = findViewById(R.id.auction_deposit_layout);

        // Opens the price record with fixed extras: identity 0, auction type 2 and an empty group
        // id.
        findViewById(R.id.bid_record).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), PriceRecordActivity.class);
                intent.putExtra("mIdentity", 0);
                intent.putExtra("auction_good_id", auctionGoodId);
                intent.putExtra("auction_type", 2);
                intent.putExtra("group_id", "");
                startActivity(intent);
            }
        });

        findViewById(R.id.bid_rule).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("url", "http://www.auction-site.example/share/bidrule.html");
                context.startActivity(intent);

            }
        });

        bid = findViewById(R.id.delay_bid);
        bid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bid();
            }
        });

        // Chat, mask and back go to this fragment's onClick; follow, collect and share go to
        // mOnClickListener.
        findViewById(R.id.special_auction_chat).setOnClickListener(this);

        findViewById(R.id.pop_show_mask).setOnClickListener(this);
        findViewById(R.id.special_auction_back).setOnClickListener(this);

        // The tip near the bid button is shown only for auction type 3. The preference flag is
        // saved as soon as the tip appears, so later openings skip it.
        if (auctionType == 3 && !UserPreference.isLimitAuctionBidTipShown()) {
            ViewUtils.showPopupWindowNearAnchorView(R.layout.limit_auction_bid_new_tip, bid, Gravity.RIGHT | Gravity.BOTTOM, ScreenUtil.dip2px(5), ScreenUtil.dip2px(10));
            UserPreference.setLimitAuctionBidTipShown(true);
        }
    }

    /**
     * Checks run in order: data loaded, detail present, auction not yet started, quota present;
     * only then is the bid panel opened. An early return leaves the screen unchanged apart from a
     * toast or dialog.
     */
    private void bid() {
        // The deposit, detail, auction info and bidding list come from async loads. Until all
        // exist, a tap on bid does nothing.
        if (deposit == null || auctionPreviewInfo == null || biddingList == null) {
            return;
        }

        if (mGoodDetail == null) {
            return;
        }

        // State 1 shows a toast saying the auction has not started and no bids are accepted yet.
        if (mGoodDetail.auction_state == 1) {
            ToastUtil.showToast(context, "拍卖会还未开始，暂不接受出价");
            return;
        }

        // A deposit state of 1, or a ratio other than -1 with a zero deposit, means no bidding
        // quota. The dialog's OK button starts PayDeposit.payDeposit.
        if (deposit.getState() == 1 || (deposit.getRatio() != -1 && deposit.getDeposit() == 0)) {
            EasyAlertDialogHelper.createOkCancelDiolag(
                    context, "",
                    "还未购买竞拍额度，暂时无法出价",
                    "立即去购买", "取消", true,
                    new EasyAlertDialogHelper.OnDialogActionListener() {

                        @Override
                        public void doCancelAction() {

                        }

                        @Override
                        public void doOkAction() {
                            if (deposit != null) {
                                PayDeposit.payDeposit(auctionPreviewInfo, context, deposit);
                            }
                        }
                    }
            ).show();
            return;
        }

        // The panel is built or shown again and then refilled. Setting the confirm listener on
        // every tap replaces the previous one, so a single confirm posts once.
        addBidLayout();
        final BidViewHolder bidViewHolder = (BidViewHolder) bidLayout.getTag();
        refreshViewHolder(bidViewHolder);
        bidViewHolder.setConfirmClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The progress dialog covers the request and is dismissed on both success and
                // failure.
                final ProgressDialog progressDialog = ProgressDialog.show(context, "", "");
                AuctionGoodBidAddProtocol bidAddProtocol = new AuctionGoodBidAddProtocol(context, null, new PostProtocol.PostProtocolHandler2<Bid>(context) {
                    @Override
                    public void onSuccess(Bid response) {
                        super.onSuccess(response);
                        progressDialog.dismiss();
                        // The detail is updated from the response instead of being reloaded. The
                        // user is set as top bidder with an empty nickname, so refreshPrice takes
                        // its "my bid" branch.
                        mGoodDetail.setPrice(response.getPrice());
                        mGoodDetail.bidTimes = response.getBidTimes();
                        mGoodDetail.myCurrentPrice = response.getMyCurrentPrice();
                        mGoodDetail.currentPriceBidUserId = UserModel.getAccid();
                        mGoodDetail.currentPriceBidUserNickname = "";
                        mGoodDetail.setEntrustPrice(response.getEntrust());

                        refreshPrice();
                        deposit.setRemainQuota(response.getRemainQuota());
                        // The panel is removed and the result overlay is shown. Its action calls
                        // bid() again, so a repeat bid passes the same checks.
                        bidViewHolder.removeBidLayout();//出价成功移除

                        addBidResultLayout();
                        BidResultViewHolder bidResultViewHolder = (BidResultViewHolder) bidResultLayout.getTag();
                        bidResultViewHolder.refreshOnSuccess(response, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                bid();
                            }
                        });

                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        progressDialog.dismiss();
                        // Every failure reloads the detail, so the price, state and panel match
                        // the server before the user tries again.
                        loadGoodDetail();
                        // Code 430 shows a toast saying the bid must be above the current price.
                        // Code 700 says the remaining quota is too low and offers to buy more. Any
                        // other code goes to the default handler.
                        if (code == 430) {
                            ToastUtil.showToast(context, "您的出价必须高于当前价");
                        } else if (code == 700) {
                            EasyAlertDialogHelper.createOkCancelDiolag(
                                    context, "",
                                    "您的剩余额度不足，请先追加额度！",
                                    "立即去购买", "取消", true,
                                    new EasyAlertDialogHelper.OnDialogActionListener() {

                                        @Override
                                        public void doCancelAction() {

                                        }

                                        @Override
                                        public void doOkAction() {
                                            if (deposit != null) {
                                                PayDeposit.payDeposit(auctionPreviewInfo, context, deposit);
                                            }
                                        }
                                    }
                            ).show();
                        } else {
                            super.onFailure(code, msg);
                        }
                    }
                });
                // Long.parseLong throws NumberFormatException if the good id is not numeric.
                bidAddProtocol.setGoodId(Long.parseLong(auctionGoodId));
                bidAddProtocol.setPrice(bidPrice);
                bidAddProtocol.invoke();

            }
        });

    }

    /**
     * The guard is needed because bidLayout stays null until the first accepted bid tap.
     */
    private void refreshViewHolderIfExist() {
        if (bidLayout != null && bidLayout.getTag() != null) {
            BidViewHolder viewHolder = (BidViewHolder) bidLayout.getTag();
            refreshViewHolder(viewHolder);
        }
    }

    /**
     * Needs mGoodDetail, biddingList and deposit to be set; the plain-bid branch also reads
     * auctionPreviewInfo for the commission.
     */
    private void refreshViewHolder(final BidViewHolder bidViewHolder) {
        final double minPrice = goodDetailPresenter.getMinPrice(mGoodDetail, biddingList);
        bidPrice = goodDetailPresenter.getBidPrice(mGoodDetail, minPrice);
        //限时拍传入的当前价为0
        if (mGoodDetail.auctionType == 3) {
            bidViewHolder.initBidLayout(0, deposit);
        } else {
            bidViewHolder.initBidLayout(mGoodDetail.getPriceForDisplay(), deposit);
        }
        // An entrust above the current price opens the panel in modify mode, preset to the entrust
        // price. Value changes there only update bidPrice and the text.
        if (mGoodDetail.entrustPrice != null && mGoodDetail.entrustPrice.getPrice() > mGoodDetail.getPrice()) {//已经有委托了
            bidViewHolder.setBidPrice(mGoodDetail.entrustPrice.getPrice(), minPrice, biddingList);
            bidViewHolder.setBidType(BidViewHolder.BidType.ModifyEntrust);
            bidViewHolder.setDescription(String.format("您当前委托为%.2f元，您可以修改此委托价格", mGoodDetail.entrustPrice.getPrice()));
            bidViewHolder.setValueChangeListener(new EditTextWithPlusAndMinus.ValueChangeListener() {
                @Override
                public void onValueChanged(double value) {
                    bidPrice = value;
                    bidViewHolder.setDescription(String.format("您当前委托为%.2f元，您可以修改此委托价格", value));
                }
            });
        } else {
            bidViewHolder.setBidPrice(bidPrice, minPrice, biddingList);
            bidViewHolder.setBidType(BidViewHolder.BidType.Bid);
            // Example: with bidPrice 1000 and a commission_percent of 0.15, the text shows a total
            // of 1150.00 and "15%".
            bidViewHolder.setDescription(String.format("成交总价：￥%1$.2f（含佣金%2$d%%）",
                    bidPrice * (1 + auctionPreviewInfo.getCommission_percent()),
                    (int) (auctionPreviewInfo.getCommission_percent() * 100)));
            bidViewHolder.setValueChangeListener(new EditTextWithPlusAndMinus.ValueChangeListener() {
                @Override
                public void onValueChanged(double value) {
                    bidPrice = value;
                    // The current price is cut to an int and searched in the ascending steps. An
                    // exact hit returns that step's index.
                    int currentIndex = Arrays.binarySearch(biddingList, (int) mGoodDetail.getPrice());
                    // A miss is mapped to the step just below the price.
                    if (currentIndex < 0) {
                        // Example: with steps {10, 20, 50, 100} and a price of 30, the search
                        // returns -3. Then -(-3) - 2 = 1, the index of step 20. A price of 5
                        // returns -1 and becomes -1.
                        currentIndex = -currentIndex - 2;
                    }
                    // The index is -1 when the price is below every step, so the search start is
                    // clamped to 0. The lookup below then never starts outside the array.
                    int fromIndex = currentIndex > 0 ? currentIndex : 0;
                    // Example: with a current index of 1, the value 100 is found at index 3. A
                    // value that is not one of the steps gives a negative index.
                    int bidIndex = Arrays.binarySearch(biddingList, fromIndex, biddingList.length, (int) value);
                    // In auction type 2, a jump of more than one step becomes an entrust. A bid of
                    // 100 against index 1 is a gap of 2, so the type is EntrustWhenBid; 50 is a
                    // gap of 1, so it stays Bid. A negative index also gives Bid.
                    if (mGoodDetail.auctionType == 2 && bidIndex - currentIndex > 1) {
                        bidViewHolder.setBidType(BidViewHolder.BidType.EntrustWhenBid);
                        bidViewHolder.setDescription(String.format("当其他会员出价后，系统会自动帮您加一口价，直到达到您的委托价格"));
                    } else {
                        bidViewHolder.setBidType(BidViewHolder.BidType.Bid);
                        bidViewHolder.setDescription(String.format("成交总价：￥%1$.2f（含佣金%2$d%%）",
                                bidPrice * (1 + auctionPreviewInfo.getCommission_percent()),
                                (int) (auctionPreviewInfo.getCommission_percent() * 100)));
                    }
                }
            });
        }
    }


    /**
     * The panel is inflated once into the root RelativeLayout and carries its BidViewHolder as the
     * view tag. Later calls only make it visible again.
     */
    private void addBidLayout() {
        if (bidLayout == null) {

            RelativeLayout root = (RelativeLayout) findViewById(R.id.root);
            bidLayout = LayoutInflater.from(context).inflate(R.layout.delay_bid_layout, root, false);
            root.addView(bidLayout);
            BidViewHolder viewHolder = new BidViewHolder(bidLayout);
            bidLayout.setTag(viewHolder);
        } else {
            bidLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same lazy pattern as addBidLayout, but the overlay is attached to the activity's decor view.
     */
    private void addBidResultLayout() {
        if (bidResultLayout == null) {
            bidResultLayout = LayoutInflater.from(context).inflate(R.layout.delay_bid_result_layout, (ViewGroup) getActivity().getWindow().getDecorView(), false);
            ((ViewGroup) getActivity().getWindow().getDecorView()).addView(bidResultLayout);
            BidResultViewHolder viewHolder = new BidResultViewHolder(bidResultLayout);
            bidResultLayout.setTag(viewHolder);
        } else {
            bidResultLayout.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Fills the price line and the record button by auction type. Values other than 2 and 3 leave
     * both unchanged.
     */
    private void refreshPrice() {
        if (mGoodDetail.auctionType == 2) {//延时拍
            findViewById(R.id.bid_record).setVisibility(View.VISIBLE);
            // With no bids the plain current price is shown. If the top bidder's id is the
            // logged-in user's, the text is marked as the user's own bid; otherwise it shows the
            // nickname masked by StringUtil.getSecretString.
            if (mGoodDetail.bidTimes == 0) {
                ((TextView) findViewById(R.id.current_price)).setText(String.format("当前价：%.2f", mGoodDetail.getPriceForDisplay()));
            } else if (TextUtils.equals(UserModel.getAccid(), mGoodDetail.currentPriceBidUserId)) {
                ((TextView) findViewById(R.id.current_price)).setText(
                        Html.fromHtml(getString(R.string.auction_delay_current_price_format, mGoodDetail.getPriceForDisplay(), "（我的出价）"))
                );
            } else {
                ((TextView) findViewById(R.id.current_price)).setText(
                        Html.fromHtml(getString(R.string.auction_delay_current_price_format, mGoodDetail.getPriceForDisplay(), "（" + StringUtil.getSecretString(mGoodDetail.currentPriceBidUserNickname) + "）"))
                );
            }
        } else if (mGoodDetail.auctionType == 3) {//限时拍

            if (mGoodDetail.auction_state == 2) {//拍卖结束
                findViewById(R.id.bid_record).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.bid_record).setVisibility(View.GONE);
            }

            if (mGoodDetail.myCurrentPrice == 0) {//没有出价
                ((TextView) findViewById(R.id.current_price)).setText("您的出价：￥ --");
            } else {
                ((TextView) findViewById(R.id.current_price)).setText("您的出价：￥" + mGoodDetail.myCurrentPrice);
            }

        }
    }

    /**
     * With no detail, another load starts instead. Otherwise the pager, indicator, texts and
     * countdown are rebuilt from mGoodDetail.
     */
    private void initView() {
        if (mGoodDetail == null) {
            loadGoodDetail();
        } else {
            int num = mGoodDetail.good_images.length;
            images = new ArrayList<String>();
            for (int i = 0; i < mGoodDetail.good_images.length; i++) {
                images.add(mGoodDetail.good_images[i]);
            }
            pics = new ImageView[num];
            imageIndexs = new View[num];
            // The indicator is rebuilt with the first dot selected, so the saved index must go
            // back to 0 to match it.
            lastPostion = 0;
            LinearLayout ind_ll = (LinearLayout) findViewById(R.id.big_image_indicator);
            // Old dots are cleared so that a reload does not add a second set.
            ind_ll.removeAllViews();
            for (int i = 0; i < num; i++) {
                View view = new View(context);
                if (i == 0) {
                    view.setBackgroundResource(R.drawable.viewpager_choosed_dot);
                    view.setLayoutParams(param_choosed);
                } else {
                    view.setBackgroundResource(R.drawable.viewpager_unchoose_dot);
                    view.setLayoutParams(param_unchoose);
                }
                imageIndexs[i] = view;
                ind_ll.addView(imageIndexs[i]);
                pics[i] = new ImageView(context);
                // Each click listener keeps its own index, so the viewer opens on the image that
                // was tapped.
                final int position = i;
                pics[i].setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, PaperMoneyWatchPictureActivity.class);
                        intent.putStringArrayListExtra("paperMoneyImageUrls", images);
                        intent.putExtra("encyclopedia_big_image_in_index", position);
                        startActivityForResult(intent, 710);
                    }
                });
                LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                        LinearLayout.LayoutParams.FILL_PARENT);
                pics[i].setLayoutParams(p);
                pics[i].setScaleType(ImageView.ScaleType.FIT_CENTER);
            }
            // The adapter is set only after pics is filled, because getCount reads pics.length.
            special_auction_viewpage.setAdapter(adpater);
            special_auction_viewpage.setOnPageChangeListener(pageListener);
            special_auction_viewpage.setCurrentItem(0);
            // Only the first image is loaded here; onPageSelected loads each other image when its
            // page is selected.
            setImages(0);
            special_auction_good_name.setText("LOT" + mGoodDetail.auction_order + ":" + mGoodDetail.auctionGoodName);

            special_auction_price_remain.setText("保留价：" + (!mGoodDetail.is_remainPrice ? "无" : "有"));

            special_auction_signup.setText("围观数：" + mGoodDetail.watchNumbers + "人");

            countDownManager.resetCountDown();
            showTimeStatus();

            // States -1 to 1 show the starting price. State 2 shows the deal price, or an unsold
            // label when that price is 0. State 3 shows the unsold label. Any other state leaves
            // the text as it was.
            switch (mGoodDetail.state) {
                case -1:
                case 0:
                case 1:
                    special_auction_good_price.setText(String.format("起拍价：￥%.2f", mGoodDetail.start_price));
                    break;
                case 2:
                    if (mGoodDetail.transaction_price != 0) {
                        special_auction_good_price.setText(String.format("成交价：￥%.2f", mGoodDetail.transaction_price));
                    } else {
                        special_auction_good_price.setText("成交价：流拍");
                    }
                    break;
                case 3:
                    special_auction_good_price.setText("成交价：流拍");
                    break;
            }

            setCollectImageDrawable();
            setAttentionDrawable();
            // A value of 1 shows freight paid on delivery; any other value shows the freight
            // amount.
            if (mGoodDetail.pay_freight_after_receive == 1) {
                special_auction_freight.setText("运  费：到付");
            } else {
                special_auction_freight.setText(String.format("运  费：￥%.2f", mGoodDetail.freight));
            }
            special_auction_good_description.setText(mGoodDetail.description);
        }

    }

    /**
     * Called by each countdown tick and by initView. It does nothing until a detail exists; the
     * countdown value is divided by 1000 before it is passed to AuctionUtils.
     */
    private void showTimeStatus() {
        if (mGoodDetail != null) {
            specialGoodStateTx.setText(AuctionUtils.getDelayDetailTimeStatus(
                    mGoodDetail.state,
                    mGoodDetail.start_time,
                    mGoodDetail.end_time,
                    mGoodDetail.nowTime,
                    countDownManager.getCountDown() / 1000));
        }
    }


    private void setCollectImageDrawable() {
        if (mGoodDetail.isFavorite == 1) {
            mIv_collect.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.title_icon_collect_selected, 0, 0);
        } else {
            mIv_collect.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.title_icon_collect, 0, 0);
        }
    }


    private void setAttentionDrawable() {
        if (mGoodDetail.is_attention == 1) {
            isAttention.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.tool_ic_attent_sel, 0, 0);
            isAttention.setText("取消关注");
        } else {
            isAttention.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.tool_ic_attent_nor, 0, 0);
            isAttention.setText("关注");
        }
    }

    /**
     * One listener serves the follow, collect and share views, told apart by view id.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int i = v.getId();
            if (i == R.id.special_auction_attention) {
                AttentionProtocol protocol = new AttentionProtocol(context, null, new NetworkUtils.AuctionJSONObjectHandler(context) {
                    @Override
                    public void onResponse(JSONObject data) throws JSONException {
                        // The flag is flipped only after the server confirms. That is why
                        // onFailure can still read the old flag to choose between the follow and
                        // unfollow failure messages.
                        if (mGoodDetail.is_attention == 0) {
                            ToastUtil.showToast(context, "已成功关注此拍品，可在“我的关注”中查看");
                            mGoodDetail.is_attention = 1;
                        } else {
                            ToastUtil.showToast(context, "已取消关注此拍品");
                            mGoodDetail.is_attention = 0;
                        }
                        setAttentionDrawable();
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        super.onFailure(code, msg);
                        if (mGoodDetail.is_attention == 0) {
                            ToastUtil.showToast(context, "因网络原因关注失败，请稍后重试");
                        } else {
                            ToastUtil.showToast(context, "因网络原因取消关注失败，请稍后重试");
                        }
                    }
                });
                protocol.setGoodId(auctionGoodId);
                protocol.invoke();
            } else if (i == R.id.iv_collect) {
                collectGood();

            } else if (i == R.id.iv_share) {
                shareToWeixin();

            }
        }
    };


    /**
     * Sends the opposite of the current favorite flag and flips the local flag only on success. A
     * JSONException can only come from building params, and it is just printed.
     */
    private void collectGood() {

        try {
            JSONObject params = new JSONObject();
            if (mGoodDetail.isFavorite == 1) {
                params.put("is_favorite", 0);
            } else {
                params.put("is_favorite", 1);
            }
            params.put("auction_good_id", mGoodDetail.auction_good_id);
            NetworkUtils.getInstance().newPostRequest(this, "good/collect", params, new NetworkUtils.AuctionJSONObjectHandler(context) {
                @Override
                public void onResponse(JSONObject data) {
                    if (mGoodDetail.isFavorite == 1) {
                        mGoodDetail.isFavorite = 0;
                    } else {
                        mGoodDetail.isFavorite = 1;
                    }
                    setCollectImageDrawable();
                }

                @Override
                public void onFailure(int code, String msg) {
                    super.onFailure(code, msg);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 图片滑动切换效果
     */
    private ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        // The previous dot is restyled first, then the image for the new page is loaded and its
        // dot is styled. lastPostion moves last, so the next selection finds the right old dot.
        @Override
        public void onPageSelected(int position) {
            View preview = imageIndexs[lastPostion];
            preview.setBackgroundResource(R.drawable.viewpager_unchoose_dot);
            preview.setLayoutParams(param_unchoose);
            setImages(position);
            View view = imageIndexs[position];
            view.setBackgroundResource(R.drawable.viewpager_choosed_dot);
            view.setLayoutParams(param_choosed);
            lastPostion = position;
        }
    };

    /**
     * 设置viewpager中imageview对应的图片路径
     */
    private void setImages(int position) {

        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.auction_good_default).showImageOnFail(R.drawable.auction_good_default)
                .cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
                .resetViewBeforeLoading(false).considerExifParams(true)
                .build();
        ImageLoader.getInstance()
                .displayImage(NetworkUtils.buildURL(mGoodDetail.good_images[position], null), pics[position], options);
    }

    /**
     * Handles chat, mask and back. Chat opens the group owner's profile, the mask dismisses pop,
     * and back finishes the host activity.
     */
    @Override
    public void onClick(View view) {
        int i = view.getId();
        if (i == R.id.special_auction_chat) {
            Intent intentChat = new Intent(context, PersonalInfoActivity.class);
            intentChat.putExtra("uid", mGoodDetail.group_owner_id);
            context.startActivity(intentChat);
        } else if (i == R.id.pop_show_mask) {
            pop.dismiss();
        } else if (i == R.id.special_auction_back) {
            getActivity().finish();
        }
    }

    /**
     * Fragments receive no key events by themselves, so this runs only when a caller forwards
     * them. It returns true only when the back key closed a popup that was showing, and false
     * whenever the fragment is not resumed.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (!isResumed()) {
            return false;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK && pop != null && pop.isShowing()) {
            pop.dismiss();
            return true;
        }
        return false;
    }

    /**
     * 适配器
     */
    private PagerAdapter adpater = new PagerAdapter() {

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getCount() {
            return pics.length;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(pics[position]);
            return pics[position];
        }
    };

    // 分享微信
    private void shareToWeixin() {
        String shareImgUrl = NetworkUtils.buildURL(mGoodDetail.good_images[0], null);
        ImageLoader.getInstance().loadImage(shareImgUrl, new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage) {
                String[] items = {"分享到微信好友", "分享到朋友圈"};
                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
                builder.setTitle("提示");
                builder.setIcon(R.drawable.app);
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The share link carries the good id, and the title is "Lot", the order
                        // number and the name. The chosen item index, 0 or 1, is passed as the
                        // share target.
                        String url = "https://www.auction-site.example/share/goodDetail.html?goodid=" + mGoodDetail.auction_good_id;
                        String title = "Lot" + mGoodDetail.auction_order + " " + mGoodDetail.auctionGoodName;
                        String description = mGoodDetail.description;
                        if (which == 0) {// 分享到微信好友
                            ShareUtils.shareToWx(context, 0, url, title, description, loadedImage);
                        } else if (which == 1) {// 分享到朋友圈
                            ShareUtils.shareToWx(context, 1, url, title, description, loadedImage);
                        }
                    }
                });
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });
    }

    /**
     * Builds a simple dialog whose positive button runs the caller's listener; the negative button
     * dismisses the dialog through the stored field.
     */
    public void showDialog(String msg, View.OnClickListener onClickListener) {
        setPasswordDialog = new AlertDialog.Builder(context).setView(R.layout.dialog_simple).setCancelable(true).show();
        TextView textView = (TextView) setPasswordDialog.findViewById(R.id.dialog_simple_text);
        textView.setText(msg);
        setPasswordDialog.findViewById(R.id.dialog_simple_positive).setOnClickListener(onClickListener);
        setPasswordDialog.findViewById(R.id.dialog_simple_negative).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPasswordDialog.dismiss();
            }
        });
    }

    /**
     * Delegates to the fragment's root view, which Fragment.getView returns only between view
     * creation and view destruction; outside that window the call throws a NullPointerException.
     */
    public View findViewById(@IdRes int id) {
        return getView().findViewById(id);
    }
}
