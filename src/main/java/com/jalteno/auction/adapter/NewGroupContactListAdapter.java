/*
 * Shows phone contacts under letter headers, from a list that mixes header maps and contact maps.
 * A map holding a "phone" key is a contact row (view type 1), drawn with its name, phone and an
 * action button. Any other map is a header row (type 0) that shows its "index" text. A contact's
 * "state" of "0" turns the button into an invite and "1" into an add. Both paths call addOrInvite,
 * which posts to the "friend" endpoint and shows a toast once the response arrives. The
 * SectionIndexer methods map the letters "#" and A–Z to the first row whose "index" matches, so a
 * fast-scroll bar can jump to them.
 */
package com.jalteno.auction.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.jalteno.auction.R;
import com.jalteno.auction.fragment.BaseFragment;
import com.jalteno.auction.utils.NetworkUtils;
import com.jalteno.auction.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NewGroupContactListAdapter extends BaseAdapter implements SectionIndexer {
    private List<Map<String, Object>> mData = new ArrayList<>();
    /**
     * Section alphabet: position 0 is "#" and positions 1–26 are A–Z, giving 27 sections.
     */
    private String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private Context context;
    /**
     * INVITE and ADD are sent as the "state" request field and also pick the toast text.
     */
    private final int INVITE = 0;
    private final int ADD = 1;

    public NewGroupContactListAdapter(Context context, List<Map<String, Object>> mData) {
        this.context = context;
        this.mData = mData;
    }

    /**
     * Declaring two view types makes the list recycle header and contact rows separately, so the
     * view passed to getView already has the layout its branch expects.
     */
    @Override
    public int getItemViewType(int position) {
        if (mData.get(position).containsKey("phone")) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int i) {
        return mData.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int index, View view, ViewGroup viewGroup) {
        int type = getItemViewType(index);
        final Map<String, Object> cur = mData.get(index);

        if (type == 0) {
            ViewHolder holder;
            if (view == null) {
                // The holder is attached to the view only after binding, below, which covers both
                // new and reused views.
                view = LayoutInflater.from(context).inflate(R.layout.adapter_index, viewGroup, false);
                holder = new ViewHolder();
                holder.adapter_index_text = (TextView) view.findViewById(R.id.adapter_index_text);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            holder.adapter_index_text.setText((String) cur.get("index"));
            view.setTag(holder);
        } else {
            ViewHolder holder;
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.adapter_new_group_contact_list, viewGroup, false);
                holder = new ViewHolder();
                holder.adapter_new_group_contact_list_name = (TextView) view.findViewById(R.id.new_group_contact_list_name);
                holder.adapter_new_group_contact_list_phone = (TextView) view.findViewById(R.id.new_group_contact_list_phone);
                holder.adapter_new_group_contact_list_button = (Button) view.findViewById(R.id.new_group_contact_list_button);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            holder.adapter_new_group_contact_list_name.setText((String) cur.get("name"));
            holder.adapter_new_group_contact_list_phone.setText((String) cur.get("phone"));
            // "state" must be present for contact rows, or equals throws NullPointerException.
            // Values other than "0" and "1" leave the button as it is.
            String state = (String) cur.get("state");//0：未注册用户，1：已注册用户不是好友
            if (state.equals("0")) {
                holder.adapter_new_group_contact_list_button.setText("邀请");
                // The anonymous listener captures cur, so a click sends this row's phone even
                // after the view is recycled.
                holder.adapter_new_group_contact_list_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        addOrInvite(INVITE, (String) cur.get("phone"));
                    }
                });
            } else if (state.equals("1")) {
                holder.adapter_new_group_contact_list_button.setText("添加");
                holder.adapter_new_group_contact_list_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        addOrInvite(ADD, (String) cur.get("phone"));
                    }
                });
            }
            view.setTag(holder);
        }
        return view;
    }

    /**
     * Walks from the requested section back toward "#". For each letter it scans rows from the top
     * and returns the first whose "index" equals it, ignoring case. For example, section 3 ("C")
     * with no C rows but with B rows returns the first B row; no match down to "#" returns 0. Rows
     * scanned must carry a String "index", and section must be below 27 or charAt throws.
     */
    @Override
    public int getPositionForSection(int section) {
        for (int i = section; i >= 0; i--) {
            for (int j = 0; j < getCount(); j++) {
                if (((String) mData.get(j).get("index")).equalsIgnoreCase(String.valueOf(mSections.charAt(i)))) {
                    return j;
                }
            }
        }
        return 0;
    }

    /**
     * Every position maps to section 0, the "#" entry.
     */
    @Override
    public int getSectionForPosition(int position) {
        return 0;
    }

    /**
     * Builds a new 27-element array of one-character strings on each call.
     */
    @Override
    public Object[] getSections() {
        String[] sections = new String[mSections.length()];
        for (int i = 0; i < mSections.length(); i++) {
            sections[i] = String.valueOf(mSections.charAt(i));
        }
        return sections;
    }

    private class ViewHolder {
        TextView adapter_index_text;
        TextView adapter_new_group_contact_list_name;
        TextView adapter_new_group_contact_list_phone;
        Button adapter_new_group_contact_list_button;
    }

    /**
     * Sends {method:"1", state:action, phone} through NetworkUtils. The cast decides which
     * newPostRequest overload receives the null first argument. A JSONException from building the
     * parameters is only printed, and no request is sent.
     */
    private void addOrInvite(final int action, String phone) {
        JSONObject param = new JSONObject();
        try {
            param.put("method", "1");
            param.put("state", "" + action);
            param.put("phone", phone);
            NetworkUtils.getInstance().newPostRequest((BaseFragment) null, "friend", param, new NetworkUtils.AuctionJSONObjectHandler(context) {
                @Override
                public void onResponse(JSONObject response) {
                    String content;
                    if (action == INVITE) {
                        content = "邀请成功";
                    } else {
                        content = "添加成功";
                    }
                    // The response body is not inspected, so any response passed to onResponse
                    // shows the success toast.
                    ToastUtil.showToast(context, content);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
