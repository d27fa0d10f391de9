/*
 * Renders a right-side link preview card showing a title, detail text and an image from a custom
 * attachment, on the right bubble background. inflate looks up the views and sets the layer type
 * and long-press target; refresh binds them for each message. This card picks no status-based
 * placeholder: an empty image URL cancels any pending Glide load and blanks the image. Tapping the
 * card opens the web view screen on the attachment's web URL; a null attachment skips binding
 * entirely.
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

public class MsgViewHolderSharePreviewRight extends MsgViewHolder {
    /**
     * SDK level at or above which inflate puts the preview image in a software layer.
     */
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
        if (Build.VERSION.SDK_INT >= MIN_SDK_ENABLE_LAYER_TYPE_HARDWARE) {
            thumbnailImageView.setLayerType(View.LAYER_TYPE_SOFTWARE,null);
        }
        title = (TextView) view.findViewById(R.id.transaction_msg_rights_title);
        detail = (TextView) view.findViewById(R.id.transaction_msg_right_detail);
        // In the code here this progress bar is only ever hidden, never shown.
        progress=(ProgressBar)view.findViewById(R.id.sns_audio_download_progressBar);
        root=(LinearLayout)view.findViewById(R.id.transaction_msg_right_layout);
        root.setBackgroundResource(R.drawable.chat_right_bg);
        longClickView=thumbnailImageView;
    }

    @Override
    public void refresh(Object data){
        super.refresh(data);
        // A null attachment skips every step below, so the views keep their earlier content.
        final CustomSharePreviewAttachment msgAttachment = (CustomSharePreviewAttachment) messageItem.getMessage().getAttachment();
        if(msgAttachment!=null) {
            String imageUrl = msgAttachment.getDetailImageURL();
            title.setText(msgAttachment.getTitle());
            detail.setText(msgAttachment.getDetail());
            // Only a non-empty image URL loads the image and hides the indicators. An empty URL
            // clears the image and leaves the indicators as they were.
            if (!TextUtils.isEmpty(imageUrl)) {
                loadThumbnailImage(imageUrl);
                alertButton.setVisibility(View.GONE);
                progress.setVisibility(View.GONE);
            } else {
                // Clearing the pending Glide request first stops an earlier message's image from
                // appearing after the view is blanked.
                Glide.clear(thumbnailImageView);
                thumbnailImageView.setImageDrawable(null);
            }
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, WebViewActivity.class);
                    // The web URL goes to WebViewActivity under the extra key "url".
                    intent.putExtra("url", msgAttachment.getWebURL());
                    context.startActivity(intent);
                }
            });
        }
    }

    private void loadThumbnailImage(String imageUrl) {
        // SOURCE makes Glide cache the original downloaded image on disk.
        Glide.with(context).load(imageUrl).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(thumbnailImageView);
    }
}
