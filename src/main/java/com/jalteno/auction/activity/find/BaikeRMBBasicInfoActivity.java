/*
 * Shows a read-only detail screen for one banknote encyclopedia record passed in through the
 * launching Intent. onCreate sets the layout, reads the serialized record, builds the title bar,
 * binds fourteen value-view and row-container pairs, then fills them. A row whose string field is
 * null or empty is hidden entirely rather than shown blank. The record is kept in a field shared
 * by initIntent and initData, so it has to be read before initData runs.
 */
package com.jalteno.auction.activity.find;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalteno.auction.R;
import com.jalteno.auction.activity.base.TActivity;
import com.jalteno.auction.model.EncyclopediasStruct;
import com.jalteno.auction.utils.CommonTitle;

public class BaikeRMBBasicInfoActivity extends TActivity {
    /**
     * Set once by initIntent from the "EncyclopediasStruct" extra; initData reads its fields
     * without a null check, so callers must always put the record under that key.
     */
    EncyclopediasStruct encyclopediasStruct;
    /**
     * Value views, one per record field, each paired with the row container of the same meaning
     * declared next.
     */
    TextView tv_name,tv_prefix,tv_number,tv_denomination,tv_banknoteId,tv_issueTime,tv_gooodid,
            tv_size,tv_printingCompany,tv_disabletime,tv_year,tv_watermask,tv_printprocess,
            tv_characters;
    /**
     * Row containers that initData sets to GONE when the matching field is missing, so the label
     * and the layout space of that row disappear together.
     */
    LinearLayout ll_name,ll_prefix,ll_number,ll_denomination,ll_banknoteId,ll_issuetime,ll_goodid,
            ll_size,ll_printcompany,ll_disabletime,ll_year,ll_watermask,ll_printprocess,
            ll_characters;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because its findViewById calls can only find
        // views in the inflated content.
        setContentView(R.layout.activity_baike_rmbbasic_info);
        // Order matters: the record must be loaded and the views bound before initData
        // dereferences both.
        initIntent();
        initTitle();
        initView();
        initData();
    }

    /**
     * 初始化标题
     */
    private void initTitle() {
        CommonTitle ct = new CommonTitle(this);
        String title = getIntent().getStringExtra("title");
        // A null or zero-length "title" extra falls back to the default heading, so both null and
        // "" give the same title.
        if(title != null && title.length()>0){
            ct.setTitle(title);
        }else{
            ct.setTitle("基本信息");
        }
        // The back button only closes this screen, returning to whatever activity launched it.
        ct.setLeftButton(R.drawable.title_icon_back,new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 初始化Intent
     */
    private void initIntent() {
        // The cast fails with ClassCastException if the extra holds some other Serializable type.
        encyclopediasStruct = (EncyclopediasStruct)this.getIntent().getSerializableExtra("EncyclopediasStruct");
    }

    private void initView() {
        tv_name =(TextView)this.findViewById(R.id.tv_name);
        tv_prefix =(TextView)this.findViewById(R.id.tv_prefix);
        tv_number =(TextView)this.findViewById(R.id.tv_number);
        tv_denomination =(TextView)this.findViewById(R.id.tv_denomination);
        tv_banknoteId =(TextView)this.findViewById(R.id.tv_banknoteId);
        // Some ids are spelled differently from their fields, for example tv_issueTime binds
        // R.id.tv_issuetime and tv_gooodid binds R.id.tv_goodid, so check the id when renaming.
        tv_issueTime =(TextView)this.findViewById(R.id.tv_issuetime);
        tv_gooodid =(TextView)this.findViewById(R.id.tv_goodid);
        tv_size =(TextView)this.findViewById(R.id.tv_size);
        tv_printingCompany =(TextView)this.findViewById(R.id.tv_printingCompany);
        tv_disabletime =(TextView)this.findViewById(R.id.tv_disabletime);
        tv_year =(TextView)this.findViewById(R.id.tv_year);
        tv_watermask =(TextView)this.findViewById(R.id.tv_watermask);
        // tv_printprocess maps to R.id.tv_printingProcess and tv_characters to R.id.tv_character,
        // matching the layout's ids rather than the field names.
        tv_printprocess =(TextView)this.findViewById(R.id.tv_printingProcess);
        tv_characters =(TextView)this.findViewById(R.id.tv_character);
        ll_name =(LinearLayout)this.findViewById(R.id.ll_name);
        ll_prefix =(LinearLayout)this.findViewById(R.id.ll_prefix);
        ll_number =(LinearLayout)this.findViewById(R.id.ll_number);
        ll_denomination =(LinearLayout)this.findViewById(R.id.ll_denomination);
        ll_banknoteId =(LinearLayout)this.findViewById(R.id.ll_banknoteId);
        ll_issuetime =(LinearLayout)this.findViewById(R.id.ll_issuetime);
        ll_goodid =(LinearLayout)this.findViewById(R.id.ll_goodid);
        ll_size =(LinearLayout)this.findViewById(R.id.ll_size);
        ll_printcompany =(LinearLayout)this.findViewById(R.id.ll_printingCompany);
        ll_disabletime =(LinearLayout)this.findViewById(R.id.ll_disabletime);
        ll_year =(LinearLayout)this.findViewById(R.id.ll_year);
        ll_watermask =(LinearLayout)this.findViewById(R.id.ll_watermask);
        ll_printprocess =(LinearLayout)this.findViewById(R.id.ll_printingProcess);
        ll_characters =(LinearLayout)this.findViewById(R.id.ll_character);
    }

    /**
     * 初始化页面数据
     */
    private void initData() {
        // Every block below follows one rule: a non-empty string is shown as-is, while null or ""
        // hides the whole row. For example, prefix "" sets ll_prefix to GONE and leaves other rows
        // untouched. Visibility is never set back to VISIBLE, so shown rows rely on the layout's
        // initial state.
        if(encyclopediasStruct.name != null && encyclopediasStruct.name.length()>0){
            tv_name.setText(encyclopediasStruct.name);
        }else{
            ll_name.setVisibility(View.GONE);
        }
        if(encyclopediasStruct.prefix != null && encyclopediasStruct.prefix.length()>0){
            tv_prefix.setText(encyclopediasStruct.prefix);
        }else{
            ll_prefix.setVisibility(View.GONE);
        }
        if(encyclopediasStruct.number != null && encyclopediasStruct.number.length()>0){
            tv_number.setText(encyclopediasStruct.number);
        }else{
            ll_number.setVisibility(View.GONE);
        }
        if(encyclopediasStruct.denomination != null && encyclopediasStruct.denomination.length()>0){
            tv_denomination.setText(encyclopediasStruct.denomination);
        }else{
            ll_denomination.setVisibility(View.GONE);
        }
        if(encyclopediasStruct.banknoteId != null && encyclopediasStruct.banknoteId.length()>0){
            tv_banknoteId.setText(encyclopediasStruct.banknoteId);
        }else{
            ll_banknoteId.setVisibility(View.GONE);
        }
        if(encyclopediasStruct.issueTime != null && encyclopediasStruct.issueTime.length()>0){
            tv_issueTime.setText(encyclopediasStruct.issueTime);
        }else{
            ll_issuetime.setVisibility(View.GONE);
        }
        if(encyclopediasStruct.goodId != null && encyclopediasStruct.goodId.length()>0){
            tv_gooodid.setText(encyclopediasStruct.goodId);
        }else{
            ll_goodid.setVisibility(View.GONE);
        }
        if(encyclopediasStruct.size != null && encyclopediasStruct.size.length()>0){
            tv_size.setText(encyclopediasStruct.size);
        }else{
            ll_size.setVisibility(View.GONE);
        }
        if(encyclopediasStruct.printingCompany != null && encyclopediasStruct.printingCompany.length()>0){
            tv_printingCompany.setText(encyclopediasStruct.printingCompany);
        }else{
            ll_printcompany.setVisibility(View.GONE);
        }
        // The record field is disabledTime while its views are named disabletime.
        if(encyclopediasStruct.disabledTime != null && encyclopediasStruct.disabledTime.length()>0){
            tv_disabletime.setText(encyclopediasStruct.disabledTime);
        }else{
            ll_disabletime.setVisibility(View.GONE);
        }
        // The record field here is capitalised as Year.
        if(encyclopediasStruct.Year != null && encyclopediasStruct.Year.length()>0){
            tv_year.setText(encyclopediasStruct.Year);
        }else{
            ll_year.setVisibility(View.GONE);
        }
        if(encyclopediasStruct.watermark != null && encyclopediasStruct.watermark.length()>0){
            tv_watermask.setText(encyclopediasStruct.watermark);
        }else{
            ll_watermask.setVisibility(View.GONE);
        }
        if(encyclopediasStruct.printingProcess != null && encyclopediasStruct.printingProcess.length()>0){
            tv_printprocess.setText(encyclopediasStruct.printingProcess);
        }else{
            ll_printprocess.setVisibility(View.GONE);
        }
        // Last row; adding a field to this screen needs a view pair in the layout, two lookups in
        // initView and one more block like these here.
        if(encyclopediasStruct.characters != null && encyclopediasStruct.characters.length()>0){
            tv_characters.setText(encyclopediasStruct.characters);
        }else{
            ll_characters.setVisibility(View.GONE);
        }
    }
}
