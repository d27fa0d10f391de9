package com.jalteno.im.session.audio;

import android.content.Context;

import com.jalteno.im.adapter.TAdapter;
import com.jalteno.im.session.model.MsgListItem;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.List;

/**
 * Plays voice messages, one at a time for the whole app. Tapping the clip that is playing stops
 * it. A received clip counts as read once it starts. With play-next set, the next unread received
 * clip of the list follows when one ends.
 */
public class MessageAudioControl extends BaseAudioControl {

    private static MessageAudioControl instance;

    private boolean playNext;

    private TAdapter adapter;

    private MsgListItem item;

    private MessageAudioControl(Context context) {
        super(context);
    }

    public static synchronized MessageAudioControl getInstance(Context context) {
        if (instance == null) {
            instance = new MessageAudioControl(context);
        }
        return instance;
    }

    public IMMessage getPlayingAudio() {
        if (currentPlayable instanceof MsgHistoryPlayableWrapper) {
            return ((MsgHistoryPlayableWrapper) currentPlayable).getPlayableMessageHistory();
        }
        return null;
    }

    public void startPlayAudioDelay(long delay, IMMessage message, AudioControlListener listener) {
        playNext = false;
        IMMessage playing = getPlayingAudio();
        if (playing != null && playing.isTheSame(message)) {
            stopAudio();
            return;
        }
        markRead(message);
        startPlayDelay(delay, new MsgHistoryPlayableWrapper(message), listener);
    }

    public void setPlayNext(boolean playNext, TAdapter adapter, MsgListItem item) {
        this.playNext = playNext;
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    protected void onPlayComplete(Playable playable) {
        if (!playNext) {
            return;
        }
        List<?> items = adapter.getItems();
        for (int i = items.indexOf(item) + 1; i < items.size(); i++) {
            MsgListItem next = (MsgListItem) items.get(i);
            IMMessage message = next.getMessage();
            if (message.getMsgType() == MsgTypeEnum.audio && message.getDirect() == MsgDirectionEnum.In
                    && message.getStatus() != MsgStatusEnum.read
                    && message.getAttachStatus() == AttachStatusEnum.transferred) {
                item = next;
                markRead(message);
                // The row of the next clip takes the callbacks again when the list redraws.
                startPlay(new MsgHistoryPlayableWrapper(message), null);
                adapter.notifyDataSetChanged();
                return;
            }
        }
        playNext = false;
    }

    private void markRead(IMMessage message) {
        if (message.getDirect() == MsgDirectionEnum.In && message.getStatus() != MsgStatusEnum.read) {
            message.setStatus(MsgStatusEnum.read);
        }
    }
}
