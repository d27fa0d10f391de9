/*
 * Shows a full-screen, swipeable gallery of one auction good's images, with a description line and
 * an info panel chosen by the good's state. onViewCreated parses the "data" argument with Gson
 * into a BigImageStructure (mStructure). It builds one MatrixImageView page and one dot indicator
 * per image and gives them to GoodPagerAdapter. It then inflates exactly one ViewStub through
 * showRunningAuction, showPendingAuction, showFinishAuction or showClosedAuction. The click
 * handlers in those panels flip the favourite and remind flags on the shared mStructure, and the
 * matching reset*Views method repaints them. mChangeListener keeps the highlighted dot in step
 * with the pager, and uses the pager's edge effects to ask the host activity for the next or
 * previous good.
 */
package com.jalteno.auction.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EdgeEffect;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalteno.auction.R;
import com.jalteno.auction.activity.BigImageActivity;
import com.jalteno.auction.activity.PersonalInfoActivity;
import com.jalteno.auction.activity.message.AbsMsgTeamActivity;
import com.jalteno.auction.model.AuctionPreviewInfo;
import com.jalteno.auction.model.BigImageStructure;
import com.jalteno.auction.utils.BitmapUtils;
import com.jalteno.auction.utils.ImageLoadConfig;
import com.jalteno.auction.utils.LogUtil;
import com.jalteno.auction.utils.NetworkUtils;
import com.jalteno.auction.utils.ShareUtils;
import com.jalteno.auction.utils.ToastUtil;
import com.jalteno.auction.utils.Utils;
import com.jalteno.auction.utils.ViewUtils;
import com.jalteno.auction.views.MatrixImageView;
import com.jalteno.auction.views.MutipleTouchViewPager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads its inputs from the arguments Bundle: EXTRA_GOOD_ID, EXTRA_GROUP_ID, EXTRA_IN_GROUP,
 * "mIdentity" and "data" in onViewCreated, and the START_FROM_ABSTEAM and START_FROM_MYFAVORITE
 * flags later, while the panels are built.
 */
public class BigImageFragment extends BaseFragment {

    /**
     * Bundle keys shared with callers; gotoCurrentFragment fills only the good and group ids, and
     * EXTRA_IN_GROUP defaults to false when absent.
     */
    public static final String EXTRA_GOOD_ID = "EXTRA_GOOD_ID";
    public static final String EXTRA_GROUP_ID = "EXTRA_GROUP_ID";
    public static final String EXTRA_IN_GROUP = "EXTRA_IN_GROUP";

    private ViewPager mViewPager;
    private TextView mDescriptionText;

    /**
     * Parallel arrays sized to mStructure.images.length, so page i and dot i always refer to the
     * same image.
     */
    private MatrixImageView[] mPages;
    private TextView[] mIndicators;

    private String mGroupID;
    private String mGoodID;
    private BigImageStructure mStructure;

    private boolean isInGroup;
    private int mIdentity;

    /**
     * Index of the page currently shown; -1 until onViewCreated has built the pages, which makes
     * onPageSelected ignore early callbacks.
     */
    private int mCurrentSelcet;

    /**
     * Formats the pending auction's start time, which is stored in seconds and multiplied by 1000
     * before formatting, using the device's default time zone.
     */
    private final SimpleDateFormat mStartTimeFormater = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    /**
     * Size handed to BitmapUtils.displayCircularBitmap for the buyer avatar in the finished panel.
     */
    private final int AVATAR_WIDTH_DP = 80;
    /**
     * Assigned in onAttach from the host activity; the page listener calls it when the user drags
     * past either end of the gallery.
     */
    private ChangGoodsImageListener changGoodsImageListener;

    /**
     * The ViewPager's private overscroll effects, read by reflection in onViewCreated; they stay
     * null if the lookup fails, and then swiping past the ends never switches goods.
     */
    EdgeEffect leftEdge;
    EdgeEffect rightEdge;

    /**
     * Kept so the show* methods can find their ViewStub after onViewCreated returns.
     */
    View mRootView;
    private TextView big_image_current_price;
    private TextView big_image_freight;

