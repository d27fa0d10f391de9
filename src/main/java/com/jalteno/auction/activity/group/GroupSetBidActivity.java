/*
 * Loads and edits a group's bidding settings: an auction countdown in seconds plus ten bid
 * increments, one for each price band. onCreate binds eleven EditTexts and reads the group id and
 * the edit permission from the intent. initTitle then adds the save action, and initView fetches
 * the current values with a GET to "biddingset". initOriginalSet writes the response into the
 * fields and locks them when editing is not allowed. Saving checks every field in order through
 * convertEditStringToInt, and only when all of them pass does postBidSet send the values back and
 * close the screen.
 */
package com.jalteno.auction.activity.group;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.google.gson.Gson;
import com.jalteno.auction.R;
import com.jalteno.auction.activity.base.TActivity;
import com.jalteno.auction.fragment.BaseFragment;
import com.jalteno.auction.model.BidSetStructure;
import com.jalteno.auction.utils.CommonTitle;
import com.jalteno.auction.utils.NetworkUtils;
import com.jalteno.auction.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupSetBidActivity extends TActivity {

    /**
     * Countdown field, which accepts 5 to 180 seconds.
     */
    private EditText group_set_bid_remind_edit;

    /**
     * Ten increment fields, each accepting 1 to 100000, and each paired with one BidSetStructure
     * field in both the save handler and initOriginalSet.
     */
    private EditText group_set_bid_100_edit;
    private EditText group_set_bid_100_300_edit;
    private EditText group_set_bid_300_1k_edit;
    private EditText group_set_bid_1k_3k_edit;
    private EditText group_set_bid_3k_5k_edit;
    private EditText group_set_bid_5k_7k_edit;
    private EditText group_set_bid_7k_1w_edit;
    private EditText group_set_bid_1w_5w_edit;
    private EditText group_set_bid_5w_10w_edit;
    private EditText group_set_bid_above_10w_edit;

    /**
     * Group id, sent as "group_id" in both the GET and the POST.
     */
    private String tid;
    /**
     * Controls both whether the save button exists and whether the fields can take focus.
     */
    private boolean isCanModify;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_set_bid);
        group_set_bid_remind_edit = (EditText) findViewById(R.id.group_set_bid_remind_edit);

        group_set_bid_100_edit = (EditText) findViewById(R.id.group_set_bid_100_edit);
        group_set_bid_100_300_edit = (EditText) findViewById(R.id.group_set_bid_100_300_edit);
        group_set_bid_300_1k_edit = (EditText) findViewById(R.id.group_set_bid_300_1k_edit);
        group_set_bid_1k_3k_edit = (EditText) findViewById(R.id.group_set_bid_1k_3k_edit);
        group_set_bid_3k_5k_edit = (EditText) findViewById(R.id.group_set_bid_3k_5k_edit);
        group_set_bid_5k_7k_edit = (EditText) findViewById(R.id.group_set_bid_5k_7k_edit);
        group_set_bid_7k_1w_edit = (EditText) findViewById(R.id.group_set_bid_7k_1w_edit);
        group_set_bid_1w_5w_edit = (EditText) findViewById(R.id.group_set_bid_1w_5w_edit);
        group_set_bid_5w_10w_edit = (EditText) findViewById(R.id.group_set_bid_5w_10w_edit);
        group_set_bid_above_10w_edit = (EditText) findViewById(R.id.group_set_bid_above_10w_edit);

        tid = getIntent().getStringExtra("tid");
        // The permission is read as a boolean from the "group_id" extra and defaults to false,
        // which leaves the screen read-only.
        isCanModify = getIntent().getBooleanExtra("group_id", false);

        // initTitle depends on isCanModify, so both extras are read before it runs.
        initTitle();
        initView();
    }

    private void initTitle() {
        CommonTitle commonTitle = new CommonTitle(this);
        commonTitle.setLeftButton(R.drawable.title_icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        commonTitle.setTitle("竞价设置");
        // Without permission no save action is added, so nothing can be posted from this screen.
        if (isCanModify) {
            commonTitle.setRightText("保存", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The structure is filled field by field as each check passes; if a check
                    // fails, the partly filled structure is dropped.
                    BidSetStructure bidSetStructure = new BidSetStructure();

                    // Fields are checked in screen order, and the first failure ends the chain.
                    // For example, a countdown of "200" parses but fails the 5 to 180 check, so no
                    // increment is read at all.
                    int remindInt = convertEditStringToInt(group_set_bid_remind_edit);
                    // -1 means the text was empty or could not be parsed; the helper has already
                    // shown its own toast, and this branch adds the range message.
                    if (remindInt == -1) {
                        ToastUtil.showToast(GroupSetBidActivity.this, "倒计时在5秒~180秒之间");
                    } else if (remindInt < 5 || remindInt > 180) {
                        ToastUtil.showToast(GroupSetBidActivity.this, "倒计时在5秒~180秒之间");
                    } else {
                        bidSetStructure.auction_duration_time = remindInt;

                        // Increments use the same two-step check; "0" parses but fails the lower
                        // bound of 1.
                        int below100Int = convertEditStringToInt(group_set_bid_100_edit);
                        if (below100Int == -1) {
                            ToastUtil.showToast(GroupSetBidActivity.this, "加价幅度在1元~100000元之间");
                        } else if (below100Int < 1 || below100Int > 100000) {
                            ToastUtil.showToast(GroupSetBidActivity.this, "加价幅度在1元~100000元之间");
                        } else {
                            bidSetStructure.lower_100 = below100Int;

                            int between100to300Int = convertEditStringToInt(group_set_bid_100_300_edit);
                            if (between100to300Int == -1) {
                                ToastUtil.showToast(GroupSetBidActivity.this, "加价幅度在1元~100000元之间");
                            } else if (between100to300Int < 1 || between100to300Int > 100000) {
                                ToastUtil.showToast(GroupSetBidActivity.this, "加价幅度在1元~100000元之间");
                            } else {
                                bidSetStructure.between_100_300 = between100to300Int;

                                int between300to1kInt = convertEditStringToInt(group_set_bid_300_1k_edit);
                                if (between300to1kInt == -1) {
                                    ToastUtil.showToast(GroupSetBidActivity.this, "加价幅度在1元~100000元之间");
                                } else if (between300to1kInt < 1 || between300to1kInt > 100000) {
                                    ToastUtil.showToast(GroupSetBidActivity.this, "加价幅度在1元~100000元之间");
                                } else {
                                    bidSetStructure.between_300_1k = between300to1kInt;

                                    int between1kto3kInt = convertEditStringToInt(group_set_bid_1k_3k_edit);
                                    if (between1kto3kInt == -1) {
                                        ToastUtil.showToast(GroupSetBidActivity.this, "加价幅度在1元~100000元之间");
                                    } else if (between1kto3kInt < 1 || between1kto3kInt > 100000) {
                                        ToastUtil.showToast(GroupSetBidActivity.this, "加价幅度在1元~100000元之间");
                                    } else {
                                        bidSetStructure.between_1k_3k = between1kto3kInt;

                                        // The structure field written for each EditText here must
                                        // match the one read back for that EditText in
                                        // initOriginalSet, or saved values will reappear in
                                        // another box.
                                        int between3kto7kInt = convertEditStringToInt(group_set_bid_3k_5k_edit);
                                        if (between3kto7kInt == -1) {
                                            ToastUtil.showToast(GroupSetBidActivity.this, "加价幅度在1元~100000元之间");
                                        } else if (between3kto7kInt < 1 || between3kto7kInt > 100000) {
                                            ToastUtil.showToast(GroupSetBidActivity.this, "加价幅度在1元~100000元之间");
                                        } else {
                                            bidSetStructure.between_3k_7k = between3kto7kInt;

                                            int between5kto7kInt = convertEditStringToInt(group_set_bid_5k_7k_edit);
                                            if (between5kto7kInt == -1) {
                                                ToastUtil.showToast(GroupSetBidActivity.this, "加价幅度在1元~100000元之间");
                                            } else if (between5kto7kInt < 1 || between5kto7kInt > 100000) {
                                                ToastUtil.showToast(GroupSetBidActivity.this, "加价幅度在1元~100000元之间");
                                            } else {
                                                bidSetStructure.between_5k_7k = between5kto7kInt;

                                                int between7kto1wInt = convertEditStringToInt(group_set_bid_7k_1w_edit);
                                                if (between7kto1wInt == -1) {
                                                    ToastUtil.showToast(GroupSetBidActivity.this, "加价幅度在1元~100000元之间");
                                                } else if (between7kto1wInt < 1 || between7kto1wInt > 100000) {
                                                    ToastUtil.showToast(GroupSetBidActivity.this, "加价幅度在1元~100000元之间");
                                                } else {
                                                    bidSetStructure.between_7k_10k = between7kto1wInt;

                                                    int between1wto5wInt = convertEditStringToInt(group_set_bid_1w_5w_edit);
                                                    if (between1wto5wInt == -1) {
                                                        ToastUtil.showToast(GroupSetBidActivity.this, "加价幅度在1元~100000元之间");
                                                    } else if (between1wto5wInt < 1 || between1wto5wInt > 100000) {
                                                        ToastUtil.showToast(GroupSetBidActivity.this, "加价幅度在1元~100000元之间");
                                                    } else {
                                                        bidSetStructure.above_10k = between1wto5wInt;

                                                        int between5wto10wInt = convertEditStringToInt(group_set_bid_5w_10w_edit);
                                                        if (between5wto10wInt == -1) {
                                                            ToastUtil.showToast(GroupSetBidActivity.this, "加价幅度在1元~100000元之间");
                                                        } else if (between5wto10wInt < 1 || between5wto10wInt > 100000) {
                                                            ToastUtil.showToast(GroupSetBidActivity.this, "加价幅度在1元~100000元之间");
                                                        } else {
                                                            bidSetStructure.between_5w_10w = between5wto10wInt;

                                                            // Nothing goes to the network until this last field
                                                            // passes.
                                                            int above10wInt = convertEditStringToInt(group_set_bid_above_10w_edit);
                                                            if (above10wInt == -1) {
                                                                ToastUtil.showToast(GroupSetBidActivity.this, "加价幅度在1元~100000元之间");
                                                            } else if (above10wInt < 1 || above10wInt > 100000) {
                                                                ToastUtil.showToast(GroupSetBidActivity.this, "加价幅度在1元~100000元之间");
                                                            } else {
                                                                bidSetStructure.above_10w = above10wInt;
                                                                // All eleven values have been set by this point.
                                                                postBidSet(bidSetStructure);
                                                            }

                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    private void initView() {
        // The GET carries only the group id; a null tid is put into the map as it is.
        Map<String, String> getBidSetParam = new HashMap<>();
        getBidSetParam.put("group_id", tid);
        NetworkUtils.getInstance().newGetRequest(null, "biddingset", getBidSetParam, new NetworkUtils.AuctionJSONObjectHandler(this) {
            @Override
            public void onResponse(JSONObject data) {

                // Gson fills BidSetStructure from the response's JSON keys; keys with no matching
                // field are ignored, and missing keys leave the field at its default.
                BidSetStructure bidSetStructure = new Gson().fromJson(data.toString(), BidSetStructure.class);
                initOriginalSet(bidSetStructure);
            }
        });
    }

    private void initOriginalSet(BidSetStructure bidSetStructure) {
        // peekDecorView returns null when the window has no decor yet, so the keyboard is hidden
        // only when a decor exists.
        View v = getWindow().peekDecorView();
        if (v != null) {
            InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hides any keyboard opened on a focused field before the loaded values appear.
            inputmanger.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }

        // Values are shown as plain integers, so 30 becomes "30"; a field that was not in the
        // response shows its default.
        group_set_bid_remind_edit.setText(String.valueOf(bidSetStructure.auction_duration_time));

        group_set_bid_100_edit.setText(String.valueOf(bidSetStructure.lower_100));
        group_set_bid_100_300_edit.setText(String.valueOf(bidSetStructure.between_100_300));
        group_set_bid_300_1k_edit.setText(String.valueOf(bidSetStructure.between_300_1k));
        group_set_bid_1k_3k_edit.setText(String.valueOf(bidSetStructure.between_1k_3k));
        group_set_bid_3k_5k_edit.setText(String.valueOf(bidSetStructure.between_3k_7k));
        group_set_bid_5k_7k_edit.setText(String.valueOf(bidSetStructure.between_5k_7k));
        group_set_bid_7k_1w_edit.setText(String.valueOf(bidSetStructure.between_7k_10k));
        group_set_bid_1w_5w_edit.setText(String.valueOf(bidSetStructure.above_10k));
        group_set_bid_5w_10w_edit.setText(String.valueOf(bidSetStructure.between_5w_10w));
        group_set_bid_above_10w_edit.setText(String.valueOf(bidSetStructure.above_10w));

        // In read-only mode the fields still show their values but cannot be focused for input.
        if (!isCanModify) {
            group_set_bid_remind_edit.setFocusable(false);
            group_set_bid_100_edit.setFocusable(false);
            group_set_bid_100_300_edit.setFocusable(false);
            group_set_bid_300_1k_edit.setFocusable(false);
            group_set_bid_1k_3k_edit.setFocusable(false);
            group_set_bid_3k_5k_edit.setFocusable(false);
            group_set_bid_5k_7k_edit.setFocusable(false);
            group_set_bid_7k_1w_edit.setFocusable(false);
            group_set_bid_1w_5w_edit.setFocusable(false);
            group_set_bid_5w_10w_edit.setFocusable(false);
            group_set_bid_above_10w_edit.setFocusable(false);
        }
    }

    private void postBidSet(BidSetStructure bidSetStructure) {
        try {
            // Gson serialises the structure, and group_id is then added so the body holds all the
            // settings plus the group.
            JSONObject postBidSetParam = new JSONObject(new Gson().toJson(bidSetStructure));
            postBidSetParam.put("group_id", tid);
            // Casting null to BaseFragment fixes which parameter type the null argument is matched
            // against.
            NetworkUtils.getInstance().newPostRequest((BaseFragment) null, "biddingset", postBidSetParam, new NetworkUtils.AuctionJSONObjectHandler(this) {
                @Override
                public void onResponse(JSONObject data) {
                    // Only a response that reaches onResponse shows "保存成功" (saved) and closes the
                    // screen.
                    ToastUtil.showToast(GroupSetBidActivity.this, "保存成功");
                    finish();
                }
            });
        } catch (JSONException e) {
            // On a JSONException nothing is sent and the screen stays open.
            e.printStackTrace();
        }
    }

    /**
     * Turns a field's text into an int. It returns -1 when the text is empty or not a valid int,
     * and shows a toast in each of those cases.
     */
    private int convertEditStringToInt(EditText edit) {
        int result = -1;
        String editString = edit.getText().toString();
        // Empty text gets the "cannot be empty" message and is not parsed.
        if (editString.length() == 0) {
            ToastUtil.showToast(this, "倒计时和加价幅度均不能为空");
        } else {
            try {
                // parseInt rejects spaces, decimals and values beyond the int range, such as "1.5"
                // or "9999999999", which leaves -1. A leading sign is accepted, so "-3" returns -3
                // and then fails the caller's range check.
                result = Integer.parseInt(editString);
            } catch (NumberFormatException e) {
                ToastUtil.showToast(this, "请输入正确的数字");
            }
        }
        // A typed "-1" also returns -1, so callers treat it the same as invalid input.
        return result;
    }

}
