/*
 * Lets the user write a common phrase of up to 300 characters and returns it to the caller as the
 * prase_add extra with RESULT_OK. A watcher keeps a live count and cuts text past 300 characters
 * next to the cursor. Save rejects empty text. Back asks for confirmation only when text was
 * entered, and both ways of leaving without saving return an empty string.
 */
package com.jalteno.auction.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jalteno.auction.R;
import com.jalteno.auction.activity.base.TActivity;
import com.jalteno.auction.utils.CommonTitle;
import com.jalteno.auction.utils.ToastUtil;

public class AddPraseActivity extends TActivity {

	private EditText add_prase_edit;
	private TextView prase_num;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_prase);

		prase_num = (TextView) findViewById(R.id.activity_add_prase_mun);
		add_prase_edit = (EditText) findViewById(R.id.activity_add_prase_edit);
		add_prase_edit.addTextChangedListener(new TextWatcher() {
			private int editEnd;
			private int editStart;
			private CharSequence mSignStrTemp;

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// Keeps the s given before the change, and afterTextChanged reads its length for
				// the counter and the limit check.
				mSignStrTemp = s;
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// 获取光标的位置
				editStart = add_prase_edit.getSelectionStart();
				editEnd = add_prase_edit.getSelectionEnd();
				prase_num.setText(mSignStrTemp.length() + "/300");
				// When the text exceeds 300 characters, the overflow just before the cursor end
				// is removed. For example, 305 characters with the cursor at the end loses
				// characters 300–304.
				if (mSignStrTemp.length() > 300) {
					ToastUtil.showToast(AddPraseActivity.this, "你输入的字数已经超过了限制！");
					// The delete fires the watcher again, which reads the cursor into editEnd anew,
					// so the cursor to put back is worked out first.
					int excess = s.length() - 300;
					// The cut ends at the cursor end. With the cursor in mid-text, 302 characters
					// and the cursor at 150 lose characters 148–149, and the cursor goes back to
					// 148.
					int tempSelection = editEnd - excess;
					s.delete(tempSelection, editEnd);
					add_prase_edit.setText(s);
					add_prase_edit.setSelection(tempSelection);
				}
			}
		});
		initTitle();
	}

	private void initTitle() {
		CommonTitle commonTitle = new CommonTitle(this);
		commonTitle.setTitle("添加常用语");
		commonTitle.setRightText("保存", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (add_prase_edit.getText().toString().equals("")) {
					Toast.makeText(AddPraseActivity.this, "输入不能为空", Toast.LENGTH_SHORT).show();
				} else {
					beforeFinsh(add_prase_edit.getText().toString());
				}
			}
		});
		commonTitle.setLeftButton(R.drawable.title_icon_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!add_prase_edit.getText().toString().equals("")) {
					// The dialog only appears when there is text to lose. An empty field finishes
					// at once.
					final AlertDialog setPWD_dialog = (new AlertDialog.Builder(AddPraseActivity.this)).setView(R.layout.dialog_simple).setCancelable(true).show();
					((TextView) setPWD_dialog.findViewById(R.id.dialog_simple_text)).setText("是否放弃本次编辑？");
					setPWD_dialog.findViewById(R.id.dialog_simple_positive).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							setPWD_dialog.dismiss();
							beforeFinsh("");
						}
					});
					setPWD_dialog.findViewById(R.id.dialog_simple_negative).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							setPWD_dialog.dismiss();
						}
					});
				} else {
					beforeFinsh("");
				}
			}
		});
	}

	private void beforeFinsh(String s) {
		Intent intent = new Intent();
		intent.putExtra("prase_add", s);
		// -1 is Activity.RESULT_OK, so the caller gets OK even when leaving without saving, with
		// an empty prase_add.
		setResult(-1, intent);
		finish();
	}
}
