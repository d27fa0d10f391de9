/*
 * Shows the signed-in user's profile page: avatar, nickname, account balance, a delayed-auction
 * deposit quota, and a list of rows that each open another screen. All displayed data comes from
 * the shared Account.INSTANCE singleton, and two network requests refresh parts of it each time
 * the fragment resumes. onViewCreated caches the root view and looks up the widgets. onResume then
 * fills them, binds the click listeners again and starts the requests, so the widget fields must
 * already be set when it runs. The recharge and withdraw buttons only open their target screens
 * once a transaction password and a phone number exist, and otherwise prompt through the dialog
 * built by showDialog.
 */
package com.jalteno.auction.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalteno.auction.R;
import com.jalteno.auction.activity.MyAccountCheckInActivity;
import com.jalteno.auction.activity.MyAuctionActivity;
import com.jalteno.auction.activity.MyBankCardActivity;
import com.jalteno.auction.activity.MyFavoriteActivity;
import com.jalteno.auction.activity.deposit.DelayDepositDetailActivity;
import com.jalteno.auction.activity.myuserinfo.MyUserInforAboutActivity;
import com.jalteno.auction.activity.myuserinfo.MyUserInforAccountActivity;
import com.jalteno.auction.activity.myuserinfo.MyUserInforActivity;
import com.jalteno.auction.activity.myuserinfo.MyUserInforFeedbackActivity;
import com.jalteno.auction.activity.myuserinfo.MyUserInforPhoneActivity;
import com.jalteno.auction.activity.myuserinfo.MyUserInforQrcodeActivity;
import com.jalteno.auction.activity.myuserinfo.MyUserInforTransactionDetailActivity;
import com.jalteno.auction.activity.myuserinfo.MyUserinfoSetQuestionActivity;
import com.jalteno.auction.activity.transaction.TransactionGoodActivity;
import com.jalteno.auction.model.Account;
import com.jalteno.auction.model.DepositInfo;
import com.jalteno.auction.utils.ImageLoadConfig;
import com.jalteno.auction.utils.NetworkUtils;
import com.jalteno.auction.utils.ProtocolUtils;
import com.jalteno.auction.utils.ShareUtils;
import com.jalteno.auction.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Views are filled on every resume rather than once, so returning from any launched screen shows
 * the current Account values.
 */
public class MyFragment extends BaseFragment {
    private static final int REQUEST_PHONE_EDIT = 0;
    private static final int REQUEST_TRADE_PASSWORD = 1;

    private static final int AVATAR_WIDTH_DP = 54;

    private ImageView mPhotoImageView;
    private TextView mNameTextView;
    private View mMainView;

    /**
     * Looked up in onViewCreated; recharge and withdraw get their listeners in onResume, while
     * dealList gets its listener in onViewCreated.
     */
    private TextView accountBalance, button_recharge, button_with_draw_deposit, dealList;

    /**
     * Avatar URL last handed to the image loader, compared with Account's current URL to decide
     * whether to load it again.
     */
    private String imgUrl;
    /**
     * flag1 and flag2 start true and are cleared when the recharge (flag1) or withdraw (flag2)
     * button shows the set-password prompt; while cleared, a missing phone number sends the user
     * straight to the phone screen without asking first. No code here sets them back to true.
     */
    private boolean flag1 = true;
    private boolean flag2 = true;
    /**
     * Most recent dialog from showDialog; the positive listeners and the negative button dismiss
     * it through this field, so each call replaces the reference.
     */
    private AlertDialog setPWD_dialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_my, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Kept so setOnClickItemLayout can find the list rows later, during onResume.
        mMainView = view;
        mPhotoImageView = (CircleImageView) view.findViewById(R.id.fragment_my_main_user_infor_photo);
        mNameTextView = (TextView) view.findViewById(R.id.fragment_my_main_user_infor_name);

        accountBalance = (TextView) view.findViewById(R.id.account_balance);
        button_recharge = (TextView) view.findViewById(R.id.button_recharge);
        button_with_draw_deposit = (TextView) view.findViewById(R.id.button_with_draw_deposit);

