/*
 * Drives a ViewPager of announcement pages and a row of dot indicators from a list the caller
 * owns. The constructor wires the adapter, plus a page listener that moves the selected dot.
 * showAnnouncement rereads the list size, rebuilds the pages and jumps back to page 0. At most
 * maxPageCount announcements are shown, and setCurrentPage adds or hides indicator children to
 * match that count.
 */
package com.jalteno.im.ui;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalteno.auction.R;
import com.jalteno.im.team.model.Announcement;

import java.util.List;

public class AnnouncementView {
    private ViewPager vp;
    private LinearLayout indicator;
    private Context context;
    private int pageCount;
    private int maxPageCount;
    private AnnouncementOnClickListener listener;
    private List<Announcement> data;
    private AnnouncementPaperAdapter pagerAdapter = new AnnouncementPaperAdapter();

    /**
     * Receives the id of the announcement whose page was tapped.
     */
    public interface AnnouncementOnClickListener {
        void onAnnouncementClick(String id);
    }

    public AnnouncementView(Context context, ViewPager mCurPage, LinearLayout mLayoutBottom, List<Announcement> data,
                            AnnouncementOnClickListener listener, int maxPageCount) {
        // Page inflation and newly created indicator dots use the application context, not the one
        // passed in.
        this.context = context.getApplicationContext();
        this.indicator = mLayoutBottom;
        this.vp = mCurPage;
        this.data = data;
        this.listener = listener;
        // pageCount is read here and again in showAnnouncement, so list size changes reach the
        // indicators and getCount() when showAnnouncement is called.
        this.pageCount = data.size();
        this.maxPageCount = maxPageCount;
        vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setCurrentPage(position);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
        vp.setAdapter(pagerAdapter);
        // Keeps up to maxPageCount pages alive on each side of the current one. Since the page
        // count is capped at the same value, every page stays instantiated.
        vp.setOffscreenPageLimit(maxPageCount);
    }

    public void showAnnouncement() {
        // 更新viewpager显示的公告
        pageCount = data.size();
        pagerAdapter.notifyDataSetChanged();
        // 重置当前vp
        resetViewPager();
    }

    private void resetViewPager() {
        setCurrentPage(0);
        // The jump is unanimated. setCurrentPage(0) is also called directly, because the page
        // listener may not fire when the pager is already on page 0.
        vp.setCurrentItem(0, false);
    }

    private void setCurrentPage(int page) {
        // The adapter's capped count decides how many dots show, not the raw list size; for
        // example, 7 announcements with maxPageCount 5 give 5 dots.
        int pageCount = pagerAdapter.getCount();
        int hasCount = indicator.getChildCount();
        // 取出最大数目
        int forMax = Math.max(hasCount, pageCount);
        for (int i = 0; i < forMax; i++) {
            ImageView imgCur;
            if (pageCount <= hasCount) {
                // 如果原来5个indicator 现在变成2个
                if (i >= pageCount) {
                    indicator.getChildAt(i).setVisibility(View.GONE);
                    continue;
                }
                // Every child of indicator is cast to ImageView, so the indicator strip must
                // contain nothing else.
                imgCur = (ImageView) indicator.getChildAt(i);

            } else {
                // 5个不够就继续补
                if (i < hasCount) {
                    imgCur = (ImageView) indicator.getChildAt(i);
                } else {
                    imgCur = new ImageView(context);
                    imgCur.setBackgroundResource(R.drawable.emoji_image_view_selector);
                    indicator.addView(imgCur);
                }
            }

            // Each dot's id becomes its index, and only the dot matching page is marked selected
            // for its selector background.
            imgCur.setId(i);
            imgCur.setSelected(i == page);
            imgCur.setVisibility(View.VISIBLE);
        }
    }

    private class AnnouncementPaperAdapter extends PagerAdapter {

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public int getCount() {
            // pageCount is refreshed only in the constructor and in showAnnouncement, so edits to
            // the list show up only after showAnnouncement.
            return pageCount >= maxPageCount ? maxPageCount : pageCount;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // position stays below the size read at the last refresh, so this index is in range as
            // long as the list has not shrunk since then.
            final Announcement announcement = data.get(position);
            View view = View.inflate(context, R.layout.team_announcement_vp_item, null);
            TextView titleText = (TextView) view.findViewById(R.id.announce_title);
            titleText.setText(announcement.getTitle());
            TextView contentText = (TextView) view.findViewById(R.id.announce_content);
            contentText.setText(announcement.getContent());
            /**
             * 查看公告
             */
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onAnnouncementClick(announcement.getId());
                }
            });
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View layout = (View) object;
            container.removeView(layout);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged drop and re-instantiate every page, which
            // picks up edited titles and contents as well as a new size.
            return POSITION_NONE;
        }
    }
}
