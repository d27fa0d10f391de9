package com.jalteno.im.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Picture of a chat bubble. A picture is cut to the bubble's shape (the mask drawable) and may get
 * a cover drawable on top; 0 means no mask or no cover.
 */
public class MsgThumbImageView extends ImageView {

    public MsgThumbImageView(Context context) {
        super(context);
    }

    public MsgThumbImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows a placeholder drawable on the bubble drawn by maskId.
     */
    public void loadAsResource(int resId, int width, int height, int maskId, int coverId) {
        setBackgroundResource(maskId);
        setImageResource(resId);
    }

    /**
     * Decodes the file at width x height, cut to the mask. Returns null when it cannot be read;
     * the caller shows the bitmap.
     */
    public Bitmap loadAsPath(String path, int width, int height, int maskId, int coverId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        while (options.outWidth / (options.inSampleSize * 2) >= width
                && options.outHeight / (options.inSampleSize * 2) >= height) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap source = BitmapFactory.decodeFile(path, options);
        if (source == null) {
            return source;
        }
        setBackgroundResource(0);
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        if (maskId != 0) {
            Drawable mask = getResources().getDrawable(maskId);
            mask.setBounds(0, 0, width, height);
            mask.draw(canvas);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        }
        canvas.drawBitmap(source, null, new Rect(0, 0, width, height), paint);
        if (coverId != 0) {
            Drawable cover = getResources().getDrawable(coverId);
            cover.setBounds(0, 0, width, height);
            cover.draw(canvas);
        }
        return result;
    }
}
