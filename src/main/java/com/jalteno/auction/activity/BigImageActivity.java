/*
 * Shows the large-image page for one auction good and lets the user step through a list of goods.
 * For each good, showBigImage fetches data from "good/bigpicture" and puts the JSON into a new
 * BigImageFragment that replaces the previous one. The fragment calls back through
 * ChangGoodsImageListener to move to the next or previous id in goodIDs, and goodID tracks the id
 * currently shown. A failed fetch closes the activity.
 */
package com.jalteno.auction.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.jalteno.auction.R;
import com.jalteno.auction.activity.base.TActivity;
import com.jalteno.auction.fragment.BigImageFragment;
import com.jalteno.auction.utils.ActivityProgressUtils;
import com.jalteno.auction.utils.NetworkUtils;
import com.jalteno.auction.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BigImageActivity extends TActivity implements
        BigImageFragment.ChangGoodsImageListener {
    private boolean isFromMyFavorite;
    private boolean isFromAbsTeam;
    private boolean inGroup;
    private String goodID;
    private String groupId;
    private int mIdentity;
    private ArrayList<String> goodIDs;

    /**
     * The int auctionId is sent as a string, and in_group is always true from this starter.
     */
    public static void start(Context context, String receiverid, int identity, int auctionId, ArrayList goodIds) {
        Intent intent = new Intent(context, BigImageActivity.class);
        intent.putExtra("group_id", receiverid);
        intent.putExtra("auctionGood", auctionId + "");
        intent.putExtra("in_group", true);
        intent.putExtra("mIdentity", identity);
        intent.putStringArrayListExtra("bigImageGoodIds", goodIds);
        context.startActivity(intent);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bigimage_layout);
        goodID = getIntent().getStringExtra("auctionGood");
        // Without a supplied list, a one-element list holding the starting id is used, so either
        // step direction reports an end at once.
        if (getIntent().hasExtra("bigImageGoodIds")) {
            goodIDs = getIntent().getStringArrayListExtra("bigImageGoodIds");
        } else {
            goodIDs = new ArrayList<>();
            goodIDs.add(goodID);
        }
        groupId = getIntent().getStringExtra("group_id");
        isFromMyFavorite = getIntent().getBooleanExtra("START_FROM_MYFAVORITE", false);
        isFromAbsTeam = getIntent().getBooleanExtra("START_FROM_ABSTEAM", false);
        inGroup = getIntent().getBooleanExtra("in_group", false);
        mIdentity = getIntent().getIntExtra("mIdentity", 0);
        showBigImage(goodID);
    }

    private void _showNextGoodBigImage() {
        // If goodID is missing from the list, indexOf gives -1. With three ids, -1 is below 2, so
        // the first id is shown next.
        int index = goodIDs.indexOf(goodID);
        if (index >= goodIDs.size()-1){
            ToastUtil.showToast(this,"已经到最后了");
            return;
        }
        goodID = goodIDs.get(index + 1);
        showBigImage(goodID);
    }

    private void _showPreGoodBigImage() {
        // An index of 0, or -1 when goodID is not in the list, shows a toast and keeps the current
        // image.
        int index = goodIDs.indexOf(goodID);
        if (index <= 0){
            ToastUtil.showToast(this,"已经到第一个了");
            return;
        }
        goodID = goodIDs.get(index - 1);
        showBigImage(goodID);
    }

    /**
     * The goodID parameter shadows the field; the step methods update the field first and then
     * pass it in.
     */
    private void showBigImage(String goodID) {
        // Built before the request and captured by the handler, which adds the response as "data"
        // once it arrives.
        final Bundle args = new Bundle();
        args.putBoolean("START_FROM_MYFAVORITE", isFromMyFavorite);
        args.putBoolean("START_FROM_ABSTEAM", isFromAbsTeam);
        args.putString("EXTRA_GOOD_ID", goodID);
        args.putString("EXTRA_GROUP_ID", groupId);
        args.putBoolean("EXTRA_IN_GROUP", inGroup);
        args.putInt("mIdentity", mIdentity);

        ActivityProgressUtils.showProgress(this);
        Map<String, String> param = new HashMap<>();
        param.put("auction_good_id", goodID);
        NetworkUtils.getInstance().newGetRequest(null, "good/bigpicture", param, new NetworkUtils.AuctionJSONObjectHandler(this) {
            @Override
            public void onResponse(JSONObject data) throws JSONException {
                ActivityProgressUtils.hideProgress(BigImageActivity.this);
                args.putString("data", data.toString());
                BigImageFragment fragment = new BigImageFragment();
                fragment.setArguments(args);
                // replace keeps only one image fragment in the container at a time.
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.big_image_content, fragment)
                        .commit();
            }

            @Override
            public void onFailure(int code, String msg) {
                // The superclass handles the failure first; then the spinner is hidden and the
                // screen closes.
                super.onFailure(code, msg);
                ActivityProgressUtils.hideProgress(BigImageActivity.this);
                finish();
            }
        });
    }

    @Override
    public void showNextGoodBigImage() {
        _showNextGoodBigImage();
    }

    @Override
    public void showPreGoodBigImage() {
        _showPreGoodBigImage();
    }
}
