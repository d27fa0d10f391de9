/*
 * Shows the large pictures of one auction good in a swipeable pager, with one dot indicator per
 * picture and a tappable description. onCreate reads the good id from the intent, binds the views
 * to an adapter that is still empty, then requests good/bigpicture. The response builds one
 * zoomable image view and one dot per picture into two parallel arrays and starts each image
 * download. Only then does it tell the adapter about the new pages. A single tap, a long press or
 * a downward fling on a picture, the Back key, or a failed request closes the screen.
 */
package com.jalteno.auction.activity.find;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalteno.auction.R;
import com.jalteno.auction.activity.WebViewActivity;
import com.jalteno.auction.activity.base.TActivity;
import com.jalteno.auction.model.BigImageStructure;
import com.jalteno.auction.utils.NetworkUtils;
import com.jalteno.im.ui.ImageGestureListener;
import com.jalteno.im.ui.MultiTouchZoomableImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Shows the large pictures of an auction good
 */
public class FindWatchPictureActivity extends TActivity {
    /**
     * Read once in onParseIntent, before any request, and sent as auction_good_id.
     */
    private String mAuctionGoodId;
    private ViewPager mViewPager;
    private LinearLayout mIndicatorContainer;
    private TextView mTextView;
    private Button view_preview;
    /**
     * Indexed like the image views, so dot i belongs to page i; it stays null until the response
     * arrives.
     */
    private ImageView[] mIndicators;
    /**
     * Built in the response; the adapter adds and removes these same views and never creates its
     * own.
     */
    private MultiTouchZoomableImageView[] mMultiTouchZoomableImageViewPagers;

    /**
     * The parsed response. Its images array fixes the page count, and its description fills the
     * text view and the dialog.
     */
    private BigImageStructure mStructure;

