/*
 * Lists receiver addresses and shows the receiver name, phone, full address and an optional postal
 * code, while tracking one chosen row by its position. mSelectItem starts from the constructor
 * argument. Tapping a row's check icon calls selectItem, which stores that position and calls
 * notifyDataSetChanged, so every visible row rebinds and only the matching one shows as selected.
 * Tapping elsewhere on a row opens MyUserInforAddrDelActivity with that address. It is started for
 * a result from the context, which must therefore be a MyUserInforAddrActivity. getSelect lets the
 * host read the chosen position.
 */
package com.jalteno.auction.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalteno.auction.R;
import com.jalteno.auction.activity.myuserinfo.MyUserInforAddrActivity;
import com.jalteno.auction.activity.myuserinfo.MyUserInforAddrDelActivity;
import com.jalteno.auction.model.ReceiverAddressStructure;

import java.io.Serializable;
import java.util.List;

public class MyUserInforAddrAdapter extends BaseAdapter{
    private List<ReceiverAddressStructure> mData;
    private Context mContext;
    private int mSelectItem;
    private class ViewHolder {
        TextView mName;
        TextView mPhone;
        TextView mAddr;
        ImageView mChecked;
        TextView zipCode;
    }
    /**
     * Request code the host activity receives back in onActivityResult when the address screen
     * finishes.
     */
    private static final int REQUSET_ADDR_DEL = 1;

    /**
     * selectItem can be any int. A value such as -1 matches no position, so no row shows as
     * selected.
     */
    public MyUserInforAddrAdapter(Context context, List<ReceiverAddressStructure> data, int selectItem) {
        mContext = context;
        mData = data;
        mSelectItem = selectItem;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.my_user_infor_addr_listview_item, parent, false);
            holder.mName = (TextView) convertView.findViewById(R.id.my_user_infor_addr_add_listview_name);
            holder.mPhone = (TextView) convertView.findViewById(R.id.my_user_infor_addr_add_listview_phone);
            holder.mAddr = (TextView) convertView.findViewById(R.id.my_user_infor_addr_add_listview_addr);
            holder.mChecked = (ImageView) convertView.findViewById(R.id.my_user_infor_addr_add_listview_check);
            holder.zipCode = (TextView) convertView.findViewById(R.id.my_user_infor_addr_zip_code);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.mName.setText("收货人："+mData.get(position).receiver_name);
        holder.mPhone.setText(mData.get(position).receiver_phone_number);
        holder.mAddr.setText("收货地址："+mData.get(position).receiver_full_address);
        // TextUtils.isEmpty is true for both null and "". Visibility is set in both branches
        // because a recycled row may still be GONE from an earlier address.
        if (TextUtils.isEmpty(mData.get(position).post_code)) {
            holder.zipCode.setVisibility(View.GONE);
        } else {
            holder.zipCode.setVisibility(View.VISIBLE);
            holder.zipCode.setText("邮政编码："+mData.get(position).post_code);
        }
        // Set on every bind because rows are recycled; with mSelectItem 2, only position 2 is
        // selected and every other row is explicitly cleared.
        holder.mChecked.setSelected(position == mSelectItem);

        // A new listener is attached on each bind so it captures this row's current position
        // rather than the position the recycled view first held.
        holder.mChecked.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectItem(position);
            }
        });

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, MyUserInforAddrDelActivity.class);
                Bundle bundle = new Bundle();
                // The address must implement Serializable or this cast throws. The receiving
                // activity has to read it under the same "ReceiverAddressStructure" key.
                bundle.putSerializable("ReceiverAddressStructure",(Serializable) mData.get(position));
                intent.putExtras(bundle);
                ((MyUserInforAddrActivity)mContext).startActivityForResult(intent, REQUSET_ADDR_DEL);
            }
        });
        return convertView;
    }

    public int getSelect() {
        return mSelectItem;
    }

    /**
     * Rebinding every row is needed because the previously selected row must also redraw as
     * unselected.
     */
    public void selectItem(int position) {
        mSelectItem = position;
        notifyDataSetChanged();
    }
}
