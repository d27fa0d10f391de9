/*
 * Base class for the app's fragments that ties each fragment to its host activity and to the bound
 * LocalService, and offers shared helpers for back navigation, toasts and a loading popup.
 * onAttach binds the service and onDetach unbinds it, and subclasses get the bound service through
 * the onBindLocal and onUnbindLocal hooks. Delayed work goes through mHandler, which forwards
 * messages to onHandleMessage only while the fragment still has an activity. Only one loading
 * popup exists at a time: each show method cancels the current one before building a new one in
 * mPop, and dismissing it clears mPop.
 */
package com.jalteno.auction.fragment;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalteno.auction.R;
import com.jalteno.auction.activity.base.BaseActivity;
import com.jalteno.auction.service.LocalService;
import com.jalteno.auction.utils.AuctionConstants;
import com.jalteno.auction.utils.LogUtil;
import com.jalteno.auction.utils.NetworkUtils;
import com.jalteno.auction.utils.ToastUtil;

import java.lang.ref.SoftReference;

public abstract class BaseFragment extends Fragment implements AuctionConstants{

    /**
     * Holds the fragment through a SoftReference, so a message still queued cannot keep it
     * reachable. Messages are dropped once the fragment has been collected or has no activity.
     */
    private static class MyHandler extends Handler {
        private SoftReference<BaseFragment> mRef;
        public MyHandler(BaseFragment fragment) {
            mRef = new SoftReference<>(fragment);
        }
        @Override
        public void handleMessage(Message msg) {
            BaseFragment fragment = mRef.get();
            if (fragment != null && fragment.getActivity() != null) {
                fragment.onHandleMessage(msg);
                super.handleMessage(msg);
            }
        }
    }
    protected static final String TAG = "test";

    public static final String GOOD_STRUCTURE  = "good_structure";
    public static final String TRANSACTION_INFO  = "transaction_info";
    public static final int REQUEST_CODE_TRANSACTION_FIND = 0;
    public static final int REQUEST_CODE_TRANSACTION_GROUP = 1;
    public static final int REQUEST_CODE_TRANSACTION_PERSONAL = 2;
    public static final int REQUEST_CODE_AUCTION_CONTACT = 3;
    public static final int REQUEST_CODE_JOIN_AUCTION_PREVIEW = 4;

    protected Handler mHandler;
    private PopupWindow mPop;

    private View rootView;