    public static void start(Context context, String auction_good_id) {
        Intent intent = new Intent();
        intent.putExtra("auction_good", auction_good_id);
        intent.setClass(context, FindWatchPictureActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before setImageView, which sends the id stored here.
        onParseIntent();

        setContentView(R.layout.find_watch_picture);
        findViews();

        setImageView();
    }

    private void onParseIntent() {
        // id of the auction good
        mAuctionGoodId = getIntent().getStringExtra("auction_good");
    }

    private void findViews() {
        mViewPager = (ViewPager) findViewById(R.id.abs_msg_team_watch_picture_viewpager);
        mIndicatorContainer = (LinearLayout) findViewById(R.id.abs_msg_team_watch_picture_viewpager_indicator);
        mTextView = (TextView) findViewById(R.id.abs_msg_team_watch_picture_description);
        view_preview = (Button) findViewById(R.id.view_preview);

     // 概览
        view_preview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FindWatchPictureActivity.this, WebViewActivity.class);
                // Opens WebViewActivity with no extras.
                startActivity(intent);
            }
        });

        // The adapter reports zero pages until the image array exists, so the pager starts out
        // empty.
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.setCurrentItem(0, false);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Pages exist only once the response has filled mIndicators, so this call finds
                // the dot array in place.
                setIndicatorColor(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void setImageView() {
        Map<String, String> param = new HashMap<>();
        param.put("auction_good_id", mAuctionGoodId);

        NetworkUtils.getInstance().newGetRequest(null, "good/bigpicture",
                param, new NetworkUtils.AuctionJSONObjectHandler(this) {

                    @Override
                    public void onResponse(JSONObject data) {
                        Gson gson = new Gson();
                        mStructure = gson.fromJson(data.toString(),
                                BigImageStructure.class);
                        // Both arrays take the picture count; with zero pictures the loop below
                        // does nothing and the pager stays empty.
                        mMultiTouchZoomableImageViewPagers = new MultiTouchZoomableImageView[mStructure.images.length];
                        mIndicators = new ImageView[mStructure.images.length];

                        for (int i = 0; i != mMultiTouchZoomableImageViewPagers.length; i++) {

                            mMultiTouchZoomableImageViewPagers[i] = new MultiTouchZoomableImageView(
                                    FindWatchPictureActivity.this);
                            // Left and right flings do nothing here; the other three gestures
                            // close the screen.
                            mMultiTouchZoomableImageViewPagers[i].setImageGestureListener(new ImageGestureListener() {

                                @Override
                                public void onImageGestureSingleTapConfirmed() {
                                    FindWatchPictureActivity.this.finish();
                                }

                                @Override
                                public void onImageGestureLongPress() {
                                    FindWatchPictureActivity.this.finish();
                                }

                                @Override
                                public void onImageGestureFlingDown() {
                                    FindWatchPictureActivity.this.finish();
                                }

                                @Override
                                public void onImageGestureFlingLeft() {

                                }

                                @Override
                                public void onImageGestureFlingRight() {

                                }
                            });

                            // A final copy of the loop counter, so each download callback, which
                            // runs later, updates the view of its own picture.
                            final int index = i;
                            // NetworkUtils.buildURL turns each picture path into a URL. The
                            // download does not bind to a view; the callbacks below write into the
                            // array slot.
                            ImageLoader.getInstance().loadImage(NetworkUtils.buildURL(mStructure.images[i], null),
                                    new ImageLoadingListener() {

                                        @Override
                                        public void onLoadingStarted(String imageUri, View view) {
                                            // The default good picture is shown as the background
                                            // while the image loads, and again after a failure or
                                            // a cancel.
                                            mMultiTouchZoomableImageViewPagers[index]
                                                    .setBackgroundDrawable(getResources().getDrawable(R.drawable.auction_good_default));
                                        }

                                        @Override
                                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                            mMultiTouchZoomableImageViewPagers[index]
                                                    .setBackgroundDrawable(getResources().getDrawable(R.drawable.auction_good_default));
                                        }

                                        @Override
                                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                            mMultiTouchZoomableImageViewPagers[index].setImageBitmap(loadedImage);
                                            // Clears the placeholder background now that the
                                            // bitmap is shown.
                                            mMultiTouchZoomableImageViewPagers[index].setBackgroundResource(0);
                                        }

                                        @Override
                                        public void onLoadingCancelled(String imageUri, View view) {
                                            mMultiTouchZoomableImageViewPagers[index]
                                                    .setBackgroundDrawable(getResources().getDrawable(R.drawable.auction_good_default));
                                        }
                                    });

                            // Indicator
                            mIndicators[i] = new ImageView(
                                    FindWatchPictureActivity.this);
                            // The dot is added to its parent before its layout params are read. A
                            // view gets LinearLayout.LayoutParams only when it is added, and
                            // before that getLayoutParams returns null.
                            mIndicatorContainer.addView(mIndicators[i]);

                            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mIndicators[i]
                                    .getLayoutParams();

                            // The size is 10 raw pixels, while the margins are converted from 3dp.
                            // On a screen of density 2.0, each margin comes to 6 pixels.
                            lp.width = 10;
                            lp.height = 10;
                            lp.leftMargin = (int) TypedValue.applyDimension(
                                    TypedValue.COMPLEX_UNIT_DIP, 3,
                                    getResources().getDisplayMetrics());
                            lp.rightMargin = (int) TypedValue.applyDimension(
                                    TypedValue.COMPLEX_UNIT_DIP, 3,
                                    getResources().getDisplayMetrics());

                            mIndicators[i].setLayoutParams(lp);
                            // Runs on each pass with the same values; with zero pictures, the
                            // description and its click listener are never set.
                            mTextView.setText(mStructure.description);

                            mTextView.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    Display display = getWindowManager()
                                            .getDefaultDisplay();
                                    DisplayMetrics dm = new DisplayMetrics();
                                    display.getMetrics(dm);
                                    View view = View.inflate(v.getContext(),
                                            R.layout.layer_detail_show, null);
                                    TextView textView = (TextView) view
                                            .findViewById(R.id.layer_detail_show_text);
                                    textView.setMovementMethod(ScrollingMovementMethod
                                            .getInstance());
                                    textView.setText(mStructure.description);
                                    final AlertDialog myDialog = new AlertDialog.Builder(v.getContext(), R.style.my_dialog)
                                            .setView(view).setCancelable(true)
                                            .create();
                                    myDialog.show();
                                    // The height is changed after show and written back through
                                    // setAttributes.
                                    WindowManager.LayoutParams attributes = myDialog
                                            .getWindow().getAttributes();
                                    // Under 200 characters, the dialog takes a third of the screen
                                    // height. Otherwise it takes half plus a fifth, each part
                                    // rounded down. On a 1920-pixel screen this gives 640, or 960
                                    // + 384 = 1344 pixels.
                                    if (mStructure.description.length() < 200)
                                        attributes.height = dm.heightPixels / 3;
                                    else
                                        attributes.height = dm.heightPixels / 2 + dm.heightPixels / 5;
                                    myDialog.getWindow().setAttributes(attributes);
                                }
                            });

                        }

                        // Marks the first dot at the start; the guard skips this when there are no
                        // pictures.
                        if (mIndicators.length > 0) setIndicatorColor(0);
                        // Only from here does getCount return the picture count, so the pager now
                        // builds its pages.
                        mPagerAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(int statusCode, String reason) {
                        super.onFailure(statusCode, reason);
                        // After the handler's own failure handling, the screen closes.
                        FindWatchPictureActivity.this.finish();
                    }
                });
    }

    /**
     * Resets every dot to unpressed, then marks dot nth; nth must be a valid index into
     * mIndicators.
     */
    private void setIndicatorColor(int nth) {
        for (ImageView v : mIndicators) {
            v.setImageResource(R.drawable.oval_unpressed);
        }
        mIndicators[nth].setImageResource(R.drawable.oval_pressed);
    }

    private PagerAdapter mPagerAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            // Zero until the response builds the view array.
            return mMultiTouchZoomableImageViewPagers == null ? 0
                    : mMultiTouchZoomableImageViewPagers.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so an identity check is
            // enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Adds the prebuilt view for this position. destroyItem detaches it, but the array
            // keeps it, so the same view is added again when its page returns.
            container.addView(mMultiTouchZoomableImageViewPagers[position]);
            return mMultiTouchZoomableImageViewPagers[position];
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = true;
        // Back finishes the screen and reports the key as handled; every other key goes to the
        // superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }
}
