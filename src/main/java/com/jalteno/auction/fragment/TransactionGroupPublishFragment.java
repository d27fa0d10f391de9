/*
 * Builds and submits an auction preview made of a theme, an introduction, a start time, one or
 * more target groups, an optional cover image and a list of goods. The START_FROM_MY_AUCTION
 * intent extra picks one of two modes. In create mode, goods and their picture URLs collect in the
 * parallel lists mItemList and mUploadList, and publishAuction sends them all in one request. In
 * edit mode, each added or deleted good and any new cover goes to the server at once, and goBack
 * saves the rest. Sub-screens return through onActivityResult by request code, and background
 * callbacks for added goods reach onHandleMessage through mHandler.
 */
package com.jalteno.auction.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.jalteno.auction.R;
import com.jalteno.auction.activity.ActivityEditAuctionIntroduce;
import com.jalteno.auction.activity.group.GroupPublishThemeActivity;
import com.jalteno.auction.activity.myuserinfo.MyUserInforPhoneActivity;
import com.jalteno.auction.activity.myuserinfo.MyUserinfoSetQuestionActivity;
import com.jalteno.auction.activity.transaction.TransactionPublishActivity;
import com.jalteno.auction.activity.transaction.TransactionPublishGroupChooseActivity;
import com.jalteno.auction.model.Account;
import com.jalteno.auction.model.TransactionPublishItemStructure;
import com.jalteno.auction.model.UserModel;
import com.jalteno.auction.service.LocalService;
import com.jalteno.auction.utils.BitmapUtils;
import com.jalteno.auction.utils.FileUtil;
import com.jalteno.auction.utils.LogUtil;
import com.jalteno.auction.utils.NetworkUtils;
import com.jalteno.auction.utils.NetworkUtils.AuctionJSONObjectHandler;
import com.jalteno.auction.utils.PhotoUtil;
import com.jalteno.auction.utils.ToastUtil;
import com.jalteno.auction.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the date-set callback for the start-date picker and as the click listener for the
 * "add" footer row of the goods list.
 */
public class TransactionGroupPublishFragment extends BaseFragment implements DatePickerDialog.OnDateSetListener,View.OnClickListener{
	/**
	 * Request codes routed in onActivityResult, together with 1001 (camera), 1002 (gallery) and
	 * REQUEST_CODE (new good); they must stay distinct from each other.
	 */
	private static final int SELECT_GROUP = 0;
    private static final int AUCTION_THEME = 4;
    private static final int AUCTION_INTRODUCE = 5;
    /**
     * Key used both to hand the current introduction to the editor screen and to read the edited
     * text back from its result.
     */
    public static final String EXTRA_AUCTION_INTRODUCE = "extra_auction_introduce";
    
    /**
     * Set by onBindLocal; onUnbindLocal stops its uploads before dropping it.
     */
    private LocalService mService;
    /**
     * Message codes handled in onHandleMessage; the add-good codes are sent from network callbacks
     * in addAuctionGoods.
     */
    private final int MSG_ADD_AUCTION_SUCCESS=1;
    private final int MSG_ADD_AUCTION_FAIL=2;
    private final int MSG_PUBLISH_AUCTION=3;
    private GoodAdapter mAdapter;
    private TextView mTimeText;
    private ListView mGoodListView;
    private TextView mGroupPublishTheme;
    private TextView mGroupPublishAlert;
    private TextView mGroupView;
    private TextView mCoverText;
    private TextView mAuctionIntroduceView;
    
    /**
     * Today's local midnight in milliseconds, computed once in onViewCreated; onDateSet rejects
     * any picked day whose midnight is earlier.
     */
    private long mCurrentDay;
    /**
     * Pixel size used as both width and height when decoding local thumbnails in GoodAdapter.
     */
    private int img_height;
    /**
     * Request code for the screen that creates a new good.
     */
    private final  int REQUEST_CODE= 49443;
    /**
     * Upper bound on goods; the add footer refuses to open the editor once mItemList reaches it.
     */
    private final int MAX_GOOD_NUM=50;

    /**
     * In create mode mItemList and mUploadList are index-aligned: the picture URLs of mItemList[i]
     * are mUploadList[i]. publishAuction reads both with the same index, and removeAuctionGoods
     * removes from both for local goods. Goods loaded from the intent in edit mode get no
     * mUploadList entry.
     */
    private List<String> mGroupList = new ArrayList<>();
    private List<String> groupChoosedList = new ArrayList<String>();
    private final List<TransactionPublishItemStructure> mItemList = new ArrayList<>();
    private List<ArrayList<String>> mUploadList = new ArrayList<ArrayList<String>>();

    /**
     * Goods passed in by the intent in edit mode; stays empty in create mode.
     * onOptionsItemSelected uses its emptiness to detect create mode, and addAuctionGoods skips
     * any structure it already contains.
     */
    private List<TransactionPublishItemStructure> originalItemList = new ArrayList<TransactionPublishItemStructure>();
    
