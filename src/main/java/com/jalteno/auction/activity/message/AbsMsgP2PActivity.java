/*
 * Point-to-point chat screen for one contact, built on AbsMsgActivity, which supplies the message
 * list, the bound LocalService and the send helpers used here. The partner's account comes from
 * the launch intent, and the title is taken from the local contact database and the buddy cache,
 * then refreshed by a contact-update broadcast. A private trade runs as a chain: the menu action
 * checks the trade password and the bound phone, TransactionPublishActivity returns an item,
 * PrivateTransactionTask uploads its images, and sendTransRequest posts the trade and sends a pay
 * message into the chat. Pushes from LocalService reach mListener only while the service is bound,
 * and the two local receivers live from onParseIntent until onDestroy.
 */
package com.jalteno.auction.activity.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.jalteno.auction.R;
import com.jalteno.auction.activity.myuserinfo.MyUserInforPhoneActivity;
import com.jalteno.auction.activity.myuserinfo.MyUserinfoSetQuestionActivity;
import com.jalteno.auction.activity.transaction.TransactionPublishActivity;
import com.jalteno.auction.database.DatabaseUtils;
import com.jalteno.auction.fragment.TransactionPublishFragment;
import com.jalteno.auction.model.Account;
import com.jalteno.auction.model.AuctionMessageManager;
import com.jalteno.auction.model.Contact;
import com.jalteno.auction.model.TransactionPublishItemStructure;
import com.jalteno.auction.model.UserModel;
import com.jalteno.auction.service.LocalService;
import com.jalteno.auction.utils.BitmapUtils;
import com.jalteno.auction.utils.LogUtil;
import com.jalteno.auction.utils.NetworkUtils;
import com.jalteno.auction.utils.SimpleDialogUtils;
import com.jalteno.auction.utils.ToastUtil;
import com.jalteno.auction.utils.Utils;
import com.jalteno.im.DemoCache;
import com.jalteno.im.contact.Buddy;
import com.jalteno.im.contact.ContactDataCache;
import com.jalteno.im.session.model.CustomSharePersonAttachment;
import com.jalteno.im.session.model.CustomSharePreviewAttachment;
import com.jalteno.im.session.model.CustomTransactionAttachment;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.CustomNotification;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 点对点聊天界面
 */
public class AbsMsgP2PActivity extends AbsMsgActivity {
    public static final String FROM_OTHERS = "fromOthers";
    public static final String CHAT_NAME = "chat_name";
    public static final String CHAT_CONTENT = "chat_content";

    private static final int REQUEST_TRADE_PASSWORD = 1;

    protected String myName;
    protected String myAccid;

