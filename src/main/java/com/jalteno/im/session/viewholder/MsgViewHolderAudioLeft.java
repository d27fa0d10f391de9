/*
 * Row for a left-side audio message. refresh lets the base class bind the common parts, then sizes
 * the play bubble from the clip duration. It sets progress, alert and unread-marker visibility
 * from the attachment state, and shows either the static audio icon or the running wave animation,
 * depending on whether the shared MessageAudioControl is playing this message. Tapping the bubble
 * starts delayed playback with onPlayListener, whose callbacks update the length text and the
 * animation. Rows are recycled while the control is shared, so refresh and reclaim detach
 * onPlayListener once this row no longer shows the playing message.
 */
package com.jalteno.im.session.viewholder;

import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalteno.auction.R;
import com.jalteno.auction.utils.LogUtil;
import com.jalteno.im.session.audio.BaseAudioControl;
import com.jalteno.im.session.audio.MessageAudioControl;
import com.jalteno.im.session.audio.Playable;
import com.jalteno.im.sys.TimeUtil;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

public class MsgViewHolderAudioLeft extends MsgViewHolder {

    // 语音动画播放控件所用参数
    public View playAudioButton;
    private LinearLayout playAudioProgressBar;
    private ImageView audioImageView;
    public TextView audioLength;
    private ImageView statusImageView;
    private View statusLayout;
    private ProgressBar progress;

    /**
     * Shared instance from getInstance; it holds one listener, read back through
     * getAudioControlListener, so each row swaps its own listener in and out.
     */
    private MessageAudioControl mBaseAudioControl;

    /**
     * Set on every refresh. The click listener reads this field at click time, so a tap acts on
     * the message currently bound rather than one from an earlier binding.
     */
    private IMMessage message;

    @Override
    protected int getResId() {
        return R.layout.audio_message_view_left_item;
    }

    @Override
    public void inflate() {
        super.inflate();
        // 音频动画效果所用控件
        audioLength = (TextView) view.findViewById(R.id.textViewAudioLength);
        playAudioButton = view.findViewById(R.id.buttonViewStartPlayAudio);
        statusImageView = (ImageView) view.findViewById(R.id.imageViewStatus);
        statusLayout = view.findViewById(R.id.layoutStatus);
        playAudioProgressBar = (LinearLayout) view.findViewById(R.id.layoutPlayAudio);
        audioImageView = (ImageView) view.findViewById(R.id.imageViewAudio);

        progress = (ProgressBar) view.findViewById(R.id.msg_progressBar);

        // Makes the base class's setLongClickListener attach to the play bubble; this must happen
        // here, before any refresh.
        longClickView = playAudioButton;

        mBaseAudioControl = MessageAudioControl.getInstance(context);
    }

