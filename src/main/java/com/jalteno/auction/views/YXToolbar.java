/*
 * Extends the support Toolbar so its title and subtitle are centred horizontally, and so extra
 * views can sit flush left or right of the title or span the middle. Toolbar's own onMeasure and
 * onLayout run first. The overrides then re-measure and re-place the title, the subtitle and every
 * child added through addYXCustomView, which carries YXTBLayoutParams. The title and subtitle are
 * private Toolbar fields, read by reflection and cached. The tmpList scratch list is shared by
 * both passes.
 */
package com.jalteno.auction.views;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.jalteno.im.sys.ScreenUtil;

import java.lang.reflect.Field;
import java.util.LinkedList;
import java.util.List;

/**
 * 增强Toolbar
 */
public class YXToolbar extends Toolbar {
    /**
     * Space kept clear on each side of the centred views; it is computed once at class load and
     * shared by all instances.
     */
    private static int sMargin = ScreenUtil.dip2px(72);

    // Toolbar's private title views, read by reflection
    private static Field sFieldOfTitleTextView;
    private static Field sFieldOfSubtitleTextView;
    static {
        // If Toolbar has no field of that name, the error is printed and the Field stays null, so
        // getTitleView returns null and all title-relative placement is skipped.
        if (sFieldOfTitleTextView == null) {
            try {
                sFieldOfTitleTextView = Toolbar.class.getDeclaredField("mTitleTextView");
                sFieldOfTitleTextView.setAccessible(true);
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
        }

        if (sFieldOfSubtitleTextView == null) {
            try {
                sFieldOfSubtitleTextView = Toolbar.class.getDeclaredField("mSubtitleTextView");
                sFieldOfSubtitleTextView.setAccessible(true);
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
        }
    }

    private TextView mTitleView;
    private TextView mSubtitleView;
    /**
     * Holds the children of one layout type at a time; it is cleared before each scan and at the
     * end of each pass, so it keeps no views between passes.
     */
    private List<View> tmpList = new LinkedList<>();


    public YXToolbar(Context context) {
        super(context);
    }

    public YXToolbar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public YXToolbar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Reads the private field from this instance on each call until it yields a view. The first
     * non-null result is cached and passed through onTitleViewInit, so centring gravity is set
     * once. A null value or an access failure returns null, and callers then skip the title.
     */
    private TextView getTitleView() {
        if (mTitleView != null) {
            return mTitleView;
        }
        TextView title = null;
        if (sFieldOfTitleTextView != null) {
            try {
                mTitleView = (TextView) sFieldOfTitleTextView.get(this);
                title = mTitleView;
                if (title != null) {
                    onTitleViewInit();
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return title;
    }

    private TextView getSubtitleTitleView() {
        if (mSubtitleView != null) {
            return mSubtitleView;
        }
        TextView subtitle = null;
        if (sFieldOfSubtitleTextView != null) {
            try {
                mSubtitleView = (TextView) sFieldOfSubtitleTextView.get(this);
                subtitle = mSubtitleView;
                if (subtitle != null) {
                    onSubtitleViewInit();
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return subtitle;
    }

    private void onTitleViewInit() {
        mTitleView.setGravity(Gravity.CENTER);
    }

    private void onSubtitleViewInit() {
        mSubtitleView.setGravity(Gravity.CENTER);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super measures every child first; below, only widths change, and each view's height as
        // measured by super is reused as an exact height.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        //layout custom view
        int usedWidthForLeft = sMargin;
        int usedWidthForRight = sMargin;
        TextView title = getTitleView();
        boolean layoutTitle = shouldLayout(title);
        //scan left side
        tmpList.clear();
        scanYXTBView(tmpList, LayoutType.ToLeftOfTitle);

        if (layoutTitle) {
            // This spec is passed as the height argument, so each side view gets exactly the
            // title's measured height, which matches the band it is placed in during onLayout.
            int childWidthSpec = MeasureSpec.makeMeasureSpec(title.getMeasuredHeight(),
                    MeasureSpec.EXACTLY);
            for (View v : tmpList) {
                int wSpec = v.getMeasuredWidthAndState();
                v.measure(wSpec, childWidthSpec);
                usedWidthForLeft = usedWidthForLeft + v.getMeasuredWidth();
            }
        }

        //scan right side
        tmpList.clear();
        scanYXTBView(tmpList, LayoutType.ToRightOfTitle);
        if (layoutTitle) {
            int childWidthSpec = MeasureSpec.makeMeasureSpec(title.getMeasuredHeight(),
                    MeasureSpec.EXACTLY);
            for (View v : tmpList) {
                int wSpec = v.getMeasuredWidthAndState();
                v.measure(wSpec, childWidthSpec);
                usedWidthForRight = usedWidthForRight + v.getMeasuredWidth();
            }
        }

        if (layoutTitle) {
            //measure title
            int sizeUsed = Math.max(usedWidthForLeft, usedWidthForRight);
            int oldWidthWanted = title.getMeasuredWidth();
            int maxSize = getMeasuredWidth() - sizeUsed * 2;
            int widthWanted = oldWidthWanted <= 0 ? 0 : oldWidthWanted;
            widthWanted = widthWanted >= maxSize ? maxSize : widthWanted;
            measureTitle(title, widthWanted);
        }

        //measure subtitle
        TextView subtitle = getSubtitleTitleView();
        if (shouldLayout(subtitle)) {
            int oldWidthWanted = subtitle.getMeasuredWidth();
            // The subtitle is bounded by sMargin only; views beside the title do not narrow it.
            int maxSize = getMeasuredWidth() - sMargin * 2;
            int widthWanted = oldWidthWanted <= 0 ? 0 : oldWidthWanted;
            widthWanted = widthWanted >= maxSize ? maxSize : widthWanted;
            measureTitle(subtitle, widthWanted);
        }

        //scan center side
        tmpList.clear();
        scanYXTBView(tmpList, LayoutType.MatchParent);
        int childWidthSpec = MeasureSpec.makeMeasureSpec(getMeasuredWidth() - sMargin * 2,
                MeasureSpec.EXACTLY);
        for (View v : tmpList) {
            int childHeightSpec = MeasureSpec.makeMeasureSpec(v.getMeasuredHeight(),
                    MeasureSpec.EXACTLY);
            v.measure(childWidthSpec, childHeightSpec);
        }

        tmpList.clear();
    }

    /**
     * Collects direct children whose params are YXTBLayoutParams of the given type, in child-index
     * order, which sets the stacking order in onLayout; views added any other way never match.
     */
    private void scanYXTBView(List<View> viewList, int layoutType) {
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View v = getChildAt(i);
            if (v.getLayoutParams() instanceof YXTBLayoutParams) {
                YXTBLayoutParams lp = (YXTBLayoutParams) v.getLayoutParams();
                if (lp.layoutType == layoutType) {
                    viewList.add(v);
                }
            }
        }
    }

    private void measureTitle(View view, int widthWanted) {
        int wSpec = MeasureSpec.makeMeasureSpec(widthWanted, MeasureSpec.EXACTLY);
        int hSpec = MeasureSpec.makeMeasureSpec(view.getMeasuredHeight(), MeasureSpec.EXACTLY);
        view.measure(wSpec, hSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        //layout title to center
        TextView title = getTitleView();
        if (shouldLayout(title)) {
            layoutToCenter(title, l, r);

            //layout left side
            int startedWidth = title.getLeft();
            tmpList.clear();
            scanYXTBView(tmpList, LayoutType.ToLeftOfTitle);
            for (View v : tmpList) {
                startedWidth = startedWidth - v.getMeasuredWidth();
                v.layout(startedWidth, title.getTop(),
                        startedWidth + v.getMeasuredWidth(), title.getBottom());
            }

            startedWidth = title.getRight();
            tmpList.clear();
            //layout right side
            scanYXTBView(tmpList, LayoutType.ToRightOfTitle);
            for (View v : tmpList) {
                v.layout(startedWidth, title.getTop(),
                        startedWidth + v.getMeasuredWidth(), title.getBottom());
                startedWidth = startedWidth + v.getMeasuredWidth();
            }
        }


        //layout subtitle to center
        TextView subtitle = getSubtitleTitleView();
        if (shouldLayout(subtitle)) {
            layoutToCenter(subtitle, l, r);
        }

        //layout center side
        tmpList.clear();
        scanYXTBView(tmpList, LayoutType.MatchParent);
        for (View v : tmpList) {
            layoutToCenter(v, l, r);
        }

        tmpList.clear();
    }

    /**
     * Centres v across the toolbar width r - l, in toolbar-relative coordinates, and keeps the top
     * and bottom from super's layout. With r - l = 1080 and a 448 px measured width, margin is 632
     * >> 1 = 316 and the view spans 316 to 764.
     */
    private void layoutToCenter(View v, int l, int r) {
        int titleWidth = v.getMeasuredWidth();
        int margin = (r - l - titleWidth) >> 1;
        v.layout(margin, v.getTop(), r - l - margin, v.getBottom());
    }

    /**
     * Only an existing direct child of this toolbar that is not GONE is placed; INVISIBLE views
     * still take their space.
     */
    private boolean shouldLayout(View view) {
        return view != null && view.getParent() == this && view.getVisibility() != GONE;
    }

    /**
     * 添加自定义的View
     * @param child
     * @param layoutType
     */
    public void addYXCustomView(View child, int layoutType) {
        int height;
        int width;
        int gravity;
        // Side types get WRAP_CONTENT (-2) in both directions; every other value, including
        // MatchParent, gets MATCH_PARENT (-1). layoutType is stored as given, so a value outside
        // LayoutType matches no scan and the view keeps Toolbar's own placement.
        switch (layoutType) {
            case LayoutType.ToRightOfTitle:
            case LayoutType.ToLeftOfTitle:
                height = -2;
                width = height;
                gravity = Gravity.CENTER;
                break;
            default:
                height = -1;
                width = height;
                gravity = Gravity.CENTER;
                break;
        }
        YXTBLayoutParams lp = new YXTBLayoutParams(width, height);
        lp.gravity = gravity;
        lp.layoutType = layoutType;
        addView(child, lp);
    }

    public interface LayoutType {
        int ToRightOfTitle = 0;
        int ToLeftOfTitle = 1;
        int MatchParent = 2;
    }

    private static class YXTBLayoutParams extends Toolbar.LayoutParams {
        private int layoutType;

        public YXTBLayoutParams(int width, int height) {
            super(width, height);
        }
    }
}
