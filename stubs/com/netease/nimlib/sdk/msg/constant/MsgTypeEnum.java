// Stand-in for the NetEase IM SDK (its service and cloud do not exist here); see NimCore.
package com.netease.nimlib.sdk.msg.constant;

public enum MsgTypeEnum {
    text(""), image("图片"), audio("语音"), video("视频"), location("位置"), file("文件"), notification("通知消息"),
    avchat("音视频通话"), custom("自定义消息");

    private final String sendMessageTip;

    MsgTypeEnum(String sendMessageTip) {
        this.sendMessageTip = sendMessageTip;
    }

    public String getSendMessageTip() {
        return sendMessageTip;
    }
}
