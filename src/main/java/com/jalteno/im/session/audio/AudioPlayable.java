/*
 * Describes an audio clip known only by an id and a file name, and finds its file through
 * StorageUtil's audio write path. Sameness with another clip depends on the name alone, so the id
 * plays no part in matching.
 */
package com.jalteno.im.session.audio;

import com.jalteno.im.util.storage.StorageType;
import com.jalteno.im.util.storage.StorageUtil;

public class AudioPlayable implements Playable {
    private long id;
    private String name;
    public AudioPlayable(long id, String name){
        this.id = id;
        this.name = name;
    }

    public String getName(){
        return name;
    }

    public long getId(){
        return id;
    }

    @Override
    public long getDuration() {
        // Duration is not tracked here, so callers always get zero.
        return 0;
    }

    @Override
    public String getPath() {
        return StorageUtil.getWritePath(name, StorageType.TYPE_AUDIO);
    }

    @Override
    public boolean isAudioEqual(Playable audio) {
        if (AudioPlayable.class.isInstance(audio)) {
            AudioPlayable playable = (AudioPlayable) audio;
            String name = playable.getName();
            if (this.name == null || !this.name.equals(name)) {
                return false;
            }
            return true;
        }

        return false;
    }
}
