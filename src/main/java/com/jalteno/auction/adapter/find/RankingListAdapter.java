/*
 * Shows ranking entries as rows, each with a square image and a title. The image size is worked
 * out once from the screen width, so three images plus margins fit across. The same size is used
 * both for the ImageView's layout and as a width hint in the image URL.
 */
package com.jalteno.auction.adapter.find;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalteno.auction.R;
import com.jalteno.auction.model.Ranking;
import com.jalteno.auction.utils.ImageLoadConfig;
import com.jalteno.auction.utils.NetworkUtils;
import com.jalteno.im.sys.ScreenUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class RankingListAdapter extends BaseAdapter {
    private List<Ranking> rankings;
    private int width;

    public RankingListAdapter(List<Ranking> rankings) {
        this.rankings = rankings;
        // Screen width minus 42dp, split three ways. On a 1080-pixel screen where dip2px(42) gives
        // 126, this is (1080-126)/3 = 318 pixels.
        this.width = (ScreenUtil.getDisplayWidth() - ScreenUtil.dip2px(42.0F)) / 3;
    }

    @Override
    public int getCount() {
        return rankings.size();
    }

    @Override
    public Object getItem(int position) {
        return rankings.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.ranking_list_item, parent, false);
            ViewHolder viewHolder = new ViewHolder(convertView, width);
            convertView.setTag(viewHolder);
            // Square layout parameters are set only when the row is first created; reused rows
            // keep them.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width,
                    width);
            viewHolder.getImageView().setLayoutParams(layoutParams);
        }

        Ranking ranking = (Ranking) getItem(position);
        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        viewHolder.refresh(ranking);
        return convertView;
    }

    private static class ViewHolder {

        private ImageView imageView;
        private TextView textView;
        private int width;

        public ViewHolder(View view, int width) {
            imageView = (ImageView) view.findViewById(R.id.ranking_image);
            textView = (TextView) view.findViewById(R.id.ranking_text);
            this.width = width;
        }

        public ImageView getImageView() {
            return imageView;
        }

        public TextView getTextView() {
            return textView;
        }

        public void refresh(Ranking ranking) {
            // Swaps the host prefix and adds "@<width>w", such as "@318w", so the server sends an
            // image at the size the view shows it.
            ImageLoader.getInstance().displayImage
                    (NetworkUtils.getImageUrl(ranking.getImg()
                    .replace("http://storage.example/",
                            "http://images.example/") + "@" + width + "w"), imageView, ImageLoadConfig.INSTANCE.getRadiusGoodOptions());
            textView.setText(ranking.getTitle());
        }
    }
}
