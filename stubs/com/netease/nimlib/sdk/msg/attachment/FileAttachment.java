// Stand-in for the NetEase IM SDK (its service and cloud do not exist here); see NimCore.
package com.netease.nimlib.sdk.msg.attachment;

import com.netease.nimlib.sdk.NimCore;

import java.io.File;

/** A file sent with a message: the sender's local file, the server URL, and the local copy named by md5. */
public class FileAttachment implements MsgAttachment {
    private String path;
    private String url;
    private String md5;

    /** The local file, the sender's own or the downloaded copy; null while there is none. */
    public String getPath() {
        String p = path != null ? path : getPathForSave();
        return p != null && new File(p).exists() ? p : null;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPathForSave() {
        return NimCore.storage(getMd5());
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMd5() {
        if (md5 == null && path != null) {
            md5 = NimCore.md5(new File(path));
        }
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    @Override
    public String toJson(boolean send) {
        return NimCore.json("url", url, "md5", getMd5());
    }
}
