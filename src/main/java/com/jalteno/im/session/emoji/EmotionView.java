/*
 * Drives a two-part emoji panel: one ViewPager shows expression pages first and GIF pages after
 * them, a row of indicator images marks the page within the current part, and two bottom tab
 * images jump between the parts. showEmojis reads the counts from both parser utilities, works out
 * the page counts, refreshes the adapter and resets to page 0. The adapter, both click listeners
 * and the indicator code all read these counts, so before showEmojis the pager has nothing useful
 * to show. Grid clicks turn a cell into a global index and report expression text, "/DEL" or a GIF
 * cell index to IEmojiSelectedListener.
 */
package com.jalteno.im.session.emoji;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalteno.auction.R;

/**
 * 
 * 说明：包含表情的布局
 */
public class EmotionView {
	
    // emoji page sizes
    public static final int EXPRESSION_EMOJI_PER_PAGE = 27;
    /**
     * GIF pages hold 8 cells, laid out by the adapter as 4 columns in two rows.
     */
    public static final int GIF_EMOJI_PER_PAGE = 8;
    /**
     * One extra GIF cell, the add button at global index 0, is counted on top of the parsed images
     * in both the page count and each GIF adapter's count.
     */
    public static final int GIF_EMOJI_DEFAULT_AMOUNT = 1;
    
    private static final int EXPRESSION_EMOJI_TYPE = 0;
    private static final int GIF_EMOJI_TYPE = 1;
    

    // state
    private Context context;
    /**
     * Set in showEmojiGridView; it is also the pager index where the GIF pages begin.
     */
    private int expressionPageCount;
    private int gifPagerCount;
    /**
     * Sum of both parts; the adapter reports 1 while this is still 0.
     */
    private int pageCount;
    
