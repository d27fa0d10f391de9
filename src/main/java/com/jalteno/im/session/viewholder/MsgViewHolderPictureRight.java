/*
 * Renders a right-side image message row: inflate looks up the thumbnail, progress layout and
 * percentage text, and refresh rebinds them to each message. refresh first gives the thumbnail
 * default dimensions. It then loads the thumbnail path, or the full image path if there is no
 * thumbnail, or asks for a redownload when neither path exists and the attachment status is
 * transferred. loadThumbnailImage resizes the view to a computed display size before decoding, so
 * the view and the bitmap agree. A click gathers the adapter's image messages and opens the
 * picture viewer on them.
 */
package com.jalteno.im.session.viewholder;

import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.jalteno.auction.R;
import com.jalteno.im.media.util.ImageUtil;
import com.jalteno.im.media.watch.WatchMessagePictureActivity;
import com.jalteno.im.session.model.MsgListItem;
import com.jalteno.im.ui.MsgThumbImageView;
import com.jalteno.im.util.string.StringUtil;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;

import java.util.ArrayList;

public class MsgViewHolderPictureRight  extends MsgViewHolder {
    /**
     * SDK level at or above which inflate puts the thumbnail in a software layer; below it the
     * view keeps its default layer type.
     */
    public static final int MIN_SDK_ENABLE_LAYER_TYPE_HARDWARE = 14;
    private TextView progressTextView;
    protected MsgThumbImageView thumbnailImageView;

    @Override
    protected int getResId() {
        return R.layout.picture_message_view_right_item;
    }

    @Override
    protected int getViewHolderDirection() {
        return VIEW_HOLDER_RIGHT;
    }

    @Override
    public void inflate() {
        super.inflate();
        thumbnailImageView = (MsgThumbImageView) view.findViewById(R.id.imageViewThumbnail);
        if (Build.VERSION.SDK_INT >= MIN_SDK_ENABLE_LAYER_TYPE_HARDWARE) {
            thumbnailImageView.setLayerType(View.LAYER_TYPE_SOFTWARE,null);
        }
        // Long presses are detected on the thumbnail rather than on the whole row.
        longClickView = thumbnailImageView;
        progressLayout = view.findViewById(R.id.progressLayout);
        progressTextView = (TextView) view.findViewById(R.id.progressTextView);
    }

    @Override
    public void refresh(Object data){
        super.refresh(data);
        // The default size is applied before anything loads, so a row with no usable path still
        // gets a fixed size; loadThumbnailImage replaces it when a path exists.
        setLayoutParams(getImageDefWidth(), getImageDefHeight(), thumbnailImageView);
        ImageAttachment msgAttachment = (ImageAttachment) messageItem.getMessage().getAttachment();

        // A null attachment yields null for both paths, so only the transferred-status branch
        // below can still act.
        String imagePath = msgAttachment == null ? null : msgAttachment.getPath();
        String thumbPath = msgAttachment == null ? null : msgAttachment.getThumbPath();
        if (!TextUtils.isEmpty(thumbPath)) {
            loadThumbnailImage(thumbPath);
        } else if (!TextUtils.isEmpty(imagePath)) {
            loadThumbnailImage(imagePath);
        } else if (messageItem.getMessage().getAttachStatus() == AttachStatusEnum.transferred) {
            redownload();
        }

        thumbnailImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ArrayList<MsgListItem> allMsg=new ArrayList<>();
                // The double cast reads the adapter's item list as MsgListItem elements; only
                // image-type messages are kept, so the viewer pages through pictures only.
                for(MsgListItem msgItem:(ArrayList<MsgListItem>) (ArrayList) adapter.getItems()){
                    if(msgItem.getMessage().getMsgType()== MsgTypeEnum.image)
                        allMsg.add(msgItem);
                }
                WatchMessagePictureActivity.start(context, messageItem, allMsg);
            }
        });
        // The percentage comes from the data argument cast to MsgListItem, not from messageItem.
        progressTextView.setText(StringUtil.getPercentString(((MsgListItem)data).progress));
    }

    private void loadThumbnailImage(String thumbPath) {
        // The display size is computed from the max and min edge limits and the image at the given
        // path; the same width and height then size the view and the decode.
        ImageUtil.ImageSize imageSize = ImageUtil.getThumbnailDisplaySize(getImageMaxEdge(), getImageMinEdge(), thumbPath);
        int width = imageSize.width;
        int height = imageSize.height;
        setLayoutParams(width, height, thumbnailImageView);
        Bitmap bitmap = thumbnailImageView.loadAsPath(thumbPath, width, height, R.drawable.chat_right_bg, 0);
        // A null bitmap shows the failure drawable, so the view does not keep whatever it showed
        // before.
        if (bitmap != null) {
            thumbnailImageView.setImageBitmap(bitmap);
        } else {
            thumbnailImageView.setImageResource(R.drawable.default_img_failed);
        }
    }
}
