package com.jalteno.auction.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.jalteno.auction.R;

/*
 * 倒计时工具类
 * */

public class TimeCountUtil extends CountDownTimer {

	private Activity mActivity;
	private TextView btn;

	/**
	 * @param millisInFuture
	 *            The number of millis in the future from the call to {@link #start()} until the countdown is done and
	 *            {@link #onFinish()} is called.
	 * @param countDownInterval
	 *            The interval along the way to receive {@link #onTick(long)} callbacks.
	 */
	public TimeCountUtil(Activity mActivity, long millisInFuture, long countDownInterval, TextView btn) {
		super(millisInFuture, countDownInterval);
		this.mActivity = mActivity;
		this.btn = btn;
	}

	/**
	 * setBackground needs API 16, hence the lint suppression.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onTick(long millisUntilFinished) {
		btn.setClickable(false);
		// Seconds are truncated, so 59999 ms shows as "59S重新获取". The button stays unclickable for
		// the whole countdown.
		btn.setText(millisUntilFinished / 1000 + "S重新获取");
		btn.setBackground(mActivity.getResources().getDrawable(R.drawable.message_bg_gray));
		// The grey span covers the whole label and is rebuilt on every tick, because setText above
		// replaced the previous span.
		Spannable span = new SpannableString(btn.getText().toString());
		span.setSpan(new ForegroundColorSpan(Color.parseColor("#cccccc")), 0, span.length(),
				Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		btn.setText(span);
	}

	@SuppressLint("NewApi")
	@Override
	public void onFinish() {
		// The plain string drops the tick's span, so the colour is set again below. Clicking is
		// re-enabled only here.
		btn.setText("获取验证码");
		btn.setClickable(true);
		btn.setBackground(mActivity.getResources().getDrawable(R.drawable.message_bg_orange));
		btn.setTextColor(Color.parseColor("#f98a08"));
	}

}
