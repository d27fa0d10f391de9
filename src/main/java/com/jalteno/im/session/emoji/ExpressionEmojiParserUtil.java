package com.jalteno.im.session.emoji;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.util.LruCache;

import com.jalteno.im.sys.ScreenUtil;

/**
 *
 * 说明：解析表情
 * The expressions are the Unicode emoticons from U+1F600 on, two panel pages of them. The text of
 * an expression is the character itself; its picture is that character drawn into a bitmap.
 */
public class ExpressionEmojiParserUtil {

    private static final int FIRST_CODE_POINT = 0x1F600;

    private static final int COUNT = 2 * EmotionView.EXPRESSION_EMOJI_PER_PAGE;

    /**
     * 图片缓存, by text and pixel size.
     */
    private static final LruCache<String, Bitmap> drawableCache = new LruCache<String, Bitmap>(COUNT * 2);

    public static final int getDisplayCount() {
        return COUNT;
    }

    public static final String getDisplayText(int index) {
        return index >= 0 && index < COUNT ? new String(Character.toChars(FIRST_CODE_POINT + index)) : null;
    }

    public static final Drawable getDisplayDrawable(Context context, int index) {
        String text = getDisplayText(index);
        return text == null ? null : getDrawable(context, text, ScreenUtil.dip2px(32));
    }

    /**
     * Index of the expression at text[start], or -1 when none starts there.
     */
    public static int indexAt(CharSequence text, int start) {
        int codePoint = Character.codePointAt(text, start);
        int index = codePoint - FIRST_CODE_POINT;
        return index >= 0 && index < COUNT ? index : -1;
    }

    public static Drawable getDrawable(Context context, String text, int size) {
        String key = text + size;
        Bitmap bitmap = drawableCache.get(key);
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setTextSize(size * 0.85f);
            paint.setTextAlign(Paint.Align.CENTER);
            Paint.FontMetrics fm = paint.getFontMetrics();
            new Canvas(bitmap).drawText(text, size / 2f, (size - fm.ascent - fm.descent) / 2f, paint);
            drawableCache.put(key, bitmap);
        }
        BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
        drawable.setBounds(0, 0, size, size);
        return drawable;
    }
}
