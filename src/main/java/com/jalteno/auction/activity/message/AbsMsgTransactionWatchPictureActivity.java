/*
 * Shows the large pictures of one auction good in a swipeable pager, with one dot per picture and
 * a description text. start() passes the good id, onCreate reads it, sets up an initially empty
 * pager, and then requests "good/bigpicture". The response builds one zoomable view and one dot
 * for each image, starts an async load for each picture, and then tells the pager adapter to
 * refresh. The pages array and the dots array share an index: entry i in each belongs to image i.
 * A single tap, a downward fling, a long press, the back key and a failed request each close the
 * screen.
 */
package com.jalteno.auction.activity.message;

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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalteno.auction.R;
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
 * 查看交易大图
 */

public class AbsMsgTransactionWatchPictureActivity extends TActivity {
    private ViewPager mViewPager;
    private LinearLayout mIndicatorContainer;
    private TextView mTextView;
    private String mAuctionGoodId;
    /**
     * Null until the response arrives. Page-selection callbacks only happen once pages exist, and
     * pages only exist after this array has been filled.
     */
    private ImageView[] mIndicators;
    /**
     * Prebuilt pages handed to the adapter. getCount reads its length and returns 0 while it is
     * null.
     */
    private MultiTouchZoomableImageView[] mMultiTouchZoomableImageViewPagers;
    /**
     * The parsed response, kept so the description click dialog can read the full text later.
     */
    private BigImageStructure mStructure;
    /**
     * The extra key "auction_good" must match the key read in onParseIntent.
     */
    public static void start(Context context, String auction_good_id) {
        Intent intent = new Intent();
        intent.putExtra("auction_good", auction_good_id);
        intent.setClass(context, AbsMsgTransactionWatchPictureActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setImageView because the request needs mAuctionGoodId.
        onParseIntent();
        setContentView(R.layout.activity_abs_msg_team_watch_picture);
        findViews();
        setImageView();
    }

    private void onParseIntent() {
        Intent intent = getIntent();
        mAuctionGoodId = intent.getStringExtra("auction_good");
    }

    private void findViews() {
        mViewPager = findViewById(R.id.abs_msg_team_watch_picture_viewpager);
        mIndicatorContainer = findViewById(R.id.abs_msg_team_watch_picture_viewpager_indicator);
        mTextView = findViewById(R.id.abs_msg_team_watch_picture_description);
        // The adapter is attached while the pages array is still null, so the pager starts with
        // zero pages until notifyDataSetChanged runs.
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.setCurrentItem(0, false);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the highlighted dot in step with the page the user swiped to.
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
        // A GET request with the single parameter auction_good_id. The handler below runs on
        // success or on failure.
        NetworkUtils.getInstance().newGetRequest(null,
                "good/bigpicture",
                param,
                new NetworkUtils.AuctionJSONObjectHandler(this) {
                    @Override
                    public void onResponse(JSONObject data) {
                        Gson gson = new Gson();
                        mStructure = gson.fromJson(data.toString(), BigImageStructure.class);
                        // Both arrays are sized from the image count. Zero images give an empty
                        // pager and no dots.
                        mMultiTouchZoomableImageViewPagers = new MultiTouchZoomableImageView[mStructure.images.length];
                        mIndicators = new ImageView[mStructure.images.length];
                        for (int i = 0; i != mMultiTouchZoomableImageViewPagers.length; ++i) {
                            mMultiTouchZoomableImageViewPagers[i] = new MultiTouchZoomableImageView(AbsMsgTransactionWatchPictureActivity.this);
                            // Left and right flings do nothing here, so horizontal swipes are left
                            // to the pager. Taps, downward flings and long presses close the
                            // screen.
                            mMultiTouchZoomableImageViewPagers[i].setImageGestureListener(new ImageGestureListener() {
                                @Override
                                public void onImageGestureSingleTapConfirmed() {
                                    finish();
                                }

                                @Override
                                public void onImageGestureFlingDown() {
                                    finish();
                                }

                                @Override
                                public void onImageGestureFlingLeft() {
                                }

                                @Override
                                public void onImageGestureFlingRight() {
                                }

                                @Override
                                public void onImageGestureLongPress() {
                                    finish();
                                }
                            });

                            // A final copy of i, so the loader callbacks write to the page they
                            // were started for.
                            final int index = i;
                            // The load is asynchronous. The placeholder is shown as the background
                            // while loading and after a failure or cancel. On success the bitmap
                            // is set and setBackgroundResource(0) removes the placeholder.
                            ImageLoader.getInstance().loadImage(NetworkUtils.buildURL(mStructure.images[i],null), new ImageLoadingListener() {
                                @Override
                                public void onLoadingStarted(String imageUri, View view) {
                                    mMultiTouchZoomableImageViewPagers[index].setBackgroundDrawable(getResources().getDrawable(R.drawable.auction_good_default));
                                }

                                @Override
                                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                    mMultiTouchZoomableImageViewPagers[index].setBackgroundDrawable(getResources().getDrawable(R.drawable.auction_good_default));
                                }

                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                    mMultiTouchZoomableImageViewPagers[index].setImageBitmap(loadedImage);
                                    mMultiTouchZoomableImageViewPagers[index].setBackgroundResource(0);
                                }

                                @Override
                                public void onLoadingCancelled(String imageUri, View view) {
                                    mMultiTouchZoomableImageViewPagers[index].setBackgroundDrawable(getResources().getDrawable(R.drawable.auction_good_default));
                                }
                            });
                            mIndicators[i] = new ImageView(AbsMsgTransactionWatchPictureActivity.this);
                            // The dot is added first because addView gives it default LinearLayout
                            // params. Reading getLayoutParams before adding would return none to
                            // cast.
                            mIndicatorContainer.addView(mIndicators[i]);
                            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mIndicators[i].getLayoutParams();
                            // Width and height are 10 raw pixels, while the margins are 3dp
                            // converted to pixels. For example, at density 2.0 each margin is 6px.
                            params.width = 10;
                            params.height = 10;
                            params.leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
                            params.rightMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
                            mIndicators[i].setLayoutParams(params);
                            // This sits inside the per-image loop, so the same text and listener
                            // are set once per image. The result equals setting them once.
                            mTextView.setText(mStructure.description);
                            mTextView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Screen height is read here to size the dialog below.
                                    final Display surface = getWindowManager().getDefaultDisplay();
                                    DisplayMetrics d = new DisplayMetrics();
                                    surface.getMetrics(d);
                                    View view = View.inflate(v.getContext(), R.layout.layer_detail_show, null);
                                    TextView textView = (TextView) view
                                            .findViewById(R.id.layer_detail_show_text);
                                    // Scrolling lets long text fit inside the fixed dialog height.
                                    textView.setMovementMethod(ScrollingMovementMethod
                                            .getInstance());
                                    textView.setText(mStructure.description);
                                    AlertDialog dialog = new AlertDialog.Builder(v.getContext(),R.style.my_dialog).setView(view).setCancelable(true).create();
                                    dialog.show();
                                    // Attributes are changed after show(), when the dialog window
                                    // exists, and then written back.
                                    WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
                                    // Fewer than 200 characters gives one third of the screen
                                    // height; otherwise 1/2 plus 1/5, each with integer division.
                                    // For example, at 1920px that is 640 or 960+384=1344.
                                    if (mStructure.description.length() < 200) {
                                        p.height = d.heightPixels / 3;
                                    } else {
                                        p.height = d.heightPixels / 2 + d.heightPixels / 5;
                                    }
                                    dialog.getWindow().setAttributes(p);
                                }
                            });
                        }
                        // Skipped for zero images, because setIndicatorColor(0) on an empty array
                        // would index out of bounds.
                        if (mIndicators.length > 0) {
                            setIndicatorColor(0);
                        }
                        // Makes the pager re-read getCount and instantiate the newly built pages.
                        mPagerAdapter.notifyDataSetChanged();

                    }

                    @Override
                    public void onFailure(int errno, String err) {
                        super.onFailure(errno, err);
                        // Closes the screen because there is nothing to show without the response.
                        finish();
                    }
                });
    }

    /**
     * Resets every dot to unpressed, then marks only the given index. The index must be within
     * mIndicators.
     */
    private void setIndicatorColor(int index) {
        for(ImageView iv : mIndicators) {
            iv.setImageResource(R.drawable.oval_unpressed);
        }
        mIndicators[index].setImageResource(R.drawable.oval_pressed);
    }

    /**
     * Each page object is the prebuilt view itself, so isViewFromObject is an identity check.
     * destroyItem only detaches the view; it stays in the array and is re-added when the page
     * returns.
     */
    private PagerAdapter mPagerAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return mMultiTouchZoomableImageViewPagers == null ? 0 : mMultiTouchZoomableImageViewPagers.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(mMultiTouchZoomableImageViewPagers[position]);
            return mMultiTouchZoomableImageViewPagers[position];
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View)object);
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen directly and consumes the event; other keys go to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
