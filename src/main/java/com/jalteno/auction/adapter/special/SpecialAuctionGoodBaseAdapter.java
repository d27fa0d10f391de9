/*
 * Shared base for the special-auction goods adapters, which keep their rows as a list of
 * AuctionGood objects owned by this class. The list is only changed in place: prepend with
 * appendOlderList, append with appendList, or replace everything with updateList. Each of these
 * calls notifyDataSetChanged. getView passes straight to the abstract getCurView, so a subclass
 * only draws the row. getGoodIdList hands back the ids of the current rows, in order, as strings.
 */
package com.jalteno.auction.adapter.special;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.jalteno.auction.model.AuctionGood;

import java.util.ArrayList;
import java.util.List;

public abstract class SpecialAuctionGoodBaseAdapter extends BaseAdapter {
    /**
     * Never reassigned by this class; the update methods change its contents, so the adapter keeps
     * its own list object.
     */
    protected List<AuctionGood> goodsList = new ArrayList<>();

    /**
     * Builds the ids in list order. For example, goods with ids 12 and 7 give ["12", "7"]; a null
     * list gives an empty list.
     */
    public ArrayList<String> getGoodIdList(){
        ArrayList<String> goodIdList;
        if(goodsList == null){
            goodIdList = new ArrayList<>(0);
        }else {
            goodIdList = new ArrayList<>(goodsList.size());
            for(int i=0;i<goodsList.size();i++){
                goodIdList.add(String.valueOf(goodsList.get(i).getGoodId()));
            }
        }
        return goodIdList;
    }

    /**
     * Inserts the batch at index 0 and keeps its internal order. For example, existing [C] plus
     * [A, B] gives [A, B, C], and every existing row's position moves by the batch size.
     */
    public void appendOlderList(List<AuctionGood> goodsList) {
        this.goodsList.addAll(0, goodsList);
        this.notifyDataSetChanged();
    }

    public void appendList(List<AuctionGood> goodsList) {
        this.goodsList.addAll(goodsList);
        this.notifyDataSetChanged();
    }

    /**
     * The argument must be a different list from this adapter's own. Passing the same list would
     * empty it in clear() before addAll, leaving no rows.
     */
    public void updateList(List<AuctionGood> goodsList) {
        /**
         * 刷新
         */
        this.goodsList.clear();
        this.goodsList.addAll(goodsList);
        this.notifyDataSetChanged();
    }

    /**
     * Does nothing here; subclasses may override it.
     */
    public void reset(){
    }

    @Override
    public int getCount() {
        return goodsList.size();
    }

    @Override
    public Object getItem(int position) {
        return goodsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The position parameter is final, so subclasses receive it unchanged through getCurView.
        return getCurView(position, convertView, parent);
    }

    public abstract View getCurView(int position, View convertView, ViewGroup parent);
}
