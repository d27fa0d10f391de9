package com.jalteno.auction.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalteno.auction.R;
import com.jalteno.auction.utils.ImageLoadConfig;
import com.jalteno.auction.utils.LogUtil;
import com.jalteno.auction.utils.NetworkUtils;
import com.jalteno.auction.utils.Utils;
import com.jalteno.im.DemoCache;
import com.jalteno.im.session.emoji.Str2ImageUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Conversation rows built from maps keyed name, session_type, abs_remind, content, time,
 * auction_image and unread_messages.
 */
public class AuctionGroupAdapter extends BaseAdapter {

	private List<Map<String, Object>> mList;

    private static final int CHAT_MASSAGE = 1;
    private static final int NOTIFY_MASSAGE = 0;
    private static final int UNREAD_MESSAGE_VISIBLE_MAX = 99;

    private DisplayImageOptions mGroupOptions = ImageLoadConfig.INSTANCE.getGroupImageOptions();

	public AuctionGroupAdapter(List<Map<String, Object>> list) {
		this.mList = list;
	}

	public void updateData(List<Map<String, Object>> list) {
		this.mList = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList == null ? null : mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.fragment_auctiongroup_item, null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.name);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.icon = (CircleImageView) convertView
					.findViewById(R.id.auction_image);
			holder.nesNum = (TextView) convertView
					.findViewById(R.id.unread_num);
			holder.qunic = convertView
					.findViewById(R.id.qunic);
			holder.remind = (TextView) convertView
					.findViewById(R.id.abs_remind);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Map<String, Object> map = mList.get(position);

		holder.title.setText((String) map.get("name"));

        // The group marker appears only when session_type is the String "Team".
        Object o = map.get("session_type");
        if(o instanceof String && "Team".equals(o)){
            holder.qunic.setVisibility(View.VISIBLE);
        }else{
            holder.qunic.setVisibility(View.GONE);
        }

        // Compared with the String "true", so a Boolean true in the map does not show the
        // reminder.
        if (map.containsKey("abs_remind") && map.get("abs_remind").equals("true")) {
            holder.remind.setVisibility(View.VISIBLE);
        } else {
            holder.remind.setVisibility(View.GONE);
        }

        String content;
        if (map.containsKey("content") && !TextUtils.isEmpty((String)map.get("content"))) {
            content = map.get("content").toString(); //显示最新消息
            if (content.contains("[文件]")) {
                LogUtil.i("jade", "AuctionGroupAdapter content: " + content);
                content = content.replace("[文件]", "[表情]");
                holder.content.setText(content);
            } else if (isEmotion(content)) {
                Str2ImageUtil.identifyFaceExpressionSmall(DemoCache.getContext(), holder.content, content, 0);
            } else {
                holder.content.setText(content);
            }
        }

        holder.time.setText((String)map.get("time"));

        Object auction_image = map.get("auction_image");

        int count = 0;
        if(map.containsKey("unread_messages")){
            // The value must be an Integer; any other type throws ClassCastException.
            count =  (Integer) map.get("unread_messages");
        }

        // A recycled view keeps its previous state, so visibility and border colour change only
        // when the state flips. Counts above 99 show "99+", e.g. 150 gives "99+".
        if (count <= 0) {
            if (holder.nesNum.getVisibility() == View.VISIBLE) {
                holder.nesNum.setVisibility(View.GONE);
                holder.icon.setBorderColor(0xffffff);
            }
        } else {
            if (holder.nesNum.getVisibility() != View.VISIBLE) {
                holder.nesNum.setVisibility(View.VISIBLE);
                holder.icon.setBorderColor(0x2697E6);
            }
            if (count > UNREAD_MESSAGE_VISIBLE_MAX) {
                holder.nesNum.setText("99+");
            } else {
                holder.nesNum.setText(String.valueOf(count));
            }
        }

		// An Integer is taken as a drawable resource id. A valid URL String is loaded remotely.
		// Anything else falls back to the default avatar.
		if (auction_image instanceof Integer) {
			holder.icon.setImageResource(((Integer)auction_image).intValue());
		} else if (auction_image instanceof String && Utils.isImgUrlValid((String) auction_image)) {
            ImageLoader.getInstance().displayImage(NetworkUtils.buildURL((String)auction_image, null), holder.icon, mGroupOptions);
		} else {
			holder.icon.setImageResource(R.drawable.default_user);
		}

		return convertView;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	/**
	 * Must return values below getViewTypeCount() (2): a String session_type gives 1, anything
	 * else gives 0.
	 */
	@Override
	public int getItemViewType(int position) {
		Object o = mList.get(position).get("session_type");
		if(o instanceof String){
			return CHAT_MASSAGE;
		}
		return NOTIFY_MASSAGE;
	}

	/**
	 * True when the text contains a bracketed word such as "[smile]", unless it equals "[通知消息]"
	 * exactly. Java's \w matches only ASCII letters, digits and underscore, so "[表情]" alone does
	 * not match.
	 */
	private boolean isEmotion(String text){
		boolean flag = false;
		if(text != null && !text.equals("[通知消息]")) {
			String regularExpression = "\\[\\w+\\]";
			Pattern p = Pattern.compile(regularExpression);
			Matcher m = p.matcher(text);
			if (m.find())
				flag = true;
		}
		return flag;
	}


    private static class ViewHolder {

		TextView title;

		TextView content;

		TextView time;

        CircleImageView icon;

		TextView nesNum;

		View qunic;

		TextView remind;

	}


}
