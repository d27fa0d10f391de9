/*
 * Integer codes for custom attachment kinds, which MsgListItem compares with
 * CustomAttachment.getType() to choose a view.
 */
package com.jalteno.im.session.model;

public interface CustomAttachmentType {

    int Guess = 0;

    // 交易链接
    int Transaction = 101;

    int Order = 2;

    // 分享好友
    int SharePerson = 102;

    // 分享预览
    int SharePreview = 103;
}
