/*
 * Fills a group settings grid in which member cells, each with avatar, display name and role
 * label, come first, followed by operation cells for adding members, toggling remove mode and
 * showing all members. canDelete and showEntrance choose the operation cells. Unless
 * showAllMembers is set, the grid is capped at MAX_SHOW_ITEM cells, and whatever the operations
 * leave goes to members. getCount recomputes showMemberCount, which getItem, getItemViewType and
 * getView then read, so they rely on getCount having run after the latest data change. Clicks
 * reach OnOperationListener as an operation code plus a member position, or -1 when no member is
 * involved.
 */
package com.jalteno.auction.adapter.group;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalteno.auction.R;
import com.jalteno.auction.model.GroupMember;
import com.jalteno.auction.utils.ImageLoadConfig;
import com.jalteno.auction.utils.NetworkUtils;
import com.jalteno.auction.utils.ToastUtil;
import com.jalteno.auction.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class GroupSetMemberGidAdapter extends BaseAdapter {

	/**
	 * Operation codes: stored in operates, returned by getItem for operation cells and passed as
	 * op to onOpreate.
	 */
	public static final int ADD_MEMBER = 100;
	public static final int DEL_MEMBER = 101;
	public static final int SHOW_ALL = 102;
	
	private static final int MAX_SHOW_ITEM = 8; //GridView最多显示的Item数目
	
	public static final int TYPE_MEMBER = 0; // 成员类型
	public static final int TYPE_OPERATE = 1; // 操作按钮
	
	private OnOperationListener mOpreateListenrer;
	
	private Context context;
	private List<GroupMember> mData;
	
	/**
	 * The order of this array is the order of the operation cells after the members.
	 */
	private int []operates; //记录最后的操作按钮类型
	private boolean showDelete = false;
	/**
	 * setAuthority replaces this in the constructor with 8 minus the operation count.
	 */
	private int showMemberCount = MAX_SHOW_ITEM - 2; //显示的成员头像数目	
	
	/**
	 * When false, member cells show the default avatar instead of loading the remote image.
	 */
	private boolean shouldLoadImage = true; //是否加载图片
	
	//是否显示全部群成员
	private boolean showAllMembers;	
	
	//用于控制显示查看群成员
	private boolean showEntrance;
	
	//用于显示“移除按钮”
	private boolean canDelete;	
	
	private String tid;	
	private View.OnClickListener onAllClickListener;

	public GroupSetMemberGidAdapter(Context context, String tid, List<GroupMember> mData, boolean showAllMembers, boolean canDelete, boolean showEntrance) {
		this.context = context;
		this.tid = tid;
		this.mData = mData;
		this.showAllMembers = showAllMembers;
		this.showEntrance = showEntrance;
		this.canDelete = canDelete;
		this.setAuthority(); 
		// Shared by every show-all cell: it leaves remove mode before reporting SHOW_ALL with
		// index -1.
		onAllClickListener = 	new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if(showDelete) {
						hideDelete();
					}
					if(null != mOpreateListenrer) {
						mOpreateListenrer.onOpreate(GroupSetMemberGidAdapter.SHOW_ALL, -1);
					}					
				}
			};
	}
	
	/**
	 * For example, canDelete true and showEntrance false give [ADD_MEMBER, DEL_MEMBER], which
	 * leaves room for 6 members.
	 */
	private void setAuthority() {
		if(canDelete) {
			if(showEntrance) {
				operates = new int[]{ADD_MEMBER,DEL_MEMBER,SHOW_ALL};
			}else {
				operates = new int[]{ADD_MEMBER,DEL_MEMBER};
			}
		}else {
			if(showEntrance) {
				operates = new int[]{ADD_MEMBER,SHOW_ALL};
			}else {
				operates = new int[]{ADD_MEMBER};
			}
		}
		showMemberCount = MAX_SHOW_ITEM - operates.length;
	}
	
	public boolean getShouldLoadImage() {
		return shouldLoadImage;
	}
	
	public void setShouldLoadImage(boolean shouldLoadImage) {
		this.shouldLoadImage = shouldLoadImage;
	}
	
	public void setOnOperationListener(OnOperationListener listener) {
		mOpreateListenrer = listener;
	}
	
	public void updateData(List<GroupMember> members) {
		this.mData = members;
		// Resets the cap because getCount may have lowered showMemberCount to an earlier, shorter
		// list. For example, with three operations, 3 members leave it at 3. Without this reset,
		// new data of 10 members would still show 3 instead of 5.
		showMemberCount = MAX_SHOW_ITEM - operates.length;
		notifyDataSetChanged();
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	private void showDelete() {
		showDelete = true;
		notifyDataSetChanged();
	}

	public void hideDelete() {
		showDelete = false;
		notifyDataSetChanged();
	}

	public boolean getShowDelete() {
		return showDelete;
	}

	@Override
	public int getCount() {		
		// Full mode shows every member. Otherwise three operations with 12 members give 5 + 3 = 8
		// cells, and with 2 members give 2 + 3 = 5.
		if (showAllMembers) {
			showMemberCount = mData.size();			
		}else {
			//取最小值，更新showMemberCount
			showMemberCount = Math.min(mData.size(), showMemberCount);
		}
		return showMemberCount + operates.length;
	}

	@Override
	public Object getItem(int position) {
		// Members come first, so a position below showMemberCount is also the mData index. Later
		// positions map into operates by offset and return a boxed Integer code.
		return position < showMemberCount ? mData.get(position) : operates[position - showMemberCount];
	}

	@Override
	public int getItemViewType(int position) {
		return position < showMemberCount ? TYPE_MEMBER : TYPE_OPERATE;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private void getMemberViewHolder(final int position, ViewHolder holder) {
		String imageUrl = mData.get(position).getFavicon_url();		
		if(Utils.isImgUrlValid(imageUrl) && shouldLoadImage) {	
			ImageLoader.getInstance().displayImage(NetworkUtils.getImageUrl(imageUrl), holder.view_group_set_member_avatar,ImageLoadConfig.INSTANCE.getPersonImageOptions());
		}else {//默认用户头像
			holder.view_group_set_member_avatar.setImageResource(R.drawable.default_user);
		}
		
		String remark = mData.get(position).getRemark();
		// A remark that is null, empty or the literal text "null" counts as absent, and the
		// member's name is shown instead.
		if(null == remark || remark.equals("null") || remark.length() == 0) {
			holder.view_group_set_member_name.setText(mData.get(position).getName());
		}else {
			holder.view_group_set_member_name.setText(remark);
		}
		
		int identity = mData.get(position).getIdentity();
		// Identity 1 gets the admin label and 2 the creator label. Other members get INVISIBLE,
		// which still keeps the label's space in the layout.
		if(identity==1 || identity==2) {
			holder.view_group_set_member_label.setVisibility(View.VISIBLE);
			if(identity == 1) {
				holder.view_group_set_member_label.setText(R.string.group_admin);
			}else if(identity == 2) {
				holder.view_group_set_member_label.setText(R.string.group_creator);
			}
		}else {
			holder.view_group_set_member_label.setVisibility(View.INVISIBLE);
		}
		
		/*
		 *当显示移除按钮时，除了群主和管理员，其他成员均显示移除按钮
		 *不显示移除按钮时，隐藏所有item(ImageView显示为GONE)的移除按钮
		 */
		if(showDelete && identity!=2 && identity!=1) {
			holder.view_group_set_member_delete.setVisibility(View.VISIBLE);
			// The listener is re-attached on each bind, so the captured position matches the
			// member now shown.
			holder.view_group_set_member_delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(null != mOpreateListenrer){
						mOpreateListenrer.onOpreate(DEL_MEMBER, position);
					}
				}
			});
		}else {
			holder.view_group_set_member_delete.setVisibility(View.GONE);
		}
	}

	private void getOperateViewHolder(final int position, ViewHolder holder) {
		// getItem returns the boxed operation code for positions past the members.
		int operate = (Integer) getItem(position);
		
		switch (operate) {
		case ADD_MEMBER:
			holder.view_group_set_member_avatar.setImageResource(R.drawable.group_member_add);
			holder.view_group_set_member_avatar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// At 500 or more members the add is refused with a toast, and no callback is
					// made.
					if(mData.size() >= 500){
						//群内超过最大群员数目，禁止添加
						ToastUtil.showToast(context, "该群已满员");
					}else {
						//点击添加后，取消移除成员显示
						if (showDelete) {
							hideDelete();
						}
						if (null != mOpreateListenrer) {
							mOpreateListenrer.onOpreate(
									GroupSetMemberGidAdapter.ADD_MEMBER, -1);
						}
					}
				}
			});
			break;

		case DEL_MEMBER:
			holder.view_group_set_member_avatar.setImageResource(R.drawable.group_member_delete);
			holder.view_group_set_member_avatar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// notifyDataSetChanged inside showDelete and hideDelete redraws the member
					// cells, so their remove badges appear or disappear.
					if (showDelete) {
						hideDelete();
					} else {
						showDelete();
					}
				}
			});
			break;
			
		case SHOW_ALL:
			holder.view_group_set_member_avatar.setImageResource(R.drawable.group_set_member_all);
			holder.view_group_set_member_avatar.setOnClickListener(onAllClickListener);			
			break;

		default:
			break;
		}
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		ViewHolder holder = null;
		// Both cell types inflate the same layout, so one holder shape serves both and a recycled
		// view of either type can be rebound.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.view_group_set_member, null);
			holder.view_group_set_member_avatar = (ImageView) convertView
					.findViewById(R.id.view_group_set_member_avatar);
			holder.view_group_set_member_name = (TextView) convertView
					.findViewById(R.id.view_group_set_member_name);
			holder.view_group_set_member_label = (TextView) convertView
					.findViewById(R.id.view_group_set_member_label);		
			holder.view_group_set_member_delete = (ImageView) convertView
					.findViewById(R.id.view_group_set_member_delete);	
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
				
		if (type == TYPE_MEMBER) {
			getMemberViewHolder(position,holder);
		} else {
			getOperateViewHolder(position,holder);
		}
		
		return convertView;
	}
	
	/**
	 * op is one of ADD_MEMBER, DEL_MEMBER or SHOW_ALL. index is a member position for DEL_MEMBER
	 * and -1 for the others.
	 */
	public interface OnOperationListener {
		 void onOpreate(int op ,int index);
	}

	private class ViewHolder {
		private ImageView view_group_set_member_avatar;
		private TextView view_group_set_member_name;
		private TextView view_group_set_member_label;
		private ImageView view_group_set_member_delete;		
	}
	
}
