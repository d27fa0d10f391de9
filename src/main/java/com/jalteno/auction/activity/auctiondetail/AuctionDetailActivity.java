/*
 * Shows the preview screen for one deposit-based auction: a header with title, lot count, host
 * group, commission rules and introduction, a grid of lots that pages in both directions, a share
 * action and a bottom action bar. The activity is the passive view of a presenter. onCreate reads
 * the auction and group ids from the intent and asks the presenter to load. The presenter then
 * calls back intView, setAuctionDepositType, showAuctionDeposit, the remind and state setters, and
 * the three goods-loaded callbacks. intView must run before the others, because it stores the
 * preview info and builds both adapters, which later callbacks and click handlers read.
 */
package com.jalteno.auction.activity.auctiondetail;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.jalteno.auction.R;
import com.jalteno.auction.activity.AuctionGoodDetailActivity;
import com.jalteno.auction.activity.PersonalInfoActivity;
import com.jalteno.auction.activity.ReadMoreWebViewActivity;
import com.jalteno.auction.activity.base.TActivity;
import com.jalteno.auction.activity.deposit.AuctionGoodListActivity;
import com.jalteno.auction.activity.deposit.DepositDetailActivity;
import com.jalteno.auction.activity.message.AbsMsgTeamActivity;
import com.jalteno.auction.activity.special.SpecialAuctionSearchActivity;
import com.jalteno.auction.adapter.delay.DelayAuctionGoodPressAdapter;
import com.jalteno.auction.adapter.special.SpecialAuctionGoodBaseAdapter;
import com.jalteno.auction.adapter.special.SpecialAuctionGoodNormalAdapter;
import com.jalteno.auction.adapter.special.SpecialAuctionGoodPressAdapter;
import com.jalteno.auction.database.DatabaseUtils;
import com.jalteno.auction.helper.PayDeposit;
import com.jalteno.auction.model.Account;
import com.jalteno.auction.model.AuctionGood;
import com.jalteno.auction.model.AuctionPreviewInfo;
import com.jalteno.auction.model.Contact;
import com.jalteno.auction.model.Deposit;
import com.jalteno.auction.preference.UserPreference;
import com.jalteno.auction.utils.ActivityProgressUtils;
import com.jalteno.auction.utils.CommonTitle;
import com.jalteno.auction.utils.ImageLoadConfig;
import com.jalteno.auction.utils.LogUtil;
import com.jalteno.auction.utils.NetworkUtils;
import com.jalteno.auction.utils.ShareUtils;
import com.jalteno.auction.utils.ToastUtil;
import com.jalteno.auction.utils.Utils;
import com.jalteno.auction.utils.ViewUtils;
import com.jalteno.auction.views.PullToRefreshGridViewWithHeaderAndFooter;
import com.jalteno.auction.wxapi.WxManager;
import com.jalteno.im.ui.CustomAlertDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import de.hdodenhof.circleimageview.CircleImageView;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Implements the contract's view side, so every public override here is driven by the presenter
 * rather than by the activity itself.
 */
public class AuctionDetailActivity extends TActivity implements AuctionDetailContract.View {
    /**
     * Set only in intView; the share, read-more, join, chat, deposit and jump-to-lot handlers all
     * read it, so they are usable only after the presenter has delivered the preview.
     */
    AuctionPreviewInfo auctionPreviewInfo;

    ImageView special_auction_to_top;
    TextView specialAuctionStateTx;
    TextView specialAuctionAlertTv;
    TextView specialAuctionNameTx;
    TextView specialAuctionNumberTx;
    CircleImageView specialAuctionGroupImg;
    TextView specialAuctionGroupName;
    View specialAuctionRuleLayout;
    TextView specialAuctionRuleTx;
    TextView specialAuctionIntroductionTx;
    TextView myAttentionList;
    PullToRefreshGridViewWithHeaderAndFooter mSpecialGoodsGrideview;
    private SpecialAuctionGoodNormalAdapter mNormalAdapter;
    private SpecialAuctionGoodPressAdapter mPressAdapter;
    /**
     * Selects the grid mode: 1 is a single-column list backed by mNormalAdapter, and any other
     * value is an auto-fit grid backed by mPressAdapter; intView resets it to 2.
     */
    private int mBrowseType = 2;
    /**
     * Stays null until setAuctionDepositType inflates one of the two bottom-bar stubs; the
     * non-null value afterwards stops a second inflate, which a ViewStub does not allow.
     */
    private ViewStub viewStub;
    private View auctionRuleReadMore;
    private View auctionIntroductionReadMore;
    private View searchEditText;
    private TextView mGoodsBrowseType;
    private View locPosition;
    private IWXAPI mWxApi;
    LinearLayout specialAuctionVipLl;
    TextView specialAuctionVipNum;

