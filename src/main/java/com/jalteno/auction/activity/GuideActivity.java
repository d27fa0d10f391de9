/*
 * Runs the first-run guide as a swipeable pager with one centred text page per entry of the
 * guide_pages string array. The start button shows only while the last page is on screen. Pressing
 * it marks the guide done and opens the login screen. It then finishes this activity, so back does
 * not return to the guide.
 */
package com.jalteno.auction.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.jalteno.auction.R;
import com.jalteno.auction.activity.base.TActivity;
import com.jalteno.auction.model.UserModel;

/**
 * First-run guide: a few pages introducing the app; the button on the last page records the
 * guide as seen (UserModel.setGuideDone, which LaunchActivity's needGuide reads) and goes on to
 * the login screen the way LaunchActivity does.
 */
public class GuideActivity extends TActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        final String[] pages = getResources().getStringArray(R.array.guide_pages);
        final Button start = (Button) findViewById(R.id.guide_start);
        ViewPager pager = (ViewPager) findViewById(R.id.guide_pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page view itself as its key, so a plain identity
                // comparison is enough here.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                TextView page = new TextView(GuideActivity.this);
                page.setGravity(Gravity.CENTER);
                page.setTextSize(22);
                page.setText(pages[position]);
                container.addView(page, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Takes out the view the pager drops, so the container does not keep pages that
                // left the pager's kept range.
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // With three pages the button shows at position 2, and hides again if the user
                // swipes back to 0 or 1.
                start.setVisibility(position == pages.length - 1 ? View.VISIBLE : View.INVISIBLE);
            }
        });
        // The listener fires only on a page change, so the state for page 0 is set here. A
        // one-page guide needs the button at once.
        start.setVisibility(pages.length == 1 ? View.VISIBLE : View.INVISIBLE);
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserModel.setGuideDone(GuideActivity.this);
                startActivity(new Intent(GuideActivity.this, LoginActivity.class));
                finish();
            }
        });
    }
}
