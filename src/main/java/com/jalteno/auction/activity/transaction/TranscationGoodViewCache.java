/*
 * Keeps two bounded pools of detached item views, one for rows inflated from item_pending_to_pay
 * and one for item_common, so callers can reuse views instead of inflating new ones. The recycle
 * methods detach a view and append it, dropping the oldest once a pool holds 5 or 20 views; the
 * get methods take the oldest pooled view or inflate one using the given parent only for layout
 * parameters. getInstance lazily creates a single shared instance from the first Context passed.
 */
package com.jalteno.auction.activity.transaction;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalteno.auction.R;

import java.util.ArrayList;
import java.util.List;

public class TranscationGoodViewCache {

    private static TranscationGoodViewCache instance;

    private List<View> pendingToPayViews = new ArrayList<>();
    private List<View> commonViews = new ArrayList<View>();

    private Context context;
    private LayoutInflater layoutInflater;

    private static final int PENDING_COUNT = 5;
    private static final int COMMON_COUNT = 20;

    public TranscationGoodViewCache(Context context) {
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
    }

    public static TranscationGoodViewCache getInstance(Context context) {
        if (instance == null) {
            instance = new TranscationGoodViewCache(context);
        }
        return instance;
    }

    //回收缓存
    public void recyclePendingView(View v) {
        // Detaching is needed because Android refuses to add a view that already has a parent to
        // another ViewGroup.
        if (v.getParent() instanceof ViewGroup) {
            ((ViewGroup) (v.getParent())).removeView(v);
        }

        // At the limit the oldest entry is evicted first, e.g. recycling a sixth pending view
        // drops the first one.
        if (pendingToPayViews.size() >= PENDING_COUNT) {
            pendingToPayViews.remove(0);
        }

        pendingToPayViews.add(v);
    }

    //回收缓存
    public void recycleCommonView(View v) {
        if (v.getParent() instanceof ViewGroup) {
            ((ViewGroup) (v.getParent())).removeView(v);
        }

        if (commonViews.size() >= COMMON_COUNT) {
            commonViews.remove(0);
        }

        commonViews.add(v);
    }


    //获取view
    public View getPendingView(ViewGroup parent) {
        View v;
        if (pendingToPayViews.size() > 0) {
            v = pendingToPayViews.remove(0);
        } else {
            v = layoutInflater.inflate(R.layout.item_pending_to_pay, parent, false);
        }
        return v;
    }


    //获取view
    public View getCommonView(ViewGroup parent) {
        View v;
        if (commonViews.size() > 0) {
            v = commonViews.remove(0);
        } else {
            v = LayoutInflater.from(context).inflate(R.layout.item_common, parent, false);
        }
        return v;
    }

}