    /**
     * Read from the intent extras in onCreate and passed to the presenter and to the search,
     * good-list and deposit-detail screens.
     */
    private String auctionId = null;
    /**
     * Never null after onCreate, because a missing extra is replaced by an empty string.
     */
    private String groupId = null;
    /**
     * Created once in onCreate, and only after the views have been found, so callbacks can touch
     * them safely.
     */
    private AuctionDetailContract.Presenter presenter;


    /**
     * Convenience overload that passes flags of 0, which means no intent flags are set.
     */
    public static void start(Context context, String auctionId, String groupId) {
        start(context, auctionId, groupId, 0);
    }

    /**
     * Flags are applied only when positive, so 0 or a negative value leaves the intent's default
     * flags in place.
     */
    public static void start(Context context, String auctionId, String groupId, int flags) {
        final Intent intent = new Intent(context, AuctionDetailActivity.class);
        intent.putExtra("auction_id", auctionId);
        intent.putExtra("group_id", groupId);
        if (flags > 0) {
            intent.setFlags(flags);
        }
        context.startActivity(intent);
    }

    /**
     * Order matters: views and title are bound first, then the extras are read, then the presenter
     * is built and asked to load; presenter callbacks write into views that must already exist.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auction_detail);
        findView();
        intTitle();

        auctionId = getIntent().getStringExtra("auction_id");
        groupId = getIntent().getStringExtra("group_id");
        if (groupId == null) {
            groupId = "";
        }

        presenter = new AuctionDetailPresenter(this, this, this.auctionId, groupId);

        LogUtil.vincent(String.format("AuctionDetailActivity onCreate auctionId:%s groupId:%s", auctionId, groupId));
        presenter.loadAuctionInfo();

        // The WeChat API handle comes from a shared manager instance bound to this context.
        mWxApi = WxManager.getInstance(this).getWxApi();
    }

    /**
     * This also runs on the first resume, straight after the load request made in onCreate, and
     * again whenever the user returns from another screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        //更新保证金状态
        presenter.checkIfPayDeposit();
    }

    /**
     * Either adapter may still be null if the preview never arrived, hence the separate null
     * checks before each reset.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mPressAdapter != null) {
            mPressAdapter.reset();
        }
        if (mNormalAdapter != null) {
            mNormalAdapter.reset();
        }
    }

    /**
     * Binds the search entry, the pull-to-refresh grid and the header inflated into the grid. Most
     * header views are looked up on headerView, not on the activity, because the header is added
     * to the grid rather than to the content layout; the back-to-top button is outside the header.
     */
    private void findView() {
        searchEditText = findViewById(R.id.special_auction_search);
        searchEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //go to search activity
                SpecialAuctionSearchActivity.start(AuctionDetailActivity.this, auctionId);
            }
        });

        mSpecialGoodsGrideview = (PullToRefreshGridViewWithHeaderAndFooter) findViewById(R.id.special_auction_scrollview);
        // Pulling stays disabled until the first batch of goods arrives; onMoreGoodsLoaded and
        // onGoodsLoaded enable it later.
        mSpecialGoodsGrideview.setMode(PullToRefreshBase.Mode.DISABLED);
        GridViewWithHeaderAndFooter gridView = mSpecialGoodsGrideview.getRefreshableView();
        // The header is inflated with the grid as parent but not attached, so its layout params
        // fit the grid, and then it is added as a scrolling header row.
        View headerView = LayoutInflater.from(this).inflate(R.layout.activity_special_auction_header, gridView, false);
        gridView.addHeaderView(headerView);

        specialAuctionStateTx = headerView.findViewById(R.id.special_auction_state_tx);

        specialAuctionAlertTv = headerView.findViewById(R.id.special_auction_alert_tv);
        specialAuctionAlertTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The presenter decides whether this sets or cancels the reminder and reports back
                // through showAuctionRemind.
                presenter.setAuctionRemind();
            }
        });

        specialAuctionNameTx = headerView.findViewById(R.id.special_auction_name_tx);
        specialAuctionNumberTx = headerView.findViewById(R.id.special_auction_number_tx);
        specialAuctionGroupImg = headerView.findViewById(R.id.special_auction_group_img);
        specialAuctionGroupName = headerView.findViewById(R.id.special_auction_group_name);
        specialAuctionRuleLayout = headerView.findViewById(R.id.special_auction_rule_layout);
        specialAuctionRuleTx = headerView.findViewById(R.id.special_auction_rule_tx);
        auctionRuleReadMore = headerView.findViewById(R.id.auction_rule_read_more);
        specialAuctionIntroductionTx = headerView.findViewById(R.id.special_auction_introduction_tx);
        auctionIntroductionReadMore = headerView.findViewById(R.id.auction_introduction_read_more);

        mGoodsBrowseType = (TextView) headerView.findViewById(R.id.browse_type);
        mGoodsBrowseType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBrowseTypeClick();
            }
        });

        locPosition = headerView.findViewById(R.id.lot_position);
        special_auction_to_top = findViewById(R.id.special_auction_to_top);
        specialAuctionVipLl = headerView.findViewById(R.id.special_auction_vip_ll);
        specialAuctionVipNum = headerView.findViewById(R.id.special_auction_vip_num);
    }

    /**
     * A back press while the search entry holds focus only drops the focus; a second press leaves
     * the screen.
     */
    @Override
    public void onBackPressed() {
        if (searchEditText.hasFocus()) {
            searchEditText.clearFocus();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Builds the title bar: the left button finishes the activity and the right button starts the
     * share flow.
     */
    private void intTitle() {
        CommonTitle title = new CommonTitle(this);
        title.setLeftButton(R.drawable.title_icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title.setTitle("保证金专场预展");
        title.setRightButton(R.drawable.special_btn_share_press, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The grid's count includes header and footer rows, so a count no larger than
                // their sum means no lots have loaded; sharing is refused with a network-error
                // toast, since the share text needs the first lot's name.
                final int itemsCount = mSpecialGoodsGrideview.getRefreshableView().getCount();
                final int headerCount = mSpecialGoodsGrideview.getRefreshableView().getHeaderViewCount();
                final int footerCount = mSpecialGoodsGrideview.getRefreshableView().getFooterViewCount();
                if (itemsCount <= headerCount + footerCount) {
                    ToastUtil.showToast(AuctionDetailActivity.this, "网络出错，请检查网络重试");
                    return;
                }
                String shareImgUrl = auctionPreviewInfo.getFront_cover();

                // Sharing goes ahead only when the cover URL passes validation; otherwise the tap
                // does nothing.
                if (Utils.isImgUrlValid(shareImgUrl)) {
                    shareToWeixin(shareImgUrl);
                }

            }
        });

    }

    /**
     * Loads the cover image first and builds the share dialog only once the bitmap is ready,
     * because the bitmap is sent as the share thumbnail. On failure or cancellation nothing is
     * shown.
     */
    private void shareToWeixin(String shareImgUrl) {
        ImageLoader.getInstance().loadImage(shareImgUrl, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String s, View view, final Bitmap bitmap) {
                // The pattern yields the date, the full weekday name, and the hour and minute with
                // literal Chinese unit characters; the start time is given to Date as epoch
                // milliseconds.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd EEEE HH点mm分");
                final String startTime = sdf.format(new Date(auctionPreviewInfo.getStart_time()));

                final String[] items = {"分享到微信好友", "分享到朋友圈"};
                AlertDialog.Builder builder = new AlertDialog.Builder(AuctionDetailActivity.this);
                builder.setTitle("提示");
                builder.setIcon(R.drawable.app);

                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        // Both choices share the same page link, built from the auction id and
                        // group id.
                        String url = "https://www.auction-share.example/share/speToFriend.html?auction_id=" + auctionPreviewInfo.getAuction_id()
                                + "&group_id=" + auctionPreviewInfo.getGroup_id();

                        // The dialog item index is passed on unchanged as ShareUtils' target
                        // argument, 0 or 1. The first choice uses the title plus a description
                        // made of the start time and the name of the first item in the current
                        // adapter; the second puts the start time into the title as well.
                        if (i == 0) {
                            String title = auctionPreviewInfo.getAuction_title();
                            String description = "开拍时间:" + startTime + "\n1号拍品:"
                                    + ((AuctionGood) (getAdapter().getItem(0))).getName();
                            ShareUtils.shareToWx(AuctionDetailActivity.this, 0,
                                    url, title, description, bitmap);
                        } else if (i == 1) {
                            String description = startTime;
                            String title = auctionPreviewInfo.getAuction_title() + ";" + startTime;
                            ShareUtils.shareToWx(AuctionDetailActivity.this, 1,
                                    url, title, description, bitmap);
                        }
                    }
                });

                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                builder.create().show();
            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        });
    }

    /**
     * Dispatches on view id for the two read-more views, each opening the web-view screen with
     * either the full commission rules or the full introduction under the same extra key; other
     * ids are ignored.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.auction_rule_read_more:
                Intent intent = new Intent(this, ReadMoreWebViewActivity.class);
                intent.putExtra("more_introduction", auctionPreviewInfo.getMore_commission_rules());
                startActivity(intent);
                break;
            case R.id.auction_introduction_read_more:
                Intent intent2 = new Intent(this, ReadMoreWebViewActivity.class);
                intent2.putExtra("more_introduction", auctionPreviewInfo.getMore_introduction());
                startActivity(intent2);
                break;
        }
    }

    public void ShowOrHideGotoTop(boolean enable) {
        special_auction_to_top.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    /**
     * Returns whichever adapter the grid currently shows, following the same rule as mBrowseType:
     * 1 maps to the normal adapter and anything else to the press adapter.
     */
    private SpecialAuctionGoodBaseAdapter getAdapter() {
        return mBrowseType == 1 ? mNormalAdapter : mPressAdapter;
    }

    @Override
    public void showAuctionState(String auctionStateString) {
        specialAuctionStateTx.setText(auctionStateString);
    }

    /**
     * The activated state mirrors isRemind so state-based drawables follow it, and the label and
     * color switch between the set and unset reminder styles; when show is false the button is
     * removed from the layout.
     */
    @Override
    public void showAuctionRemind(boolean show, boolean isRemind) {
        if (show) {
            specialAuctionAlertTv.setVisibility(View.VISIBLE);
            specialAuctionAlertTv.setActivated(isRemind);
            if (isRemind) {
                specialAuctionAlertTv.setText("取消提醒");
                specialAuctionAlertTv.setTextColor(getResources().getColor(R.color._f15353));
            } else {
                specialAuctionAlertTv.setText("开拍提醒");
                specialAuctionAlertTv.setTextColor(getResources().getColor(R.color._4c4c4c));
            }
        } else {
            specialAuctionAlertTv.setVisibility(View.GONE);
        }
    }

    /**
     * Runs its body only on the first call; later calls are ignored even if deposit_type differs.
     * Type 2 inflates one bottom bar, and any other type inflates the common bar and wires its
     * join button. The unread badge and the chat and attention buttons are bound after either
     * branch.
     */
    @Override
    public void setAuctionDepositType(int deposit_type) {
        if (viewStub == null) {
            if (deposit_type == 2) {
                viewStub = (ViewStub) findViewById(R.id.delay_limit_bottom_viewstub);
                viewStub.inflate();
            } else {
                viewStub = (ViewStub) findViewById(R.id.common_bottom_viewstub);
                viewStub.inflate();
                findViewById(R.id.special_auction_join).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // If the group is already in the local contact database, the user goes
                        // straight to the group chat; otherwise the presenter is asked to join. A
                        // database error is only printed, so the tap then has no visible effect.
                        try {
                            Contact gm = DatabaseUtils.getContact(String.valueOf(auctionPreviewInfo.getGroup_id()),
                                    Contact.Type.GROUP, Account.INSTANCE.getInfo());
                            if (gm != null) {      //已加入直接进群
                                Intent intentJoin = new Intent(AuctionDetailActivity.this, AbsMsgTeamActivity.class);
                                intentJoin.putExtra("group_id", String.valueOf(auctionPreviewInfo.getGroup_id()));
                                startActivity(intentJoin);
                            } else {
                                presenter.requestJoinGroup(String.valueOf(auctionPreviewInfo.getGroup_id()), true);
                            }
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
            TextView unread = (TextView) findViewById(R.id.unread_num);
            // The badge shows the attention count when it is positive and is hidden at zero or
            // below.
            if (auctionPreviewInfo.getMyAttentionCount() > 0) {
                unread.setVisibility(View.VISIBLE);
                unread.setText(String.valueOf(auctionPreviewInfo.getMyAttentionCount()));
            } else {
                unread.setVisibility(View.GONE);
            }
            // Opens the profile of the group owner, not a chat screen, despite the view id.
            findViewById(R.id.special_auction_chat).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intentChat = new Intent(AuctionDetailActivity.this, PersonalInfoActivity.class);
                    intentChat.putExtra("uid", auctionPreviewInfo.getGroup_owner_uid());
                    startActivity(intentChat);
                }
            });
            findViewById(R.id.special_auction_attention).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AuctionGoodListActivity.start(AuctionDetailActivity.this, auctionPreviewInfo.getAuction_type(), auctionId, groupId);
                }
            });
        }
    }

    /**
     * The shared PayDeposit helper fills the deposit layout first. The VIP part runs only if the
     * status view exists in the current hierarchy, because findViewById returns null otherwise.
     */
    @Override
    public void showAuctionDeposit(final Deposit deposit, int deposit_type) {
        View auctionDepositLayout = findViewById(R.id.auction_deposit_layout);

        PayDeposit.showAuctionDeposit(auctionPreviewInfo, deposit, deposit_type, auctionDepositLayout);


        TextView specialAuctionVipDepositStatus = findViewById(R.id.special_auction_vip_deposit_status);
        if (specialAuctionVipDepositStatus != null) {
            // A non-empty VIP number shows the VIP row. A ratio of exactly -1 is treated as a
            // deposit-free quota, and any other ratio shows the already-paid label.
            if (!TextUtils.isEmpty(deposit.getVipNumber())) {
                specialAuctionVipLl.setVisibility(View.VISIBLE);
                specialAuctionVipNum.setText(getString(R.string.your_vip_number_prefix) + deposit.getVipNumber());
                boolean isFreeDeposit = deposit.getRatio() == -1;
                if (isFreeDeposit) {
                    specialAuctionVipDepositStatus.setText(getString(R.string.quota_deposit_free));
                } else {
                    specialAuctionVipDepositStatus.setText(getString(R.string.already_pay_deposit));
                }
            } else {
                specialAuctionVipLl.setVisibility(View.GONE);
            }
            // The listener is attached even when the VIP row is hidden, and the deposit object
            // captured here is the one passed to the detail screen.
            specialAuctionVipDepositStatus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DepositDetailActivity.start(AuctionDetailActivity.this, auctionId, deposit, auctionPreviewInfo);
                }
            });

        }

    }

    /**
     * Stores the preview for the other handlers, fills the header, picks the group label and
     * one-time tip by auction type, chooses the commission-rule text, then creates both adapters
     * and wires the grid's click, refresh and back-to-top handlers. Calling it again builds fresh
     * adapters and discards the loaded lots.
     */
    @Override
    public void intView(final AuctionPreviewInfo previewStructureData) {
        auctionPreviewInfo = previewStructureData;
        specialAuctionNameTx.setText(previewStructureData.getAuction_title());
        specialAuctionNumberTx.setText("拍品件数 ：" + previewStructureData.getNumber() + "件");
        // The jump-to-lot control appears only above 100 lots, which matches the 100-lot pages
        // offered by the dialog in onMoreGoodsLoaded; for example, 100 hides it and 101 shows it.
        if (previewStructureData.getNumber() > 100) {
            locPosition.setVisibility(View.VISIBLE);
        } else {
            locPosition.setVisibility(View.GONE);
        }
        // The global image loader is initialized with a default configuration before the favicon
        // is displayed.
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(getApplicationContext()).build());
        String faviconImgUrl = NetworkUtils.buildURL(previewStructureData.getFavicon_url(), null);
        ImageLoader.getInstance().displayImage(faviconImgUrl, specialAuctionGroupImg, ImageLoadConfig.INSTANCE.getDefaultGoodImageOptions());
        // Types 0 to 3 each prefix the group label differently, and any other type leaves it
        // untouched. Types 1, 2 and 3 also show a tip popup anchored to the label, once only,
        // since each type's preference flag is set right after the popup is shown.
        if (previewStructureData.getAuction_type() == 0) {
            specialAuctionGroupName.setText("线上拍" + " | " + previewStructureData.getCompanyOrAuctionName());
        } else if (previewStructureData.getAuction_type() == 1) {
            specialAuctionGroupName.setText("同步拍" + " | " + previewStructureData.getCompanyOrAuctionName());
            if (!UserPreference.isSpecialAuctionTipShown()) {
                ViewUtils.showPopupWindowNearAnchorView(R.layout.auction_new_tip_special, specialAuctionGroupName, Gravity.LEFT | Gravity.TOP, 0, 0);
                UserPreference.setSpecialAuctionTipShown(true);
            }
        } else if (previewStructureData.getAuction_type() == 2) {
            specialAuctionGroupName.setText(getResources().getString(R.string.auction_delay) + " | "
                    + previewStructureData.getCompanyOrAuctionName());
            if (!UserPreference.isDelayAuctionTipShown()) {
                ViewUtils.showPopupWindowNearAnchorView(R.layout.auction_new_tip_delay, specialAuctionGroupName, Gravity.LEFT | Gravity.TOP, 0, 0);
                UserPreference.setDelayAuctionTipShown(true);
            }
        } else if (previewStructureData.getAuction_type() == 3){
            specialAuctionGroupName.setText(getResources().getString(R.string.auction_limit) + " | "
                    + previewStructureData.getCompanyOrAuctionName());
            if (!UserPreference.isLimitAuctionTipShown()) {
                ViewUtils.showPopupWindowNearAnchorView(R.layout.auction_new_tip_limit, specialAuctionGroupName, Gravity.LEFT | Gravity.TOP, 0, 0);
                UserPreference.setLimitAuctionTipShown(true);
            }
        }
        // Explicit rule text from the server takes priority. Without it, a template is picked only
        // when the commission is positive, and the branches run from the richest template to the
        // plainest.
        if (!TextUtils.isEmpty(previewStructureData.getCommission_rule_contents())) {
            specialAuctionRuleLayout.setVisibility(View.VISIBLE);
            specialAuctionRuleTx.setText(previewStructureData.getCommission_rule_contents());
        } else {
            // A discount tier counts only when its time is positive and its percent passes
            // needShow. The templates, in order: both tiers with confiscation days, both tiers,
            // tier one or tier two with days, tier one or tier two alone, and commission only,
            // which needs positive days. Failing all of these hides the block. For example,
            // commission 0.15, tier one of 3 at 0.9, tier two absent and days 7 matches the third
            // branch with 15%, 3, 9.0 and 7.
            if (previewStructureData.getCommission_percent() > 0) {
                specialAuctionRuleLayout.setVisibility(View.VISIBLE);
                if (previewStructureData.getDiscount_time() > 0 && needShow(previewStructureData.getDiscount_percent()) &&
                        previewStructureData.getDiscount_time2() > 0 && needShow(previewStructureData.getDiscount_percent2())
                        && previewStructureData.getDays_for_deposit_confiscate() > 0) {
                    specialAuctionRuleTx.setText(getString(R.string.special_auction_rule_two_with_remain_day,
                            Utils.formatFloatNumber(previewStructureData.getCommission_percent() * 100) + "%",
                            previewStructureData.getDiscount_time(), previewStructureData.getDiscount_percent() * 10,
                            previewStructureData.getDiscount_time2(), previewStructureData.getDiscount_percent2() * 10,
                            previewStructureData.getDays_for_deposit_confiscate()));
                } else if (previewStructureData.getDiscount_time() > 0 && needShow(previewStructureData.getDiscount_percent()) &&
                        previewStructureData.getDiscount_time2() > 0 && needShow(previewStructureData.getDiscount_percent2())) {
                    specialAuctionRuleTx.setText(getString(R.string.special_auction_rule_two_no_remain_day,
                            Utils.formatFloatNumber(previewStructureData.getCommission_percent() * 100) + "%",
                            previewStructureData.getDiscount_time(), previewStructureData.getDiscount_percent() * 10,
                            previewStructureData.getDiscount_time2(), previewStructureData.getDiscount_percent2() * 10));
                } else if (previewStructureData.getDiscount_time() > 0 && needShow(previewStructureData.getDiscount_percent()) &&
                        previewStructureData.getDays_for_deposit_confiscate() > 0) {
                    specialAuctionRuleTx.setText(getString(R.string.special_auction_rule_one_with_remain_day,
                            Utils.formatFloatNumber(previewStructureData.getCommission_percent() * 100) + "%",
                            previewStructureData.getDiscount_time(), previewStructureData.getDiscount_percent() * 10,
                            previewStructureData.getDays_for_deposit_confiscate()));
                } else if (previewStructureData.getDiscount_time2() > 0 && needShow(previewStructureData.getDiscount_percent2()) &&
                        previewStructureData.getDays_for_deposit_confiscate() > 0) {
                    // When only the second tier qualifies, its values are placed into the
                    // single-tier template.
                    specialAuctionRuleTx.setText(getString(R.string.special_auction_rule_one_with_remain_day,
                            Utils.formatFloatNumber(previewStructureData.getCommission_percent() * 100) + "%",
                            previewStructureData.getDiscount_time2(), previewStructureData.getDiscount_percent2() * 10,
                            previewStructureData.getDays_for_deposit_confiscate()));
                } else if (previewStructureData.getDiscount_time() > 0 && needShow(previewStructureData.getDiscount_percent())) {
                    specialAuctionRuleTx.setText(getString(R.string.special_auction_rule_one_no_remain_day,
                            Utils.formatFloatNumber(previewStructureData.getCommission_percent() * 100) + "%",
                            previewStructureData.getDiscount_time(), previewStructureData.getDiscount_percent() * 10));
                } else if (previewStructureData.getDiscount_time2() > 0 && needShow(previewStructureData.getDiscount_percent2())) {
                    specialAuctionRuleTx.setText(getString(R.string.special_auction_rule_one_no_remain_day,
                            Utils.formatFloatNumber(previewStructureData.getCommission_percent() * 100) + "%",
                            previewStructureData.getDiscount_time2(), previewStructureData.getDiscount_percent2() * 10));
                } else if (previewStructureData.getDays_for_deposit_confiscate() > 0) {
                    specialAuctionRuleTx.setText(getString(R.string.special_auction_rule,
                            Utils.formatFloatNumber(previewStructureData.getCommission_percent() * 100) + "%"));
                } else {
                    specialAuctionRuleLayout.setVisibility(View.GONE);
                }
            } else {
                specialAuctionRuleLayout.setVisibility(View.GONE);
            }
        }
        specialAuctionIntroductionTx.setText(previewStructureData.getIntroduction());
        if (!TextUtils.isEmpty(previewStructureData.getIntroduction())) {
            auctionIntroductionReadMore.setVisibility(View.VISIBLE);
        } else {
            auctionIntroductionReadMore.setVisibility(View.GONE);
        }
        // Both adapters are always created and fed the same lists, so switching browse mode needs
        // no reload. Types 2 and 3 use the delay-style press adapter.
        mNormalAdapter = new SpecialAuctionGoodNormalAdapter();
        if (previewStructureData.getAuction_type() == 2 || previewStructureData.getAuction_type() == 3) {
            mPressAdapter = new DelayAuctionGoodPressAdapter();
            // Opens the lot detail at the tapped position, passing the press adapter's id list and
            // the group id.
            mSpecialGoodsGrideview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    AuctionGoodDetailActivity.startAtIndex(AuctionDetailActivity.this, previewStructureData.getAuction_type(),
                            mPressAdapter.getGoodIdList(), i ,groupId);
                }
            });
        } else {
            mPressAdapter = new SpecialAuctionGoodPressAdapter();
            mSpecialGoodsGrideview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    AuctionGoodDetailActivity.startAtIndex(AuctionDetailActivity.this, previewStructureData.getAuction_type(),
                            mPressAdapter.getGoodIdList(), i ,groupId);
                }
            });
        }

        // Each call resets to the press grid. The value -1 passed to setNumColumns is GridView's
        // auto-fit setting, so the column count then depends on the width.
        mBrowseType = 2;
        if (mBrowseType == 1) {
            mSpecialGoodsGrideview.getRefreshableView().setNumColumns(1);
            mSpecialGoodsGrideview.setAdapter(mNormalAdapter);
        } else {
            mSpecialGoodsGrideview.getRefreshableView().setNumColumns(-1);
            mSpecialGoodsGrideview.setAdapter(mPressAdapter);
        }
        // Pulling down asks the presenter for earlier lots and pulling up for later ones; results
        // arrive through onOlderGoodsLoaded and onMoreGoodsLoaded.
        mSpecialGoodsGrideview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridViewWithHeaderAndFooter>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridViewWithHeaderAndFooter> gridViewWithHeaderAndFooterPullToRefreshBase) {
                //load older
                presenter.loadOlderGoods();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridViewWithHeaderAndFooter> gridViewWithHeaderAndFooterPullToRefreshBase) {
                //load more
                presenter.loadMoreGoods();
            }
        });
        mSpecialGoodsGrideview.setFocusable(false);
        mSpecialGoodsGrideview.setFocusable(false);
        // Scrolls the inner grid smoothly back to position 0, which is the header row.
        special_auction_to_top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((GridView) mSpecialGoodsGrideview.getRefreshableView()).smoothScrollToPosition(0);
            }
        });

    }

    /**
     * Shows the remind button only when the stored preview's state equals 1, with the same set and
     * unset styling as showAuctionRemind; the state comes from the stored field, not from the
     * argument.
     */
    public void setAuctionAlert(final AuctionPreviewInfo previewStructureData) {
        if (auctionPreviewInfo.getState() == 1) {
            specialAuctionAlertTv.setVisibility(View.VISIBLE);
            specialAuctionAlertTv.setActivated(auctionPreviewInfo.isRemind());
            if (auctionPreviewInfo.isRemind()) {
                specialAuctionAlertTv.setText("取消提醒");
                specialAuctionAlertTv.setTextColor(getResources().getColor(R.color._f15353));
            } else {
                specialAuctionAlertTv.setText("开拍提醒");
                specialAuctionAlertTv.setTextColor(getResources().getColor(R.color._4c4c4c));
            }
        } else {
            specialAuctionAlertTv.setVisibility(View.GONE);
        }
    }

    /**
     * A discount percent is shown only when it lies strictly between 0 and 1, so 0, 1 and negative
     * values suppress that tier; 0.85 passes and 1.0 does not.
     */
    private boolean needShow(double discountPercent) {
        return discountPercent > 0 && discountPercent < 1;
    }


    @Override
    public void showProgress() {
        ActivityProgressUtils.showProgress(this);
    }

    @Override
    public void hideProgress() {
        ActivityProgressUtils.hideProgress(this);
    }

    /**
     * Prepends earlier lots to both adapters so they stay aligned. The refresh spinner is closed
     * whether or not the list is null or empty, and the view then jumps to the first lot.
     */
    @Override
    public void onOlderGoodsLoaded(List<AuctionGood> goodList) {
        if (goodList == null || goodList.size() <= 0) {
            mSpecialGoodsGrideview.onRefreshComplete();
        } else {
            ShowOrHideGotoTop(true);
            mNormalAdapter.appendOlderList(goodList);
            mPressAdapter.appendOlderList(goodList);
            mSpecialGoodsGrideview.onRefreshComplete();
        }
        setSelectionToTop();
    }

    /**
     * Turns on pull-from-end on the first call, so the user can page further only after one batch
     * exists. An empty or null list just closes the spinner.
     */
    @Override
    public void onMoreGoodsLoaded(final List<AuctionGood> goodList) {
        if (mSpecialGoodsGrideview.getMode() == PullToRefreshBase.Mode.DISABLED) {
            mSpecialGoodsGrideview.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        }
        if (goodList == null || goodList.size() <= 0) {
            mSpecialGoodsGrideview.onRefreshComplete();
        } else {
            // Only the first non-empty batch, seen while the adapter is still empty, binds the
            // jump-to-lot dialog, and the first lot's order number is captured as its starting
            // label.
            if(getAdapter().getCount() == 0) {
                locPosition.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CustomAlertDialog dialog = new CustomAlertDialog(AuctionDetailActivity.this);
                        // The dialog offers one entry per started block of 100 lots. For example,
                        // 250 lots gives 2, plus 1 for the 50-lot remainder, so 3 entries labeled
                        // start, start plus 100 and start plus 200. Entry i asks the presenter to
                        // load with argument i times 5, so the third entry passes 10.
                        int count = auctionPreviewInfo.getNumber() / 100;
                        if (auctionPreviewInfo.getNumber() % 100 > 0) {
                            count += 1;
                        }
                        int start = goodList.get(0).getOrder();
                        for (int i = 0; i < count; i++) {
                            int number = start + i * 100;
                            final int page = i;
                            dialog.addItem(String.format("从%d开始", number), new CustomAlertDialog.onSeparateItemClickListener() {
                                @Override
                                public void onClick() {
                                    presenter.loadGoods(page * 5);
                                }
                            });
                        }
                        dialog.show();
                    }
                });
            }
            // Appends to both adapters so either browse mode shows the same lots, then closes the
            // refresh spinner.
            ShowOrHideGotoTop(true);
            mNormalAdapter.appendList(goodList);
            mPressAdapter.appendList(goodList);
            mSpecialGoodsGrideview.onRefreshComplete();
        }
    }

    /**
     * Replaces the list in both adapters, as after a jump from the lot dialog. Both pull
     * directions become active so paging can go either way from the new position, and the
     * selection moves to the first position after the header.
     */
    @Override
    public void onGoodsLoaded(List<AuctionGood> goodList) {
        mNormalAdapter.updateList(goodList);
        mPressAdapter.updateList(goodList);
        mSpecialGoodsGrideview.setMode(PullToRefreshBase.Mode.BOTH);
        mSpecialGoodsGrideview.getRefreshableView()
                .setSelection(mSpecialGoodsGrideview.getRefreshableView().getHeaderViewCount());
    }

    /**
     * Toggles between the single-column normal list and the auto-fit press grid, swapping the
     * adapter to match. The button's icon and text change to offer the mode not currently shown.
     */
    private void onBrowseTypeClick() {
        if (mBrowseType == 1) {
            mSpecialGoodsGrideview.getRefreshableView().setNumColumns(-1);
            mGoodsBrowseType.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_tinypic_green, 0, 0, 0);
            mGoodsBrowseType.setText(R.string.special_auction_list_switch_to_small);
            mSpecialGoodsGrideview.setAdapter(mPressAdapter);
            mBrowseType = 2;
        } else {
            mSpecialGoodsGrideview.getRefreshableView().setNumColumns(1);
            mGoodsBrowseType.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_largepic_green, 0, 0, 0);
            mGoodsBrowseType.setText(R.string.special_auction_list_switch_to_big);
            mSpecialGoodsGrideview.setAdapter(mNormalAdapter);
            mBrowseType = 1;
        }
        setSelectionToTop();
    }

    /**
     * Posted so it runs after the pending layout, when the grid reports its column count for the
     * new setting. The header row takes one adapter position per column, so the first lot sits at
     * columns times header count; with 3 columns and 1 header, that is position 3.
     */
    private void setSelectionToTop() {
        mSpecialGoodsGrideview.post(new Runnable() {
            @Override
            public void run() {
                int headerItemsCount = mSpecialGoodsGrideview.getRefreshableView().getNumColumns() *
                        mSpecialGoodsGrideview.getRefreshableView().getHeaderViewCount();
                mSpecialGoodsGrideview.getRefreshableView().setSelection(headerItemsCount);
            }
        });
    }
}
