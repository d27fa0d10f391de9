/*
 * Splits a list of function items into ViewPager pages of eight, each page a GridView backed by a
 * MoreFunctionGridviewAdapter over that page's slice of the list. While creating a page it also
 * posts a height change to the pager: the full dimension height when the whole list holds four or
 * more items, half of it otherwise. Item clicks combine the page tag with the in-page position to
 * find the holder in the full list and call its listener.
 */
package com.jalteno.im.session.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.jalteno.auction.R;

import java.util.List;

/*****************************************
 * 类描述  ：拍照，自定义相册，地理位置的viewPager适配器
 *****************************************/
public class MoreFunctionPagerAdapter extends PagerAdapter {
    private final int ITEM_COUNT_PER_GRID_VIEW = 8;
    private Context context;
    protected List<MoreFunctionGridviewAdapter.MoreFunctionItemHolder> moreFunctionItemHolders;
    protected Handler uiHandler;
    private final ViewPager moreFunctionViewPager;
    private final int gridViewCount;

    public MoreFunctionPagerAdapter(Context context, List<MoreFunctionGridviewAdapter.MoreFunctionItemHolder> moreFunctionItemHolders, Handler uiHandler, ViewPager moreFunctionViewPager, int gridViewCount){
        this.context = context;
        this.moreFunctionItemHolders = moreFunctionItemHolders;
        this.uiHandler = uiHandler;
        this.moreFunctionViewPager = moreFunctionViewPager;
        this.gridViewCount = gridViewCount;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        int end;
        // The slice ends at the list size on the last page; with 10 items, page 0 covers 0 to 8
        // and page 1 covers 8 to 10.
        if((position + 1) * ITEM_COUNT_PER_GRID_VIEW > moreFunctionItemHolders.size()){
            end = moreFunctionItemHolders.size();
        } else {
            end = (position + 1) * ITEM_COUNT_PER_GRID_VIEW;
        }
        List<MoreFunctionGridviewAdapter.MoreFunctionItemHolder> subMoreFunctionItemHolders =
                moreFunctionItemHolders.subList(position * ITEM_COUNT_PER_GRID_VIEW, end);
        GridView gridView = new GridView(context);
        gridView.setAdapter(new MoreFunctionGridviewAdapter(context, subMoreFunctionItemHolders));
        // Checks the whole list size, not this page's slice, so with 3 items every page gets 3
        // columns and the pager is half height.
        if(moreFunctionItemHolders.size() >= 4){
            gridView.setNumColumns(4);
            // Posted to the UI handler so the pager's layout params change after the current
            // instantiation pass rather than during it.
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    ViewGroup.LayoutParams layoutParams = moreFunctionViewPager.getLayoutParams();
                    layoutParams.height = context.getResources().
                            getDimensionPixelOffset(R.dimen.message_bottom_function_viewpager_height);
                    moreFunctionViewPager.setLayoutParams(layoutParams);
                }
            });
        } else {
            gridView.setNumColumns(moreFunctionItemHolders.size());
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    ViewGroup.LayoutParams layoutParams = moreFunctionViewPager.getLayoutParams();
                    layoutParams.height = context.getResources()
                            .getDimensionPixelOffset(R.dimen.message_bottom_function_viewpager_height) / 2;
                    moreFunctionViewPager.setLayoutParams(layoutParams);
                }
            });
        }
        gridView.setSelector(R.color.transparent);
        gridView.setHorizontalSpacing(0);
        gridView.setVerticalSpacing(0);
        gridView.setGravity(Gravity.CENTER);
        // The page index tag lets the click listener rebuild the global index; page 1, cell 2
        // gives 1 * 8 + 2 = 10.
        gridView.setTag(position);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MoreFunctionGridviewAdapter.onMoreFunctionItemClickListener onItemClickListener =
                        moreFunctionItemHolders.get((int)parent.getTag() * ITEM_COUNT_PER_GRID_VIEW + position).onItemClickListener;
                if (onItemClickListener != null){
                    onItemClickListener.onItemClick();
                }
            }
        });
        container.addView(gridView);
        return gridView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getCount() {
        // The page count comes from the constructor argument, not from the list size, so the
        // caller must not exceed the number of eight-item slices the list yields.
        return gridViewCount;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the ViewPager treat every page as changed on notifyDataSetChanged
        // and instantiate it again.
        return POSITION_NONE;
    }
}
