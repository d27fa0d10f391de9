// Stand-in for the NetEase IM SDK (its service and cloud do not exist here); see NimCore.
package com.netease.nimlib.sdk.msg.attachment;

/** An image; the stand-in keeps no separate thumbnail, the thumbnail is the image file itself. */
public class ImageAttachment extends FileAttachment {
    public String getThumbPath() {
        return getPath();
    }

    public String getThumbPathForSave() {
        return getPathForSave();
    }
}
