package com.jalteno.im.media.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.jalteno.auction.utils.LogUtil;
import com.jalteno.im.session.viewholder.MsgViewHolder;
import com.jalteno.im.util.storage.StorageType;
import com.jalteno.im.util.storage.StorageUtil;
import com.jalteno.im.util.string.MD5;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Picture sizes and the scaled copies of pictures that are sent.
 */
public class ImageUtil {

    private static final String TAG = "ImageUtil";

    /**
     * Longest edge of a picture that is sent scaled.
     */
    private static final int MAX_SEND_EDGE = 1280;

    public static class ImageSize {
        public int width;
        public int height;

        ImageSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    /**
     * Size to show a picture at in a chat row: its own shape, the long edge at most maxEdge and
     * the short edge at least minEdge (when the long edge allows). An unreadable file gets a
     * maxEdge square.
     */
    public static ImageSize getThumbnailDisplaySize(int maxEdge, int minEdge, String imagePath) {
        BitmapFactory.Options options = decodeBounds(imagePath);
        int w = options.outWidth;
        int h = options.outHeight;
        if (w <= 0 || h <= 0) {
            return new ImageSize(maxEdge, maxEdge);
        }
        int longEdge = Math.max(w, h);
        int shortEdge = Math.min(w, h);
        int newLong = Math.min(longEdge, maxEdge);
        int newShort = (int) ((long) shortEdge * newLong / longEdge);
        if (newShort < minEdge) {
            newShort = minEdge;
            newLong = (int) Math.min(maxEdge, (long) longEdge * minEdge / shortEdge);
        }
        return w >= h ? new ImageSize(newLong, newShort) : new ImageSize(newShort, newLong);
    }

    /**
     * A copy of the picture with its long edge at most 1280 px, saved in the image directory under
     * the MD5 of its content. Null when it cannot be read or written.
     */
    public static File getScaledImageFileWithMD5(File imageFile, String mimeType) {
        boolean png = "image/png".equals(mimeType);
        Bitmap bitmap = decodeSampled(imageFile.getAbsolutePath(), MAX_SEND_EDGE);
        if (bitmap == null) {
            return null;
        }
        File temp = new File(StorageUtil.getWritePath(imageFile.getName() + ".scaled", StorageType.TYPE_TEMP));
        if (!save(bitmap, temp, png)) {
            return null;
        }
        String md5 = MD5.getStreamMD5(temp.getAbsolutePath());
        File scaled = new File(StorageUtil.getWritePath(md5 + (png ? ".png" : ".jpg"), StorageType.TYPE_IMAGE));
        if (!temp.renameTo(scaled)) {
            temp.delete();
            return null;
        }
        return scaled;
    }

    /**
     * Saves a small copy of the picture, sized for chat rows, in the thumbnail directory under the
     * same name. Null when it cannot be made.
     */
    public static File makeThumbnail(Context context, File imageFile) {
        Bitmap bitmap = decodeSampled(imageFile.getAbsolutePath(), MsgViewHolder.getImageMaxEdge());
        if (bitmap == null) {
            return null;
        }
        File thumb = new File(StorageUtil.getWritePath(imageFile.getName(), StorageType.TYPE_THUMB_IMAGE));
        return save(bitmap, thumb, imageFile.getName().endsWith(".png")) ? thumb : null;
    }

    private static BitmapFactory.Options decodeBounds(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options;
    }

    /**
     * Decodes the file and scales it so its long edge is at most maxEdge.
     */
    private static Bitmap decodeSampled(String path, int maxEdge) {
        BitmapFactory.Options options = decodeBounds(path);
        int longEdge = Math.max(options.outWidth, options.outHeight);
        if (longEdge <= 0) {
            return null;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        while (longEdge / (options.inSampleSize * 2) >= maxEdge) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        int decodedLong = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (decodedLong > maxEdge) {
            float scale = (float) maxEdge / decodedLong;
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        }
        return bitmap;
    }

    private static boolean save(Bitmap bitmap, File file, boolean png) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            return bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 80, out);
        } catch (IOException e) {
            LogUtil.e(TAG, "cannot write " + file, e);
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
