/*
 * Turns a JSON array of bid records into name and price rows for a RecyclerView, masking other
 * users' names and tagging entrusted bids. The constructors and resetRecords all rebuild mList
 * through JsonArraytoList and then store the identity and auction type that onBindViewHolder
 * reads; resetRecords also redraws the list. A tap on the first row's delete control goes out
 * through the RecordDel callback, and deleteSuccess drops that row.
 */
package com.jalteno.auction.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalteno.auction.R;
import com.jalteno.auction.model.UserModel;
import com.jalteno.im.util.string.StringUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class AuctionRecordAdapter extends RecyclerView.Adapter<AuctionRecordAdapter.ViewHolder> {
    /**
     * Rows built by JsonArraytoList; each map holds a display "name" and the raw "price" string.
     */
    private List<Map<String, Object>> mList = new ArrayList<>();
    /**
     * Compared with 1 in onBindViewHolder to decide whether the first row shows the delete
     * control.
     */
    private int mIdentity;
    /**
     * Stays 0 when the two-argument constructor is used; any value other than 1 allows the delete
     * control.
     */
    private int auction_type;
    /**
     * Set through setRecordDel and invoked when the delete control is tapped, so it must be set
     * before any tap.
     */
    private RecordDel recordDel;

    public AuctionRecordAdapter(JSONArray list, int mIdentity) {
        JsonArraytoList(list);
        this.mIdentity = mIdentity;
    }

    public AuctionRecordAdapter(JSONArray list, int mIdentity, int auction_type) {
        this(list,mIdentity);
        this.auction_type = auction_type;
    }

    /**
     * Prices under 10000 print as they are, with up to four decimals; larger ones are divided by
     * 10000 and get a suffix. For example, 850 gives "￥850" and 125000 gives "￥12.5 万", because
     * the pattern drops trailing zeros.
     */
    public static String myDecimalFormat(double price){
        DecimalFormat decimalFormat = new DecimalFormat("###0.####");//格式化设置
        if (price < 10000) {
            return "￥" + decimalFormat.format(price);
        }
        return "￥" + decimalFormat.format(price / 10000) + " 万";
    }

    /**
     * Leaves auction_type untouched, so the value from an earlier constructor or call is kept.
     */
    public void resetRecords(JSONArray list, int mIdentity) {
        JsonArraytoList(list);
        this.mIdentity = mIdentity;
        notifyDataSetChanged();
    }

    public void resetRecords(JSONArray list, int mIdentity, int auction_type) {
        this.JsonArraytoList(list);
        this.mIdentity = mIdentity;
        this.auction_type = auction_type;
        notifyDataSetChanged();
    }

    public void setRecordDel(RecordDel recordDel) {
        this.recordDel = recordDel;
    }

    /**
     * Removes row 0, the only row that can carry the delete control, and redraws the whole list.
     */
    public void deleteSuccess() {
        mList.remove(0);
        notifyDataSetChanged();
    }

    /**
     * Clears mList first, so a null array leaves the adapter empty. A record missing any field
     * read here throws JSONException, which is logged and skipped, so the row count can be lower
     * than the array length.
     */
    public void JsonArraytoList(JSONArray list){
        mList.clear();
        if (list != null) {
            for (int i = 0; i < list.length(); i++) {
                Map<String, Object> map = new HashMap<>();
                try {
                    String name = list.getJSONObject(i).getString("name");
                    String uid = list.getJSONObject(i).getString("uid");
                    // For auction types 2 and 3, the name is shown as is only for the current
                    // account (uid equal to UserModel.getAccid()); other users' names go through
                    // StringUtil.getSecretString, and an empty name falls back to a fixed label.
                    if (list.getJSONObject(i).getInt("auctionType") == 2 || list.getJSONObject(i).getInt("auctionType") == 3) {
                        // bidState 0 gets the priority-entrust suffix; otherwise source 1 gets the
                        // plain entrust suffix and any other source shows just the name.
                        if (list.getJSONObject(i).getInt("bidState") == 0) {
                            if (TextUtils.isEmpty(name)) {
                                map.put("name", "委托优先");
                            } else {
                                if (TextUtils.equals(uid, UserModel.getAccid())) {
                                    map.put("name", name + "（委托优先）");
                                } else {
                                    map.put("name", StringUtil.getSecretString(name) + "（委托优先）");
                                }
                            }
                        } else {
                            if (list.getJSONObject(i).getInt("source") == 1) {
                                if (TextUtils.isEmpty(name)) {
                                    map.put("name", "委托");
                                } else {
                                    if (TextUtils.equals(uid, UserModel.getAccid())) {
                                        map.put("name", name + "（委托）");
                                    } else {
                                        map.put("name", StringUtil.getSecretString(name) + "（委托）");
                                    }
                                }
                            } else {
                                // This branch has no empty-name fallback, so an empty name from
                                // another user is passed to getSecretString.
                                if (TextUtils.equals(uid,UserModel.getAccid())) {
                                    map.put("name", name);
                                } else {
                                    map.put("name", StringUtil.getSecretString(name));
                                }

                            }
                        }
                    } else {
                        // Other auction types never mask names: bidState 0 and source 1 map to
                        // fixed labels, and anything else shows the raw name.
                        if (list.getJSONObject(i).getInt("bidState") == 0) {
                            map.put("name", "网络委托（委托优先）");
                        } else {
                            if (list.getJSONObject(i).getInt("source") == 1) {
                                map.put("name", "网络委托");
                            } else {
                                map.put("name", name);
                            }
                        }
                    }
                    // Kept as the raw string; it is parsed to a double only at bind time.
                    map.put("price", list.getJSONObject(i).getString("price"));
                    mList.add(map);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Caches the three text views of one row so binding does not look them up again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        private TextView nameView;
        private TextView priceView;
        private TextView record_delete;

        public ViewHolder(View view) {
            super(view);
            nameView = (TextView) view.findViewById(R.id.auction_record_name);
            priceView = (TextView) view.findViewById(R.id.auction_record_price);
            record_delete = (TextView) view.findViewById(R.id.record_delete);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.auction_record_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // The cast holds because JsonArraytoList stores only HashMap instances.
        HashMap<String, Object> record = (HashMap<String, Object>) mList.get(position);
        String name = (String) record.get("name");
        String price = (String) record.get("price");
        // Parsing happens here, so a non-numeric price throws NumberFormatException while binding.
        Double dPrice =  Double.parseDouble(price);
        holder.priceView.setText(myDecimalFormat(dPrice));
        holder.nameView.setText(name);
        // Only the top row shows the delete control, and only with identity 1 and an auction type
        // other than 1. Every other row sets it INVISIBLE, which keeps its space; the else branch
        // is needed because a recycled holder may have been made visible earlier.
        if(position==0&&mIdentity==1&&auction_type!=1) {
            holder.record_delete.setVisibility(View.VISIBLE);
            holder.record_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    recordDel.delete_record();
                }
            });
        }
        else
            holder.record_delete.setVisibility(View.INVISIBLE);
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    public interface RecordDel {
        void delete_record();
    }
}
