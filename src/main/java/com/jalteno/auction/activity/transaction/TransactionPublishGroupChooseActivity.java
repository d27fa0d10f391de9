/*
 * Lets the user pick one or several auction groups from their own list and returns the chosen
 * group ids and names to the caller. getGroupList fetches the groups and fills two copies of the
 * id and name lists, index 0 for single-group mode and index 1 for multi-group mode. It also fills
 * an owner list in the same order. The adapter, built on these lists, shows them and holds the
 * selection. The confirm button reads the selection through getGroupIds and getGroupNames. It
 * rejects an empty choice or a multi-choice that spans different owners, and otherwise finishes
 * with RESULT_OK.
 */
package com.jalteno.auction.activity.transaction;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.jalteno.auction.R;
import com.jalteno.auction.activity.base.TActivity;
import com.jalteno.auction.activity.newgroup.NewGroupApplyActivity;
import com.jalteno.auction.adapter.transaction.TransactionPublisModelAdapter;
import com.jalteno.auction.model.Account;
import com.jalteno.auction.utils.ActivityProgressUtils;
import com.jalteno.auction.utils.CommonTitle;
import com.jalteno.auction.utils.NetworkUtils;
import com.jalteno.auction.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransactionPublishGroupChooseActivity extends TActivity {

    /**
     * Both inner lists hold the same ids in the same order; the outer index picks the mode,
     * matching the rows of modelList.
     */
    private List<List<String>> mGroupList = new ArrayList<>();  //群的tid
    private List<List<String>> mGroupNameList = new ArrayList<>();    //群的name
    private List<String> modelList=new ArrayList<>();  //adpater相关的几个group名字
    /**
     * One owner id per kept group, in the same order as each inner list, so a chosen row position
     * indexes it directly.
     */
    private List<String> ownerList=new ArrayList<>();

    private ExpandableListView expandableListView;
    private TransactionPublisModelAdapter adapter;
    private AlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.transaction_publish_group_choose);
        expandableListView = (ExpandableListView) findViewById(R.id.transaction_group_expandablelistview);
        // The adapter receives the name and mode lists while they are still empty; the response
        // later fills those same list objects and calls notifyDataSetChanged.
        adapter = new TransactionPublisModelAdapter(mGroupNameList,modelList,this);
        // This only starts the request; the lists stay empty until the response arrives.
        getGroupList();
        expandableListView.setAdapter(adapter);
        expandableListView.setOnChildClickListener(adapter);
        InitTitle();
    }

    private void InitTitle() {
        CommonTitle title = new CommonTitle(this);
        title.setTitle("选择群");
        title.setLeftButton(R.drawable.title_icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title.setRightText("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> choosedIds=getGroupIds();
                ArrayList<String> groupNames=getGroupNames();
                // An empty selection stops here with a prompt; the null check covers getGroupIds
                // returning null when neither mode reports a choice.
                if(choosedIds==null||choosedIds.size()==0){
                    ToastUtil.showToast(TransactionPublishGroupChooseActivity.this,"至少选择一个群");
                }else if (choosedIds.size()>0){
                    // A single-mode choice always yields one id, so the owner check only runs for
                    // multi-mode. Comparing each chosen owner with the next is enough, because if
                    // every neighbouring pair matches, all match. For example, owners [a, a, b]
                    // with rows 0 and 2 chosen compare a with b and are rejected.
                    if(choosedIds.size()>1) {
                        List<Integer> ids = adapter.getMultiChoosed();
                        for (int i = 0; i < ids.size() - 1; i++) {
                            if (!ownerList.get(ids.get(i)).equals(ownerList.get(ids.get(i + 1)))) {
                                ToastUtil.showToast(TransactionPublishGroupChooseActivity.this, "只能选择同一群主的群");
                                return;
                            }
                        }
                    }
                    // Ids and names go back as two lists in the same order.
                    Intent intent = new Intent();
                    intent.putStringArrayListExtra("group_choosed_ids",choosedIds);
                    intent.putStringArrayListExtra("group_choosed_names",groupNames);
                    setResult(Activity.RESULT_OK,intent);
                    finish();
                }
            }
        });
    }

    private ArrayList<String> getGroupIds(){
        ArrayList<String> choosedIds=new ArrayList<>();
        // A single-mode choice wins over any multi-mode choice, and -1 means nothing is picked in
        // single mode. Each position indexes the list of the matching mode.
        if(adapter.getSingleChoosed()!=-1){
            choosedIds.add(mGroupList.get(0).get(adapter.getSingleChoosed()));
        }else if(adapter.getMultiChoosed()!=null) {
            for(Integer postion : adapter.getMultiChoosed()){
                choosedIds.add(mGroupList.get(1).get(postion));
            }
        }else {
            choosedIds=null;
        }
        return choosedIds;
    }

    /**
     * Follows the same branches as getGroupIds, position for position, so the names stay aligned
     * with the ids.
     */
    private ArrayList<String> getGroupNames(){
        ArrayList<String> choosedNames=new ArrayList<>();
        if(adapter.getSingleChoosed()!=-1){
            choosedNames.add(mGroupNameList.get(0).get(adapter.getSingleChoosed()));
        }else if(adapter.getMultiChoosed()!=null) {
            for(Integer postion : adapter.getMultiChoosed()){
                choosedNames.add(mGroupNameList.get(1).get(postion));
            }
        }else {
            choosedNames=null;
        }
        return choosedNames;
    }

    /**
     * 选择自己主持的群
     */
    private void getGroupList(){
        // Fixed mode rows: index 0 is single-group and index 1 is multi-group; the id and name
        // lists get a matching empty slot for each.
        modelList.add(0,"单群拍卖");
        modelList.add(1,"多群拍卖");
        mGroupList.add(0,new ArrayList<String>());
        mGroupList.add(1,new ArrayList<String>());
        mGroupNameList.add(0,new ArrayList<String>());
        mGroupNameList.add(1,new ArrayList<String>());
        ActivityProgressUtils.showProgress(this);
        NetworkUtils.getInstance().newGetRequest(null, "group/ownteams.action", null, new NetworkUtils.AuctionJSONArrayHandler(getApplicationContext()){
            @Override
            public void onResponse(JSONArray list) {
                for(int i = 0;i < list.length();i++) {
                    JSONObject member;
                    try {
                        member = list.getJSONObject(i);
                        // Only groups with identity above 0 are kept, and each kept group is added
                        // to both modes and to ownerList in the same step.
                        if (member.getInt("identity") > 0) {
                            mGroupList.get(0).add(member.getString("tid"));
                            mGroupNameList.get(0).add(member.getString("name"));
                            mGroupList.get(1).add(member.getString("tid"));
                            mGroupNameList.get(1).add(member.getString("name"));
                            ownerList.add(member.getString("owner_id"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                adapter.notifyDataSetChanged();
                // With no group kept, a dialog offers to open the new-group application screen
                // with the current user info; this screen stays open behind it.
                if (mGroupList.get(0).isEmpty()) {
                    View.OnClickListener group_listener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(TransactionPublishGroupChooseActivity.this, NewGroupApplyActivity.class);
                            intent.putExtra("userInfo", Account.INSTANCE.getUserInfo());
                            startActivity(intent);
                        }
                    };
                    showDialog("您还没有拍卖群", "新建群","取消", group_listener);
                }
                ActivityProgressUtils.hideProgress(TransactionPublishGroupChooseActivity.this);
            }

            // On failure the screen closes and the progress indicator is hidden, since there is
            // nothing to choose from.
            @Override
            public void onFailure(int code, String message) {
                super.onFailure(code, message);
                finish();
                ActivityProgressUtils.hideProgress(TransactionPublishGroupChooseActivity.this);
            }
        });
    }

    /**
     * The positive button runs the caller's listener and does not dismiss the dialog itself; only
     * the negative button dismisses it. Either label may be null, as the annotations allow.
     */
    public void showDialog(String text,@Nullable String positiveButtonString,@Nullable String negativeButtonString, View.OnClickListener clickListener) {
        dialog = new AlertDialog.Builder(this).setView(R.layout.dialog_simple).setCancelable(true).show();
        TextView textView=(TextView)dialog.findViewById(R.id.dialog_simple_text);
        textView.setText(text);
        Button button=(Button)dialog.findViewById(R.id.dialog_simple_positive);
        button.setText(positiveButtonString);
        button=(Button)dialog.findViewById(R.id.dialog_simple_negative);
        button.setText(negativeButtonString);
        dialog.findViewById(R.id.dialog_simple_positive).setOnClickListener(clickListener);
        dialog.findViewById(R.id.dialog_simple_negative).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }
}
