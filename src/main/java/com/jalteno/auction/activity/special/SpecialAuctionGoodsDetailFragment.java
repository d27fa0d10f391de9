/*
 * Shows the detail page of one auction lot inside a fragment: its image pager with indicator dots,
 * price and state texts, deposit bar, proxy-bid ("entrust") button, reminder, follow, favourite,
 * share and group-chat actions. Each load starts with loadGoodDetail, which fetches
 * "good/bigpicture", stores the result in mGoodDetail and fills the views through initView, then
 * starts loadAuctionInfo and loadDeposit, whose responses fill mPreviewStructureData and deposit.
 * setDepositInfo and setEntrust read all three fields to pick which bottom bar shows and what its
 * click does, and entrust events from EventCenter redraw the entrust button. The follow, reminder,
 * favourite and entrust-delete requests change the local mGoodDetail only after the server
 * answers, then refresh the matching view.
 */
package com.jalteno.auction.activity.special;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalteno.auction.R;
import com.jalteno.auction.activity.EntrustPriceActivity;
import com.jalteno.auction.activity.EntrustViewAllActivity;
import com.jalteno.auction.activity.PaperMoneyWatchPictureActivity;
import com.jalteno.auction.activity.PersonalInfoActivity;
import com.jalteno.auction.activity.deposit.DepositDetailActivity;
import com.jalteno.auction.activity.deposit.DepositPayActivity;
import com.jalteno.auction.activity.message.AbsMsgTeamActivity;
import com.jalteno.auction.activity.myuserinfo.MyUserInforPhoneActivity;
import com.jalteno.auction.activity.myuserinfo.MyUserinfoSetQuestionActivity;
import com.jalteno.auction.database.DatabaseUtils;
import com.jalteno.auction.event.EntrustEvent;
import com.jalteno.auction.event.EventCenter;
import com.jalteno.auction.event.LWTEvent;
import com.jalteno.auction.event.LWTEventListener;
import com.jalteno.auction.model.Account;
import com.jalteno.auction.model.AuctionPreviewInfo;
import com.jalteno.auction.model.Contact;
import com.jalteno.auction.model.Deposit;
import com.jalteno.auction.model.Entrust;
import com.jalteno.auction.model.GoodDetail;
import com.jalteno.auction.preference.UserPreference;
import com.jalteno.auction.protocol.AttentionProtocol;
import com.jalteno.auction.utils.ActivityProgressUtils;
import com.jalteno.auction.utils.AuctionConstants;
import com.jalteno.auction.utils.LogUtil;
import com.jalteno.auction.utils.NetworkUtils;
import com.jalteno.auction.utils.ShareUtils;
import com.jalteno.auction.utils.TimeUtils;
import com.jalteno.auction.utils.ToastUtil;
import com.jalteno.auction.utils.ViewUtils;
import com.jalteno.im.fragment.TFragment;
import com.jalteno.im.sys.ScreenUtil;
import com.jalteno.im.sys.TimeUtil;
import com.jalteno.im.ui.CustomAlertDialog;
import com.jalteno.im.ui.EasyAlertDialog;
import com.jalteno.im.ui.EasyAlertDialogHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SpecialAuctionGoodsDetailFragment extends TFragment
        implements View.OnClickListener {
    /**
     * Activity context, assigned in onCreateView right after findView and used by every request
     * handler, dialog and intent below.
     */
    private Context context;
    /**
     * Group id from the fragment arguments; sent as "tid" when collecting, passed to the deposit
     * pay screens and used for the join request from the join button.
     */
    private String group_id;
    /**
     * Delete-confirmation dialog, kept in a field so its own OK callback can dismiss it.
     */
    private EasyAlertDialog dialog;
    /**
     * Latest dialog built by showDialog; both checkPayInfo listeners and the negative button
     * dismiss it through this field.
     */
    private AlertDialog setPasswordDialog;
    /**
     * Registration handle returned by EventCenter.register; released before registering again in
     * onCreateView and in onDestroy.
     */
    private Object eventToken;
    private View rootView;
    /**
     * Null until the first "good/bigpicture" response, then replaced by a new object on every
     * reload; most methods below dereference it.
     */
    private GoodDetail mGoodDetail;
    /**
     * Null until the "preview/auctionInfo" response arrives; pay, entrust and deposit-detail
     * clicks check it and do nothing while it is null.
     */
    private AuctionPreviewInfo mPreviewStructureData;
    ViewPager special_auction_viewpage;
    /**
     * Indicator dot sizes in pixels: the selected dot is a 28x12 pill, unselected dots are 12x12;
     * both get an 18 px left margin in onCreateView.
     */
    LinearLayout.LayoutParams param_choosed = new LinearLayout.LayoutParams(28, 12);
    LinearLayout.LayoutParams param_unchoose = new LinearLayout.LayoutParams(12, 12);
    /**
     * Replaced by the "good_id" argument in onCreateView before any request uses it.
     */
    private String mAuction_good_id = "123";
    private TextView special_auction_good_price, tv_deposit_name,
            special_auction_price_remain,
            special_auction_signup,
            special_auction_freight,
            special_auction_good_description,
            special_auction_good_name,
            specialGoodStateTx;
    private TextView specialAuctionStateTx;
    private LinearLayout special_auction_good_time_ll;
    private TextView isAttention;
    private View pop_show_mask;
    private TextView mIv_collect;
    private PopupWindow pop;
    /**
     * One ImageView per lot image, built in initView; the adapter, page listener and setImages all
     * index it by page position.
     */
    private ImageView[] pics;
    /**
     * Indicator dots, index-aligned with pics.
     */
    private View[] ind;
    private LinearLayout specialAuctionVipLl;
    private TextView specialAuctionVipNum, specialAuctionVipDepositStatus, payDepositeName, payDepositeStatus;
    private View specialAuctionVipPayLl;
    private View specialAuctionEntrustOfferLayout;
    /**
     * Index of the currently highlighted dot, so onPageSelected knows which dot to shrink; reset
     * to 0 whenever initView rebuilds the pager.
     */
    private int lastPostion = 0;
    /**
     * Keeps the indicator in step with the pager and loads each image only when its page is
     * selected.
     */
    private ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @SuppressWarnings("deprecation")
        @Override
        public void onPageSelected(int position) {
            // Moving from page 0 to page 2: ind[0] gets the unselected drawable and 12x12 size,
            // image 2 is requested, ind[2] becomes the 28x12 selected dot, and lastPostion becomes
            // 2.
            View v = ind[lastPostion];
            v.setBackgroundResource(R.drawable.viewpager_unchoose_dot);
            v.setLayoutParams(param_unchoose);
            setImages(position);
            View vi = ind[position];
            vi.setBackgroundResource(R.drawable.viewpager_choosed_dot);
            vi.setLayoutParams(param_choosed);
            lastPostion = position;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {


        }
    };

    /**
     * Serves the prebuilt ImageViews directly, so the page object and the page view are the same
     * instance.
     */
    private PagerAdapter adpater = new PagerAdapter() {

        @Override
        public int getCount() {
            // Reads pics, so the adapter must only be attached after initView has filled the
            // array.
            return pics.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity check works because instantiateItem returns the view itself as the page
            // key.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Re-adds the same cached ImageView each time the page comes into range; destroyItem
            // detaches it so it can be added again later.
            container.addView(pics[position]);
            return pics[position];
        }

        @Override
        public void destroyItem(ViewGroup container, int position,
                                Object object) {
            container.removeView((View) object);
        }
    };

    /**
     * Handles the share and favourite buttons wired in findView; the remaining buttons use the
     * fragment's own onClick.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int viewID = v.getId();
            switch (viewID) {
                case R.id.iv_share:
                    shareToWeixin();
                    break;
                case R.id.iv_collect:
                    collectGood();
                    break;
                default:
                    break;
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with attachToRoot false; the fragment host attaches the returned view.
        rootView = inflater.inflate(R.layout.fragment_special_auction_good_detail, container, false);
        // Expects non-null arguments carrying "group_id" and "good_id".
        this.group_id = getArguments().getString("group_id");
        this.mAuction_good_id=getArguments().getString("good_id");
        LogUtil.vincent(String.format("SpecialAuctionGoodsDetailActivity onCreate mAuction_good_id:%s group_id:%s", mAuction_good_id, group_id));

        // Margins are set here because the LayoutParams field initialisers only take width and
        // height.
        param_unchoose.leftMargin = 18;
        param_choosed.leftMargin = 18;
        // findView goes through findViewById, which reads rootView, so it must run after the
        // inflate above.
        findView();
        this.context = getActivity();
        // Drops any earlier registration so a second onCreateView on the same instance doesn't
        // leave two listeners active.
        if (eventToken != null) {
            EventCenter.getInstance().unregister(eventToken);
        }
        eventToken = EventCenter.getInstance().register(new LWTEventListener() {
            @Override
            public void onEvent(LWTEvent event) {
                // Event code 1 is treated as an EntrustEvent: its entrust replaces the one held in
                // mGoodDetail and the entrust button is redrawn from it.
                if (event.getCode() == 1) {
                    EntrustEvent entrustEvent = (EntrustEvent) event;
                    Entrust entrust = entrustEvent.getEntrust();
                    mGoodDetail.setEntrustPrice(entrust);
                    setEntrust();
                }
            }
        });
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Click wiring for the buttons handled by onClick below, followed by the first detail
        // load.
        view.findViewById(R.id.special_auction_alert_tv).setOnClickListener(this);
        view.findViewById(R.id.special_auction_chat).setOnClickListener(this);
        view.findViewById(R.id.special_auction_join).setOnClickListener(this);
        view.findViewById(R.id.special_auction_attention).setOnClickListener(this);
        view.findViewById(R.id.pop_show_mask).setOnClickListener(this);
        view.findViewById(R.id.special_auction_back).setOnClickListener(this);
        loadGoodDetail();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so after returning from the pay or entrust screens the price,
        // deposit and entrust state are fetched again; on first display this request runs in
        // addition to the one from onViewCreated.
        loadGoodDetail();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register in onCreateView so the listener stops once the fragment is
        // destroyed.
        if (eventToken != null) {
            EventCenter.getInstance().unregister(eventToken);
        }
    }

    /**
     * 此拍品的押金信息
     */
    private Deposit deposit;

    /**
     * Fetches this lot's deposit record ("auction/deposit" with type "1"), stores it in deposit
     * and redraws the deposit and entrust area through setDepositInfo.
     */
    private void loadDeposit() {
        HashMap<String, String> para = new HashMap<>();
        para.put("id", mAuction_good_id);
        para.put("type", "1");
        NetworkUtils.getInstance().newGetRequest(null, "auction/deposit", para, new NetworkUtils.AuctionJSONObjectHandler(context) {
            @Override
            public void onResponse(JSONObject data) throws JSONException {
                deposit = new Gson().fromJson(data.toString(), Deposit.class);
                // State 0 is the same value setDepositInfo treats as paid; in that case, if the
                // local database has no group contact for the lot's group, a join request is sent
                // without opening the chat.
                if (deposit.getState() == 0) {
                    try {
                        // The lookup uses mGoodDetail.groupId, so it needs the detail already
                        // loaded; a SQLException is only printed and setDepositInfo still runs.
                        Contact gm = DatabaseUtils.getContact(mGoodDetail.groupId, Contact.Type.GROUP, Account.INSTANCE.getInfo());
                        if (gm == null) {
                            requestJoinGroup(mGoodDetail.groupId, false);
                        }
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }

                setDepositInfo(deposit);
            }
        });
    }

    /**
     * 加载拍卖会的预览信息，包括拍卖会标题
     */
    private void loadAuctionInfo() {
        // Requests the auction preview (title and related data) for the lot's auction and group;
        // the pay, entrust and deposit-detail screens are given its title.
        Map<String, String> hashmap = new HashMap<>();
        hashmap.put("auction_id", mGoodDetail.auction_id);
        hashmap.put("group_id", mGoodDetail.groupId);
        NetworkUtils.getInstance().newGetRequest(null, "preview/auctionInfo", hashmap, new NetworkUtils.AuctionJSONObjectHandler(context) {
            @Override
            public void onResponse(JSONObject data) throws JSONException {
                // The ids are copied into the response before parsing, so they are part of the
                // JSON that Gson maps onto AuctionPreviewInfo.
                data.put("auction_id", mGoodDetail.auction_id);
                data.put("group_id", mGoodDetail.groupId);
                mPreviewStructureData = new Gson().fromJson(data.toString(), AuctionPreviewInfo.class);
                // This response and the deposit response can arrive in either order; if the
                // deposit came first, its view is rebuilt now so the parts that need preview data
                // (the VIP deposit status link) appear.
                if (deposit != null)
                    setDepositInfo(deposit);
            }

            @Override
            public void onFailure(int code, String msg) {
                super.onFailure(code, msg);
            }
        });
    }

    /**
     * Picks the bottom area in a fixed order: withdrawn lot (state 3) first, then finished
     * (auction-or-good state 2), then paid deposit (state 0), otherwise the unpaid pay bar.
     * Example: lot state 1, deposit state 1 and deposit amount 0 lands in the unpaid branch with
     * the quota pay label; lot state 1 with deposit state 0 hides the pay bar and hands over to
     * setEntrust.
     */
    public void setDepositInfo(final Deposit deposit) {
        boolean isFinish = deposit.getAuctionOrGoodState() == 2;
        boolean isPay = deposit.getState() == 0;
        // A ratio of -1 marks a free quota deposit and an amount of 0 a free special deposit; both
        // flags together only change the VIP status label below.
        boolean isFreeQuota = deposit.getRatio() == -1;
        boolean isFreeSpecial = deposit.getDeposit() == 0;

        // Checked before any deposit flag, so a withdrawn lot shows the static label whatever its
        // deposit state is.
        if (mGoodDetail.state == 3) {
            specialAuctionVipPayLl.setVisibility(View.GONE);
            specialAuctionEntrustOfferLayout.setVisibility(View.VISIBLE);
            ((TextView) specialAuctionEntrustOfferLayout.findViewById(R.id.tv_entrust_offer)).setText("已撤拍");
            ((TextView) specialAuctionEntrustOfferLayout.findViewById(R.id.tv_entrust_offer_state)).setVisibility(View.GONE);
        } else if (isFinish) {
            specialAuctionVipPayLl.setVisibility(View.GONE);
            specialAuctionEntrustOfferLayout.setVisibility(View.VISIBLE);

            ((TextView) specialAuctionEntrustOfferLayout.findViewById(R.id.tv_entrust_offer)).setText("查看全部委托");
            ((TextView) specialAuctionEntrustOfferLayout.findViewById(R.id.tv_entrust_offer_state)).setVisibility(View.GONE);

            // After the end, the entrust area links to the list of all entrusts placed on this
            // lot.
            specialAuctionEntrustOfferLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EntrustViewAllActivity.start(context, mGoodDetail.auction_good_id);
                }
            });
        } else if (isPay) {
            specialAuctionVipPayLl.setVisibility(View.GONE);
            setEntrust();
        } else {
            // Unpaid deposit: the pay bar replaces the entrust area until the deposit is paid.
            specialAuctionVipPayLl.setVisibility(View.VISIBLE);
            specialAuctionEntrustOfferLayout.setVisibility(View.GONE);
            // A zero special deposit sends the user to the quota deposit flow (keyed by auction);
            // otherwise the special deposit flow, which also needs the good id and lot order.
            if (isFreeSpecial) {
                payDepositeName.setText(getString(R.string.quota_deposit_pay));

                specialAuctionVipPayLl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Both pay flows first require preview data and a passing checkPayInfo; a
                        // failed check leaves its own dialog open and starts nothing.
                        if (mPreviewStructureData != null && checkPayInfo()) {
                            DepositPayActivity.startQuota(
                                    context,
                                    deposit,
                                    mGoodDetail.auction_id,
                                    mPreviewStructureData.getAuction_title(),
                                    group_id);
                        }
                    }
                });
            } else {
                payDepositeName.setText(getString(R.string.special_deposit_pay));


                // The hint popup is shown at most once, because the persisted flag is set right
                // after showing it.
                if (!UserPreference.isSpecialDepositTipShown()) {
                    ViewUtils.showPopupWindowNearAnchorView(R.layout.
                                    popup_windows_background_with_down_arrow_right,
                            specialAuctionVipPayLl, Gravity.BOTTOM | Gravity.RIGHT, ScreenUtil.dip2px(5), ScreenUtil.dip2px(10));
                    UserPreference.setSpeicalDepositTipShown(true);
                }

                specialAuctionVipPayLl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mPreviewStructureData != null && checkPayInfo()) {
                            DepositPayActivity.startSpecial(
                                    context,
                                    deposit,
                                    mAuction_good_id,
                                    mGoodDetail.auction_id,
                                    mPreviewStructureData.getAuction_title(),
                                    group_id,
                                    mGoodDetail.auction_order);
                        }
                    }
                });
            }
        }

        // A non-empty VIP number shows the VIP row; the deposit status link also needs preview
        // data, since DepositDetailActivity is started with it.
        if (!TextUtils.isEmpty(deposit.getVipNumber())) {
            specialAuctionVipLl.setVisibility(View.VISIBLE);
            if (mPreviewStructureData != null) {
                specialAuctionVipNum.setText(getString(R.string.your_vip_number_prefix) + deposit.getVipNumber());

                specialAuctionVipDepositStatus.setVisibility(View.VISIBLE);
                specialAuctionVipDepositStatus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DepositDetailActivity.start(
                                context,
                                mGoodDetail.auction_id,
                                deposit,
                                mPreviewStructureData);
                    }
                });
                // Only a free quota ratio together with a zero deposit shows the free label; any
                // other combination shows the already-paid label.
                if (isFreeQuota && isFreeSpecial) {
                    specialAuctionVipDepositStatus.setText(getString(R.string.quota_deposit_free));
                } else {
                    specialAuctionVipDepositStatus.setText(getString(R.string.already_pay_deposit));
                }
            } else {
                specialAuctionVipDepositStatus.setVisibility(View.GONE);
            }
        } else {
            specialAuctionVipLl.setVisibility(View.GONE);
        }
    }

    /**
     * Returns true only when the user has a transaction password set (state not 0) and a non-empty
     * phone number; otherwise it opens a dialog whose confirm button leads to the matching setup
     * screen and returns false. The password is checked first, so a user missing both sees only
     * the password prompt.
     */
    private boolean checkPayInfo() {
        boolean canPay = false;
        if (Account.INSTANCE.getUserInfo().transaction_password_state == 0) {
            showDialog("需要设置交易密码", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setPasswordDialog.dismiss();
                    Intent intent = new Intent(context, MyUserinfoSetQuestionActivity.class);
                    intent.putExtra("userInfo", Account.INSTANCE.getUserInfo());
                    startActivityForResult(intent, 0);
                }
            });
        } else if (Account.INSTANCE.getPhone_num() == null || Account.INSTANCE.getPhone_num().length() == 0) {
            showDialog("请先设置手机号", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setPasswordDialog.dismiss();
                    Intent intent = new Intent(context, MyUserInforPhoneActivity.class);
                    intent.putExtra("type", "绑定手机号码");
                    intent.putExtra("userInfo", Account.INSTANCE.getUserInfo());
                    startActivity(intent);
                }
            });
        } else {
            canPay = true;
        }
        return canPay;
    }

    /**
     * Draws the entrust area from mGoodDetail.entrustPrice: with no entrust the button creates
     * one, with an entrust it shows the current price and offers to modify or delete it. Both
     * click paths require preview data and a passing checkTime.
     */
    private void setEntrust() {
        final Entrust entrustPrice = mGoodDetail.entrustPrice;
        specialAuctionEntrustOfferLayout.setVisibility(View.VISIBLE);
        // No entrust yet: plain create label, price line hidden, click opens EntrustPriceActivity
        // starting from the lot's start price.
        if (entrustPrice == null) {
            ((TextView) specialAuctionEntrustOfferLayout.findViewById(R.id.tv_entrust_offer)).
                    setText(R.string.entrust_price);

            ((TextView) specialAuctionEntrustOfferLayout.findViewById(R.id.tv_entrust_offer_state))
                    .setVisibility(View.GONE);

            specialAuctionEntrustOfferLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mPreviewStructureData != null && checkTime()) {
                        EntrustPriceActivity.start(
                                context,
                                mGoodDetail,
                                mPreviewStructureData.getAuction_title(),
                                deposit,
                                mGoodDetail.start_price
                        );
                    }
                }
            });

        } else {

            ((TextView) specialAuctionEntrustOfferLayout.findViewById(R.id.tv_entrust_offer)).setText("修改委托");
            ((TextView) specialAuctionEntrustOfferLayout.findViewById(R.id.tv_entrust_offer_state)).setVisibility(View.VISIBLE);
            ((TextView) specialAuctionEntrustOfferLayout.findViewById(R.id.tv_entrust_offer_state)).setText("当前委托：" + entrustPrice.getPrice() + "元");

            // Existing entrust: click opens a two-item menu; modifying passes the current entrust
            // to EntrustPriceActivity, deleting asks for confirmation first.
            specialAuctionEntrustOfferLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mPreviewStructureData != null && checkTime()) {
                        CustomAlertDialog alertDialog = new CustomAlertDialog(context);
                        alertDialog.setCancelable(true);
                        alertDialog.setCanceledOnTouchOutside(true);
                        alertDialog.setTitle("当前委托：" + entrustPrice.getPrice() + "元");
                        alertDialog.addItem("修改委托价格", new CustomAlertDialog.onSeparateItemClickListener() {
                            @Override
                            public void onClick() {
                                EntrustPriceActivity.start(context, mGoodDetail, mPreviewStructureData.getAuction_title(), deposit, mGoodDetail.start_price, entrustPrice);
                            }
                        });
                        alertDialog.addItem("删除当前委托", new CustomAlertDialog.onSeparateItemClickListener() {
                            @Override
                            public void onClick() {
                                dialog = EasyAlertDialogHelper.createOkCancelDiolag(context, "确定删除当前委托？", "", "删除", "取消", false,
                                        new EasyAlertDialogHelper.OnDialogActionListener() {
                                            @Override
                                            public void doCancelAction() {
                                            }

                                            @Override
                                            public void doOkAction() {
                                                // After the user confirms, the entrust is deleted on
                                                // the server by its id.
                                                dialog.dismiss();
                                                Map<String, String> params = new HashMap<String, String>();
                                                params.put("entrustid", String.valueOf(entrustPrice.getId()));
                                                NetworkUtils.getInstance().newGetRequest(null, "entrust/delete", params, new NetworkUtils.AuctionJSONObjectHandler(context) {
                                                    @Override
                                                    public void onResponse(JSONObject data) throws JSONException {
                                                        ToastUtil.showToast(context, "委托出价删除成功");
                                                        // On success the entrust is cleared locally and the
                                                        // area redrawn in its create state, with no full
                                                        // reload.
                                                        mGoodDetail.setEntrustPrice(null);
                                                        setEntrust();
                                                    }

                                                    @Override
                                                    public void onFailure(int code, String msg) {
                                                        super.onFailure(code, msg);
                                                        // ENTRUST_NO_TIME shows the same message as checkTime's
                                                        // half-hour cutoff.
                                                        if (code == AuctionConstants.ENTRUST_CODE.ENTRUST_NO_TIME) {
                                                            ToastUtil.showToast(context, R.string.entrust_time_error);
                                                        } else {
                                                            ToastUtil.showToast(context, "删除失败，请稍后重试");
                                                        }
                                                    }
                                                });
                                            }
                                        });
                                dialog.show();
                            }
                        });
                        alertDialog.show();
                    }
                }
            });
        }
    }

    /**
     * 检查委托时间，开拍前半个小时不能委托
     */
    private boolean checkTime() {
        // Allows entrust changes only while the start is more than 1800 away; start_time is in
        // seconds (initView multiplies it by 1000 for display), so that is half an hour. Example:
        // start at 10:00 and now 9:31 leaves 1740, so a toast shows and false is returned; at 9:29
        // it leaves 1860 and passes. Exactly 1800 is rejected.
        if (mGoodDetail.start_time - TimeUtil.getNow() > 1800) {
            return true;
        } else {
            ToastUtil.showToast(context, R.string.entrust_time_error);
            return false;
        }
    }

    /**
     * Caches views from rootView into fields; only the share and favourite buttons get listeners
     * here, the rest are wired in onViewCreated.
     */
    private void findView() {
        this.special_auction_viewpage = (ViewPager) findViewById(R.id.special_auction_viewpage);
        this.special_auction_good_time_ll = (LinearLayout) findViewById(R.id.special_auction_good_time_ll);
        this.pop_show_mask = findViewById(R.id.pop_show_mask);
        this.isAttention = (TextView) findViewById(R.id.special_auction_attention);

        mIv_collect = (TextView) findViewById(R.id.iv_collect);
        mIv_collect.setOnClickListener(mOnClickListener);
        findViewById(R.id.iv_share).setOnClickListener(mOnClickListener);
        this.special_auction_good_price = (TextView) findViewById(R.id.special_auction_good_price);
        this.special_auction_price_remain = (TextView) findViewById(R.id.special_auction_price_remain);
        this.special_auction_freight = (TextView) findViewById(R.id.special_auction_freight);
        this.special_auction_good_description = (TextView) findViewById(R.id.special_auction_good_description);
        this.special_auction_good_name = (TextView) findViewById(R.id.special_auction_good_name);
        this.special_auction_signup = (TextView) findViewById(R.id.special_auction_signup);
        this.specialGoodStateTx = (TextView) findViewById(R.id.special_good_state_tx);
        this.specialAuctionStateTx = (TextView) findViewById(R.id.special_auction_state_tx);

        this.specialAuctionVipLl = (LinearLayout) findViewById(R.id.special_auction_vip_ll);
        this.specialAuctionVipNum = (TextView) findViewById(R.id.special_auction_vip_num);
        this.specialAuctionVipDepositStatus = (TextView) findViewById(R.id.special_auction_vip_deposit_status);

        // The deposit pay bar is kept as a plain View so any layout type works; its texts are
        // found separately.
        this.specialAuctionVipPayLl = findViewById(R.id.auction_deposit_layout);
        this.payDepositeName = (TextView) findViewById(R.id.tv_deposit_name);
        this.payDepositeStatus = (TextView) findViewById(R.id.tv_deposit_amount);

        this.specialAuctionEntrustOfferLayout = findViewById(R.id.special_auction_entrust_offer_ll);
    }

    /**
     * Shows the progress indicator, fetches the lot detail and hides the indicator on both success
     * and failure.
     */
    private void loadGoodDetail() {
        ActivityProgressUtils.showProgress(getActivity());
        HashMap<String, String> para = new HashMap<>();
        para.put("auction_good_id", mAuction_good_id);
        NetworkUtils.getInstance().newGetRequest(null, "good/bigpicture", para,
                new NetworkUtils.AuctionJSONObjectHandler(context) {
                    @Override
                    public void onResponse(JSONObject data) throws JSONException {
                        // The auction info and deposit loads read mGoodDetail, so they can only
                        // start after it is set here.
                        mGoodDetail = new GoodDetail(data);
                        initView();
                        loadAuctionInfo();
                        loadDeposit();
                        ActivityProgressUtils.hideProgress(getActivity());
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        super.onFailure(code, msg);
                        ActivityProgressUtils.hideProgress(getActivity());
                    }
                });
    }

    /**
     * Rebuilds the pager, dots and all lot texts from mGoodDetail; when the detail is still null
     * it starts a load instead, whose response calls back into this method.
     */
    private void initView() {
        if (mGoodDetail == null) {
            loadGoodDetail();
        } else {
            int num = mGoodDetail.good_images.length;
            // A separate list copy of the image paths, because the picture viewer intent takes an
            // ArrayList of strings.
            arrayList = new ArrayList<>();
            for (int i = 0; i < mGoodDetail.good_images.length; i++) {
                arrayList.add(mGoodDetail.good_images[i]);
            }
            this.pics = new ImageView[num];
            this.ind = new View[num];
            lastPostion = 0;
            LinearLayout ind_ll = (LinearLayout) findViewById(R.id.big_image_indicator);
            // Clears the old dots, since each reload (including every onResume) calls this method
            // again.
            ind_ll.removeAllViews();
            int i = 0;
            for (i = 0; i < num; i++) {
                View view = new View(context);
                // The first dot starts selected to match setCurrentItem(0) and lastPostion 0.
                if (i == 0) {
                    view.setBackgroundResource(R.drawable.viewpager_choosed_dot);
                    view.setLayoutParams(param_choosed);
                } else {
                    view.setBackgroundResource(R.drawable.viewpager_unchoose_dot);
                    view.setLayoutParams(param_unchoose);
                }
                this.ind[i] = view;
                ind_ll.addView(ind[i]);
                pics[i] = new ImageView(context);
                // Final copy of the loop index for the click listener, which opens the full-screen
                // viewer at that image with request code 710.
                final int position = i;
                pics[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(context, PaperMoneyWatchPictureActivity.class);
                        i.putStringArrayListExtra("paperMoneyImageUrls", arrayList);
                        i.putExtra("encyclopedia_big_image_in_index", position);
                        startActivityForResult(i, 710);
                    }
                });
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                        android.view.ViewGroup.LayoutParams.MATCH_PARENT);
                pics[i].setLayoutParams(params);
                pics[i].setScaleType(ImageView.ScaleType.FIT_CENTER);
            }
            // The adapter is attached only now because getCount reads the freshly built pics
            // array.
            this.special_auction_viewpage.setAdapter(adpater);
            this.special_auction_viewpage.setOnPageChangeListener(pageListener);
            special_auction_viewpage.setCurrentItem(0);
            // Loads the first image here; the others are requested by onPageSelected when their
            // page is shown.
            setImages(0);
            this.special_auction_good_name.setText("LOT" + this.mGoodDetail.auction_order + ":" + this.mGoodDetail.auctionGoodName);

            // is_remainPrice false shows the "none" text, true the "has" text, without revealing
            // the reserve amount.
            this.special_auction_price_remain.setText("保留价：" + (!this.mGoodDetail.is_remainPrice ? "无" : "有"));
            this.special_auction_signup.setText("报名数：" + this.mGoodDetail.enrollNumbers + "人");

            // Auction state: -1 paused, 0 running, 1 not started, 2 ended; any other value shows
            // an error text. Only state 1 shows the start time and the reminder button, activated
            // according to is_remind.
            switch (this.mGoodDetail.auction_state) {
                case -1:
                    this.specialAuctionStateTx.setText("拍卖会暂停中");
                    findViewById(R.id.special_auction_alert_tv).setVisibility(View.GONE);
                    break;
                case 0:
                    this.specialAuctionStateTx.setText("拍卖会进行中");
                    findViewById(R.id.special_auction_alert_tv).setVisibility(View.GONE);
                    break;
                case 1:
                    // start_time is in seconds; multiplying by 1000L gives milliseconds in long
                    // arithmetic for the formatter.
                    this.specialAuctionStateTx.setText("开拍时间：" + TimeUtils.getFormatTime(this.mGoodDetail.start_time * 1000L));
                    findViewById(R.id.special_auction_alert_tv).setVisibility(View.VISIBLE);
                    findViewById(R.id.special_auction_alert_tv).setActivated(this.mGoodDetail.is_remind);
                    break;
                case 2:
                    this.specialAuctionStateTx.setText("拍卖会已结束");
                    findViewById(R.id.special_auction_alert_tv).setVisibility(View.GONE);
                    break;
                default:
                    this.specialAuctionStateTx.setText("拍品会状态异常！");
                    findViewById(R.id.special_auction_alert_tv).setVisibility(View.GONE);
                    break;
            }
            // Lot state: -1 and 0 show the current price from getPriceForDisplay, 1 the start
            // price, 2 the final price, 3 only the withdrawn label with the price text left as it
            // was.
            switch (mGoodDetail.state) {
                case -1:
                    this.specialGoodStateTx.setText("暂停中");
                    this.special_auction_good_price.setText(String.format("当前价：￥%.2f", mGoodDetail.getPriceForDisplay()));
                    break;
                case 0:
                    this.specialGoodStateTx.setText("拍卖中");
                    this.special_auction_good_price.setText(String.format("当前价：￥%.2f", mGoodDetail.getPriceForDisplay()));
                    break;
                case 1:
                    this.specialGoodStateTx.setText("未开拍");
                    this.special_auction_good_price.setText(String.format("起拍价：￥%.2f", mGoodDetail.start_price));
                    break;
                case 2:
                    this.specialGoodStateTx.setText("已结束");
                    this.special_auction_good_time_ll.setBackgroundColor(Color.parseColor("#e5666666"));
                    // A final price that is NaN or 0 is shown as unsold; e.g. 0 shows the unsold
                    // text, 1250.0 shows the deal price label followed by 1250.0.
                    if (Double.isNaN(mGoodDetail.transaction_price) || mGoodDetail.transaction_price == 0) {
                        this.special_auction_good_price.setText("拍品流拍");
                    } else {
                        this.special_auction_good_price.setText("成交价：￥" + mGoodDetail.transaction_price);
                    }
                    // Greys the deposit bar once the lot has ended.
                    specialAuctionVipPayLl.setBackgroundColor(getResources().getColor(R.color._c9c9c9));
                    break;
                case 3:
                    this.specialGoodStateTx.setText("已撤拍");
                    break;
                default:
                    this.specialGoodStateTx.setText("拍品状态异常！");
                    break;
            }
            setCollectImageDrawable();
            setAttentionDrawable();


            // pay_freight_after_receive 1 shows freight paid on delivery; any other value shows
            // freight formatted to two decimals.
            if (this.mGoodDetail.pay_freight_after_receive == 1) {
                this.special_auction_freight.setText("运  费：到付");
            } else {
                this.special_auction_freight.setText(String.format("运  费：￥%.2f", mGoodDetail.freight));
            }
            this.special_auction_good_description.setText(this.mGoodDetail.description);

        }
    }

    /**
     * Image paths of the lot, refilled by initView and handed to the picture viewer.
     */
    private ArrayList<String> arrayList;

    /**
     * isFavorite 1 shows the selected icon; any other value the normal one. Called after every
     * load and after each favourite response.
     */
    private void setCollectImageDrawable() {
        if (this.mGoodDetail.isFavorite == 1) {
            mIv_collect.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.title_icon_collect_selected, 0, 0);
        } else {
            mIv_collect.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.title_icon_collect, 0, 0);
        }
    }

    /**
     * is_attention 1 shows the followed icon with an unfollow label; other values show the follow
     * state.
     */
    private void setAttentionDrawable() {
        if (this.mGoodDetail.is_attention == 1) {
            this.isAttention.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.tool_ic_attent_sel, 0, 0);
            this.isAttention.setText("取消关注");
        } else {
            this.isAttention.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.tool_ic_attent_nor, 0, 0);
            this.isAttention.setText("关注");
        }
    }

    /**
     * Handles the buttons wired in onViewCreated; the share and favourite buttons go through
     * mOnClickListener instead.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.special_auction_join:  //加入群聊按钮
                try {
                    // If the local database already holds this group, the chat opens straight
                    // away; otherwise a join request is sent with autoJump set, so a successful
                    // join opens the chat.
                    Contact gm = DatabaseUtils.getContact(String.valueOf(this.mGoodDetail.groupId), Contact.Type.GROUP, Account.INSTANCE.getInfo());
                    if (gm != null) {
                        Intent intentJoin = new Intent(context, AbsMsgTeamActivity.class);
                        intentJoin.putExtra("group_id", String.valueOf(this.mGoodDetail.groupId));
                        context.startActivity(intentJoin);
                    } else {
                        requestJoinGroup(group_id, true);
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.special_auction_chat://私聊
                Intent intentChat = new Intent(context, PersonalInfoActivity.class);
                intentChat.putExtra("uid", this.mGoodDetail.group_owner_id);
                context.startActivity(intentChat);
                break;
            case R.id.special_auction_attention://关注该拍品
                // Follow toggle: the message and the new is_attention value are chosen from the
                // state before the request, and the flag flips only after a successful response.
                final AttentionProtocol protocol = new AttentionProtocol(context, null, new NetworkUtils.AuctionJSONObjectHandler(context) {
                    @Override
                    public void onResponse(JSONObject data) throws JSONException {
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
                protocol.setGoodId(mAuction_good_id);
                protocol.invoke();
                break;
            // Tapping the mask behind the popup closes the popup.
            case R.id.pop_show_mask:
                pop.dismiss();
                break;
            case R.id.special_auction_alert_tv://开拍提醒
                setAlert(view);
                break;
            case R.id.special_auction_back:
                getActivity().finish();
                break;
        }
    }

    /**
     * Toggles the start reminder: the request asks for the opposite of the current is_remind, and
     * on success the local flag flips and the tapped view's activated state, text and colour
     * follow it.
     */
    private void setAlert(final View v) {
        try {
            NetworkUtils.getInstance().newPostRequest(null,
                    "good/remind",
                    new JSONObject().
                            put("is_remind", !mGoodDetail.is_remind ? 1 : 0).
                            put("auction_good_id", mAuction_good_id),
                    new NetworkUtils.AuctionJSONObjectHandler(context) {
                        @Override
                        public void onResponse(JSONObject data) {
                            mGoodDetail.is_remind = !mGoodDetail.is_remind;
                            String res;
                            if (mGoodDetail.is_remind) {
                                res = "开拍前会提醒您";
                            } else {
                                res = "取消开拍提醒";
                            }
                            ToastUtil.showToast(v.getContext(), res);
                            v.setActivated(mGoodDetail.is_remind);
                            if (v instanceof TextView) {
                                if (mGoodDetail.is_remind) {
                                    ((TextView) v).setText("取消提醒");
                                    ((TextView) v).setTextColor(getResources().getColor(R.color._f15353));
                                } else {
                                    ((TextView) v).setText("开拍提醒");
                                    ((TextView) v).setTextColor(getResources().getColor(R.color._4c4c4c));
                                }
                            }
                        }

                        @Override
                        public void onFailure(int code, String msg) {
                            // On failure the local flag and the view are left unchanged.
                            ToastUtil.showToast(v.getContext(), "设置提醒失败，请检查网络");
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads image i of the lot into pics[i], with memory and disk caching and a default picture
     * for an empty address or a failed load; RGB_565 uses two bytes per pixel instead of four.
     */
    private void setImages(int i) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.auction_good_default)
                .showImageOnFail(R.drawable.auction_good_default).cacheInMemory(true)
                .cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
                .resetViewBeforeLoading(false).considerExifParams(true)
                .build();
        ImageLoader.getInstance().displayImage(NetworkUtils.buildURL(mGoodDetail.good_images[i], null), pics[i], options);
    }

    /**
     * Toggles the favourite state: sends the opposite of isFavorite, then flips the local flag and
     * icon only after the server accepts.
     */
    private void collectGood() {
        try {
            JSONObject params = new JSONObject();
            if (mGoodDetail.isFavorite == 1) {
                params.put("is_favorite", 0);
            } else {
                params.put("is_favorite", 1);
            }
            params.put("auction_good_id", mAuction_good_id);
            params.put("tid", group_id);
            NetworkUtils.getInstance().newPostRequest(SpecialAuctionGoodsDetailFragment.this,
                    "good/collect",
                    params,
                    new NetworkUtils.AuctionJSONObjectHandler(context) {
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
     * Builds a simple two-button dialog; the caller's listener runs on the positive button and
     * must dismiss setPasswordDialog itself, as both listeners in checkPayInfo do. The text and
     * button views are looked up after show() because the dialog content is created when it is
     * shown.
     */
    public void showDialog(String msg, View.OnClickListener listener) {
        setPasswordDialog = new AlertDialog.Builder(context)
                .setView(R.layout.dialog_simple)
                .setCancelable(true)
                .show();
        ((TextView) setPasswordDialog.findViewById(R.id.dialog_simple_text)).setText(msg);
        setPasswordDialog.findViewById(R.id.dialog_simple_positive).setOnClickListener(listener);
        setPasswordDialog.findViewById(R.id.dialog_simple_negative).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPasswordDialog.dismiss();
            }
        });
    }

    /**
     * Loads the first lot image as a bitmap and, only once it has loaded, offers two share
     * targets; failed or cancelled loads show nothing.
     */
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
                // The share link is built from auction_good_id; the title combines lot order and
                // name, and the description is the lot description.
                final String htmlUrl = "https://www.auction-share.example/share/goodDetail.html?goodid=" + mGoodDetail.auction_good_id;
                final String title = "Lot" + mGoodDetail.auction_order + " " + mGoodDetail.auctionGoodName;
                final String description = mGoodDetail.description;

                String[] items = new String[]{"分享到微信好友", "分享到朋友圈"};
                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
                builder.setTitle("提示");
                builder.setIcon(R.drawable.app);
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Item 0 shares with scene 0 and item 1 with scene 1; the same link, text
                        // and bitmap go to ShareUtils.shareToWx either way.
                        if (which == 0) {
                            ShareUtils.shareToWx(context, 0, htmlUrl, title, description, loadedImage);
                        } else if (which == 1) {
                            ShareUtils.shareToWx(context, 1, htmlUrl, title, description, loadedImage);
                        }
                    }
                });


                builder.setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {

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
     * Asks the server to join the group given by groupId; autoJump decides whether a successful
     * join also opens the group chat.
     */
    private void requestJoinGroup(final String groupId, final boolean autoJump) {
        try {
            JSONObject joinGroupParam = new JSONObject();
            joinGroupParam.put("tid", groupId);
            NetworkUtils.getInstance().newPostRequest(null, "group/join.action", joinGroupParam, new NetworkUtils.AuctionJSONObjectHandler(context) {
                @Override
                public void onResponse(JSONObject data) {
                    boolean needVerify = false;
                    try {
                        // A verify value of 1 only shows the request-sent toast; otherwise, with
                        // autoJump, the chat opens.
                        needVerify = data.getInt("verify") == 1;
                        if (needVerify) {
                            ToastUtil.showToast(context, getString(R.string.auto_request_join_group));
                            return;
                        } else if (autoJump) {
                            Intent intentJoin = new Intent(context, AbsMsgTeamActivity.class);
                            intentJoin.putExtra("group_id", groupId);
                            startActivity(intentJoin);
                            return;
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Reached when no verification is needed and autoJump is false, or when
                    // "verify" can't be read; it shows the same toast as the verification case.
                    ToastUtil.showToast(context, getString(R.string.auto_request_join_group));
                }

                @Override
                public void onFailure(int code, String msg) {
                    // Code 476 shows the group-full toast; code 435 opens the chat when autoJump
                    // is set and is silent otherwise; every other code shows the generic
                    // join-failed toast.
                    if (code == 476) {
                        ToastUtil.showToast(context, "此群已满");
                    } else if (code == 435) {
                        if (autoJump) {
                            Intent intentJoin = new Intent(context, AbsMsgTeamActivity.class);
                            intentJoin.putExtra("group_id", groupId);
                            startActivity(intentJoin);
                        }
                    } else {
                        ToastUtil.showToast(context, "加群失败，请检查网络");
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up views in rootView, so it only works after onCreateView has inflated the layout.
     */
    public View findViewById(@IdRes int id) {
        return rootView.findViewById(id);
    }

    /**
     * Fragments receive no key events themselves, so this runs only when a host forwards them; it
     * consumes the back key only while resumed and while the popup is showing.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (isResumed()) {
            // 返回键关闭弹窗
            if (keyCode == KeyEvent.KEYCODE_BACK && pop != null && pop.isShowing()) {
                pop.dismiss();
                return true;
            }
        }
        return false;
    }
}
