/*
 * Left-side text message row: inflate finds the text view, enables tappable links and makes the
 * text the long-press target. refresh passes the message content, the text view and the app
 * context from DemoCache to Str2ImageUtil.identifyFaceExpression, which fills in the text.
 */
package com.jalteno.im.session.viewholder;

import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.jalteno.auction.R;
import com.jalteno.im.DemoCache;
import com.jalteno.im.session.emoji.Str2ImageUtil;

public class MsgViewHolderTextLeft extends MsgViewHolder {
    protected TextView textMessageTextView;

    @Override
    protected int getResId() {
        return R.layout.text_message_view_left_item;
    }

    @Override
    protected int getViewHolderDirection() {
        return VIEW_HOLDER_LEFT;
    }

    @Override
    protected void inflate() {
        super.inflate();
        textMessageTextView=(TextView)view.findViewById(R.id.textViewTextMessage);
        // LinkMovementMethod makes links inside the displayed text respond to taps.
        textMessageTextView.setMovementMethod(LinkMovementMethod.getInstance());
        longClickView = textMessageTextView;
    }

    @Override
    protected void refresh(Object data) {
        super.refresh(data);
        Str2ImageUtil.identifyFaceExpression(DemoCache.getContext(), textMessageTextView, messageItem.getMessage().getContent(), 0);
    }
}
