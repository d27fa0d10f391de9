/*
 * On every resume the activity registers itself in an app-wide activity list, restarts from the
 * launch screen when a flag on the user model is set, and checks the clipboard for a 12-character
 * share code that opens the matching transaction. It removes itself from the list in onDestroy. It
 * also offers a static lookup of running services by class name and a popup loading layer, whose
 * PopupWindow stays in mPop until it is dismissed.
 */
package com.jalteno.auction.activity.base;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalteno.auction.R;
import com.jalteno.auction.activity.LaunchActivity;
import com.jalteno.auction.activity.transaction.TransactionConfirmActivity;
import com.jalteno.auction.model.UserModel;
import com.jalteno.auction.utils.ExitAppUtils;
import com.jalteno.auction.utils.NetworkUtils;

import java.util.List;

import org.json.JSONObject;

/**
 * Appcompat 支持 toolbar， 基类activity
 */
public class TActivity extends TitleCenterActivity {

    /**
     * Fetched lazily in paste and reused by the network callbacks to clear the clip.
     */
    private ClipboardManager myClipboard;
    private PopupWindow mPop;

    /**
     * This is the PersistableBundle overload and only forwards to the parent; the one-argument
     * onCreate comes from the parent classes.
     */
    @Override
    public void onCreate(Bundle paramBundle, PersistableBundle paramPersistableBundle) {
        super.onCreate(paramBundle, paramPersistableBundle);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registration runs on every resume of the same activity, while removal happens once, in
        // onDestroy.
        ExitAppUtils.getInstance().addActivity(TActivity.this);
        // The flag is cleared before the exit so the restart happens only once; then every tracked
        // activity is exited and the launch activity is started from the application context.
        if(UserModel.getServiceFlage(TActivity.this)){
            UserModel.setServiceFlage(false, TActivity.this);
            ExitAppUtils.getInstance().exitApp();
            Intent intent = new Intent(getApplicationContext(), LaunchActivity.class);
            startActivity(intent);
        }
        // paste still runs when the restart branch above was taken.
        paste();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ExitAppUtils.getInstance().removeActivity(TActivity.this);
    }

    /**
     * 判断服务是否开启
     *
     */
    public static boolean isServiceRunning(Context mContext,String className) {
        // Compares fully qualified class names against at most 30 running services and returns
        // false when the list is empty or nothing matches.
        boolean isRunning = false;
        ActivityManager activityManager =
                (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceList
                = activityManager.getRunningServices(30);
        if (!(serviceList.size()>0)) {
            return false;
        }
        for (int i=0; i<serviceList.size(); i++) {
            if (serviceList.get(i).service.getClassName().equals(className) == true) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }

    /**
     * 从系统剪切版获取内容
     */
    public void paste (){
        if (myClipboard == null) {
            myClipboard  = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
        }

        // 得到剪贴板管理器
        ClipData data = myClipboard.getPrimaryClip();

        if(data != null) {
            // Only the first clip item is read; text that is not plain gives null and becomes an
            // empty string.
            ClipData.Item item = data.getItemAt(0);
            CharSequence text = item.getText();
            String shareCode = text == null ? "" : text.toString();

            // Only text of exactly 12 characters is posted, so the empty-string test never decides
            // anything beyond what the length test already does.
            if(!shareCode.equals("") && shareCode.length() == 12) {
                try{
                    JSONObject param = new JSONObject();
                    param.put("shareCode", shareCode);

                    NetworkUtils.getInstance().newPostRequest(
                            this,
                            "transaction.share",
                            param,
                            new NetworkUtils.AuctionJSONObjectHandler(this) {
                        @Override
                        public void onResponse(JSONObject data) {
                            try {
                                // Clearing the clip on both success and failure stops the same
                                // code from being posted again on the next resume.
                                myClipboard.setPrimaryClip(ClipData.newPlainText("", ""));

                                // A response without transactionId throws a JSONException that the
                                // catch below swallows, after the clip has already been cleared.
                                String transactionId = data.getString("transactionId");
                                Intent intent = new Intent(TActivity.this, TransactionConfirmActivity.class);
                                intent.putExtra("transaction_id", transactionId);
                                startActivity(intent);
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(int code, String desc) {
                            myClipboard.setPrimaryClip(ClipData.newPlainText("", ""));
                        }

                    });
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 显示页面上加载动画
     */
    protected void showLoadLayer(Activity activity, View contentView, String tip) {
        // This overload shows a full-screen, centered layer with no offset.
        showLoadLayer(activity, contentView, tip, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0, 0, Gravity.CENTER);
    }

    protected void showLoadLayer(Activity activity, View contentView, String tip, int width, int high, int offsetX, int offsetY, int gravity) {
        // Each call builds a new PopupWindow and overwrites mPop; a popup that is already showing
        // is not dismissed here.
        View view = LayoutInflater.from(activity).inflate(R.layout.progress_layout, null);
        view.setVisibility(View.VISIBLE);
        mPop = new PopupWindow(view, width, high);
        TextView progressText = (TextView) view.findViewById(R.id.loading_text);
        progressText.setText(tip);
        mPop.setAnimationStyle(R.style.Animation_AppCompat_DropDownUp);
        // A background drawable combined with outside-touchable lets a touch outside the popup
        // dismiss it.
        mPop.setBackgroundDrawable(new BitmapDrawable());
        mPop.setOutsideTouchable(true);
        mPop.setFocusable(true);
        mPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mPop = null;
            }
        });
        // showAtLocation needs a view attached to a window, so the decor view is tried next. If
        // neither view has a token, nothing is shown and mPop keeps the unshown popup.
        if (contentView.getWindowToken() != null) {
            mPop.showAtLocation(contentView, gravity, offsetX, offsetY);

        } else {
            // 没有 token 时退回到 decor view 上显示
            if (activity.getWindow().getDecorView() == null || activity.getWindow().getDecorView().getWindowToken() == null) return;
            mPop.showAtLocation(activity.getWindow().getDecorView(), gravity, offsetX, offsetY);
        }

    }
}
