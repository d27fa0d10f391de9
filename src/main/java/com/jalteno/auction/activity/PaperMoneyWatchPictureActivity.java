/*
 * Full-screen pager over the image URL list passed in. It opens at the given index and returns the
 * viewed index halved, because the list holds two images per entry. onCreate must set up the pager
 * and read the extras before calling getImagesDate, which creates one GestureBaseImageView2 per
 * URL and refreshes the adapter so its count goes from zero to the URL count. setImages loads only
 * the selected page's image, and each page change may cancel the load on the page just left. The
 * back key and a tap on an image both set the result and finish; recycleBitmap, run on back and in
 * onDestroy, empties the caches and clears the views.
 */
package com.jalteno.auction.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.jalteno.auction.R;
import com.jalteno.auction.activity.base.TActivity;
import com.jalteno.auction.utils.ImageLoadConfig;
import com.jalteno.auction.utils.LogUtil;
import com.jalteno.auction.views.GestureBaseImageView2;
import com.jalteno.im.ui.MultiTouchZoomableImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class PaperMoneyWatchPictureActivity extends TActivity {
	private List<String> imageUrls = new ArrayList<String>();
	public DisplayMetrics mDisplayMetrics;
	private ViewPager mViewPager;
	/**
	 * One view per URL at the same index; the adapter's count is this array's length, or 0 while
	 * it is null.
	 */
	private GestureBaseImageView2[] mMultiTouchZoomableImageViewPagers;
	private int position;
	/**
	 * Page selected before the latest change, used to find which page's load to cancel.
	 */
	private int pre_position;
	public ProgressBar pb;
	private LruCache<String, Bitmap> lruCache;
	private final int CACHE_MAX_SIZE = 1024;

	/**
	 * Ring of five output bitmaps for adjustPhotoRotation, using slot index % 5; reusing a slot
	 * recycles the bitmap already in it.
	 */
	public Bitmap temp_bts[] = new Bitmap[5];
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.paper_money_watch_picture);
		initView();
		mDisplayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
		imageUrls = getIntent().getStringArrayListExtra("paperMoneyImageUrls");
		position = getIntent().getIntExtra("encyclopedia_big_image_in_index", 0);
		pre_position = position;
		// Must run after imageUrls and position are read, because it sizes the view array from the
		// URL list and loads the start image.
		getImagesDate();
		// Comes after getImagesDate so the adapter already reports the pages.
		mViewPager.setCurrentItem(position);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int pos) {
				position = pos;
				// Moving forward, except onto the last page, cancels the load on the page just
				// left; e.g. with 6 URLs, going from 2 to 3 sets pre_position to 2 and cancels
				// view 2's task. The > 0 test means page 0 is never cancelled here.
				if (position > pre_position && position + 1 < imageUrls.size()) {
					pre_position = position - 1;
					if (pre_position > 0) {
						ImageLoader.getInstance().cancelDisplayTask(
								mMultiTouchZoomableImageViewPagers[pre_position]);
					}
				}

				// Moving backward, except onto page 0, cancels the load on the page just left;
				// e.g. going from 3 to 2 cancels view 3.
				if (position < pre_position && position - 1 >= 0) {
					pre_position = position + 1;
					if (pre_position < imageUrls.size())
						ImageLoader.getInstance().cancelDisplayTask(
								mMultiTouchZoomableImageViewPagers[pre_position]);
				}
				// Whatever the branches set, pre_position ends as the new page before that page's
				// image is requested.
				pre_position = position;
				setImages(position);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	
	private void initView() {
		mViewPager = (ViewPager) findViewById(R.id.paper_money_watch_picture_viewpager);
		mViewPager.setAdapter(mAdapter);
		pb = (ProgressBar) findViewById(R.id.paper_money_watch_picture_progress);
	}


	private void getImagesDate() {
		mMultiTouchZoomableImageViewPagers = new GestureBaseImageView2[imageUrls
				.size()];
		for (int i = 0; i < imageUrls.size(); i++) {
			final int index = i;
			mMultiTouchZoomableImageViewPagers[i] = new GestureBaseImageView2(
					this);
			mMultiTouchZoomableImageViewPagers[i]
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							// Halving turns the image index into the entry index, e.g. front 6 and
							// back 7 both give entry 3.
							int p = index / 2;
							intent.putExtra(
									"encyclopedia_big_image_out_index", p);
							setResult(RESULT_OK, intent);
							finish();
						}
					});
		}
		setImages(position);
		// Needed because the adapter was set in initView while the array was still null, so it
		// reported zero pages.
		mAdapter.notifyDataSetChanged();
	}


	/**
	 * The progress bar is shown when loading starts and hidden on success or failure; a failure
	 * also puts the default drawable behind the view. A cancelled load leaves the bar as it is.
	 */
	public void setImages(final int index) {
		ImageLoader.getInstance().displayImage(imageUrls.get(index),
				mMultiTouchZoomableImageViewPagers[index],
				ImageLoadConfig.INSTANCE.getDefaultGoodImageOptions(),
				new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						pb.setVisibility(View.VISIBLE);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						mMultiTouchZoomableImageViewPagers[index]
								.setBackgroundDrawable(getResources()
										.getDrawable(
												R.drawable.auction_good_default));
						pb.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						pb.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
				});
	}

	/**
	 * Scales both axes by screenHight / h, so the result matches the target height and keeps its
	 * aspect ratio; e.g. 800x400 to height 1200 gives scale 3 and 2400x1200. The input is recycled
	 * only when createBitmap returned a different bitmap.
	 */
	public static Bitmap getBitmap(Bitmap bitmap, int screenWidth,
			int screenHight) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();

		Matrix matrix = new Matrix();
		float scale_3 = (float) screenWidth / w;
		float scale = (float) screenHight / h;
		matrix.postScale(scale, scale); // 长和宽放大缩小的比例
		Bitmap resizeBmp = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
		if (bitmap != null && !bitmap.equals(resizeBmp)
				&& !bitmap.isRecycled()) {
			bitmap.recycle();
		}

		return resizeBmp;
	}

	private PagerAdapter mAdapter = new PagerAdapter() {

		@Override
		public int getCount() {
			// Returns 0 until getImagesDate has built the array.
			return mMultiTouchZoomableImageViewPagers == null ? 0
					: mMultiTouchZoomableImageViewPagers.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// recycleBitmap sets slots to null; for such a slot nothing is added and null is
			// returned.
			if (mMultiTouchZoomableImageViewPagers[position] == null) {
				return null;
			} else {
				container.addView(mMultiTouchZoomableImageViewPagers[position]);
			}
			return mMultiTouchZoomableImageViewPagers[position];
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

	};

	public Bitmap adjustPhotoRotation(Bitmap bm, final int orientationDegree,
			int index, MultiTouchZoomableImageView mView) {
		Matrix m = new Matrix();
		LogUtil.e("debug", "mView.getX() =" + mView.getX());
		LogUtil.e("debug", "mView.getY() =" + mView.getY());
		LogUtil.e("debug", "bm.getWidth =" + bm.getWidth());
		LogUtil.e("debug", "bm.getHeight =" + bm.getHeight());
		float x = mView.getX() + bm.getWidth() / 2;
		float y = mView.getY() + bm.getHeight() / 2;

		float s_x = 0.9f;
		float s_y = 0.9f;
		// setRotate followed by preScale means points are scaled by 0.9 first, then rotated about
		// the bitmap centre, then moved by postTranslate.
		m.setRotate(orientationDegree, (float) bm.getWidth() / 2,
				(float) bm.getHeight() / 2);
		m.preScale(s_x, s_y);
		// The shift uses integer division; e.g. a 900-wide, 600-high bitmap moves right by 150 and
		// up by 300 + 112 = 412.
		m.postTranslate(bm.getHeight() / 4, (-bm.getWidth() / 3)
				- (bm.getWidth()/8));
		// The slot is shared with index - 5, so a bitmap returned earlier for that index is
		// recycled here.
		if (temp_bts[index % 5] != null) {
			temp_bts[index % 5].recycle();
			temp_bts[index % 5] = null;
		}

		// The output has swapped dimensions, height by width, matching a quarter turn.
		temp_bts[index % 5] = Bitmap.createBitmap(bm.getHeight(),
				bm.getWidth(), Bitmap.Config.ARGB_8888);
		Paint paint = new Paint();
		Canvas canvas = new Canvas(temp_bts[index % 5]);
		canvas.drawBitmap(bm, m, paint);

		return temp_bts[index % 5];
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// Caches are emptied before the result is set; onDestroy runs recycleBitmap again,
			// when the memory cache entries and view slots are already cleared.
			recycleBitmap();
			Intent intent = new Intent();
			// Same halving as the tap handler, e.g. image 7 returns entry 3.
			int p = position / 2;
			intent.putExtra("encyclopedia_big_image_out_index", p);
			setResult(RESULT_OK, intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		recycleBitmap();
	}

	public void recycleBitmap() {
		LogUtil.i("debug", "PaperMoneyWatchPictureActivity recycleBitmap");
		clearCache();
		Bitmap bitmap = null;
		// For each URL, the bitmap stored under that URL is removed from the image loader's memory
		// cache and recycled. The view slot is then nulled so the adapter adds nothing more.
		for (int i = 0; i < mMultiTouchZoomableImageViewPagers.length; i++) {
			bitmap = ImageLoader.getInstance().getMemoryCache()
					.remove(imageUrls.get(i));
			if (bitmap != null) {
				bitmap.recycle();
			}
			mMultiTouchZoomableImageViewPagers[i] = null;
		}

	}

	public void clearCache() {
		// Only a non-empty cache is cleared. The field is dropped after eviction, so later
		// getBitmap and addBitmap calls do nothing until a new cache is assigned.
		if (lruCache != null && lruCache.size() > 0) {
			lruCache.evictAll();
			lruCache = null;
		}
	}

	public Bitmap getBitmap(String key) {
		// Returns null when there is no cache or no entry for the key.
		if (key == null || key.length() < 0 || lruCache == null
				|| lruCache.size() < 0 || lruCache.get(key) == null) {
			return null;
		}
		return lruCache.get(key);
	}

	public void addBitmap(String key, Bitmap bt) {
		// An existing entry is kept: adding under a key already present does nothing.
		if (key == null || key.length() < 0 || bt == null || lruCache == null
				|| lruCache.get(key) != null) {
			return;
		}
		lruCache.put(key, bt);
	}
}
