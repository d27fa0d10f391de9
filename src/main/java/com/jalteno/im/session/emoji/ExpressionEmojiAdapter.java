/*
 * Fills one expression page grid from ExpressionEmojiParserUtil, starting at a global offset, with
 * a delete cell at the end. Item ids are global indexes, which EmotionView uses to look up the
 * text to send.
 */
package com.jalteno.im.session.emoji;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.jalteno.auction.R;
import com.jalteno.im.ui.ViewCompat;

/**
 * 
 * 说明：表情适配器
 */
public class ExpressionEmojiAdapter extends BaseAdapter {
    private Context context;
    private int startIndex;
    
    public ExpressionEmojiAdapter(Context mContext, int startIndex) {
    	context = mContext;
        this.startIndex = startIndex;
    }
    
    /**
     * Example: 60 emojis with startIndex 54 give min(60 - 54 + 1, 28) = 7 cells, six emojis plus
     * DEL.
     */
    @Override
    public int getCount() {
        // EXPRESSION_EMOJI_PER_PAGE(27) plus one slot for DEL
        return Math.min(ExpressionEmojiParserUtil.getDisplayCount() - startIndex + 1, EmotionView.EXPRESSION_EMOJI_PER_PAGE + 1);
    }
    
    @Override
    public Object getItem(int position) {
        return null;
    }
    
    @Override
    public long getItemId(int position) {
        // The global emoji index that EmotionView passes to getDisplayText.
        return startIndex + position;
    }
    
    @SuppressLint({ "ViewHolder", "InflateParams" })
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Inflates a new item on every call instead of reusing convertView.
        View view = LayoutInflater.from(context).inflate(R.layout.expression_emoji_item, null);
        ImageView emojiThumb = (ImageView) view.findViewById(R.id.imgEmoji);
        int count = ExpressionEmojiParserUtil.getDisplayCount();
        int index = startIndex + position;
        // the last slot of a full page, or the slot right after the last emoji, is DEL
        if (position == EmotionView.EXPRESSION_EMOJI_PER_PAGE || index == count) {
            emojiThumb.setBackgroundResource(R.drawable.emoji_del);
        } else if (index < count) {
        	// Cells inside the emoji range get that emoji's drawable from the parser.
        	ViewCompat.setBackground(emojiThumb, (ExpressionEmojiParserUtil.getDisplayDrawable(context, index)));
        }

        return view;
    }
}
