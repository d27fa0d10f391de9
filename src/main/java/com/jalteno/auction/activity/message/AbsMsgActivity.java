/*
 * Abstract chat-screen activity that drives the bottom input bar (text box, voice record button,
 * emoji panel and a more-function panel with photo, camera and common-phrase items) and sends what
 * the user produces through the base activity's send methods. Input bar buttons go through one
 * click listener into show and hide helpers; each show helper first hides the other panels, and
 * the hide helpers remove pending reveal runnables from the shared uiHandler, so a later hide
 * cancels an earlier delayed show. Picked or previewed images return through onActivityResult,
 * wait in a single pending slot and are sent on the next onResume. Long-pressing a message opens a
 * dialog whose resend, copy, delete and save-as-emoji items act on the shared items list and the
 * SDK chat history. A bound LocalService is used to broadcast transaction notices.
 */
package com.jalteno.auction.activity.message;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.jalteno.auction.R;
import com.jalteno.auction.activity.AddPraseActivity;
import com.jalteno.auction.activity.PersonalInfoActivity;
import com.jalteno.auction.activity.ChooseMemberReplayActivity;
import com.jalteno.auction.adapter.AbsPraseAdapter;
import com.jalteno.auction.database.AccountMessage;
import com.jalteno.auction.model.Account;
import com.jalteno.auction.model.AuctionMessageManager;
import com.jalteno.auction.service.LocalService;
import com.jalteno.auction.utils.GifUtils;
import com.jalteno.auction.utils.LogUtil;
import com.jalteno.auction.utils.NetworkUtils;
import com.jalteno.auction.utils.PraseUtil;
import com.jalteno.auction.utils.ToastUtil;
import com.jalteno.auction.utils.Utils;
import com.jalteno.im.DemoCache;
import com.jalteno.im.activity.PickImageActivity;
import com.jalteno.im.activity.PreviewImageFromCameraActivity;
import com.jalteno.im.media.util.ImageUtil;
import com.jalteno.im.session.adapter.MoreFunctionGridviewAdapter;
import com.jalteno.im.session.adapter.MoreFunctionGridviewAdapter.MoreFunctionItemHolder;
import com.jalteno.im.session.adapter.MoreFunctionPagerAdapter;
import com.jalteno.im.session.emoji.EmojiAddActivity;
import com.jalteno.im.session.emoji.EmotionView;
import com.jalteno.im.session.emoji.GifEmojiParserUtil;
import com.jalteno.im.session.emoji.IEmojiSelectedListener;
import com.jalteno.im.session.emoji.Str2ImageUtil;
import com.jalteno.im.session.helper.MessageHelper;
import com.jalteno.im.session.helper.SendImageHelper;
import com.jalteno.im.session.model.MsgListItem;
import com.jalteno.im.sys.ClipboardUtil;
import com.jalteno.im.sys.ScreenUtil;
import com.jalteno.im.ui.CustomAlertDialog;
import com.jalteno.im.ui.EasyAlertDialog;
import com.jalteno.im.ui.EasyAlertDialogHelper;
import com.jalteno.im.ui.ListViewUtil;
import com.jalteno.im.util.file.AttachmentStore;
import com.jalteno.im.util.storage.StorageType;
import com.jalteno.im.util.storage.StorageUtil;
import com.jalteno.im.util.string.StringUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.media.record.AudioRecorder;
import com.netease.nimlib.sdk.media.record.IAudioRecordCallback;
import com.netease.nimlib.sdk.media.record.RecordType;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses supply the concrete screen; getMenuRes, onMenuKeyPressed, onServiceBind,
 * onServiceUnbind, autionImageSwitch, customMoreFunction and sendTypingCommand are defaults or
 * empty hooks that a subclass overrides only where it needs to.
 */
public abstract class AbsMsgActivity extends AbsMsgBaseActivity implements IEmojiSelectedListener {

    protected ImageView mSwitchLayoutByAuction;

    protected ViewPager mVp_auction_image;
    protected MenuItem menuItem;
    /**
     * Milliseconds before a panel or the keyboard is revealed; showMoreFunctionLayout scrolls the
     * list 50 ms after this, at 250 ms, so the scroll runs after the panel is visible.
     */
    private static final int SHOW_LAYOUT_DELAY = 200;

    private static final int CHOOSE_MEMBER_TO_REPLAY = 201;

    /**
     * Upper limit of images per gallery pick; showSelector replaces it with 1 when the camera
     * source (from == 2) is used.
     */
    public static final int PICK_IMAGE_COUNT = 9;

    public static final String JPG = ".jpg";
    public static final String MIME_JPEG = "image/jpeg";

    /**
     * Holds one picked or previewed image result until onResume, where sendImageAfterResume sends
     * it and drops the holder.
     */
    private static class SendImageAfterResumeData {
        public enum ImageSource {
            picker,
            preview
        }

        public boolean local = false;
        public boolean snapchat = false;

        public Intent imageIntentData;
        public ImageSource imageSource;

        /**
         * Overwrites every field, so a second result arriving before onResume replaces the first
         * one.
         */
        public void setNeedSendImage(Intent data, ImageSource imageSource, boolean local, boolean snapchat) {
            this.imageIntentData = data;
            this.imageSource = imageSource;
            this.local = local;
            this.snapchat = snapchat;
        }
    }

    /**
     * Null while nothing is waiting to be sent; created by setNeedSendImage and reset to null by
     * sendImageAfterResume.
     */
    private SendImageAfterResumeData sendImageAfterResumeData;
    //adapter
    protected AbsPraseAdapter prase_Adapter;

    protected LinearLayout messageActivityBottomLayout;
    protected View messageInputBar;

    protected View switchToTextButtonInInputBar;
    protected View switchToAudioButtonInInputBar;
    protected View sendMessageButtonInInputBar;
    protected EditText messageEditText;
    protected Button audioRecordBtn;
    protected ViewGroup listviewContainer;

    public static final int ADD_TEST = 0;
    /**
     * onActivityResult tests this code after the picker, preview, emoji and member codes, and only
     * acts when the returned phrase is not empty.
     */
    public static final int ADD_PRASE = 0;       //添加常用语
    private static final int EMOJI_ADD_ACTIVITY = 99;     //添加表情

    protected SwipeMenuListView swipeMenuListView;
    /**
     * Common phrases for the current uid; loaded from PraseUtil when empty, capped at 10 by the
     * add button, and written back to PraseUtil after each add or swipe delete.
     */
    private ArrayList<String> prases = new ArrayList<>();


    /**
     * Keyed by display name, so two mentions with the same name keep only the last account id;
     * passed with each text send, then cleared after sending and in onDestroy.
     */
    private Map<String, String> choosedMembersId = new HashMap<>();//群聊时需要提醒的群成员
    // more function begin
    protected View moreFuntionButtonInInputBar;
    protected View moreFuntionBottomLayout;
    protected View commonWodsLayout;
    protected List<MoreFunctionItemHolder> moreFunctionItemHolders;
    /**
     * Becomes true once the grid items and pager adapter are built, and is reset to false only
     * when the panel layout is first inflated, so the items are built once per activity.
     */
    private boolean moreFuntionBottomLayoutHasSetup = false;
    // more function end

    // emoji layout begin
    // emotionView
    protected EmotionView emotionView = null;
    private LinearLayout emojiLayout;
    protected ViewPager viewPager;
    protected LinearLayout emojiPage;
    protected View emojiBottom;
    protected ImageView emojiButtonInInputBar;
    // emoji layout end

    // audio message begin
    protected FrameLayout audioAnimLayout;
    /**
     * Created on the first touch of the record button; while null, onPause skips ending a
     * recording and needResponClickEvent allows long clicks.
     */
    protected AudioRecorder audioMessageHelper;
    private Chronometer time;
    private TextView timerTip;
    private LinearLayout timerTipContainer;
    /**
     * True when the last startRecord call succeeded; cancelAudioRecord ignores moves while it is
     * false.
     */
    private boolean started = false;
    /**
     * Mirrors whether the finger is currently in the cancel zone, so the timer tip is redrawn only
     * when that state flips.
     */
    private boolean cancelled = false;
    /**
     * Set on ACTION_DOWN and cleared on any move, up or cancel; onStartAudioRecord changes the
     * button text and animation only while it is still set.
     */
    private boolean touched = false;
    /**
     * Set when the service connects and null before that, after a disconnect and after onDestroy;
     * addTransactionMessage needs it to be non-null.
     */
    protected LocalService mService;
    // audio message end

