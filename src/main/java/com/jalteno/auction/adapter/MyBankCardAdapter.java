/*
 * Binds bank card records to rows of four text views, held in a ViewHolder so each row looks up
 * its views once. Only the card number is transformed before display.
 */
package com.jalteno.auction.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalteno.auction.R;
import com.jalteno.auction.model.BankCardStruct;

import java.util.List;

/**
 * The user's bank cards: bank, branch, holder and the card number with all but its last four
 * digits hidden. Keeps the caller's list instance.
 */
public class MyBankCardAdapter extends BaseAdapter {
    private Context mContext;
    private List<BankCardStruct> mData;

    public MyBankCardAdapter(Context context, List<BankCardStruct> data) {
        mContext = context;
        mData = data;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_my_bank_card, parent, false);
            holder = new ViewHolder();
            holder.bank = (TextView) convertView.findViewById(R.id.bank_card_bank);
            holder.branch = (TextView) convertView.findViewById(R.id.bank_card_branch);
            holder.name = (TextView) convertView.findViewById(R.id.bank_card_account_name);
            holder.number = (TextView) convertView.findViewById(R.id.bank_card_number);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        BankCardStruct card = mData.get(position);
        holder.bank.setText(card.bank);
        holder.branch.setText(card.branch);
        holder.name.setText(card.account_name);
        // A null number becomes an empty string so the length checks below never see null.
        String number = card.card_number == null ? "" : card.card_number;
        // Numbers longer than four characters keep only their last four behind a fixed mask, so
        // "123456789012" shows "**** **** **** 9012"; four or fewer characters, empty included,
        // are shown unchanged. The mask has three groups whatever the real length.
        holder.number.setText(number.length() > 4 ? "**** **** **** " + number.substring(number.length() - 4) : number);
        return convertView;
    }

    static class ViewHolder {
        TextView bank;
        TextView branch;
        TextView name;
        TextView number;
    }
}
