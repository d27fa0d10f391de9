/*
 * Shows the screen where a user pays a deposit, in the special-auction, quota-card or delay-limit
 * mode that the static start helpers record in the "deposit_type" extra. onCreate binds the views
 * and builds the matching presenter from the intent extras, passing this activity in as the
 * presenter's View. It then calls start and asks for the first page of goods; the presenter can
 * answer through setDepositInfo, setPriceFixed and onMoreGoodsLoaded. Each amount edit and each
 * agreement toggle runs checkConfirmEnable, and the confirm button sends the parsed amount to the
 * presenter. An event-center listener can close the screen and is released in onDestroy.
 */
package com.jalteno.auction.activity.deposit;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalteno.auction.R;
import com.jalteno.auction.activity.AuctionGoodDetailActivity;
import com.jalteno.auction.activity.base.TitleCenterActivity;
import com.jalteno.auction.constants.DepositConstants;
import com.jalteno.auction.event.EventCenter;
import com.jalteno.auction.event.LWTEvent;
import com.jalteno.auction.event.LWTEventListener;
import com.jalteno.auction.model.AuctionGood;
import com.jalteno.auction.model.Deposit;
import com.jalteno.auction.utils.ToastUtil;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.List;
import java.util.Locale;

/**
 * 交定金页面
 */
public class DepositPayActivity extends TitleCenterActivity implements DepositPayContract.View {

    @BindView(R.id.deposit_status)
    TextView depositStatus;
    @BindView(R.id.deposit_type)
    TextView depositType;
    @BindView(R.id.deposit_amount)
    EditText depositAmount;
    @BindView(R.id.deposit_intro)
    TextView depositInfo;
    @BindView(R.id.deposit_confirm)
    View depositConfirm;
    @BindView(R.id.deposit_agreement)
    CheckBox depositeAgreement;
    @BindView(R.id.deposit_agreement_tv)
    TextView depositeAgreementTextView;
    @BindView(R.id.deposit_good_list_tip)
    TextView depositGoodListTip;
    @BindView(R.id.top_tip_bar)
    View topTipBar;

    /**
     * Built in onCreate from the "deposit_type" extra: TYPE_QUOTA is the quota presenter,
     * TYPE_SPECIAL special, TYPE_DELAY_LIMIT delay. Every listener below calls it, so it must be
     * set before any of them can fire.
     */
    private DepositPayContract.Presenter presenter;
    /**
     * Found with findViewById instead of being bound, so it can be set up before ButterKnife.bind
     * runs.
     */
    private PullToRefreshListView auctionGoodsListview;
    /**
     * Holds the goods without a paid deposit; each loaded page is appended to what it already has.
     */
    private NoPayDepositAdapter auctionGoodsAdapter;
    /**
     * Handle returned by EventCenter.register; onDestroy hands it back to unregister the listener.
     */
    private Object eventToken;

    /**
     * Only this starter sends good_id and lot_number, which only the special presenter reads. The
     * Deposit goes in as a Serializable and is read back with getSerializableExtra.
     */
    public static void startSpecial(Context context, Deposit deposit, String goodId, String auctionId, String auctionTitle, String groupId, int lotNumver) {
        Intent intent = new Intent(context, DepositPayActivity.class);
        intent.putExtra("deposit", deposit);
        intent.putExtra("deposit_type", DepositConstants.TYPE_SPECIAL);// 表示专场
        intent.putExtra("lot_number", lotNumver);
        intent.putExtra("good_id", goodId);
        intent.putExtra("auction_id", auctionId);
        intent.putExtra("auction_title", auctionTitle);
        intent.putExtra("group_id", groupId);
        context.startActivity(intent);
    }

    /**
     * Sends no good_id or lot_number, so the quota presenter gets neither.
     */
    public static void startQuota(Context context, Deposit deposit, String auctionId, String auctionTitle, String groupId) {
        Intent intent = new Intent(context, DepositPayActivity.class);
        intent.putExtra("deposit", deposit);
        intent.putExtra("deposit_type", DepositConstants.TYPE_QUOTA);// 表示定额卡
        intent.putExtra("auction_id", auctionId);
        intent.putExtra("auction_title", auctionTitle);
        intent.putExtra("group_id", groupId);
        context.startActivity(intent);
    }

