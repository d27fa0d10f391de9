/*
 * Renders a left-side transaction card in the chat list. inflate looks up the thumbnail, title,
 * detail, background layout and progress bar once, and refresh fills them from the message's
 * CustomTransactionAttachment on each binding. A non-empty image URL is loaded through Glide;
 * without one, the thumbnail and the retry and progress indicators follow the message's attachment
 * status. Tapping the card opens TransactionGoodActivity with transaction type 0.
 */
package com.jalteno.im.session.viewholder;

import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.jalteno.auction.R;
import com.jalteno.auction.activity.transaction.TransactionGoodActivity;
import com.jalteno.im.session.model.CustomTransactionAttachment;
import com.jalteno.im.ui.MsgThumbImageView;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;

public class MsgViewHolderTransactionLeft extends MsgViewHolder {
	/**
	 * Threshold for the SDK check in inflate: at or above level 14, the thumbnail is given a
	 * software layer.
	 */
	public static final int MIN_SDK_ENABLE_LAYER_TYPE_HARDWARE = 14;
	public MsgThumbImageView thumbnailImageView;
	public TextView title;
	public TextView detail;
	public LinearLayout root;
	public ProgressBar progress;

	@Override
	protected int getResId() {
		return R.layout.transaction_message_view_left_item;
	}

	@Override
	protected int getViewHolderDirection() {
		return VIEW_HOLDER_LEFT;
	}

	@Override
	public void inflate() {
		super.inflate();
		thumbnailImageView = (MsgThumbImageView) view.findViewById(R.id.transaction_msg_left_image);
		// 关闭硬件加速，使用软件层绘制
		if (android.os.Build.VERSION.SDK_INT >= MIN_SDK_ENABLE_LAYER_TYPE_HARDWARE) {
			thumbnailImageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		title = (TextView) view.findViewById(R.id.transaction_msg_left_title);
		detail = (TextView) view.findViewById(R.id.transaction_msg_left_detail);
		root = (LinearLayout) view.findViewById(R.id.transaction_msg_left_layout);
		root.setBackgroundResource(R.drawable.chat_left_bg);
		progress = (ProgressBar) view.findViewById(R.id.sns_audio_download_progressBar);
		// Makes the thumbnail, not the whole card, the view stored in the inherited longClickView
		// field.
		longClickView = thumbnailImageView;
	}
	
	@Override
	public void refresh(Object item) {
		super.refresh(item);
		// The cast assumes this holder only receives messages carrying a
		// CustomTransactionAttachment. A null attachment skips every step below, so a recycled
		// holder keeps the previous message's text, image and click listener.
		CustomTransactionAttachment attachment = (CustomTransactionAttachment) messageItem.getMessage().getAttachment();
		if(attachment!=null){
			String url = attachment.getDetailImageURL();
			title.setText(attachment.getTitle());
			detail.setText(attachment.getDetail());
			// With a URL, the retry button and progress bar are hidden whatever the attachment
			// status is.
			if (!TextUtils.isEmpty(url)) {
				// 加载图片
				loadThumbnailImage(url);
				alertButton.setVisibility(View.GONE);
				progress.setVisibility(View.GONE);
			} else {
				
				// Without a URL, the status picks the display. def shows the default image and
				// calls redownload, transferring shows the default image with the progress bar,
				// and transferred and fail both show the failed image with the retry button.
				AttachStatusEnum status = messageItem.getMessage().getAttachStatus();
				switch (status) {
				case def:
					thumbnailImageView.loadAsResource(R.drawable.default_img, 30, 20, R.drawable.message_left_white_bg, R.drawable.message_left_white_cover_bg);
					alertButton.setVisibility(View.GONE);
					progress.setVisibility(View.GONE);
					redownload();
					break;
				case transferring:
					// 传输中
					thumbnailImageView.loadAsResource(R.drawable.default_img, 30, 20, R.drawable.message_left_white_bg, R.drawable.message_left_white_cover_bg);
					alertButton.setVisibility(View.GONE);
					progress.setVisibility(View.VISIBLE);
					break;

				case transferred:
				case fail:
					thumbnailImageView.loadAsResource(R.drawable.default_img_failed, 30, 20, R.drawable.message_left_white_bg, R.drawable.message_left_white_cover_bg);
					alertButton.setVisibility(View.VISIBLE);
					progress.setVisibility(View.GONE);
					break;
				}
			}
			// The intent carries nothing from the attachment, only transaction_type 0.
			root.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(context, TransactionGoodActivity.class);
					intent.putExtra("transaction_type", 0);
					context.startActivity(intent);
				}
			});
		}
	}
	/**
	 * 加载图片
	 * 
	 * @param cachePath
	 */
	private void loadThumbnailImage(String cachePath) {
		// DiskCacheStrategy.SOURCE keeps the downloaded original on disk rather than a resized
		// copy, and into() replaces any load still pending on the thumbnail.
		Glide.with(context).load(cachePath).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(thumbnailImageView);
	}
}
