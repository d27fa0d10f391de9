/*
 * Right-side counterpart of the transaction card holder. inflate caches the thumbnail, title,
 * detail, progress bar and right-hand background layout, and refresh binds them from the message's
 * CustomTransactionAttachment. Unlike the left holder, it never reads the attachment status.
 * Tapping the card opens TransactionGoodActivity with transaction type 1.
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

public class MsgViewHolderTransactionRight extends MsgViewHolder {
	public static final int MIN_SDK_ENABLE_LAYER_TYPE_HARDWARE = 14;
	public MsgThumbImageView thumbnailImageView;
	public TextView title;
	public TextView detail;
	public LinearLayout root;
	public ProgressBar progress;
	
	@Override
	protected int getResId() {
		return R.layout.transaction_message_view_right_item;
	}

	@Override
	protected int getViewHolderDirection() {
		return VIEW_HOLDER_RIGHT;
	}

	@Override
	public void inflate() {
		super.inflate();
		thumbnailImageView = (MsgThumbImageView) view.findViewById(R.id.transaction_msg_right_image);
		// 关闭硬件加速，使用软件层绘制
		if (Build.VERSION.SDK_INT >= MIN_SDK_ENABLE_LAYER_TYPE_HARDWARE) {
			thumbnailImageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		title = (TextView) view.findViewById(R.id.transaction_msg_rights_title);
		detail = (TextView) view.findViewById(R.id.transaction_msg_right_detail);
		progress = (ProgressBar) view.findViewById(R.id.sns_audio_download_progressBar);
		root = (LinearLayout) view.findViewById(R.id.transaction_msg_right_layout);
		root.setBackgroundResource(R.drawable.chat_right_bg);
		longClickView = thumbnailImageView;
	}
	
	@Override
	public void refresh(Object item) {
		super.refresh(item);
		// A null attachment skips all binding, so the title, detail, image and click listener stay
		// as the last bound message set them.
		CustomTransactionAttachment attachment = (CustomTransactionAttachment) messageItem.getMessage().getAttachment();
		if(attachment!=null){
		    String url = attachment.getDetailImageURL();
		    title.setText(attachment.getTitle());
		    detail.setText(attachment.getDetail());
			// An empty URL clears the thumbnail and leaves the retry button and progress bar as
			// they were.
			if (!TextUtils.isEmpty(url)) {
				// 加载图片
				loadThumbnailImage(url);
				alertButton.setVisibility(View.GONE);
				progress.setVisibility(View.GONE);
			} else {
				// Cancels any Glide load still pending for this view from an earlier binding, so a
				// late image cannot reappear after the clear.
				Glide.clear(thumbnailImageView);
				thumbnailImageView.setImageDrawable(null);
			}
			root.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(context, TransactionGoodActivity.class);
					// Type 1 here, against 0 in the left holder, is the only difference between
					// the two intents.
					intent.putExtra("transaction_type", 1);
					context.startActivity(intent);
				}
			});
		}
	}

	private void loadThumbnailImage(String cachePath) {
		// Same Glide call as the left holder: the original download is cached on disk, and the
		// request is bound to the thumbnail view.
		Glide.with(context).load(cachePath).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(thumbnailImageView);
	}
}
