/*
 * Binds a list of auction maps to rows in a group-chat auction list. Each row shows a title, an
 * item count, a horizontal strip of goods, a status badge, a start time, a reminder toggle and a
 * share button. The constructor and updateData sort the maps by "state" and stamp every good with
 * the index of its row, which the image-tap handler later reads back. getView reads each row's
 * keys ("type", "state", "is_remind", "start_time", "good_list" and others), reuses cached views
 * through ViewHolder and rebinds the nested ImageAdapter on every call. The reminder toggle posts
 * to the server and writes the result back into the row map. Share loads the cover image before
 * offering a dialog.
 */
package com.jalteno.auction.adapter.group;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalteno.auction.R;
import com.jalteno.auction.activity.auctiondetail.AuctionDetailActivity;
import com.jalteno.auction.adapter.ImageAdapter;
import com.jalteno.auction.model.AuctionGoodGroupChat;
import com.jalteno.auction.utils.LogUtil;
import com.jalteno.auction.utils.NetworkUtils;
import com.jalteno.auction.utils.ShareUtils;
import com.jalteno.auction.utils.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The adapter has one over flag for every row, and rows are maps, not typed models. Each map must
 * hold a "good_list" of AuctionGoodGroupChat plus integer "type", "state" and "start_time" values,
 * or the casts in getView fail.
 */
public class GroupChatAuctionAdapter extends BaseAdapter {
    private OnItemClickListener mOnItemClickListener;
    private List<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();
    /**
     * Applies to every row at once. It switches every row to the ended layout and is passed on
     * with image taps.
     */
    private boolean IsOver;
    /**
     * SimpleDateFormat copies non-letter characters such as the Chinese suffix as literal text, so
     * the status label becomes part of the formatted time string.
     */
    private SimpleDateFormat startFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss 已结束");
    private SimpleDateFormat endFormat = new SimpleDateFormat(" yyyy-MM-dd HH:mm:ss 已开拍");
    /**
     * The embedded newline puts the date and the time on two lines in the preview layout and in
     * the share description.
     */
    private SimpleDateFormat startFormat2 = new SimpleDateFormat(" yyyy-MM-dd \n HH:mm:ss 开拍");
    /**
     * Overwritten with the current row's "type" at the start of each getView call. Only code run
     * during that call, not later click handlers, sees the right row's value.
     */
    private int type;
    private int state;
    private Context mContext;
    /**
     * The group id. It is forwarded to the detail screen and added to both share URLs.
     */
    private String receivedID;

    /**
     * Replaces the list reference instead of copying it, so Collections.sort reorders the caller's
     * own list. It does not call notifyDataSetChanged, so the list redraws only when the caller
     * triggers that.
     */
    public void updateData(List<Map<String, Object>> list, boolean isOver) {
        mData = list;
        Collections.sort(mData, new Mycomparator());
        for (int i = 0; i < mData.size(); i++) {
            // auction_order is rewritten after the sort, so it matches the sorted row index. Rows
            // with states [1, -1, 0] sort to [-1, 0, 1], and the goods of the former first map get
            // auction_order 2.
            List<AuctionGoodGroupChat> l = (List<AuctionGoodGroupChat>) mData.get(i).get("good_list");
            for (int k = 0; k < l.size(); k++) {
                l.get(k).auction_order = i;
            }
        }
        IsOver = isOver;
    }

    public GroupChatAuctionAdapter(List<Map<String, Object>> data, boolean isOver, Context context, String receivedID) {
        mData = data;

        // Collections.sort is stable, so rows with equal state keep the order the server sent them
        // in.
        Collections.sort(mData, new Mycomparator());

        for (int i = 0; i < mData.size(); i++) {
            List<AuctionGoodGroupChat> l = (List<AuctionGoodGroupChat>) mData.get(i).get("good_list");
            for (int k = 0; k < l.size(); k++) {
                l.get(k).auction_order = i;
            }
        }
        IsOver = isOver;
        mContext = context;
        this.receivedID = receivedID;

    }

