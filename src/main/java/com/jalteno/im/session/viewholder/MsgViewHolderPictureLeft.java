/*
 * Shows an incoming image message. Each bind first resets the thumbnail to the default size. It
 * then loads the local thumbnail, or failing that the full image, or picks a placeholder from the
 * transfer status. A tap collects every image message in the adapter and opens the picture viewer
 * at this one.
 */
package com.jalteno.im.session.viewholder;

import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;

import com.jalteno.auction.R;
import com.jalteno.im.media.util.ImageUtil;
import com.jalteno.im.media.watch.WatchMessagePictureActivity;
import com.jalteno.im.session.model.MsgListItem;
import com.jalteno.im.ui.MsgThumbImageView;
import com.jalteno.im.util.file.AttachmentStore;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;

import java.util.ArrayList;

/**
 * [左边]图片类型的消息
 */

public class MsgViewHolderPictureLeft extends MsgViewHolder {

	/**
	 * On API 14 and later the thumbnail is given a software layer in inflate.
	 */
	public static final int MIN_SDK_ENABLE_LAYER_TYPE_HARDWARE = 14;
	public MsgThumbImageView thumbnailImageView;
	public ProgressBar progress;

	@Override
	protected int getResId() {
		return R.layout.picture_message_view_left_item;
	}

	@Override
	protected int getViewHolderDirection() {
		return VIEW_HOLDER_LEFT;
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
		// The size is reset before loading so a recycled view does not keep the previous picture's
		// dimensions.
		setLayoutParams(getImageDefWidth(), getImageDefHeight(), thumbnailImageView);

		ImageAttachment msgAttachment = (ImageAttachment) messageItem.getMessage().getAttachment();
		// With no attachment, refresh returns before the status handling and the click listener.
		if (msgAttachment == null) {
			return;
		}
		String imagePath = msgAttachment.getPath();
		String thumbPath = msgAttachment.getThumbPath();
		// The thumbnail path is tried before the full image path; only when both are empty does
		// the transfer status decide.
		if (!TextUtils.isEmpty(thumbPath)) {
			loadThumbnailImage(thumbPath);
			alertButton.setVisibility(View.GONE);
			progress.setVisibility(View.GONE);
		} else if (!TextUtils.isEmpty(imagePath)) {
			loadThumbnailImage(imagePath);
            	alertButton.setVisibility(View.GONE);
            	progress.setVisibility(View.GONE);
        } else {
            AttachStatusEnum status =  messageItem.getMessage().getAttachStatus();
            // def shows the default image and requests a download, transferring adds the spinner,
            // and transferred or fail show the failed image with the alert button.
            switch (status) {
            	case def:
            		thumbnailImageView.loadAsResource(R.drawable.default_img, 30, 20,
            		R.drawable.message_left_white_bg, R.drawable.message_left_white_cover_bg);
            		alertButton.setVisibility(View.GONE);
            		progress.setVisibility(View.GONE);
            		redownload();
            		break;
            	case transferring:
            		thumbnailImageView.loadAsResource(R.drawable.default_img, 30, 20,
					R.drawable.message_left_white_bg, R.drawable.message_left_white_cover_bg);
					alertButton.setVisibility(View.GONE);
					progress.setVisibility(View.VISIBLE);
  					break;
   				case transferred:
			   	case fail:
					thumbnailImageView.loadAsResource(R.drawable.default_img_failed, 30, 20,
					R.drawable.message_left_white_bg, R.drawable.message_left_white_cover_bg);
				alertButton.setVisibility(View.VISIBLE);
				progress.setVisibility(View.GONE);
            	break;
            }
        }
        
		thumbnailImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrayList<MsgListItem> allMsg = new ArrayList<>();
				// The adapter's items go through a raw ArrayList cast, and only image messages are
				// kept, in adapter order, so the viewer can page through them.
				for (MsgListItem item:((ArrayList<MsgListItem>)(ArrayList)adapter.getItems())){
					if (item.getMessage().getMsgType() == MsgTypeEnum.image){
						allMsg.add(item);
					}
				}
				WatchMessagePictureActivity.start(context, messageItem,allMsg);
			}
		});

	}

	/**
	 * A path with no file on disk keeps the default size and loads nothing. Otherwise the display
	 * size is derived within the max and min edges, the bitmap is decoded at that size, and a null
	 * result falls back to the failed image.
	 */
	private void loadThumbnailImage(String thumbPath) {
        if(!AttachmentStore.isFileExist(thumbPath)){
            setLayoutParams(getImageDefWidth(), getImageDefHeight(), thumbnailImageView);
        }else{
            ImageUtil.ImageSize imageSize = ImageUtil.getThumbnailDisplaySize(getImageMaxEdge(),
            		getImageMinEdge(), thumbPath);
            int width = imageSize.width;
            int height = imageSize.height;
            setLayoutParams(width, height, thumbnailImageView);
            Bitmap bitmap = thumbnailImageView.loadAsPath(thumbPath, width, height, R.drawable.chat_left_bg, 0);
            if(bitmap!=null){
                thumbnailImageView.setImageBitmap(bitmap);
            }else {
                thumbnailImageView.setImageResource(R.drawable.default_img_failed);
            }
        }
    }

}
