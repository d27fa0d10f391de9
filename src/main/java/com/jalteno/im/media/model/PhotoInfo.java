/*
 * Serializable, so PickImageActivity can return a list of them as the "photo_list" extra.
 */
package com.jalteno.im.media.model;

import java.io.Serializable;

/**
 * A picked picture, as a local file.
 */
public class PhotoInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String absolutePath;

    public PhotoInfo(String absolutePath) {
        this.absolutePath = absolutePath;
    }

    public String getAbsolutePath() {
        return absolutePath;
    }
}
