package com.jalteno.im.session.emoji;

import android.content.Context;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.widget.TextView;

import com.jalteno.im.sys.ScreenUtil;

/**
 *
 * 说明：把文字中的表情显示成图片
 * Every expression in a text gets an ImageSpan with its picture. A size of 0 means the text size
 * of the view.
 */
public class Str2ImageUtil {

    public static void identifyFaceExpression(Context context, TextView textView, String value, int size) {
        textView.setText(toSpannable(context, value, size == 0 ? (int) textView.getTextSize() : size));
    }

    /**
     * For one-line previews: the pictures are a little smaller than the text.
     */
    public static void identifyFaceExpressionSmall(Context context, TextView textView, String value, int size) {
        textView.setText(toSpannable(context, value, size == 0 ? (int) (textView.getTextSize() * 0.8f) : size));
    }

    /**
     * Like identifyFaceExpression, and an &lt;a href&gt; in a notice becomes a link.
     */
    public static void identifyFaceExpressionAndATags(Context context, int type, String userID, TextView textView,
                                                      String value, int size) {
        CharSequence text = value == null ? "" : value;
        if (value != null && value.contains("<a")) {
            text = Html.fromHtml(value);
        }
        SpannableString spannable = new SpannableString(text);
        replace(context, spannable, 0, spannable.length(), size == 0 ? (int) textView.getTextSize() : size);
        textView.setText(spannable);
    }

    /**
     * Marks the expressions in the count characters typed at start.
     */
    public static void replaceEmoticons(Context context, Editable editable, int start, int count) {
        replace(context, editable, start, Math.min(start + count, editable.length()), ScreenUtil.dip2px(20));
    }

    private static SpannableString toSpannable(Context context, String value, int size) {
        SpannableString spannable = new SpannableString(value == null ? "" : value);
        replace(context, spannable, 0, spannable.length(), size);
        return spannable;
    }

    private static void replace(Context context, Spannable text, int start, int end, int size) {
        int i = Math.max(start, 0);
        while (i < end) {
            int next = i + Character.charCount(Character.codePointAt(text, i));
            int index = ExpressionEmojiParserUtil.indexAt(text, i);
            if (index >= 0) {
                ImageSpan span = new ImageSpan(ExpressionEmojiParserUtil.getDrawable(context,
                        ExpressionEmojiParserUtil.getDisplayText(index), size), ImageSpan.ALIGN_BOTTOM);
                text.setSpan(span, i, next, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            i = next;
        }
    }
}
