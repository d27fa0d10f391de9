/*
 * Shows auction previews as list rows, each with a title, seller, item count, start time,
 * state-dependent buttons and a horizontal strip of good images. getView inflates or reuses a row
 * and ViewHolder, then onBindViewHolder fills it from mList and passes the item's images to that
 * row's ImageAdapter. Clicks go through shared listeners that read view tags: header lines open
 * the message team screen, images open a big-image viewer or auction detail, the share icon loads
 * a cover bitmap for the share listener, and the alert icon posts a reminder toggle. The
 * constructor must run before any ImageAdapter holder is built, since it sets the static display
 * metrics those holders use to size images.
 */
package com.jalteno.auction.adapter.transaction;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalteno.auction.R;
import com.jalteno.auction.activity.BigImageActivity;
import com.jalteno.auction.activity.auctiondetail.AuctionDetailActivity;
import com.jalteno.auction.activity.message.AbsMsgTeamActivity;
import com.jalteno.auction.model.PreviewInfo;
import com.jalteno.auction.utils.ImageLoadConfig;
import com.jalteno.auction.utils.NetworkUtils;
import com.jalteno.auction.utils.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TransactionPreviewAdapter extends BaseAdapter {

	/**
	 * Every position lookup (binding, view type, image clicks) indexes this list; setItems clears
	 * and refills this same instance rather than replacing it.
	 */
	private List<PreviewInfo> mList = new ArrayList<PreviewInfo>();

	/**
	 * Static so the static nested ImageAdapter's holders can read the screen width; it is only
	 * assigned in the constructor.
	 */
	private static DisplayMetrics dm;

	private Activity mActivity;

	private OnHeadClickListener mListener;

	private OnShareIconClickListener mShareIconListener;

	public interface OnHeadClickListener {
		public void onHeadClick(int position);

	}

	/**
	 * Called only from the image loader's completion callback, so nothing is reported when the
	 * cover fails to load or the load is cancelled.
	 */
	public interface OnShareIconClickListener {
		public void onShareIconClick(int position, Bitmap shareBitmap);

	}

	/**
	 * One instance is shared by every row's ImageAdapter; it depends on the two tags set in
	 * ImageAdapter.onBindViewHolder to find the clicked image and its row.
	 */
	final private View.OnClickListener onImageClickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			PreviewInfo.GoodImage goodImage = (PreviewInfo.GoodImage) v
					.getTag(R.id.tag_first);
			// This is the row index passed to updateData, not the image's position inside the
			// strip.
			int i = (Integer) v.getTag(R.id.tag_second);
			PreviewInfo structure = mList.get(i);
			String groupID = String.valueOf(structure.getTid());
			String auctionId = String.valueOf(structure.getAuctionId());
			int auctionGood = goodImage.getAuctionGoodId();
			if (structure.getType() == 0) {
				ArrayList<String> list = new ArrayList<String>();
				List<PreviewInfo.GoodImage> goodImages = structure.getGoodImage();
				// Collects the favicon URLs of all the row's images so the viewer gets the whole
				// set, while auctionGood identifies the image that was tapped.
				for (PreviewInfo.GoodImage tempImage : goodImages) {
					String url = tempImage.getFaviconUrl();
					list.add(url);
				}
				Intent intent = new Intent(mActivity, BigImageActivity.class);
				intent.putExtra("group_id", groupID);
				intent.putExtra("auctionGood", String.valueOf(auctionGood));
				intent.putStringArrayListExtra("bigImageGoodIds", list);

				mActivity.startActivity(intent);

			} else if (structure.getType() == 1) {
				Intent intent = new Intent(mActivity, AuctionDetailActivity.class);
				intent.putExtra("auction_id", auctionId);
				intent.putExtra("group_id", groupID);
				mActivity.startActivityForResult(intent, 4);
			}

		}
	};
	/**
	 * One formatter is reused for every row's start time, using a year-month-day pattern with
	 * 24-hour time.
	 */
	private SimpleDateFormat startFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");

	public TransactionPreviewAdapter(Activity activity) {
		this.mActivity = activity;
		dm = mActivity.getResources().getDisplayMetrics();
	}

	/**
	 * Handles both header lines; the group id is read from a tag keyed by the view's own id, as
	 * stored during binding.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
				case R.id.preview_header_layout_line_one:
				case R.id.preview_header_layout_line_two:
					String groupID = (String) v.getTag(v.getId());
					enterMsgTeam(groupID);
					break;
			}

		}
	};

	/**
	 * Binds one row and attaches the listeners that need this position's item. It runs on every
	 * getView, so each field that a state sets must be set again here, because the holder may
	 * carry values from another item.
	 */
	private void onBindViewHolder(final ViewHolder holder, final int position) {
		final PreviewInfo structure = mList.get(position);
		// Set on every bind because recycled header views would otherwise open the previous item's
		// group.
		holder.headViewLineOne.setTag(holder.headViewLineOne.getId(), structure.getTid());
		holder.headViewLineTwo.setTag(holder.headViewLineTwo.getId(), structure.getTid());
		// The view type is the item's type, so type 1 rows show the special block and type 0 rows
		// hide it.
		if (getItemViewType(position) == 0) {
			holder.preview_title.setText(structure.getAuctionTitle());
			holder.special_auction_preview_ll.setVisibility(View.GONE);
		} else if (getItemViewType(position) == 1) {
			holder.preview_title.setText(structure.getAuctionTitle());
			holder.special_auction_preview_ll.setVisibility(View.VISIBLE);
		}
		holder.sellerName.setText(structure.getName());
		// The alert view's tag records which item this row currently shows; the reminder callback
		// compares against it to detect a rebind.
		holder.alert.setTag(structure);
		holder.count.setText(String.format("共%s件", structure.getNumber()));
		if (structure.isRemind()) {
			holder.alert.setText("已设提醒");
		} else {
			holder.alert.setText("开拍提醒");
		}
		// State 2 and state 0 both show an already-started time, but only 0 shows the in-sale
		// button. State 1 shows the reminder controls, and -1 shows the button with the paused
		// label. Any other state leaves the visibility from the recycled row.
		switch (structure.getState()) {
			case 2: {
				holder.iconAlert.setVisibility(View.GONE);
				holder.preview_sale_button.setVisibility(View.GONE);
				holder.preview_in_sale_button.setVisibility(View.GONE);
				// Start time is in seconds; the long literal 1000l keeps the product in long
				// arithmetic, because a value such as 1,500,000,000 times 1000 would overflow an
				// int.
				holder.time.setText(startFormat
				                    .format(new Date(structure.getStartTime() * 1000l)) + "已开拍");
				holder.ll_remind.setVisibility(View.GONE);
				break;
			}
			case 1: {
				holder.iconAlert.setVisibility(View.VISIBLE);
				holder.iconAlert.setActivated(structure.isRemind());
				if (structure.isRemind()) {
					holder.alert.setTextColor(mActivity.getResources().getColor(R.color.red_blood));
				} else {
					holder.alert.setTextColor(mActivity.getResources().getColor(R.color.black));
				}

				holder.preview_sale_button.setVisibility(View.VISIBLE);
				holder.preview_in_sale_button.setVisibility(View.GONE);

				holder.time.setText(startFormat
				                    .format(new Date(structure.getStartTime() * 1000l)) + "开拍");
				holder.ll_remind.setVisibility(View.VISIBLE);

				break;
			}
			case 0: {
				holder.iconAlert.setVisibility(View.GONE);
				holder.preview_sale_button.setVisibility(View.GONE);
				holder.preview_in_sale_button.setVisibility(View.VISIBLE);
				// Restores the label cached when the holder was created, because a recycled row
				// bound in state -1 has overwritten it with the paused text.
				holder.preview_in_sale_button.setText(holder.inSaleText);

				holder.time.setText(startFormat
				                    .format(new Date(structure.getStartTime() * 1000l)) + "已开拍");
				holder.ll_remind.setVisibility(View.GONE);
				break;
			}

			case -1: {
				holder.iconAlert.setVisibility(View.GONE);
				holder.preview_sale_button.setVisibility(View.GONE);
				holder.preview_in_sale_button.setVisibility(View.VISIBLE);

				holder.preview_in_sale_button.setText("暂停中");
				holder.time.setText(startFormat
				                    .format(new Date(structure.getStartTime() * 1000l)) + "已开拍");
				holder.ll_remind.setVisibility(View.GONE);

				break;
			}

		}

		// Every holder's RecyclerView was given an ImageAdapter in its constructor, so the cast
		// holds; the row position goes along for the image click tags.
		ImageAdapter imageAdapter = ((ImageAdapter) holder.previews.getAdapter());
		imageAdapter.updateData(structure.getGoodImage(), position);

		android.view.ViewGroup.LayoutParams params = holder.previews
		                                                   .getLayoutParams();
		// Converts 100dp to pixels for the image strip height, e.g. 300 px at a density of 3.
		int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
		                                             100, mActivity.getResources().getDisplayMetrics());
		params.height = height;
		holder.previews.setLayoutParams(params);

		if (mListener != null) {
			holder.sellerImage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

				}
			});
		}

		// The share cover is the front cover for type 1 items and the favicon otherwise; position
		// and structure are captured at bind time.
		if (mShareIconListener != null) {
			holder.iconShare.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String faviconUrl;
					if (structure.getType() == 1) {
						faviconUrl = structure.getFrontCover();

					} else {
						faviconUrl = structure.getFaviconUrl();

					}

					// Loads the cover asynchronously and hands over the bitmap only when loading
					// completes.
					ImageLoader.getInstance().loadImage(faviconUrl, new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
						                            FailReason failReason) {

						}

						@Override
						public void onLoadingComplete(String imageUri, View view,
						                              Bitmap loadedImage) {

							mShareIconListener.onShareIconClick(position, loadedImage);
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {

						}
					});

				}
			});
		}

		// Toggles the start reminder on the server, then updates the model and, if the row still
		// shows this item, the UI.
		holder.iconAlert.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				try {
					// is_remind is the opposite of the current flag: 1 when no reminder is set, 0
					// when one is.
					NetworkUtils.getInstance().newPostRequest(null, "auction/remind",
					                                          new JSONObject()
					                                          .put("is_remind",
					                                               Integer.valueOf(structure.isRemind() ? 1
					                                                               : 0) == 0 ? 1 : 0)
					                                          .put("auction_id", structure.getAuctionId()),
					                                          new NetworkUtils.AuctionJSONObjectHandler(
					                                          	mActivity) {
						@Override
						public void onResponse(final JSONObject data) {
							// Identity comparison with the tag from binding; false means the row
							// was scrolled and rebound to another item while the request was in
							// flight.
							boolean stillShown = holder.alert.getTag() == structure;
							if (stillShown) {
								v.setActivated(!structure.isRemind());
							}

							// Chosen from the flag before it is flipped: if there was no reminder,
							// the user is told one is now set; otherwise, that it was cancelled.
							String toastString = Integer.valueOf(structure.isRemind() ? 1 : 0) == 0 ?
										"开拍前会提醒您" : "取消开拍提醒";
							ToastUtil.showToast(mActivity, toastString);
							// The row now belongs to another item, so only the model flag is
							// flipped and the visible label and colour are left alone.
							if (!stillShown) {
								structure.setIsRemind(
										Integer.valueOf(structure.isRemind() ? 1 : 0) == 0 ? 1 : 0);
								return;
							}

							// The flag still holds its old value here, so old 0 means the new
							// state is reminded: set label, red colour.
							if (Integer.valueOf(structure.isRemind() ? 1 : 0) == 0) {
								holder.alert.setText("已设提醒");
							} else {
								holder.alert.setText("开拍提醒");
							}
							if (Integer.valueOf(structure.isRemind() ? 1 : 0) == 0) {
								holder.alert.setTextColor(mActivity.getResources().getColor(
										                    R.color.red_blood));
							} else {
								holder.alert.setTextColor(mActivity.getResources().getColor(
										                    R.color.black));
							}

							// Flipped last because every check above reads the pre-toggle value.
							structure.setIsRemind(
									Integer.valueOf(structure.isRemind() ? 1 : 0) == 0 ? 1 : 0);

						}

						// On failure the flag and the row stay unchanged; only a toast is shown.
						@Override
						public void onFailure(final int statusCode,
						                      final String errorMsg) {
							ToastUtil.showToast(mActivity, "设置失败，请检查网络");
						}
					});
				} catch (JSONException e) {
					e.printStackTrace();

				}
			}
		});

	}

	/**
	 * Opens the team message screen for the group id. CLEAR_TOP is set, and request code 4 is
	 * shared with the auction detail launch.
	 */
	private void enterMsgTeam(String groupID) {
		Intent intent = new Intent();
		intent.putExtra("group_id", groupID);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setClass(mActivity, AbsMsgTeamActivity.class);
		mActivity.startActivityForResult(intent, 4);

	}

	/**
	 * Copies the caller's entries into mList, so later changes to the passed list do not affect
	 * the adapter; the argument must not be null.
	 */
	public void setItems(List<PreviewInfo> list) {
		mList.clear();
		mList.addAll(list);
		notifyDataSetChanged();
	}

	public void setOnHeadClickListener(OnHeadClickListener l) {
		mListener = l;
	}

	public void setOnShareIconClickListener(OnShareIconClickListener l) {
		mShareIconListener = l;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();

	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);

	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public int getItemViewType(int position) {
		// Returns the item's type, which onBindViewHolder uses to choose the title layout.
		return mList.get(position).getType();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {

			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.item_preview, parent, false);
			holder = new ViewHolder(convertView, parent.getContext());
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		onBindViewHolder(holder, position);

		return convertView;
	}

	/**
	 * Backs the horizontal image strip inside a row; one is created per row holder and its data is
	 * swapped on each bind.
	 */
	public static class ImageAdapter extends
			RecyclerView.Adapter<ImageAdapter.ViewHolder> {

		private List<PreviewInfo.GoodImage> mUrls;
		private int index;

		private View.OnClickListener listener;

		private ImageAdapter(List<PreviewInfo.GoodImage> list) {
			mUrls = list;

		}

		/**
		 * Replaces the image list reference and records the owning row index that image clicks
		 * will report.
		 */
		public void updateData(List<PreviewInfo.GoodImage> list, int index) {
			mUrls = list;
			this.index = index;
			notifyDataSetChanged();
		}

		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new ViewHolder(
					LayoutInflater.from(parent.getContext()).inflate(
							R.layout.preview_image, null));
		}

		/**
		 * Tags each image with its GoodImage and the owning row index for onImageClickListener,
		 * then loads the built URL into the reused ImageView.
		 */
		@Override
		public void onBindViewHolder(ViewHolder holder, int position) {

			PreviewInfo.GoodImage data = mUrls.get(position);

			holder.image.setTag(R.id.tag_first, data);
			holder.image.setTag(R.id.tag_second, Integer.valueOf(index));

			ImageLoader.getInstance().displayImage(
					NetworkUtils.buildURL(data.getFaviconUrl(), null), holder.image,
					ImageLoadConfig.INSTANCE.getDefaultGoodImageOptions());

			if (listener != null) {
				holder.image.setOnClickListener(listener);
			}
		}

		@Override
		public int getItemCount() {
			// The list is null until the first updateData, giving an empty strip.
			return mUrls == null ? 0 : mUrls.size();
		}

		public class ViewHolder extends RecyclerView.ViewHolder {

			private ImageView image;

			public ViewHolder(View itemView) {
				super(itemView);
				image = (ImageView) itemView.findViewById(R.id.preview_img);

				android.view.ViewGroup.LayoutParams lg = image.getLayoutParams();

				// 屏幕宽度减去边距后三等分
				lg.width = (dm.widthPixels - 80) / 3;
				image.setLayoutParams(lg);
			}
		}

		public void setOnClickListener(View.OnClickListener listener) {
			this.listener = listener;
		}
	}

	private class SpaceItemDecoration extends RecyclerView.ItemDecoration {
		private int space;

		public SpaceItemDecoration(int space) {
			this.space = space;
		}

		@Override
		public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
		                           RecyclerView.State state) {
			super.getItemOffsets(outRect, view, parent, state);
			// The first image gets no left offset, so gaps fall only between images: three images
			// with a 10 px space get two 10 px gaps.
			if (parent.getChildAdapterPosition(view) != 0) {
				outRect.left = space;
			}
		}
	}

	/**
	 * Built once per inflated row. Listeners that do not depend on position are attached here;
	 * position-dependent ones are set in onBindViewHolder.
	 */
	private class ViewHolder {
		View headViewLineOne;
		View headViewLineTwo;
		ImageView sellerImage;
		Button preview_in_sale_button;
		CharSequence inSaleText;
		Button preview_sale_button;

		ImageView iconAlert;
		LinearLayout iconShare;

		TextView sellerName;
		TextView time;
		TextView count;
		TextView alert;
		TextView preview_title;
		LinearLayout ll_remind;
		LinearLayout special_auction_preview_ll;

		RecyclerView previews;

		public ViewHolder(View itemView, Context context) {
			headViewLineOne = itemView.findViewById(R.id.preview_header_layout_line_one);
			headViewLineOne.setOnClickListener(mOnClickListener);

			headViewLineTwo = itemView.findViewById(R.id.preview_header_layout_line_two);
			headViewLineTwo.setOnClickListener(mOnClickListener);

			sellerImage = (ImageView) itemView.findViewById(R.id.icon_seller);
			preview_in_sale_button = (Button) itemView.findViewById(R.id.preview_in_sale_button);
			// Caches the layout's original label so state 0 can restore it after state -1 replaces
			// it.
			inSaleText = preview_in_sale_button.getText();
			preview_sale_button = (Button) itemView.findViewById(R.id.preview_sale_button);

			iconAlert = (ImageView) itemView.findViewById(R.id.icon_alert);
			iconShare = (LinearLayout) itemView.findViewById(R.id.icon_share);

			sellerName = (TextView) itemView.findViewById(R.id.preview_seller_name);
			time = (TextView) itemView.findViewById(R.id.preview_time);
			count = (TextView) itemView.findViewById(R.id.preview_count);
			alert = (TextView) itemView.findViewById(R.id.text_alert);
			preview_title = (TextView) itemView.findViewById(R.id.preview_title);
			ll_remind = (LinearLayout) itemView.findViewById(R.id.ll_remind);
			special_auction_preview_ll = (LinearLayout) itemView
					.findViewById(R.id.special_auction_preview_ll);

			previews = (RecyclerView) itemView.findViewById(R.id.preview_images);
			previews.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
			// Starts with no data; onBindViewHolder supplies each row's images through updateData.
			ImageAdapter imageAdapter = new ImageAdapter(null);
			previews.setAdapter(imageAdapter);

			int space = context.getResources().getDimensionPixelSize(R.dimen.preview_item_good_space);
			previews.addItemDecoration(new SpaceItemDecoration(space));
			imageAdapter.setOnClickListener(onImageClickListener);
		}
	}
}
