/*
 * Drives a title bar inside an activity's layout: a center title, a custom view slot, and left and
 * right areas that each hold an optional icon and text. The constructor looks up the views, so the
 * activity's content must already contain them, and hides the title, icons and texts. Each setter
 * shows a part only when given a nonzero icon resource or non-empty text, and puts the click
 * listener on the whole area. It then restyles that side's text depending on whether the icon is
 * showing.
 */
package com.jalteno.auction.utils;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalteno.auction.R;
import com.jalteno.im.sys.ScreenUtil;

public class CommonTitle {

	private ImageView common_title_left_button;
	private ImageView common_title_right_button;
	private View common_title_left_layout;
	private View common_title_right_layout;
	private TextView common_title_text;
	private TextView common_title_left_text;
	private TextView common_title_right_text;

	/**
	 * Custom view slot, left as the layout has it; setTitle hides it when a title is shown, and
	 * getCustomView lets callers fill it.
	 */
	private View customView;

	public CommonTitle(Activity context) {
		initView(context);
	}

	/**
	 * findViewById returns null for a missing id, so a layout lacking any of the title, icon or
	 * text views fails here with a NullPointerException; the two area containers are not touched
	 * until a setter runs.
	 */
	private void initView(Activity context) {
		customView = context.findViewById(R.id.common_title_custom);

		common_title_text = (TextView) context.findViewById(R.id.common_title_text);
		common_title_text.setVisibility(View.GONE);

		common_title_left_button = (ImageView) context.findViewById(R.id.common_title_left_button);
		common_title_left_button.setVisibility(View.GONE);

		common_title_right_button = (ImageView) context.findViewById(R.id.common_title_right_button);
		common_title_right_button.setVisibility(View.GONE);

		common_title_left_text = (TextView) context.findViewById(R.id.common_title_left_text);
		common_title_left_text.setVisibility(View.GONE);

		common_title_right_text = (TextView) context.findViewById(R.id.common_title_right_text);
		common_title_right_text.setVisibility(View.GONE);

		common_title_left_layout = context.findViewById(R.id.common_title_left_layout);
		common_title_right_layout = context.findViewById(R.id.common_title_right_layout);
	}

	/**
	 * A non-empty title replaces the custom view; an empty or null one hides the title but does
	 * not bring the custom view back.
	 */
	public void setTitle(String title) {
		if (TextUtils.isEmpty(title)) {
			common_title_text.setVisibility(View.GONE);
		} else {
			common_title_text.setVisibility(View.VISIBLE);
			customView.setVisibility(View.GONE);
		}

		common_title_text.setText(title);
	}

	/**
	 * Resource id 0 hides the icon. The listener goes on the whole left area, so it replaces any
	 * listener set by another left setter.
	 */
	public void setLeftButton(int buttonResId, View.OnClickListener listener) {
		common_title_left_button.setVisibility(buttonResId == 0 ? View.GONE : View.VISIBLE);
		common_title_left_button.setImageResource(buttonResId);
		common_title_left_layout.setOnClickListener(listener);
		checkLeftText();
	}

	public void setLeftText(String text, View.OnClickListener listener) {
		common_title_left_text.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
		common_title_left_text.setText(text);
		common_title_left_layout.setOnClickListener(listener);
		checkLeftText();
	}

	/**
	 * Sets icon and text in one call, each shown only if given, then restyles the text to match
	 * the icon's visibility.
	 */
	public void setLeftLayout(int buttonResId, String title, View.OnClickListener listener) {
		common_title_left_button.setVisibility(buttonResId == 0 ? View.GONE : View.VISIBLE);
		common_title_left_button.setImageResource(buttonResId);
		common_title_left_text.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
		common_title_left_text.setText(title);
		common_title_left_layout.setOnClickListener(listener);
		checkLeftText();
	}

	/**
	 * Right-side counterpart of setLeftButton; the same one-listener-per-area rule applies.
	 */
	public void setRightButton(int buttonResId, View.OnClickListener listener) {
		common_title_right_button.setVisibility(buttonResId == 0 ? View.GONE : View.VISIBLE);
		common_title_right_button.setImageResource(buttonResId);
		common_title_right_layout.setOnClickListener(listener);
		checkRightText();
	}

	public void setRightText(String text, View.OnClickListener listener) {
		common_title_right_text.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
		common_title_right_text.setText(text);
		common_title_right_layout.setOnClickListener(listener);

        checkRightText();
	}

	public void setRightLayout(int buttonResId, String title, View.OnClickListener listener) {
		common_title_right_button.setVisibility(buttonResId == 0 ? View.GONE : View.VISIBLE);
		common_title_right_button.setImageResource(buttonResId);
		common_title_right_text.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
		common_title_right_text.setText(title);
		common_title_right_layout.setOnClickListener(listener);
		checkRightText();
	}

	/**
	 * With the icon visible the text shrinks to 8 sp and gains top padding; without it the text is
	 * 13 sp with side padding only. It reads the icon's visibility, so it must run after that is
	 * set, which is why each left setter calls it last.
	 */
	private void checkLeftText() {
		int padding = ScreenUtil.dip2px(5f);
		if (common_title_left_button.getVisibility() == View.VISIBLE) {
			common_title_left_text.setTextSize(8f);
			common_title_left_text.setPadding(padding, padding, padding, 0);
		} else {
			common_title_left_text.setTextSize(13f);
			common_title_left_text.setPadding(padding, 0, padding, 0);
		}

	}

	/**
	 * Same rule as checkLeftText, for the right side.
	 */
	private void checkRightText() {
		int padding = ScreenUtil.dip2px(5f);
		if (common_title_right_button.getVisibility() == View.VISIBLE) {
			common_title_right_text.setTextSize(8f);
			common_title_right_text.setPadding(padding, padding, padding, 0);
		} else {
			common_title_right_text.setTextSize(13f);
			common_title_right_text.setPadding(padding, 0, padding, 0);
		}

	}

    public View getCustomView() { return customView; }
}
