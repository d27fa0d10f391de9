/*
 * Lets the user switch between male and female and saves a changed choice to the server. Tapping
 * either row updates the pending gender and moves the check mark. Save compares the pending gender
 * with the stored value, and only when they differ posts the whole user record with the new
 * gender. Once the server responds, the new gender is returned under "gender" as the result.
 */
package com.jalteno.auction.activity.myuserinfo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.jalteno.auction.R;
import com.jalteno.auction.activity.base.TActivity;
import com.jalteno.auction.fragment.BaseFragment;
import com.jalteno.auction.model.UserInformationStructure;
import com.jalteno.auction.utils.CommonTitle;
import com.jalteno.auction.utils.NetworkUtils;
import com.jalteno.auction.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class MyUserInforSexActivity extends TActivity {
    private static final int MALE  = 1;//男性用户
    private static final int  FEMALE = 0;//女性用户
    private UserInformationStructure mUserInfoStruct;//用户个人资料结构
    /**性别选择对号*/
    private ImageView mMaleImageView;
    private ImageView mFemaleImageView;
    /**保存性别*/
    private int gender;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_user_infor_sex);
        //获取存储在Intent中的数据
        mUserInfoStruct = (UserInformationStructure) getIntent().getSerializableExtra("userInfo");
        gender = mUserInfoStruct.gender;
        //获取组件
        mMaleImageView = (ImageView) findViewById(R.id.fragment_my_user_infor_sex_male_check);
        mFemaleImageView = (ImageView) findViewById(R.id.fragment_my_user_infor_sex_female_check);
        //设置对号初始不可见
        mMaleImageView.setVisibility(View.INVISIBLE);
        mFemaleImageView.setVisibility(View.INVISIBLE);
        //设置标题栏
        CommonTitle commonTitle = new CommonTitle(this);
        commonTitle.setTitle("性别");
        commonTitle.setLeftButton(R.drawable.title_icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        commonTitle.setRightText("保存", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Picking the other value and then the stored one again counts as unchanged, so no
                // request is sent.
                if (gender == mUserInfoStruct.gender) {
                    ToastUtil.showToast(MyUserInforSexActivity.this, "信息未做修改，无法保存");
                } else {
                    editGender(gender);
                }
            }
        });
        //根据存获取的性别初始对号是否显示
        if (mUserInfoStruct.gender == MALE) {
            mMaleImageView.setVisibility(View.VISIBLE);
            mFemaleImageView.setVisibility(View.INVISIBLE);
        } else {
            mMaleImageView.setVisibility(View.INVISIBLE);
            mFemaleImageView.setVisibility(View.VISIBLE);
        }
        findViewById(R.id.fragment_my_user_infor_sex_male_layout).setOnClickListener(new View.OnClickListener() {
            // 男
            @Override
            public void onClick(View view) {
                gender = MALE;
                mMaleImageView.setVisibility(View.VISIBLE);
                mFemaleImageView.setVisibility(View.INVISIBLE);
            }
        });
        findViewById(R.id.fragment_my_user_infor_sex_female_layout).setOnClickListener(new View.OnClickListener() {
            // 女
            @Override
            public void onClick(View view) {
                gender = FEMALE;
                mMaleImageView.setVisibility(View.INVISIBLE);
                mFemaleImageView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Nothing is sent if the body can't be built, and the result is set only after the server's
     * response.
     */
    private void editGender(final int gender) {
        JSONObject param = getEditGenderParam(gender);
        if (param != null) {
            NetworkUtils.getInstance().newPostRequest((BaseFragment)null, "mine", param, new NetworkUtils.AuctionJSONObjectHandler(this) {
                @Override
                public void onResponse(JSONObject responseObject) {
                    ToastUtil.showToast(MyUserInforSexActivity.this, "保存成功");
                    Intent intent = new Intent();
                    intent.putExtra("gender", gender);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
        }
    }

    private JSONObject getEditGenderParam(int gender) {
        JSONObject editGenderParam = null;
        try {
            editGenderParam = new JSONObject(new Gson().toJson(mUserInfoStruct));
            // As on the region screen, the record's "district_id" is moved into "district", so the
            // body carries the id rather than the region text.
            editGenderParam.remove("district_id");
            editGenderParam.put("district", mUserInfoStruct.district_id);
            editGenderParam.put("gender", gender);
        } catch (JSONException e) {
            e.printStackTrace();
            editGenderParam = null;
        }
        return editGenderParam;
    }

}
