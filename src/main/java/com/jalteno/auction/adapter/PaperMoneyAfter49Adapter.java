/*
 * Shows a list of banknote entries, each row with a title, size, number and prefix line plus an
 * image that loads in the background. Rows are reused through a Holder stored as the row's tag.
 * getView fills in the text first, then starts an image load. The load's callback writes into the
 * row only if the row has not been bound to another entry since. An empty size, number or prefix
 * is overwritten in the entry itself with the string 无, so showing a row changes the list data.
 */
package com.jalteno.auction.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalteno.auction.R;
import com.jalteno.auction.model.EncyclopediasStruct;
import com.jalteno.auction.utils.ImageLoadConfig;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class PaperMoneyAfter49Adapter extends BaseAdapter {
    public Context mContext;
    /**
     * Kept by reference as passed in, so later changes made by the caller appear after
     * notifyDataSetChanged.
     */
    private List<EncyclopediasStruct> mlist;

    public PaperMoneyAfter49Adapter(Context mContext,
                                    List<EncyclopediasStruct> mlist) {
        super();
        this.mContext = mContext;
        this.mlist = mlist;

    }

    public int getCount() {

        return mlist.size();
    }

    public Object getItem(int position) {
        return mlist.get(position);
    }

    public long getItemId(int position) {
        // The id is just the position, so it does not stay tied to an entry when the list changes.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            holder = new Holder();
            // Inflated without a parent, so the parent's layout parameters for the item root are
            // not applied here.
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.fragment_paper_money_after49_item, null);
            holder.paper_money_afer49_item_title = (TextView) convertView
                    .findViewById(R.id.paper_money_afer49_item_title);
            holder.paper_money_afer49_item_crownWord = (TextView) convertView
                    .findViewById(R.id.paper_money_afer49_item_crownWord);
            holder.paper_money_afer49_item_number = (TextView) convertView
                    .findViewById(R.id.paper_money_afer49_item_number);
            holder.paper_money_afer49_item_size = (TextView) convertView
                    .findViewById(R.id.paper_money_afer49_item_size);
            holder.paper_money_afer49_item_img = (ImageView) convertView
                    .findViewById(R.id.paper_money_afer49_item_img);

        } else {
            // Reached only for reused rows; the holder was attached as the tag at the end of the
            // earlier getView call for this row.
            holder = (Holder) convertView.getTag();
        }

        EncyclopediasStruct struct = mlist.get(position);

        holder.paper_money_afer49_item_title.setText(struct.name);
        // The placeholder is written back into the entry, so when the same entry is shown again
        // these fields are no longer empty and the check does nothing.
        if (struct.size.equals("")) {
            struct.size = "无";
        }
        if (struct.number.equals("")) {
            struct.number = "无";
        }
        if (struct.prefix.equals("")) {
            struct.prefix = "无";
        }
        holder.paper_money_afer49_item_size.setText("票面尺寸： " + struct.size);
        holder.paper_money_afer49_item_number.setText("号码： " + struct.number);
        holder.paper_money_afer49_item_crownWord.setText("字冠： " + struct.prefix);

        String url_sl = struct.frontUrl;
        final Holder itemHolder = holder;
        // Each bind makes a new token and stores it on the ImageView. When a reused row is bound
        // again its tag is replaced, so a callback from the older load sees a different token and
        // drops its bitmap.
        final Object loadToken = new Object();
        itemHolder.paper_money_afer49_item_img.setTag(loadToken);
        // Clears the previous entry's picture so a reused row shows nothing until its own image
        // arrives.
        itemHolder.paper_money_afer49_item_img.setImageDrawable(null);
        // A fixed suffix is added to the front image URL. loadImage does not display anything
        // itself, so the listener below must set the bitmap.
        ImageLoader.getInstance().loadImage(url_sl + "@watermark=1&&object=bXl0cnkucG5nQDEwMFA&t=90&p=9&x=10&y=10%7C300w_300h", ImageLoadConfig.INSTANCE.getDefaultGoodImageOptions(), new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                if (itemHolder.paper_money_afer49_item_img.getTag() != loadToken) {
                    return;
                }
                // Tall images are turned sideways. For 200x400, 400/1.5 is about 266.7 and 200 is
                // less, so the image is rotated 270 degrees. For 250x300, 300/1.5 is 200, so it is
                // shown as is.
                if (bitmap.getWidth() < bitmap.getHeight() / 1.5) {
                    Matrix m = new Matrix();
                    m.setRotate(270);
                    Bitmap bt = Bitmap.createBitmap(bitmap, 0, 0,
                            bitmap.getWidth(), bitmap.getHeight(), m, true);
                    itemHolder.paper_money_afer49_item_img.setImageBitmap(bt);
                } else {
                    itemHolder.paper_money_afer49_item_img.setImageBitmap(bitmap);
                }
            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        });
        // The tag is set on every bind, including the first, which is what makes the getTag branch
        // above work for reused rows.
        convertView.setTag(holder);
        return convertView;
    }

    static class Holder {
        TextView paper_money_afer49_item_title;
        TextView paper_money_afer49_item_crownWord;
        TextView paper_money_afer49_item_number;
        TextView paper_money_afer49_item_size;
        ImageView paper_money_afer49_item_img;

    }
}