    private View newMessageTipLayout;
    private TextView newMessageTipTextView;
    private CircleImageView newMessageTipHeadImageView;

    protected int getMenuRes() {
        // Chatting with one's own account uses the separate my_computer menu; mReceiverid must be
        // non-null here.
        return mReceiverid.equals(DemoCache.getAccount()) ? R.menu.my_computer_activity_menu
                : R.menu.message_activity_menu;
    }

    protected void onMenuKeyPressed(int id) {}

    /**
     * Receives the LocalService instance through its binder, stores it in mService and hands it to
     * the onServiceBind hook; a disconnect only clears the field.
     */
    private ServiceConnection conn = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mService = ((LocalService.MyBinder) service).getService();
            onServiceBind(mService);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }

    };
    protected void onServiceBind(LocalService service) {}
    protected void onServiceUnbind() {}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views are looked up before any listener is attached, restoreText(false) sets the initial
        // send/more button state from the empty box, and BIND_AUTO_CREATE starts the service if it
        // is not running.
        super.onCreate(savedInstanceState);
        findViews();
        initInputBar();
        initTextEdit();
        initAudioRecordButton();
        restoreText(false);
        bindService(new Intent(this,LocalService.class), conn, BIND_AUTO_CREATE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(getMenuRes(), menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Menu handling is delegated to the onMenuKeyPressed hook by item id; the result still
        // comes from the superclass.
        onMenuKeyPressed(item.getItemId());
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ends a recording with cancel set to true whenever a recorder exists, even if it is not
        // currently recording.
        if (audioMessageHelper != null) {
            onEndAudioRecord(true);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sends any image parked by the picker or preview result, which arrives before onResume;
        // volume keys then control the music stream.
        sendImageAfterResume();
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    @Override
    protected void onDestroy() {
        // The subclass hook runs while the service is still bound; mService is cleared after
        // unbinding.
        onServiceUnbind();
        unbindService(conn);
        mService = null;
        choosedMembersId.clear();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Drops the pending auto-hide of the new-message tip and closes the keyboard after the
        // base class has handled back.
        removeHandlerCallback();
        hideInputMethod();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled; 4120 is the request code used for the image picker and 4121
        // for the camera preview screen.
        if (resultCode == RESULT_OK) {
            if(requestCode == 4120) {
                onPickImageActivityResult(data,requestCode);
            }else if (requestCode == 4121) {
                onPreviewImageActivityResult(requestCode, resultCode, data);
            }else if(requestCode == EMOJI_ADD_ACTIVITY) {
                showEmojiLayout();
            } else if(requestCode == CHOOSE_MEMBER_TO_REPLAY) {
                // The mention text is built by dropping the last character of the box, which is
                // the "@" that opened the picker, then adding "@name "; for "hi @" and name "Ann"
                // the box becomes "hi @Ann " with the cursor at the end.
                choosedMembersId.put(data.getStringExtra("memberName"),data.getStringExtra("memberId"));
                StringBuilder oldText = new StringBuilder();
                int length =  messageEditText.getText().toString().length();
                oldText.append(messageEditText.getText().toString().substring(0,length - 1) + "@" + data.getStringExtra("memberName")+" ");
                messageEditText.setText(oldText);
                messageEditText.setSelection(oldText.length());
            }else if (requestCode == ADD_PRASE && !data.getStringExtra("prase_add").equals("")){
                // The new phrase is appended in memory, saved for the current uid and shown
                // through the adapter created in showPrase.
                prases.add(data.getStringExtra("prase_add"));
                PraseUtil.getInstance().setPrase(prases, this, Account.INSTANCE.getUid());
                prase_Adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 创建交易通知并通过服务广播
     * @param message
     * @throws JSONException
     */
    protected void addTransactionMessage(JSONObject message) throws JSONException {
        // Builds an AccountMessage from the JSON through AuctionMessageManager, broadcasts it via
        // the bound service and then shows a centered long toast built from view_toast.
        AccountMessage notify = AuctionMessageManager.INSTANCE.createTransactionMessage(104,message);
        mService.sendPushMsgBroadCast(notify);
        showToastByReceiverTransaction();
    }

    private void showToastByReceiverTransaction(){
        View view = LayoutInflater.from(this).inflate(R.layout.view_toast, null);
        TextView name = (TextView)view.findViewById(R.id.toast_name);
        name.setText("您有新的订单\n请前往支付");
        Toast toast = new Toast(this);
        // Centered with a 20 px vertical offset, shown for Toast.LENGTH_LONG with a custom view
        // rather than plain text.
        toast.setGravity(Gravity.CENTER,0,20);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(view);
        toast.show();
    }

    private void findViews() {
        listviewContainer =  (ViewGroup) findViewById(R.id.message_activity_list_view_container);
        messageActivityBottomLayout = (LinearLayout) findViewById(R.id.messageActivityBottomLayout);

        // input bar
        messageInputBar = findViewById(R.id.textMessageLayout);

        mSwitchLayoutByAuction = (ImageView) findViewById(R.id.switchLayoutByAuction);

        switchToTextButtonInInputBar = findViewById(R.id.buttonTextMessage);
        switchToAudioButtonInInputBar = findViewById(R.id.buttonAudioMessage);
        moreFuntionButtonInInputBar = findViewById(R.id.buttonMoreFuntionInText);
        emojiButtonInInputBar = (ImageView) findViewById(R.id.emoji_button);
        sendMessageButtonInInputBar = findViewById(R.id.buttonSendMessage);
        messageEditText = (EditText) findViewById(R.id.editTextMessage);  //输入文本框
        audioRecordBtn = (Button) findViewById(R.id.audioRecord);
        audioAnimLayout = (FrameLayout) findViewById(R.id.layoutPlayAudio);
        time = (Chronometer) findViewById(R.id.timer);
        timerTip = (TextView) findViewById(R.id.timer_tip);
        timerTipContainer = (LinearLayout) findViewById(R.id.timer_tip_container);

        emojiLayout = (LinearLayout) findViewById(R.id.message_activity_emoji_layout);
        viewPager = (ViewPager) findViewById(R.id.message_activity_emoji_viewpager);
        emojiPage = (LinearLayout) findViewById(R.id.message_activity_emoji_page);
        emojiBottom = findViewById(R.id.message_activity_emoji_bottom);

        // Initial state: the text box is active, so the switch-to-text button is hidden and the
        // switch-to-audio button shown.
        switchToTextButtonInInputBar.setVisibility(View.INVISIBLE);
        switchToAudioButtonInInputBar.setVisibility(View.VISIBLE);
    }

    private void initInputBar() {
        // All five input bar buttons share clickListener, which dispatches on view identity.
        switchToTextButtonInInputBar.setOnClickListener(clickListener);
        switchToAudioButtonInInputBar.setOnClickListener(clickListener);
        emojiButtonInInputBar.setOnClickListener(clickListener);
        sendMessageButtonInInputBar.setOnClickListener(clickListener);
        moreFuntionButtonInInputBar.setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Identity comparison against the fields filled in findViews; a click on any other
            // view does nothing.
            if (v == switchToTextButtonInInputBar) {
                switchToTextLayout(true);
            } else if (v == sendMessageButtonInInputBar) {
                onTextMessageSendButtonPressed();
            } else if (v == switchToAudioButtonInInputBar) {
                switchToAudioLayout();
            } else if (v == moreFuntionButtonInInputBar) {
                toggleMoreFunctionLayout();
            } else if (v == emojiButtonInInputBar) {
                toggleEmojiLayout();
            }
        }
    };

    @Override
    public void onListViewStartScroll() {
        // Any scroll of the message list hides the keyboard and both bottom panels after a short
        // delay.
        hideAllInputLaout();
    }

    @Override
    public void onListViewBlankDoubleClick() {
    }

    @Override
    public void onListViewSizeChanged(int width, int height, int oldw, int oldh) {
        // ignore.
    }

    @Override
    public void onListViewScrollToBottom() {
        // ignore.
    }

    private Runnable hideAllInputLayoutRunnable;

    private void hideAllInputLaout() {
        // The runnable is created once and reused, and it runs after the system double-tap
        // timeout.
        if (hideAllInputLayoutRunnable == null) {
            hideAllInputLayoutRunnable = new Runnable() {
                @Override
                public void run() {
                    hideInputMethod();
                    hideMoreFunctionLayout();
                    hideEmojiLayout();
                }
            };
        }

        uiHandler.postDelayed(hideAllInputLayoutRunnable, ViewConfiguration.getDoubleTapTimeout());
    }

    @Override
    public boolean onViewHolderLongClick(View clickView, View viewHolderView, MsgListItem item) {
        // Long clicks are ignored while audio is being recorded but are always reported as
        // consumed.
        if (needResponClickEvent()) {
            showLongClickAction(item);
        }
        return true;
    }

    @Override
    public void onAudioStartPlay() {

    }

    @Override
    public void onAudioEndPlay() {

    }

    @Override
    public void onHeadViewClick(View clickView, MsgListItem item) {
        // Opens the sender's profile, passing the sender account as the "uid" extra.
        Intent intent_person =new Intent(this, PersonalInfoActivity.class);
        intent_person.putExtra("uid",item.getMessage().getFromAccount());
        startActivity(intent_person);
    }

    @Override
    public void onHeadViewLongClick(View clickView, MsgListItem item) {
        // Only in group sessions and only for another member's avatar; the name and id are
        // recorded for the mention list and "@name " is appended to the current text.
        if (item.getMessage().getSessionType() == SessionTypeEnum.Team && !item.getMessage().getFromAccount().equals(Account.INSTANCE.getUid())){
            // 长按某人的头像，可以艾特群成员
            choosedMembersId.put(item.getDisplayName(),item.getMessage().getFromAccount());
            StringBuilder oldText = new StringBuilder();
            oldText.append(messageEditText.getText().toString()+ "@" + item.getDisplayName()+" ");
            messageEditText.setText(oldText);
            messageEditText.setSelection(oldText.length());
        }
    }

    @Override
    public void onExpressionEmojiSelected(String key) {
        Editable mEditable = messageEditText.getText();
        // The "/DEL" key sends a delete key event so the EditText removes one character as if
        // typed.
        if (key.equals("/DEL"))
        {
            messageEditText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        }
        else
        {
            int start = messageEditText.getSelectionStart();
            int end = messageEditText.getSelectionEnd();
            // A negative selection index is clamped to 0, which inserts the key at the start of
            // the text.
            start = (start < 0 ? 0 : start);
            end = (end < 0 ? 0 : end);
            mEditable.replace(start, end, key);
        }
    }

    @Override
    public void onGifEmojiSelected(int position) {
        // Position 0 is the add-emoji entry; results from that screen reopen the emoji layout in
        // onActivityResult.
        if (position == 0) {
            hideEmojiLayout();
            Intent intent = new Intent(context, EmojiAddActivity.class);
            startActivityForResult(intent,EMOJI_ADD_ACTIVITY);
        } else {
            // Other positions map to pathList[position - 1]. For a name "20240101_120000.gif.jpg",
            // split on "." gives [..., "gif", "jpg"], so the second-to-last part marks a saved GIF
            // whose real file is looked up and sent as a file message; any other name is sent as
            // an image.
            String gifFilepath = GifEmojiParserUtil.pathList.get(position - 1);
            File gifFile = new File(gifFilepath);
            String[] arrays =  gifFile.getName().split("\\.");
            if (arrays[arrays.length - 2].equals("gif")) {
                LogUtil.i("jade","gif 静态图片名字= "+gifFile.getAbsolutePath());
                // 点击了gif表情
                File file = GifUtils.getInstance().findGifFile(gifFile.getParent(), gifFile.getName());
                if (file != null) {
                    LogUtil.i("jade","send gif,path = "+file.getAbsolutePath());
                    sendFileMessage(mReceiverid,getSessionTypeEnum(),file);
                } else {
                    ToastUtil.showToast(this,"图片不存在");
                }
            } else {
                sendImageMessage(mReceiverid, getSessionTypeEnum(), gifFile, false);
            }
        }
    }

    /**
     * 测试发送 500条消息
     */
    protected void sendTestMsg(){
        // nextInt(2) yields 0 or 1, so each of the 500 passes sends either the text "count :N"
        // with the current mentions or an image named images/0.jpg to images/6.jpg from the file
        // storage directory.
        Random ran = new Random();
        int count = 500;

        while (count > 0) {
            int num = ran.nextInt(2);
            switch (num) {
                case 0:
                    super.sendTextMessage("count :" + count, choosedMembersId);
                    break;
                case 1:
                    sendImageMessage(mReceiverid, getSessionTypeEnum(), new File(StorageUtil.getDirectoryByDirType(StorageType.TYPE_FILE) + "images/" + ran.nextInt(7) + JPG), false);
                    break;
                case 2:
                    sendFileMessage(mReceiverid, getSessionTypeEnum(), new File(StorageUtil.getDirectoryByDirType(StorageType.TYPE_FILE) + "gifs/" + ran.nextInt(7) + ".gif"));
                    break;
                default:
                    LogUtil.i("jade", "default.......");
                    break;
            }
            count--;
        }
    }

    protected void autionImageSwitch(boolean open) {}

    private void switchToTextLayout(boolean needShowInputMethod) {
        // Hides both panels and swaps the record button for the text box; the keyboard is shown
        // after SHOW_LAYOUT_DELAY, or hidden when not requested.
        hideEmojiLayout();
        hideMoreFunctionLayout();

        audioRecordBtn.setVisibility(View.GONE);
        messageEditText.setVisibility(View.VISIBLE);
        switchToTextButtonInInputBar.setVisibility(View.INVISIBLE);
        switchToAudioButtonInInputBar.setVisibility(View.VISIBLE);
        messageInputBar.setVisibility(View.VISIBLE);

        if (needShowInputMethod) {
            uiHandler.postDelayed(showTextRunnable, SHOW_LAYOUT_DELAY);
        } else {
            hideInputMethod();
        }
    }

    private void onTextMessageSendButtonPressed() {
        // The mention map is sent with the text and then emptied; restoreText(true) clears the box
        // and resets the send/more buttons.
        super.sendTextMessage(messageEditText.getText().toString(),choosedMembersId);
        choosedMembersId.clear();
        restoreText(true);
    }

    /**
     * ---------------layout switch ------------------
     */
    private void switchToAudioLayout() {
        // Replaces the text box with the record button and closes the keyboard and both panels.
        messageEditText.setVisibility(View.GONE);
        audioRecordBtn.setVisibility(View.VISIBLE);
        hideInputMethod();
        hideEmojiLayout();
        hideMoreFunctionLayout();

        switchToAudioButtonInInputBar.setVisibility(View.GONE);
        switchToTextButtonInInputBar.setVisibility(View.VISIBLE);
    }

    protected void toggleMoreFunctionLayout() {
        // A panel that was never inflated counts as hidden; the subclass autionImageSwitch hook is
        // told whether a panel is opening.
        if (moreFuntionBottomLayout == null || moreFuntionBottomLayout.getVisibility() == View.GONE) {
            showMoreFunctionLayout();
            autionImageSwitch(true);
        } else {
            hideMoreFunctionLayout();
            autionImageSwitch(false);
        }
    }

    private void toggleEmojiLayout() {
        if (emojiLayout == null || emojiLayout.getVisibility() == View.GONE) {
            showEmojiLayout();
            autionImageSwitch(true);
        } else {
            hideEmojiLayout();
            autionImageSwitch(false);
        }
    }

    protected void hideEmojiLayout() {
        // Removing the pending reveal keeps a delayed show from reopening the panel; the emoji
        // button icon is reset to its emoji image.
        uiHandler.removeCallbacks(showEmojiRunnable);

        if (emojiLayout != null) {
            emojiLayout.setVisibility(View.GONE);
        }
        emojiButtonInInputBar.setImageResource(R.drawable.message_button_bottom_emoji_selector);
    }

    private void hideMoreFunctionLayout() {
        // The layout may still be null before it is first inflated, so only the pending reveal is
        // removed then.
        uiHandler.removeCallbacks(showMoreFuncRunnable);

        if (moreFuntionBottomLayout != null) {
            moreFuntionBottomLayout.setVisibility(View.GONE);
        }
    }

    protected void hideInputMethod() {
        // Cancels a delayed showTextRunnable so a queued keyboard request cannot reopen it, then
        // hides the keyboard and clears focus from the text box.
        uiHandler.removeCallbacks(showTextRunnable);

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(messageEditText.getWindowToken(), 0);
        messageEditText.clearFocus();
    }

    private void hideAudioLayout() {
        audioRecordBtn.setVisibility(View.GONE);
        messageEditText.setVisibility(View.VISIBLE);
        switchToTextButtonInInputBar.setVisibility(View.VISIBLE);
        switchToAudioButtonInInputBar.setVisibility(View.GONE);
    }

    private void showEmojiLayout() {
        // 显示表情布局
        hideInputMethod();
        hideMoreFunctionLayout();

        messageEditText.setVisibility(View.VISIBLE);
        audioRecordBtn.setVisibility(View.INVISIBLE);

        switchToTextButtonInInputBar.setVisibility(View.INVISIBLE);
        switchToAudioButtonInInputBar.setVisibility(View.VISIBLE);
        emojiButtonInInputBar.setImageResource(R.drawable.message_button_bottom_text_selector);
        messageEditText.requestFocus();
        uiHandler.postDelayed(showEmojiRunnable, SHOW_LAYOUT_DELAY);

        // The layout is made visible at once, and showEmojiRunnable sets the same visibility again
        // after the delay.
        emojiLayout.setVisibility(View.VISIBLE);

        // The EmotionView is created once and reused; each call asks it to show the emoji pages.
        if (emotionView == null) {
            emotionView = new EmotionView(this,this,viewPager,emojiPage,emojiBottom);
        }
        emotionView.showEmojis();

    }

    private void addMoreFunctionLayout() {
        // The panel layout is inflated into the bottom layout once, and the setup flag is reset so
        // initMoreFunctionLayout builds the grid for the new views.
        if (moreFuntionBottomLayout == null) {
            View.inflate(this, R.layout.message_activity_more_function_layout, messageActivityBottomLayout);
            moreFuntionBottomLayout = findViewById(R.id.moreFuntionLayout);
            commonWodsLayout = findViewById(R.id.show_prase_linear);
            moreFuntionBottomLayoutHasSetup = false;
        }

        // Each time the panel is opened, the common-phrase list that showPrase revealed is hidden
        // again, leaving the function grid.
        if (commonWodsLayout.getVisibility() == View.VISIBLE){
            commonWodsLayout.setVisibility(View.GONE);
            LogUtil.i("jade", "commonWodrds show be gone");
        }
        initMoreFunctionLayout();
    }

    /**
     * 显示键盘
     * @param editTextMessage
     * @param setSelection
     */
    private void showInputMethod(EditText editTextMessage, boolean setSelection) {
        // Cursor placement is optional; the list is scrolled to the bottom 200 ms after the
        // keyboard request.
        editTextMessage.requestFocus();
        if (setSelection) {
            editTextMessage.setSelection(editTextMessage.getText().length());
        }

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editTextMessage, 0);

        uiHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                ListViewUtil.scrollToBottom(messageListView);
            }
        }, 200);
    }

    private void showMoreFunctionLayout() {
        // Ensures the panel and grid exist, closes the emoji panel and keyboard, then reveals the
        // panel after SHOW_LAYOUT_DELAY.
        addMoreFunctionLayout();
        hideEmojiLayout();
        hideInputMethod();

        uiHandler.postDelayed(showMoreFuncRunnable, SHOW_LAYOUT_DELAY);
        uiHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                ListViewUtil.scrollToBottom(messageListView);
            }
        }, SHOW_LAYOUT_DELAY + 50);
    }


    /**
     * 显示 常用语
     */
    private void showPrase() {
        // Each call looks up the list again and attaches a new adapter and new listeners; the add
        // button refuses to start AddPraseActivity when 10 phrases are stored.
        commonWodsLayout.setVisibility(View.VISIBLE);
        swipeMenuListView = (SwipeMenuListView) findViewById(R.id.swipeMenuListView);
        findViewById(R.id.add_prase_linear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (prases.size() >= 10){
                    ToastUtil.showToast(AbsMsgActivity.this,"常用语已满10条，请删除后再添加");
                }else {
                    Intent intent = new Intent(AbsMsgActivity.this, AddPraseActivity.class);
                    startActivityForResult(intent, ADD_PRASE);
                    hideInputMethod();
                }
            }
        });
        // Phrases are read from PraseUtil only while the in-memory list is empty.
        if (prases.size() <= 0)
            prases = PraseUtil.getInstance().getPrases(this, Account.INSTANCE.getUid());
        prase_Adapter = new AbsPraseAdapter(prases, this);
        swipeMenuListView.setAdapter(prase_Adapter);

        // Each row gets one swipe item: a red 140 px wide delete button with the ic_delete icon.
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                        0x3F, 0x25)));
                // set item width
                deleteItem.setWidth(140);
                // set a icon
                deleteItem.setIcon(R.drawable.ic_delete);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
        swipeMenuListView.setMenuCreator(creator);
        swipeMenuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a phrase puts it in the text box and sends it through the same path as
                // the send button, which also sends and clears pending mentions.
                messageEditText.setText(prases.get(position));
                messageEditText.setFocusable(true);
                messageEditText.requestFocus();

                onTextMessageSendButtonPressed();
            }
        });
        swipeMenuListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu swipeMenu, int index) {
                // Removes the swiped phrase by position, saves the shortened list for the current
                // uid and refreshes the rows.
                LogUtil.i("jade", "removed " + prases.get(position));
                prases.remove(position);
                PraseUtil.getInstance().setPrase(prases, AbsMsgActivity.this, Account.INSTANCE.getUid());
                prase_Adapter.notifyDataSetChanged();
                return true;
            }
        });
    }

    private Runnable showEmojiRunnable = new Runnable() {
        @Override
        public void run() {
            // Assumes showEmojiLayout has already set emojiLayout; hideEmojiLayout removes this
            // runnable before it runs.
            emojiLayout.setVisibility(View.VISIBLE);
        }
    };

    private Runnable showMoreFuncRunnable = new Runnable() {
        @Override
        public void run() {
            // Assumes addMoreFunctionLayout has already inflated the panel.
            moreFuntionBottomLayout.setVisibility(View.VISIBLE);
        }
    };

    private Runnable showTextRunnable = new Runnable() {
        @Override
        public void run() {
            // The cursor is moved to the end only when the input bar was not already visible.
            final boolean textLayoutAlreadyShow = messageInputBar.getVisibility() == View.VISIBLE;
            showInputMethod(messageEditText, textLayoutAlreadyShow ? false : true);
        }
    };

    public void customMoreFunction() {

    }

    private void initMoreFunctionLayout() {
        // Runs once per inflated panel; the photo item passes source 1 and the take item source 2
        // to pickImage, both with PICK_IMAGE_COUNT.
        if (!moreFuntionBottomLayoutHasSetup) {
            MoreFunctionGridviewAdapter.onMoreFunctionItemClickListener pictureFunctionItemClickListener = new MoreFunctionGridviewAdapter.onMoreFunctionItemClickListener() {
                @Override
                public void onItemClick() {
                    pickImage(false, PICK_IMAGE_COUNT, 1);
                }
            };

            MoreFunctionGridviewAdapter.onMoreFunctionItemClickListener takePictureFunctionItemClickListener = new MoreFunctionGridviewAdapter.onMoreFunctionItemClickListener() {
                @Override
                public void onItemClick() {
                    pickImage(false, PICK_IMAGE_COUNT, 2);
                }
            };

            MoreFunctionGridviewAdapter.onMoreFunctionItemClickListener praseFunctionItemClickListener = new MoreFunctionGridviewAdapter.onMoreFunctionItemClickListener() {
                @Override
                public void onItemClick() {
                    showPrase();
                }
            };

            MoreFunctionGridviewAdapter.onMoreFunctionItemClickListener beiyongFunctionItemClickListener = new MoreFunctionGridviewAdapter.onMoreFunctionItemClickListener() {
                @Override
                public void onItemClick() {
                    hideInputMethod();
                }
            };

            MoreFunctionGridviewAdapter.onMoreFunctionItemClickListener emptyForTestClickListener = new MoreFunctionGridviewAdapter.onMoreFunctionItemClickListener() {
                @Override
                public void onItemClick() {
                }
            };

            MoreFunctionGridviewAdapter.onMoreFunctionItemClickListener beiyong6Listener = new MoreFunctionGridviewAdapter.onMoreFunctionItemClickListener() {
                @Override
                public void onItemClick() {

                }
            };
            MoreFunctionGridviewAdapter.onMoreFunctionItemClickListener beiyong7Listener = new MoreFunctionGridviewAdapter.onMoreFunctionItemClickListener() {
                @Override
                public void onItemClick() {

                }
            };

            // Three items are added here; customMoreFunction runs before the adapter is built so a
            // subclass can append holders that the page count will include.
            moreFunctionItemHolders = new ArrayList<MoreFunctionItemHolder>();
            moreFunctionItemHolders.add(new MoreFunctionItemHolder(R.drawable.message_plus_photo_selector,
                    R.string.input_panel_photo, pictureFunctionItemClickListener));
            moreFunctionItemHolders.add(new MoreFunctionItemHolder(R.drawable.message_plus_camera_selector,
                    R.string.input_panel_take, takePictureFunctionItemClickListener));
            moreFunctionItemHolders.add(new MoreFunctionItemHolder(R.drawable.message_plus_phrase_selector,
                    R.string.input_panel_phrase, praseFunctionItemClickListener));

            customMoreFunction();

            initMoreFunctionAdapter();
            moreFuntionBottomLayoutHasSetup = true;
        }
    }


    private void initMoreFunctionAdapter() {
        // Eight items fit on one page and a partial page rounds up: 3 items give 3/8 + 1 = 1 page,
        // 9 items give 1 + 1 = 2 pages.
        final int gridViewCount = moreFunctionItemHolders.size() / 8 + (moreFunctionItemHolders.size() % 8 == 0 ? 0 : 1);

        ViewPager moreFunctionViewPager = (ViewPager) findViewById(R.id.viewPager);
        moreFunctionViewPager.setAdapter(new MoreFunctionPagerAdapter(context, moreFunctionItemHolders, uiHandler, moreFunctionViewPager, gridViewCount));

        final ViewGroup indicator = initMoreFunctionPageListener(gridViewCount, moreFunctionViewPager);
        // Dots start with page 0 selected, and the page listener moves the selection as pages
        // change.
        setIndicator(0, gridViewCount, indicator);
    }

    private ViewGroup initMoreFunctionPageListener(final int gridViewCount, ViewPager moreFunctionViewPager) {
        final ViewGroup indicator = (ViewGroup) findViewById(R.id.more_function_page_indicator);
        moreFunctionViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                setIndicator(position, gridViewCount, indicator);
            }
        });

        return indicator;
    }

    private void setIndicator(int current, int total, ViewGroup indicator) {
        // With one page or none all dots are removed; otherwise one ImageView per page is added
        // with id equal to its page index and the current page marked selected.
        if (total <= 1) {
            indicator.removeAllViews();
        } else {
            indicator.removeAllViews();

            for (int i = 0; i < total; ++i) {
                final ImageView imgCur = new ImageView(this);
                imgCur.setId(i);

                if (i == current) {
                    imgCur.setBackgroundResource(R.drawable.moon_page_selected);
                } else {
                    imgCur.setBackgroundResource(R.drawable.moon_page_unselected);
                }

                indicator.addView(imgCur);
            }
        }
    }

    /**
     * ---------------layout switch end ------------------
     */

    /**
     * ------------------ text and audio -------------------------
     */
    private void initTextEdit() {
        // Multi-line text input lets the box hold line breaks.
        messageEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        messageEditText.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touch down switches to the text layout and shows the keyboard; returning false
                // leaves normal EditText handling of the touch intact.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    switchToTextLayout(true);
                }

                return false;
            }
        });

        messageEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Any focus change clears the hint and rechecks which of send or more is shown,
                // since the send button also needs focus.
                messageEditText.setHint("");
                checkSendButtonEnable(messageEditText);
            }
        });

        messageEditText.addTextChangedListener(new TextWatcher() {

            // start and count are copied from onTextChanged so afterTextChanged knows where and
            // how much text was inserted; before is stored but not read here.
            private String before;
            private int start;
            private int count;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                this.start = start;
                this.count = count;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                before = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
                checkSendButtonEnable(messageEditText);
                // Emoji codes in the changed range are replaced with images before the length
                // check.
                Str2ImageUtil.replaceEmoticons(context, s, start, count);

                int editEnd = messageEditText.getSelectionEnd();
                // The watcher is removed while deleting so the trimming edits do not call
                // afterTextChanged again, and it is re-added after the cursor is restored.
                messageEditText.removeTextChangedListener(this);

                // 插入文字：过滤后字数超出需要截断
                while (StringUtil.counterChars(s.toString()) > 5000 && editEnd > 0) {
                    s.delete(editEnd - 1, editEnd);
                    editEnd--;
                }

                messageEditText.setSelection(editEnd);
                messageEditText.addTextChangedListener(this);
                // An "@" typed at the end of a group message opens the member picker.
                if (getSessionTypeEnum() == SessionTypeEnum.Team && count == 1 && start == s.length() - 1 && s.charAt(start) == '@') {
                    startActivityForResult(new Intent(context, ChooseMemberReplayActivity.class).putExtra("groupId", mReceiverid), CHOOSE_MEMBER_TO_REPLAY);
                }
                // The typing hook runs after every change, including the clears done by
                // restoreText.
                sendTypingCommand();
            }
        });
    }

    private void restoreText(boolean clear) {
        // With clear true the box is emptied, which also runs the text watcher, before the
        // send/more buttons are rechecked.
        if (clear) {
            messageEditText.setText("");
        }
        checkSendButtonEnable(messageEditText);
    }

    protected void checkSendButtonEnable(EditText editText) {
        String textMessage = editText.getText().toString();
        // The send button appears only when the text has non-blank content and the box has focus;
        // otherwise the more-function button takes its place.
        if (!TextUtils.isEmpty(StringUtil.removeBlanks(textMessage)) && editText.hasFocus()) {
            moreFuntionButtonInInputBar.setVisibility(View.GONE);
            sendMessageButtonInInputBar.setVisibility(View.VISIBLE);
        } else {
            sendMessageButtonInInputBar.setVisibility(View.GONE);
            moreFuntionButtonInInputBar.setVisibility(View.VISIBLE);
        }
    }

    private void initAudioRecordButton() {
        audioRecordBtn.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Down creates the recorder if needed and starts recording; up or cancel finishes
                // it, cancelling when the finger left the button area; moves only update the
                // cancel tip.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    touched = true;
                    initAudioRecord();
                    onStartAudioRecord();
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
                    touched = false;
                    onEndAudioRecord(isCancelled(v, event));
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    touched = false;
                    cancelAudioRecord(isCancelled(v, event));
                }

                return false;
            }
        });
    }

    private static boolean isCancelled(View view, MotionEvent event) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);

        // The finger counts as cancelled when left or right of the button or more than 40 px above
        // its top edge; for a button at x 100 to 300 with top 1500, rawX 350 or rawY 1450 cancels,
        // rawY 1470 does not, and no lower limit is checked.
        if (event.getRawX() < location[0] || event.getRawX() > location[0] + view.getWidth()
                || event.getRawY() < location[1] - 40) {
            return true;
        }

        return false;
    }

    private void initAudioRecord() {
        if (audioMessageHelper == null) {
            // Uses AAC with 120 passed as the recorder's third argument; a successful recording is
            // sent as an audio message to the current receiver and session type.
            audioMessageHelper = new AudioRecorder(getApplicationContext(), RecordType.AAC, 120, new IAudioRecordCallback() {
                @Override
                public void onRecordReady() {
                }

                @Override
                public void onRecordStart(File audioFile, RecordType recordType) {
                }

                @Override
                public void onRecordSuccess(File audioFile, long audioLength, RecordType recordType) {
                    sendAudioMessage(mReceiverid, getSessionTypeEnum(), audioFile, audioLength);
                }

                @Override
                public void onRecordFail() {
                }

                @Override
                public void onRecordCancel() {
                }

                @Override
                public void onRecordReachedMaxTime(final int maxTime) {
                    // Reaching the recorder's limit stops the timer and asks for confirmation; OK
                    // ends the record through handleEndRecord(true, maxTime), Cancel does nothing.
                    stopAudioRecordAnim();
                    EasyAlertDialogHelper.createOkCancelDiolag(context, "", getString(R.string.recording_max_time), false, new EasyAlertDialogHelper.OnDialogActionListener() {
                        @Override
                        public void doCancelAction() {
                        }

                        @Override
                        public void doOkAction() {
                            audioMessageHelper.handleEndRecord(true, maxTime);
                        }
                    }).show();
                }
            });
        }
    }

    private void onStartAudioRecord() {
        // 防止锁屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // cancelled is reset for each new recording; when startRecord fails a toast is shown and
        // started stays false.
        started = audioMessageHelper.startRecord();
        cancelled = false;

        if (!started) {
            ToastUtil.showToast(this, R.string.recording_init_failed);
        } else if (touched) {
            audioRecordBtn.setText(getResources().getString(R.string.record_audio_end));
            updateTimerTip(false);
            playAudioRecordAnim();
        }
    }

    private void onEndAudioRecord(boolean cancel) {
        // Clears the keep-screen-on flag, completes the record with the cancel choice, restores
        // the button label and stops the timer display.
        getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        audioMessageHelper.completeRecord(cancel);
        audioRecordBtn.setText(getResources().getString(R.string.record_audio));
        stopAudioRecordAnim();
    }

    private void cancelAudioRecord(boolean cancel) {
        if (started) {
            // Updates the tip only when a recording started and the cancel state actually changes.
            if (cancelled != cancel) {
                cancelled = cancel;
                updateTimerTip(cancel);
            }
        }
    }

    private void updateTimerTip(boolean cancel) {
        // Cancel state shows the cancel tip on a red background; otherwise the normal hint with no
        // background.
        if (cancel) {
            timerTip.setText(getResources().getString(R.string.recording_cancel_tip));
            timerTipContainer.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_red_half_angle));
        } else {
            timerTip.setText(getResources().getString(R.string.recording_cancel));
            timerTipContainer.setBackgroundResource(0);
        }
    }

    private void playAudioRecordAnim() {
        audioAnimLayout.setVisibility(View.VISIBLE);

        // The chronometer base is set to now so the display counts from zero, and
        // stopAudioRecordAnim resets it the same way.
        time.setBase(SystemClock.elapsedRealtime());
        time.start();
    }

    private void stopAudioRecordAnim() {
        audioAnimLayout.setVisibility(View.GONE);
        time.stop();
        time.setBase(SystemClock.elapsedRealtime());
    }

    /**
     * ------------------- picture -----------------
     */
    private void pickImage(boolean hideInputMethod, int maxSelectCount, int from) {
        // Always hides the keyboard first, then opens the picker with request code 4120,
        // multi-select and original-image support on.
        hideInputMethod();
        pickImage(this, 4120, rootView, true, maxSelectCount,true, from);
    }

    private static void showSelector(View rootView, Activity activity, Fragment fragment,
                                     String filepath, int requestCode,
                                     boolean multiSelect, int multiSelectLimit,
                                     boolean isSupportOrig, boolean crop, int aspectX, int aspectY,String outPath,int from) {
        if (activity != null) {
            // Source 1 keeps the caller's multi-select limit, source 2 forces a limit of 1, and
            // any other source starts nothing; filepath, rootView and fragment are not used.
            if(from == 1) {
                PickImageActivity.start(activity, requestCode,from,outPath,multiSelect,multiSelectLimit,isSupportOrig,crop,aspectX,aspectY);
            }else if (from == 2){
                PickImageActivity.start(activity, requestCode,from,outPath,multiSelect,1,isSupportOrig,crop,aspectX,aspectY);
            }
        }
    }

    private void pickImage(Activity activity, int requestCode, View rootView, boolean multiSelect, int multiSelectLimit, boolean isSupportOrig,int from) {
        if (activity != null) {
            // A fresh temp path is created for each pick and passed as the output path; crop is
            // off with zero aspect values.
            final String tempFile = tempFile();

            showSelector(rootView, activity, null, "", requestCode, multiSelect, multiSelectLimit, isSupportOrig,false, 0, 0,tempFile,from);
        }
    }

    private String tempFile() {
        // A 32-character UUID plus ".jpg", resolved under temp storage.
        String fileName = StringUtil.get32UUID() + JPG;
        return StorageUtil.getWritePath(fileName, StorageType.TYPE_TEMP);
    }

    /**
     * 处理图片选择器返回的结果
     *
     * @param data
     * @param requestCode
     */
    private void onPickImageActivityResult(Intent data, int requestCode) {
        // Images marked from_local are parked for sending on resume; other results must yield a
        // scaled copy before the preview screen is opened with code 4121.
        if (data == null) {
            ToastUtil.showToast(this, R.string.picker_image_error);
        } else {
            boolean local = data.getBooleanExtra("from_local",false);
            if (local) {
                setNeedSendImage(data, SendImageAfterResumeData.ImageSource.picker, true, false);
            } else {
                Intent intent = new Intent();
                if (handleImagePath(intent, data)) {
                    intent.setClass(this, PreviewImageFromCameraActivity.class);
                    startActivityForResult(intent, 4121);
                }
            }
        }
    }

    /**
     * 处理图片路径
     *
     * @param intent
     * @param data
     * @return 如果处理成功则返回true, 否则返回false
     */
    private boolean handleImagePath(Intent intent, Intent data) {
        boolean result = false;
        // Puts the original path in OrigImageFilePath, scales the image to JPEG, deletes the
        // original when from_local is false, and on success adds the scaled path as ImageFilePath
        // after making a thumbnail.
        String photoPath = data.getStringExtra("file_path");
        if (TextUtils.isEmpty(photoPath)) {
            ToastUtil.showToast(this, R.string.picker_image_error);
        } else {
            File imageFile = new File(photoPath);
            intent.putExtra("OrigImageFilePath", photoPath);
            File scaledImageFile = ImageUtil.getScaledImageFileWithMD5(imageFile, MIME_JPEG);
            // Here a missing from_local extra reads as true, so the original file is deleted only
            // when the flag is explicitly false.
            boolean local = data.getExtras().getBoolean("from_local", true);
            if (local == false) {
                AttachmentStore.delete(photoPath);
            }
            if (scaledImageFile == null) {
                ToastUtil.showToast(this, R.string.picker_image_error);
            } else {
                ImageUtil.makeThumbnail(this,scaledImageFile);
                intent.putExtra("ImageFilePath", scaledImageFile.getAbsolutePath());
                result = true;
            }
        }

        return result;
    }

    public void setNeedSendImage(Intent data, SendImageAfterResumeData.ImageSource imageSource, boolean local, boolean snapchat) {
        // One holder is reused; each call overwrites the pending image, source and flags.
        if(sendImageAfterResumeData == null) {
            sendImageAfterResumeData = new SendImageAfterResumeData();
        }

        sendImageAfterResumeData.setNeedSendImage(data, imageSource, local, snapchat);
    }

    private void sendImageAfterResume() {
        if(sendImageAfterResumeData != null) {
            // The source picks the helper: preview results go through the preview helper with the
            // snapchat flag, picker results through the self-picker helper; the holder is cleared
            // either way.
            if(sendImageAfterResumeData.imageSource == SendImageAfterResumeData.ImageSource.preview) {
                sendImageAfterPreviewPhotoActivityResult(sendImageAfterResumeData.imageIntentData, sendImageAfterResumeData.snapchat);
            } else  if(sendImageAfterResumeData.imageSource == SendImageAfterResumeData.ImageSource.picker) {
                sendImageAfterSelfImagePicker(sendImageAfterResumeData.imageIntentData);
            }

            sendImageAfterResumeData = null;
        }
    }

    private void sendImageAfterPreviewPhotoActivityResult(Intent data, boolean snapchat) {
        // The helper reports each file to send with an original-size flag, and every file becomes
        // an image message to the current receiver.
        SendImageHelper.sendImageAfterPreviewPhotoActivityResult(uiHandler, data, new SendImageHelper.Callback() {
            @Override
            public void sendImage(File file, boolean isOrig) {
                sendImageMessage(mReceiverid, getSessionTypeEnum(), file, isOrig);
            }
        });
    }

    private void sendImageAfterSelfImagePicker(Intent data) {
        // Same callback as the preview path, so picker and preview images end in the same
        // sendImageMessage call.
        SendImageHelper.sendImageAfterSelfImagePicker(this, data, new SendImageHelper.Callback() {
            @Override
            public void sendImage(File file, boolean isOrig) {
                sendImageMessage(mReceiverid, getSessionTypeEnum(), file, isOrig);
            }
        });
    }

    /**
     * 处理拍照预览的结果
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    private void onPreviewImageActivityResult(int requestCode, int resultCode, Intent data) {
        // For code 4121 both flags stay false.
        boolean local = false;
        boolean snapchat = false;
        if (requestCode == 4121) {
            local = false;
            snapchat = false;
        }
        // RESULT_SEND parks the preview result for onResume; RESULT_RETAKE reopens the picker with
        // request code 4120, source 2 and a new temp path, which returns to
        // onPickImageActivityResult.
        if (data.getBooleanExtra("RESULT_SEND", false)) {
            setNeedSendImage(data, SendImageAfterResumeData.ImageSource.preview, local, snapchat);
        } else if (data.getBooleanExtra("RESULT_RETAKE", false)) {
            String fileName = StringUtil.get32UUID() + JPG;
            String filePath = StorageUtil.getWritePath(fileName, StorageType.TYPE_TEMP);
            if (requestCode == 4121) {
                PickImageActivity.start(this, 4120,2,filePath);
            }
        }
    }

    /**
     * -----------设置新消息通知布局
     */
    private void initNewMessageTip() {
        // The tip is inflated into the list container on first use; tapping it scrolls the list to
        // the bottom and hides it.
        View.inflate(this, R.layout.new_message_tip_layout, listviewContainer);
        newMessageTipLayout = listviewContainer.findViewById(R.id.new_message_tip_layout);
        newMessageTipLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelectionAfterFirstLoad();
                newMessageTipLayout.setVisibility(View.GONE);
            }
        });

        newMessageTipTextView = (TextView) newMessageTipLayout.findViewById(R.id.new_message_tip_text_view);
        newMessageTipHeadImageView = (CircleImageView) newMessageTipLayout.findViewById(R.id.new_message_tip_head_image_view);
    }

    @Override
    protected void showIncomingMessageTip(IMMessage message, boolean needScrollToBottom) {
        // When the list will not follow new messages, the tip shows the sender avatar (or the
        // default one if the URL is not valid) and the message text with emoji images.
        if (!needScrollToBottom) {
            // 更新newMessageTip
            if (newMessageTipLayout == null) {
                initNewMessageTip();
            }
            String img = getFavicon(message);
            if(Utils.isImgUrlValid(img)){
                ImageLoader.getInstance().displayImage(NetworkUtils.buildURL(img, null),newMessageTipHeadImageView);
            }else {
                newMessageTipHeadImageView.setImageResource(R.drawable.avatar_def);
            }

            Str2ImageUtil.identifyFaceExpression(this, newMessageTipTextView, MessageHelper.getMsgShowText(message), 0);
            newMessageTipLayout.setVisibility(View.VISIBLE);
            // The hide timer restarts with each incoming message, so the tip disappears 5000 ms
            // after the last one.
            uiHandler.removeCallbacks(showNewMessageTipLayoutRunnable);
            uiHandler.postDelayed(showNewMessageTipLayoutRunnable, 5000);
        } else {
            // scroll to listViewBottom
            ListViewUtil.scrollToBottom(messageListView);
        }
    }

    private void setSelectionAfterFirstLoad() {
        ListViewUtil.scrollToBottom(messageListView);
    }

    private void removeHandlerCallback() {
        // The runnable field is set at construction, so this removes any pending auto-hide of the
        // tip.
        if (showNewMessageTipLayoutRunnable != null) {
            uiHandler.removeCallbacks(showNewMessageTipLayoutRunnable);
        }
    }

    private Runnable showNewMessageTipLayoutRunnable = new Runnable() {
        @Override
        public void run() {
            newMessageTipLayout.setVisibility(View.GONE);
        }
    };

    protected void sendTypingCommand() {
    }

    /**
     * ----------------------------- item click event ---------------------
     */
    private boolean needResponClickEvent() {
        // Long clicks are answered when no recorder exists or it is not recording.
        return audioMessageHelper == null || !audioMessageHelper.isRecording();
    }

    /**
     * 长按事件响应
     *
     * @param selectedItem
     */
    private void showLongClickAction(MsgListItem selectedItem) {
        IMMessage selectedMessageHistory = selectedItem.getMessage();
        // The dialog closes on back or an outside touch; its items depend on the selected message.
        CustomAlertDialog alertDialog = new CustomAlertDialog(this);
        alertDialog.setCancelable(true);
        alertDialog.setCanceledOnTouchOutside(true);
        prepareDialogItems(selectedItem, selectedMessageHistory, alertDialog);
        alertDialog.show();
    }

    /**
     * 准备长按消息的dialog
     *
     * @param selectedItem
     * @param selectedMessageHistory
     * @param alertDialog
     */
    private void prepareDialogItems(MsgListItem selectedItem, IMMessage selectedMessageHistory, CustomAlertDialog alertDialog) {
        // Items are added in a fixed order: resend for failed messages, copy for text, delete for
        // all, and save-to-emoji for view holder types 5 and 15.
        MsgTypeEnum msgType = selectedMessageHistory.getMsgType();
        longClickItemResend(selectedItem, selectedMessageHistory, alertDialog);

        longClickItemCopy(selectedItem, alertDialog, msgType);

        longClickItemDelete(selectedItem, alertDialog);

        longClickItemSaveEmoji(selectedItem, alertDialog);
    }

    private void longClickItemResend(final MsgListItem selectedItem, IMMessage selectedMessageHistory, CustomAlertDialog alertDialog) {
        boolean showResend = false;
        // 重发
        if (selectedMessageHistory.getStatus() == MsgStatusEnum.fail) {
            showResend = true;
        }

        if (showResend) {
            alertDialog.addItem(getString(R.string.repeat_send_has_blank), new CustomAlertDialog.onSeparateItemClickListener() {
                @Override
                public void onClick() {
                    onResendMessageItem(selectedItem.getMessage());
                }
            });
        }
    }

    private void onResendMessageItem(IMMessage message) {
        // The message is looked up by UUID in the current list; if it is no longer there no
        // confirmation is shown.
        int index = getItemIndex(message.getUuid());
        if (index >= 0) {
            showResendConfirm(message, index);
        }
    }

    private void showResendConfirm(final IMMessage message, final int index) {
        // 重新发送消息？
        EasyAlertDialogHelper.OnDialogActionListener listener = new EasyAlertDialogHelper.OnDialogActionListener() {
            @Override
            public void doCancelAction() {
            }

            @Override
            public void doOkAction() {
                // Resending happens only after the user confirms.
                resendMessage(message);
            }
        };
        EasyAlertDialog dialog = EasyAlertDialogHelper.createOkCancelDiolag(this, null, getString(R.string.repeat_send_message), true, listener);
        dialog.show();
    }

    private void longClickItemCopy(final MsgListItem selectedItem, CustomAlertDialog alertDialog, MsgTypeEnum msgType) {
        boolean showCopy = false;
        // 复制
        if (msgType == MsgTypeEnum.text) {
            showCopy = true;
        }

        if (showCopy) {
            alertDialog.addItem(getString(R.string.copy_has_blank), new CustomAlertDialog.onSeparateItemClickListener() {

                @Override
                public void onClick() {
                    onCopyMessageItem(selectedItem);
                }
            });
        }
    }

    protected void onCopyMessageItem(MsgListItem messageItem) {
        IMMessage message = messageItem.getMessage();
        ClipboardUtil.clipboardCopyText(this, message.getContent());
    }

    /**
     * 保存表情动画
     * @param selectedItem
     * @param alertDialog
     */
    private void longClickItemSaveEmoji(final MsgListItem selectedItem, CustomAlertDialog alertDialog) {
        boolean showSavePic = false;
        boolean showSaveGif = false;
        // gif图片和普通图片 长按都有保存到本地功能
        if(selectedItem.getViewHolderType() == 5){
            showSavePic = true;
        } else if(selectedItem.getViewHolderType() == 15){
            showSaveGif = true;
        }
        if (showSavePic||showSaveGif) {
            alertDialog.addItem("收藏到我的表情", new CustomAlertDialog.onSeparateItemClickListener() {

                @Override
                public void onClick() {
                    onSaveEmojiMessageItem(selectedItem);
                }
            });
        }
    }

    protected void onSaveEmojiMessageItem(final MsgListItem messageItem) {
        String path = null;
        boolean isGif = false;
        // File messages use the attachment path and are treated as GIFs when GifUtils.isSaved is
        // false for the attachment MD5; image messages use their thumbnail save path; any other
        // type leaves path null and nothing happens.
        if(messageItem.getMessage().getMsgType() == MsgTypeEnum.file){
            FileAttachment attachment = (FileAttachment)messageItem.getMessage().getAttachment();
            path = attachment.getPath();
            if(!GifUtils.getInstance().isSaved(attachment.getMd5())){
                isGif = true;
            }

        }else if(messageItem.getMessage().getMsgType() == MsgTypeEnum.image) {
            ImageAttachment attachment = (ImageAttachment)messageItem.getMessage().getAttachment();
            path = attachment.getThumbPathForSave();
        }
        if(!TextUtils.isEmpty(path)){
            String root = StorageUtil.getDirectoryByDirType(StorageType.TYPE_FILE);
            // Saved emojis go into a per-uid "emoji" folder under file storage, created if
            // missing.
            File appDir = new File(root + Account.INSTANCE.getUid() + "/emoji/");
            if (!appDir.exists()) {
                appDir.mkdirs();
            }
            Calendar currentDate = Calendar.getInstance();
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
            // Names use the local time to the second, so two saves in the same second share a name
            // and reuse the existing file.
            String timeStamp = dateFormat.format(currentDate.getTime());
            String fileName;
            if(isGif){
                // The ".gif.jpg" suffix is what onGifEmojiSelected tests to send the stored GIF
                // instead of this still image; a failure converting the GIF shows the failure
                // toast and stops.
                fileName = timeStamp + ".gif.jpg";
                String gifFilePath;
                try {
                     gifFilePath = GifUtils.getInstance().changGifToFile(path,timeStamp);
                    LogUtil.i("jade", "表情收藏，gif动画文件,静态名称= " + fileName+" gifFilePath = "+gifFilePath);
                } catch (IOException e) {
                    e.printStackTrace();
                    ToastUtil.showToast(this, getString(R.string.picture_save_fail));
                    return;
                }

            }else {
                fileName = timeStamp + ".jpg";
            }
            File file = new File(appDir, fileName);
            //用于生成清晰的缩略图
            File temp = new File(appDir,"temp" + fileName);
            try {
                if (!file.exists()) {
                    file.createNewFile();
                }
                if (!temp.exists()) {
                   temp.createNewFile();
                }

            } catch (IOException e) {
                e.printStackTrace();
            }

            if (file.exists()&&temp.exists()) {
                String dstPath = temp.getAbsolutePath();
                // copy returns -1 on failure, which deletes both files and shows the failure
                // toast.
                long result = AttachmentStore.copy(path, dstPath);
                if (result != -1) {
                    try {
                        ContentValues values = new ContentValues(2);
                        values.put(MediaStore.Images.ImageColumns.MIME_TYPE, MIME_JPEG);
                        values.put("_data", dstPath);
                        // The temp copy is registered in the media store under its path, decoded
                        // into a bitmap, and then both the temp file and that media row are
                        // removed before scaling.
                        Uri tempUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        try{
                            Bitmap bm = BitmapFactory.decodeFile(dstPath);
                            if(temp.exists()){
                                temp.delete();
                            }
                            if (tempUri != null) {
                                getContentResolver().delete(tempUri, null, null);
                            }
                            // Scales to a square a third of the screen width: with a 1080 px
                            // screen and a 720x480 bitmap, the factors are 360/720 = 0.5 and
                            // 360/480 = 0.75, giving 360x360.
                            int width = bm.getWidth();
                            int height = bm.getHeight();
                            int newWidth = ScreenUtil.screenWidth/3;
                            int newHeight = ScreenUtil.screenWidth/3;
                            float scaleWidth = ((float)newWidth)/width ;
                            float scaleHeight = ((float)newHeight)/height;
                            Matrix matrix = new Matrix();
                            matrix.postScale(scaleWidth,scaleHeight); //长和宽放大缩小的比例
                            Bitmap newBitmap = Bitmap.createBitmap(bm,0,0,width,height,matrix,true);
                            // Written as JPEG at quality 100; the stream is closed in finally even
                            // when compress or flush throws.
                            BufferedOutputStream bos = new BufferedOutputStream(
                                    new FileOutputStream(file));
                            try {
                                newBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                                bos.flush();
                            } finally {
                                bos.close();
                            }
                            // The path is added once to the emoji path list with a false delete
                            // flag, so onGifEmojiSelected can offer it at its position plus one.
                            if(!GifEmojiParserUtil.pathList.contains(file.getAbsolutePath())){
                                GifEmojiParserUtil.pathList.add(file.getAbsolutePath());
                                GifEmojiParserUtil.pathDelMapList.put(file.getAbsolutePath(), false);
                            }
                            hideEmojiLayout();
                            ToastUtil.showToast(this, "已收藏到我的表情");
                        }catch (FileNotFoundException e){
                            e.printStackTrace();
                            if (file.exists()) {
                                file.delete();
                            }
                            ToastUtil.showToast(this, getString(R.string.picture_save_fail));
                        }catch (IOException e){
                            e.printStackTrace();
                            if (file.exists()) {
                                file.delete();
                            }
                            ToastUtil.showToast(this, getString(R.string.picture_save_fail));
                        }
                    } catch (Exception e) {
                      	if (file.exists()) {
                            file.delete();
                        }
                        if(temp.exists()){
                            temp.delete();
                        }
                        ToastUtil.showToast(this, getString(R.string.picture_save_fail));
                    }
                } else {
                  	if (file.exists()) {
                        file.delete();
                    }
                    if(temp.exists()){
                        temp.delete();
                    }
                    ToastUtil.showToast(this, getString(R.string.picture_save_fail));
                }
            }
        }
    }

    private void longClickItemDelete(final MsgListItem selectedItem, CustomAlertDialog alertDialog) {
        // 删除消息
        alertDialog.addItem(getString(R.string.delete_has_blank), new CustomAlertDialog.onSeparateItemClickListener() {
            @Override
            public void onClick() {
                onDeleteMessageItem(selectedItem);
            }
        });
    }


    private void onDeleteMessageItem(final MsgListItem messageItem) {
        // Removes the item from the list and from the SDK chat history, then fixes which item
        // shows a time label before refreshing the list.
        if (messageItem.getMessage() != null) {
            int index = getItemIndex(messageItem.getMessage().getUuid());
            if (index >= 0) {
                items.remove(index);
                NIMClient.getService(MsgService.class).deleteChattingHistory(messageItem.getMessage());
                relocateShowTimeItemAfterDelete(messageItem, index);
                refreshMessageList();
            }
        }
    }

    /**
     * 删除按钮后重新定位显示时间
     * @param messageItem
     * @param index
     */
    private void relocateShowTimeItemAfterDelete(MsgListItem messageItem, int index) {
        // Only matters when the deleted item showed a time label; that label moves to the
        // neighbor, or lastShowTimeItem is reset.
        if (messageItem.needShowTime) {
            if (items.size() > 0) {
                MsgListItem nextItem;
                // After removal the next item sits at index; when the last item was deleted index
                // equals size, so the previous one is used: deleting index 2 of 3 items checks
                // items[1].
                if (index == items.size()) {
                    nextItem = items.get(index - 1);
                } else {
                    nextItem = items.get(index);
                }
                // A neighbor that never shows time keeps no label; if the deleted item was
                // lastShowTimeItem, the list is scanned from the end for the newest item still
                // showing time, or null if none.
                if (nextItem.hideTimeAlways()) {
                    nextItem.needShowTime = false;
                    if (lastShowTimeItem != null && lastShowTimeItem.getMessage() != null && lastShowTimeItem.getMessage().isTheSame(messageItem.getMessage())) {
                        lastShowTimeItem = null;

                        for (int i = items.size() - 1; i >= 0; --i) {
                            MsgListItem item = items.get(i);
                            if (item.needShowTime) {
                                lastShowTimeItem = item;
                                break;
                            }
                        }
                    }
                } else {
                    // next item always show time
                    nextItem.needShowTime = true;
                    // && binds tighter than ||: the neighbor becomes lastShowTimeItem when none is
                    // set or when the deleted message was the last one with a time label.
                    if (lastShowTimeItem == null || lastShowTimeItem.getMessage() != null && lastShowTimeItem.getMessage().isTheSame(messageItem.getMessage())) {
                        lastShowTimeItem = nextItem;
                    }
                }
            } else { // items.size() == 0
                // An empty list has no item that shows time.
                lastShowTimeItem = null;
            }
        }
    }
}
