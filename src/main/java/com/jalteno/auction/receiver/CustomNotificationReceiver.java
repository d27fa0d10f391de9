/*
 * Listens for broadcasts whose action is the running package name plus a fixed custom-notification
 * suffix. It reads the NIM CustomNotification from the intent extras and shows its content in a
 * toast. If a callback was set through setOnGetPushCallback, it also passes that content to the
 * callback. Only one callback field is kept, so each call to the setter replaces the previous one.
 */
package com.jalteno.auction.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalteno.auction.AuctionApplicationContext;
import com.jalteno.auction.utils.LogUtil;
import com.jalteno.auction.utils.ToastUtil;
import com.netease.nimlib.sdk.msg.model.CustomNotification;

public class CustomNotificationReceiver extends BroadcastReceiver {
	
	public interface onGetPushCallback{
		void onHasGetPushMsg(String qinxin);
	}
	
	onGetPushCallback mOnPushBitmapLsn;

	@Override
	public void onReceive(Context context, Intent intent) {
		
		LogUtil.d("推送", "tuisong");
		
		String receiver_action = context.getPackageName() + ".ACTION.RECEIVE_CUSTOM_NOTIFICATION";
		if (receiver_action.equals(intent.getAction())) {
            CustomNotification notification = (CustomNotification) intent.getSerializableExtra("com.netease.nim.EXTRA.BROADCAST_MSG");
            ToastUtil.showToast(AuctionApplicationContext.Instance(), "依靠云信tuisong推送信息" + notification.getContent());
            // With no callback set, the content is only shown as a toast.
            if (mOnPushBitmapLsn!=null) {
                mOnPushBitmapLsn.onHasGetPushMsg(notification.getContent());
            }
        }
	}

	
	public void setOnGetPushCallback(onGetPushCallback lsn){
		mOnPushBitmapLsn = lsn;
	}

}
