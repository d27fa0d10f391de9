/*
 * Builds a two-button confirmation dialog from a custom layout that shows one message. Each button
 * dismisses the dialog and then runs the callback the caller supplied. showDialog and hideDialog
 * act on that same AlertDialog instance.
 */
package com.jalteno.auction.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jalteno.auction.R;

public class SimpleDialogUtils {
	private AlertDialog dialog;
	
	/**
	 * Convenience form with no negative callback, so the negative button only closes the dialog.
	 */
	public SimpleDialogUtils(Context context, String string, OnPositiveClickListener onPositiveClick) {
		this(context, string, onPositiveClick, null);
	}
	
	public SimpleDialogUtils(Context context, String string, OnPositiveClickListener onPositiveClick, View.OnClickListener onNegativeClick) {
		View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_simple, null);
		dialog = new AlertDialog.Builder(context).create();
		dialog.setView(dialogView);
		TextView dialogTitle = (TextView) dialogView.findViewById(R.id.dialog_simple_text);
		dialogTitle.setText(string);
		Button negative = (Button) dialogView.findViewById(R.id.dialog_simple_negative);
		negative.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The dialog closes before the callback runs, so a callback that opens another
				// dialog or screen finds this one already dismissed.
				hideDialog();
				if (onNegativeClick != null)
					onNegativeClick.onClick(v);
			}
		});
		Button positive = (Button) dialogView.findViewById(R.id.dialog_simple_positive);
		positive.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hideDialog();
				// onPositiveClick is called without a null check, so callers must always pass a
				// listener.
				onPositiveClick.onPositiveClick();
			}
		});
	}

	public void showDialog() {
		dialog.dismiss();
		dialog.show();
	}
	
	public void hideDialog() {
		dialog.dismiss();
	}
	
	public interface OnPositiveClickListener {
		public void onPositiveClick();
	}
}
