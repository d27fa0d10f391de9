/*
 * Fills a grid of image messages, loading each cell's picture from a local file path with Glide.
 * Each item is a chat message list entry, and its attachment is read as an image attachment.
 */
package com.jalteno.auction.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.jalteno.auction.R;
import com.jalteno.im.session.model.MsgListItem;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;

import java.util.List;

/**
 * Grid cells of the chat's image messages, each showing the local thumbnail (or the image
 * itself when there is no thumbnail yet).
 */
public class MsgImageAdapter extends BaseAdapter {
    private Context mContext;
    private List<MsgListItem> mItems;

    public MsgImageAdapter(Context context, List<MsgListItem> items) {
        mContext = context;
        mItems = items;
    }

    @Override
    public int getCount() {
        return mItems == null ? 0 : mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_msg_image, parent, false);
        }
        ImageView image = (ImageView) convertView.findViewById(R.id.msg_image);
        // The cast means every item must carry an image attachment; a null attachment falls
        // through to the default picture.
        ImageAttachment attachment = (ImageAttachment) mItems.get(position).getMessage().getAttachment();
        // Prefers the thumbnail path and falls back to the full image path when the thumbnail path
        // is null or empty.
        String path = attachment == null ? null
                : (TextUtils.isEmpty(attachment.getThumbPath()) ? attachment.getPath() : attachment.getThumbPath());
        // With no path at all the default picture is set directly and Glide is not called.
        if (TextUtils.isEmpty(path)) {
            image.setImageResource(R.drawable.default_img);
        } else {
            // default_img shows while loading, default_img_failed shows on a failed load, and the
            // picture is center-cropped to fill the cell.
            Glide.with(mContext).load(path).placeholder(R.drawable.default_img).error(R.drawable.default_img_failed)
                    .centerCrop().into(image);
        }
        return convertView;
    }
}
