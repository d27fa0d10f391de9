/*
 * Binds an incoming message whose type has no dedicated layout to a fixed placeholder layout, with
 * only the long-press target wired up.
 */
package com.jalteno.im.session.viewholder;

import com.jalteno.auction.R;

public class MsgViewHolderLeftUnsupport extends MsgViewHolder {

	@Override
	protected int getResId() {
		return R.layout.unsupport_message_view_left_item;
	}

	@Override
	protected int getViewHolderDirection() {
		return VIEW_HOLDER_LEFT;
	}

	@Override
	public void inflate() {
		super.inflate();
		longClickView = view.findViewById(R.id.layoutUnsupport);
	}

}
