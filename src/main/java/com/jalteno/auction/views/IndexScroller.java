/*
 * The padded height is split into equal cells, one per section. Drawing and touch use the same
 * split, so a touch lands on the letter drawn there. currentSection is -1 while nothing is
 * touched; a touch sets it and lifting clears it, and it decides the highlight and the background
 * tint. Without setListView and an adapter that is a SectionIndexer, the bar draws nothing and
 * ignores touches.
 */
package com.jalteno.auction.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.SectionIndexer;

/**
 * The letter bar beside an {@link IndexableListView}: shows the sections of the list's
 * SectionIndexer adapter from top to bottom, and touching or dragging over a letter moves the list
 * to the first item of that section.
 */
public class IndexScroller extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private IndexableListView listView;
    private int currentSection = -1;

    public IndexScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setListView(IndexableListView listView) {
        this.listView = listView;
        invalidate();
    }

    private SectionIndexer getIndexer() {
        if (listView == null) {
            return null;
        }
        ListAdapter adapter = listView.getAdapter();
        return adapter instanceof SectionIndexer ? (SectionIndexer) adapter : null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        SectionIndexer indexer = getIndexer();
        if (indexer == null) {
            return;
        }
        Object[] sections = indexer.getSections();
        if (sections.length == 0) {
            return;
        }
        // E.g. height 520 with 10 px padding above and below and 26 sections gives cells of 500 /
        // 26 ≈ 19.2 px.
        float cell = (float) (getHeight() - getPaddingTop() - getPaddingBottom()) / sections.length;
        float density = getResources().getDisplayMetrics().density;
        // The text takes 80% of a cell but never exceeds 12 dp.
        paint.setTextSize(Math.min(cell * 0.8f, 12 * density));
        if (currentSection >= 0) {
            // A light tint shows the bar is being touched.
            canvas.drawColor(0x22000000);
        }
        for (int i = 0; i < sections.length; i++) {
            paint.setColor(i == currentSection ? Color.BLACK : Color.GRAY);
            paint.setFakeBoldText(i == currentSection);
            // ascent is negative, so this centres the text in its cell: baseline = cell top +
            // (cell - (ascent + descent)) / 2.
            float baseline = getPaddingTop() + cell * i + (cell - paint.ascent() - paint.descent()) / 2;
            canvas.drawText(String.valueOf(sections[i]), getWidth() / 2f, baseline, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        SectionIndexer indexer = getIndexer();
        if (indexer == null || !isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                int count = indexer.getSections().length;
                float cell = (float) (getHeight() - getPaddingTop() - getPaddingBottom()) / count;
                // E.g. y 105, top padding 10, cell 19.2 gives 4.9, so section 4; the clamp keeps
                // drags above or below the bar on the first or last letter.
                int section = (int) ((event.getY() - getPaddingTop()) / cell);
                section = Math.max(0, Math.min(count - 1, section));
                // The list only jumps when the finger enters a new cell, so moves within one
                // letter do not keep resetting the selection.
                if (section != currentSection) {
                    currentSection = section;
                    listView.setSelection(indexer.getPositionForSection(section));
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Lifting clears the highlight and tint but leaves the list where it jumped to.
                currentSection = -1;
                invalidate();
                return true;
        }
        // Other actions, such as a second finger, get the default handling.
        return super.onTouchEvent(event);
    }
}
