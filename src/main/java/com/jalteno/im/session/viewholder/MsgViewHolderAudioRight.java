/*
 * Shows an outgoing voice message: the bubble width and the seconds label come from the
 * attachment's duration, and a tap asks the shared MessageAudioControl to play it after a 500 ms
 * delay. One listener object, onPlayListener, is registered with that shared control only while
 * this row's message is playing. It is unregistered when the row is rebound to a message that is
 * not playing or is reclaimed, so playback callbacks never update a recycled row. The callbacks
 * switch between the static icon and the animated progress layout and rewrite the seconds label.
 * inflate must run before refresh, which uses the views and control it looks up.
 */
package com.jalteno.im.session.viewholder;

import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalteno.auction.R;
import com.jalteno.im.session.audio.BaseAudioControl;
import com.jalteno.im.session.audio.MessageAudioControl;
import com.jalteno.im.session.audio.Playable;
import com.jalteno.im.sys.TimeUtil;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

public class MsgViewHolderAudioRight extends MsgViewHolder {

	public TextView audioLength;
	public View playAudioButton;
	private LinearLayout playAudioProgressBar;
	private ImageView audioImageView;

	/**
	 * Comes from MessageAudioControl.getInstance(context) and is shared with the other audio rows,
	 * which is why listener ownership is checked before every change.
	 */
	private MessageAudioControl mBaseAudioControl;
	
	@Override
	protected int getResId() {
		return R.layout.audio_message_view_right_item;
	}

	@Override
	protected int getViewHolderDirection() {
		return VIEW_HOLDER_RIGHT;
	}

	@Override
	public void inflate() {
		super.inflate();
		audioLength = (TextView)view.findViewById(R.id.textViewAudioLength);
		playAudioButton = view.findViewById(R.id.buttonViewStartPlayAudio);
		playAudioProgressBar = (LinearLayout)view.findViewById(R.id.layoutPlayAudio);
		audioImageView = (ImageView)view.findViewById(R.id.imageViewAudio);
		longClickView = playAudioButton;
		mBaseAudioControl = MessageAudioControl.getInstance(context);
	}

	/**
	 * Kept as a field rather than a local because the click listener reads it at tap time, so a
	 * tap plays the message most recently bound to this row.
	 */
	IMMessage messageHistory;

