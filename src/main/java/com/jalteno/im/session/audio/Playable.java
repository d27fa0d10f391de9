/*
 * Shared contract for playable audio: duration, file path and a sameness test.
 */
package com.jalteno.im.session.audio;

public interface Playable {
    long getDuration();

    String getPath();
    /**
     * 判断是否是同一个需要播放的音频
     */
    boolean isAudioEqual(Playable audio);
}
