/*
 * Reuses the registration phone-check screen for password recovery. It hides the activity's item
 * view, sets the screen title, and lets only phone state 1 through. It then opens
 * ForgetPasswordReset with the bundle built by the parent flow.
 */
package com.jalteno.auction.fragment;

import android.os.Bundle;
import android.view.View;

import com.jalteno.auction.R;
import com.jalteno.auction.utils.ToastUtil;

public class ForgetPasswordFragmentRegister extends RegisterAuthFragment {
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getActivity().findViewById(R.id.item).setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        setTitle("找回密码");
    }


    @Override
    protected boolean checkPhoneNumState(int state) {
        // Only state 1 proceeds; any other value shows a toast and returns false.
        if (state == 1) {
            return true;
        } else {
            ToastUtil.showToast(getActivity(), "该手机号未注册");
            return false;
        }
    }

    @Override
    protected void onNext(Bundle bundle) {
        gotoFragment(ForgetPasswordReset.class, bundle,false);
    }
}
