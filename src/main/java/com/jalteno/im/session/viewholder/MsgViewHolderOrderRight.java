/*
 * Shows an outgoing order card. refresh parses the message content as JSON and passes the message
 * uuid, as the transaction id, to upOrderInfo. upOrderInfo fills the description and picture and
 * makes the whole row clickable. A tap looks up a stored message of kind 104 for that transaction
 * and either shows a toast or opens the confirmation screen.
 */
package com.jalteno.im.session.viewholder;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalteno.auction.R;
import com.jalteno.auction.activity.transaction.TransactionConfirmActivity;
import com.jalteno.auction.model.Account;
import com.jalteno.auction.model.AuctionMessageManager;
import com.jalteno.auction.utils.LogUtil;
import com.jalteno.auction.utils.NetworkUtils;
import com.jalteno.auction.utils.ToastUtil;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.sql.SQLException;

import org.json.JSONException;
import org.json.JSONObject;

public class MsgViewHolderOrderRight extends MsgViewHolder{

    @Override
    protected int getResId() {
        return R.layout.private_transaction_good_order;
    }

    @Override
    protected int getViewHolderDirection() {
        return VIEW_HOLDER_RIGHT;
    }

    @Override
    public void inflate() {
        super.inflate();
    }


    @Override
    public void refresh(Object item) {
        super.refresh(item);

        IMMessage message = messageItem.getMessage();
        String info = message.getContent();
        try {
            JSONObject data = new JSONObject(info);
            LogUtil.d("MsgViewHolderOrderRight", info);
            // The message uuid is used as the transaction id for the later lookup and for the
            // confirmation intent.
            upOrderInfo(message.getUuid(), data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }



    public void upOrderInfo(final String transactionId, JSONObject auctionGood)
    {
        //设置显示的数据
        TextView infoText = (TextView)view.findViewById(R.id.good_info_des);
        // optString yields an empty string for a missing key, so the label and colon still appear.
        infoText.setText(context.getString(R.string.transaction_good_des)+"："+auctionGood.optString("description"));

        ImageView img = (ImageView) view.findViewById(R.id.good_info_img);
        String url = auctionGood.optString("favicon_url");
        // An empty url cancels any pending load for this reused ImageView and clears it, so
        // another order's picture cannot appear late.
        if (url != null && !url.isEmpty()) {
            ImageLoader.getInstance().displayImage(NetworkUtils.buildURL(url, null), img);
        } else {
            ImageLoader.getInstance().cancelDisplayTask(img);
            img.setImageDrawable(null);
        }

        //设置可以点击
        view.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                MsgViewHolderOrderRight.this.gotoConfirmTransaction(transactionId);
            }
        });

    }
    //跳轉到确认订单
    protected final void gotoConfirmTransaction(String transactionId)
    {

        try {
            // No stored record for this account, kind and id shows the already-paid toast and
            // stops. A JSONException also stops, but a SQLException falls through and the screen
            // still opens.
            if (AuctionMessageManager.INSTANCE.findMessage(Account.INSTANCE.getInfo(), 104, transactionId) == null)
            {
                ToastUtil.showToast(context,R.string.transaction_good_has_payed);
                return ;
            }

        } catch (JSONException e) {
            e.printStackTrace();
            return ;
        } catch (SQLException e) {
            e.printStackTrace();
        }

        Intent intent = new Intent(context,
                TransactionConfirmActivity.class);
        intent.putExtra("transaction_id", transactionId);
        context.startActivity(intent);

    }
}
