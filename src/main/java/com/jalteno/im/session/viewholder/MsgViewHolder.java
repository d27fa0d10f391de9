/*
 * Base class for chat message rows. refresh takes a MsgListItem and fills, in a fixed order, the
 * avatar, sender name, time, send status, alert-button handler, long-press and avatar handlers,
 * and read receipt. Subclasses supply the layout and getViewHolderDirection. That direction
 * decides whether the progress bar and read-receipt text are looked up, and whether the alert
 * button resends or redownloads. User actions go to a ViewHolderEventListener, which may be
 * attached before or after binding. Static helpers turn ScreenUtil sizes into image, location and
 * audio-bubble dimensions for subclasses.
 */
package com.jalteno.im.session.viewholder;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalteno.auction.R;
import com.jalteno.auction.utils.NetworkUtils;
import com.jalteno.auction.utils.Utils;
import com.jalteno.im.adapter.TViewHolder;
import com.jalteno.im.session.audio.MessageAudioControl;
import com.jalteno.im.session.helper.MessageHelper;
import com.jalteno.im.session.model.MsgListItem;
import com.jalteno.im.sys.ScreenUtil;
import com.jalteno.im.sys.TimeUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

public abstract class MsgViewHolder extends TViewHolder {

    /**
     * Audio rows pass this as the first argument of MessageAudioControl.startPlayAudioDelay when
     * the bubble is tapped.
     */
    public static final int CLICK_TOPLAY_AUDIO_DELAY = 500; // 点击播放音频消息的延迟

    // 方向常量
    protected static int VIEW_HOLDER_LEFT = 0;
    protected static int VIEW_HOLDER_RIGHT = 1;

    /**
     * Upper limit in seconds handed to calculateBubbleWidth; longer audio gets the maximum bubble
     * width without going through the curve.
     */
    public static int MAX_AUDIO_TIME_SECOND = 120;

    /**
     * Item from the latest refresh; it is null until the first refresh, which is why
     * setEventListener and refreshCurrentItem check it first.
     */
    protected MsgListItem messageItem;

    protected ViewHolderEventListener eventListener;

    /**
     * view
     */
    protected TextView nameTextView;
    protected TextView timeTextView;
    protected CircleImageView headImageView;

    protected ProgressBar progressBar;

    protected TextView alreadyReadText;

    protected View alertButton;

    /**
     * Target for setLongClickListener; the base class never assigns it, so long presses are wired
     * only when a subclass sets it in inflate.
     */
    protected View longClickView;

    /**
     * Also never assigned here; setStatus toggles it only if a subclass has set it.
     */
    protected View progressLayout;

    // 外部设置EventListener
    public void setEventListener(ViewHolderEventListener eventListener) {
        this.eventListener = eventListener;
        // The alert-button handler is built only while a listener exists, so a listener attached
        // after refresh would otherwise leave the button without an action. Avatar and long-click
        // handlers read eventListener at click time and need no rebinding.
        if (messageItem != null && messageItem.getMessage() != null) {
            setEvent(messageItem.getMessage()); // 重新设置交互事件
        }
    }

    @Override
    protected void inflate() {
        // Views common to every row. The progress bar and read-receipt text are looked up only for
        // right-side rows, so on left rows they stay null and every use of them is null-checked.
        timeTextView = (TextView) view.findViewById(R.id.textViewTime);
        headImageView = (CircleImageView) view.findViewById(R.id.imageViewHead);
        alertButton = view.findViewById(R.id.buttonMessageAlert);

        if (getViewHolderDirection() == VIEW_HOLDER_RIGHT) {
            progressBar = (ProgressBar) view.findViewById(R.id.msg_progressBar);
            alreadyReadText = (TextView) view.findViewById(R.id.textViewAlreadyRead);
        }
        nameTextView = (TextView) view.findViewById(R.id.textViewName);
    }

