/*
 * Renders a left-side link preview card showing a title, detail text and an image from a custom
 * attachment, on the left bubble background. inflate looks up the views and sets the thumbnail's
 * layer type and long-press target; refresh binds them for each message. With an image URL, Glide
 * loads it and the alert and progress indicators are hidden. Without one, the attachment status
 * picks the placeholder, which indicator shows and, for the default status, whether a redownload
 * starts. Tapping the card opens the web view screen on the attachment's web URL; a null
 * attachment leaves all views as previously bound.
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
import com.jalteno.auction.activity.WebViewActivity;
import com.jalteno.im.session.model.CustomSharePreviewAttachment;
import com.jalteno.im.ui.MsgThumbImageView;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;

public class MsgViewHolderSharePreviewLeft extends MsgViewHolder {
    /**
     * SDK level at or above which inflate gives the preview image a software layer.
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
        if (Build.VERSION.SDK_INT >= MIN_SDK_ENABLE_LAYER_TYPE_HARDWARE) {
            thumbnailImageView.setLayerType(View.LAYER_TYPE_SOFTWARE,null);
        }
        title = (TextView) view.findViewById(R.id.transaction_msg_left_title);
        detail = (TextView) view.findViewById(R.id.transaction_msg_left_detail);
        root=(LinearLayout)view.findViewById(R.id.transaction_msg_left_layout);
        // The left bubble background is set in code on the card's root layout.
        root.setBackgroundResource(R.drawable.chat_left_bg);
        progress=(ProgressBar)view.findViewById(R.id.sns_audio_download_progressBar);
        // Long presses are detected on the preview image, while taps go to the listener on root.
        longClickView=thumbnailImageView;
    }


    @Override
    public void refresh(Object data){
        super.refresh(data);
        // Binding happens only for a non-null attachment; otherwise the title, detail and image
        // keep what they showed before.
        final CustomSharePreviewAttachment msgAttachment = (CustomSharePreviewAttachment) messageItem.getMessage().getAttachment();
        if(msgAttachment!=null) {
            String imageUrl = msgAttachment.getDetailImageURL();
            title.setText(msgAttachment.getTitle());
            detail.setText(msgAttachment.getDetail());
            if (!TextUtils.isEmpty(imageUrl)) {
                loadThumbnailImage(imageUrl);
                // Once an image URL exists the download indicators no longer apply, so both are
                // hidden.
                alertButton.setVisibility(View.GONE);
                progress.setVisibility(View.GONE);
            } else {
                AttachStatusEnum status = messageItem.getMessage().getAttachStatus();
                // def shows the plain placeholder and starts a redownload; transferred and fail
                // show the failure image with the alert visible; transferring shows the progress
                // bar. Any other status changes nothing.
                switch (status) {
                    case def:
                        thumbnailImageView.loadAsResource(R.drawable.default_img, 30, 20, R.drawable.message_left_white_bg, R.drawable.message_left_white_cover_bg);
                        alertButton.setVisibility(View.GONE);
                        progress.setVisibility(View.GONE);
                        redownload();
                        break;
                    case transferred:
                    case fail:
                        thumbnailImageView.loadAsResource(R.drawable.default_img_failed, 30, 20, R.drawable.message_left_white_bg, R.drawable.message_left_white_cover_bg);
                        alertButton.setVisibility(View.VISIBLE);
                        progress.setVisibility(View.GONE);
                        break;
                    case transferring:
                        thumbnailImageView.loadAsResource(R.drawable.default_img, 30, 20, R.drawable.message_left_white_bg, R.drawable.message_left_white_cover_bg);
                        alertButton.setVisibility(View.GONE);
                        progress.setVisibility(View.VISIBLE);
                        break;
                }
            }
            // Each refresh installs a fresh listener capturing the current attachment, so a tap
            // opens that message's link and not an earlier one.
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, WebViewActivity.class);
                    // The link is passed to WebViewActivity under the extra key "url".
                    intent.putExtra("url", msgAttachment.getWebURL());
                    context.startActivity(intent);
                }
            });
        }
    }

    private void loadThumbnailImage(String imageUrl) {
        // Glide loads asynchronously into the thumbnail, and SOURCE caches the original image on
        // disk.
        Glide.with(context).load(imageUrl).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(thumbnailImageView);
    }
}
