/*
 * Renders chat messages through TAdapter, choosing a MsgViewHolder subclass for each view holder
 * type from a static table filled once at class load. getViewHolderByType looks the class up,
 * getViewTypeCount reports how many types are registered, and getView attaches the optional event
 * listener to the message holder of each row it returns.
 */
package com.jalteno.im.session.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.jalteno.auction.utils.LogUtil;
import com.jalteno.im.adapter.TAdapter;
import com.jalteno.im.adapter.TAdapterDelegate;
import com.jalteno.im.session.model.MsgViewHolderType;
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
     * Maps view holder type values to MsgViewHolder classes. UNSUPPORT_LEFT and UNSUPPORT_RIGHT are
     * the unsupported left and right holders, and NOTIFICATION is notifications. The custom types
     * from FILE_LEFT upward come in left/right pairs, except ORDER_RIGHT, which has only a right
     * holder.
     */
    private static SparseArray<Class> viewHolders;

    static {
        // Filled once when the class loads and shared by every MsgAdapter; SparseArray.put
        // replaces an earlier class if two type constants share a value.
        viewHolders = new SparseArray<Class>();
        viewHolders.put(MsgViewHolderType.UNSUPPORT_LEFT, MsgViewHolderLeftUnsupport.class);
        viewHolders.put(MsgViewHolderType.UNSUPPORT_RIGHT, MsgViewHolderRightUnsupport.class);
        viewHolders.put(MsgViewHolderType.NOTIFICATION, MsgViewHolderNotification.class);
        viewHolders.put(MsgViewHolderType.TEXT_RIGHT, MsgViewHolderTextRight.class);
        viewHolders.put(MsgViewHolderType.TEXT_LEFT, MsgViewHolderTextLeft.class);
        viewHolders.put(MsgViewHolderType.PICTURE_LEFT, MsgViewHolderPictureLeft.class);
        viewHolders.put(MsgViewHolderType.PICTURE_RIGHT, MsgViewHolderPictureRight.class);
        viewHolders.put(MsgViewHolderType.AUDIO_LEFT, MsgViewHolderAudioLeft.class);
        viewHolders.put(MsgViewHolderType.AUDIO_RIGHT, MsgViewHolderAudioRight.class);
        // 自定义的消息类型
        // 订单消息 RIGHT
        viewHolders.put(MsgViewHolderType.ORDER_RIGHT, MsgViewHolderOrderRight.class);
        // 贴图消息LEFT RIGHT
        viewHolders.put(MsgViewHolderType.FILE_LEFT, MsgViewHolderGifLeft.class);
        viewHolders.put(MsgViewHolderType.FILE_RIGHT, MsgViewHolderGifRight.class);
        // 交易消息LEFT RIGHT
        viewHolders.put(MsgViewHolderType.TRANSA_LEFT,MsgViewHolderTransactionLeft.class);
        viewHolders.put(MsgViewHolderType.TRANSA_RIGHT,MsgViewHolderTransactionRight.class);
        // 关注好友消息LEFT RIGHT
        viewHolders.put(MsgViewHolderType.SHAREFRIEND_LEFT,MsgViewHolderShareFriendLeft.class);
        viewHolders.put(MsgViewHolderType.SHAREFRIEND_RIGHT,MsgViewHolderShareFriendRight.class);
        // 已发布商品消息LEFT RIGHT
        viewHolders.put(MsgViewHolderType.SHAREPREVIEW_LEFT,MsgViewHolderSharePreviewLeft.class);
        viewHolders.put(MsgViewHolderType.SHAREPREVIEW_RIGHT,MsgViewHolderSharePreviewRight.class);

    }

    /**
     * Null until setEventListener is called; rows drawn before then get no listener.
     */
    private MsgViewHolder.ViewHolderEventListener eventListener;

    public MsgAdapter(Context context, List<?> items, TAdapterDelegate delegate) {
        super(context, items, delegate);
    }

    /**
     * Returns null for an unregistered type after logging an error, so callers must handle the
     * null.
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
        // The superclass builds or recycles the row view; its tag is expected to hold the view
        // holder.
        View view = super.getView(position, convertView, parent);
        Object viewHolder = view.getTag();
        // Rows whose tag is not a MsgViewHolder are skipped, as is every row while no listener is
        // set; because the listener is applied on each bind, one set later reaches rows as they
        // are redrawn.
        if (viewHolder instanceof MsgViewHolder && eventListener != null) {
            MsgViewHolder msgViewHolder = (MsgViewHolder) viewHolder;
            msgViewHolder.setEventListener(eventListener);
        }

        return view;
    }

    @Override
    public int getViewTypeCount() {
        // Eighteen classes are registered, so this is 18 when all type constants are distinct;
        // ListView expects each item view type to fall between 0 and this count minus one.
        return viewHolders.size();
    }

    /**
     * Only stored here; it takes effect on the next getView for each row.
     */
    public void setEventListener(MsgViewHolder.ViewHolderEventListener eventListener) {
        this.eventListener = eventListener;
    }
}