    /**
     * Sends no group_id, so in this mode item clicks pass a null group id to the detail screen.
     */
    public static void startDelay(Context context, Deposit deposit, String auctionId) {
        Intent intent = new Intent(context, DepositPayActivity.class);
        intent.putExtra("deposit", deposit);
        intent.putExtra("deposit_type", DepositConstants.TYPE_DELAY_LIMIT);// 表示延长拍卖保证金
        intent.putExtra("auction_id", auctionId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_special_deposit_pay);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DepositPayActivity.this.finish();
            }
        });
        auctionGoodsListview = (PullToRefreshListView) findViewById(R.id.special_auction_good_list);
        auctionGoodsListview.getRefreshableView().setHeaderDividersEnabled(false);
        auctionGoodsListview.getRefreshableView().setFooterDividersEnabled(false);

        // Inflated with the list as parent for layout params, but with attachToRoot false, because
        // addHeaderView attaches it.
        View headerView = LayoutInflater.from(this).inflate(R.layout.no_pay_deposit_good_header,
                auctionGoodsListview.getRefreshableView(), false);

        // The header is added before setAdapter, which ListView requires on releases before
        // KitKat.
        auctionGoodsListview.getRefreshableView().addHeaderView(headerView);
        auctionGoodsAdapter = new NoPayDepositAdapter();
        auctionGoodsListview.setAdapter(auctionGoodsAdapter);
        auctionGoodsListview.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The ListView's adapter wraps the header, so position already counts it and
                // getItem needs no offset.
                AuctionGood auctionGood = (AuctionGood) adapterView.getAdapter().getItem(position);
                // header views carry no item
                if (auctionGood == null) {
                    return;
                }
                // Read at click time, so it is null in delay-limit mode.
                String groupId = getIntent().getStringExtra("group_id");
                AuctionGoodDetailActivity.start(DepositPayActivity.this, auctionGood.getAuctionType(),
                        String.valueOf(auctionGood.getGoodId()), groupId);
            }
        });

        // With PULL_FROM_END only a pull up at the bottom loads more goods, which is why the
        // pull-down callback is empty.
        auctionGoodsListview.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        auctionGoodsListview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                // The presenter fetches the next page and replies through onMoreGoodsLoaded.
                presenter.loadMoreNoPayDepositGoods();
            }
        });
        ButterKnife.bind(this);

        //设置数字键盘
        depositAmount.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Rechecks the confirm button on every edit; setText calls from setPriceFixed fire this
        // too.
        depositAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                checkConfirmEnable();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // The extra may be absent; the quota and special branches stop on null before a presenter
        // is built.
        Deposit deposit = (Deposit) getIntent().getSerializableExtra("deposit");
        // A missing extra falls back to TYPE_SPECIAL, the special-auction mode.
        int depositeType = getIntent().getIntExtra("deposit_type", DepositConstants.TYPE_SPECIAL);
        if (depositeType == DepositConstants.TYPE_QUOTA) {
            String auctionId = getIntent().getStringExtra("auction_id");
            String auctionTitle = getIntent().getStringExtra("auction_title");
            final String groupId = getIntent().getStringExtra("group_id");
            // On a null deposit the screen shows an error toast, attaches the ids to a crash
            // report, reports a caught exception and closes before any presenter exists.
            if (deposit == null) {
                ToastUtil.showToast(this, R.string.internal_error);
                CrashReport.putUserData(this, "auctionId", auctionId);
                CrashReport.putUserData(this, "groupId", groupId);
                CrashReport.postCatchedException(new Throwable("Deposit == null"));
                finish();
                return;
            }

            // The activity is passed both as Context and as the View the presenter reports to.
            presenter = new QuotaDepositePayPresenter(this, this, deposit,
                    auctionId, auctionTitle, groupId);

            // In quota mode the user types the amount, so the field gets focus.
            depositAmount.requestFocus();

        } else if (depositeType == DepositConstants.TYPE_SPECIAL) {
            String goodId = getIntent().getStringExtra("good_id");
            String auctionId = getIntent().getStringExtra("auction_id");
            String auctionTitle = getIntent().getStringExtra("auction_title");
            final String groupId = getIntent().getStringExtra("group_id");
            int lotNumber = getIntent().getIntExtra("lot_number", 0);
            if (deposit == null) {
                ToastUtil.showToast(this, R.string.internal_error);
                CrashReport.putUserData(this, "auction_id", auctionId);
                CrashReport.putUserData(this, "group_id", groupId);
                CrashReport.putUserData(this, "good_id", goodId);
                CrashReport.postCatchedException(new Throwable("Deposit == null"));
                finish();
                return;
            }

            presenter = new SpecialDepositPayPresenter(this, this, deposit,
                    goodId, auctionId, auctionTitle, groupId, lotNumber);
            depositAmount.clearFocus();


        } else if (depositeType == DepositConstants.TYPE_DELAY_LIMIT) {
            String auctionId = getIntent().getStringExtra("auction_id");
            presenter = new DelayDepositPayPresenter(this, this, deposit, auctionId);
            depositAmount.clearFocus();


        } else {
            // The return is needed because presenter is still null here and start would otherwise
            // be called on it.
            finish();
            return;
        }

        // start runs first, then the first page of goods is requested.
        presenter.start();
        presenter.loadMoreNoPayDepositGoods();

        depositeAgreement.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                checkConfirmEnable();
            }
        });
        // Checked after the listener is attached, so if the box starts unchecked the listener
        // fires and the button state is computed once.
        depositeAgreement.setChecked(true);
        // Makes links inside the agreement text respond to taps.
        depositeAgreementTextView.setMovementMethod(new LinkMovementMethod());

        depositConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The amount is parsed again at click time; the button is enabled only when it is
                // above zero and the agreement is checked.
                presenter.confirmToPay(getDepositAmount());
            }
        });

        // Any event with code 2 closes this screen. The listener is released in onDestroy.
        eventToken = EventCenter.getInstance().register(new LWTEventListener() {
            @Override
            public void onEvent(LWTEvent lwtEvent) {
                if (lwtEvent.getCode() == 2) {
                    finish();
                }
            }
        });
    }

    @Override
    public void setDepositInfo(CharSequence title, CharSequence depositType, CharSequence depositInfo, CharSequence depositStatus, CharSequence depositPayInfo) {
        // The title goes to the action bar, not to a view in the layout.
        getSupportActionBar().setTitle(title);
        this.depositType.setText(depositType);
        this.depositInfo.setText(depositInfo);
        // An empty or null status hides the status view instead of showing a blank line.
        if (TextUtils.isEmpty(depositStatus)) {
            this.depositStatus.setVisibility(View.GONE);
        } else {
            this.depositStatus.setVisibility(View.VISIBLE);
            this.depositStatus.setText(depositStatus);
        }
        // An empty or null pay info hides the whole top tip bar; otherwise its text goes into the
        // child view top_tip_bar_content.
        if (TextUtils.isEmpty(depositPayInfo)) {
            topTipBar.setVisibility(View.GONE);
        } else {
            topTipBar.setVisibility(View.VISIBLE);
            TextView content = (TextView) topTipBar.findViewById(R.id.top_tip_bar_content);
            content.setText(depositPayInfo);
        }
    }

    @Override
    public void setPriceFixed(double price) {
        // Locale.US keeps '.' as the decimal separator so getDepositAmount can parse the text
        // back: 12.5 becomes "12.50" and then parses to 12.5. The field is disabled so the fixed
        // amount can't be edited.
        depositAmount.setText(String.format(Locale.US, "%.2f", price));
        depositAmount.setEnabled(false);
        checkConfirmEnable();
    }

    @Override
    public void onMoreGoodsLoaded(List<AuctionGood> auctionGoods, boolean hasMore) {
        // Appends to the goods already shown; nothing is cleared.
        auctionGoodsAdapter.onMoreGoodsLoaded(auctionGoods);
        // When the last page has arrived, pulling is turned off so no further loads are requested.
        if (!hasMore) {
            auctionGoodsListview.setMode(PullToRefreshBase.Mode.DISABLED);
        }

        // The tip is shown only while the list holds at least one good, for example hidden after
        // an empty first page.
        if (auctionGoodsAdapter.getCount() > 0) {
            depositGoodListTip.setVisibility(View.VISIBLE);
        } else {
            depositGoodListTip.setVisibility(View.GONE);
        }


    }

    /**
     * Reports the current amount to the presenter on every call, zero included, then enables
     * confirm only for a positive amount with the agreement checked: "100" unchecked stays
     * disabled, "0" checked stays disabled.
     */
    private void checkConfirmEnable() {
        double amount = getDepositAmount();
        presenter.onAmountChaned(amount);

        boolean enable = amount > 0
                && depositeAgreement.isChecked();
        depositConfirm.setEnabled(enable);
    }

    /**
     * Empty or unparseable text throws NumberFormatException, which is caught, so the result is 0:
     * "" gives 0 and "250" gives 250.0.
     */
    private double getDepositAmount() {
        double amount = 0;
        try {
            amount = Double.parseDouble(depositAmount.getText().toString());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return amount;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the listener added in onCreate so events no longer reach a destroyed activity.
        EventCenter.getInstance().unregister(eventToken);
    }
}