    /**
     * Adds a BigImageFragment on top of the activity's R.id.content1 container. It does this by
     * creating a new FrameLayout there, giving it a fresh id and using that id as the fragment
     * container.
     */
    public static void gotoCurrentFragment(String goodID,
                                           AuctionPreviewInfo previewInfo, AppCompatActivity activity, BaseFragment targetFragemnt) {
        FrameLayout layout = new FrameLayout(activity);
        ((FrameLayout) activity.findViewById(R.id.content1)).addView(layout);
        // The cast works because addView has already given the child default
        // FrameLayout.LayoutParams; the width and height are then forced to fill the parent.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) layout.getLayoutParams();
        // FragmentTransaction.add locates its container by id, so the new layout needs a unique
        // one before the transaction runs.
        layout.setId(ViewUtils.generateViewId());
        params.height = FrameLayout.LayoutParams.MATCH_PARENT;
        params.width = FrameLayout.LayoutParams.MATCH_PARENT;
        layout.setLayoutParams(params);

        FragmentManager fm = activity.getSupportFragmentManager();
        Bundle args = new Bundle();
        args.putString(EXTRA_GOOD_ID, goodID);
        args.putString(EXTRA_GROUP_ID, String.valueOf(previewInfo.getGroup_id()));
        BigImageFragment bigImageFragment = new BigImageFragment();
        bigImageFragment.setArguments(args);
        // Added to the back stack under the class name so that a back press pops the fragment
        // again.
        fm.beginTransaction().add(layout.getId(), bigImageFragment).addToBackStack(BigImageFragment.class.getName()).commit();
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_big_image, container, false);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Casting to BigImageActivity means that hosting this fragment in any other activity
        // throws ClassCastException at attach time.
        changGoodsImageListener = (BigImageActivity) activity;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A clickable root consumes touches, so taps on empty areas do not reach the views
        // underneath the overlay.
        view.setClickable(true);
        mRootView = view;
        this.mCurrentSelcet = -1;
        mGoodID = getArguments().getString(EXTRA_GOOD_ID);
        mGroupID = getArguments().getString(EXTRA_GROUP_ID);
        isInGroup = getArguments().getBoolean(EXTRA_IN_GROUP, false);
        // A value above 0 makes the resale share button visible in the finished and closed panels.
        mIdentity = getArguments().getInt("mIdentity", 0);
        // JSON text for a BigImageStructure, which is parsed below once the views are found.
        String data = getArguments().getString("data");
        mViewPager = (MutipleTouchViewPager) view.findViewById(R.id.big_image_viewpager);
        mDescriptionText = (TextView) view.findViewById(R.id.big_image_description);

