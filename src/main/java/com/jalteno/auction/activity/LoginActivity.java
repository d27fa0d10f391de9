/*
 * Hosts the login screen. It tints the base activity's toolbar with the primary color and a white
 * title, then shows LoginFragment through the base class's fragment navigation with no arguments.
 * It also logs creation, with the task id, and destruction.
 */
package com.jalteno.auction.activity;

import android.os.Bundle;

import com.jalteno.auction.R;
import com.jalteno.auction.activity.base.BaseActivity;
import com.jalteno.auction.fragment.LoginFragment;
import com.jalteno.auction.utils.LogUtil;

public class LoginActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getToolbar().setBackgroundColor(getResources().getColor(R.color.color_primary));
        getToolbar().setTitleTextColor(getResources().getColor(R.color.white));
        // The fragment is shown only after the toolbar is styled, so the login content appears
        // under the finished toolbar.
        gotoFragment(LoginFragment.class, null, false);
        LogUtil.d("test", "LoginActivity onCreate,TaskId = " + this.getTaskId());

    }

    @Override
    protected void onDestroy() {
        LogUtil.d("test", "LoginActivity onDestroy ");
        super.onDestroy();
    }
}
