/*
 * Keeps one lazily created SessionManager, and offers a static init that registers a
 * CustomAttachParser with the NIM message service, so calling init does not require getInstance
 * first.
 */
package com.jalteno.im.session;

import com.jalteno.im.session.model.CustomAttachParser;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;

public class SessionManager {


    private static class InstanceHolder {
        static SessionManager instance = new SessionManager();
    }

    private SessionManager() {
    }

    public static SessionManager getInstance() {

        return InstanceHolder.instance;
    }


    public static void init() {
        NIMClient.getService(MsgService.class).registerCustomAttachmentParser(new CustomAttachParser());
    }

}
