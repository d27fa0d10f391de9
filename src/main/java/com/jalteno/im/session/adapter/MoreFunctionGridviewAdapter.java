/*
 * Binds a list of MoreFunctionItemHolder entries to grid cells, each showing an icon and a label
 * taken from resource ids. Each holder also carries a click callback, which this adapter never
 * calls; the pager adapter's item click handler invokes it.
 */
package com.jalteno.im.session.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalteno.auction.R;

import java.util.List;

/*****************************************
 * 类描述  ：拍照，自定义相册，地理位置的GridView适配器
 *****************************************/
public class MoreFunctionGridviewAdapter extends BaseAdapter {
    private Context context;
    private List<MoreFunctionItemHolder> moreFunctionItemHolders;

    public MoreFunctionGridviewAdapter(Context context, List<MoreFunctionItemHolder> moreFunctionItemHolders) {
        this.context = context;
        this.moreFunctionItemHolders = moreFunctionItemHolders;
    }

    @Override
    public int getCount() {
        return moreFunctionItemHolders.size();
    }

    @Override
    public Object getItem(int position) {
        return moreFunctionItemHolders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemlayout;
        // Inflates the item layout only when no recycled view is offered; a reused view is simply
        // rebound below.
        if (convertView == null) {
            itemlayout = LayoutInflater.from(context).
                    inflate(R.layout.more_function_item_layout, null);
        } else {
            itemlayout = convertView;
        }
        MoreFunctionItemHolder viewHolder = moreFunctionItemHolders.get(position);
        // resId is applied as the image view's background, and stringId is resolved through the
        // context into the label text.
        itemlayout.findViewById(R.id.imageView).setBackgroundResource(viewHolder.resId);
        TextView textView = (TextView) itemlayout.findViewById(R.id.textView);
        textView.setText(context.getString(viewHolder.stringId));
        return itemlayout;
    }

    public static class MoreFunctionItemHolder {
        /**
         * resId and stringId are resource ids; the listener may be null, and the pager adapter
         * skips a null listener on click.
         */
        public MoreFunctionItemHolder(int resId, int stringId, onMoreFunctionItemClickListener onClickListener){
            this.resId = resId;
            this.stringId = stringId;
            this.onItemClickListener = onClickListener;
        }

        int resId;
        int stringId;
        public onMoreFunctionItemClickListener onItemClickListener;
    }

    public interface onMoreFunctionItemClickListener{
        public void onItemClick();
    }

}
