/*
 * Lets a user build a goods or auction-lot entry: pick up to five photos from the gallery or
 * camera, write a description and enter a price and freight. The photo strip is backed by two
 * lists that move in step. One holds display entries and ends with a plus tile while fewer than
 * five photos exist, and the other holds the matching file paths. When a menu item is chosen, the
 * inputs are validated, the photos are uploaded one by one on a background task, and the filled
 * structure with the returned URLs goes to the OnSetItem delegate. The EXTRA_IS_GROUP_ADD argument
 * switches texts, description limits, price rules, menu and first-run guide dialog.
 */
package com.jalteno.auction.fragment;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalteno.auction.R;
import com.jalteno.auction.model.TransactionPublishItemStructure;
import com.jalteno.auction.model.UserModel;
import com.jalteno.auction.utils.BitmapUtils;
import com.jalteno.auction.utils.FileUtil;
import com.jalteno.auction.utils.ImageLoadConfig;
import com.jalteno.auction.utils.LogUtil;
import com.jalteno.auction.utils.ToastUtil;
import com.jalteno.auction.utils.Utils;
import com.jalteno.auction.utils.ViewUtils;
import com.jalteno.im.media.model.PhotoInfo;
import com.jalteno.im.sys.ScreenUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TransactionPublishFragment extends BaseFragment implements OnItemClickListener {
    private EditText mAuctionStartPrice;
    private EditText mFreightValue;
    private RecyclerView mImageGrid;
    private GoodImageAdapter mAdapter;
    /**
     * Local file paths of the chosen photos, in the same order as the photo entries at the front
     * of mSourceList, so an index into one is valid for the other.
     */
    private List<String> mImagePathList = new ArrayList<>();
    private static final int SELECT_FROM_GALLERY = 1;
    private static final int SELECT_FROM_CAMERA = 2;
    /**
     * Target path of the pending camera capture; it is kept across instance-state saves so the
     * result can still be matched if the fragment is rebuilt while the camera runs.
     */
    private String mFilePath;
    private PopupWindow mPop;
    private EditText editDescription;
    /**
     * Copied into the published structure as is; nothing shown in this class changes it from 0.
     */
    int firstIsCamera = 0;
    /**
     * The plus tile shown after the photos; its presence in mSourceList marks that more photos may
     * still be added.
     */
    private GoodSource mAddSource;
    private TextView mInputNumView, mInputNumMax;
    /**
     * Display entries for the photo strip: photo entries first, then mAddSource while fewer than
     * five photos are chosen.
     */
    private List<GoodSource> mSourceList = new ArrayList<>();
    private OnSetItem onSetItem;
    private TextView start_price_tv;
    private TextView description_title;
    private boolean isGroupAdd;        //判断是否为群组添加卖品。

    /**
     * 上传图片成功的消息质量
     */
    private static final int MSG_UPLOAD_IMG_SUCCESS = 1;
    private static final int MSG_UPLOAD_IMG_BEGIN = 0;

    private PrivateTransactionTask mPrivateTransactionTask;

    /**
     * Tallest root height seen so far, taken as the height with no soft keyboard shown.
     */
    private int maxHeight = 0;
    /**
     * Last root height handled, so a layout pass with an unchanged height does no work.
     */
    private int lastHeight = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable final ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_transaction_publish, container, false);
        // Restores the camera output path written in onSaveInstanceState, which onActivityResult
        // needs after a rebuild.
        if (savedInstanceState != null) {
            mFilePath = savedInstanceState.getString("file_path");
        }

        // 根据布局高度的变化（软键盘弹出与否）设置 editText Height
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int nowHeight = view.getHeight();   //获取当前的布局高度
                if (nowHeight > maxHeight) {
                    maxHeight = nowHeight;
                }
                if (nowHeight != lastHeight) {
                    lastHeight = nowHeight;
                    LogUtil.vincent("onGlobalLayout height:" + nowHeight);
                    // Shrink from the tallest height; a drop larger than status bar plus
                    // navigation bar is read as the keyboard being open. For example, with max
                    // 1800, now 1000 and bars of 63 and 126, dis is 800 > 189, so the box wraps
                    // its content; otherwise it returns to a fixed 188 dp.
                    int dis = maxHeight - nowHeight;
                    if (dis > ScreenUtil.getStatusBarHeight(getActivity()) + ScreenUtil.getNavBarHeight(getActivity())) {
                        ViewGroup.LayoutParams lp = editDescription.getLayoutParams();
                        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        editDescription.setLayoutParams(lp);
                        LogUtil.vincent("editDescription height WRAP_CONTENT");
                    } else {
                        ViewGroup.LayoutParams lp = editDescription.getLayoutParams();
                        lp.height = ScreenUtil.dip2px(188);
                        editDescription.setLayoutParams(lp);
                        LogUtil.vincent("editDescription height " + lp.height);
                    }
                }
            }
        });

        isGroupAdd = getArguments().getBoolean("EXTRA_IS_GROUP_ADD", false);

        mImageGrid = (RecyclerView) view.findViewById(R.id.publish_image_grid);
        // The strip starts with only the plus tile, so the first tap always opens the picture
        // source menu.
        mAddSource = new GoodSource();
        mAddSource.source = R.drawable.ic_plus_bordered;
        mSourceList.add(mAddSource);
        mAdapter = new GoodImageAdapter();
        mImageGrid.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(this);
        mImageGrid.setLayoutManager(new LinearLayoutManager(container.getContext(), LinearLayoutManager.HORIZONTAL, false));
        int space = getResources().getDimensionPixelSize(R.dimen.bubble_name_layout_margin_bottom);
        mImageGrid.addItemDecoration(new SpaceItemDecoration(space));

        mInputNumView = (TextView) view.findViewById(R.id.des_input_num);
        mInputNumMax = (TextView) view.findViewById(R.id.des_input_numMax);

        editDescription = (EditText) view.findViewById(R.id.transaction_publish_description);
        description_title = (TextView) view.findViewById(R.id.transaction_publish_description_title);
        mAuctionStartPrice = (EditText) view.findViewById(R.id.transaction_publish_value);
        mFreightValue = (EditText) view.findViewById(R.id.transaction_publish_transport);
        start_price_tv = (TextView) view.findViewById(R.id.start_price_tv);

        if (isGroupAdd) {
            description_title.setText("拍品描述");   //提示文字以及限制输入文字字数。
            editDescription.setHint("请详细描述此拍品");
            mInputNumMax.setText("/1000");
            start_price_tv.setText("起拍价");    //价格分类设置。
        } else {
            description_title.setText("物品描述");
            editDescription.setHint("请详细描述此物品，以免之后产生纠纷");
            mInputNumMax.setText("/50");
            start_price_tv.setText("价格");
        }

        editDescription.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only the non-group mode truncates, at 50 chars; setText fires this watcher again
                // with exactly 50 chars, which then falls to the else branch. Group mode only
                // updates the counter against its /1000 label.
                if (!isGroupAdd && s.length() > 50) {
                    ToastUtil.showToast(getActivity(), "你输入的字数已经超过了限制");
                    String ss = s.toString();
                    editDescription.setText(ss.subSequence(0, 50));
                    editDescription.setSelection(50);
                    mInputNumView.setText("50");
                } else {
                    mInputNumView.setText(String.valueOf(s.toString().length()));
                }
            }
        });

        //设置标题栏
        if (isGroupAdd) {
            setTitle(getString(R.string.publish_select_good));  //标题
            // Each guide dialog is shown once per mode; the flag is stored right after showing it,
            // so later visits skip it.
            if (!UserModel.getUserGuideDialgoFlage(getActivity(), "user_guide_publish_add_dialog")) {
                Utils.showUserPublishDialog(getActivity(), R.layout.user_guide_transaction_dialog); //弹窗
                UserModel.setUserGuideDialogFlage(true, getActivity(), "user_guide_publish_add_dialog");    //弹窗标志
            }
        } else {
            setTitle(getString(R.string.publish_auction)); //标题
            if (!UserModel.getUserGuideDialgoFlage(getActivity(), "user_guide_publish_dialog")) {
                Utils.showUserTransactionDialog(getActivity(), R.layout.user_guide_transaction_dialog); //弹窗
                UserModel.setUserGuideDialogFlage(true, getActivity(), "user_guide_publish_dialog");    //弹窗标志
            }
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("file_path", mFilePath);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        LogUtil.d("test", "onResume");
        super.onResume();
        // Options menu is requested on each resume, so the confirm or publish menu is created for
        // the current mode.
        this.setHasOptionsMenu(true);
        setShowBackIcon(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        if (isGroupAdd) {
            inflater.inflate(R.menu.menu_confirm, menu);
        } else {
            inflater.inflate(R.menu.menu_transaction_publish, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Runs for whichever menu item is chosen; checks stop at the first failure, so only one
        // toast shows, in order photos, description, then values.
        if (checkAuctionPics() && checkItemInfo() && checkValueValid()) {
            TransactionPublishItemStructure structure = new TransactionPublishItemStructure();
            // Empty price and freight fields are sent as "0" rather than as empty strings.
            if (!TextUtils.isEmpty(mAuctionStartPrice.getText().toString())) {
                structure.startPrice = mAuctionStartPrice.getText().toString();
            } else {
                structure.startPrice = "0";
            }
            if (!TextUtils.isEmpty(mFreightValue.getText().toString())) {
                structure.freight = mFreightValue.getText().toString();
            } else {
                structure.freight = "0";
            }
            // The structure refers to the same path list the strip edits, not to a separate list.
            structure.cameras = mImagePathList;
            structure.description = editDescription.getText().toString();
            structure.firstIsCamera = firstIsCamera;

            if (structure.cameras != null && structure.cameras.size() > 0) {
                structure.description = editDescription.getText().toString();
                showLoadLayer("正在上传图片");
                // Upload runs off the main thread; the loading layer shown just before is
                // dismissed in the task's onPostExecute.
                mPrivateTransactionTask = new PrivateTransactionTask(structure);
                mPrivateTransactionTask.execute((Void) null);
            } else {
                Intent in = new Intent();
                in.putExtra("good_structure", structure);
                getActivity().setResult(Activity.RESULT_OK, in);
                getActivity().finish();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    private boolean checkItemInfo() {
        if (editDescription.getText().length() == 0) {
            if (isGroupAdd) {
                ToastUtil.showToast(getActivity(), "请详细描述此拍品");
            } else {
                ToastUtil.showToast(getActivity(), "请详细描述此物品，以免之后产生纠纷");
            }
            return false;
        }
        return true;
    }

    /**
     * Group lots accept a start price of 0, while plain goods need a price above 0; an empty price
     * field passes the sign check in both modes.
     */
    private boolean checkValueValid() {
        if (isGroupAdd) {   //拍品
            if (!TextUtils.isEmpty(mAuctionStartPrice.getText().toString()) &&
                    parseValue(mAuctionStartPrice.getText().toString()) < 0) {
                ToastUtil.showToast(getActivity(), R.string.good_value_is_invalid);
                return false;
            }
        } else {  //物品
            if (!TextUtils.isEmpty(mAuctionStartPrice.getText().toString()) &&
                    parseValue(mAuctionStartPrice.getText().toString()) <= 0) {
                ToastUtil.showToast(getActivity(), R.string.good_value_is_invalid);
                return false;
            }
        }

        // Price may be at most MAX_PRICE and freight must be within 0..1000 inclusive. Either
        // violation shows a toast and returns false.
        if (!TextUtils.isEmpty(mAuctionStartPrice.getText().toString()) &&
                parseValue(mAuctionStartPrice.getText().toString()) > MAX_PRICE) {
            ToastUtil.showToast(getActivity(), "起拍价需小于一亿");
        } else if (!TextUtils.isEmpty(mFreightValue.getText().toString()) &&
                (parseValue(mFreightValue.getText().toString()) < 0 ||
                        parseValue(mFreightValue.getText().toString()) > 1000)) {
            ToastUtil.showToast(getActivity(), "请输入有效的拍品运费");
        } else {
            return true;
        }
        return false;
    }

    /**
     * Text that does not parse as an int is mapped to an extreme so range checks reject it. For
     * example, "-99999999999" gives Integer.MIN_VALUE and fails the < 0 check, while "12.5" or
     * "abc" give Integer.MAX_VALUE and fail the upper bound.
     */
    private static int parseValue(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return text.startsWith("-") ? Integer.MIN_VALUE : Integer.MAX_VALUE;
        }
    }

    private boolean checkAuctionPics() {
        if (mImagePathList.isEmpty()) {
            ToastUtil.showToast(getActivity(), "请添加至少一张拍品图片");
            return false;
        }
        return true;
    }

    /**
     * Receives the structure and uploaded URLs when the upload task finishes; with no delegate
     * set, the upload result is dropped after the loading layer closes.
     */
    public void setOnSetItemDelegate(OnSetItem onSetItem) {
        this.onSetItem = onSetItem;
    }

    @Override
    public void onItemClick(View view, int position) {
        GoodSource item = mSourceList.get(position);
        // The plus tile opens the picture source menu; any photo tile is removed on tap.
        if (item.type == GoodSource.TYPE_RES) {
            mPop = ViewUtils.createBottomSlideDarkWindow(getActivity().getWindow().getDecorView(),
                    R.layout.select_picture_layout, getActivity().getWindow(), null);
            View content = mPop.getContentView();
            TextView selectCamera = (TextView) content.findViewById(R.id.view_bottom_slid_camera);
            TextView selectPhoto = (TextView) content.findViewById(R.id.view_bottom_slid_gallery);
            TextView cancel = (TextView) content.findViewById(R.id.view_bottom_slid_cancel);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancelPopWindow();
                }
            });
            selectPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The gallery choice dismisses the menu at once, while the camera choice
                    // dismisses it only when the capture is actually started.
                    selectLocalImage();
                    cancelPopWindow();
                }
            });
            selectCamera.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectFromCamera();
                }
            });
        } else {
            // Same index is removed from both lists; this holds because the plus tile is always
            // last, so photo positions match path positions.
            mSourceList.remove(position);
            mImagePathList.remove(position);
            // Removing a photo from a full strip of five brings the plus tile back, for example 5
            // photos → 4 entries → tile re-added as the fifth.
            if (mSourceList.size() < 5 && !mSourceList.contains(mAddSource)) {
                mSourceList.add(mAddSource);
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onStart() {
        LogUtil.d("test", "onStart");
        super.onStart();
    }

    @Override
    public void onDestroyView() {
        LogUtil.d("test", "onDestroyView");
        super.onDestroyView();
    }

    @Override
    public void onStop() {
        // Dismisses any open picture menu so it is not left attached to a stopped screen.
        cancelPopWindow();
        super.onStop();
    }

    private void cancelPopWindow() {
        // mPop is cleared only when it was showing; a menu that was already hidden keeps its
        // reference.
        if (mPop != null && mPop.isShowing()) {
            mPop.dismiss();
            mPop = null;
        }
    }

    private void selectFromCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Cleared first so a failed file setup leaves no stale path from an earlier capture.
        mFilePath = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // File name is "IMG_" followed by the date and time to the second, so two captures in
            // the same second share a name.
            String imgName = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss").format(new Date(System.currentTimeMillis())).toString();
            File file = null;
            try {
                file = FileUtil.getInstance().getImgFilePath(imgName);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (file != null) {
                mFilePath = file.getAbsolutePath();
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
                startActivityForResult(intent, SELECT_FROM_CAMERA);
                cancelPopWindow();
            } else {
                ToastUtil.showToast(getActivity(), R.string.select_from_camera_failed_by_create_file_failed);
            }
        } else {
            ToastUtil.showToast(getActivity(), R.string.select_from_camera_failed_by_no_sdcard);
        }
    }

    private void selectLocalImage() {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(getActivity(), "com.jalteno.im.activity.PickImageActivity"));
        intent.putExtra("muti_select_mode", true);
        // The picker may return at most the free slots, for example 2 chosen photos → limit 3.
        intent.putExtra("muti_select_size_limit", 5 - mImagePathList.size());
        intent.putExtra("support_original", true);
        startActivityForResult(intent, SELECT_FROM_GALLERY);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // Results that are not RESULT_OK, such as a cancelled camera or picker, change
            // nothing.
            if (SELECT_FROM_CAMERA == requestCode) {
                mImagePathList.add(mFilePath);
                GoodSource good = new GoodSource();
                good.source = Uri.parse("file://" + mFilePath).toString();
                good.type = GoodSource.TYPE_FILE;
                // The new photo goes just before the plus tile; reaching six entries means five
                // photos plus the tile, so the tile is dropped.
                mSourceList.add(mSourceList.indexOf(mAddSource), good);
                if (mSourceList.size() == 6) {
                    mSourceList.remove(mAddSource);
                }
            } else {
                @SuppressWarnings("unchecked") List<PhotoInfo> photos =
                        (List<PhotoInfo>) data.getSerializableExtra("photo_list");
                // Tile is taken out, photos are appended, and the tile goes back only if fewer
                // than five photos remain, keeping it last.
                mSourceList.remove(mAddSource);
                GoodSource good;
                for (PhotoInfo info : photos) {
                    good = new GoodSource();
                    good.source = Uri.parse("file://" + info.getAbsolutePath()).toString();
                    good.type = GoodSource.TYPE_FILE;
                    mSourceList.add(good);
                    mImagePathList.add(info.getAbsolutePath());
                }
                if (mSourceList.size() < 5) {
                    mSourceList.add(mAddSource);
                }
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Updates the loading layer on the main thread; msg.arg1 is a zero-based image index shown
     * one-based, so arg1 0 reads as the first image.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_UPLOAD_IMG_SUCCESS:
                    cancelLoadLayer();
                    break;
                case MSG_UPLOAD_IMG_BEGIN:
                    showLoadLayer("正在上传第" + (msg.arg1 + 1) + "张图片");
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // cancel(true) may interrupt the upload; a cancelled AsyncTask calls onCancelled instead
        // of onPostExecute, so no toast or callback hits a destroyed fragment.
        if (mPrivateTransactionTask != null) {
            mPrivateTransactionTask.cancel(true);
        }
    }

    /**
     * Callback for a finished upload, receiving the filled structure and the list of uploaded
     * image URLs.
     */
    public interface OnSetItem {
        void onSetItem(TransactionPublishItemStructure struct, ArrayList<String> urls);
    }

    /**
     * Strip adapter over mSourceList; taps on the image view are routed through the adapter to the
     * fragment's onItemClick.
     */
    private class GoodImageAdapter extends RecyclerView.Adapter<GoodImageAdapter.ViewHolder> implements
            View.OnClickListener {
        private OnItemClickListener listener;

        public void setOnItemClickListener(OnItemClickListener l) {
            listener = l;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout
                    .publish_good_image_layout, null);
            return new ViewHolder(convertView);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            GoodSource item = (GoodSource) getItem(position);
            LogUtil.d("test", "onBindViewHolder,position = " + position);
            // The plus tile is a drawable resource id with no border, and photo tiles load their
            // file URI through ImageLoader with a stroke background.
            if (item.type == GoodSource.TYPE_RES) {
                holder.view.setImageResource((Integer) item.source);
                holder.view.setBackgroundResource(0);
            } else if (item.type == GoodSource.TYPE_FILE) {
                String path = (String) item.source;
                ImageLoader.getInstance().displayImage(path, holder.view, ImageLoadConfig.INSTANCE
                        .getDefaultGoodImageOptions());
                holder.view.setBackgroundResource(R.drawable.rectangle_stroke_80bababa);
            }
            // Tag carries the bound position, which onClick reads back to report the tapped index.
            holder.view.setTag(position);
        }

        public Object getItem(int position) {
            return mSourceList.get(position);

        }

        @Override
        public int getItemCount() {
            return mSourceList.size();
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                int position = (Integer) v.getTag();
                listener.onItemClick(v, position);
            }
        }

        /**
         * Each holder registers the adapter itself as click listener on its image view.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            ImageView view;

            public ViewHolder(View itemView) {
                super(itemView);
                view = (ImageView) itemView.findViewById(R.id.transaction_publish_image);
                view.setOnClickListener(GoodImageAdapter.this);
            }
        }
    }

    /**
     * One strip entry: for TYPE_RES, source is a drawable id (Integer); for TYPE_FILE, it is a
     * file URI string.
     */
    private class GoodSource {
        public static final int TYPE_RES = 0;
        public static final int TYPE_FILE = 1;

        Object source;
        int type;

        /**
         * Equality uses source only, ignoring type; indexOf, contains and remove(Object) find
         * mAddSource by its drawable id.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            GoodSource that = (GoodSource) o;

            return !(source != null ? !source.equals(that.source) : that.source != null);

        }

        @Override
        public int hashCode() {
            return source != null ? source.hashCode() : 0;
        }

        @Override
        public String toString() {
            return "GoodSource{" +
                    "source=" + source +
                    ", type=" + type +
                    '}';
        }
    }

    /**
     * Puts a left gap of space pixels before every item except the first, so items are spaced
     * without a leading margin.
     */
    private class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        private int space;

        public SpaceItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            if (parent.getChildAdapterPosition(view) != 0) {
                outRect.left = space;
            }
        }
    }

    /**
     * Uploads the structure's photo paths and hands the resulting URLs to the delegate on the main
     * thread.
     */
    private class PrivateTransactionTask extends AsyncTask<Void, Void, List<String>> {
        private TransactionPublishItemStructure structure;

        public PrivateTransactionTask(TransactionPublishItemStructure structure) {
            this.structure = structure;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected List<String> doInBackground(Void... params) {
            // Built as an ArrayList, which lets onPostExecute cast the result for the delegate.
            List<String> urlList = new ArrayList<String>();
            // Uploads run one after another; a path whose upload throws is logged and skipped, so
            // the list may hold fewer URLs than there are photos.
            for (String path : structure.cameras) {
                try {
                    String url = BitmapUtils.syncUploadBitmap(path);
                    // 上传失败时服务端返回以 "null" 结尾的地址
                    if (!url.equals("http://dev.shop.example/null")
                            && !url.equals("http://www.shop.example/null")) {
                        urlList.add(url);
                    }
                } catch (Exception e) {
                    LogUtil.e(TransactionPublishFragment.class.getName(), "Bitmap upload failed: " + path);
                }

            }
            return urlList;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(List<String> list) {
            super.onPostExecute(list);
            cancelLoadLayer();
            // Partial success still counts: any URL at all sends the structure on, and only an
            // empty list shows the failure toast.
            if (!list.isEmpty()) {
                if (onSetItem != null) {
                    onSetItem.onSetItem(structure, (ArrayList<String>) list);
                }
            } else {
                ToastUtil.showToast(getActivity(), "图片上传失败");
            }
        }
    }
}
