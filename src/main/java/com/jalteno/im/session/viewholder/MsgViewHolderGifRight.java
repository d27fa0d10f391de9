/*
 * Shows an outgoing file attachment as an animated image. It loads the local path with Glide when
 * one exists and otherwise asks the base class to download the attachment.
 */
package com.jalteno.im.session.viewholder;

import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.jalteno.auction.R;
import com.jalteno.im.ui.MsgThumbImageView;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;

/**
 * [右边]图片类型的消息
 */
public class MsgViewHolderGifRight extends MsgViewHolder {

	/**
	 * On API 14 and later the thumbnail gets a software layer in inflate.
	 */
	public static final  int MIN_SDK_ENABLE_LAYER_TYPE_HARDWARE = 14;

	private MsgThumbImageView thumbnailImageView;
	private ProgressBar progress;
	private FileAttachment msgAttachment;


	@Override
	protected int getViewHolderDirection() {
		return VIEW_HOLDER_RIGHT;
	}

	@Override
	protected int getResId() {
		return R.layout.picture_message_view_right_item;
	}

	@Override
	public void inflate() {
		super.inflate();
		thumbnailImageView = (MsgThumbImageView) view.findViewById(R.id.imageViewThumbnail);
		if (Build.VERSION.SDK_INT >= MIN_SDK_ENABLE_LAYER_TYPE_HARDWARE) {
			thumbnailImageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		progress = (ProgressBar) view.findViewById(R.id.sns_audio_download_progressBar);
		longClickView = thumbnailImageView;
	}

	@Override
	public void refresh(Object item) {
		super.refresh(item);
		msgAttachment = (FileAttachment) messageItem.getMessage().getAttachment();
		loadImageView();
	}

	private void loadImageView(){
		// Both a null and an empty path lead to redownload; no spinner or placeholder is set here.
		if (!TextUtils.isEmpty(msgAttachment.getPath())){
			Glide.with(context).load(msgAttachment.getPath()).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(thumbnailImageView);
		}else{
			redownload();
		}
	}

}
