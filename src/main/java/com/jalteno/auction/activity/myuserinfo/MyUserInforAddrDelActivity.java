/*
 * Shows one receiver address in read-only views and offers two actions. Edit opens
 * MyUserInforAddrModifActivity and shows the address it returns; delete sends a DELETE for
 * address/ followed by the id. Every exit reports back under the delAddrExtra key with an
 * addrDelStatus flag: true with the address id after a successful delete, false with the current
 * address object when the user backs out. The list screen uses that flag to either remove its
 * entry or replace it with the possibly edited copy.
 */
package com.jalteno.auction.activity.myuserinfo;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.jalteno.auction.R;
import com.jalteno.auction.activity.base.TActivity;
import com.jalteno.auction.model.ReceiverAddressStructure;
import com.jalteno.auction.utils.CommonTitle;
import com.jalteno.auction.utils.NetworkUtils;
import com.jalteno.auction.utils.ToastUtil;

import org.json.JSONObject;

public class MyUserInforAddrDelActivity extends TActivity {
    /**
     * Current address, first taken from the ReceiverAddressStructure extra and then replaced by
     * each successful edit; leaving the screen sends this value back.
     */
    private ReceiverAddressStructure mAddrData;
    private TextView mNameView;
    private TextView mPhoneView;
    private TextView mPostcodeView;
    private TextView mRegionView;
    private TextView mAddrView;

    private static final int REQUSET_ADDR_MODIF = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_user_infor_addr_del);
        Intent intent = getIntent();
        // getExtras() is used directly, so the caller must supply this extra, as the list screen's
        // item click does.
        mAddrData = (ReceiverAddressStructure) intent.getExtras().getSerializable(
                "ReceiverAddressStructure");
        CommonTitle commonTitle = new CommonTitle(this);

        commonTitle.setTitle("修改收货地址");
        commonTitle.setLeftButton(R.drawable.title_icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("delAddrExtra", mAddrData);
                // false tells the list screen nothing was deleted, so it replaces its entry by
                // address_id with this object, carrying over any edit.
                bundle.putBoolean("addrDelStatus", false);
                intent.putExtras(bundle);
                setResult(-1, intent);
                finish();
            }

        });

        commonTitle.setRightText("修改", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyUserInforAddrDelActivity.this,
                        MyUserInforAddrModifActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("ReceiverAddressStructure", mAddrData);
                intent.putExtras(bundle);
                // The edit screen gets the current copy, so a second edit starts from the result
                // of the first.
                startActivityForResult(intent, REQUSET_ADDR_MODIF);
            }

        });

        mNameView = (TextView) findViewById(R.id.fragment_my_user_infor_addr_del_name);
        mPhoneView = (TextView) findViewById(R.id.fragment_my_user_infor_addr_del_phone);
        mPostcodeView = (TextView) findViewById(R.id.fragment_my_user_infor_addr_del_postcode);
        mRegionView = (TextView) findViewById(R.id.fragment_my_user_infor_addr_del_region);
        mAddrView = (TextView) findViewById(R.id.fragment_my_user_infor_addr_del_addr);

        // setAddr reads district.title, so the address must carry a non-null district.
        setAddr();
        findViewById(R.id.fragment_my_user_infor_addr_del_confirm).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        delAddr(mAddrData.address_id);
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == -1) {
            switch (requestCode) {
                case REQUSET_ADDR_MODIF:
                    // The edited address arrives as modifAddrExtra; only RESULT_OK results are
                    // read, so a cancelled edit keeps the old data.
                    mAddrData = (ReceiverAddressStructure) data.getExtras().getSerializable(
                            "modifAddrExtra");
                    setAddr();
                    break;
            }
        }
    }

    private void setAddr() {
        mNameView.setText(mAddrData.receiver_name);
        mPhoneView.setText(mAddrData.receiver_phone_number);
        mPostcodeView.setText(mAddrData.post_code);
        mRegionView.setText(mAddrData.district.title);
        mAddrView.setText(mAddrData.receiver_full_address);
    }

    private void delAddr(String id) {
        // No body is sent; the id travels in the path.
        NetworkUtils.getInstance().newDeleteRequest(null, "address/" + id,
                null, new NetworkUtils.AuctionJSONObjectHandler(this) {
                    @Override
                    public void onResponse(JSONObject data) {
                        ToastUtil.showToast(MyUserInforAddrDelActivity.this, "删除地址成功");
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        // Only the id string goes back here, under the same key that carries a
                        // whole address when the user backs out.
                        bundle.putString("delAddrExtra", mAddrData.address_id);
                        bundle.putBoolean("addrDelStatus", true);
                        intent.putExtras(bundle);
                        setResult(-1, intent);
                        finish();
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        // Failure leaves the screen open and sets no result.
                        ToastUtil.showToast(MyUserInforAddrDelActivity.this, "删除地址失败");
                    }
                });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Hardware back reports the same result as the title back button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putSerializable("delAddrExtra", mAddrData);
            bundle.putBoolean("addrDelStatus", false);
            intent.putExtras(bundle);
            setResult(-1, intent);
            finish();
        }

        return super.onKeyDown(keyCode, event);
    }
}
