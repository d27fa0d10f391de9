/*
 * Binds coin records to list rows that show name, material, weight, face value and front and back
 * images. getView inflates a row once, fills a Holder and stores it as the view tag; on reuse it
 * takes the Holder back from the tag. Each call then sets the texts and starts image loads through
 * the shared ImageLoader instance. Image URLs pass through JudgeImageUrl.IntegerUrl and get a size
 * suffix unless they point at the no-image placeholder.
 */
package com.jalteno.auction.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalteno.auction.R;
import com.jalteno.auction.model.CirculateCoinStruct;
import com.jalteno.auction.utils.JudgeImageUrl;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class CirculateCoinAdapter extends BaseAdapter {
	private Context context;
	private List<CirculateCoinStruct> dataList;
	private int kind = 0;

	public CirculateCoinAdapter(Context context, List<CirculateCoinStruct> dataList, int kind) {
		this.context = context;
		this.dataList = dataList;
		this.kind = kind;
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(context)
					.inflate(R.layout.souvenir, null);
			holder.paper_money_afer49_item_title = (TextView) convertView.findViewById(R.id.paper_money_afer49_item_title);
			holder.paper_money_afer49_item_crownWord = (TextView) convertView.findViewById
					(R.id.paper_money_afer49_item_crownWord);
			holder.paper_money_afer49_item_number = (TextView) convertView.findViewById(R.id.paper_money_afer49_item_number);
			holder.paper_money_afer49_item_size = (TextView) convertView.findViewById(R.id.paper_money_afer49_item_size);
			holder.iv_circulate_front = (ImageView) convertView.findViewById(R.id.iv_circulate_front);
			holder.iv_circulate_back = (ImageView) convertView.findViewById(R.id.iv_circulate_back);

		} else {
			// This works because every returned view gets its Holder set as its tag at the end of
			// getView.
			holder = (Holder) convertView.getTag();
		}
		CirculateCoinStruct circulateCoinStruct = dataList.get(position);
		holder.paper_money_afer49_item_title.setText(circulateCoinStruct.name);
		holder.paper_money_afer49_item_crownWord.setText("材质： " + circulateCoinStruct.material);
		holder.paper_money_afer49_item_number.setText("重量： " + circulateCoinStruct.weight);
		holder.paper_money_afer49_item_size.setText("面值： " + circulateCoinStruct.value);
		// Built again on every call; the same placeholder is shown while loading, for an empty URI
		// and on failure, and results are cached in memory and on disk.
		DisplayImageOptions option = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.mipmap.baike_default_square)
				.showImageForEmptyUri(R.mipmap.baike_default_square)
				.showImageOnFail(R.mipmap.baike_default_square)
				.cacheInMemory(true).cacheOnDisk(true)
				.resetViewBeforeLoading(false).considerExifParams(true)
				.build();

		String front_url = JudgeImageUrl.IntegerUrl(circulateCoinStruct.frontImageUrl);
		String back_url = JudgeImageUrl.IntegerUrl(circulateCoinStruct.backImageUrl);
		// Placeholder URLs stay untouched; others get the size suffix, so "x/coin.jpg" becomes
		// "x/coin.jpg|300w_300h.png".
		if (!front_url.contains("NoImage.png")) {
			front_url = front_url + "|300w_300h.png";
		}
		if (!back_url.contains("NoImage.png")) {
			back_url = back_url + "|300w_300h.png";
		}

		// The images load asynchronously into the row's views, so getView returns before they
		// appear.
		ImageLoader.getInstance().displayImage(front_url, holder.iv_circulate_front, option);
		ImageLoader.getInstance().displayImage(back_url, holder.iv_circulate_back, option);


		// Set on both fresh and reused rows so the getTag branch always finds a Holder.
		convertView.setTag(holder);
		return convertView;
	}

	//优化Adapter
	static class Holder {
		/**
		 * Row views are looked up once per inflated row and reused through the view tag.
		 */
		TextView paper_money_afer49_item_title;
		TextView paper_money_afer49_item_crownWord;
		TextView paper_money_afer49_item_number;
		TextView paper_money_afer49_item_size;

		ImageView iv_circulate_front;
		ImageView iv_circulate_back;
	}

}
