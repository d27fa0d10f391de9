/*
 * Adapts a chat message that carries an audio attachment to Playable, reading duration and path
 * straight from that attachment. Sameness is decided by the message itself, so a wrapper matches
 * another wrapper or a PlayableFile that holds the same message.
 */
package com.jalteno.im.session.audio;

import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.model.IMMessage;

public class MsgHistoryPlayableWrapper implements Playable {
    private IMMessage playableMessageHistory;

    public IMMessage getPlayableMessageHistory(){
        return this.playableMessageHistory;
    }

    public MsgHistoryPlayableWrapper(IMMessage playableMessage) {
        this.playableMessageHistory = playableMessage;
    }

    @Override
    public long getDuration() {
        // Assumes the message's attachment is an AudioAttachment; any other attachment type fails
        // the cast, and getPath below relies on the same assumption.
        return ((AudioAttachment) playableMessageHistory.getAttachment()).getDuration();
    }

    @Override
    public String getPath() {
        return ((AudioAttachment) playableMessageHistory.getAttachment()).getPath();
    }
    @Override
    public boolean isAudioEqual(Playable audio) {
        if (MsgHistoryPlayableWrapper.class.isInstance(audio)) {
            MsgHistoryPlayableWrapper wrapper = (MsgHistoryPlayableWrapper) audio;
            return playableMessageHistory.isTheSame(wrapper.getPlayableMessageHistory());
        } else if (PlayableFile.class.isInstance(audio)) {
            PlayableFile playableFile = (PlayableFile) audio;
            IMMessage attachMessage = playableFile.getAttachMessage();
            // A PlayableFile with no attached message can never match a history message.
            if (attachMessage != null) {
                return playableMessageHistory.isTheSame(attachMessage);
            }
        }

        return false;
    }
}
