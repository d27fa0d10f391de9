/*
 * Fills one GIF page grid, starting at a global cell offset. Cell 0 is the add button and cell n
 * shows GifEmojiParserUtil image n - 1, so every count includes one extra cell.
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
 * 说明：动图 适配器
 */
public class GifEmojiAdapter extends BaseAdapter {
	 private Context context;
	    private int startIndex;
	    
	    public GifEmojiAdapter(Context mContext, int startIndex) {
	        context = mContext;
	        this.startIndex = startIndex;
	    }
	    
	    @Override
	    public int getCount() {
	        // Example: 10 images with startIndex 8 give min(10 - 8 + 1, 8) = 3 cells, which are
	        // global cells 8 to 10 and show images 7 to 9.
	        return Math.min(GifEmojiParserUtil.getDisplayCount() - startIndex + EmotionView.GIF_EMOJI_DEFAULT_AMOUNT, EmotionView.GIF_EMOJI_PER_PAGE);
	    }
	    
	    @Override
	    public Object getItem(int position) {
	        return null;
	    }
	    
	    @Override
	    public long getItemId(int position) {
	        // The global cell index that EmotionView passes to onGifEmojiSelected.
	        return startIndex + position;
	    }
	    
	    @SuppressLint({ "ViewHolder", "InflateParams" })
		@Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	        View view = LayoutInflater.from(context).inflate(R.layout.gif_emoji_item, null);
	        
	        ImageView emojiThumb = (ImageView) view.findViewById(R.id.imgEmoji);
	        int count = GifEmojiParserUtil.getDisplayCount() + EmotionView.GIF_EMOJI_DEFAULT_AMOUNT;
	        int index = startIndex + position;
	        // gif emoji add view
	        if (index == 0) {
	            emojiThumb.setBackgroundResource(R.drawable.emoji_add_view_selector);
	        } else if (index < count) {
	            // Subtracts one to skip the add cell.
	            ViewCompat.setBackground(emojiThumb, (GifEmojiParserUtil.getDisplayDrawable(context, index - 1)));
	        }
	        return view;
	    }
}
