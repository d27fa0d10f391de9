/*
 * Keeps one shared list of open activities so the whole app can be closed at once: activities join
 * through addActivity, leave through removeActivity, and exitApp finishes each listed one.
 */
package com.jalteno.auction.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 退出程序工具类<br>
 * 遍历所有Activity并finish<br>
 * 
 */
public class ExitAppUtils {
	private static ExitAppUtils instance;
	private List<Activity> mList = new ArrayList<Activity>();

	private ExitAppUtils() {
	}

	public static ExitAppUtils getInstance() {
		if (null == instance) {
			instance = new ExitAppUtils();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		LogUtil.i("jade", activity.getLocalClassName() + " add");
		mList.add(activity);
	}

	public void removeActivity(Activity activity) {
		LogUtil.i("jade", activity.getLocalClassName() + " remove");
		mList.remove(activity);
	}

	public void exitApp() {
		for (Activity activity : mList) {
			LogUtil.i("jade", activity.getLocalClassName() + " finish");
			activity.finish();
		}
		// Cleared after the loop rather than inside it, so the list is not changed while it is
		// being iterated.
		mList.clear();
	}
}
