/*
 * Package-private callback reporting a clicked view and its position.
 */
package com.jalteno.auction.fragment;

import android.view.View;

interface OnItemClickListener {
    void onItemClick(View imageView, int position);
}
