/*
 * Pairs a local audio path and duration with an optional chat message, and decides sameness from
 * both. Two files without messages match on path alone. With messages they must share both path
 * and message. Against a history wrapper only the attached message counts.
 */
package com.jalteno.im.session.audio;

import android.text.TextUtils;

import com.netease.nimlib.sdk.msg.model.IMMessage;

public class PlayableFile implements Playable {
    private String path;
    private long duration;
    private IMMessage attachMessage;

    public void setAttachMessage(IMMessage attachMessage) {
        this.attachMessage = attachMessage;
    }

    public IMMessage getAttachMessage() {
        return attachMessage;
    }

    public PlayableFile(String path, long duration) {
        this.path = path;
        this.duration = duration;
        this.attachMessage = null;
    }

    public PlayableFile(String path, long duration, IMMessage attachMessage) {
        this.path = path;
        this.duration = duration;
        this.attachMessage = attachMessage;
    }

    @Override
    public long getDuration() {
        return duration;
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public boolean isAudioEqual(Playable audio) {
        if (PlayableFile.class.isInstance(audio)) {
            PlayableFile playableFile = (PlayableFile) audio;
            // If exactly one side has a message, the two can never match.
            if ((getAttachMessage() == null && playableFile.getAttachMessage() != null)
                    || (getAttachMessage() != null && playableFile.getAttachMessage() == null)) {
                return false;
            }

            if (getAttachMessage() == null && playableFile.getAttachMessage() == null) {
                // An empty or null path on either side never matches, even when both are empty.
                if (TextUtils.isEmpty(audio.getPath()) || TextUtils.isEmpty(getPath())) {
                    return false;
                } else {
                    return audio.getPath().equals(getPath());
                }
            } else {
                if (TextUtils.isEmpty(audio.getPath()) || TextUtils.isEmpty(getPath())) {
                    return false;
                } else {
                    // A shared path alone is not enough here: two files at one path but attached
                    // to different messages compare unequal, and differing paths fall through to
                    // false.
                    if (audio.getPath().equals(getPath())) {
                        return getAttachMessage().isTheSame(((PlayableFile) audio).getAttachMessage());
                    }
                }
            }
        } else if (MsgHistoryPlayableWrapper.class.isInstance(audio)) {
            IMMessage attachMessage = getAttachMessage();
            // Without an attached message there is nothing to compare against the wrapper's
            // message.
            if (attachMessage != null) {
                return attachMessage.isTheSame(((MsgHistoryPlayableWrapper) audio).getPlayableMessageHistory());
            }
        }

        return false;
    }
}