    /**
     * Registered on the service in onServiceBind and cleared in onServiceUnbind, so
     * buyer-has-bought pushes reach this screen only while bound.
     */
    LocalService.OnPushMessageListener mListener = new LocalService.OnPushMessageListener() {
        @Override
        public void onNotify(String content) {
            LogUtil.d("auction_dev", "onNotify : content = " + content);
            try {
                JSONObject json = new JSONObject(content);
                // Only pushes whose "type" is MESSAGE_AUCTION_TYPE_FOR_BUYER_HAS_BUY are handled. A
                // missing key or a malformed payload throws JSONException, which is only logged.
                if (json.getInt("type") != AuctionMessageManager.MESSAGE_AUCTION_TYPE_FOR_BUYER_HAS_BUY) {
                    return;
                }
                // The seller's accid is read from transaction.seller.accid. The notice is shown
                // only when that seller is the partner of this chat, so pushes about other
                // conversations are dropped without any message.
                JSONObject inner_obj = json.getJSONObject("transaction");
                String sellerInfo = inner_obj.getJSONObject("seller").getString("accid");
                if (mReceiverid.equals(sellerInfo)) {
                    String text = getString(R.string.person_auction_request_receiver, getTitle());
                    showNotificationMessage(0, "", text,
                            true);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public int interestedType() {
            // Returns the fixed interest value of this listener as it stands.
            return 14;
        }
    };
    /**
     * Holds the last upload task, so startTransaction can refuse a second trade while one is still
     * running.
     */
    private PrivateTransactionTask mTransTask;

    /**
     * Both shorter overloads lead to the four-argument form, with null extras and clearTop false.
     */
    public static void start(Context context, String contactid) {
        start(context, contactid, null);
    }

    public static void start(Context context, String contactid, Intent extras) {
        start(context, contactid, extras, false);
    }

    public static void start(Context context, String contactid, Intent extras, boolean clearTop) {
        Intent intent = new Intent();
        intent.setClass(context, AbsMsgP2PActivity.class);
        // The partner id goes in under "account". onParseIntent reads "accid" first and falls back
        // to this key.
        intent.putExtra("account", contactid);
        // SINGLE_TOP reuses an instance already on top of the task instead of stacking a second
        // chat screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (clearTop) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        // Extra keys from the caller, such as the share fields read in onParseIntent, are merged
        // over the intent. An "account" key in them would replace the one set above.
        if (extras != null) {
            intent.putExtras(extras);
        }
        context.startActivity(intent);
    }

    @Override
    protected int getResId() {
        return R.layout.message_activity;
    }

    @Override
    public SessionTypeEnum getSessionTypeEnum() {
        return SessionTypeEnum.P2P;
    }

    /**
     * Holds only the latest dialog from showDialog. Each button listener dismisses whatever this
     * field points to when it is clicked.
     */
    private AlertDialog setPWD_dialog;

    private List<Map<String, Object>> mData = new ArrayList<>();
    /**
     * Starts true and is set false only after the trade-password dialog is shown. It is never set
     * back, so later phone checks in this instance open the phone screen directly.
     */
    private boolean flag = true;

    @Override
    protected void onMenuKeyPressed(int id) {
        switch (id) {
            case R.id.message_activity_menu_action:  // 发起交易
                // 先判断有无交易密码
                if (Account.INSTANCE.getUserInfo().transaction_password_state == 0) {
                    View.OnClickListener pwd_listener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            setPWD_dialog.dismiss();
                            Intent i = new Intent(AbsMsgP2PActivity.this,
                                    MyUserinfoSetQuestionActivity.class);
                            i.putExtra("userInfo", Account.INSTANCE.getUserInfo());
                            // The result comes back in onActivityResult under
                            // REQUEST_TRADE_PASSWORD, which then opens the publish screen without
                            // asking again.
                            AbsMsgP2PActivity.this
                                    .startActivityForResult(i, REQUEST_TRADE_PASSWORD);
                        }
                    };

                    showDialog("需要设置交易密码", pwd_listener);

                    // 表明已弹出过交易密码对话框
                    flag = false;
                    break;
                }

                // 判断有无绑定手机号
                if (Account.INSTANCE.getPhone_num() == null
                        || Account.INSTANCE.getPhone_num().length() == 0) {

                    String txt = "请先设置手机号";
                    if (flag) {
                        // 绑定手机号
                        View.OnClickListener phone_listener = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                setPWD_dialog.dismiss();
                                Intent i = new Intent(AbsMsgP2PActivity.this,
                                        MyUserInforPhoneActivity.class);
                                i.putExtra("type", "绑定手机号码");
                                i.putExtra("userInfo", Account.INSTANCE.getUserInfo());
                                startActivity(i);
                            }
                        };
                        showDialog(txt, phone_listener);
                    } else {
                        Intent i = new Intent(this, MyUserInforPhoneActivity.class);
                        i.putExtra("type", "绑定手机号码");
                        i.putExtra("userInfo", Account.INSTANCE.getUserInfo());
                        startActivity(i);
                    }
                    break;
                }

                Intent intent = new Intent(this, TransactionPublishActivity.class);
                // Request code 2 brings the chosen item back to onActivityResult, which passes it
                // to startTransaction.
                startActivityForResult(intent, 2);
                break;
        }
    }

    // 简单提示框，用于提示设置交易密码、绑定手机
    public void showDialog(String msg, View.OnClickListener listener) {
        // The dialog is shown first, because the views from dialog_simple can only be found after
        // show() has inflated them.
        setPWD_dialog = new android.support.v7.app.AlertDialog.Builder(this)
                .setView(R.layout.dialog_simple).setCancelable(true).show();
        TextView v = ((TextView) setPWD_dialog.findViewById(R.id.dialog_simple_text));
        v.setText(msg);
        setPWD_dialog.findViewById(R.id.dialog_simple_positive).setOnClickListener(listener);
        // The negative button only dismisses. The caller's listener is wired to the positive
        // button alone.
        setPWD_dialog.findViewById(R.id.dialog_simple_negative).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setPWD_dialog.dismiss();
                    }
                });
    }

    @Override
    protected void onParseIntent() {
        // "accid" takes priority. start() sets only "account", so that key is the fallback.
        mReceiverid = getIntent().getStringExtra("accid");
        if (mReceiverid == null) {
            mReceiverid = getIntent().getStringExtra("account");
        }


        // 得到对方名字
        Contact c = null;
        try {
            c = DatabaseUtils.getContact(mReceiverid, Contact.Type.PERSON, Account
                    .INSTANCE.getInfo());
        } catch (SQLException e1) {
            e1.printStackTrace();
        }

        // Display name falls back to the account id when no contact row exists, when the lookup
        // throws SQLException, or when the stored name is null. For example, a missing row for
        // account "u1" gives the title "u1".
        String otherName = "";
        if (c != null) {
            if (c.getName() == null) {
                otherName = mReceiverid;
            } else {
                otherName = c.getName();
            }
        } else {
            otherName = mReceiverid;
        }
        LogUtil.d("AbsMsgBaseActivity", "otherName:" + otherName);
        setTitle(otherName);

        // The title is set again from the buddy's display name, so the buddy cache can override
        // the name chosen above.
        Buddy buddy = new Buddy();
        buddy.setAccount(mReceiverid);
        buddy.setName(otherName);
        requestBuddyInfo(buddy);


        // 让Service去更新联系人
        Intent service = new Intent(this, LocalService.class);
        service.setAction("action.update.friend");
        service.putExtra("action.extra.contact_id", mReceiverid);
        startService(service);

        LocalBroadcastManager.getInstance(this).registerReceiver(
                mContactInfoReceiver,
                new IntentFilter("action.update.friend")
        );

        // 注册清空消息广播
        LocalBroadcastManager.getInstance(this).registerReceiver(
                mMsgCleanReceiver,
                new IntentFilter("action.ptp.msg.clean")
        );

        if (getIntent().getBooleanExtra("isFromShareFriends", false)) {
            // A missing type reads as -1 and matches no branch. Type 0 sends a person card, types
            // 1 and 2 send a preview attachment with different summary text, and each send waits
            // for the user to confirm.
            int shareContentType = getIntent().getIntExtra("shareContentType", -1);
            if (shareContentType == 0) {
                final String name = getIntent().getStringExtra("name");
                final String lwt_num = getIntent().getStringExtra("lwt_account");
                final String favicon_url = getIntent().getStringExtra("favicon_url");
                final String uid = getIntent().getStringExtra("uid");
                new SimpleDialogUtils(context, "确定分享名片？",
                        new SimpleDialogUtils.OnPositiveClickListener() {
                            @Override
                            public void onPositiveClick() {
                                sendShareMessage(mReceiverid, getSessionTypeEnum(),
                                        new CustomSharePersonAttachment(name, lwt_num, favicon_url,
                                                uid), "[名片]", new CustomMessageConfig());
                            }
                        }
                ).showDialog();

            } else if (shareContentType == 1) {
                final String title = getIntent().getStringExtra("title");
                final String detail = getIntent().getStringExtra("description");
                final String detailImageURL = getIntent().getStringExtra("detailImageURL");
                final String webURL = getIntent().getStringExtra("webURL");
                new SimpleDialogUtils(context, "确定分享预展？",
                        new SimpleDialogUtils.OnPositiveClickListener() {
                            @Override
                            public void onPositiveClick() {
                                sendShareMessage(mReceiverid, getSessionTypeEnum(),
                                        new CustomSharePreviewAttachment(detailImageURL, title,
                                                detail, webURL), "[预展]",
                                        new CustomMessageConfig());
                            }
                        }
                ).showDialog();
            } else if (shareContentType == 2) {
                final String name = getIntent().getStringExtra("name");
                final String title = getIntent().getStringExtra("title");
                final String detail = getIntent().getStringExtra("description");
                final String detailImageURL = getIntent().getStringExtra("detailImageURL");
                final String webURL = getIntent().getStringExtra("webURL");
                // Only this dialog has a second listener, which closes the chat screen when the
                // user declines.
                new SimpleDialogUtils(context, String.format("确定发送给：%s？", name),
                        new SimpleDialogUtils.OnPositiveClickListener() {
                            @Override
                            public void onPositiveClick() {
                                sendShareMessage(mReceiverid, getSessionTypeEnum(),
                                        new CustomSharePreviewAttachment(detailImageURL, title,
                                                detail, webURL), "[榜上有名]",
                                        new CustomMessageConfig());

                            }
                        }, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                }
                ).showDialog();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The guide image is shown once. After it is shown, the stored flag stays true and it is
        // not shown again.
        if (!UserModel.getUserGuideDialgoFlage(this, "user_guide_abs_ptp_dialog")) {
            Utils.showUserGuideDialog(this, R.drawable.user_guide_abs_ptp_dialog);
            UserModel.setUserGuideDialogFlage(true, this, "user_guide_abs_ptp_dialog");
        }

        // myName prefers a non-empty nickname and falls back to the uid. myAccid is always the
        // uid.
        if (Account.INSTANCE.getNick_name() != null && !Account.INSTANCE.getNick_name()
                .isEmpty()) {
            myName = Account.INSTANCE.getNick_name();
        } else {
            myName = Account.INSTANCE.getUid();
        }

        myAccid =  Account.INSTANCE.getUid();

    }

    @Override
    protected void onServiceBind(LocalService service) {
        // Registers the listener on mService from the base class, while updateContact is called on
        // the service passed in.
        mService.setOnPushMessageListener(mListener);

        // 建立连接时，更新一次联系人
        service.updateContact(mReceiverid);
    }

    @Override
    protected void onServiceUnbind() {
        mService.setOnPushMessageListener(null);
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mContactInfoReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMsgCleanReceiver);
        super.onDestroy();
    }

    /**
     * Reloads the contact from the database on each update broadcast. A missing contact makes
     * c.getName() throw NullPointerException, which is caught and logged, and the title stays as
     * it was.
     */
    private BroadcastReceiver mContactInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                Contact c = DatabaseUtils.getContact(mReceiverid, Contact.Type.PERSON, Account
                        .INSTANCE.getInfo());
                String contactName = c.getName();

                // Skips setTitle when the name is unchanged.
                if (!getTitle().equals(contactName)) {
                    setTitle(contactName);
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    };

    private BroadcastReceiver mMsgCleanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            /**
             * 清空items、刷新adapter：RemarkActivity已清空该好友的聊天记录并Toast，
             * 只有与该好友的聊天才清空
             */
            if (mReceiverid.equals(intent.getStringExtra("action.extra.contact_id"))) {
                items.clear();
                adapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled, and super.onActivityResult is reached only on that path.
        // Cancelled results are dropped here.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_TRADE_PASSWORD:
                    Intent intent = new Intent(this, TransactionPublishActivity.class);
                    startActivityForResult(intent, 2);
                    break;
                case 2:
                    // The publish screen must return the item under "good_structure". A null item
                    // is ignored by startTransaction.
                    TransactionPublishItemStructure structure = data
                            .getParcelableExtra("good_structure");
                    startTransaction(structure);
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void requestBuddyInfo(Buddy buddy) {
        // 缓存中没有该联系人时加入缓存
        if (!ContactDataCache.getInstance().hasBuddy(mReceiverid)) {
            ContactDataCache.getInstance().addOrUpdateBuddy(buddy);
        }

        setTitle(buddy.getDisplayname());
    }

    private long typingTime = 0;
    @Override
    protected void sendTypingCommand() {
        // Sends at most one typing notice every 5 seconds, and none when chatting with one's own
        // account. For example, after a send at t=10000 ms, a call at 14000 is skipped (gap 4000)
        // and a call at 15001 sends (gap 5001).
        if (!mReceiverid.equals(DemoCache.getAccount())
            && System.currentTimeMillis() - typingTime > 5000) {
            typingTime = System.currentTimeMillis();

            CustomNotification command = new CustomNotification();
            command.setSessionId(mReceiverid);
            command.setSessionType(getSessionTypeEnum());
            // The content is the JSON {"id":"1"}. A JSONException leaves the content unset, but
            // the notice is still sent.
            JSONObject json = new JSONObject();
            try {
                json.put("id", "1");
                command.setContent(json.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            NIMClient.getService(MsgService.class).sendCustomNotification(command);
        }
    }

    @SuppressWarnings("all")
    private void startTransaction(TransactionPublishItemStructure structure) {
        if (structure == null) {
            return;
        }

        // Only a RUNNING task blocks a new trade. A task that has finished is replaced by a new
        // one.
        if (mTransTask != null && mTransTask.getStatus() == AsyncTask.Status.RUNNING) {
            //有任务在运行
            ToastUtil.showToast(this, "有交易正在发布中，请稍后");
            return;
        }

        mTransTask = new PrivateTransactionTask(structure);
        mTransTask.execute();
    }

    private void sendTransRequest(final TransactionPublishItemStructure structure, final
    List<String> list) {
        JSONObject params = new JSONObject();
        final String description = structure.description;
        try {
            // The request carries description, start price, freight, the chat partner as buyer_id
            // and the uploaded image URLs in upload order under "favicon".
            params.put("description", description)
                    .put("price", structure.startPrice)
                    .put("freight", structure.freight)
                    .put("buyer_id", mReceiverid);

            JSONArray array = new JSONArray();
            for (String url : list) {
                array.put(url);
            }
            params.put("favicon", array);

            LogUtil.d("auction_dev", "sendTransRequest : " + params.toString());

            NetworkUtils.getInstance().newPostRequest(null, "transaction",
                    params, new NetworkUtils.AuctionJSONObjectHandler(this) {
                        @Override
                        public void onResponse(JSONObject object) {
                            final String text = getString(R.string
                                            .person_auction_request_send_success,
                                    getTitle());
                            showNotificationMessage(0, "", text,
                                    true);

                            // 发送去支付消息
                            sendTransactionMessage(mReceiverid, getSessionTypeEnum(), new
                                    CustomTransactionAttachment("点击去支付...", description,
                                    list.get(0)), "[去支付]", new CustomMessageConfig());

                            LogUtil.d("auction_dev", "sendTransRequest onResponse : " + object
                                    .toString());
                        }

                        @Override
                        public void onFailure(int error, String info) {
                            ToastUtil.showToast(AbsMsgP2PActivity.this,
                                    "发起交易失败，请检查网络");
                            LogUtil.d("auction_dev", "sendTransRequest onFailure : code = " + error +
                                    ",msg = " + info);
                        }

                    });
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a custom long toast from view_toast, centered and shifted 20 px vertically.
     */
    public void showToastByStartTransaction(String content) {
        View layoutView = LayoutInflater.from(this).inflate(R.layout.view_toast, null);
        TextView tv = (TextView) layoutView.findViewById(R.id.toast_name);
        tv.setText(content);
        Toast toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.CENTER, 0, 20);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layoutView);
        toast.show();
    }

    @Override
    public void onBackPressed() {
        // Reports RESULT_OK with no data before the screen closes, so a caller using
        // startActivityForResult sees success on back.
        setResult(RESULT_OK, null);
        super.onBackPressed();
    }

    /**
     * Runs in three stages: an in-progress notice on the UI thread, image uploads on a worker
     * thread, then the trade request on the UI thread.
     */
    private class PrivateTransactionTask extends AsyncTask<Void, Void, List<String>> {

        private TransactionPublishItemStructure structure;

        public PrivateTransactionTask(TransactionPublishItemStructure structure) {
            this.structure = structure;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the sending notice with false as the last argument, while the success and
            // buyer notices pass true.
            final String text = getString(R.string
                            .person_auction_request_send_in,
                    getTitle());
            showNotificationMessage(0, "", text,
                    false);
        }

        @Override
        protected List<String> doInBackground(Void... voids) {
            List<String> urlList = new ArrayList<>();
            // Each local image path is uploaded one after another and blocks the worker thread. A
            // failed upload is logged and skipped, so the list can be shorter than cameras: three
            // images with one failure give two URLs.
            for (String url : structure.cameras) {
                try {
                    String s = BitmapUtils.syncUploadBitmap(url);
                    urlList.add(s);
                } catch (Exception e) {
                    LogUtil.e(TransactionPublishFragment.class.getName(), "Bitmap upload " +
                            "failed: " + url);
                }
            }
            return urlList;
        }

        @Override
        protected void onPostExecute(List<String> list) {
            super.onPostExecute(list);
            // An empty list means every upload failed, or there were no images. Only a toast is
            // shown in that case, and no trade request is sent.
            if (!list.isEmpty()) {
                sendTransRequest(structure, list);
            } else {
                ToastUtil.showToast(AbsMsgP2PActivity.this, "图片上传失败");
            }
        }
    }
}
