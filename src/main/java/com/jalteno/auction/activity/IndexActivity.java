package com.jalteno.auction.activity;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalteno.auction.R;
import com.jalteno.auction.activity.base.TActivity;
import com.jalteno.auction.activity.message.AbsMsgTeamActivity;
import com.jalteno.auction.activity.myuserinfo.MyUserInforActivity;
import com.jalteno.auction.activity.newgroup.NewGroupApplyActivity;
import com.jalteno.auction.activity.transaction.TransactionActivity;
import com.jalteno.auction.contract.Launcher;
import com.jalteno.auction.database.DatabaseUtils;
import com.jalteno.auction.fragment.AuctionGroupFragment;
import com.jalteno.auction.fragment.ContactFragment;
import com.jalteno.auction.fragment.FragmentFactory;
import com.jalteno.auction.fragment.MyFragment;
import com.jalteno.auction.fragment.NewFindFragment;
import com.jalteno.auction.fragment.TransactionPreviewLeftFragmnt;
import com.jalteno.auction.fragment.TransactionPreviewRightFragmnt;
import com.jalteno.auction.model.Account;
import com.jalteno.auction.model.Contact;
import com.jalteno.auction.model.UserInformationStructure;
import com.jalteno.auction.model.Version;
import com.jalteno.auction.service.LocalService;
import com.jalteno.auction.utils.ACache;
import com.jalteno.auction.utils.AESUtils;
import com.jalteno.auction.utils.CommonTitle;
import com.jalteno.auction.utils.LogUtil;
import com.jalteno.auction.utils.NetworkUtils;
import com.jalteno.auction.utils.ToastUtil;
import com.jalteno.auction.utils.Utils;
import com.jalteno.im.ui.EasyAlertDialogHelper;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;
import org.json.JSONObject;

public class IndexActivity extends TActivity {
    private static final String TAG = "IndexActivity";
    private static final int UNREAD_MESSAGE_VISIBLE_MAX = 99;

    private CommonTitle commonTitle;
    private FrameLayout contentView;
    private RadioButton mFind;
    private RadioButton mAuctionGroup;
    private RadioButton mContact;
    private RadioButton mPersonal;
    private RadioButton mPreview;
    private Fragment mCurrentFrament;
    private TextView mUnread;
    private TextView mContactTip;
    private FragmentManager fragmentManager;
    private int mVerifyUnRead;
    PopupWindow mMenu;

    public static void switchToMine(Context ctx) {
        Intent intent = new Intent();
        intent.setClass(ctx, IndexActivity.class);
        intent.putExtra("switchToMine", true);
        ctx.startActivity(intent);
    }