    /**
     * Orders rows by ascending integer "state": -1 (paused) first, then 0 (in auction), then 1
     * (preview). The value goes through toString, so a "state" stored as either a String or an
     * Integer parses the same way.
     */
    class Mycomparator implements Comparator<Map<String, Object>> {

        @Override
        public int compare(Map<String, Object> lhs, Map<String, Object> rhs) {

            int r1 = Integer.parseInt(lhs.get("state").toString());
            int r2 = Integer.parseInt(rhs.get("state").toString());

            // Returns the comparison result without subtracting the two states, so no subtraction
            // result can overflow.
            return r1 < r2 ? -1 : (r1 > r2 ? 1 : 0);
        }
    }

    public void setOnItemClickListener(OnItemClickListener l) {
        mOnItemClickListener = l;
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
    public View getView(final int index, View convertView, ViewGroup parent) {
        LogUtil.i("mypostion", "getView+: " + index);
        final Context context = parent.getContext();
        final Map<String, Object> cur = mData.get(index);

        final List<AuctionGoodGroupChat> goodList = (List) cur.get("good_list");
        ViewHolder holder;
        // This must run before the inflation branch, because that branch chooses the initial image
        // list from it.
        type = (Integer) mData.get(index).get("type");
        if (convertView == null) {

            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_group_chat_auction, null);

            holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.group_chat_auction_count = (TextView) convertView.findViewById(R.id.group_chat_auction_count);

            holder.group_chat_auction_images = (RecyclerView) convertView.findViewById(R.id.group_chat_auction_images);
            holder.group_chat_auction_images.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            ImageAdapter imageAdapter;
            // Rows of type 1 show at most the first three goods: with 5 goods, subList(0, 3) shows
            // 3, and with 2 goods all 2 are shown.
            if (type == 1) {
                if (goodList.size() >= 3) {
                    imageAdapter = new ImageAdapter(goodList.subList(0, 3));
                } else {
                    imageAdapter = new ImageAdapter(goodList);
                }
            } else {
                imageAdapter = new ImageAdapter(goodList);
            }
            holder.group_chat_auction_images.setAdapter(imageAdapter);
            holder.group_chat_auction_alarm = (ImageView) convertView.findViewById(R.id.group_chat_auction_alarm);
            holder.group_chat_auction_alarm_tv = (TextView) convertView.findViewById(R.id.group_chat_auction_alarm_tv);

            int space = context.getResources().getDimensionPixelSize(R.dimen.preview_item_good_space);
            // Added only when the view is inflated, so the spacing is not added again each time a
            // recycled view is rebound.
            holder.group_chat_auction_images.addItemDecoration(new SpaceItemDecoration(space));
            // This listener is attached once per inflated view but serves whatever row the view
            // later shows. It therefore reads the row index from the clicked view's tag instead of
            // the captured index, which is fixed at inflation time.
            imageAdapter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int auction_position = (int) v.getTag(R.id.postion);
                    // Type 1 rows open the auction detail screen for the whole auction. Other
                    // types pass the tapped good and the ids of all goods in the row to the
                    // registered listener.
                    if ((int) mData.get(auction_position).get("type") == 1) {
                        AuctionDetailActivity.start(context, mData.get(auction_position).get("id") + "", receivedID);
                    } else {
                        ArrayList<String> arrayList = new ArrayList<>();
                        List<AuctionGoodGroupChat> l = (List) mData.get(auction_position).get("good_list");
                        for (int i = 0; i < l.size(); i++) {
                            arrayList.add(l.get(i).id + "");
                        }
                        // The tapped good's id, read from a second tag on the clicked view.
                        int goodID = (int) v.getTag(R.id.tag_first);

                        // setOnItemClickListener must have been called before an image in a row
                        // that is not type 1 is tapped, because the listener is used here without
                        // a null check.
                        mOnItemClickListener.onImgClickListener(IsOver, goodID, arrayList);
                    }
                    LogUtil.i("myposition", "onClick: auction_postion:" + auction_position);
                    LogUtil.i("myposition", "onClick: index:" + index);
                }
            });
            holder.ll_preview_reminder = (LinearLayout) convertView.findViewById(R.id.ll_preview_reminder);

            holder.group_chat_auction_time = (TextView) convertView.findViewById(R.id.group_chat_auction_time);

            holder.tv_share = (TextView) convertView.findViewById(R.id.tv_share);
            holder.ll_auction_status = (LinearLayout) convertView.findViewById(R.id.ll_auction_status);
            holder.tv_auction_status = (TextView) convertView.findViewById(R.id.tv_auction_status);

            holder.tv_margin = (TextView) convertView.findViewById(R.id.tv_margin);

            holder.group_chat_auction_end_time = (TextView) convertView.findViewById(R.id.group_chat_auction_end_time);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The margin text is kept INVISIBLE rather than GONE, so the row layout keeps its space.
        // The status container is removed entirely.
        if (type == 1) {
            holder.tv_margin.setVisibility(View.VISIBLE);
            holder.ll_auction_status.setVisibility(View.VISIBLE);
            // For ended lists the status is set to the blue ended badge here. The state branch
            // below runs only when the list is not over, so it does not overwrite this badge.
            if (IsOver) {
                holder.tv_auction_status.setText("已结束");
                holder.tv_auction_status.setTextColor(Color.parseColor("#2697e6"));
                holder.tv_auction_status.setBackgroundResource(R.drawable.bg_blue_oval);
            }
        } else {
            holder.tv_margin.setVisibility(View.INVISIBLE);
            holder.ll_auction_status.setVisibility(View.GONE);
        }

        if (IsOver) {
            holder.ll_preview_reminder.setVisibility(View.GONE);
            // Start times arrive in seconds. Multiplying by 1000L does the math in long:
            // 1,600,000,000 * 1000 would overflow an int, but as a long it is 1,600,000,000,000
            // ms.
            holder.group_chat_auction_end_time.setText(startFormat.format(new Date(((Integer) cur.get("start_time")) * 1000L)));
        } else {
            // The icon's activated state and its label are always set together, so the icon and
            // the text agree for recycled rows.
            if ((int) cur.get("is_remind") == 0) {
                holder.group_chat_auction_alarm.setActivated(false);
                holder.group_chat_auction_alarm_tv.setText("开拍提醒");
            } else {
                holder.group_chat_auction_alarm.setActivated(true);
                holder.group_chat_auction_alarm_tv.setText("已设提醒");
            }

            // A final copy of the holder, so the asynchronous response can update the label of the
            // row that was clicked.
            final ViewHolder h = holder;
            holder.group_chat_auction_alarm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    try {
                        // The value is read from the map when the tap happens, not when the row is
                        // bound. A second tap after a successful response therefore sends the
                        // opposite value.
                        final int r = (int) cur.get("is_remind");
                        JSONObject data = new JSONObject();
                        if (r == 0) {
                            data.put("is_remind", 1);
                        } else {
                            data.put("is_remind", 0);
                        }

                        data.put("auction_id", cur.get("id"));

                        // The map and the UI change only in onResponse. A failed request leaves
                        // both as they were and shows the network toast.
                        NetworkUtils.getInstance().newPostRequest(null, "auction/remind",
                                data, new NetworkUtils.AuctionJSONObjectHandler(context) {
                                    @Override
                                    public void onResponse(JSONObject jsonObject) {
                                        String res;
                                        if (r == 0) {
                                            v.setActivated(true);
                                            res = "开拍前会提醒您";
                                            h.group_chat_auction_alarm_tv.setText("已设提醒");
                                            // Writing the new value back into the row map keeps
                                            // later taps and later rebinds of this row consistent
                                            // with the server.
                                            cur.remove("is_remind");
                                            cur.put("is_remind", 1);
                                        } else {
                                            v.setActivated(false);
                                            res = "取消开拍提醒";
                                            h.group_chat_auction_alarm_tv.setText("开拍提醒");
                                            cur.remove("is_remind");
                                            cur.put("is_remind", 0);
                                        }
                                        ToastUtil.showToast(context, res);
                                    }

                                    @Override
                                    public void onFailure(int code, String error) {
                                        ToastUtil.showToast(context, "设置失败，请检查网络");
                                    }
                                });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            long time = System.currentTimeMillis();
            long start_times = ((Integer) cur.get("start_time")) * 1000L;
            state = (int) mData.get(index).get("state");
            LogUtil.i("newstate", "getView: " + state);
            // State 1 (preview) shows the reminder block and the two-line start time. States -1
            // and 0 hide the reminder and show the start time with the started suffix, and differ
            // only in the red badge text.
            if (state == 1) {
                holder.ll_preview_reminder.setVisibility(View.VISIBLE);
                holder.group_chat_auction_end_time.setVisibility(View.GONE);
                holder.group_chat_auction_time.setVisibility(View.VISIBLE);
                holder.group_chat_auction_time.setText(startFormat2.format(new Date(((Integer) cur.get("start_time")) * 1000L)));
                holder.tv_auction_status.setText("预展中");
                holder.tv_auction_status.setTextColor(Color.parseColor("#2697e6"));
                holder.tv_auction_status.setBackgroundResource(R.drawable.bg_blue_oval);
            } else if (state == -1) {
                holder.ll_preview_reminder.setVisibility(View.GONE);
                holder.group_chat_auction_end_time.setVisibility(View.VISIBLE);
                holder.group_chat_auction_time.setVisibility(View.GONE);
                holder.group_chat_auction_end_time.setText(endFormat.format(new Date(((Integer) cur.get("start_time")) * 1000L)));
                holder.tv_auction_status.setText("暂停中");
                holder.tv_auction_status.setTextColor(Color.parseColor("#f15353"));
                holder.tv_auction_status.setBackgroundResource(R.drawable.bg_red_oval);
            } else if (state == 0) {
                holder.ll_preview_reminder.setVisibility(View.GONE);
                holder.group_chat_auction_end_time.setVisibility(View.VISIBLE);
                holder.group_chat_auction_time.setVisibility(View.GONE);
                holder.group_chat_auction_end_time.setText(endFormat.format(new Date(((Integer) cur.get("start_time")) * 1000L)));
                holder.tv_auction_status.setText("拍卖中");
                holder.tv_auction_status.setTextColor(Color.parseColor("#f15353"));
                holder.tv_auction_status.setBackgroundResource(R.drawable.bg_red_oval);
            }

        }
        // A missing title shows as an empty string here, while share uses a fallback title
        // instead.
        if (cur.get("auction_title") == null) {
            holder.tv_title.setText("");
        } else {
            holder.tv_title.setText(cur.get("auction_title").toString());
        }
        holder.tv_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String url;
                String imageUrl;
                String title;
                String description;
                // Type 1 shares the cover image with a description made of the start time and the
                // first good's title. goodList.get(0) therefore needs at least one good in the
                // row.
                if ((Integer) cur.get("type") == 1) {
                    url = "https://www.auction-share.example/share/speToFriend.html?auction_id=" + cur.get("id") + "&group_id=" + receivedID;
                    imageUrl = (String) cur.get("front_cover");
                    if (cur.get("auction_title") == null) {
                        title = "暂无主题";
                    } else {
                        title = cur.get("auction_title").toString();
                    }
                    description = "开拍时间:" + startFormat2.format(new Date(((Integer) cur.get("start_time")) * 1000L)) +
                            "\n1号拍品:" + goodList.get(0).title.toString();

                } else {
                    // Other types share the "faviconUrl" image and the optional "introduction",
                    // with an empty description when that key is absent.
                    url = "https://www.auction-share.example/share/index.html?auction_id=" + cur.get("id") + "&group_id=" + receivedID;
                    imageUrl = (String) cur.get("faviconUrl");
                    if (cur.get("auction_title") == null) {
                        title = "暂无主题";
                    } else {
                        title = cur.get("auction_title").toString();
                    }
                    if (cur.containsKey("introduction")) {
                        description = (String) cur.get("introduction");
                    } else {
                        description = "";
                    }
                }
                final String finalUrl = url;
                final String finalTitle = title;
                final String finalDescription = description;

                // The share dialog appears only after the image has loaded, because the bitmap is
                // passed to the share call. If loading fails or is cancelled, the tap does nothing
                // visible.
                ImageLoader.getInstance().loadImage(NetworkUtils.buildURL(imageUrl, null), new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String s, View view, final Bitmap bitmap) {
                        String items[] = new String[]{"分享到微信好友", "分享到朋友圈"};

                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setTitle("提示");
                        builder.setIcon(R.drawable.app);
                        builder.setItems(items, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // The item index is passed through as the share target: 0 for the
                                // first dialog item and 1 for the second.
                                if (which == 0) {

                                    ShareUtils.shareToWx(context, 0, finalUrl, finalTitle, finalDescription, bitmap);

                                } else if (which == 1) {

                                    ShareUtils.shareToWx(context, 1, finalUrl, finalTitle, finalDescription, bitmap);
                                }
                            }
                        });
                        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.create().show();
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {

                    }
                });
            }
        });
        // Rebinds the strip to this row's goods and row index on every call, so a recycled
        // RecyclerView never keeps showing the previous row. It uses the same three-item limit for
        // type 1.
        if (type == 1) {
            if (goodList.size() >= 3) {
                ((ImageAdapter) holder.group_chat_auction_images.getAdapter()).updateData(goodList.subList(0, 3), index);
            } else {
                ((ImageAdapter) holder.group_chat_auction_images.getAdapter()).updateData(goodList, index);
            }
        } else {
            ((ImageAdapter) holder.group_chat_auction_images.getAdapter()).updateData(goodList, index);
        }

        ViewGroup.LayoutParams params = holder.group_chat_auction_images.getLayoutParams();
        // Converts 128 dp to pixels for the current screen. At density 2.0 this gives a strip
        // height of 256 px.
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 128.0f,
                parent.getContext().getResources().getDisplayMetrics());
        params.height = height;
        holder.group_chat_auction_images.setLayoutParams(params);
        // Shows the server's "number" value, not goodList.size(), so the count can differ from the
        // number of images shown.
        holder.group_chat_auction_count.setText("共" + cur.get("number") + "件");
        return convertView;
    }

    private View.OnClickListener mOnAlarmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mOnItemClickListener != null) {
                int auctionID = (int) v.getTag();
                mOnItemClickListener.onAlarmClickListener(v, auctionID, v.isActivated());
            }
        }
    };

    private View.OnClickListener mOnImgClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mOnItemClickListener != null && type != 1) {
                int auction_position = (int) v.getTag(R.id.postion);
                ArrayList<String> arrayList = new ArrayList<>();
                List<Pair<Integer, String>> l = (List) mData.get(auction_position).get("good_list");
                for (Pair<Integer, String> p : l) {
                    arrayList.add(String.valueOf(p.first));
                }
                int goodID = (int) v.getTag(R.id.tag_first);

                mOnItemClickListener.onImgClickListener(IsOver, goodID, arrayList);
            }
        }
    };

    /**
     * Callbacks to the host screen. onImgClickListener receives the over flag, the tapped good's
     * id and the string ids of every good in that row.
     */
    public interface OnItemClickListener {
        void onAlarmClickListener(View view, int auctionID, boolean alarmed);

        void onImgClickListener(boolean IsOver, int goodID, ArrayList auctionID);
    }

    /**
     * Caches the row's views on convertView's tag, so findViewById runs only when a row is
     * inflated.
     */
    static class ViewHolder {
        private TextView tv_title;
        private ImageView group_chat_auction_alarm;
        private TextView group_chat_auction_count;
        private TextView group_chat_auction_alarm_tv;
        private RecyclerView group_chat_auction_images;
        private TextView group_chat_auction_time;
        private LinearLayout ll_preview_reminder;
        private LinearLayout ll_auction_status;
        private TextView tv_share;
        private TextView tv_auction_status;
        private TextView tv_margin;
        private TextView group_chat_auction_end_time;
    }

    /**
     * Adds a left gap of space pixels to every item except adapter position 0, so gaps appear only
     * between items. With three items and space 8, the left offsets are 0, 8 and 8.
     */
    private class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        private int space;

        public SpaceItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);


            // getChildAdapterPosition can return NO_POSITION (-1) while an item is being removed.
            // That value is not 0, so such an item also gets the gap.
            if (parent.getChildAdapterPosition(view) != 0)
                outRect.left = space;

        }
    }
}
