/*
 * Runs app startup under Tinker, with work split across two calls. onBaseContextAttached publishes
 * the application and base context to static AuctionApplicationContext fields, sets up file
 * logging, installs MultiDex, then configures and installs Tinker. onCreate then initializes crash
 * reporting, the NIM client with any stored login, the local database, storage, screen info,
 * network watching and the user model. It registers the custom attachment parser only in the main
 * process and starts LocalService. loginInfo and inMainProcess read the static context set in
 * onBaseContextAttached, so that call must come first.
 */
package com.jalteno.auction.tinker.app;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.support.multidex.MultiDex;
import android.text.TextUtils;

import java.io.File;

import com.jalteno.auction.AuctionApplicationContext;
import com.jalteno.auction.database.DatabaseHelper;
import com.jalteno.auction.model.UserModel;
import com.jalteno.auction.service.LocalService;
import com.jalteno.auction.tinker.Log.MyLogImp;
import com.jalteno.auction.tinker.util.TinkerManager;
import com.jalteno.auction.utils.LogUtil;
import com.jalteno.auction.utils.NetworkUtils;
import com.jalteno.auction.utils.SystemUtil;
import com.jalteno.im.DemoCache;
import com.jalteno.im.database.DatabaseManager;
import com.jalteno.im.session.model.CustomAttachParser;
import com.jalteno.im.sys.ScreenUtil;
import com.jalteno.im.util.storage.StorageUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MsgService;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.tinker.lib.tinker.TinkerInstaller;
import com.tencent.tinker.loader.app.DefaultApplicationLike;

@SuppressWarnings("unused")
public class AuctionApplicationLike extends DefaultApplicationLike {
	@SuppressWarnings("unused")
	public AuctionApplicationLike(Application application, int tinkerFlags, boolean tinkerLoadVerifyFlag, long applicationStartElapsedTime, long applicationStartMillisTime, Intent tinkerResultIntent) {
		super(application, tinkerFlags, tinkerLoadVerifyFlag, applicationStartElapsedTime, applicationStartMillisTime, tinkerResultIntent);
	}

	@Override
	public void onBaseContextAttached(Context base) {
		super.onBaseContextAttached(base);
		// These static fields are set before anything else because loginInfo and inMainProcess
		// later read AuctionApplicationContext.context.
		AuctionApplicationContext.application = getApplication();
		AuctionApplicationContext.context = base;
		File logDir = base.getExternalFilesDir("log");
		// getExternalFilesDir returns null when external storage is unavailable, so logs fall back
		// to a "log" folder under internal storage.
		if (logDir == null) {
			logDir = new File(base.getFilesDir(), "log");
			logDir.mkdirs();
		}
		LogUtil.init(logDir.getAbsolutePath(), 4);
		//you must install multiDex whatever tinker is installed!
		MultiDex.install(base);

		// TinkerManager is given this delegate before the crash protection and install calls below
		// use it.
		TinkerManager.setTinkerApplicationLike(this);

		TinkerManager.initFastCrashProtect();
		//should set before tinker is installed
		TinkerManager.setUpgradeRetryEnable(true);

		//optional set logIml, or you can use default debug log
		TinkerInstaller.setLogIml(new MyLogImp());

		//installTinker after load multiDex
		TinkerManager.installTinker(this);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Context context = getApplication().getApplicationContext();
		// 以下是第三方SDK初始化
		CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
		strategy.setAppChannel("Tencent");
		CrashReport.initCrashReport(context, "YOUR_BUGLY_APP_ID", false, strategy);
		DemoCache.setContext(context);

		// loginInfo returns null unless both an account and a token are stored, so NIM is
		// initialized without login data on a fresh install.
		NIMClient.init(context, loginInfo(), null);

		DatabaseHelper.init(context);
		StorageUtil.init(context, null); // 初始化本地缓存
		ScreenUtil.GetInfo(context); // 初始化屏幕参数
		NetworkUtils.getInstance(); // 网络变化监听
		UserModel.getInstance(context);
		// Android runs Application onCreate in every process of the app, so the parser is
		// registered only when this is the main process.
		if (inMainProcess()) {
			// 红包消息体
			NIMClient.getService(MsgService.class).registerCustomAttachmentParser(new CustomAttachParser());

		}
		// 启动卫士进程
		Intent intent = new Intent(context, LocalService.class);
		// This runs in every process that executes onCreate, not only the main one.
		context.startService(intent);
	}

	/**
	 * Returns login data only when both values are non-empty. In that case it also records the
	 * account in DemoCache and opens the IM database, so these side effects happen only for a
	 * stored user.
	 */
	private LoginInfo loginInfo() {
		String account = UserModel.getAccid();
		String token = UserModel.getToken();
		LogUtil.i("auction_app","longInfo account="+account);
		LoginInfo info = null;
		if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(token)) {
			DemoCache.setAccount(account);
			info = new LoginInfo(account, token);
			DatabaseManager.getInstance().open(AuctionApplicationContext.context);
		}
		return info;
	}

	/**
	 * 分辨当前进程是否为主进程
	 * @return true为主进程
	 */
	public boolean inMainProcess() {
		// Android names the main process after the package by default, so a matching process name
		// marks the main process.
		Context context = AuctionApplicationContext.context;
		String packageName = context.getPackageName();
		String processName = SystemUtil.getProcessName(context);
		return packageName.equals(processName);
	}
}
