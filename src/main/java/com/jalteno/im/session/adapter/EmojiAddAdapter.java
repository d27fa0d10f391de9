/*
 * Drives a grid for managing saved emoji images, reading shared static state in
 * GifEmojiParserUtil, where pathList orders the cells and pathDelMapList marks which paths are
 * selected for deletion. setEditable switches between browse mode, which adds one trailing "add"
 * cell, and edit mode, which shows checkboxes and updates the count and delete-button text views.
 * Tapping a checkbox toggles the map entry and re-runs setEditable to refresh those labels. The
 * delete button asks for confirmation, then removes the selected entries and their files, rebuilds
 * pathList from the remaining keys and returns to browse mode.
 */
package com.jalteno.im.session.adapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalteno.auction.R;
import com.jalteno.auction.utils.GifUtils;
import com.jalteno.auction.utils.LogUtil;
import com.jalteno.im.session.emoji.GifEmojiParserUtil;
import com.jalteno.im.sys.ScreenUtil;

import java.io.File;
import java.util.Iterator;

/*****************************************
 * 类描述  ：表情管理的适配器
 *****************************************/
public class EmojiAddAdapter extends BaseAdapter {
    private boolean isEdit = false;
    private Context mContext;
    private GridView gridView;
    /**
     * Each cell is a square one fifth of the display width, so five cells fill a row that wide.
     */
    private int width = ScreenUtil.getDisplayWidth() / 5;
    /**
     * Stays 0 until setEditable is first called, so the grid shows nothing before then.
     */
    private int count = 0;
    private EmojiAddSetCancelLisener emojiAddSetCancelLisener;
    private TextView emojiAddDelAmount;
    private TextView emojiAddDelBtn;

    public EmojiAddAdapter(Context context, GridView gridView, TextView emojiAddDelAmount, TextView emojiAddDelBtn) {
        this.mContext = context;
        this.gridView = gridView;
        this.emojiAddDelAmount = emojiAddDelAmount;
        this.emojiAddDelBtn = emojiAddDelBtn;
    }

