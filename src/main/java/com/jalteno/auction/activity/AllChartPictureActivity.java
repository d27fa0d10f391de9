/*
 * Shows the chat's images in a grid, read from the serialized MsgListItem list passed as
 * msg_big_image_list. Tapping one opens the picture viewer with the tapped item and the full list.
 */
package com.jalteno.auction.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.jalteno.auction.R;
import com.jalteno.auction.activity.base.TActivity;
import com.jalteno.auction.adapter.MsgImageAdapter;
import com.jalteno.auction.utils.CommonTitle;
import com.jalteno.im.media.watch.WatchMessagePictureActivity;
import com.jalteno.im.session.model.MsgListItem;

import java.util.ArrayList;

public class AllChartPictureActivity extends TActivity {

	private GridView gridview;
	private ArrayList<MsgListItem> items;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_all_chart_picture);

		// The cast is unchecked. This one list backs both the adapter and the click handler, so a
		// grid position indexes it directly.
		items = (ArrayList<MsgListItem>) getIntent().getSerializableExtra("msg_big_image_list");

		initView();

		gridview = (GridView) findViewById(R.id.all_chart_picture_gv);
		gridview.setAdapter(new MsgImageAdapter(this, items));

		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Passes the item at the tapped position along with the whole list, so the viewer
				// receives the same list the grid shows.
				WatchMessagePictureActivity.start(AllChartPictureActivity.this, items.get(position), items, false);
			}
		});
	}

	private void initView() {
		CommonTitle commonTitle = new CommonTitle(this);
		commonTitle.setTitle("聊天图片");
		commonTitle.setLeftButton(R.drawable.title_icon_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