    @Override
    protected void refresh(Object item) {
        // Subclasses call this first and then override visibilities, such as the alert button's,
        // from their own state, so the order of these calls and theirs matters.
        messageItem = (MsgListItem) item;
        setHeadImageView(messageItem);
        setNameTextView(messageItem);
        setTimeTextView(messageItem);
        setStatus(messageItem);
        setEvent(messageItem.getMessage());
        setLongClickListener(messageItem);
        setOnHeadClickListener(messageItem);
        showReadReceipt(messageItem.getMessage());

    }

    /**
     * Rebinds the same item, for example after its status changed; it does nothing before the
     * first refresh.
     */
    public void refreshCurrentItem() {
        if (messageItem != null) {
            refresh(messageItem);
        }
    }

    protected void setTimeTextView(MsgListItem item) {
        // needShowTime is decided by whoever builds the list item; this method only shows or hides
        // the view accordingly.
        if (item.needShowTime) {
            timeTextView.setVisibility(View.VISIBLE);
            String text = TimeUtil.getTimeShowString(item.getMessage().getTime(), false);
            timeTextView.setText(text);
        } else {
            timeTextView.setVisibility(View.GONE);
        }
    }

    protected void setStatus(MsgListItem item) {
        MsgStatusEnum status = item.getMessage().getStatus();
        // fail shows only the alert button, sending shows only the progress views, and every other
        // status, such as read, hides all three.
        switch (status) {
            case fail:
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                if (progressLayout != null) {
                    progressLayout.setVisibility(View.GONE);
                }
                alertButton.setVisibility(View.VISIBLE);
                break;
            case sending:
                if (progressBar != null) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                if (progressLayout != null) {
                    progressLayout.setVisibility(View.VISIBLE);
                }
                alertButton.setVisibility(View.GONE);
                break;
            default:
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                if (progressLayout != null) {
                    progressLayout.setVisibility(View.GONE);
                }
                alertButton.setVisibility(View.GONE);
                break;
        }
    }

