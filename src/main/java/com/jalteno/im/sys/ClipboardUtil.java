/*
 * Static helpers over the legacy android.text.ClipboardManager: one writes plain text to the
 * clipboard, the other reports the length of its text.
 */
package com.jalteno.im.sys;

import android.content.Context;
import android.text.ClipboardManager;

/**
 * 剪贴板工具类
 */
public class ClipboardUtil {

	@SuppressWarnings("deprecation")
	public static final void clipboardCopyText(Context context, CharSequence text) {
		ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		if (cmb != null) {
			cmb.setText(text);
		}
	}

	/**
	 * Returns 0 both when no clipboard service is available and when the clipboard holds no text.
	 */
	public static final int clipboardTextLength(Context context) {
		ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		CharSequence text = null;
		if (cmb != null) {
			text = cmb.getText();
		}
		return text != null ? text.length() : 0;
	}
}
