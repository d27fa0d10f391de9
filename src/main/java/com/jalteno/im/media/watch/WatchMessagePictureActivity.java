/*
 * Reads the tapped message and the full list from the intent, builds one zoomable page per list
 * entry in a ViewPager and keeps the counter in step with the selected page. Each created page is
 * recorded in pages by position until the pager destroys it. When the IM service reports a message
 * status change, the observer finds the matching entry. If that entry's page is live and the
 * original file now exists, it copies the new attachment in and reloads that page. The observer is
 * registered in onCreate and removed in onDestroy, so the two calls must stay paired.
 */
package com.jalteno.im.media.watch;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalteno.auction.R;
import com.jalteno.auction.activity.AllChartPictureActivity;
import com.jalteno.auction.activity.base.TActivity;
import com.jalteno.im.session.model.MsgListItem;
import com.jalteno.im.ui.ImageGestureListener;
import com.jalteno.im.ui.MultiTouchZoomableImageView;
import com.jalteno.im.util.file.AttachmentStore;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Pages through the picture messages of a chat, full screen and zoomable, starting at the one
 * tapped. A picture not yet downloaded shows its thumbnail while the original is fetched. A tap
 * closes the screen. With showAll, "全部图片" opens the grid of all of them.
 */
public class WatchMessagePictureActivity extends TActivity {

    /**
     * Extra keys shared by start and onCreate; the item and the list travel as Serializable
     * extras.
     */
    private static final String EXTRA_ITEM = "msg_item";
    private static final String EXTRA_LIST = "msg_list";
    private static final String EXTRA_SHOW_ALL = "show_all";

    private ArrayList<MsgListItem> items;

    /**
     * Live pages keyed by pager position: filled in instantiateItem and emptied in destroyItem, so
     * statusObserver only reloads pages the pager still holds.
     */
    private final SparseArray<MultiTouchZoomableImageView> pages = new SparseArray<MultiTouchZoomableImageView>();

    private TextView indexText;

    /**
     * This overload shows the all-pictures button.
     */
    public static void start(Context context, MsgListItem item, ArrayList<MsgListItem> items) {
        start(context, item, items, true);
    }

    public static void start(Context context, MsgListItem item, ArrayList<MsgListItem> items, boolean showAll) {
        Intent intent = new Intent(context, WatchMessagePictureActivity.class);
        intent.putExtra(EXTRA_ITEM, item);
        intent.putExtra(EXTRA_LIST, items);
        intent.putExtra(EXTRA_SHOW_ALL, showAll);
        context.startActivity(intent);
    }

    /**
     * The list extra comes back as a plain Serializable, so the cast to ArrayList<MsgListItem> is
     * unchecked.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_watch_message_picture);
        MsgListItem item = (MsgListItem) getIntent().getSerializableExtra(EXTRA_ITEM);
        items = (ArrayList<MsgListItem>) getIntent().getSerializableExtra(EXTRA_LIST);
        indexText = (TextView) findViewById(R.id.watch_picture_index);

        View all = findViewById(R.id.watch_picture_all);
        // Defaults to true, so an intent without the flag still shows the button.
        if (getIntent().getBooleanExtra(EXTRA_SHOW_ALL, true)) {
            all.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(WatchMessagePictureActivity.this, AllChartPictureActivity.class);
                    intent.putExtra("msg_big_image_list", items);
                    startActivity(intent);
                    // Finishes so the grid replaces this screen instead of stacking over it.
                    finish();
                }
            });
        } else {
            all.setVisibility(View.GONE);
        }

        ViewPager viewPager = (ViewPager) findViewById(R.id.watch_picture_view_pager);
        viewPager.setAdapter(new PicturePagerAdapter());
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex(position);
            }
        });
        // indexOf gives -1 when the tapped message is not in the list, and Math.max then opens the
        // first page. Example: a list of 5 with no match opens page 0 and shows "1/5".
        int current = indexOf(item.getMessage());
        // false jumps straight to the page without the slide animation.
        viewPager.setCurrentItem(Math.max(current, 0), false);
        // Sets the counter for the opening page without depending on the page-change listener.
        showIndex(Math.max(current, 0));
        NIMClient.getService(MsgServiceObserve.class).observeMsgStatus(statusObserver, true);
    }

    @Override
    protected void onDestroy() {
        NIMClient.getService(MsgServiceObserve.class).observeMsgStatus(statusObserver, false);
        super.onDestroy();
    }

    private void showIndex(int position) {
        // The counter is one-based: position 2 of a 7-item list reads "3/7".
        indexText.setText((position + 1) + "/" + items.size());
    }

    private int indexOf(IMMessage message) {
        for (int i = 0; i < items.size(); i++) {
            // isTheSame compares messages as the IM library defines it, so the updated message
            // object the observer receives still finds its entry.
            if (items.get(i).getMessage().isTheSame(message)) {
                return i;
            }
        }
        // -1 means no entry, so callers must check it before indexing items.
        return -1;
    }

    /**
     * Shows the original when it is on the device, else the thumbnail and asks for the original.
     */
    private void loadPicture(int position, MultiTouchZoomableImageView imageView) {
        IMMessage message = items.get(position).getMessage();
        ImageAttachment attachment = (ImageAttachment) message.getAttachment();
        String path = attachment.getPath();
        // When the original is missing, a download of the original is requested (the thumb flag is
        // false) and the thumbnail is shown meanwhile. statusObserver swaps in the original once
        // the file exists.
        if (!AttachmentStore.isFileExist(path)) {
            NIMClient.getService(MsgService.class).downloadAttachment(message, false);
            path = attachment.getThumbPath();
        }
        // Checked again because the thumbnail may be missing too; then the default picture shows.
        if (AttachmentStore.isFileExist(path)) {
            ImageLoader.getInstance().displayImage("file://" + path, imageView);
        } else {
            imageView.setImageResource(R.drawable.default_img);
        }
    }

    private final Observer<IMMessage> statusObserver = new Observer<IMMessage>() {
        @Override
        public void onEvent(IMMessage message) {
            // For a message not in this list indexOf gives -1, pages.get(-1) gives null, and the
            // check below skips it.
            int position = indexOf(message);
            MultiTouchZoomableImageView page = pages.get(position);
            // Reloads only once the original file exists; a status change without it leaves the
            // thumbnail in place.
            if (page != null && AttachmentStore.isFileExist(((ImageAttachment) message.getAttachment()).getPath())) {
                // Stores the updated attachment on the list's own message so loadPicture reads the
                // new path.
                items.get(position).getMessage().setAttachment(message.getAttachment());
                loadPicture(position, page);
            }
        }
    };

    private class PicturePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so identity is the match.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            MultiTouchZoomableImageView imageView = new MultiTouchZoomableImageView(WatchMessagePictureActivity.this);
            // Only a downward fling and a confirmed single tap react, and both close the screen.
            imageView.setImageGestureListener(new ImageGestureListener() {
                @Override
                public void onImageGestureFlingRight() {
                }

                @Override
                public void onImageGestureFlingLeft() {
                }

                @Override
                public void onImageGestureFlingDown() {
                    finish();
                }

                @Override
                public void onImageGestureLongPress() {
                }

                @Override
                public void onImageGestureSingleTapConfirmed() {
                    finish();
                }
            });
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Recorded before loading so a later status event can find this page.
            pages.put(position, imageView);
            loadPicture(position, imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
            // Dropped here so the observer never loads into a removed view.
            pages.remove(position);
        }
    }
}
