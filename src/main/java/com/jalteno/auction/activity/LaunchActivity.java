/*
 * Entry screen that picks where the app goes next. onCreate records a deep-link group id and
 * friend accid, or flags a group-open action. Each onResume binds LocalService and each onPause
 * unbinds it. Once bound, the stored accid and token decide the route. With either missing, the
 * guide (first run) or login opens after 1500 ms. With both present, the account state is restored
 * from the local database, the IM database is opened, LocalService is started and IndexActivity
 * opens at once. Back cancels any pending route and any login work and goes to login.
 */
package com.jalteno.auction.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.jalteno.auction.R;
import com.jalteno.auction.activity.base.TActivity;
import com.jalteno.auction.database.AccountInfo;
import com.jalteno.auction.database.DatabaseUtils;
import com.jalteno.auction.model.Account;
import com.jalteno.auction.model.UserInformationStructure;
import com.jalteno.auction.model.UserModel;
import com.jalteno.auction.service.LocalService;
import com.jalteno.auction.utils.LogUtil;
import com.jalteno.auction.utils.NetworkUtils;
import com.jalteno.auction.utils.Utils;
import com.jalteno.im.DemoCache;
import com.jalteno.im.database.DatabaseManager;
import com.netease.nimlib.sdk.AbortableFuture;

import java.sql.SQLException;

public class LaunchActivity extends TActivity {

    private static final String TAG = "LaunchActivity";
    private int timeCountLwt = 3;
    private int timeCountNim = 3;
    // 默认延时 1500 ms
    private static final int DEFAULT_DELAYED = 1500;

    private View loginView;

    private Handler handler;

    private String groupId;

    private String friendAccid;

    private boolean enterGroup; // 消息提醒打开的竞拍圈

    /**
     * Aborted and cleared when Back is pressed, if still set.
     */
    private AbortableFuture loginFuture;

    private AlertDialog updateAlert;

    /**
     * Set when Back cancels the launch flow.
     */
    private boolean isLoginCancle;

    private boolean isLoginFail = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String action = intent.getAction();
        // A VIEW intent carries group_id and friendAccid as query parameters of its data URI.
        if (Intent.ACTION_VIEW.equals(action)) {
            Uri uri = intent.getData();
            if (uri != null) {
                groupId = uri.getQueryParameter("group_id");
                friendAccid = uri.getQueryParameter("friendAccid");
            }
        } else if (!TextUtils.isEmpty(action)
                && action.equals("auction.show.auction.group")) {
            // Remembered so that IndexActivity receives the EnterGroup flag and opens the group.
            enterGroup = true;
            groupId = intent.getStringExtra("group_id");
        }
        setContentView(R.layout.activity_launch_layout);
        loginView = findViewById(R.id.logining_layout);
        handler = new Handler();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Intent serIntent = new Intent(this, LocalService.class);
        // Bound on every resume and unbound on every pause, so onServiceConnected can run again
        // after each return and reschedule the route.
        bindService(serIntent, conn, BIND_AUTO_CREATE);
        // Utils is initialized only while its density is still 0.
        if(Utils.density == 0){
        	Utils.init(this);
        }
    }

    private ServiceConnection conn = new ServiceConnection() {

        // 连接（绑定）服务
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LogUtil.d("devtag", "onServiceConnected");
            LogUtil.i("usercheck", "登录前检查用户状态：");
            String account = UserModel.getInstance(LaunchActivity.this).getAccid();
            String token = UserModel.getInstance(LaunchActivity.this).getToken();

            // 无账号信息，跳转到登录界面,或者第一次启动，跳转到引导界面
            Runnable task;
            long delayed = 0;
            // Null and empty both count as missing for account and token.
            if(account == null || token == null || account.length() <= 0|| token.length() <= 0){
                if(UserModel.needGuide(getBaseContext())){// 第一次启动，跳转到引导界面
                    delayed = DEFAULT_DELAYED;
                    task = new Runnable() {
                        @Override
                        public void run() {
                            gotoGuide();
                        }
                    };
                }else{
                    delayed = DEFAULT_DELAYED;
                    task = new Runnable() {
                        @Override
                        public void run() {
                            gotoLogin();
                        }
                    };
                }
            }else{
                // Final copy for the Runnable; token is captured the same way.
                final String accid = account;

                task = new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.i("usercheck", "LaunchActivity 检查（不登录） accid="+accid);

                        Account.INSTANCE.setToken(token);

                        try {
                            // true when the account row already exists. In that case the stored
                            // user info is loaded and the group sync status is reset; otherwise a
                            // new account row is created.
                            boolean createNewAccount = DatabaseUtils.isAccountExist(accid);
                            if(createNewAccount) {
                                UserInformationStructure info = DatabaseUtils.getPersonInfo(accid);
                                Account.INSTANCE.setUserInfo(info);
                            }else{
                                DatabaseUtils.createAccount(accid);
                            }
                            AccountInfo accountInfo = DatabaseUtils.getAccountInfo(accid);
                            Account.INSTANCE.setInfo(accountInfo);
                            if (createNewAccount) {
                                DatabaseUtils.resetGroupSyncStatus(accountInfo);
                            }
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }

                        // The account is set in DemoCache before the IM database is opened.
                        DemoCache.setAccount(accid);
                        DatabaseManager.getInstance().open(LaunchActivity.this);
                        // 启动服务
                        Intent intent = new Intent(LaunchActivity.this, LocalService.class);
                        // Starts LocalService with an action that marks this start as coming from
                        // the launch screen.
                        intent.setAction("action.auction.from.launchactivity");
                        startService(intent);
                        gotoIndexPage();
                    }
                };
            }
            // Posted to the activity's Handler, replacing any task still pending.
            handler.removeCallbacksAndMessages(null);
            // The logged-in path uses a delay of 0, so its task runs on a later pass of the main
            // loop rather than inside this callback.
            handler.postDelayed(task, delayed);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with bindService in onResume.
        unbindService(conn);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handle = true;
        // Back always lands on login, even on the logged-in path, after dropping the pending task,
        // the request tagged "login" and any login future.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            isLoginCancle = true;
            handler.removeCallbacksAndMessages(null);
            NetworkUtils.getInstance().removeRequest("login");
            if(loginFuture != null){
                loginFuture.abort();
                loginFuture = null;
            }
            gotoLogin();
        } else {
            handle = super.onKeyDown(keyCode, event);
        }
        return handle;
    }

    private void gotoLogin(){
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    private void gotoIndexPage(){
        Intent intent = new Intent();
        intent.setClass(this, IndexActivity.class);
        // Both extras are null unless a deep link or group action set them.
        intent.putExtra("group_id", groupId);
        intent.putExtra("friend_accid", friendAccid);
        // auction.show.contact opens the Contacts tab.
        intent.setAction(getIntent().getAction());
        if(enterGroup){
            // EnterGroup is added only when the group-open action was received.
            intent.putExtra("EnterGroup", enterGroup);
        }
        startActivity(intent);
        // Fades into the index screen before this activity finishes.
        overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
        finish();
    }

    private void gotoGuide(){
        startActivity(new Intent(this, GuideActivity.class));
        finish();
    }
}