    public interface EmojiAddSetCancelLisener {
        public void setMenuCancel();
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Object getItem(int position) {
        // Positions past the emoji paths, such as the trailing add cell in browse mode, yield
        // null.
        if (position < GifEmojiParserUtil.getDisplayCount())
            return GifEmojiParserUtil.pathList.get(position);
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // In browse mode the last position (count - 1, equal to the display count) is the add
        // cell; it is inflated fresh each time and never gets a ViewHolder tag.
        if (isEdit == false && position == (count - 1)) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_emoji_add_add_item, null);
        } else {
            ViewHolder viewHolder;
            if (null == convertView) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_emoji_add_image_item, null);
                viewHolder = new ViewHolder();
                viewHolder.emojiCheckBox = (CheckBox) convertView.findViewById(R.id.activity_emoji_add_image_item_checkbox);
                viewHolder.emojiImage = (ImageView) convertView.findViewById(R.id.activity_emoji_add_image_item_image);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
                // A recycled view that was the untagged add cell comes back with a null tag, so a
                // new image cell is inflated instead of reusing it.
                if (null == viewHolder) {
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_emoji_add_image_item, null);
                    viewHolder = new ViewHolder();
                    viewHolder.emojiCheckBox = (CheckBox) convertView.findViewById(R.id.activity_emoji_add_image_item_checkbox);
                    viewHolder.emojiImage = (ImageView) convertView.findViewById(R.id.activity_emoji_add_image_item_image);
                    convertView.setTag(viewHolder);
                }
            }
            if (isEdit == true) {
                // Boolean.TRUE.equals treats a path with no map entry (null) as unchecked.
                viewHolder.emojiCheckBox.setChecked(Boolean.TRUE.equals(GifEmojiParserUtil.pathDelMapList.get(GifEmojiParserUtil.pathList.get(position))));
                viewHolder.emojiCheckBox.setVisibility(View.VISIBLE);
                // Rebound on every bind so the listener captures this call's position, not the one
                // a recycled view was first built for.
                viewHolder.emojiCheckBox.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        refreshView(position);
                    }
                });
            } else {
                viewHolder.emojiCheckBox.setChecked(false);
                viewHolder.emojiCheckBox.setVisibility(View.GONE);
            }
            viewHolder.emojiImage.setImageDrawable(GifEmojiParserUtil.getDisplayDrawable(mContext, position));
        }
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(width, width);
        convertView.setLayoutParams(layoutParams);
        return convertView;
    }

    private void refreshView(int position) {
        // Converts the adapter position to a child index; with first visible position 6, position
        // 9 is child 3.
        int visiblePos = gridView.getFirstVisiblePosition();
        View view = gridView.getChildAt(position - visiblePos);
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        if (GifEmojiParserUtil.pathDelMapList.get(GifEmojiParserUtil.pathList.get(position))) {
            GifEmojiParserUtil.pathDelMapList.put(GifEmojiParserUtil.pathList.get(position), false);
            viewHolder.emojiCheckBox.setChecked(false);
            // Re-running setEditable with the unchanged mode refreshes the selected count and the
            // delete button's enabled state, then redraws the grid.
            setEditable(isEdit);
        } else {
            GifEmojiParserUtil.pathDelMapList.put(GifEmojiParserUtil.pathList.get(position), true);
            viewHolder.emojiCheckBox.setChecked(true);
            setEditable(isEdit);
        }
    }

    public void setEditable(boolean isEdit) {
        this.isEdit = isEdit;
        if (isEdit == false) {
            // One extra cell for the add entry; with 7 emojis count is 8 and position 7 is the add
            // cell.
            count = GifEmojiParserUtil.getDisplayCount() + 1;

            if (emojiAddSetCancelLisener != null)
                emojiAddSetCancelLisener.setMenuCancel();
        } else {
            count = GifEmojiParserUtil.getDisplayCount();
            emojiAddDelAmount.setText("共" + GifEmojiParserUtil.getDisplayCount() + "个");
            emojiAddDelBtn.setText("删除(" + getDelCount() + ")个");
            // The delete button stays disabled until at least one emoji is selected.
            if (getDelCount() < 1) {
                emojiAddDelBtn.setSelected(false);
                emojiAddDelBtn.setEnabled(false);
            } else {
                emojiAddDelBtn.setSelected(true);
                emojiAddDelBtn.setEnabled(true);
            }
            emojiAddDelBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    delEmoji();
                }
            });
        }
        notifyDataSetChanged();
    }

    /**
     * Counts entries whose flag is true; unselected paths stay in the map with false.
     */
    private int getDelCount() {
        int i = 0;
        for (String path : GifEmojiParserUtil.pathDelMapList.keySet()) {
            if (GifEmojiParserUtil.pathDelMapList.get(path))
                i = i + 1;
        }
        return i;
    }

    private void delEmoji() {
        // Deletion only starts from the positive button; the negative button just closes the
        // dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
                .setMessage("删除所选照片？")
                .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        delEmojiPath();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        Dialog dialog = builder.create();
        dialog.show();
    }

    private void delEmojiPath() {
        Iterator<String> iterator = GifEmojiParserUtil.pathDelMapList.keySet().iterator();
        while (iterator.hasNext()) {
            String path = iterator.next();
            if (GifEmojiParserUtil.pathDelMapList.get(path)) {
                // Removing through the iterator avoids a ConcurrentModificationException while
                // walking the key set.
                iterator.remove();
                File jpgFile = new File(path);
                if (path.contains(".gif")) {
                    // The companion file is looked up in the GifUtils gif directory under the file
                    // name with its last extension cut off; for a name a.gif.jpg that is a.gif.
                    File gifFile = new File(GifUtils.getInstance().getGifPath(), jpgFile.getName().substring(0, jpgFile.getName().lastIndexOf(".")));
                    LogUtil.i("jade", "file to delete: " + gifFile.getAbsolutePath());
                    if (gifFile.exists()) {
                        gifFile.delete();
                    }
                }
                if (jpgFile.exists()) {
                    jpgFile.delete();
                }
            }
        }
        // pathList is rebuilt from the remaining keys, so the cell order afterwards follows the
        // map's key iteration order.
        GifEmojiParserUtil.pathList.clear();
        Iterator<String> iterator1 = GifEmojiParserUtil.pathDelMapList.keySet().iterator();
        while (iterator1.hasNext()) {
            GifEmojiParserUtil.pathList.add(iterator1.next());
        }
        // Leaving edit mode recomputes count with the add cell and notifies the cancel listener.
        isEdit = false;
        setEditable(isEdit);
    }

    public void setEmojiAddSetCancelLisener(EmojiAddSetCancelLisener emojiAddSetCancelLisener) {
        this.emojiAddSetCancelLisener = emojiAddSetCancelLisener;
    }

    private class ViewHolder {
        private CheckBox emojiCheckBox;
        private ImageView emojiImage;
    }
}
