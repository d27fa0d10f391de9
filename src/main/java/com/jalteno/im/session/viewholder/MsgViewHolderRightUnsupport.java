/*
 * Right-side row for messages with no dedicated view type: it supplies the layout and makes the
 * unsupported-message container the long-press target.
 */
package com.jalteno.im.session.viewholder;

import com.jalteno.auction.R;

public class MsgViewHolderRightUnsupport extends MsgViewHolder {

    @Override
    protected int getResId() {
        return R.layout.unsupport_message_view_right_item;
    }

    @Override
    protected int getViewHolderDirection() {
            return VIEW_HOLDER_RIGHT;
    }

    @Override
    public void inflate() {
        super.inflate();
        longClickView=view.findViewById(R.id.layoutUnsupport);
    }
}