        try {
            // The fields are looked up on the superclass because getDeclaredField searches only
            // the exact class, and MutipleTouchViewPager inherits them. Any failure, including a
            // missing field or a failed cast, is caught and only logged.
            Field fieldleftEdge = mViewPager.getClass().getSuperclass().getDeclaredField(
                    "mLeftEdge");
            Field fieldRightEdge = mViewPager.getClass().getSuperclass().getDeclaredField(
                    "mRightEdge");
            if (fieldleftEdge != null && fieldRightEdge != null) {
                fieldleftEdge.setAccessible(true);
                fieldRightEdge.setAccessible(true);
                leftEdge = (EdgeEffect) fieldleftEdge.get(mViewPager);
                rightEdge = (EdgeEffect) fieldRightEdge.get(mViewPager);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The cancel control closes the gallery through goBack, just as a single tap on an image
        // does.
        view.findViewById(R.id.big_image_cancle).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goBack();
                    }
                });
        LinearLayout mIndicatorContainer = (LinearLayout) view.findViewById(R.id.big_image_indicator);
        // The listener is registered before the adapter is set, so the first onPageSelected that
        // follows setAdapter is already observed.
        mViewPager.addOnPageChangeListener(mChangeListener);
        Gson gson = new Gson();
        // The number of images in the parsed structure decides how many pages and dots are built
        // in the loop below.
        mStructure = gson.fromJson(data.toString(), BigImageStructure.class);
        mPages = new MatrixImageView[mStructure.images.length];
        mIndicators = new TextView[mStructure.images.length];
        // Each page is inflated without a parent because the adapter adds it to the pager later.
        // Each page receives the shared gesture listener and a pager reference, and ImageLoader
        // fills it asynchronously.
        for (int i = 0; i != mPages.length; ++i) {
            mPages[i] = (MatrixImageView) LayoutInflater.from(getActivity()).inflate(R.layout.bigmode_image_layout, null);
            MatrixImageView mImageview = mPages[i];
            mImageview.setImageGetsListener(imageGestureListener);
            mImageview.setViewPager(mViewPager);
            ImageLoader.getInstance().displayImage(
                    NetworkUtils.buildURL(mStructure.images[i], null), mImageview, ImageLoadConfig.INSTANCE.getDefaultGoodImageOptions());
            //init the indicator
            mIndicators[i] = new TextView(getActivity());
            // One bullet character per image serves as its page dot; setIndicatorColor colours it.
            mIndicators[i].setText("●");
            mIndicators[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            // The dot is added first so that getLayoutParams returns the LinearLayout.LayoutParams
            // the container created, which are then given margins.
            mIndicatorContainer.addView(mIndicators[i]);
            LinearLayout.LayoutParams Iparams = (LinearLayout.LayoutParams) mIndicators[i].getLayoutParams();
            // A 3dp margin on each side puts 6dp between neighbouring dots, for example 6px on
            // each side on a density-2 screen.
            Iparams.leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3,
                    getResources().getDisplayMetrics());
            Iparams.rightMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3,
                    getResources().getDisplayMetrics());
            mIndicators[i].setLayoutParams(Iparams);
        }
        // With an empty images array there is no dot to highlight.
        if (mIndicators.length > 0) {
            // Highlights the first dot, matching the page the pager shows after setAdapter.
            setIndicatorColor(0);
        }
        // From here on onPageSelected accepts callbacks and resets the page being left.
        mCurrentSelcet = 0;

        // The adapter is attached only after mPages is filled, because getCount and
        // instantiateItem read the array directly.
        mViewPager.setAdapter(new GoodPagerAdapter());

        // The order is clamped to at least 1 before display, so a value of 0 or -3 appears as 1.
        if (mStructure.auction_order < 1) {
            mStructure.auction_order = 1;
        }
        // The description line is the formatted auction_order string followed directly by the
        // description text.
        mDescriptionText.setText(getString(R.string.auction_order,
                mStructure.auction_order) + mStructure.description);

        // A tap on the short description opens a dialog with the full description, scrollable
        // through ScrollingMovementMethod.
        mDescriptionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Display display = getActivity().getWindowManager().getDefaultDisplay();
                DisplayMetrics dm = new DisplayMetrics();
                display.getMetrics(dm);
                View detailShowView = View.inflate(v.getContext(), R.layout.layer_detail_show, null);
                TextView layer_detail_show_text = (TextView) detailShowView.findViewById(R.id.layer_detail_show_text);
                layer_detail_show_text.setMovementMethod(ScrollingMovementMethod.getInstance());
                layer_detail_show_text.setText(mStructure.description);
                AlertDialog detailShowDlg = new AlertDialog.Builder(v.getContext(), R.style.my_dialog)
                        .setView(detailShowView).setCancelable(true).create();
                // The dialog is shown first and its window attributes are changed and reapplied
                // afterwards, sizing it against the screen height read above.
                detailShowDlg.show();
                WindowManager.LayoutParams lp = detailShowDlg.getWindow().getAttributes();
                // Descriptions under 200 characters get half the screen height, longer ones get
                // half plus a fifth; on a 1920px-tall screen that is 960px versus 960 + 384 =
                // 1344px.
                if (mStructure.description.length() < 200) {
                    lp.height = dm.heightPixels / 2;
                } else {
                    lp.height = dm.heightPixels / 2 + dm.heightPixels / 5;
                }
                detailShowDlg.getWindow().setAttributes(lp);
            }
        });

        // State 0 shows the running panel and 1 the pending panel. State 2 shows the finished
        // panel when Utils.isNameValid accepts the buyer nickname, otherwise the closed panel. Any
        // other state inflates no panel.
        switch (mStructure.state) {
            case 0:
                showRunningAuction();
                break;
            case 1:
                showPendingAuction();
                break;
            case 2:
                if (Utils.isNameValid(mStructure.user_nickname)) {
                    showFinishAuction();
                } else {
                    showClosedAuction();
                }
                break;
        }
    }

    /**
     * Inflates the closed panel, whose only control is the resale share button, offered when
     * mIdentity is above 0.
     */
    private void showClosedAuction() {
        ViewStub stub = (ViewStub) mRootView.findViewById(R.id.auction_info_close_stub);
        View stubView = stub.inflate();
        LinearLayout trans_goods_to_wx = (LinearLayout) stubView.findViewById(R.id.trans_goods_to_wx);
        if (mIdentity > 0) {
            trans_goods_to_wx.setVisibility(View.VISIBLE);
        }

        trans_goods_to_wx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is not cancelable, so only its positive and negative buttons close
                // it. Its views are looked up after show() because the layout passed to setView is
                // inflated when the dialog is shown.
                final AlertDialog alertDialog = new AlertDialog.Builder(BigImageFragment.this.getActivity())
                        .setView(R.layout.dialog_input_price).setCancelable(false).show();
                final EditText input_et = (EditText) alertDialog.findViewById(R.id.input_et);
                alertDialog.findViewById(R.id.dialog_positive).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final String amount = input_et.getText().toString();
                        // An empty entry only shows a toast and leaves the dialog open so the user
                        // can retry.
                        if (TextUtils.isEmpty(amount)) {
                            ToastUtil.showToast(BigImageFragment.this.getActivity(), "请输入转卖价格");
                        } else {
                            int price;
                            try {
                                // Text that is not a plain integer, including decimals and values
                                // beyond int range, parses to -1 and is rejected by the range
                                // check below.
                                price = Integer.parseInt(amount);
                            } catch (NumberFormatException e) {
                                price = -1;
                            }
                            // The accepted range is 0 to 1000000 inclusive; "0" and "1000000"
                            // pass, while "1000001" shows a toast and keeps the dialog open.
                            if (price < 0 || price > 1000000) {
                                ToastUtil.showToast(BigImageFragment.this.getActivity(), "转卖价格应在0~100万元");
                            } else {

                                JSONObject param = new JSONObject();
                                try {
                                    // The price is sent as the typed string rather than the parsed
                                    // int, so "007" is posted as "007".
                                    param.put("price", amount);
                                    param.put("description", mStructure.description);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // Posts the price and description to the good's shareInfo
                                // endpoint. The dialog is dismissed right after the request is
                                // queued, without waiting for the reply.
                                NetworkUtils.getInstance().newPostRequest(BigImageFragment.this.getActivity(), "auctionGood/" + mGoodID + "/shareInfo", param, new NetworkUtils.AuctionJSONObjectHandler(BigImageFragment.this.getActivity()) {

                                    @Override
                                    public void onResponse(final JSONObject data) {
                                        try {
                                            // On success the first image is fetched as a bitmap so
                                            // that it can go into the share. With an empty images
                                            // array the index throws, the catch only logs it, and
                                            // nothing is shared.
                                            ImageLoader.getInstance().loadImage(NetworkUtils.buildURL(mStructure.images[0], null), new ImageLoadingListener() {
                                                @Override
                                                public void onLoadingStarted(String imageUri, View view) {

                                                }

                                                @Override
                                                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                                                }

                                                @Override
                                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                                    // optString yields an empty string when the response
                                                    // has no shareCode, and the share link is then built
                                                    // with nothing after the parameter name.
                                                    String shareCode = data.optString("shareCode");
                                                    String url = "https://www.auction-host.example/share/weBuy.html?shareCode=" + shareCode;
                                                    String description = mStructure.description;

                                                    // Sharing happens only in onLoadingComplete; a
                                                    // failed or cancelled image load leaves the user
                                                    // with no share and no message.
                                                    ShareUtils.shareToWx(BigImageFragment.this.getActivity(), 0, url,
                                                            "请通过示例商城担保交易付款", description, loadedImage);
                                                }

                                                @Override
                                                public void onLoadingCancelled(String imageUri, View view) {

                                                }
                                            });
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                    }

                                    @Override
                                    public void onFailure(int error, String message) {
                                        // A failed request only shows a toast; the dialog has
                                        // already been dismissed by this point.
                                        ToastUtil.showToast(BigImageFragment.this.getActivity(), "创建分享信息失败");
                                    }
                                });
                                alertDialog.dismiss();
                            }
                        }
                    }
                });
                alertDialog.findViewById(R.id.dialog_negative).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                    }
                });

            }
        });


    }

    /**
     * Inflates the finished panel: buyer nickname and final price, the same resale share flow as
     * the closed panel, a favourite toggle and the buyer avatar.
     */
    private void showFinishAuction() {
        ViewStub stub = (ViewStub) mRootView.findViewById(R.id.auction_info_finish_stub);
        final View stubView = stub.inflate();

        ((TextView) stubView.findViewById(R.id.big_image_finished_nickname)).setText("买受人: " +
                (mStructure.user_nickname == null ? "无" : mStructure.user_nickname));
        ((TextView) stubView.findViewById(R.id.big_image_finished_value)).setText("成交价:¥" +
                mStructure.transaction_price);
        final LinearLayout trans_goods_to_wx = (LinearLayout) stubView.findViewById(R.id.trans_goods_to_wx);
        // Paints the favourite icon from the current flag before any click handler can change it.
        resetFinishedViews(stubView);
        if (mIdentity > 0) {
            trans_goods_to_wx.setVisibility(View.VISIBLE);
        }

        trans_goods_to_wx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final AlertDialog alertDialog = new AlertDialog.Builder(BigImageFragment.this.getActivity())
                        .setView(R.layout.dialog_input_price).setCancelable(false).show();
                final EditText input_et = (EditText) alertDialog.findViewById(R.id.input_et);
                alertDialog.findViewById(R.id.dialog_positive).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final String amount = input_et.getText().toString();
                        if (TextUtils.isEmpty(amount)) {
                            ToastUtil.showToast(BigImageFragment.this.getActivity(), "请输入转卖价格");
                        } else {
                            int price;
                            try {
                                price = Integer.parseInt(amount);
                            } catch (NumberFormatException e) {
                                price = -1;
                            }
                            if (price < 0 || price > 1000000) {
                                ToastUtil.showToast(BigImageFragment.this.getActivity(), "转卖价格应在0~100万元");
                            } else {

                                JSONObject param = new JSONObject();
                                try {
                                    param.put("price", amount);
                                    param.put("description", mStructure.description);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // Same request and share sequence as in showClosedAuction,
                                // including dismissing the dialog without waiting for the reply
                                // and skipping the share when the first image fails to load.
                                NetworkUtils.getInstance().newPostRequest(BigImageFragment.this.getActivity(), "auctionGood/" + mGoodID + "/shareInfo", param, new NetworkUtils.AuctionJSONObjectHandler(BigImageFragment.this.getActivity()) {
                                    @Override
                                    public void onResponse(final JSONObject data) {
                                        try {
                                            ImageLoader.getInstance().loadImage(NetworkUtils.buildURL(mStructure.images[0], null), new ImageLoadingListener() {
                                                @Override
                                                public void onLoadingStarted(String imageUri, View view) {

                                                }

                                                @Override
                                                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                                                }

                                                @Override
                                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                                    String shareCode = data.optString("shareCode");
                                                    String url = "https://www.auction-host.example/share/weBuy.html?shareCode=" + shareCode;
                                                    String description = mStructure.description;

                                                    ShareUtils.shareToWx(BigImageFragment.this.getContext(), 0, url,
                                                            "请通过示例商城担保交易付款", description, loadedImage);
                                                }

                                                @Override
                                                public void onLoadingCancelled(String imageUri, View view) {

                                                }
                                            });
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                    }

                                    @Override
                                    public void onFailure(int error, String message) {
                                        ToastUtil.showToast(BigImageFragment.this.getActivity(), "创建分享信息失败");
                                    }
                                });
                                alertDialog.dismiss();
                            }
                        }
                    }
                });
                alertDialog.findViewById(R.id.dialog_negative).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                    }
                });

            }
        });

        ((View) stubView.findViewById(R.id.big_image_finished_fav_image)
                .getParent()).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener sits on the icon's parent so the whole icon-and-label area
                        // reacts. It sends the toggled value 1 - is_favorite, so a current 0 is
                        // sent as 1 and vice versa.
                        try {
                            NetworkUtils.getInstance().newPostRequest(BigImageFragment.this, "good/collect",
                                    new JSONObject().put("auction_good_id", mStructure.goodID)
                                            .put("is_favorite", 1 - mStructure.is_favorite),
                                    new NetworkUtils.AuctionJSONObjectHandler(getActivity()) {

                                        @Override
                                        public void onResponse(JSONObject data) {
                                        }
                                    });
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The local flag flips and repaints immediately, without waiting for the
                        // server reply, whose onResponse does nothing here.
                        mStructure.is_favorite = 1 - mStructure.is_favorite;
                        resetFinishedViews(stubView);
                    }
                });

        ImageView userAvatar = (ImageView) stubView.findViewById(
                R.id.big_image_finished_user_avatar);
        String avatarUrl = mStructure.user_favicon;
        // Shows a circular avatar when Utils.isImgUrlValid accepts the URL, otherwise the bundled
        // default user image.
        if (Utils.isImgUrlValid(avatarUrl)) {
            BitmapUtils.displayCircularBitmap(avatarUrl, userAvatar, AVATAR_WIDTH_DP);
        } else {
            userAvatar.setImageResource(R.drawable.default_user);
        }
        userAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The profile screen opens only when the structure carries a buyer id; otherwise
                // the tap does nothing.
                if (mStructure.user_id != null) {
                    Intent intent = new Intent(getActivity(), PersonalInfoActivity.class);
                    intent.putExtra("uid", mStructure.user_id);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Inflates the running panel with the current price, buyer commission, optional freight, a
     * favourite toggle and a join-team button.
     */
    private void showRunningAuction() {
        ViewStub stub = (ViewStub) mRootView.findViewById(R.id.auction_info_running_stub);
        final View stubView = stub.inflate();

        mDescriptionText.setText(getString(R.string.auction_order,
                mStructure.auction_order) + mStructure.description);
        big_image_current_price = ((TextView) stubView.findViewById(R.id.big_image_current_price));
        big_image_current_price.setText("当前价:" + mStructure.price);

        // commission_percent is a fraction kept as a string and multiplied by 100 for display, so
        // "0.05" is shown through Utils.formatFloatNumber as about 5%. An empty string shows 0%.
        if (mStructure.commission_percent.equals("")) {
            ((TextView) stubView.findViewById(R.id.big_image_running_commission_percent))
                    .setText("买方佣金：0%");
        } else {
            ((TextView) stubView.findViewById(R.id.big_image_running_commission_percent))
                    .setText("买方佣金：" +
                            Utils.formatFloatNumber(Float.parseFloat(mStructure.commission_percent) * 100)
                            + "%");
        }
        // Freight appears only when the caller set START_FROM_ABSTEAM. pay_freight_after_receive
        // == 1 shows the pay-on-delivery text; any other value shows the freight amount.
        if (getArguments().getBoolean("START_FROM_ABSTEAM", false)) {
            stubView.findViewById(R.id.big_image_running_freight).setVisibility(View.VISIBLE);
            if (mStructure.pay_freight_after_receive == 1) {
                ((TextView) stubView.findViewById(R.id.big_image_running_freight)).setText("运费：到付");
            } else {
                ((TextView) stubView.findViewById(R.id.big_image_running_freight)).setText("运费：" + mStructure.freight);
            }
        }
        resetRunningViews(stubView);
        ((View) stubView.findViewById(R.id.big_image_running_fav_image)
                .getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the pending and finished panels, the flag flips and repaints only after
                // the server confirms the change.
                try {
                    NetworkUtils.getInstance().newPostRequest(BigImageFragment.this, "good/collect",
                            new JSONObject().put("auction_good_id", mStructure.goodID)
                                    .put("is_favorite", 1 - mStructure.is_favorite),
                            new NetworkUtils.AuctionJSONObjectHandler(getActivity()) {

                                @Override
                                public void onResponse(JSONObject data) {
                                    mStructure.is_favorite = 1 - mStructure.is_favorite;
                                    resetRunningViews(stubView);
                                }

                                @Override
                                public void onFailure(int error, String message) {
                                    // The flag has not flipped on failure, so is_favorite == 1
                                    // means an unfavourite was attempted and the cancel-failed
                                    // message is chosen; 0 means a favourite was attempted.
                                    int res = mStructure.is_favorite == 1 ?
                                            R.string.cancel_favorite_good_failed : R.string.favorite_good_failed;
                                    ToastUtil.showToast(getActivity(), res);
                                }
                            });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        Button joinButton = (Button) stubView.findViewById(R.id.big_image_running_button);
        // The join button is hidden inside a group and when opened from the favourites list.
        // Otherwise a tap with a known group id opens the team screen with request code 3 and then
        // closes this fragment.
        if (isInGroup || getArguments().getBoolean("START_FROM_MYFAVORITE", false)) {
            //到收藏界面跳转过来的和来自拍卖团队的隐藏【进入团队】按钮；
            joinButton.setVisibility(View.GONE);
        } else if (!isInGroup) {
            joinButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mGroupID != null) {
                        Intent intent = new Intent(getActivity(), AbsMsgTeamActivity.class);
                        intent.putExtra("group_id", mGroupID);
                        startActivityForResult(intent, 3);
                        goBack();
                    }
                }
            });
        }
    }

    /**
     * Inflates the pending panel with start price, start time, commission, freight, a favourite
     * toggle and a reminder toggle.
     */
    private void showPendingAuction() {
        ViewStub stub = (ViewStub) mRootView.findViewById(R.id.auction_info_soon_stub);
        final View stubView = stub.inflate();

        big_image_freight = (TextView) stubView.findViewById(R.id.big_image_freight);

        ((TextView) stubView.findViewById(R.id.big_image_start_price)).setText("起拍价：" +
                mStructure.start_price);
        ((TextView) stubView.findViewById(R.id.big_image_start_time)).setText("开拍时间：" +
                mStartTimeFormater.format(new Date(Long.parseLong(mStructure.start_time) * 1000)));
        // Same commission rule as the running panel: an empty string shows 0%, otherwise the
        // fraction is multiplied by 100.
        if (mStructure.commission_percent.equals("")) {
            ((TextView) stubView.findViewById(R.id.big_image_commission_percent))
                    .setText("买方佣金：0%");
        } else {
            ((TextView) stubView.findViewById(R.id.big_image_commission_percent))
                    .setText("买方佣金：" +
                            Utils.formatFloatNumber(Float.parseFloat(mStructure.commission_percent) * 100)
                            + "%");
        }
        if (mStructure.pay_freight_after_receive == 1) {
            big_image_freight.setText("运费：到付");
        } else {
            big_image_freight.setText("运费：" + mStructure.freight);
        }
        // Paints both toggles from the current flags before their listeners are attached.
        resetPendingViews(stubView);
        ((View) stubView.findViewById(R.id.big_image_fav_image).getParent()).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            NetworkUtils.getInstance().newPostRequest(BigImageFragment.this, "good/collect",
                                    new JSONObject().put("auction_good_id", mStructure.goodID)
                                            .put("is_favorite", 1 - mStructure.is_favorite),
                                    new NetworkUtils.AuctionJSONObjectHandler(
                                            getActivity()) {

                                        @Override
                                        public void onResponse(JSONObject data) {
                                        }
                                    });
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // As in the finished panel, the favourite flag flips and repaints at once,
                        // whatever the server later replies.
                        mStructure.is_favorite = 1 - mStructure.is_favorite;
                        resetPendingViews(stubView);
                    }
                });
        /**点击提醒按钮*/
        ((View) stubView.findViewById(R.id.big_image_alert_image).getParent()).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Sends the toggled reminder value; the local flag, the toast and the
                            // repaint all wait for a successful response.
                            NetworkUtils.getInstance().newPostRequest(BigImageFragment.this, "good/remind",
                                    new JSONObject()
                                            .put("is_remind", 1 - mStructure.is_remind)
                                            .put("auction_good_id", mStructure.goodID),
                                    new NetworkUtils.AuctionJSONObjectHandler(
                                            getActivity()) {

                                        @Override
                                        public void onResponse(JSONObject data) {
                                            // Parsed as (1 - is_remind) == 1, which holds when the
                                            // old value was 0. For example, 0 means reminding was
                                            // just turned on and the "on" message is shown; the
                                            // flag then becomes 1.
                                            int res = 1 - mStructure.is_remind == 1 ?
                                                    R.string.auction_remind_on : R.string.auction_remind_off;
                                            ToastUtil.showToast(getActivity(), res);
                                            mStructure.is_remind = 1 - mStructure.is_remind;
                                            resetPendingViews(stubView);
                                        }
                                    });
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Repaints the pending panel's toggles: a flag equal to 1 tints the icon with
     * big_image_primary in MULTIPLY mode and colours the label the same. Any other value clears
     * the tint and turns the label white.
     */
    private void resetPendingViews(View view) {
        if (mStructure.is_favorite == 1) {
            ((ImageView) view.findViewById(R.id.big_image_fav_image)).setColorFilter(
                    getResources().getColor(R.color.big_image_primary), PorterDuff.Mode.MULTIPLY
            );
            ((TextView) view.findViewById(R.id.big_image_fav_text)).setTextColor(getResources().getColor(
                    R.color.big_image_primary));
        } else {
            ((ImageView) view.findViewById(R.id.big_image_fav_image)).clearColorFilter();
            ((TextView) view.findViewById(R.id.big_image_fav_text)).setTextColor(getResources().getColor(
                    android.R.color.white));
        }
        if (mStructure.is_remind == 1) {
            ((ImageView) view.findViewById(R.id.big_image_alert_image)).setColorFilter(
                    getResources().getColor(R.color.big_image_primary), PorterDuff.Mode.MULTIPLY
            );
            ((TextView) view.findViewById(R.id.big_image_alert_text)).setTextColor(getResources().getColor(
                    R.color.big_image_primary));
        } else {
            ((ImageView) view.findViewById(R.id.big_image_alert_image)).clearColorFilter();
            ((TextView) view.findViewById(R.id.big_image_alert_text)).setTextColor(getResources().getColor(
                    android.R.color.white));
        }
    }

    /**
     * Applies the same 1-means-on colouring rule to the running panel's favourite toggle.
     */
    private void resetRunningViews(View view) {
        if (mStructure.is_favorite == 1) {
            ((ImageView) view.findViewById(R.id.big_image_running_fav_image)).setColorFilter(
                    getResources().getColor(R.color.big_image_primary), PorterDuff.Mode.MULTIPLY
            );
            ((TextView) view.findViewById(R.id.big_image_running_fav_text)).setTextColor(getResources().getColor(
                    R.color.big_image_primary));
        } else {
            ((ImageView) view.findViewById(R.id.big_image_running_fav_image)).clearColorFilter();
            ((TextView) view.findViewById(R.id.big_image_running_fav_text)).setTextColor(getResources().getColor(
                    android.R.color.white));
        }
    }

    /**
     * Applies the same 1-means-on colouring rule to the finished panel's favourite toggle.
     */
    private void resetFinishedViews(View view) {
        if (mStructure.is_favorite == 1) {
            ((ImageView) view.findViewById(R.id.big_image_finished_fav_image)).setColorFilter(
                    getResources().getColor(R.color.big_image_primary), PorterDuff.Mode.MULTIPLY
            );
            ((TextView) view.findViewById(R.id.big_image_finished_fav_text)).setTextColor(getResources().getColor(
                    R.color.big_image_primary));
        } else {
            ((ImageView) view.findViewById(R.id.big_image_finished_fav_image)).clearColorFilter();
            ((TextView) view.findViewById(R.id.big_image_finished_fav_text)).setTextColor(getResources().getColor(
                    android.R.color.white));
        }
    }

    /**
     * Greys every dot and then whitens the one at nth, so exactly one dot is highlighted; nth must
     * be a valid index into mIndicators.
     */
    private void setIndicatorColor(int nth) {
        for (TextView tv : mIndicators) {
            tv.setTextColor(getActivity().getResources().getColor(R.color.text_gray));
        }
        mIndicators[nth].setTextColor(getActivity().getResources().getColor(R.color.white));
    }

    /**
     * Serves the pre-built pages rather than creating views on demand. Each page object is the
     * view itself, so isViewFromObject compares identity, and destroyItem only detaches a view
     * that stays in mPages for reuse.
     */
    private class GoodPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Reports 0 before mPages exists, so an adapter attached early shows no pages.
            return mPages != null ? mPages.length : 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(mPages[position]);
            return mPages[position];
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

    }

    private ViewPager.OnPageChangeListener mChangeListener = new ViewPager.OnPageChangeListener() {
        private int lastState = 0;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Ignores selections until setup has set mCurrentSelcet to 0. After that it calls
            // reset() on the page being left, then records the new position and highlights its
            // dot.
            if (mCurrentSelcet > -1 && mCurrentSelcet < mPages.length) {
                mPages[mCurrentSelcet].reset();
                mCurrentSelcet = position;
                setIndicatorColor(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            LogUtil.i("jade", "onPageScrollStateChanged ,state = " + state);
            // A scroll-state change while an edge effect is still animating means the user dragged
            // past the last or first image. That drag asks the host for the next or previous good,
            // and the two checks run independently.
            if (rightEdge != null && !rightEdge.isFinished()) {
                changGoodsImageListener.showNextGoodBigImage();
            }
            if (leftEdge != null && !leftEdge.isFinished()) {
                changGoodsImageListener.showPreGoodBigImage();
            }
        }
    };

    /**
     * A single tap on an image closes the gallery; long press and downward fling are accepted but
     * do nothing.
     */
    private MatrixImageView.ImageGestureListener imageGestureListener =
            new MatrixImageView.ImageGestureListener() {

                @Override
                public void onImageGestureSingleTapConfirmed() {
                    goBack();
                }

                @Override
                public void onImageGestureLongPress() {

                }

                @Override
                public void onImageGestureFlingDown() {

                }
            };

    /**
     * Implemented by the host activity, which onAttach casts and stores, to move the gallery to
     * the next or previous good.
     */
    public interface ChangGoodsImageListener {
        /*切换下一个商品的大图界面*/
        void showNextGoodBigImage();

        /*切换上一个商品的大图界面*/
        void showPreGoodBigImage();
    }
}
