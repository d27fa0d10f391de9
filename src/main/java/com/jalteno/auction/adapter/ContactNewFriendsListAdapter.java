/*
 * Shows incoming friend requests and group-join requests as list rows, with approve and reject
 * controls on rows that are still pending. getView builds each row's message from recipientType,
 * state and result, and uses viewType to decide which controls are visible. Tapping approve or
 * reject calls dealWithApplication, which posts a single-item "verify" request. On success it
 * rewrites that entry's state, viewType and result, redraws the list and reports the outcome
 * through OnEditClickListener.onVerifyDone. The list passed to the constructor is used directly
 * and changed in place.
 */
package com.jalteno.auction.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalteno.auction.R;
import com.jalteno.auction.utils.BitmapUtils;
import com.jalteno.auction.utils.NetworkUtils;
import com.jalteno.auction.utils.ToastUtil;
import com.jalteno.auction.utils.Utils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactNewFriendsListAdapter extends BaseAdapter {
    /**
     * NEW, OLD_EDIT and OLD_NOTE are values of ContactNewFriendStruct.viewType, while GROUP and
     * USER are values of recipientType, so 0 and 1 carry different meanings depending on the
     * field.
     */
    public static final int NEW = 0;
    public static final int OLD_EDIT = 1;
    public static final int OLD_NOTE = 2;
    public static final int GROUP = 0;
    public static final int USER = 1;
    private static final int AVATAR_WIDTH_DP = 45;
    /**
     * These strings are both the "state" sent with a verify request and the values later compared
     * with result: "0" for reject, "1" for approve.
     */
    private static final String REJECT = "0";
    private static final String APPROVE = "1";
    private List<ContactNewFriendStruct> mData;
    private Context context;
    /**
     * One holder field is shared by every getView call, but each call assigns it (new or from the
     * recycled view's tag) before reading it.
     */
    private ViewHolder holder = null;
    private OnEditClickListener onEditClickListener;

    public ContactNewFriendsListAdapter(Context context, List<ContactNewFriendStruct> data) {
        this.context = context;
        this.mData = data;
    }

    public void setOnEditClickListener(OnEditClickListener onEditClickListener) {
        this.onEditClickListener = onEditClickListener;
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
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_contact_newfriends, null);
            holder = new ViewHolder();
            holder.adapter_contact_newfriends_avatar = (ImageView) convertView.findViewById(R.id.adapter_contact_newfriends_avatar);
            holder.adapter_contact_newfriends_name = (TextView) convertView.findViewById(R.id.adapter_contact_newfriends_name);
            holder.adapter_contact_newfriends_message = (TextView) convertView.findViewById(R.id.adapter_contact_newfriends_message);
            holder.adapter_contact_newfriends_approve = (Button) convertView.findViewById(R.id.adapter_contact_newfriends_approve);
            holder.adapter_contact_newfriends_reject = (TextView) convertView.findViewById(R.id.adapter_contact_newfriends_reject);
            holder.adapter_contact_newfriends_note = (TextView) convertView.findViewById(R.id.adapter_contact_newfriends_note);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ContactNewFriendStruct newFriend = mData.get(position);
        String imageUrl = newFriend.imageUrl;
        if (Utils.isImgUrlValid(imageUrl)) {
            BitmapUtils.displayCircularBitmap(imageUrl, holder.adapter_contact_newfriends_avatar, AVATAR_WIDTH_DP);
        } else {
            holder.adapter_contact_newfriends_avatar.setImageResource(R.drawable.default_user);
        }
        holder.adapter_contact_newfriends_name.setText(newFriend.applicantName);
        // A group request with state 0 is pending and shows "apply to join" plus the group name;
        // once handled, result "0" shows "declined to join" and any other value shows "joined".
        if (newFriend.recipientType == GROUP) {
            if (newFriend.state == 0) {
                holder.adapter_contact_newfriends_message.setText("申请加入" + newFriend.groupName);
            } else {
                if (newFriend.result.equals(REJECT)) {
                    holder.adapter_contact_newfriends_message.setText("已拒绝加入" + newFriend.groupName);
                } else {
                    holder.adapter_contact_newfriends_message.setText("已加入" + newFriend.groupName);
                }
            }
        } else {
            // A pending user request shows the applicant's own verifyMessage; a handled one shows
            // "verified" only when result is exactly "1", and "friend request rejected" for
            // anything else.
            if (newFriend.state == 0) {
                holder.adapter_contact_newfriends_message.setText(newFriend.verifyMessage);
            } else {
                // result：已通过验证或已拒绝
                if (newFriend.result.equals(APPROVE)) {
                    holder.adapter_contact_newfriends_message.setText("已通过验证");
                } else {
                    holder.adapter_contact_newfriends_message.setText("已拒绝好友申请");
                }
            }
        }
        // OLD_EDIT hides all three controls, OLD_NOTE shows only the note, and NEW shows reject
        // and approve; any other viewType leaves visibility as the recycled view last had it.
        switch (newFriend.viewType) {
            case OLD_EDIT:
                holder.adapter_contact_newfriends_reject.setVisibility(View.GONE);
                holder.adapter_contact_newfriends_approve.setVisibility(View.GONE);
                holder.adapter_contact_newfriends_note.setVisibility(View.GONE);
                break;
            case OLD_NOTE:
                holder.adapter_contact_newfriends_reject.setVisibility(View.GONE);
                holder.adapter_contact_newfriends_approve.setVisibility(View.GONE);
                holder.adapter_contact_newfriends_note.setVisibility(View.VISIBLE);
                break;
            case NEW:
                holder.adapter_contact_newfriends_reject.setVisibility(View.VISIBLE);
                // Listeners are set again on every bind because recycled views keep old ones; the
                // request id is read from mData when the click happens, not at bind time.
                holder.adapter_contact_newfriends_reject.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String messageId = mData.get(position).id;
                        dealWithApplication(position, messageId, REJECT);
                    }
                });
                holder.adapter_contact_newfriends_approve.setVisibility(View.VISIBLE);
                holder.adapter_contact_newfriends_approve.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String messageId = mData.get(position).id;
                        dealWithApplication(position, messageId, APPROVE);
                    }
                });
                holder.adapter_contact_newfriends_note.setVisibility(View.GONE);
                break;
        }
        convertView.setTag(holder);
        return convertView;
    }

    /**
     * Builds {"data":[{"id":messageId,"state":action}]} and posts it to "verify". The reply
     * handler writes into mData.get(position) using the position captured at bind time, so the
     * list must keep its order until the reply arrives.
     */
    private void dealWithApplication(final int position, final String messageId, final String action) {
        try {
            JSONObject dealObject = new JSONObject();
            dealObject.put("id", messageId);
            dealObject.put("state", action);
            JSONArray dealArray = new JSONArray();
            dealArray.put(dealObject);
            JSONObject dealParam = new JSONObject();
            dealParam.put("data", dealArray);
            NetworkUtils.getInstance().newPostRequest(null, "verify", dealParam,
                    new NetworkUtils.AuctionJSONObjectHandler(context) {
                        @Override
                        public void onResponse(JSONObject data) {
                            ToastUtil.showToast(context, "操作成功");
                            // Approving sets viewType 1 (OLD_EDIT, no controls); rejecting sets 2
                            // (OLD_NOTE, note shown). Both set state 1 to mark the request
                            // handled, and result keeps the outcome that drives the message text.
                            if (action.equals(APPROVE)) {
                                mData.get(position).state = 1;
                                mData.get(position).viewType = 1;
                                mData.get(position).result = "1";
                            } else {
                                mData.get(position).state = 1;
                                mData.get(position).viewType = 2;
                                mData.get(position).result = "0";
                            }
                            // Redraws so getView applies the new viewType and message to the
                            // changed row.
                            notifyDataSetChanged();
                            if (onEditClickListener != null) {
                                onEditClickListener.onVerifyDone(action, messageId);
                            }
                        }

                        @Override
                        public void onFailure(int code, String errorMessage) {
                            // Only a toast ("server busy, try again later") is shown; the entry
                            // stays NEW, so its buttons remain available for another try.
                            ToastUtil.showToast(context, "服务器忙，请稍后再试");
                        }
                    });
        } catch (JSONException e) {
            // A JSONException can only come from building the body, and in that case no request is
            // sent.
            e.printStackTrace();
        }
    }

    public interface OnEditClickListener {
        void onEditClick(int position);

        /**
         * Receives the action sent ("0" or "1") and the request id, after the server has accepted
         * it and the local entry has been updated.
         */
        void onVerifyDone(String action, String messageId);
    }

    /**
     * One request row. getView reads imageUrl, applicantName, recipientType, state, result,
     * groupName, verifyMessage and viewType, and the click handlers read id.
     */
    public static class ContactNewFriendStruct {
        public int viewType;
        public String id;
        public String imageUrl;
        public String applicantName;
        public int isSeller;
        public String userId;
        public String verifyMessage;
        public String groupId;
        public String groupName;
        public String result;
        public int recipientType;
        public int state;
    }

    private class ViewHolder {
        private ImageView adapter_contact_newfriends_avatar;
        private TextView adapter_contact_newfriends_name;
        private TextView adapter_contact_newfriends_message;
        private Button adapter_contact_newfriends_approve;
        private TextView adapter_contact_newfriends_reject;
        private TextView adapter_contact_newfriends_note;
    }
}