    private Intent intent;
    /**
     * Value returned from onOptionsItemSelected; it becomes true after a failed validation and
     * stays true.
     */
    private boolean bool = false;
    /**
     * Cleared once the transaction-password prompt is shown; after that, a missing phone number
     * opens the phone screen directly instead of prompting first.
     */
    private boolean flag = true;
    /**
     * Last dialog created by showDialog; the positive listeners passed to showDialog dismiss it
     * through this field.
     */
    private AlertDialog dialog;
    String im_id;
    String auction_id;
    String is_share_to_show;
    /**
     * Start time as Unix seconds in string form, set only when a valid time is picked; null until
     * then, including in edit mode.
     */
    String mStartTime;
    private boolean isFromMyAuction = false;
    private String coverUrl;
    private String photoName;
    /**
     * Set by any RESULT_OK activity result, a valid time pick or a server-side good deletion; the
     * back-key listener and goBack use it to decide whether to prompt before leaving.
     */
    private boolean isModifed = false;
    /**
     * Good waiting for its server id; onHandleMessage stores the id on it and appends it to the
     * list when the add succeeds.
     */
    private TransactionPublishItemStructure add_structure;
    private final String EXTRA_PUBLISH_AUCTION = "EXTRA_PUBLISH_AUCTION";
    /**
     * Mirrors the promote checkbox in the second footer and is sent as "recommand" by
     * publishAuction.
     */
    private boolean mPromote = false;

