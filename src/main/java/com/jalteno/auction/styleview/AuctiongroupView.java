/*
 * Custom ViewGroup for one list row that holds an icon, a name, message content and a send time,
 * all found by id after inflation. onMeasure sizes every child and the row itself as fractions of
 * the incoming width, giving the row a height of width times auctiongroupview_height and ignoring
 * the incoming height. onLayout then places the children from those measured sizes and fixed
 * per-720 or per-110 proportions. The four child ids must be present in the inflated layout before
 * the first measure, because both passes use the children without checks.
 */
package com.jalteno.auction.styleview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalteno.auction.R;

public class AuctiongroupView extends ViewGroup {
	private Context mContext;
	/**
	 * 图标
	 */
	private ImageView icon_view;
	/**
	 * 用户名
	 */
	private TextView name_text;
	/**
	 * 消息内容
	 */
	private TextView content_text;
	/**
	 * 消息发送时间
	 */
	private TextView time_text;

	private int spacing;

	public AuctiongroupView(Context context) {
		this(context,null);
	}

	public AuctiongroupView(Context context, AttributeSet attrs) {
		this(context,attrs,0);
	}

	public AuctiongroupView(Context context, AttributeSet attrs, int defStyle) {
		super(context,attrs,defStyle);
		mContext = context;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		icon_view = (ImageView)findViewById(R.id.auction_image);
		name_text = (TextView)findViewById(R.id.name);
		content_text = (TextView)findViewById(R.id.content);
		time_text = (TextView)findViewById(R.id.time);

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthsize = MeasureSpec.getSize(widthMeasureSpec);
		int heightsize = MeasureSpec.getSize(heightMeasureSpec);
		// The icon is a square; for a 720 px row its side is (int)(720 * 0.1194444) = 85 px.
		int icon_view_w = (int)(widthsize * RatioAttribute.icon);
		int icon_view_h = icon_view_w;
		icon_view.measure(MeasureSpec.makeMeasureSpec(icon_view_w,MeasureSpec.EXACTLY),MeasureSpec.makeMeasureSpec(icon_view_h,MeasureSpec.EXACTLY));
		// The name gets exactly 37.5% of the width and the content exactly 66%, while the time
		// takes only what it needs; each height may grow up to the full width.
		name_text.measure(MeasureSpec.makeMeasureSpec((int)(widthsize * 0.375),MeasureSpec.EXACTLY),MeasureSpec.makeMeasureSpec(widthsize,MeasureSpec.AT_MOST));
		content_text.measure(MeasureSpec.makeMeasureSpec((int)(widthsize * 0.66),MeasureSpec.EXACTLY),MeasureSpec.makeMeasureSpec(widthsize,MeasureSpec.AT_MOST));
		time_text.measure(MeasureSpec.makeMeasureSpec(widthsize,MeasureSpec.AT_MOST),MeasureSpec.makeMeasureSpec(widthsize,MeasureSpec.AT_MOST));
		// For a 720 px row, the height is (int)(720 * 0.1527777) = 109 px.
		int measureHeight = (int) (widthsize * RatioAttribute.auctiongroupview_height);
		int measureWeight = widthsize;
		setMeasuredDimension(measureWeight,measureHeight);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int P_l;
		int P_r;
		int P_b;
		int P_t;

		int Hb = getMeasuredHeight();
		int Wb = getMeasuredWidth();
		//icon
		P_l = (int)(Wb * 20/720);
		P_t = (int) (Hb * 12/110);
		P_r = P_l + icon_view.getMeasuredWidth();
		P_b = P_t + icon_view.getMeasuredHeight();
		icon_view.layout(P_l,P_t,P_r,P_b);
		//name_text
		P_l = 2 * P_l + icon_view.getMeasuredWidth();
		P_t = (int)(Hb * 22/110);
		P_r = P_l + name_text.getMeasuredWidth();
		P_b = P_t + name_text.getMeasuredHeight();
		name_text.layout(P_l,P_t,P_r,P_b);
		//content_text
		P_t = P_b + (int)(Hb * 16/110);
		P_r = (int)(Wb * 600/720);
		P_b = P_t + content_text.getMeasuredHeight();
		content_text.layout(P_l,P_t,P_r,P_b);
		//time_text
		P_r = Wb - (int)(Wb * 20/720);
		P_l = P_r - time_text.getMeasuredWidth();
		// The time's top is taken from the width, not the height, giving 28 px for Wb = 720; its
		// right edge sits 20/720 of the width in from the right.
		P_t = (int)(Wb * 28/720);
		P_b = P_t + time_text.getMeasuredHeight();
		time_text.layout(P_l,P_t,P_r,P_b);

	}
}
