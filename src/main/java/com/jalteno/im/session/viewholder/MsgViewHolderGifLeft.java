/*
 * Shows an incoming file attachment as an animated image loaded by Glide. When the attachment has
 * a local path, that path is loaded with source-data disk caching. Otherwise the transfer status
 * picks the placeholder, spinner or retry state, and in the def state a download is requested.
 * inflate must run first because refresh uses the views it finds.
 */
package com.jalteno.im.session.viewholder;

import android.os.Build;
import android.view.View;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.jalteno.auction.R;
import com.jalteno.auction.utils.LogUtil;
import com.jalteno.im.ui.MsgThumbImageView;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;

/**
 * [左边]gif类型
 */
public class MsgViewHolderGifLeft extends MsgViewHolder {

	/**
	 * Compared with Build.VERSION.SDK_INT; on API 14 and later the thumbnail is switched to a
	 * software layer.
	 */
	public static final  int MIN_SDK_ENABLE_LAYER_TYPE_HARDWARE = 14;

	private MsgThumbImageView thumbnailImageView;
	private ProgressBar progress;
	private FileAttachment msgAttachment;


	@Override
	protected int getViewHolderDirection() {
		return VIEW_HOLDER_LEFT;
	}

	@Override
	protected int getResId() {
		return R.layout.picture_message_view_left_item;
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
		String path;
		// Only a null path counts as missing; an empty string still goes to loadGifView.
		if (( path = msgAttachment.getPath())==null){
			AttachStatusEnum status= messageItem.getMessage().getAttachStatus();
			LogUtil.i("imdebug","status ="+status);
			// def requests a download, transferring shows the spinner, and transferred or fail
			// show the failed image with the alert button; other statuses change nothing.
			switch (status) {
				case def:
					redownload();
					break;
				case transferring:
					progress.setVisibility(View.VISIBLE);
					break;
				case transferred:
				case fail:
					thumbnailImageView.setBackgroundResource(R.drawable.default_img_failed);
					alertButton.setVisibility(View.VISIBLE);
					progress.setVisibility(View.GONE);
					break;
			}
		}else{
			loadGifView(path);
		}
	}

	private void loadGifView(String path) {
		LogUtil.i("imdebug","附件地址是:"+path);
		LogUtil.i("imdebug","gifFile.url:"+msgAttachment.getUrl());
		// Clears a failed-image background that an earlier binding of this recycled row may have
		// set.
		thumbnailImageView.setBackgroundResource(0);
		// DiskCacheStrategy.SOURCE makes Glide cache the original file data rather than a resized
		// result.
		Glide.with(context).load(path).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(thumbnailImageView);
		progress.setVisibility(View.GONE);
	}
}