    // view
    private IEmojiSelectedListener listener;
    private EmoticonViewPaperAdapter pagerAdapter = new EmoticonViewPaperAdapter();
    private ViewPager emojiPager;
    private LinearLayout emojiPagerIndicator;
    private ImageView expressionImageView, gifImageView;

    
    public EmotionView(Context context, IEmojiSelectedListener mlistener, 
    		                               ViewPager mCurPage, LinearLayout mLayoutBottom, View bottom) {
        // Keeps the application context, which is later used to build grid views, adapters and
        // indicator images.
        this.context = context.getApplicationContext();
        listener = mlistener;
        emojiPagerIndicator= mLayoutBottom;
        emojiPager=  mCurPage;
        expressionImageView = (ImageView) bottom.findViewById(R.id.message_activity_emoji_expression);
        gifImageView = (ImageView) bottom.findViewById(R.id.message_activity_emoji_gif);
        // emoji pager
        emojiPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
        	
            @Override
            public void onPageSelected(int position) {
                // Keeps the indicator images and tab highlights in step when the user swipes.
                setCurEmotionPage(position);
            }
            
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        emojiPager.setAdapter(pagerAdapter);
        // Only one page on each side is kept alive; pages further away go through destroyItem.
        emojiPager.setOffscreenPageLimit(1);
        
        
        // bottom gif tab
        gifImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first GIF page sits at pager index expressionPageCount. Highlights are
                // updated here directly before the pager moves without animation.
                setCurEmotionPage(expressionPageCount);
                emojiPager.setCurrentItem(expressionPageCount, false);
            }
        });
        
        // bottom expression tab
        expressionImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setCurEmotionPage(0);
                emojiPager.setCurrentItem(0, false);
            }
        });
    }
    
    public void showEmojis() {
        showEmojiGridView();
    }
    
    // click listener for the expression emoji grid pages
    public AdapterView.OnItemClickListener expressionEmojiListener = new AdapterView.OnItemClickListener() {
        
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int itemIndex, long itemId) {
        	int position = emojiPager.getCurrentItem();
            // Turns the cell into a global emoji index, e.g. page 1, cell 3 gives 3 + 1 * 27 = 30.
            int index = itemIndex + position * EXPRESSION_EMOJI_PER_PAGE;
            if (listener != null) {
                int count = ExpressionEmojiParserUtil.getDisplayCount();
                // The DEL cell is cell 27 on a full page, or the cell just past the last emoji.
                // With 30 emojis, page 1 has 4 cells: cells 0 to 2 give indexes 27 to 29 and send
                // text, and cell 3 gives 30 == count, which goes to the else branch.
                if (itemIndex != EXPRESSION_EMOJI_PER_PAGE && index < count) {
                    // itemId is startIndex + position from ExpressionEmojiAdapter, so it equals
                    // index here.
                    String text = ExpressionEmojiParserUtil.getDisplayText((int) itemId);
                    if (!TextUtils.isEmpty(text)) {
                        listener.onExpressionEmojiSelected(text);
                    }
                } 
                else {
                    listener.onExpressionEmojiSelected("/DEL");
                }
            }
        }
    };
    
    // click listener for the gif emoji grid pages
    public AdapterView.OnItemClickListener gifEmojiListener = new AdapterView.OnItemClickListener() {
        
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int itemIndex, long itemId) {
        	// Page number counted from the start of the GIF part.
        	int position = emojiPager.getCurrentItem() - expressionPageCount;
            int index = itemIndex + position * GIF_EMOJI_PER_PAGE;
            // The bound includes the add cell. The id sent is the global GIF cell, where 0 is the
            // add button and n is parser image n - 1, matching how GifEmojiAdapter draws it.
            if (listener != null && index < GifEmojiParserUtil.getDisplayCount() + GIF_EMOJI_DEFAULT_AMOUNT) {
                listener.onGifEmojiSelected((int) itemId);
            }
        }
    };
    
    private void showEmojiGridView() {

        // Rounds up, e.g. 60 emojis give ceil(60 / 27) = 3 pages.
        expressionPageCount = (int) Math.ceil((float) ExpressionEmojiParserUtil.getDisplayCount()
                / (float) EXPRESSION_EMOJI_PER_PAGE);
        // The add cell is counted, e.g. 10 images give ceil(11 / 8) = 2 pages, and no images still
        // give 1 page holding only the add cell.
        gifPagerCount = (int) Math.ceil((float) (GifEmojiParserUtil.getDisplayCount() + GIF_EMOJI_DEFAULT_AMOUNT)
                / (float) GIF_EMOJI_PER_PAGE);
        

        pageCount = expressionPageCount + gifPagerCount;
        // Because getItemPosition returns POSITION_NONE, this makes the pager rebuild every live
        // page with the new counts.
        pagerAdapter.notifyDataSetChanged();
        resetEmotionPager();
    }
    
    private void resetEmotionPager() {

       setCurEmotionPage(0);
       emojiPager.setCurrentItem(0, false);
    }
    
    /**
     * Maps a global pager position to a page within its part; positions outside both ranges change
     * nothing.
     */
    private void setCurEmotionPage(int position) {
        if (position < expressionPageCount) {
            setCurPage(position, EXPRESSION_EMOJI_TYPE);
        } else if (position >= expressionPageCount
                && position < expressionPageCount + gifPagerCount) {
            setCurPage(position - expressionPageCount, GIF_EMOJI_TYPE);
        }
    }

    /**
     * Reuses existing indicator children, hides the extra ones and adds new ones, so the child
     * count only grows. E.g. with 3 children and 2 GIF pages, children 0 and 1 show and child 2 is
     * set GONE; with 5 expression pages and 3 children, two images are added.
     */
    private void setCurPage(int position, int type) {
        ImageView imgCur;
        int hasCount = emojiPagerIndicator.getChildCount();
        // Shadows the field: this is the page count of the selected part only, not the total.
        int pageCount = 0;
        int i = 0;
        switch (type) {
            case EXPRESSION_EMOJI_TYPE:
                pageCount = expressionPageCount;
                // The active part's tab turns grey and the other turns white.
                gifImageView.setBackgroundColor(0xFFFFFFFF);
                expressionImageView.setBackgroundColor(0xFFCCCCCC);
                break;
            case GIF_EMOJI_TYPE:
                pageCount = gifPagerCount;
                expressionImageView.setBackgroundColor(0xFFFFFFFF);
                gifImageView.setBackgroundColor(0xFFCCCCCC);
                break;
        }
        
        int forMax = Math.max(hasCount, pageCount);
        for (; i < forMax; i++) {
            if (pageCount <= hasCount) {
                if (i >= pageCount) {
                    emojiPagerIndicator.getChildAt(i).setVisibility(View.GONE);
                    continue;
                } else
                    imgCur = (ImageView) emojiPagerIndicator.getChildAt(i);
            } else {
                if (i < hasCount) {
                    imgCur = (ImageView) emojiPagerIndicator.getChildAt(i);
                } else {
                	imgCur = new ImageView(context);
                    imgCur.setBackgroundResource(R.drawable.emoji_image_view_selector);
                    emojiPagerIndicator.addView(imgCur);
                }
            }
            imgCur.setId(i);
            // Only the image for the local page is selected.
            imgCur.setSelected(i == position);
            imgCur.setVisibility(View.VISIBLE);
        }
    }
    
    private class EmoticonViewPaperAdapter extends PagerAdapter {
        
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
        
        @Override
        public int getCount() {
            // Reports one page before showEmojis has set the counts.
            return pageCount == 0 ? 1 : pageCount;
        }
        
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            GridView view = null;
            // Expression pages take the first expressionPageCount positions and GIF pages follow
            // them.
            if (position < expressionPageCount) {
                // set expression emoji grid view
                view = new GridView(context);
                view.setOnItemClickListener(expressionEmojiListener);
                // Each page starts at page * 27, e.g. page 2 starts at emoji 54.
                view.setAdapter(new ExpressionEmojiAdapter(context, position * EXPRESSION_EMOJI_PER_PAGE));
                // 7 columns, so a full page of 28 cells (27 emojis plus DEL) fills 4 rows.
                view.setNumColumns(7);
                view.setHorizontalSpacing(5);
                view.setVerticalSpacing(5);
                view.setGravity(Gravity.CENTER);
                view.setSelector(R.drawable.bg_emoji_selector);
                container.addView(view);
            } else if (position < expressionPageCount + gifPagerCount){
                // set gif emoji grid view
                view = new GridView(context);
                view.setOnItemClickListener(gifEmojiListener);
                // The GIF start index counts the add cell, e.g. the second GIF page starts at cell
                // 8.
                view.setAdapter(new GifEmojiAdapter(context, (position - expressionPageCount) * GIF_EMOJI_PER_PAGE));
                view.setNumColumns(GIF_EMOJI_PER_PAGE/2);
                view.setHorizontalSpacing(5);
                view.setVerticalSpacing(5);
                view.setGravity(Gravity.CENTER);
                view.setSelector(R.drawable.bg_emoji_selector);
                container.addView(view);
            } 
            return view;
        }
        
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View layout = (View) object;
            container.removeView(layout);
        }
        
        @Override
        public int getItemPosition(Object object) {
            // Tells the pager to drop and recreate every page on notifyDataSetChanged, not reuse
            // it.
            return POSITION_NONE;
        }
    }
}