	@Override
	public void refresh(Object item) {
		super.refresh(item);

		messageHistory = (IMMessage) messageItem.getMessage();
		final AudioAttachment msgAttachment = (AudioAttachment) messageHistory.getAttachment();
		String audioPath = msgAttachment.getPath();
		if (TextUtils.isEmpty(audioPath) && messageHistory.getAttachStatus() == AttachStatusEnum.transferred) {
		}

		long playDuration = msgAttachment.getDuration();
		// The width is computed from whole seconds and capped against MAX_AUDIO_TIME_SECOND by
		// calculateBubbleWidth, then written back through the existing layout params.
		setAudioBubbleWidth(playDuration);
		playAudioButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mBaseAudioControl!= null) {
					// 延迟500ms播放
					mBaseAudioControl.startPlayAudioDelay(500, messageHistory, onPlayListener);
				}
			}
		});

		// State is recomputed on every bind because the row is reused. If the control still holds
		// this row's listener while the bound message is not playing, that listener is cleared so
		// another message's progress cannot reach this row.
		if (!isMessagePlaying(mBaseAudioControl, messageHistory)) {
			if (mBaseAudioControl.getAudioControlListener() != null && mBaseAudioControl.getAudioControlListener().equals(onPlayListener)) {
				mBaseAudioControl.changeAudioControlListener(null);
			}
			setAudioLength(playDuration);
			audioImageView.setVisibility(View.VISIBLE);
			playAudioProgressBar.setVisibility(View.GONE);
			// Each child's background is cast to AnimationDrawable; a child with any other
			// background type would throw ClassCastException.
			for (int i = 0; i < playAudioProgressBar.getChildCount(); i++) {
				View child = playAudioProgressBar.getChildAt(i);
				AnimationDrawable drawable = (AnimationDrawable) child
						.getBackground();
				stopAnimation(drawable,playAudioButton, false);
			}
		} else {
			// Re-registering after a rebind lets progress and end callbacks for the playing
			// message reach this row's current views.
			mBaseAudioControl.changeAudioControlListener(onPlayListener);
			audioImageView.setVisibility(View.GONE);
			playAudioProgressBar.setVisibility(View.VISIBLE);
			for (int i = 0; i < playAudioProgressBar.getChildCount(); i++) {
				View child = playAudioProgressBar.getChildAt(i);
				AnimationDrawable drawable = (AnimationDrawable) child
						.getBackground();
				startAnimation(drawable, playAudioButton, false);
			}
		}

	}

	/**
	 * Holds the playback callbacks shared by refresh and reclaim; the equals checks against this
	 * one instance decide whether the control still belongs to this row.
	 */
	private BaseAudioControl.AudioControlListener onPlayListener = new BaseAudioControl.AudioControlListener() {

		@Override
		public void updatePlayingProgress(Playable item, long currentPosition) {
			// Positions past the item's duration are ignored, so the label never counts beyond the
			// total length.
			if (currentPosition <= item.getDuration()) {
				setAudioLength(currentPosition);
			}
		}

		@Override
		public void onAudioControllerReady(Playable item) {
			// show animation
			if (eventListener != null) {
				eventListener.onAudioStartPlay();
			}
			audioImageView.setVisibility(View.GONE);
			playAudioProgressBar.setVisibility(View.VISIBLE);
			for (int i = 0; i < playAudioProgressBar.getChildCount(); i++) {
				View child = playAudioProgressBar.getChildAt(i);
				AnimationDrawable drawable = (AnimationDrawable) child
						.getBackground();
				startAnimation(drawable, playAudioButton, false);
			}
		}

		@Override
		public void onEndPlay(Playable item) {
			if (eventListener != null) {
				eventListener.onAudioEndPlay();
			}
			// On end, the label returns to the full duration instead of the last reported
			// position.
			setAudioLength(item.getDuration());
			audioImageView.setVisibility(View.VISIBLE);
			playAudioProgressBar.setVisibility(View.GONE);
			for (int i = 0; i < playAudioProgressBar.getChildCount(); i++) {
				View child = playAudioProgressBar.getChildAt(i);
				AnimationDrawable drawable = (AnimationDrawable) child
						.getBackground();
				stopAnimation(drawable, playAudioButton, false);
			}
		}
	};


	/**
	 * A value under one second after conversion leaves the label blank; a conversion to 3 seconds
	 * shows 3".
	 */
	private void setAudioLength(long milliseconds) {
		long playDuration = TimeUtil.getSecondsByMilliseconds(milliseconds);
		if (playDuration >= 1) {
			audioLength.setText(playDuration + "\"");
		} else {
			audioLength.setText("");
		}
	}

	private void setAudioBubbleWidth(long milliseconds) {
		long playDuration = TimeUtil.getSecondsByMilliseconds(milliseconds);
		int currentBubbleWidth = calculateBubbleWidth(playDuration,MAX_AUDIO_TIME_SECOND);
		ViewGroup.LayoutParams layoutParams = playAudioButton.getLayoutParams();
		layoutParams.width = currentBubbleWidth;
		playAudioButton.setLayoutParams(layoutParams);
	}

	@Override
	public void reclaim() {
		super.reclaim();
		// Detaches only this row's own listener, leaving one that belongs to another row
		// untouched.
		if (mBaseAudioControl.getAudioControlListener()!= null&&mBaseAudioControl.getAudioControlListener().equals(onPlayListener)){
			mBaseAudioControl.changeAudioControlListener(null);
		}
	}
}
