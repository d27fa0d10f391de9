// Stand-in for the NetEase IM SDK (its service and cloud do not exist here); see NimCore.
package com.netease.nimlib.sdk.msg.attachment;

import com.netease.nimlib.sdk.NimCore;

public class AudioAttachment extends FileAttachment {
    private long duration;

    /** Length in milliseconds. */
    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    @Override
    public String toJson(boolean send) {
        return NimCore.json("url", getUrl(), "md5", getMd5(), "dur", duration);
    }
}
