/*
 * Row container that shows a floating delete button when the user drags left across it.
 * dispatchTouchEvent sees every touch first and marks the row as sliding once a leftward move
 * passes the system touch slop. onTouchEvent then consumes the gesture and shows a popup button
 * beside the first child, clearing the flag on up or cancel. Tapping the button notifies the
 * registered listener and closes the popup. A new touch while the popup is open only dismisses it,
 * and detaching the view dismisses it too.
 */
package com.jalteno.auction.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.jalteno.auction.R;
import com.jalteno.auction.utils.LogUtil;

@SuppressWarnings("deprecation")
public class QrSlideView extends LinearLayout {

	private final static String TAG = "QrSlideView";
	private LayoutInflater mInflater;
	private View mView;
	private int mCurrentViewPos;

	private PopupWindow mPopupWindow;
	private int mPopupWindowHeight;
	private int mPopupWindowWidth;

	/**
	 * Touch coordinates are view-local (getX/getY), truncated to int.
	 */
	private int xDown, xMove;
	private int yDown, yMove;
	private int touchSlop;
	private boolean isSliding;
	private Button mDelBtn;
	private DelButtonClickListener mListener;

	public QrSlideView(Context context) {
		super(context);
		init(context);
	}

	public QrSlideView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public QrSlideView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mInflater = LayoutInflater.from(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		View qrSlideDelBtn = mInflater.inflate(R.layout.view_qr_slide_del_btn, null);
		mDelBtn = (Button) qrSlideDelBtn.findViewById(R.id.view_qr_slide_del_btn);
		mPopupWindow = new PopupWindow(qrSlideDelBtn, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Measures the popup content up front so its size is known for positioning before it is
		// ever shown.
		mPopupWindow.getContentView().measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		mPopupWindowHeight = mPopupWindow.getContentView().getMeasuredHeight();
		mPopupWindowWidth = mPopupWindow.getContentView().getMeasuredWidth();
	}

	@Override
	protected void onFinishInflate() {
		// the first child is the content the delete button is anchored to
		if(getChildCount() > 0) {
			mView = getChildAt(0);
		}
		super.onFinishInflate();		
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		int x = (int) ev.getX();
		int y = (int) ev.getY();

		switch (action) {
			case MotionEvent.ACTION_DOWN:
				xDown = x;
				yDown = y;
				LogUtil.d(TAG, "ACTION_DOWN");
				if(mPopupWindow.isShowing()) {
					dismissPopWindow();
					// Returning false for ACTION_DOWN means this view and its children receive no
					// further events of that gesture, so the dismissing tap does nothing else.
					return false;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				xMove = x;
				yMove = y;
				int dx = xMove - xDown;
				int dy = yMove - yDown;
				LogUtil.d(TAG,"ACTION_MOVE");
				// Only a leftward move longer than the touch slop starts sliding; vertical
				// movement is not checked. The flag stays set until an ACTION_UP or
				// ACTION_CANCEL reaches `commonTouch`.
				if (xMove < xDown && Math.abs(dx) > touchSlop ) {
					LogUtil.e(TAG, "touchslop = " + touchSlop + " , dx = " + dx + " , dy = " + dy);
					isSliding = true;
				}
				break;
			case MotionEvent.ACTION_UP:
				break;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		LogUtil.d(TAG, "onTouchEvent" + isSliding);
		// Without a first child there is nothing to anchor the popup to, so the event goes to
		// normal LinearLayout handling.
		if (mView != null && isSliding) {
			commonTouch(event);
			return true;
		}
		return super.onTouchEvent(event);
	}

	private void commonTouch(MotionEvent event) {
		int action = event.getAction();
		switch (action) {
			case MotionEvent.ACTION_DOWN:
				break;
			case MotionEvent.ACTION_MOVE:
				int[] location = new int[2];
				mView.getLocationOnScreen(location);
				mPopupWindow.setAnimationStyle(R.style.QrViewSlidePopwindowAnim);
				mPopupWindow.update();
				// Aligns the popup's right edge with the content's right edge and centres it
				// vertically. Example: content at screen (0, 300) sized 1080x100 with a 200x60
				// popup gives x = 0+1080-200 = 880 and y = 300+50-30 = 320.
				mPopupWindow.showAtLocation(mView, Gravity.TOP | Gravity.LEFT,
						location[0] + mView.getWidth() - mPopupWindowWidth,
						location[1] + mView.getHeight() / 2 - mPopupWindowHeight / 2);

				mDelBtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mListener != null) {
							mListener.onClick();
							//after delete click event , dismiss the delete button.
							mPopupWindow.dismiss();
						}
					}
				});
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				isSliding = false;
				break;
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		dismissPopWindow();
		super.onDetachedFromWindow();
	}

	private void dismissPopWindow() {
		if(mPopupWindow != null && mPopupWindow.isShowing() ) {
			mPopupWindow.dismiss();
		}
	}

	/**
	 * An overload with a different parameter type, so View's own
	 * setOnClickListener(OnClickListener) is left as it is.
	 */
	public void setOnClickListener(DelButtonClickListener listener) {
		mListener = listener;
	}

	/**
	 * Callback run when the popup delete button is tapped.
	 */
	interface DelButtonClickListener {
		void onClick();
	}
}