    protected void setOnHeadClickListener(final MsgListItem item) {
        if (headImageView != null) {
            headImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (eventListener != null) {
                        eventListener.onHeadViewClick(headImageView, item);
                    }
                }
            });
            headImageView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (eventListener != null) {
                        // 头像长按由监听方实现
                        eventListener.onHeadViewLongClick(headImageView, item);
                    }
                    // Returns true even with no listener, so an avatar long press is always
                    // consumed.
                    return true;
                }
            });
        }
    }

    /**
     * 设置头像
     *
     * @param item
     */
    protected void setHeadImageView(MsgListItem item) {
        // Three outcomes: a valid URL is loaded by ImageLoader after NetworkUtils.buildURL, and
        // null shows default_user. Any other string is parsed as a drawable resource id; a
        // non-numeric value such as "abc" or "" throws NumberFormatException and falls back to
        // ic_contact_picture.
        if (Utils.isImgUrlValid(item.getImageUrl())) {
            ImageLoader.getInstance().displayImage(NetworkUtils.buildURL(item.getImageUrl(), null), headImageView);
        } else {
            try {
                if (item.getImageUrl() == null) {
                    headImageView.setImageResource(R.drawable.default_user);
                } else {
                    int resId = Integer.valueOf(item.getImageUrl());
                    headImageView.setImageResource(resId);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
                headImageView.setImageResource(R.drawable.ic_contact_picture);
            }
        }
    }

    protected void setEvent(final IMMessage message) {
        if (eventListener != null) {
            // On left rows the alert button asks the listener to redownload, on right rows to
            // resend; the message passed is the one captured when this ran.
            if (getViewHolderDirection() == VIEW_HOLDER_LEFT) {
                alertButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        eventListener.onRedownloadButtonPressed(message);
                    }
                });
            } else {
                alertButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        eventListener.onResendButtonPressed(message);
                    }
                });
            }
        }
    }

    /**
     * 信息重新下载
     */
    protected void redownload() {
        // Requires a prior refresh, since messageItem is null until then.
        downloadMessage(messageItem.getMessage());
    }

    /**
     * 重新下载消息中的附件（语音、视频、文件）
     *
     * @param message
     */
    protected void downloadMessage(IMMessage message) {
        // Only messages that MessageHelper.needDownload accepts are sent to the SDK's
        // downloadAttachment.
        if (MessageHelper.needDownload(message)) {
            NIMClient.getService(MsgService.class).downloadAttachment(message, true);
        }
    }

    /**
     * 图片消息默认最大宽度
     */
    public static int getImageDefWidth() {
        return getImageMaxEdge();
    }

    /**
     * 图片消息默认最大边长(宽高中较大的一条边)
     */
    public static int getImageMaxEdge() {
        // Scales with screen width: on a 1080-pixel-wide screen this is (int) 556.875 = 556.
        // getImageDefWidth and getImageDefHeight both return this same value.
        return (int) (0.515625 * ScreenUtil.screenWidth);
    }

    /**
     * 图片消息默认最小边长(宽高中较小的一条边)
     */
    public static int getImageMinEdge() {
        // On a 1080-pixel-wide screen, 0.2375 * 1080 = 256.5, truncated to 256.
        return (int) (0.2375 * ScreenUtil.screenWidth);
    }

    /**
     * 语音消息默认最大显示长度
     */
    public static int getAudioMaxEdge() {
        // Uses ScreenUtil.screenMin rather than width; for example, 0.6 * 1080 = 648.
        return (int) (0.6 * ScreenUtil.screenMin);
    }

    /**
     * 语音消息默认最小显示长度
     */
    public static int getAudioMinEdge() {
        // For example, 0.1875 * 1080 = 202.5, truncated to 202; this and getAudioMaxEdge bound
        // every audio bubble width.
        return (int) (0.1875 * ScreenUtil.screenMin);
    }

    /**
     * 图片消息默认最大高度
     */
    public static int getImageDefHeight() {
        return getImageMaxEdge();
    }

    /**
     * 地理位置消息默认长度
     */
    public static int getLocationDefEdge() {
        // Half the screen width, for example 540 on a 1080-pixel-wide screen.
        return (int) (0.5 * ScreenUtil.screenWidth);
    }

    /**
     * 计算适配语音气泡大小
     *
     * @param seconds      语音秒数
     * @param MAX_TIME     限制最长显示的时间
     * @return 逻辑尺寸
     */
    public static int calculateBubbleWidth(long seconds, int MAX_TIME) {
        int maxAudioBubbleWidth = getAudioMaxEdge();
        int minAudioBubbleWidth = getAudioMinEdge();
        int currentBubbleWidth;
        // Width follows an arctangent curve that grows fast for short clips and flattens for long
        // ones. With min 202 and max 648, 10 seconds gives atan(1) * 2/π = 0.5, so 202 + 446 * 0.5
        // = 425. Zero or negative seconds give 202, and anything above MAX_TIME gives 648
        // directly.
        if (seconds <= 0) {
            currentBubbleWidth = minAudioBubbleWidth;
        } else if (seconds > 0 && seconds <= MAX_TIME) {
            currentBubbleWidth = (int) (minAudioBubbleWidth + (maxAudioBubbleWidth - minAudioBubbleWidth) * (2 / Math.PI) * Math
                    .atan(seconds / 10.0));
        } else {
            currentBubbleWidth = maxAudioBubbleWidth;
        }
        // Keeps the result within the two bounds whichever branch produced it.
        if (currentBubbleWidth < minAudioBubbleWidth) {
            currentBubbleWidth = minAudioBubbleWidth;
        } else if (currentBubbleWidth > maxAudioBubbleWidth) {
            currentBubbleWidth = maxAudioBubbleWidth;
        }

        return currentBubbleWidth;
    }

    /**
     * 设置View宽高
     *
     * @param width  宽度
     * @param height 高度
     * @param views  view
     */
    protected void setLayoutParams(int width, int height, View... views) {
        for (View view : views) {
            // The view's existing LayoutParams object is changed in place and then set back, which
            // is what makes the view apply the new size.
            ViewGroup.LayoutParams maskParams = view.getLayoutParams();
            maskParams.width = width;
            maskParams.height = height;
            view.setLayoutParams(maskParams);
        }
    }

    /**
     * *开启帧动画
     *
     * @param animationDrawable
     * @param playAudioButton
     * @param left              左右气泡
     */
    protected void startAnimation(AnimationDrawable animationDrawable, View playAudioButton, boolean left) {
        // A null drawable skips both steps; otherwise the bubble background is reset to the left
        // or right chat drawable.
        if (animationDrawable != null) {
            animationDrawable.start();
            playAudioButton.setBackgroundResource(left ? R.drawable.chat_left_bg : R.drawable.chat_right_bg);
        }
    }

    /**
     * 帧动画结束
     *
     * @param animationDrawable
     * @param playAudioButton
     * @param left              左右气泡
     */
    protected void stopAnimation(AnimationDrawable animationDrawable, View playAudioButton, boolean left) {
        // Only a running animation is stopped, so calling this on an idle bubble leaves its
        // background unchanged.
        if (animationDrawable != null && animationDrawable.isRunning()) {
            animationDrawable.stop();
            playAudioButton.setBackgroundResource(left ? R.drawable.chat_left_bg : R.drawable.chat_right_bg);
        }
    }

    /**
     * 判断消息是否正在播放
     *
     * @param audioControl 音频播放Control
     * @param message      消息
     */
    protected boolean isMessagePlaying(MessageAudioControl audioControl, IMMessage message) {
        // True only when the control has a current audio and isTheSame matches this message; with
        // nothing playing, the result is false.
        return (audioControl.getPlayingAudio() != null &&
                audioControl.getPlayingAudio().isTheSame(message));
    }

    /**
     * 消息item交互事件监听
     */
    public interface ViewHolderEventListener {

        /**
         * 长按消息Item响应事件
         *
         * @param clickView      触发长按事件的view
         * @param viewHolderView viewHolder View
         * @param item           点击事件所在的item
         */
        boolean onViewHolderLongClick(View clickView, View viewHolderView, MsgListItem item);


        /**
         * 重新下载，红色感叹号按钮触发
         *
         * @param message 消息
         */
        void onRedownloadButtonPressed(IMMessage message);

        /**
         * 重发消息，红色感叹号按钮触发
         *
         * @param message 消息
         */
        void onResendButtonPressed(IMMessage message);

        /**
         * 点击头像
         *
         * @param view 头像 View
         * @param item 点击事件所在的item
         */
        void onHeadViewClick(View view, MsgListItem item);

        /**
         * 长按头像
         *
         * @param view 头像 View
         * @param item 点击事件所在的item
         */
        void onHeadViewLongClick(View view, MsgListItem item);

        /**
         * 音频消息开始播放
         */
        void onAudioStartPlay();

        /**
         * 音频消息播放结束
         */
        void onAudioEndPlay();
    }

    /**
     * item 方向
     */
    protected abstract int getViewHolderDirection();

    /**
     * 长按事件处理
     *
     * @param item
     */
    protected void setLongClickListener(final MsgListItem item) {
        if (longClickView != null) {
            longClickView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (eventListener != null) {
                        // The listener's return value decides whether the press is consumed; it
                        // receives the long-pressed view and the row's root view.
                        return eventListener.onViewHolderLongClick(longClickView, view, item);
                    }
                    // Without a listener the press is not consumed, so other handlers can still
                    // see it.
                    return false;
                }
            });
        }
    }

    protected void showReadReceipt(IMMessage message) {
        if (alreadyReadText != null) {
            // Only right rows have this text, and it is visible exactly when the message status is
            // read.
            if (message.getStatus() == MsgStatusEnum.read) {
                alreadyReadText.setVisibility(View.VISIBLE);
            } else {
                alreadyReadText.setVisibility(View.GONE);
            }
        }
    }

    //针对左侧布局，如果是群聊模式，显示sender昵称；否则，不显示
    protected void setNameTextView(MsgListItem item) {
        // Right rows leave the name view as inflated.
        if (getViewHolderDirection() != VIEW_HOLDER_RIGHT) {
            IMMessage im = item.getMessage();
            if (im.getSessionType() == SessionTypeEnum.Team) {
                nameTextView.setVisibility(View.VISIBLE);
                nameTextView.setText(item.getDisplayName());
            }else{
                nameTextView.setVisibility(View.GONE);
            }
        }
    }

}