    private boolean isAttached = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        isAttached = true;
        mHandler = new MyHandler(this);
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).mFragmentCache.incFragmentCount();
        }
        // The connection is the shared conn field, so onDetach can unbind the same binding.
        activity.bindService(new Intent(activity, LocalService.class), conn, Context.BIND_AUTO_CREATE);
        if (!NetworkUtils.isNetAvailable(getActivity())) {
            ToastUtil.showToast(getActivity(), "网络未连接，请检查网络");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        rootView = view;
        super.onViewCreated(rootView, savedInstanceState);
    }

    @Override
    public void onDetach() {
        // onUnbindLocal runs before unbindService so subclasses can unregister their listeners
        // from the service while it is still bound.
        super.onDetach();
        isAttached = false;
        onUnbindLocal();
        getActivity().unbindService(conn);
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).mFragmentCache.decFragmentCount();
        }
    }

    @Override
    public void onDestroy() {
        // Dismisses any loading popup still showing so it does not outlive the fragment.
        cancelLoadLayer();
        super.onDestroy();
    }

    protected boolean isAttached() {
        return isAttached;
    }

    /**
     * Only acts when the host is a BaseActivity, because the toolbar comes from that class. When
     * isShow is true the toolbar's navigation button runs goBack().
     */
    protected void setShowBackIcon(boolean isShow) {
        if (getActivity() instanceof BaseActivity) {
            if (isShow) {
                ((BaseActivity)getActivity()).getToolbar().setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
                ((BaseActivity)getActivity()).getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goBack();
                    }
                });
            } else {
                ((BaseActivity)getActivity()).getToolbar().setNavigationIcon(null);
            }
        }
    }

    /**
     * In the two transaction activities, backing out needs confirmation. TransactionActivity
     * always shows the auction prompt, and TransactionPublishActivity picks its prompt from the
     * EXTRA_IS_GROUP_ADD argument, which defaults to false. Everywhere else it pops the back stack
     * at once, or finishes the activity when the stack is empty.
     */
    protected void goBack() {
        if (getActivity().getLocalClassName().toString().equals("activity.TransactionPublishActivity")
                || getActivity().getLocalClassName().toString().equals("activity.TransactionActivity")) {
            String content = "";
            if (!getActivity().getLocalClassName().toString().equals("activity.TransactionPublishActivity")) {
                content = "确定放弃发布拍卖会吗？";
            } else {
                // getArguments() must be non-null here; this fragment has to be created with an
                // arguments bundle when hosted in TransactionPublishActivity.
                if (getArguments().getBoolean("EXTRA_IS_GROUP_ADD", false)) {
                    content = "确定放弃发布拍品吗？";
                } else {
                    content = "确定放弃此次交易吗？";
                }
            }

            final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                                        .setView(R.layout.dialog_simple)
                                        .setCancelable(true)
                                        .show();
            TextView textView = (TextView) dialog.findViewById(R.id.dialog_simple_text);
            textView.setText(content);

            dialog.findViewById(R.id.dialog_simple_positive).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Confirming follows the same rule as the unconfirmed path: pop one back-stack
                    // entry if there is one, otherwise finish the host activity.
                    FragmentManager fm = getActivity().getSupportFragmentManager();
                    if (fm.getBackStackEntryCount() > 0) {
                        fm.popBackStackImmediate();
                    } else {
                        getActivity().finish();
                    }
                }
            });
            dialog.findViewById(R.id.dialog_simple_negative).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        } else {
            FragmentManager fm = getActivity().getSupportFragmentManager();
            if (fm.getBackStackEntryCount() > 0) {
                fm.popBackStackImmediate();
            } else {
                getActivity().finish();
            }
        }
    }

    @Override
    public void onResume() {
        // Resets the back icon and options menu on every resume; a subclass that wants them must
        // set them again after calling super.onResume().
        super.onResume();
        setShowBackIcon(false);
        setHasOptionsMenu(false);
    }

    @Override
    public void onPause() {
        // Cancels network requests that NetworkUtils tracks under this fragment, so none of them
        // completes while the fragment is paused.
        NetworkUtils.getInstance().cancleAll(this);
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    protected void setTitle(CharSequence title) {
        getActivity().setTitle(title);
    }

    protected void gotoFragment(Class<?> clazz, Bundle bundle, boolean addToBackstack) {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity)getActivity()).gotoFragment(clazz, bundle, addToBackstack);
        }
    }
    protected void makeToast(String toast) {
        if (isAttached()) {
            ToastUtil.showToast(getActivity(), toast);
        }
    }

    protected boolean isLoadLayerShow() {
        return  mPop != null && mPop.isShowing();
    }
    /**
     * Only affects a popup that is showing; update() is needed so the changed focusability reaches
     * the window already on screen.
     */
    protected void setPopWindowFocusable(boolean flag){
        if(isLoadLayerShow()){
            mPop.setFocusable(flag);
            mPop.update();
        }
    }
    /**
     * Anchors on the view from onViewCreated, so call it only after the view exists.
     */
    protected void showCenterLoadLayer(String loadText) {
        showCenterLoadLayer(rootView, loadText);
    }

    /**
     * Does nothing once the fragment is detached. The layer consumes every touch on itself.
     */
    protected void showCenterLoadLayer(View contentView, String loadText) {
        if (!isDetached()) {
            View layer = LayoutInflater.from(getActivity().getBaseContext()).inflate(R.layout.loading_layout,
                    null);
            // swallow touches so the content underneath stays blocked while loading
            layer.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
            // Dismissing the old popup fires its dismiss listener, which sets mPop to null, before
            // the new popup is assigned.
            cancelLoadLayer();
            mPop = new PopupWindow(layer, WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT);
            TextView textView =(TextView) layer.findViewById(R.id.loading_text);
            textView.setText(loadText);
            mPop.setAnimationStyle(R.style.Animation_AppCompat_DropDownUp);
            mPop.setBackgroundDrawable(new BitmapDrawable());
            mPop.setOutsideTouchable(true);
            mPop.setFocusable(true);
            mPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    onWindowDismiss();
                    mPop = null;
                }
            });
            // Uses the given view's window when it is attached, else the decor view's. If neither
            // has a window token the popup is built and stored but never shown.
            if(contentView.getWindowToken()!=null){
                mPop.showAtLocation(contentView, Gravity.CENTER, 0, 0);
            }else if(getActivity().getWindow().getDecorView() != null &&
                    getActivity().getWindow().getDecorView().getWindowToken()!=null){
                mPop.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);
            }

        }
    }

    /**
     * Same flow as showCenterLoadLayer but uses the progress layout with caller-chosen size,
     * gravity and offset.
     */
    protected void showLoadLayer(View contentView, String loadText, int w, int h, int x, int y, int center) {
        if (!isDetached()) {
            View layer = LayoutInflater.from(getActivity().getBaseContext()).inflate(R.layout.progress_layout,
                    null);
            layer.setVisibility(View.VISIBLE);
            cancelLoadLayer();
            mPop = new PopupWindow(layer, w, h);
            TextView textView =(TextView) layer.findViewById(R.id.loading_text);
            textView.setText(loadText);
            mPop.setAnimationStyle(R.style.Animation_AppCompat_DropDownUp);
            mPop.setBackgroundDrawable(new BitmapDrawable());
            mPop.setOutsideTouchable(true);
            mPop.setFocusable(true);
            mPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    onWindowDismiss();
                    mPop = null;
                }
            });
            if(contentView.getWindowToken()!=null){
                mPop.showAtLocation(contentView, center, x, y);
            }else if(getActivity().getWindow().getDecorView() != null &&
                getActivity().getWindow().getDecorView().getWindowToken()!=null){
                mPop.showAtLocation(getActivity().getWindow().getDecorView(), center, x, y);
            }

        }
    }

    /**
     * Full-size layer through the four-argument overload, which centres it with an offset of 0 on
     * x and 60 on y.
     */
    protected void showLoadLayer(String loadText) {
        showLoadLayer(rootView, loadText, WindowManager.LayoutParams.FILL_PARENT,
                WindowManager.LayoutParams.FILL_PARENT);
    }

    /**
     * Hook called every time a loading popup is dismissed, whether by cancelLoadLayer or by a
     * touch outside it.
     */
    protected void onWindowDismiss() {

    }

    protected void showLoadLayer(View contentView, String loadText, int w, int h) {
        showLoadLayer(contentView, loadText, w, h, 0, 60, Gravity.CENTER);
    }


    protected void cancelLoadLayer() {
        if (mPop != null && mPop.isShowing()) {
                // The content is hidden before dismiss(), and the popup's dismiss listener then
                // clears mPop.
                mPop.getContentView().setVisibility(View.GONE);
                mPop.dismiss();

        }
    }

    protected void onHandleMessage(Message msg) {

    }

    /**
     * The binder must be a LocalService.MyBinder, since it is cast without a check. onBindLocal
     * runs once the service is connected, which can be some time after onAttach.
     */
    private ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            LogUtil.d("youwei", "onServiceConnected");
            LocalService mService = ((LocalService.MyBinder) iBinder).getService();
            onBindLocal(mService);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {

        }
    };

    protected void onBindLocal(LocalService service) {

    }

    protected void onUnbindLocal() {

    }
}