    public static void goToMarket(Context context, String downloadUrl) {
        Uri uri = Uri.parse("market://details?id=com.jalteno.auction");
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            context.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            uri = Uri.parse(downloadUrl);
            goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            try {
                context.startActivity(goToMarket);
            } catch (ActivityNotFoundException ee) {
                ee.printStackTrace();
            }
        }
    }

    @Override
    @TargetApi(11)
    protected void onCreate(Bundle savedInstanceState) {
        LogUtil.d("test", "IndexActivity onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.index_tab);
        initView();
        Intent intent = getIntent();
        String group_id = intent.getStringExtra("group_id");
        String friend_accid = intent.getStringExtra("friend_accid");
        boolean enterGroup = intent.getBooleanExtra("EnterGroup", false);
        boolean switchToMine = intent.getBooleanExtra("switchToMine", false);
        if (enterGroup) {
            mAuctionGroup.setChecked(true);
            initGroupTitle();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            mCurrentFrament = FragmentFactory.getInstanceByIndex(0);
            transaction.replace(R.id.content1, mCurrentFrament);
            transaction.commit();
        } else if (switchToMine) {
            switchToMine();
            return;
        } else if ("auction.show.contact".equals(intent.getAction())) {
            mContact.performClick();
        } else {
            switchToFInd();
        }
        if (group_id != null) {
            joinGroup(group_id);
        } else if (friend_accid != null) {
            addFriend(friend_accid);
        }
        updateVersion();
        LogUtil.d("test", "IndexActivity onCreate end");
        updateMineInfo();
    }

    private void updateMineInfo() {
        NetworkUtils.getInstance().newGetRequest(null, "mine", null, new NetworkUtils.AuctionJSONObjectHandler(this) {
            @Override
            public void onResponse(JSONObject jsonObject) throws JSONException {
                String mine_data = jsonObject.toString();
                Gson gs = new Gson();
                UserInformationStructure mine = gs.fromJson(mine_data, UserInformationStructure.class);
                try {
                    if (Utils.isNameValid(jsonObject.optString("full_name", "")))
                        mine.real_name = AESUtils.encrypt("YOUR_AES_KEY", jsonObject.optString("full_name", ""));
                    if (Utils.isNameValid(jsonObject.optString("identityCardNumber", "")))
                        mine.identity_num = AESUtils.encrypt("YOUR_AES_KEY", jsonObject.optString("identityCardNumber", ""));
                    DatabaseUtils.createOrUpdatePersonInfoInfo(mine);
                    Account.INSTANCE.setUserInfo(mine);
                } catch (SQLException e) {
                    e.printStackTrace();
                } catch (NoSuchPaddingException e) {
                    e.printStackTrace();
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                } catch (InvalidKeyException e) {
                    e.printStackTrace();
                } catch (IllegalBlockSizeException e) {
                    e.printStackTrace();
                } catch (BadPaddingException e) {
                    e.printStackTrace();
                } catch (NoSuchProviderException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(int statusCode, String responseString) {
                super.onFailure(statusCode, responseString);
            }
        });
    }

    private boolean isInGroup(String tid) {

        List<Contact> mGroups = null;
        try {
            mGroups = DatabaseUtils.getContacts(Account.INSTANCE.getInfo(), Contact.Type.GROUP);
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
        for (Contact contact : mGroups) {
            if (contact.getUid().equals(tid)) {
                return true;
            }
        }
        return false;
    }

    private void joinGroup(final String tid) {
        if (isInGroup(tid)) {
            Intent intent = new Intent();
            intent.putExtra("group_id", tid);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setClass(this, AbsMsgTeamActivity.class);
            startActivityForResult(intent, 3);
        } else {
            try {
                JSONObject params = new JSONObject();
                params.put("tid", tid);
                NetworkUtils.getInstance().newPostRequest(this, "group/join.action", params, new NetworkUtils.AuctionJSONObjectHandler(this) {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        ToastUtil.showToast(IndexActivity.this, getString(R.string.auto_request_join_group));
                    }

                    @Override
                    public void onFailure(int statusCode, String responseString) {
                        if (statusCode == 476) {
                            ToastUtil.showToast(IndexActivity.this, "此群已满");
                        } else if (statusCode == 435) {
                            //已经在群里
                            Intent intent = new Intent();
                            intent.putExtra("group_id", tid);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.setClass(IndexActivity.this, AbsMsgTeamActivity.class);
                            startActivityForResult(intent, 3);
                        } else {
                            ToastUtil.showToast(IndexActivity.this, "加群失败，请检查网络");
                        }
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void addFriend(final String accid) {
        try {
            JSONObject params = new JSONObject();
            params.put("accid", accid);
            NetworkUtils.getInstance().newPostRequest(this, "user/user_info", params, new NetworkUtils.AuctionJSONObjectHandler(this) {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    Launcher.startPersonalInfoActivityForResult(IndexActivity.this, accid, 1);
                }

                @Override
                public void onFailure(int statusCode, String responseString) {
                    ToastUtil.showToast(IndexActivity.this, "加好友失败，请检查网络");
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void updateVersion() {
        try {
            PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
            final int versionCode = pi.versionCode;
            Map<String, String> params = new HashMap<String, String>();
            params.put("ct", "1");
            params.put("version", String.valueOf(versionCode));
            NetworkUtils.getInstance().newGetRequest(this, "index/version", params, new NetworkUtils.AuctionJSONObjectHandler(this) {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    String version_data = jsonObject.toString();
                    Gson gs = new Gson();
                    final Version version = gs.fromJson(version_data, Version.class);
                    if (version.getVersion() > versionCode) {
                        if (version.getForce()) {
                            EasyAlertDialogHelper.showOneButtonDiolag(IndexActivity.this,
                                    version.getTitle(),
                                    version.getDesc(),
                                    "马上更新",
                                    false, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            goToMarket(IndexActivity.this, version.getUrl());
                                        }
                                    });
                        } else {
                            ACache cache = ACache.get(IndexActivity.this);
                            String showVersion = cache.getAsString("ShowUpdateVersion");
                            if (!TextUtils.isEmpty(showVersion)) {
                                try {
                                    if (Integer.valueOf(showVersion) >= version.getVersion()) {
                                        return;
                                    }
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                            }
                            cache.put("ShowUpdateVersion", String.valueOf(version.getVersion()));
                            EasyAlertDialogHelper.createOkCancelDiolag(IndexActivity.this,
                                    version.getTitle(),
                                    version.getDesc(),
                                    "马上更新",
                                    "取消",
                                    true,
                                    new EasyAlertDialogHelper.OnDialogActionListener() {
                                        @Override
                                        public void doCancelAction() {
                                        }

                                        @Override
                                        public void doOkAction() {
                                            goToMarket(IndexActivity.this, version.getUrl());
                                        }
                                    }).show();
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, String responseString) {
                    LogUtil.e(TAG, "updateVersion onFailure code:" + statusCode + " msg:" + responseString);
                }
            });
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtil.d("test", "onNewIntent "+intent);
        String action = intent.getAction();
        if("auction.show.auction.group".equals(action)||Intent.ACTION_VIEW.equals(action)) {
            if (!(mCurrentFrament instanceof AuctionGroupFragment)) {
                mAuctionGroup.setChecked(true);
                initGroupTitle();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                mCurrentFrament = FragmentFactory.getInstanceByIndex(0);
                transaction.replace(R.id.content1, mCurrentFrament);
                transaction.commit();
            }
        } else if("auction.show.contact".equals(action)) {
            if (!(mCurrentFrament instanceof ContactFragment)) {
                mContact.setChecked(true);
                initContactTitle();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                mCurrentFrament = FragmentFactory.getInstanceByIndex(1);
                transaction.replace(R.id.content1, mCurrentFrament);
                transaction.commit();
            }
        }
    }

    private void cleanNotification() {
        Intent intent = new Intent(IndexActivity.this, LocalService.class);
        intent.setAction("auction.clear.notification");
        startService(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        LogUtil.d("test", "IndexActivity onStart");
        LocalBroadcastManager.getInstance(this).registerReceiver(mUpdateReceiver, new IntentFilter("auction.update.navigation"));
        Intent intent = new Intent(IndexActivity.this, LocalService.class);
        intent.setAction("auction.update.navigation");
        intent.putExtra("auction.update.navigation.unread", true);
        intent.putExtra("auction.update.navigation.contact", true);
        startService(intent);
    }

    @Override
    protected void onStop() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mUpdateReceiver);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        LogUtil.d("test", "IndexActivity onResume");
        super.onResume();
        if (mCurrentFrament instanceof AuctionGroupFragment) {
            cleanNotification();
        }
    }

    private BroadcastReceiver mUpdateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("auction.update.navigation".equals(intent.getAction())) {
                int unRead = intent.getIntExtra("auction.update.navigation.unread", 0);
                int newFriends = intent.getIntExtra("auction.update.navigation.contact", 0);
                setUnRead(unRead);
                setContactTip(newFriends);
            }
        }

    };

    public View getContentView() {
        return contentView;
    }

    private void showMenu() {
        if (mMenu == null) {
            View contentView = LayoutInflater.from(this).inflate(R.layout.index_menu_layout, null);
            mMenu = new PopupWindow(contentView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            mMenu.setBackgroundDrawable(new ColorDrawable(0));
            mMenu.setFocusable(true);
            mMenu.setTouchable(true);
            mMenu.setOutsideTouchable(true);
            LinearLayout xinjianqun = (LinearLayout) contentView.findViewById(R.id.xinjianqun);
            LinearLayout jiahaoyou = (LinearLayout) contentView.findViewById(R.id.jiahaoyou);
            LinearLayout saoyisao = (LinearLayout) contentView.findViewById(R.id.saoyisao);
            xinjianqun.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent it = new Intent(IndexActivity.this, NewGroupApplyActivity.class);
                    startActivityForResult(it, 1);
                    mMenu.dismiss();
                    mMenu = null;
                }
            });
            jiahaoyou.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent it = new Intent(IndexActivity.this, AddFriendsActivity.class);
                    startActivityForResult(it, 1);
                    mMenu.dismiss();
                    mMenu = null;
                }
            });
            saoyisao.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent it = new Intent(IndexActivity.this, QrCodeActivity.class);
                    startActivityForResult(it, 1);
                    mMenu.dismiss();
                    mMenu = null;
                }
            });
            mMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    mMenu = null;
                }
            });
            int menu_pop_offset_x = (int) getResources().getDimensionPixelSize(R.dimen.menu_pop_offset_x);
            int menu_pop_offset_y = (int) getResources().getDimensionPixelSize(R.dimen.menu_pop_offset_y);
            // anchored to the activity's content frame, top-right corner
            mMenu.showAtLocation(this.contentView, 53, menu_pop_offset_x, menu_pop_offset_y);
        }
    }

    private void initView() {
        LogUtil.d("test", "IndexActivity initView start");
        fragmentManager = getSupportFragmentManager();
        mUnread = (TextView) findViewById(R.id.unread_num);
        mContactTip = (TextView) findViewById(R.id.new_contact_tip);
        commonTitle = new CommonTitle(this);
        contentView = (FrameLayout) findViewById(R.id.content1);

        mFind = (RadioButton) findViewById(R.id.tab5);
        mAuctionGroup = (RadioButton) findViewById(R.id.tab2);
        mContact = (RadioButton) findViewById(R.id.tab3);
        mPreview = (RadioButton) findViewById(R.id.tab1);
        mPersonal = (RadioButton) findViewById(R.id.tab4);

        mPreview.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                initPreviewTitle();
                IndexActivity.this.switchToPreviewLeft();
            }
        });
        mAuctionGroup.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (!(mCurrentFrament instanceof AuctionGroupFragment)) {
                    initGroupTitle();
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    mCurrentFrament = FragmentFactory.getInstanceByIndex(0);
                    transaction.replace(R.id.content1, mCurrentFrament);
                    transaction.commit();
                    cleanNotification();
                }
            }
        });
        mContact.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (!(mCurrentFrament instanceof ContactFragment)) {
                    initContactTitle();
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    mCurrentFrament = FragmentFactory.getInstanceByIndex(1);
                    transaction.replace(R.id.content1, mCurrentFrament);
                    transaction.commit();
                }
            }
        });
        mPersonal.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                switchToMine();
            }
        });
        mFind.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (!(mCurrentFrament instanceof NewFindFragment)) {
                    initFindTitle();
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    mCurrentFrament = FragmentFactory.getInstanceByIndex(5);
                    transaction.replace(R.id.content1, mCurrentFrament);
                    transaction.commit();
                }
            }
        });
        LogUtil.d("test", "IndexActivity initView over");
    }

    private void switchToFInd() {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        mCurrentFrament = FragmentFactory.getInstanceByIndex(5);
        transaction.replace(R.id.content1, mCurrentFrament);
        transaction.commit();
        initFindTitle();
    }

    public void switchToPreviewLeft() {
        if (!(mCurrentFrament instanceof TransactionPreviewLeftFragmnt) || (mCurrentFrament instanceof TransactionPreviewRightFragmnt)) {
            mPreview.setChecked(true);
            initPreviewTitle();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            mCurrentFrament = FragmentFactory.getInstanceByIndex(2);
            transaction.replace(R.id.content1, mCurrentFrament);
            transaction.commit();
            View customView = commonTitle.getCustomView();
            TextView previewCustomViewLeft = (TextView) customView.findViewById(R.id.custom_left);
            TextView previewCustomViewRight = (TextView) customView.findViewById(R.id.custom_right);
            previewCustomViewLeft.setSelected(true);
            previewCustomViewRight.setSelected(false);
        }
    }

    public void switchToPreviewRight() {
        if (!(mCurrentFrament instanceof TransactionPreviewRightFragmnt)) {
            initPreviewTitle();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            mCurrentFrament = FragmentFactory.getInstanceByIndex(3);
            transaction.replace(R.id.content1, mCurrentFrament);
            transaction.commit();
            View customView = commonTitle.getCustomView();
            TextView previewCustomViewLeft = (TextView) customView.findViewById(R.id.custom_left);
            TextView previewCustomViewRight = (TextView) customView.findViewById(R.id.custom_right);
            previewCustomViewLeft.setSelected(false);
            previewCustomViewRight.setSelected(true);

        }
    }

    private void switchToMine() {
        if (!(mCurrentFrament instanceof MyFragment)) {
            initMineTitle();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            mCurrentFrament = FragmentFactory.getInstanceByIndex(4);
            transaction.replace(R.id.content1, mCurrentFrament);
            transaction.commit();
        }
    }

    public void setContactTip(int unRead) {
        if (unRead == 0) {
            mVerifyUnRead = unRead;
            mContactTip.setText(String.valueOf(unRead));
            mContactTip.setVisibility(View.GONE);
        } else if (unRead > 0) {
            mVerifyUnRead = unRead;
            if (unRead <= UNREAD_MESSAGE_VISIBLE_MAX) {
                mContactTip.setText(String.valueOf(unRead));
            } else {
                mContactTip.setText(UNREAD_MESSAGE_VISIBLE_MAX + "+");
            }
            if (mContactTip.getVisibility() != View.VISIBLE) {
                mContactTip.setVisibility(View.VISIBLE);
            }
        }
        if (mCurrentFrament instanceof ContactFragment) {
            ContactFragment contactFrag = (ContactFragment) mCurrentFrament;
            contactFrag.setUnreadMessage(unRead);
        }
    }

    public void setUnRead(int unRead) {
        if (unRead == 0) {
            mUnread.setText(String.valueOf(unRead));
            mUnread.setVisibility(View.GONE);
        } else if (unRead > 0) {
            if (unRead <= UNREAD_MESSAGE_VISIBLE_MAX) {
                mUnread.setText(String.valueOf(unRead));
            } else {
                mUnread.setText(UNREAD_MESSAGE_VISIBLE_MAX + "+");
            }
            if (mUnread.getVisibility() != View.VISIBLE) {
                mUnread.setVisibility(View.VISIBLE);
            }
        }
    }

    public int getUnreadVerify() {
        return mVerifyUnRead;
    }

    private void setBottomColor(int findColor, int groupColor, int contactColor, int previewColor, int mineColor) {
        mFind.setTextColor(getResources().getColor(findColor));
        mAuctionGroup.setTextColor(getResources().getColor(groupColor));
        mContact.setTextColor(getResources().getColor(contactColor));
        mPreview.setTextColor(getResources().getColor(previewColor));
        mPersonal.setTextColor(getResources().getColor(mineColor));
    }

    private void initFindTitle() {
        commonTitle.setTitle(getString(R.string.auction_find));
        View.OnClickListener scanListener = new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(IndexActivity.this, QrCodeActivity.class);
                startActivity(intent);
            }
        };
        commonTitle.setLeftButton(R.drawable.titlebar_icon_scan, scanListener);
        commonTitle.setLeftText("扫一扫", scanListener);
        View.OnClickListener searchListener = new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(IndexActivity.this, SearchActivity.class);
                startActivity(intent);
            }
        };
        commonTitle.setRightButton(R.drawable.titlebar_icon_search, searchListener);
        commonTitle.setRightText("搜索", searchListener);
        setBottomColor(R.color.color_primary, R.color.text_forget, R.color.text_forget, R.color.text_forget, R.color.text_forget);
    }

    private void initPreviewTitle() {
        View customView = commonTitle.getCustomView();
        customView.setVisibility(View.VISIBLE);
        TextView previewCustomViewLeft = (TextView) customView.findViewById(R.id.custom_left);
        TextView previewCustomViewRight = (TextView) customView.findViewById(R.id.custom_right);
        previewCustomViewLeft.setText("精品专场");
        previewCustomViewRight.setText("历史专场");
        previewCustomViewLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IndexActivity.this.switchToPreviewLeft();
            }
        });
        previewCustomViewRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IndexActivity.this.switchToPreviewRight();
            }
        });
        commonTitle.setTitle(null);
        commonTitle.setLeftText(null, null);
        commonTitle.setLeftButton(0, null);
        View.OnClickListener publishListener = new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(IndexActivity.this, TransactionActivity.class);
                startActivityForResult(intent, 4);
            }
        };
        commonTitle.setRightText("发布", publishListener);
        commonTitle.setRightButton(R.drawable.title_publish_normal, publishListener);
        setBottomColor(R.color.text_forget, R.color.text_forget, R.color.text_forget, R.color.color_primary, R.color.text_forget);
    }

    private void initGroupTitle() {
        commonTitle.setTitle(getString(R.string.auction_group));
        commonTitle.setLeftText(null, null);
        commonTitle.setLeftButton(0, null);
        commonTitle.setRightText(null, null);
        commonTitle.setRightButton(R.drawable.title_add_normal, new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                showMenu();
            }
        });
        setBottomColor(R.color.text_forget, R.color.color_primary, R.color.text_forget, R.color.text_forget, R.color.text_forget);
    }

    private void initContactTitle() {
        commonTitle.setTitle(getString(R.string.auction_contact));
        commonTitle.setLeftText(null, null);
        commonTitle.setLeftButton(0, null);
        commonTitle.setRightText(null, null);
        commonTitle.setRightButton(0, null);
        setBottomColor(R.color.text_forget, R.color.text_forget, R.color.color_primary, R.color.text_forget, R.color.text_forget);
    }

    private void initMineTitle() {
        commonTitle.setTitle(getString(R.string.auction_mine));
        commonTitle.setLeftLayout(0, null, null);
        commonTitle.setRightLayout(0, getString(R.string.action_settings), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(IndexActivity.this, MyUserInforActivity.class);
                startActivity(it);
            }
        });
        setBottomColor(R.color.text_forget, R.color.text_forget, R.color.text_forget, R.color.text_forget, R.color.color_primary);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        LogUtil.i("jade", "requestCode " + requestCode + " resultCode " + resultCode);
        switch (requestCode) {
            case 1:
                mAuctionGroup.setChecked(true);
                initGroupTitle();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                mCurrentFrament = FragmentFactory.getInstanceByIndex(0);
                transaction.replace(R.id.content1, mCurrentFrament);
                transaction.commit();
                break;
            case 2:
                mPersonal.setChecked(true);
                initMineTitle();
                FragmentTransaction transaction_mine = fragmentManager.beginTransaction();
                mCurrentFrament = FragmentFactory.getInstanceByIndex(4);
                transaction_mine.replace(R.id.content1, mCurrentFrament);
                transaction_mine.commit();
                break;
            case 3:
                mContact.setChecked(true);
                initContactTitle();
                FragmentTransaction transaction_contact = fragmentManager.beginTransaction();
                mCurrentFrament = FragmentFactory.getInstanceByIndex(1);
                transaction_contact.replace(R.id.content1, mCurrentFrament);
                transaction_contact.commit();
                break;
            case 4:
                mPreview.setChecked(true);
                initPreviewTitle();
                break;
            default:
                break;
        }
    }

}