    @Override
    public void refresh(Object item) {
        // 区域公共处理
        super.refresh(item);
        message = messageItem.getMessage();

        // 根据附件状态显示内容
        AudioAttachment msgAttachment = (AudioAttachment) message.getAttachment();
        long milliseconds = msgAttachment.getDuration();
        // The width follows the duration; for example, a 10-second clip gets the midpoint between
        // the audio min and max edges.
        setAudioBubbleWidth(milliseconds);
        AttachStatusEnum status = message.getAttachStatus();
        // Runs after super.refresh, so the alert-button visibility chosen here replaces the one
        // setStatus chose from the send status.
        switch (status) {
            case transferred:
                progress.setVisibility(View.GONE);
                alertButton.setVisibility(View.GONE);
                statusLayout.setVisibility(View.VISIBLE);
                // The status image acts as an unread marker and is hidden once the message status
                // is read.
                if (message.getStatus() == MsgStatusEnum.read) {
                    statusImageView.setVisibility(View.GONE);
                } else {
                    statusImageView.setVisibility(View.VISIBLE);
                }
                audioLength.setVisibility(View.VISIBLE);

                String audioPath = msgAttachment.getPath();

                if (TextUtils.isEmpty(audioPath)) {
                    // path为空时只记录日志
                    msgAttachment.getPathForSave();
                    LogUtil.d("MsgViewHolderAudioLeft", "redownload()");
                }
                break;
            case fail:
                progress.setVisibility(View.GONE);
                alertButton.setVisibility(View.VISIBLE);
                statusLayout.setVisibility(View.GONE);
                break;
            case transferring:
                progress.setVisibility(View.VISIBLE);
                alertButton.setVisibility(View.GONE);
                statusLayout.setVisibility(View.GONE);
                break;
            default:
                progress.setVisibility(View.GONE);
                alertButton.setVisibility(View.GONE);
                statusLayout.setVisibility(View.GONE);
        }

        // When another message or nothing is playing, this recycled row must stop receiving
        // playback callbacks. The listener is removed only if it is this row's own, the length
        // text returns to the full duration, and animations are stopped.
        if (!isMessagePlaying(mBaseAudioControl, message)) {
            if (mBaseAudioControl.getAudioControlListener() != null && mBaseAudioControl.getAudioControlListener().equals(onPlayListener)) {
                mBaseAudioControl.changeAudioControlListener(null);
            }
            setAudioLength(milliseconds);
            audioImageView.setVisibility(View.VISIBLE);
            playAudioProgressBar.setVisibility(View.GONE);
            for (int i = 0; i < (playAudioProgressBar).getChildCount(); i++) {
                View view = (playAudioProgressBar).getChildAt(i);
                AnimationDrawable animationDrawable = (AnimationDrawable) view.getBackground();
                stopAnimation(animationDrawable, playAudioButton, true);
            }
        } else {
            // Rebinding the row of the playing message takes the callbacks back, so progress and
            // end-of-play updates reach the views now on screen.
            mBaseAudioControl.changeAudioControlListener(onPlayListener);
            audioImageView.setVisibility(View.GONE);
            playAudioProgressBar.setVisibility(View.VISIBLE);
            for (int i = 0; i < playAudioProgressBar.getChildCount(); i++) {
                View view = playAudioProgressBar.getChildAt(i);
                AnimationDrawable animationDrawable = (AnimationDrawable) view.getBackground();
                startAnimation(animationDrawable, playAudioButton, true);
            }
        }

        // 添加语音播放点击事件
        playAudioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored until the attachment is transferred; the unread marker is
                // hidden at once, before playback starts.
                if (mBaseAudioControl != null && message.getAttachStatus() == AttachStatusEnum.transferred) {
                    if (message.getStatus() != MsgStatusEnum.read) {
                        statusImageView.setVisibility(View.GONE);
                    }
                    mBaseAudioControl.startPlayAudioDelay(CLICK_TOPLAY_AUDIO_DELAY, message, onPlayListener);
                    mBaseAudioControl.setPlayNext(true, adapter, messageItem);
                }
            }
        });
    }

    private void setAudioLength(long milliseconds) {
        long seconds = TimeUtil.getSecondsByMilliseconds(milliseconds);
        // Durations under one second leave the text empty; a result of 5 shows 5".
        if (seconds >= 1) {
            audioLength.setText(seconds + "\"");
        } else {
            audioLength.setText("");
        }
    }

    private void setAudioBubbleWidth(long milliseconds) {
        long seconds = TimeUtil.getSecondsByMilliseconds(milliseconds);
        // The duration is converted to whole seconds first, so the width changes in one-second
        // steps.
        int currentBubbleWidth = calculateBubbleWidth(seconds, MAX_AUDIO_TIME_SECOND);
        ViewGroup.LayoutParams layoutParams = playAudioButton.getLayoutParams();
        layoutParams.width = currentBubbleWidth;
        playAudioButton.setLayoutParams(layoutParams);
    }

    @Override
    public void reclaim() {
        super.reclaim();
        // On recycling, the control's listener is cleared only if it belongs to this row, so a
        // listener set by another row stays in place.
        if (mBaseAudioControl.getAudioControlListener() != null && mBaseAudioControl.getAudioControlListener()
                .equals(onPlayListener)) {
            mBaseAudioControl.changeAudioControlListener(null);
        }
    }

    /**
     * 音频播放监听
     */
    private BaseAudioControl.AudioControlListener onPlayListener = new BaseAudioControl.AudioControlListener() {
        /**
         * @param playable 正在播放的音频实体
         * @param curPosition 播放进度
         */
        @Override
        public void updatePlayingProgress(Playable playable, long curPosition) {
            // While playing, the length text shows the current position instead of the duration;
            // positions past the clip's duration are ignored.
            if (curPosition <= playable.getDuration()) {
                setAudioLength(curPosition);
            }
        }

        /**
         *
         * @param playable 正在播放的音频实体
         */
        @Override
        public void onAudioControllerReady(Playable playable) {
            // Playback has begun, so the row switches from the static icon to the animated bars
            // and the listener is told.
            if (eventListener != null) {
                eventListener.onAudioStartPlay();
            }

            audioImageView.setVisibility(View.GONE);
            playAudioProgressBar.setVisibility(View.VISIBLE);
            for (int i = 0; i < playAudioProgressBar.getChildCount(); i++) {
                View view = playAudioProgressBar.getChildAt(i);
                AnimationDrawable animationDrawable = (AnimationDrawable) view.getBackground();
                startAnimation(animationDrawable, playAudioButton, true);
            }
        }

        /**
         *
         * @param playable 当前正在播放的音频实体
         */
        @Override
        public void onEndPlay(Playable playable) {
            if (eventListener != null) {
                eventListener.onAudioEndPlay();
            }

            // When playback ends, the row goes back to the full duration text and the static icon,
            // and the animations stop.
            setAudioLength(playable.getDuration());
            audioImageView.setVisibility(View.VISIBLE);
            playAudioProgressBar.setVisibility(View.GONE);
            for (int i = 0; i < playAudioProgressBar.getChildCount(); i++) {
                View view = playAudioProgressBar.getChildAt(i);
                AnimationDrawable animationDrawable = (AnimationDrawable) view.getBackground();
                stopAnimation(animationDrawable, playAudioButton, true);
            }
        }
    };

    @Override
    protected int getViewHolderDirection() {
        return VIEW_HOLDER_LEFT;
    }

}
