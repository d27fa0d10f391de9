package com.jalteno.im.session.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.jalteno.auction.utils.LogUtil;
import com.jalteno.im.adapter.TAdapter;
import com.jalteno.im.adapter.TAdapterDelegate;
import com.jalteno.im.session.viewholder.MsgViewHolder;
import com.jalteno.im.session.viewholder.MsgViewHolderAudioLeft;
import com.jalteno.im.session.viewholder.MsgViewHolderAudioRight;
import com.jalteno.im.session.viewholder.MsgViewHolderGifLeft;
import com.jalteno.im.session.viewholder.MsgViewHolderGifRight;
import com.jalteno.im.session.viewholder.MsgViewHolderLeftUnsupport;
import com.jalteno.im.session.viewholder.MsgViewHolderNotification;
import com.jalteno.im.session.viewholder.MsgViewHolderOrderRight;
import com.jalteno.im.session.viewholder.MsgViewHolderPictureLeft;
import com.jalteno.im.session.viewholder.MsgViewHolderPictureRight;
import com.jalteno.im.session.viewholder.MsgViewHolderRightUnsupport;
import com.jalteno.im.session.viewholder.MsgViewHolderShareFriendLeft;
import com.jalteno.im.session.viewholder.MsgViewHolderShareFriendRight;
import com.jalteno.im.session.viewholder.MsgViewHolderSharePreviewLeft;
import com.jalteno.im.session.viewholder.MsgViewHolderSharePreviewRight;
import com.jalteno.im.session.viewholder.MsgViewHolderTextLeft;
import com.jalteno.im.session.viewholder.MsgViewHolderTextRight;
import com.jalteno.im.session.viewholder.MsgViewHolderTransactionLeft;
import com.jalteno.im.session.viewholder.MsgViewHolderTransactionRight;

import java.util.List;

/*****************************************
 * 功能描述：自定义 MsgAdapter
 *****************************************/
public class MsgAdapter extends TAdapter {
    private static final String TAG = "MsgAdapter";

    /**
     * Maps view holder type values to MsgViewHolder classes. -2 and -1 are the unsupported left
     * and right holders, and 0 is notifications. The custom types from 15 upward come in
     * left/right pairs, except 19, which has only a right holder.
     */
    private static SparseArray<Class> viewHolders;

    static {
        viewHolders = new SparseArray<Class>();
        viewHolders.put(-2, MsgViewHolderLeftUnsupport.class);
        viewHolders.put(-1, MsgViewHolderRightUnsupport.class);
        viewHolders.put(0, MsgViewHolderNotification.class);
        viewHolders.put(2, MsgViewHolderTextRight.class);
        viewHolders.put(1, MsgViewHolderTextLeft.class);
        viewHolders.put(5, MsgViewHolderPictureLeft.class);
        viewHolders.put(6, MsgViewHolderPictureRight.class);
        viewHolders.put(3, MsgViewHolderAudioLeft.class);
        viewHolders.put(4, MsgViewHolderAudioRight.class);
        // 自定义的消息类型
        // 订单消息 RIGHT
        viewHolders.put(19, MsgViewHolderOrderRight.class);
        // 贴图消息LEFT RIGHT
        viewHolders.put(15, MsgViewHolderGifLeft.class);
        viewHolders.put(16, MsgViewHolderGifRight.class);
        // 交易消息LEFT RIGHT
        viewHolders.put(20,MsgViewHolderTransactionLeft.class);
        viewHolders.put(21,MsgViewHolderTransactionRight.class);
        // 关注好友消息LEFT RIGHT
        viewHolders.put(22,MsgViewHolderShareFriendLeft.class);
        viewHolders.put(23,MsgViewHolderShareFriendRight.class);
        // 已发布商品消息LEFT RIGHT
        viewHolders.put(24,MsgViewHolderSharePreviewLeft.class);
        viewHolders.put(25,MsgViewHolderSharePreviewRight.class);

    }

    private MsgViewHolder.ViewHolderEventListener eventListener;

    public MsgAdapter(Context context, List<?> items, TAdapterDelegate delegate) {
        super(context, items, delegate);
    }

    /**
     * Returns null for an unregistered type after logging it, so callers must handle null.
     */
    public Class getViewHolderByType(int viewHolderType) {
        Class cz = viewHolders.get(viewHolderType);
        if (cz == null) {
            LogUtil.e("demo", "MsgAdapter can't find the specified view holder, view holder type =" + viewHolderType);
        }

        return cz;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Holders are reused across rows, so the current listener is set on every getView call.
        // This happens only when the tag is a MsgViewHolder and a listener has been set.
        View view = super.getView(position, convertView, parent);
        Object viewHolder = view.getTag();
        if (viewHolder instanceof MsgViewHolder && eventListener != null) {
            MsgViewHolder msgViewHolder = (MsgViewHolder) viewHolder;
            msgViewHolder.setEventListener(eventListener);
        }

        return view;
    }

    @Override
    public int getViewTypeCount() {
        // One view type per registered holder class, 18 here.
        return viewHolders.size();
    }

    public void setEventListener(MsgViewHolder.ViewHolderEventListener eventListener) {
        // Takes effect on views returned by getView after this call.
        this.eventListener = eventListener;
    }
}