        dealList = (TextView) view.findViewById(R.id.deal_list);
        // Bound once here, unlike the button and row listeners that onResume binds again each
        // time.
        dealList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), MyUserInforTransactionDetailActivity.class);
                intent.putExtra("userInfo", Account.INSTANCE.getUserInfo());
                // Launched through the host activity, so the result with request code 2 goes to
                // the activity's onActivityResult rather than this fragment's.
                getActivity().startActivityForResult(intent, 2);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // initView runs first so the avatar and name reflect any change made in a screen the user
        // just returned from.
        initView();
        button_recharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: password state 0 prompts to set the password; otherwise a
                // null or empty phone prompts to bind one; state 1 with a phone opens the check-in
                // screen. A state other than 0 or 1 with a phone present matches no branch, and
                // the click does nothing.
                if (Account.INSTANCE.getUserInfo().transaction_password_state == 0) {
                    View.OnClickListener pwd_listener = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            setPWD_dialog.dismiss();
                            Intent intent = new Intent(getActivity(), MyUserinfoSetQuestionActivity.class);
                            intent.putExtra("userInfo", Account.INSTANCE.getUserInfo());
                            // Started from the fragment itself, so this result returns to the
                            // fragment's onActivityResult, unlike the getActivity() launches
                            // elsewhere.
                            startActivityForResult(intent, 2);
                        }
                    };
                    showDialog("需要设置交易密码", pwd_listener);
                    flag1 = false;

                } else if (Account.INSTANCE.getPhone_num() == null || Account.INSTANCE.getPhone_num().length() == 0) {
                    String message = "请先设置手机号";
                    // Example: the user taps recharge with no password, so the dialog shows and
                    // flag1 becomes false. After the password is set, a later tap with no phone
                    // skips the phone dialog and opens the phone screen directly.
                    if (flag1 == true) {
                        View.OnClickListener phone_listener = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                setPWD_dialog.dismiss();
                                Intent intent = new Intent(getActivity(), MyUserInforPhoneActivity.class);
                                intent.putExtra("type", "绑定手机号码");
                                intent.putExtra("userInfo", Account.INSTANCE.getUserInfo());
                                getActivity().startActivityForResult(intent, 2);
                            }
                        };
                        showDialog(message, phone_listener);

                    } else {
                        Intent intent = new Intent(getActivity(), MyUserInforPhoneActivity.class);
                        intent.putExtra("type", "绑定手机号码");
                        intent.putExtra("userInfo", Account.INSTANCE.getUserInfo());
                        getActivity().startActivityForResult(intent, 2);
                    }
                } else if (Account.INSTANCE.getUserInfo().transaction_password_state == 1 && Account.INSTANCE.getPhone_num() != null) {
                    Intent intent = new Intent(getActivity(), MyAccountCheckInActivity.class);
                    getActivity().startActivityForResult(intent, 2);
                }
            }
        });

        button_with_draw_deposit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same three-step check as recharge, but the last branch opens the bank card
                // screen and the prompt state is tracked in flag2, so the two buttons are
                // independent.
                if (Account.INSTANCE.getUserInfo().transaction_password_state == 0) {
                    View.OnClickListener pwd_listener = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            setPWD_dialog.dismiss();
                            Intent intent = new Intent(getActivity(), MyUserinfoSetQuestionActivity.class);
                            intent.putExtra("userInfo", Account.INSTANCE.getUserInfo());
                            startActivityForResult(intent, 2);
                        }
                    };
                    showDialog("需要设置交易密码", pwd_listener);
                    flag2 = false;

                } else if (Account.INSTANCE.getPhone_num() == null || Account.INSTANCE.getPhone_num().length() == 0) {
                    String message = "请先设置手机号";

                    if (flag2 == true) {
                        View.OnClickListener phone_listener = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                setPWD_dialog.dismiss();
                                Intent intent = new Intent(getActivity(), MyUserInforPhoneActivity.class);
                                intent.putExtra("type", "绑定手机号码");
                                intent.putExtra("userInfo", Account.INSTANCE.getUserInfo());
                                // Launched from the fragment, as every launch in this withdraw
                                // handler is, while the recharge handler's phone launches go
                                // through the activity.
                                startActivityForResult(intent, 2);
                            }
                        };
                        showDialog(message, phone_listener);
                    } else {
                        Intent intent = new Intent(getActivity(), MyUserInforPhoneActivity.class);
                        intent.putExtra("type", "绑定手机号码");
                        intent.putExtra("userInfo", Account.INSTANCE.getUserInfo());
                        startActivityForResult(intent, 2);
                    }

                } else if (Account.INSTANCE.getUserInfo().transaction_password_state == 1 && Account.INSTANCE.getPhone_num() != null) {

                    Intent intent = new Intent(getActivity(), MyBankCardActivity.class);
                    startActivityForResult(intent, 2);
                }
            }
        });

        String newUrl = Account.INSTANCE.getFavicon_url();
        if (newUrl != null && !newUrl.equals(imgUrl)) {
            imgUrl = newUrl;
            if (Utils.isImgUrlValid(imgUrl)) {
                ImageLoader.getInstance().displayImage(NetworkUtils.getImageUrl(imgUrl),
                        mPhotoImageView,
                        ImageLoadConfig.INSTANCE.getPersonImageOptions());
            }
        }

        // Requests the "mine" endpoint for the current balance. The reply updates Account.INSTANCE
        // and the label only when the value differs from the cached one: with 0.0 cached and 120.5
        // returned, 120.5 is stored and then shown formatted.
        NetworkUtils.getInstance().newGetRequest(null, "mine", null,
                new NetworkUtils.AuctionJSONObjectHandler(getActivity()) {
                    @Override
                    public void onResponse(JSONObject data) {
                        try {
                            double balance = data.getDouble("balance");
                            if (balance != Account.INSTANCE.getBalance()) {
                                Account.INSTANCE.setBalance(data.getDouble("balance"));
                                accountBalance.setText(com.jalteno.auction.utils.Utils.formatFloatNumber(Account.INSTANCE.getBalance()));
                            }
                        } catch (JSONException e) {
                            // A missing or non-numeric "balance" key ends up here and leaves the
                            // cached balance on screen.
                            e.printStackTrace();
                        }
                    }
                }
        );
        // Shows the cached balance at once, so the label has a value while the request is
        // outstanding.
        accountBalance.setText(com.jalteno.auction.utils.Utils.formatFloatNumber(Account.INSTANCE.getBalance()));
    }

    private void initView() {
        // Overwrites imgUrl with the current Account URL; only URLs that Utils.isImgUrlValid
        // accepts are loaded, otherwise the image view keeps whatever it already shows.
        imgUrl = Account.INSTANCE.getFavicon_url();
        if (Utils.isImgUrlValid(imgUrl)) {
            ImageLoader.getInstance().displayImage(NetworkUtils.getImageUrl(imgUrl),
                    mPhotoImageView,
                    ImageLoadConfig.INSTANCE.getPersonImageOptions());
        }
        mNameTextView.setText(Account.INSTANCE.getNick_name());

        // Attaches all row listeners and requests the quota again on each resume, because initView
        // runs from onResume.
        setOnClickItemLayout();
    }

    private void setOnClickItemLayout() {

        // list item clicklistener start
        mMainView.findViewById(R.id.icon_qr_code).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uid, avatar URL and nickname are copied from Account at click time, so the QR
                // screen sees the values as they are at that moment.
                Intent intent = new Intent(getActivity(), MyUserInforQrcodeActivity.class);
                intent.putExtra("uid", Account.INSTANCE.getUid());
                intent.putExtra("imageUrl", Account.INSTANCE.getFavicon_url());
                intent.putExtra("name", Account.INSTANCE.getNick_name());
                startActivity(intent);
            }
        });

        //用户信息
        mMainView.findViewById(R.id.fragment_my_main_user_infor_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MyUserInforActivity.class);
                getActivity().startActivityForResult(intent, 2);
            }
        });

        //拍卖记录
        mMainView.findViewById(R.id.fragment_my_main_auction_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MyAuctionActivity.class);
                getActivity().startActivityForResult(intent, 2);
            }
        });

        //我的收藏
        mMainView.findViewById(R.id.fragment_my_main_favor_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MyFavoriteActivity.class);
                getActivity().startActivityForResult(intent, 2);
            }
        });

        //我的购买
        mMainView.findViewById(R.id.fragment_my_main_buy_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), TransactionGoodActivity.class);
                // transaction_type selects which list TransactionGoodActivity shows: 0 here for
                // purchases, 1 below for sales.
                intent.putExtra("transaction_type", 0);
                getActivity().startActivityForResult(intent, 2);
            }
        });

        //我的出售
        mMainView.findViewById(R.id.fragment_my_main_sell_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), TransactionGoodActivity.class);
                intent.putExtra("transaction_type", 1);
                getActivity().startActivityForResult(intent, 2);
            }
        });

        //我的账户
        mMainView.findViewById(R.id.fragment_my_main_account_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MyUserInforAccountActivity.class);
                // The account screen receives the same transaction_type extra with value 1 as the
                // sales row.
                intent.putExtra("transaction_type", 1);
                getActivity().startActivityForResult(intent, 2);
            }
        });

        //意见反馈
        mMainView.findViewById(R.id.fragment_my_main_feedback_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MyUserInforFeedbackActivity.class);
                getActivity().startActivityForResult(intent, 2);
            }
        });

        //分享给好友
        mMainView.findViewById(R.id.fragment_my_main_share_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = "http://a.app.qq.com/o/simple.jsp?pkgname=com.jalteno.auction";
                // Shares a fixed app-download link through ShareUtils, passing 0 as the scene
                // argument.
                ShareUtils.shareToWx(getContext(), 0, url);
            }
        });

        //关于
        mMainView.findViewById(R.id.fragment_my_main_about_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MyUserInforAboutActivity.class);
                getActivity().startActivityForResult(intent, 2);
            }
        });
        // list item clicklistener end

        mMainView.findViewById(R.id.fragment_my_delay_limit_deposit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The deposit detail screen is opened through its own static start helper rather
                // than an intent built here.
                DelayDepositDetailActivity.start(getContext());
            }
        });
        //延保额度
        ProtocolUtils.getDelayDepositInfo(this, new NetworkUtils.AuctionJSONObjectHandler(getContext()) {
            @Override
            public void onResponse(JSONObject data) throws JSONException {
                ((TextView) mMainView.findViewById(R.id.fragment_my_delay_limit_deposit_accessory)).setVisibility(View.VISIBLE);

                // The response object is turned back into text and parsed with Gson into
                // DepositInfo, whose quota is read through getDelayAuctionQuota.
                DepositInfo depositInfo = new Gson().fromJson(data.toString(), DepositInfo.class);

                // A ratio of -1 is shown as an unlimited remaining quota; any other ratio shows
                // the remaining quota appended after the yuan sign.
                if (depositInfo.getDelayAuctionQuota().getRatio() == -1) {
                    ((TextView) mMainView.findViewById(R.id.fragment_my_delay_limit_deposit_accessory)).setText("剩余额度：无限");
                } else
                    ((TextView) mMainView.findViewById(R.id.fragment_my_delay_limit_deposit_accessory)).setText("剩余额度：￥" + depositInfo.getDelayAuctionQuota().getRemainQuota());
            }
        });
    }

    public void showDialog(String msg, View.OnClickListener listener) {
        // show() comes before findViewById because a layout passed by id to setView is only
        // inflated when the dialog is shown, so looking up its children earlier finds nothing.
        setPWD_dialog = new AlertDialog.Builder(getActivity())
                .setView(R.layout.dialog_simple)
                .setCancelable(true)
                .show();
        // The text view, both buttons and their ids come from dialog_simple, so each caller
        // supplies only the message and the positive action.
        TextView text = (TextView) setPWD_dialog.findViewById(R.id.dialog_simple_text);
        text.setText(msg);
        // The positive button runs the caller's listener, which must dismiss through setPWD_dialog
        // itself, while the negative button only dismisses.
        setPWD_dialog.findViewById(R.id.dialog_simple_positive).setOnClickListener(listener);
        setPWD_dialog.findViewById(R.id.dialog_simple_negative).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setPWD_dialog.dismiss();
            }
        });
    }
}
