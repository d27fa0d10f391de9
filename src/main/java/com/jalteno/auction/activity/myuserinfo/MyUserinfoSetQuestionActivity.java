/*
 * Shows a screen where the user picks two security questions and enters their answers, then
 * submits them to the server and moves on to the trade-password setup. The question lists come
 * from a JSON asset, with entry 0 filling the first list and entry 1 the second; each popup picker
 * writes its choice into the matching label. The first answer is always a date set through a
 * picker, and the second is free text capped at 16 characters with a live counter. After a
 * successful post the screen routes through the phone screen (when the account has no phone
 * number) and then the trade-password screen. When the trade-password screen returns OK, this
 * screen finishes with RESULT_OK.
 */
package com.jalteno.auction.activity.myuserinfo;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalteno.auction.R;
import com.jalteno.auction.activity.base.TActivity;
import com.jalteno.auction.model.Account;
import com.jalteno.auction.utils.CommonTitle;
import com.jalteno.auction.utils.FileUtil;
import com.jalteno.auction.utils.LogUtil;
import com.jalteno.auction.utils.NetworkUtils;
import com.jalteno.auction.utils.ToastUtil;
import com.jalteno.auction.utils.ViewUtils;
import com.jalteno.auction.views.PickerView;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyUserinfoSetQuestionActivity extends TActivity {

    private TextView set_question1_select_text;
    private TextView set_question2_select_text;
    private EditText set_anwser1_edit;
    private EditText set_anwser2_edit;
    private TextView set_question1_sign_no;
    private TextView set_question2_sign_no;
    private TextWatcher question2_wacther;
    private View btn_net;
    private DatePickerDialog.OnDateSetListener dateSetListener;
    /**
     * The select types tell parseQuestions which list to fill and tell the shared popup which
     * label receives the chosen question.
     */
    private final static int SELECT_TYPE_QUESTION1 = 1;
    private final static int SELECT_TYPE_QUESTION2 = 2;

    private PopupWindow mPop;
    private String question;

    private View rootView;

    /**
     * Starts empty, so the asset is read once in inintView and the array is replaced by the parsed
     * content.
     */
    private JSONArray questionJsonList = new JSONArray();
    private ArrayList question1_List = new ArrayList();
    private ArrayList question2_List = new ArrayList();

    /**
     * These request codes let onActivityResult tell which child screen returned; the phone
     * screen's result leads on to the trade-password screen.
     */
    private final static int REQUEST_TRADE_PHONE = 9;
    private final static int REQUEST_TRADE_PASSWORD = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set first, because inintView looks up every view by id.
        setContentView(R.layout.activity_my_user_infor_question_set);
        inintView();
        initTitle();
    }

    private void inintView() {
        rootView = findViewById(R.id.set_question_root);
        set_question1_select_text = (TextView) findViewById(R.id.set_question1_select_text);
        set_question2_select_text = (TextView) findViewById(R.id.set_question2_select_text);
        set_anwser1_edit = (EditText) findViewById(R.id.set_anwser1_input);
        set_anwser2_edit = (EditText) findViewById(R.id.set_anwser2_input);
        set_question1_sign_no = (TextView) findViewById(R.id.set_my_uquestion1_sign_no);
        set_question2_sign_no = (TextView) findViewById(R.id.set_my_uquestion2_sign_no);
        // With TYPE_NULL no soft keyboard opens for this field, so its text comes only from the
        // date listener below.
        set_anwser1_edit.setInputType(InputType.TYPE_NULL);

        dateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year,
                                  int monthOfYear, int dayOfMonth) {
                // The picker's month is zero-based, as Calendar.MONTH is, so it is passed through
                // unchanged, and the answer is stored as a yyyy-MM-dd string.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                Calendar c = Calendar.getInstance();
                c.set(Calendar.YEAR, year);
                c.set(Calendar.MONTH, monthOfYear);
                c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                set_anwser1_edit.setText(format.format(new Date(c.getTimeInMillis())));
            }
        };
        btn_net = findViewById(R.id.set_question_next_button);
        btn_net.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                // TextView.length() is the text length; both answers must be non-empty, but the
                // question labels are sent as whatever they currently show.
                if (set_anwser1_edit.length() > 0 && set_anwser2_edit.length() > 0) {
                    final JSONObject params = new JSONObject();
                    try {
                        params.put("pwdProtectionOne", set_question1_select_text.getText().toString());
                        params.put("pwdProtectionTwo", set_question2_select_text.getText().toString());
                        params.put("answerOne", set_anwser1_edit.getText().toString());
                        params.put("answerTwo", set_anwser2_edit.getText().toString());
                        NetworkUtils.getInstance().newPostRequest(this, "mine/set_password", params, new NetworkUtils.AuctionJSONObjectHandler(MyUserinfoSetQuestionActivity.this) {
                            @Override
                            public void onResponse(JSONObject response) {
                                // A missing or empty phone number sends the user to the phone
                                // screen first; its result later opens the trade-password screen
                                // in onActivityResult.
                                if (Account.INSTANCE.getPhone_num() == null || Account.INSTANCE.getPhone_num().length() == 0) {
                                    Intent intent = new Intent(MyUserinfoSetQuestionActivity.this, MyUserInforPhoneActivity.class);
                                    intent.putExtra("userInfo", Account.INSTANCE.getUserInfo());
                                    startActivityForResult(intent, REQUEST_TRADE_PHONE);
                                } else {
                                    Intent intent = new Intent(MyUserinfoSetQuestionActivity.this, MyUserInforTradePwdActivity.class);
                                    // Here the userInfo extra comes from this screen's own intent,
                                    // whereas the phone branch passes Account's copy.
                                    intent.putExtra("userInfo", getIntent().getSerializableExtra("userInfo"));
                                    startActivityForResult(intent, REQUEST_TRADE_PASSWORD); // 开启交易密码Activity
                                }
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // The toast asks the user to set the security questions and answers.
                    ToastUtil.showToast(MyUserinfoSetQuestionActivity.this, "请设置密保问题和答案");
                }
            }
        });
        // Any read or parse failure is only printed, leaving both lists empty. Because both
        // objects are fetched before either is parsed, an array with fewer than two entries also
        // leaves both lists empty, and each picker then shows nothing.
        try {
            if (questionJsonList.length() <= 0) {
                String list = FileUtil.readQuestionsFromAssets(this);    // 从assets读取问题
                questionJsonList = new JSONArray(list);
            }
            JSONObject question1 = questionJsonList.getJSONObject(0);
            JSONObject question2 = questionJsonList.getJSONObject(1);
            parseQuestions(question1, SELECT_TYPE_QUESTION1);
            parseQuestions(question2, SELECT_TYPE_QUESTION2);
        } catch (IOException e1) {
            e1.printStackTrace();
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        // The watcher keeps the counter label in "n/16" form and trims the second answer when it
        // grows past 16 characters.
        question2_wacther = new TextWatcher() {
            private CharSequence mSignStrTemp;
            private int editStart;
            private int editEnd;

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // This keeps the changed text so afterTextChanged can read its length.
                mSignStrTemp = s;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                editStart = set_anwser2_edit.getSelectionStart();
                editEnd = set_anwser2_edit.getSelectionEnd();
                set_question2_sign_no.setText(mSignStrTemp.length() + "/" + 16);
                // For example, typing a 17th character at the end puts the cursor at 17, and
                // delete(16, 17) removes that character. Calling setText re-enters this watcher,
                // which rewrites the counter for the trimmed text.
                if (mSignStrTemp.length() > 16) {
                    s.delete(editStart - 1, editEnd);
                    int tempSelection = editStart;
                    set_anwser2_edit.setText(s);
                    set_anwser2_edit.setSelection(tempSelection);
                }
            }
        };
        set_anwser1_edit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The picker opens on today's date each time, not on a date already in the field.
                Calendar now = Calendar.getInstance();
                DatePickerDialog dialog = new DatePickerDialog(
                        MyUserinfoSetQuestionActivity.this,
                        dateSetListener,
                        now.get(Calendar.YEAR),
                        now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
            }
        });
        set_anwser2_edit.addTextChangedListener(question2_wacther);

        findViewById(R.id.set_question1_select_linear).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                showSelectWindow(rootView, question1_List, SELECT_TYPE_QUESTION1);
            }
        });

        findViewById(R.id.set_question2_select_linear).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                showSelectWindow(rootView, question2_List, SELECT_TYPE_QUESTION2);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initTitle() {
        CommonTitle commonTitle = new CommonTitle(this);
        commonTitle.setTitle("设置密保问题");
        commonTitle.setLeftButton(R.drawable.title_icon_back, new OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        commonTitle.setRightButton(0, null);
    }

    private void showSelectWindow(View parent, final ArrayList question_list, final int flage) {
        // peekDecorView returns null when the window has no decor yet; in that case the keyboard
        // hide step is skipped.
        View inputView = getWindow().peekDecorView();
        if (inputView != null) {
            InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputmanger.hideSoftInputFromWindow(inputView.getWindowToken(), 0);
        }

        // An empty list means the questions never loaded, so only a log line is written and no
        // popup opens.
        if (question_list.size() <= 0) {
            LogUtil.i("jade", "no data");
            return;
        } else {
            // A new popup is built on each call, and mPop always points at the latest one so the
            // cancel, sure and onDestroy steps dismiss it.
            mPop = ViewUtils.createBottomSlideDarkWindow(parent, R.layout.select_window_layout, getWindow(), null);
            View view = mPop.getContentView();
            ((TextView) view.findViewById(R.id.select_window_title)).setText("选择问题");
            PickerView questionPickerView = (PickerView) view.findViewById(R.id.select_pick_view);
            questionPickerView.setOnItemSelectListener(new PickerView.onItemSelectListener() {

                @Override
                public void onItemSelect(int pos) {
                    // Both popups share question. It holds the last item the picker reported,
                    // the first one when the picker is not turned.
                    question = (String) question_list.get(pos);
                }
            });

            questionPickerView.setData(question_list, false);
            View cancelView = view.findViewById(R.id.select_cancel);
            View sureView = view.findViewById(R.id.select_sure);
            cancelView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    mPop.dismiss();
                }
            });
            sureView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    mPop.dismiss();
                    // flage picks the label to fill, so one popup builder serves both questions.
                    if (flage == SELECT_TYPE_QUESTION1) {
                        set_question1_select_text.setText(question);
                    } else if (flage == SELECT_TYPE_QUESTION2) {
                        set_question2_select_text.setText(question);
                    }
                }
            });
        }
    }

    /**
     * The method reads each object's "question" string from the "questions" array in order. Any
     * flage other than SELECT_TYPE_QUESTION1 fills the second list. A missing key throws
     * JSONException, which inintView catches.
     */
    private void parseQuestions(JSONObject questionJson, int flage) throws JSONException {
        JSONArray questionJsonlist = questionJson.getJSONArray("questions");
        for (int i = 0; i < questionJsonlist.length(); i++) {
            if (flage == SELECT_TYPE_QUESTION1) {
                // add(i, …) appends here because the list starts empty and i counts up from 0.
                question1_List.add(i, questionJsonlist.getJSONObject(i).getString("question"));
            } else {
                question2_List.add(i, questionJsonlist.getJSONObject(i).getString("question"));
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps a showing popup from outliving the activity's window.
        if (mPop != null && mPop.isShowing()) {
            mPop.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored, so cancelling a child screen leaves the user
        // on this one.
        if (resultCode == Activity.RESULT_OK) {
            if (REQUEST_TRADE_PHONE == requestCode) {
                // The phone returned in the "phone" extra is saved to Account before the
                // trade-password screen opens.
                Account.INSTANCE.setPhone_num(data.getStringExtra("phone"));
                Intent intent = new Intent(this, MyUserInforTradePwdActivity.class);
                intent.putExtra("userInfo", getIntent().getSerializableExtra("userInfo"));
                startActivityForResult(intent, REQUEST_TRADE_PASSWORD); // 开启交易密码Activity
            }
            if (REQUEST_TRADE_PASSWORD == requestCode) {
                // Recording state 1 on Account and returning RESULT_OK lets the caller see that
                // the security questions and the trade password are both set.
                Account.INSTANCE.setTradePwdState(1);
                setResult(Activity.RESULT_OK);
                finish();
            }
        }
    }
}