    /**
     * In edit mode an unmodified screen just finishes. A modified one asks whether to save:
     * "positive" posts the update and finishes whether or not it succeeds, and "negative" finishes
     * without saving. Create mode falls through to the base behaviour.
     */
    @Override
    protected void goBack() {
	    if(intent.getBooleanExtra("START_FROM_MY_AUCTION", false)){
	        if(!isModifed){
	            getActivity().finish();
	        }else{
	            final AlertDialog dialog = new AlertDialog.Builder(getActivity())
	            .setView(R.layout.dialog_simple)
	            .setCancelable(true)
	            .show();
	            ((TextView)dialog.findViewById(R.id.dialog_simple_text)).setText("是否保存预展修改？");
	            dialog.findViewById(R.id.dialog_simple_positive)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            showLoadLayer("正在修改");
                            // Request body for auction/update.action; a start time is included
                            // only if the user picked one, because put with a null value removes
                            // the key.
                            JSONObject param = new JSONObject();
                            try {
                                param.put("auction_id", auction_id);
                                param.put("start_time", mStartTime);
                                param.put("auction_title", mGroupPublishTheme.getText().toString());

                                if(!TextUtils.isEmpty(mAuctionIntroduceView.getText().toString())){
                                    param.put("introduction", mAuctionIntroduceView.getText().toString());
                                }

                                // One group sends group_id and, via put(null), no group_ids;
                                // several groups send group_ids only; with no selection neither
                                // key is written.
                                if (groupChoosedList.size() == 1) {
                                    param.put("group_id", groupChoosedList.get(0));
                                    param.put("group_ids", null);
                                } else if (!groupChoosedList.isEmpty()) {
                                    JSONArray groupids = new JSONArray();
                                    for (String groupid : groupChoosedList) {
                                        groupids.put(groupid);
                                    }
                                    param.put("group_id", null);
                                    param.put("group_ids", groupids);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            NetworkUtils.getInstance().newPostRequest(null,
                                    "auction/update.action", param,
                                    new AuctionJSONObjectHandler(getActivity()) {
                                        @Override
                                        public void onResponse(
                                                JSONObject data)
                                                throws JSONException {
                                            // Both outcomes finish the activity, so a failed save
                                            // only leaves the failure toast.
                                            cancelLoadLayer();
                                            ToastUtil.showToast(getActivity(), "保存成功");
                                            getActivity().finish();
                                        }

                                        @Override
                                        public void onFailure(int code,
                                                String msg) {
                                            cancelLoadLayer();
                                            ToastUtil.showToast(getActivity(), "保存失败");
                                            getActivity().finish();
                                        }
                                    });
                        }
                    });
	            dialog.findViewById(R.id.dialog_simple_negative)
                    .setOnClickListener(new View.OnClickListener() {
                        
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            getActivity().finish();
                        }
                    });
	        }
	    }else{
	        super.goBack();
	    }
	}
	/**
	 * Reads the launching intent, wires every clickable row, and in edit mode pre-fills the fields
	 * and goods from intent extras before registering the date baseline and the one-time guide
	 * dialog.
	 */
	@Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Thumbnails are decoded square at this size in GoodAdapter.getView.
        img_height = getResources().getDimensionPixelSize(R.dimen.auction_good_img_height);
        intent = getActivity().getIntent();
        im_id = intent.getStringExtra("group_id");
        auction_id = intent.getStringExtra("auction_id");
        mTimeText = (TextView) view.findViewById(R.id.transaction_group_publish_time_text);
        mGroupPublishTheme = (TextView) view.findViewById(R.id.transaction_group_publish_theme_text);
        mGroupPublishAlert=(TextView) view.findViewById(R.id.preview_alert);
        mAuctionIntroduceView = (TextView) view.findViewById(R.id.acution_introduce_text);
        mGroupView = (TextView) view.findViewById(R.id.group_select_view);
        mCoverText = (TextView) view.findViewById(R.id.cover_select_text);
        mGoodListView = (ListView) view.findViewById(R.id.good_list_view);
        mGoodListView.setFooterDividersEnabled(false);
        // Add row reuses the good item layout with its delete and edit icons hidden; clicks go to
        // this fragment's onClick, which is the add handler.
        View addFootView = LayoutInflater.from(getActivity()).inflate(R.layout.item_transaction_group_item, null);
        ((TextView) addFootView.findViewById(R.id.item_transaction_group_title)).setText("去添加...");
        addFootView.findViewById(R.id.item_transaction_group_icon).setVisibility(View.INVISIBLE);
        addFootView.findViewById(R.id.item_transaction_group_edit).setVisibility(View.INVISIBLE);
        // Both footers are added before setAdapter, which ListView requires on older platform
        // versions.
        mGoodListView.addFooterView(addFootView);
        addFootView.setOnClickListener(this);
        View promoteFooter = LayoutInflater.from(getActivity()).inflate(
                R.layout.publish_good_list_view_promote_footer, mGoodListView, false);
        mGoodListView.addFooterView(promoteFooter);
        CheckBox promoteCheckBox = (CheckBox) promoteFooter.findViewById(R.id.promote);
        promoteCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mPromote = isChecked;
            }
        });
        mAdapter = new GoodAdapter();
        mGoodListView.setAdapter(mAdapter);
        // Edit mode: isFromMyAuction later routes new goods and covers straight to the server
        // instead of queuing them.
        if (intent.getBooleanExtra("START_FROM_MY_AUCTION", false)){
            isFromMyAuction = true;
            List<TransactionPublishItemStructure> list = intent.getParcelableArrayListExtra("good_structure");
            String theme = intent.getStringExtra("auction_title");
            String time = intent.getStringExtra("auction_time");
            String group = intent.getStringExtra("auction_group");
            // The introduction field is touched only when the extra exists; an empty value clears
            // it.
            if(intent.hasExtra("introduction")){
                String introduceStr = intent.getStringExtra("introduction");
                if(!TextUtils.isEmpty(introduceStr)){
                    mAuctionIntroduceView.setText(introduceStr);
                } else {
                    mAuctionIntroduceView.setText("");
                }
            }
            mGroupPublishTheme.setText(theme);
            mGroupView.setText(group);
            mTimeText.setText(time);

            // The intent's list is kept as originalItemList while its elements are copied into
            // mItemList, so deletions from mItemList leave originalItemList intact for the
            // contains check in addAuctionGoods.
            if (list != null) {
                originalItemList = list;
                for (int i = 0; i < list.size(); i++) {
                    mItemList.add(list.get(i));
                }
                resetItemViews();

            }
        }

        // Opens the theme editor with the current theme; the result arrives under AUCTION_THEME.
        View themeContainer = view.findViewById(R.id.transaction_group_publish_theme_container);
        themeContainer.setVisibility(View.VISIBLE);
        themeContainer.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 Intent intent=new Intent(getActivity(),GroupPublishThemeActivity.class);
                 if(mGroupPublishTheme.getText().toString()!=null){
                   intent.putExtra("theme", mGroupPublishTheme.getText().toString());
                 }
                 startActivityForResult(intent,AUCTION_THEME);
             }
        });
        
        // Opens the introduction editor, passing the current text only when non-empty; the result
        // arrives under AUCTION_INTRODUCE.
        View auctionIntroduce = view.findViewById(R.id.auction_introduce);
        auctionIntroduce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getActivity(), ActivityEditAuctionIntroduce.class);
                String introduceStr = mAuctionIntroduceView.getText().toString();
                if(!TextUtils.isEmpty(introduceStr)){
                    intent.putExtra(EXTRA_AUCTION_INTRODUCE, introduceStr);
                }
                startActivityForResult(intent,AUCTION_INTRODUCE);
            }
        });
        
        // Date picker opens on today; onDateSet validates the day and chains to the time picker.
        view.findViewById(R.id.transaction_group_publish_time_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar now = Calendar.getInstance();
                DatePickerDialog dialog = DatePickerDialog.newInstance(TransactionGroupPublishFragment.this,
                		now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
                dialog.show(TransactionGroupPublishFragment.this.getActivity().getFragmentManager(), "DatePicker");
            }
        });

        // Group chooser returns ids and names under SELECT_GROUP.
        view.findViewById(R.id.group_select_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), TransactionPublishGroupChooseActivity.class);
                startActivityForResult(intent, SELECT_GROUP);
            }
        });

        view.findViewById(R.id.cover_select_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initPhotoSelectorPopwindow(v);
            }
        });

        // Example: at 15:40 this holds today's 00:00 in ms, so choosing today passes onDateSet's
        // check while yesterday fails.
        final Calendar calendar = Calendar.getInstance();
        mCurrentDay = new GregorianCalendar(
                calendar.get(calendar.YEAR),
                calendar.get(calendar.MONTH),
                calendar.get(calendar.DAY_OF_MONTH)).getTime().getTime();

        // The guide dialog appears only the first time; the stored flag suppresses it afterwards.
        if(!UserModel.getUserGuideDialgoFlage(getActivity(),"user_guide_group_publish_dialog")){
            Utils.showUserPublishDialog(getActivity(), R.layout.user_guide_group_publish_dialog);
            UserModel.setUserGuideDialogFlage(true, getActivity(),"user_guide_group_publish_dialog");
        }

    }

    @Override
    protected void onBindLocal(LocalService service) {
        mService = service;
    }

    /**
     * Stops any uploads still running on the service before releasing the reference.
     */
    @Override
    protected void onUnbindLocal() {
        mService.stopUpload();
        mService = null;
    }

    /**
     * Title, menu and back-key listener are re-applied on each resume so they hold after returning
     * from sub-screens.
     */
    @Override
    public void onResume() {
        super.onResume();
        setTitle(getString(R.string.publish_preview));
        setHasOptionsMenu(true);
        setShowBackIcon(true);
        setOnKeyListener();
    }
    
    /**
     * Makes the root view focusable in touch mode so it receives the back key. On key-up with
     * unsaved changes, back is routed to goBack and consumed; otherwise false lets the default
     * back handling run.
     */
    public void setOnKeyListener(){
    	
        getView().setFocusableInTouchMode(true);//允许在触摸模式下获得焦点
        getView().requestFocus();//获取焦点
        getView().setOnKeyListener(new View.OnKeyListener(){
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event){
                if(event.getAction()==KeyEvent.ACTION_UP){
                    switch(keyCode){
                        case KeyEvent.KEYCODE_BACK://屏蔽返回键
                        	if(isModifed){
                        		goBack();
                        		return true;
                        	}
                            break;
                    }
                }
                return false;
            }
        });
    }

    /**
     * Create mode shows a confirm action and edit mode a delete action; onOptionsItemSelected
     * handles both ids.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu,MenuInflater inflater) {
    	super.onCreateOptionsMenu(menu, inflater);
        if(!intent.getBooleanExtra("START_FROM_MY_AUCTION", false)){
	        inflater.inflate(R.menu.menu_confirm, menu);
        }else{
        	inflater.inflate(R.menu.menu_delete, menu);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_transaction_group_publish, container, false);
    }

    /*
        start to select time for preview.
     */
    @Override
    public void onDateSet(DatePickerDialog datePickerDialog, final int y, final int M, final int d) {
        Calendar selectDay = new GregorianCalendar(y, M, d);
        if (selectDay.getTime().getTime() < mCurrentDay) {
            ToastUtil.showToast(getActivity(), "日期选择非法");
        } else {
            Calendar now = Calendar.getInstance();
            // Default time is one minute ahead of now. At 10:15 it opens on 10:16; at 23:59 the
            // minute sum is 60, so the hour becomes (23+1)%24 = 0 and the minute 60%60 = 0, giving
            // 00:00.
            TimePickerDialog dialog = TimePickerDialog.newInstance(new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(RadialPickerLayout radialPickerLayout, int h, int m) {
                        	// Seconds are always printed as 00, matching the seconds field zeroed
                        	// below.
                        	SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:00");
                            //generate the time.
                            Calendar c = Calendar.getInstance();
                            // Current time is read before the fields are overwritten, so the
                            // comparison is against the real now, not the edited calendar.
                            long currentTime = c.getTime().getTime();
                            c.set(Calendar.YEAR, y);
                            c.set(Calendar.MONTH, M);
                            c.set(Calendar.DAY_OF_MONTH, d);
                            c.set(Calendar.HOUR_OF_DAY, h);
                            c.set(Calendar.MINUTE, m);
                            c.set(Calendar.SECOND, 0);
                            long selectTime = c.getTime().getTime();
                            if (selectTime > currentTime) {
                            	isModifed = true;
                                mTimeText.setText(format.format(new Date(c.getTimeInMillis())));
                                // Stored in seconds: e.g. 1,700,000,040,000 ms becomes
                                // "1700000040"; isParamsValid multiplies back by 1000.
                                mStartTime = Long.toString(c.getTimeInMillis() / 1000);
                            } else {
                                ToastUtil.showToast(getActivity(), "时间选择非法");
                            }
                        }
                    }, (now.get(Calendar.HOUR_OF_DAY) + (now.get(Calendar.MINUTE) + 1) / 60) % 24, (now.get(Calendar.MINUTE) + 1) % 60, true
            );
            dialog.show(getActivity().getFragmentManager(), "TimePicker");
        }

    }

    /**
     * Only the add footer is wired to this listener, so any click here means "add a good", bounded
     * by MAX_GOOD_NUM.
     */
    @Override
    public void onClick(View v) {
        //start intent to publish auction item.
        if (mItemList.size() < MAX_GOOD_NUM) {
            Intent intent = new Intent(getString(R.string.action_publish_new_transaction_item));
            intent.setClass(getActivity(), TransactionPublishActivity.class);
            startActivityForResult(intent, REQUEST_CODE);
        } else {
            ToastUtil.showToast(getActivity(), getString(R.string.publish_auction_good_limit, MAX_GOOD_NUM));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.d("test", "onActivityResult.......");
        // Any successful result marks the screen modified before dispatching by request code;
        // cancelled results change nothing.
        if (resultCode == Activity.RESULT_OK) {
            isModifed = true;
            switch (requestCode) {
                case SELECT_GROUP:
                    // Names arrive as a list whose toString looks like "[Tea]"; with one group the
                    // brackets are cut off to show "Tea". Several groups show a count label such
                    // as 3, and an empty selection leaves the label unchanged while clearing
                    // groupChoosedList.
                    groupChoosedList = data.getStringArrayListExtra("group_choosed_ids");
                    String groupNames = data.getStringArrayListExtra("group_choosed_names").toString();
                    if (groupChoosedList.size() == 1) {
                        mGroupView.setText(groupNames.substring(1, groupNames.length() - 1));
                    } else if (groupChoosedList.size() > 1) {
                        mGroupView.setText("多群(" + groupChoosedList.size() + ")");
                    }
                    break;
                case AUCTION_THEME:
                    mGroupPublishTheme.setText(data.getStringExtra("group_publish_theme"));
                    break;
                case AUCTION_INTRODUCE:
                    if(data.hasExtra(EXTRA_AUCTION_INTRODUCE)){
                        String introduceStr = data.getStringExtra(EXTRA_AUCTION_INTRODUCE);
                        if(!TextUtils.isEmpty(introduceStr)){
                            mAuctionIntroduceView.setText(introduceStr);
                        }
                    }
                    break;
                // Camera result: the photo was written to the file named by photoName through
                // EXTRA_OUTPUT, so the same file is looked up again rather than read from data.
                case 1001:
                    File file = FileUtil.getInstance().getOutputMediaFile(0,photoName);
                    if(file!=null){
                        uploadeCover(file.getAbsolutePath());
                    }
                    break;
                // Gallery result: the content URI is resolved to a file path before uploading.
                case 1002:
                    Uri imageUri = data.getData();
                    if(imageUri != null){
                        uploadeCover(PhotoUtil.getImageAbsolutePath(getActivity(), imageUri));
                    }
                    break;
                // New good from TransactionPublishActivity; a good with an empty picture URL list
                // is ignored.
                case REQUEST_CODE:
                    final TransactionPublishItemStructure structure = data.getParcelableExtra("good_structure");
                    final ArrayList auctionPicUrls = data.getIntegerArrayListExtra("EXTRA_GROUP_ITEM_PICURLS");
                    add_structure = structure;
                    if (!auctionPicUrls.isEmpty()) {
                        // Edit mode sends the good to the server on a background thread, and it
                        // joins the list only when onHandleMessage receives the new id; create
                        // mode queues it locally with its URLs at the same index.
                        if (isFromMyAuction) {
                            auction_id = getActivity().getIntent().getStringExtra("auction_id");
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    addAuctionGoods(structure, auctionPicUrls, auction_id);
                                }
                            }).start();
                        }else{
                            mItemList.add(structure);
                            mUploadList.add(auctionPicUrls);
                            resetItemViews();
                        }
                    }
                    break;
            }
        }
    }
    
    /**
     * Shows a bottom popup offering camera, gallery or cancel for the cover, dimming the window to
     * half alpha until the popup is dismissed.
     */
    private void initPhotoSelectorPopwindow(View parent){
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_my_user_info_photo_popup, null);
        final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setAnimationStyle(R.style.PopupAnimStyle);
        // A background drawable is set so that outside touches dismiss the popup, which
        // PopupWindow needs on older platform versions.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        android.view.WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = 0.5f;
        getActivity().getWindow().setAttributes(lp);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            
            @Override
            public void onDismiss() {
                android.view.WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                lp.alpha = 1f;
                getActivity().getWindow().setAttributes(lp);
                
            }
        });
        
        TextView title = (TextView)view.findViewById(R.id.fragment_my_main_user_infor_layout_title);
        title.setText("分享到微信的预展使用此图作为封面");
        title.setTextSize(13);
        view.findViewById(R.id.fragment_my_main_user_infor_layout_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
    
        view.findViewById(R.id.fragment_my_main_user_infor_layout_gallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Below API 19 ACTION_GET_CONTENT is used, otherwise ACTION_PICK; either result
                // comes back as 1002.
                if (Build.VERSION.SDK_INT < 19) {
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                } else {
                    intent.setAction(Intent.ACTION_PICK);
                }
                intent.setType("image/*");
                startActivityForResult(intent, 1002); //这里是采用启动一个带有返回值的新的Activity
                popupWindow.dismiss();
            }
        });
        
        view.findViewById(R.id.fragment_my_main_user_infor_layout_take_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Timestamp file name is kept in a field so the 1001 result can find the same
                // file.
                photoName = String.valueOf(System.currentTimeMillis());
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); // 启动系统相机
                File file = FileUtil.getInstance().getOutputMediaFile(0,photoName);
                // Null file means no writable storage; a toast is shown and the popup stays open.
                if(file == null){
                    ToastUtil.showToast(getActivity(), "请装载sdcard后再进行操作");
                }else{
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
                    startActivityForResult(intent, 1001); //这里是采用启动一个带有返回值的新的Activity
                    popupWindow.dismiss();
                }
            }
        });
    }
    
    /**
     * Uploads the chosen image and stores the returned URL as the cover. In edit mode the URL is
     * pushed to the auction at once through addCoverUrl; in create mode it waits for
     * publishAuction. A null URL shows a failure toast and keeps the previous cover.
     */
    private void uploadeCover(String filePath){
        LogUtil.d("test", "uploadeCover_____" + filePath);
        PhotoUtil.getInstance().uploadAvatarByPath(filePath, new PhotoUtil.OnPreUploadListener() {
            
            @Override
            public void onPreUpload() {
            }
        }, new PhotoUtil.OnPostUploadListener() {
            
            @Override
            public void onPostUpload(String nimageUrl, String nfilePath) {
                if(nimageUrl!=null){
                    LogUtil.d("test", "uploadeCover......." + nimageUrl);
                    coverUrl = nimageUrl;
                    mCoverText.setText("已选择");
                    if(isFromMyAuction){
                    	addCoverUrl();
                    }
                } else {
                    ToastUtil.showToast(getActivity(), "截图保存失败");
                }
            }
        });
    }

    /**
     * Redraws the goods list after mItemList changes.
     */
    private void resetItemViews() {
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Sends the whole new auction in one request. Goods are built by pairing mItemList[i] with
     * mUploadList[i], so both lists must have equal length. group_id is set only for exactly one
     * group. Values left null, such as group_id or front_cover, are dropped by put.
     */
    private void publishAuction() {
        LogUtil.d("test","publishAuction");
        String group_id = null;
        if (groupChoosedList.size() == 1) {
            group_id = groupChoosedList.get(0);
        }
        JSONArray jsonarray = new JSONArray();
        int length = mItemList.size();
        for (int i = 0; i < length; i++) {
            TransactionPublishItemStructure structure = mItemList.get(i);
            String description = structure.description;
            String startPrice = structure.startPrice;
            String freight = structure.freight;
            JSONObject item = new JSONObject();
            try {
                JSONArray goodArray = new JSONArray();
                for (String picUrl : mUploadList.get(i)) {
                    goodArray.put(picUrl);
                }
                item.put("good_image", goodArray);
                item.put("description", description);
                item.put("start_price", startPrice);
                item.put("freight", freight);
                jsonarray.put(item);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        try {
            JSONObject params = new JSONObject()
                    .put("start_time", mStartTime)
                    .put("group_id", group_id)
                    .put("auction_title", mGroupPublishTheme.getText().toString())
                    .put("is_share_to_show", is_share_to_show)
                    .put("duration_time", 30)
                    .put("front_cover", coverUrl)
                    .put("auction_good", jsonarray);
            
            String introduceStr = mAuctionIntroduceView.getText().toString();
            if(!TextUtils.isEmpty(introduceStr)){
                params.put("introduction", introduceStr);
            }
            
            // With one group, group_ids is removed through put(null); otherwise all chosen ids are
            // sent as an array.
            if (groupChoosedList.size() == 1) {
                params.put("group_ids", null);
            } else {
                JSONArray groupids = new JSONArray();
                for (String groupid : groupChoosedList) {
                    groupids.put(groupid);
                }
                params.put("group_ids", groupids);
            }
            params.put("recommand", mPromote);

            NetworkUtils.getInstance().newPostRequest(
                    null,
                    "auction",
                    params,
                    new AuctionJSONObjectHandler(getActivity()) {
                        @Override
                        public void onResponse(JSONObject data) {
                            // Success returns RESULT_OK to the caller and closes the screen.
                            getActivity().setResult(Activity.RESULT_OK);
                            getActivity().finish();
                            ToastUtil.showToast(getActivity(), "发布拍卖成功了");
                            cancelLoadLayer();
                        }

                        @Override
                        public void onFailure(int code, String msg) {
                            cancelLoadLayer();
                            // Server codes 452 and 492 get specific messages; any other failure
                            // gets the generic publish-failed text.
                            if(452 == code){
                                ToastUtil.showToast(getActivity(), R.string.publish_auction_failed_by_conflict);
                            }else if(492 == code){
                                ToastUtil.showToast(getActivity(), "发布失败，有未结束的专场拍卖");
                            }else{
                                makeToast(getString(R.string.publish_auction_failed));
                            }
                        }
                    }
            );
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }
    
    /**
     * Edit mode only: attaches the uploaded cover URL to the existing auction; the response body
     * is ignored.
     */
    private void addCoverUrl(){
        JSONObject param = new JSONObject();
        try {
            param.put("auction_id", auction_id);
            param.put("front_cover_url", coverUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        NetworkUtils.getInstance().newPostRequest(null, "auction/front_cover/update.action", param,
                new AuctionJSONObjectHandler(getActivity()) {

            @Override
            public void onResponse(JSONObject data) throws JSONException {
            }
        });
    }

    /**
     * Runs the results posted by addAuctionGoods' network callbacks, plus a publish request
     * carried in msg.obj.
     */
    @Override
    protected void onHandleMessage(Message msg) {
        switch (msg.what) {
            case MSG_ADD_AUCTION_SUCCESS:
                makeToast("添加拍品成功");
                // arg1 carries the server id, so a later delete of this good takes the server path
                // in removeAuctionGoods instead of the local one.
                add_structure.id = String.valueOf(msg.arg1);
                mItemList.add(add_structure);
                resetItemViews();
                break;
            case MSG_ADD_AUCTION_FAIL:
                makeToast("添加拍品失败，请检查网络");
                break;
            case MSG_PUBLISH_AUCTION:
                JSONObject params = (JSONObject) msg.obj;
                NetworkUtils.getInstance().newPostRequest(
                        null,
                        "auction",
                        params,
                        new AuctionJSONObjectHandler(getActivity()) {
                            @Override
                            public void onResponse(JSONObject data) {
                                ToastUtil.showToast(getActivity(), "发布拍卖成功了");
                                cancelLoadLayer();
                                getActivity().setResult(Activity.RESULT_OK);
                                getActivity().finish();
                            }

                            @Override
                            public void onFailure(int code, String msg) {
                                cancelLoadLayer();
                                makeToast(getString(R.string.publish_auction_failed));
                            }
                        }
                );
                break;
        }
        super.onHandleMessage(msg);
    }

    /**
     * Called on a background thread from onActivityResult. It builds a one-item good array unless
     * the structure is already among the original goods, posts it, and reports through mHandler:
     * success with the first returned good id in arg1, failure otherwise. If parsing the response
     * throws, no message is sent and the good is never added to the list.
     */
    private void addAuctionGoods(final TransactionPublishItemStructure structure, ArrayList<String> urls, String auction_id) {
        try {
            JSONObject addAuctionGoodParam = new JSONObject();
            addAuctionGoodParam.put("auction_id", auction_id);
            JSONArray auction_good = new JSONArray();

                if (!originalItemList.contains(structure)){
                    String description = structure.description;
                    String startPrice = structure.startPrice;
                    String freight = structure.freight;
                    JSONObject aucitem = new JSONObject();
                    JSONArray imagearray = new JSONArray();

                    for (String picUrl : urls) {
                        imagearray.put(picUrl);
                    }

                    aucitem.put("good_image", imagearray);
                    aucitem.put("description", description);
                    aucitem.put("start_price", startPrice);
                    aucitem.put("freight", freight);
                    auction_good.put(aucitem);
                }

            // An empty array means the structure was already original, so no request is made.
            if (auction_good.length() > 0) {
                addAuctionGoodParam.put("auction_good", auction_good);
                NetworkUtils.getInstance().newPostRequest(this,
                        "mine/auctions/auction_goods",
                        addAuctionGoodParam, new AuctionJSONObjectHandler(getActivity()) {
                            @Override
                            public void onResponse(JSONObject data) {
                                Message msg = Message.obtain();
                                msg.what=MSG_ADD_AUCTION_SUCCESS;
                                try {
                                    msg.arg1=data.getJSONArray("auction_goods").getJSONObject(0).getInt("id");
                                    mHandler.sendMessage(msg);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailure(int code, String msg) {
                                LogUtil.i("nova", "新增失败");
                                Message msgf=Message.obtain();
                                msgf.what=MSG_ADD_AUCTION_FAIL;
                                mHandler.sendMessage(msgf);

                            }
                        });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks fields in order and reports only the first failure. Resource ids are positive, so 0
     * means all checks passed. Example: with theme and introduction filled, a null mStartTime
     * gives the time-is-null message; a start of "1000" seconds is 1,000,000 ms, earlier than now,
     * so it gives the overdue message.
     */
    private boolean isParamsValid() {
        int res = 0;
        if (mGroupPublishTheme.getText().length() <= 0){
            res = R.string.check_param_theme_is_empty;
        }else if(TextUtils.isEmpty(mAuctionIntroduceView.getText().toString())){
            res = R.string.auction_introduce_is_empty;
        }else if (mStartTime == null) {
            res = R.string.check_param_time_is_null;
        } else if (Long.valueOf(mStartTime)*1000 < System.currentTimeMillis()) {
            res = R.string.check_param_time_is_over_due;
        } else if (mGroupView.getText().toString().isEmpty()) {
            res = R.string.check_param_group_is_null;
        } else if (mItemList.size() == 0) {
            res = R.string.check_param_good_is_null;
        }
        if (res > 0) {
            makeToast(getString(res));
            return false;
        } else {
            return true;
        }
    }

    /**
     * A null id marks a good not yet on the server; it is dropped locally from both parallel lists
     * at the same index. Server goods are deleted remotely and removed from mItemList only on
     * success, and the last remaining server good is refused with a toast.
     */
    private void removeAuctionGoods(final String good_id, final int position, View view) {
        if (good_id == null) {
            mItemList.remove(position);
            mAdapter.notifyDataSetChanged();
            mUploadList.remove(position);
        } else {
        	
        	if (mItemList.size() <= 1) {
                Toast.makeText(getActivity(), "最后一件拍品，请手下留情", Toast.LENGTH_LONG).show();
            }else {
            	isModifed = true;
	            NetworkUtils.getInstance().newDeleteRequest(this, "mine/auctions/auction_goods/" + good_id, null, new AuctionJSONObjectHandler(getActivity()) {
	                @Override
	                public void onResponse(JSONObject data) {
	                    mItemList.remove(position);
	                    mAdapter.notifyDataSetChanged();
	                    ToastUtil.showToast(getActivity(), "删除拍品成功");
	                }
	
	                @Override
	                public void onFailure(int code, String msg) {
	
	                    ToastUtil.showToast(getActivity(), "网络不稳定,请稍后再试");
	
	                }
	            });
            }
        }
    }

    /**
     * Shows a two-button dialog and keeps it in the dialog field. The negative button only
     * dismisses it; the positive listener must dismiss it itself through that field.
     */
    public void showDialog(String msg, @Nullable String text1, @Nullable String text2, View.OnClickListener listener) {
        dialog = new AlertDialog.Builder(getActivity())
                .setView(R.layout.dialog_simple)
                .setCancelable(true)
                .show();
        ((TextView) dialog.findViewById(R.id.dialog_simple_text)).setText(msg);

        Button positive = (Button)dialog.findViewById(R.id.dialog_simple_positive);
        positive.setText(text1);

        Button negative = (Button)dialog.findViewById(R.id.dialog_simple_negative);
        negative.setText(text2);

        positive.setOnClickListener(listener);
        negative.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }
    /**
     * Confirm shows a publish dialog; its positive button checks that a transaction password and a
     * phone number are set, then in create mode validates and publishes. Delete asks before
     * removing the whole preview, then finishes whether the delete succeeds or fails. Returns bool
     * instead of reporting the item as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_confirm) {
        	final AlertDialog dialog_pb = new AlertDialog.Builder(getActivity())
            .setView(R.layout.dialog_simple)
            .setCancelable(true)
            .show();
        	// The publish question text is set only in create mode, where originalItemList is
        	// empty.
        	if(originalItemList.size()==0){
        		((TextView)dialog_pb.findViewById(R.id.dialog_simple_text)).setText("确定发布此拍卖会？");
        	}
        	dialog_pb.findViewById(R.id.dialog_simple_positive).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog_pb.dismiss();

                    // A state of 0 is treated as no transaction password, so publishing stops at a
                    // prompt to set one.
                    if (Account.INSTANCE.getUserInfo().transaction_password_state == 0) {
                        View.OnClickListener pwd_listener = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                Intent intent = new Intent(getActivity(), MyUserinfoSetQuestionActivity.class);
                                intent.putExtra("userInfo", Account.INSTANCE.getUserInfo());
                                startActivity(intent);
                            }
                        };
                        showDialog("需要设置交易密码", "确定", "取消", pwd_listener);
                        flag = false;
                    } else if (Account.INSTANCE.getPhone_num() == null || Account.INSTANCE.getPhone_num().length() == 0) {

                        String message = "需要设置手机号";
                        if (flag) {
                            View.OnClickListener phone_listener = new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    Intent intent = new Intent(getActivity(), MyUserInforPhoneActivity.class);
                                    intent.putExtra("userInfo", Account.INSTANCE.getUserInfo());
                                    startActivity(intent);
                                }
                            };
                            showDialog(message, "确定", "取消", phone_listener);
                        }else {
                            Intent intent = new Intent(getActivity(), MyUserInforPhoneActivity.class);
                            intent.putExtra("userInfo", Account.INSTANCE.getUserInfo());
                            startActivity(intent);
                        }

                    } else {
                    	// Validation and publishing run only in create mode, and a failed check
                    	// sets bool for the method's return value.
                    	if(originalItemList.size()==0){
	                    	if (!isParamsValid()) {
	                    		bool = true;
	
	                        } else {
	                            showLoadLayer(getString(R.string.publishing_auction));
	                            publishAuction();
	                        }
                    	}
                    }
                }
            });
        	dialog_pb.findViewById(R.id.dialog_simple_negative).setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    dialog_pb.dismiss();
                }
            });
		}

        if (item.getItemId() == R.id.action_delete) {
        	View.OnClickListener delete_listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    showLoadLayer("正在删除");
                    NetworkUtils.getInstance().newDeleteRequest(
                            null,
                            "preview/auctions/"+auction_id,
                            null,
                            new AuctionJSONObjectHandler(getActivity()) {

                                @Override
                                public void onResponse(JSONObject data) {
                                    ToastUtil.showToast(getActivity(), "删除拍卖成功");
                                    cancelLoadLayer();
                                    getActivity().finish();
                                }

                                @Override
                                public void onFailure(int code, String msg) {
                                    ToastUtil.showToast(getActivity(), "删除拍卖失败");

                                    cancelLoadLayer();
                                    getActivity().finish();
                                }
                            });
                }
            };
            showDialog("是否删除整场预展？", "确定", "取消", delete_listener);
        }
        return bool;
    }

    /**
     * Back key on press-down always goes to goBack and reports the key as consumed.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK  && event.getAction() == KeyEvent.ACTION_DOWN){
            goBack();
            return true;
        }
        return false;
    }
    
    /**
     * Adapter over mItemList. Item ids are all 0, and the two footers are not counted in getCount.
     */
    private class GoodAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mItemList.size();
        }

        @Override
        public Object getItem(int position) {
            return mItemList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Recycles rows through ViewHolder tags. The delete icon asks for confirmation, then calls
         * removeAuctionGoods with the good's id and the position captured at bind time.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            LogUtil.d("nova", "getView.............");
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_transaction_group_item, null, false);
                holder.imageView = (ImageView) convertView.findViewById(R.id.item_transaction_group_image);
                holder.desView = (TextView) convertView.findViewById(R.id.item_transaction_group_title);
                holder.delView = (ImageView) convertView.findViewById(R.id.item_transaction_group_icon);
                holder.editView=(ImageView) convertView.findViewById(R.id.item_transaction_group_edit);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final TransactionPublishItemStructure structure = mItemList.get(position);
            final String goodId=structure.id;
            holder.desView.setText(structure.description);
            holder.delView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	View.OnClickListener delete_listener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            removeAuctionGoods(goodId, position, null);
                        }
                    };
                    showDialog("确定删除此拍品？", "确定", "取消", delete_listener);
                }
            });
            // Edit icon is hidden and its click does nothing.
            holder.editView.setVisibility(View.GONE);
            holder.editView.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                }
            });
            // Local camera paths take priority and are decoded at img_height square; otherwise a
            // server image URL is loaded through ImageLoader.
            if (!structure.cameras.isEmpty()) {
                holder.imageView.setImageBitmap(BitmapUtils.getBitmap(structure.cameras.get(0), img_height, img_height));
            } else if(structure.imageUrl != null){
                LogUtil.d("nova", position+":cameras is empty");
                ImageLoader.getInstance().displayImage(NetworkUtils.getImageUrl(structure.imageUrl), holder.imageView);
            }

            return convertView;
        }

        /**
         * Caches the row's child views so getView skips findViewById on recycled rows.
         */
        private class ViewHolder {
            ImageView imageView;
            TextView desView;
            ImageView delView;
            ImageView editView;
        }

    }
}
