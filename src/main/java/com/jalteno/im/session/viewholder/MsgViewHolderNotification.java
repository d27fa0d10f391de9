/*
 * Renders a notification row from a MsgListItem: an optional time label, then text built by
 * MessageHelper.getTeamNotificationText from the message and its session id. Str2ImageUtil turns
 * faces and tags in that text into spans, and a link movement method makes those spans respond to
 * taps. Unlike the other rows it extends TViewHolder directly, so it has no direction or alert
 * button.
 */
package com.jalteno.im.session.viewholder;

import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.jalteno.auction.R;
import com.jalteno.im.adapter.TViewHolder;
import com.jalteno.im.session.emoji.Str2ImageUtil;
import com.jalteno.im.session.helper.MessageHelper;
import com.jalteno.im.session.model.MsgListItem;
import com.jalteno.im.sys.TimeUtil;

public class MsgViewHolderNotification extends TViewHolder {

	private TextView notificationTextView;
	protected TextView timeTextView;
	
	@Override
	protected int getResId() {
		return R.layout.message_notification_view_item;
	}

	@Override
	public void inflate() {
		// No super.inflate call is made; only the two text views are looked up.
		timeTextView = (TextView)view.findViewById(R.id.textViewTime);
		notificationTextView = (TextView)view.findViewById(R.id.textViewNotification);
	}

	@Override
	public void refresh(Object item) {
		MsgListItem messageItem = (MsgListItem)item;
		setTimeTextView(messageItem);
		handleTextNotification(messageItem.type, messageItem.userID, MessageHelper.getTeamNotificationText(messageItem.getMessage(), messageItem.getMessage().getSessionId()));
	}
	
	protected void setTimeTextView(MsgListItem messageItem) {
		// needShowTime is decided by the list model, so this only toggles visibility and formats
		// the message time.
		if (messageItem.needShowTime) {
			timeTextView.setVisibility(View.VISIBLE);
			String text = TimeUtil.getTimeShowString(messageItem.getMessage().getTime(), false);
			timeTextView.setText(text);
		} else {
			timeTextView.setVisibility(View.GONE);
		}
	}
	
	private void handleTextNotification(int type,String userID, String text) {
		Str2ImageUtil.identifyFaceExpressionAndATags(context,type,userID,notificationTextView, text,0);
		// Without LinkMovementMethod, clickable spans in the text would not react to taps.
		notificationTextView.setMovementMethod(LinkMovementMethod.getInstance());
	}

}
