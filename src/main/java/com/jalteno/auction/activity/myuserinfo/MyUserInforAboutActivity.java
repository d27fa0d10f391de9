/*
 * About screen: fills in a fixed company description, a version label read from the package
 * manager, and a title bar whose back button finishes the activity. The version text also carries
 * a hidden tap counter that starts CopyDB, but only in debuggable builds.
 */
package com.jalteno.auction.activity.myuserinfo;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.jalteno.auction.R;
import com.jalteno.auction.utils.CommonTitle;
import com.jalteno.auction.utils.CopyDB;
import com.jalteno.auction.utils.ToastUtil;

public class MyUserInforAboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_user_infor_about);
        initView();
    }


    private void initView() {
        TextView about = (TextView) findViewById(R.id.about_tv);
        about.setText("        青松科技有限公司坐落在人杰地灵的\"中国硅谷\"——杭州滨江。我们是一家集高科技软件开发、网站建设、电子商务的互联网企业，目前技术开发团队为全国一流水准。公司致力于打造以收藏品交易为主，集收藏、投资、竞买、社交、文化属性于一体的在线平台及移动终端。把用户体验做到淋漓尽致是青松团队的目标和宗旨！");

        final TextView app = (TextView) findViewById(R.id.app);
        app.setText(getAppVersion(this));

        CommonTitle commonTitle = new CommonTitle(this);
        commonTitle.setTitle("关于青松");
        commonTitle.setLeftButton(R.drawable.title_icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // in debuggable builds, four taps within 500 ms copy the database to the SD card
        app.setOnClickListener(new View.OnClickListener() {
            // Sliding window of the last four tap times, oldest first. It starts out as zeros, so
            // once uptime is past 500 ms the first three taps alone never trigger the copy.
            long[] mHits = new long[4];

            @Override
            public void onClick(View v) {
                // Shift left and store the newest time last. Example: taps at 1000, 1100, 1250 and
                // 1400 leave mHits[0] at 1000, which is at least 1400 − 500 = 900, so the copy
                // starts.
                System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);
                mHits[mHits.length - 1] = SystemClock.uptimeMillis();
                if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0
                        && mHits[0] >= (SystemClock.uptimeMillis() - 500)) {
                    new CopyDB(MyUserInforAboutActivity.this).start();
                    ToastUtil.showToast(MyUserInforAboutActivity.this, "拷贝数据库到SD卡");
                }
            }
        });
    }

    /**
     * Returns an empty string if the package lookup fails; otherwise it returns the version name
     * behind a fixed label.
     */
    private String getAppVersion(Context ctx) {
        String appVersion = "";
        PackageManager manager = ctx.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(ctx.getPackageName(), 0);
            String appVersionName = info.versionName;
            appVersion = "青松 " + appVersionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appVersion;
    }


}
