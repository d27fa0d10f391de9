// Stand-in for the NetEase IM SDK (its service and cloud do not exist here); see NimCore.
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.NimCore;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.File;

/** Makes outgoing messages from the logged-in account, stamped now. */
public class MessageBuilder {
    public static IMMessage createTextMessage(String sessionId, SessionTypeEnum sessionType, String text) {
        return make(sessionId, sessionType, MsgTypeEnum.text, text, null);
    }

    public static IMMessage createImageMessage(String sessionId, SessionTypeEnum sessionType, File file, String displayName) {
        // The displayName argument is ignored in this stub, while the NetEase SDK's builder keeps
        // it as the attachment's display name.
        return make(sessionId, sessionType, MsgTypeEnum.image, null, file(new ImageAttachment(), file));
    }

    public static IMMessage createAudioMessage(String sessionId, SessionTypeEnum sessionType, File file, long duration) {
        AudioAttachment a = new AudioAttachment();
        a.setDuration(duration);
        return make(sessionId, sessionType, MsgTypeEnum.audio, null, file(a, file));
    }

    /** Width, height and duration are not kept: nothing reads them back. */
    public static IMMessage createVideoMessage(String sessionId, SessionTypeEnum sessionType, File file, long duration,
                                               int width, int height, String displayName) {
        return make(sessionId, sessionType, MsgTypeEnum.video, null, file(new FileAttachment(), file));
    }

    /** The address is the content; the coordinates are not kept (there is no location attachment). */
    public static IMMessage createLocationMessage(String sessionId, SessionTypeEnum sessionType, double latitude,
                                                  double longitude, String address) {
        return make(sessionId, sessionType, MsgTypeEnum.location, address, null);
    }

    public static IMMessage createFileMessage(String sessionId, SessionTypeEnum sessionType, File file, String displayName) {
        // As with images, displayName is dropped here, while the SDK stores it on the file
        // attachment as the name shown for the file.
        return make(sessionId, sessionType, MsgTypeEnum.file, null, file(new FileAttachment(), file));
    }

    public static IMMessage createCustomMessage(String sessionId, SessionTypeEnum sessionType, String content,
                                                MsgAttachment attachment, CustomMessageConfig config) {
        IMMessage m = make(sessionId, sessionType, MsgTypeEnum.custom, content, attachment);
        m.setConfig(config);
        return m;
    }

    /** A message that is only an anchor for history queries: nothing is sent. */
    public static IMMessage createEmptyMessage(String sessionId, SessionTypeEnum sessionType, long time) {
        return new NimCore.Msg(sessionId, sessionType, MsgTypeEnum.text, null, null, time);
    }

    private static IMMessage make(String sessionId, SessionTypeEnum sessionType, MsgTypeEnum type, String content,
                                  MsgAttachment attachment) {
        return new NimCore.Msg(sessionId, sessionType, type, content, attachment, System.currentTimeMillis());
    }

    private static FileAttachment file(FileAttachment a, File file) {
        a.setPath(file.getAbsolutePath());
        return a;
    }
}
