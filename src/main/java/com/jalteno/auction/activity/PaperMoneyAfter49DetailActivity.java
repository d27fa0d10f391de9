/*
 * Pages through encyclopedia entries passed in as a serialized list, one PaperMoneyDetailView per
 * page, and opens PaperMoneyWatchPictureActivity to show an entry's front or back image at full
 * size. onCreate first reads the list and start index in initView, then measures the screen and
 * builds imageUrls, which holds two URLs per entry. The field position follows the visible page
 * and is read by the back key, the title's back button, the share button and both image callbacks.
 * The viewer's result moves position and the pager back to the entry last viewed there.
 */
package com.jalteno.auction.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalteno.auction.R;
import com.jalteno.auction.activity.base.TActivity;
import com.jalteno.auction.model.EncyclopediasStruct;
import com.jalteno.auction.utils.CommonTitle;
import com.jalteno.auction.utils.NetworkUtils;
import com.jalteno.auction.utils.ShareUtils;
import com.jalteno.auction.views.PaperMoneyDetailView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class PaperMoneyAfter49DetailActivity extends TActivity implements
		PaperMoneyDetailView.ToBigImage {
	protected List<EncyclopediasStruct> mData = new ArrayList<EncyclopediasStruct>();// 数据集合
	/**
	 * Flat list with entry i's front image at 2*i and back image at 2*i+1, so the viewer's image
	 * indexes map back to entries by halving.
	 */
	private List<String> imageUrls = new ArrayList<String>();
	/**
	 * Index of the entry on screen; starts at the "encyclopedia_detail_index" extra and is updated
	 * by page changes and by the viewer's result.
	 */
	private int position = 0;

	public ViewPager viewPager;
	public DisplayMetrics dm;
	/**
	 * Request code for both viewer launches; onActivityResult only reacts to this code.
	 */
	private static final int POSITIVE_FLAGE = 1;
	public View view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pm_detail);
		initTitle();
		initView();

		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		// Images are requested at twice the screen width, e.g. a 1080-pixel-wide screen gives an
		// "@2160w" suffix.
		int sl_w = 2 * dm.widthPixels;
		StringBuilder old;
		old = new StringBuilder();
		// Runs after initView, so mData already holds the intent's list. Each entry adds two URLs,
		// front then back, each with the storage host prefix swapped for the image host prefix and
		// the width suffix appended.
		for (int i = 0; i < mData.size(); i++) {
			old.append(
					mData.get(i).imageUrl0
							.replace("http://oss-bucket.example/",
									"http://image.example/")).append("@")
					.append(sl_w).append("w");
			imageUrls.add(old.toString());
			// The builder is emptied after each add so the next URL starts blank.
			old.delete(0, old.length());
			old.append(
					mData.get(i).imageUrl1
							.replace("http://oss-bucket.example/",
									"http://image.example/")).append("@")
					.append(sl_w).append("w");
			imageUrls.add(old.toString());
			old.delete(0, old.length());
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns the current entry index as the result before closing, so the caller can restore
		// its place; super is still called afterwards.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.putExtra("encyclopedia_big_image_out_index", position);
			setResult(RESULT_OK, intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	private void initTitle() {
		CommonTitle title = new CommonTitle(this);

		// A missing extra defaults to 0 and gives the first title; any non-zero value gives the
		// second.
		int type = getIntent().getIntExtra("encyclopedia_entry_type", 0);
		if(type == 0)
		title.setTitle("人民币");
		else title.setTitle("人民币特种票券");
		title.setLeftButton(R.drawable.title_icon_back,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.putExtra("encyclopedia_big_image_out_index",
								position);
						setResult(RESULT_OK, intent);
						finish();
					}
				});

		title.setRightButton(R.drawable.share, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses the current entry's front image with "@30p" appended in place of the width
				// suffix, so a smaller copy is fetched for the share thumbnail.
				String share_url = mData
						.get(position).imageUrl0.replace(
								"http://oss-bucket.example/",
								"http://image.example/")+"@30p";
				// The dialog is built only once the bitmap has loaded; on failure or cancel
				// nothing is shown.
				ImageLoader.getInstance().loadImage(
						NetworkUtils.buildURL(share_url, null),
						new ImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri,
									View view) {

							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {

							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, final Bitmap loadedImage) {

								final String[] shareOptions = new String[] {
										"分享到微信好友", "分享到朋友圈" };
								AlertDialog.Builder builder = new AlertDialog.Builder(
										PaperMoneyAfter49DetailActivity.this);
								builder.setTitle("提示");
								builder.setIcon(R.drawable.app);
								builder.setItems(shareOptions,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int index) {
												dialog.dismiss();
												String content = "";
												// position is read when an option is tapped, not
												// when the dialog was opened.
												content = mData
														.get(position).money_name;
												// The first option passes 0 to shareToWx and the
												// second passes 1; every other argument of the two
												// calls is the same.
												if (index == 0) {
													ShareUtils
															.shareToWx(
																	PaperMoneyAfter49DetailActivity.this,
																	0,
																	"www.baidu.com",
																	"藏宝阁人民币百科",
																	content,
																	loadedImage);

												} else if (index == 1) {
													ShareUtils
															.shareToWx(
																	PaperMoneyAfter49DetailActivity.this,
																	1,
																	"www.baidu.com",
																	"藏宝阁人民币百科",
																	content,
																	loadedImage);
												}
											}
										});

								builder.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
											}
										});
								AlertDialog alertDialog = builder.create();
								alertDialog.show();
							}

							@Override
							public void onLoadingCancelled(String imageUri,
									View view) {

							}

						});

			}
		});

	}

	private void initView() {
		// The adapter's count is mData.size(), so the pager's page count follows the list taken
		// from the intent here.
		mData = (List<EncyclopediasStruct>) getIntent().getSerializableExtra(
				"encyclopedia_detail_arry");
		position = getIntent().getIntExtra("encyclopedia_detail_index", 0);

		viewPager = (ViewPager) findViewById(R.id.pm_detail_viewpager);
		// The adapter is set before setCurrentItem so the jump to the start index lands on an
		// existing page.
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(position);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int pos) {
				position = pos;
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == POSITIVE_FLAGE) {
				// The viewer returns an entry index (its image index halved), so it can be used
				// directly as the pager page.
				position = data.getIntExtra(
						"encyclopedia_big_image_out_index", 0);
				viewPager.setCurrentItem(position);
			}
		}
	}

	private PagerAdapter adapter = new PagerAdapter() {

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Each page inflates a new layout, and the field view ends up holding whichever page
			// was instantiated last. The detail view gets the entry's banknoteId and the screen
			// metrics measured in onCreate.
			view = LayoutInflater.from(PaperMoneyAfter49DetailActivity.this)
					.inflate(R.layout.fragment_paper_money_after49_detail,
							null, true);
			PaperMoneyDetailView moneyDetailView = new PaperMoneyDetailView(
					PaperMoneyAfter49DetailActivity.this, mData
							.get(position).banknoteId, dm, view);
			moneyDetailView.getView();

			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	};

	@Override
	public void toPositiveBigImage() {
		Intent mintent = new Intent(PaperMoneyAfter49DetailActivity.this,
				PaperMoneyWatchPictureActivity.class);
		mintent.putStringArrayListExtra("paperMoneyImageUrls",
				(ArrayList<String>) imageUrls);
		// The front image of an entry is at 2*position, e.g. entry 3 opens image 6.
		int p = 2 * position;
		mintent.putExtra("encyclopedia_big_image_in_index", p);
		startActivityForResult(mintent, POSITIVE_FLAGE);
	}

	@Override
	public void toNagetiveBigImage() {
		Intent mintent = new Intent(PaperMoneyAfter49DetailActivity.this,
				PaperMoneyWatchPictureActivity.class);
		mintent.putStringArrayListExtra("paperMoneyImageUrls",
				(ArrayList<String>) imageUrls);
		// The back image sits right after the front, e.g. entry 3 opens image 7, which the viewer
		// halves back to 3.
		int p = 2 * position + 1;
		mintent.putExtra("encyclopedia_big_image_in_index", p);
		startActivityForResult(mintent, POSITIVE_FLAGE);
	}
}
