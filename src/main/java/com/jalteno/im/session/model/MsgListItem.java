/*
 * Wraps one IMMessage as a serializable row in the message list, with display fields set from
 * outside. getViewHolderType maps message type, custom attachment type and direction to a
 * MsgViewHolderType code: incoming messages get the left variant and outgoing the right.
 * hideTimeAlways marks notification messages so no time label is shown for them.
 */
package com.jalteno.im.session.model;

import com.jalteno.auction.utils.LogUtil;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.Serializable;

public class MsgListItem implements Serializable{
	
	private static final long serialVersionUID = -2459561887857715579L;
	/**
	 * Mutable view state with defaults: the time label is hidden, type is -1 and progress is 0.
	 */
	public boolean needShowTime = false;
	public int type = -1;
	public float progress = 0.0f;
	
	public String userID;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    private String imageUrl;
	
	public String getDisplayName() {
		return displayName;
	}
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	private String displayName;

    public IMMessage getMessage() {
        return message;
    }

    private IMMessage message;
	
	
	public MsgListItem(IMMessage message){
		this.message = message;
	}
	
	public int getViewHolderType(){
		// Only incoming messages count as received; every other direction falls to the right-hand
		// layouts.
		boolean isReceiver = message.getDirect() == MsgDirectionEnum.In;

		// Initial value; every case below overwrites it, including the default.
		int type = MsgViewHolderType.TEXT_LEFT;

		switch (message.getMsgType())
		{
		case text:
			type = isReceiver ? MsgViewHolderType.TEXT_LEFT : MsgViewHolderType.TEXT_RIGHT;
			break;
		case image:
			type = isReceiver ? MsgViewHolderType.PICTURE_LEFT : MsgViewHolderType.PICTURE_RIGHT;
			break;
		case audio:
			type = isReceiver ? MsgViewHolderType.AUDIO_LEFT : MsgViewHolderType.AUDIO_RIGHT;
			break;
		case video:
			type = isReceiver ? MsgViewHolderType.VIDEO_LEFT : MsgViewHolderType.VIDEO_RIGHT;
			break;
		case location:
			type = isReceiver ? MsgViewHolderType.LOCATION_LEFT : MsgViewHolderType.LOCATION_RIGHT;
			break;
		case file:
			type = isReceiver ? MsgViewHolderType.FILE_LEFT : MsgViewHolderType.FILE_RIGHT;
			break;
		case notification:
			type = MsgViewHolderType.NOTIFICATION;
			break;
		case avchat:
			type = isReceiver ? MsgViewHolderType.AVCHAT_LEFT : MsgViewHolderType.AVCHAT_RIGHT;
			break;
		case custom:
			// Custom messages must carry a CustomAttachment; another attachment class would throw
			// ClassCastException here.
			CustomAttachment attachment = (CustomAttachment) message.getAttachment();
			if(attachment != null){
				switch (attachment.getType())
				{
					case CustomAttachmentType.Guess:
						type = isReceiver ? MsgViewHolderType.GUESS_LEFT : MsgViewHolderType.GUESS_RIGHT;
						break;
					case CustomAttachmentType.Transaction:
						type = isReceiver ? MsgViewHolderType.TRANSA_LEFT : MsgViewHolderType.TRANSA_RIGHT;
						break;
					case CustomAttachmentType.Order:
						LogUtil.d("MsgListItem", "GENZ");
						// An incoming Order has no left layout and is shown with the notification
						// layout instead.
						type = isReceiver ? MsgViewHolderType.NOTIFICATION : MsgViewHolderType.ORDER_RIGHT;
						break;
					case CustomAttachmentType.SharePerson:
						type = isReceiver ? MsgViewHolderType.SHAREFRIEND_LEFT : MsgViewHolderType.SHAREFRIEND_RIGHT;
						break;
					case CustomAttachmentType.SharePreview:
						type = isReceiver ? MsgViewHolderType.SHAREPREVIEW_LEFT : MsgViewHolderType.SHAREPREVIEW_RIGHT;
						break;
					default:
						type = isReceiver ? MsgViewHolderType.CUSTOM_DEF_LEFT : MsgViewHolderType.CUSTOM_DEF_RIGHT;
						break;
				}
				// This break sits inside the non-null branch, so only a null attachment continues
				// into the default case.
				break;
			}else {
				LogUtil.e("demo", "MsgListItem getViewHolderType case custom, attachment null");
			}
			// 附件为空时按不支持的类型处理
		default:
			type = isReceiver ? MsgViewHolderType.UNSUPPORT_LEFT : MsgViewHolderType.UNSUPPORT_RIGHT;
			break;
		}
		return type;
	}
	
	/**
	 * Returns true only for notification messages; every other type keeps the time label governed
	 * by needShowTime.
	 */
	public boolean hideTimeAlways() {
		boolean res = false;
		switch (message.getMsgType())
		{
			case notification:
				res = true;
				break;
		}
		return res;
	}
}
