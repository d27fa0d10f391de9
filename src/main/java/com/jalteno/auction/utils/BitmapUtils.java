/*
 * Decodes images from files, content URIs or existing bitmaps at reduced size, reshapes them
 * (centered square crop, circular mask, EXIF rotation), uploads them as JPEG over HTTP and saves
 * them to the shared gallery. Each decode from a file or URI runs in two passes: a bounds-only
 * pass fills outWidth/outHeight, calculateInSampleSize picks a divisor, and a second pass decodes
 * the pixels. Uploads end in one of two request builders, syncUploadIdBitmap or
 * syncUploadBitmap(Bitmap, String). Both shrink the bitmap with compress first, using the static
 * IS_REDUSE flag to pick the memory cap and clearing it once used, so that flag is state shared
 * between calls.
 */
package com.jalteno.auction.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.jalteno.auction.model.Account;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BitmapUtils {
    /**
     * Extension appended to gallery file names in saveImageToGallery.
     */
    public static final String JPEG = ".jpeg";

    /**
     * Target box for upload decoding, width 480 and height 640, passed to calculateInSampleSize
     * before compress runs.
     */
    private static final int DEFAULT_IMG_WIDTH = 480;
    private static final int DEFAULT_IMG_HEIGHT = 640;

    /* 为真时下一次上传压缩到更小尺寸，用后自动复位 */
    public static boolean IS_REDUSE = false;

    /**
     * Set before calling an upload method; the flag stays set until an upload gets a non-null
     * bitmap to compress, and is cleared there.
     */
    public static void setIsReduse(boolean isReduse) {
        IS_REDUSE = isReduse;
    }

    public static boolean getIsReduse() {
        return IS_REDUSE;
    }

    /**
     * Picks an integer divisor from the longer side only: height / reqHeight for portrait, width /
     * reqWidth for landscape, or 1 if that side already fits. Expects options filled by a
     * bounds-only decode. Example: 3000x4000 with 480x640 gives 4000 / 640 = 6; BitmapFactory
     * rounds a non-power-of-two sample size down, so decoding uses 4 and yields 750x1000.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int original_h = options.outHeight;
        final int original_w = options.outWidth;
        int inSampleSize = 1;

        if (original_h > original_w && original_h > reqHeight) {
            inSampleSize = original_h / reqHeight;
        } else if (original_w > original_h && original_w > reqWidth) {
            inSampleSize = original_w / reqWidth;
        }

        // Keeps the divisor at least 1, the value BitmapFactory treats as no sampling.
        if (inSampleSize <= 0) {
            inSampleSize = 1;
        }
        return inSampleSize;
    }

    /**
     * Returns the centered square whose side is the shorter dimension; null input gives null.
     * Example: 800x600 gives side 600, x offset (800 - 600) / 2 = 100 and y offset 0.
     */
    public static Bitmap ImageCrop(Bitmap bitmap) {
        Bitmap bmp = null;
        if (null != bitmap) {
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();

            int wh = w > h ? h : w;// 裁切后所取的正方形区域边长

            int retX = w > h ? (w - h) / 2 : 0;// 基于原图，取正方形左上角x坐标
            int retY = w > h ? 0 : (h - w) / 2;

            bmp = Bitmap.createBitmap(bitmap, retX, retY, wh, wh, null, false);
        }

        return bmp;
    }

    /**
     * Crops to a centered square, scales it to roundDiameterDp times Utils.density pixels, and
     * masks it to a circle with a transparent outside. Example: 48 dp at density 3 gives a
     * 144-pixel square and corner radius 72, which turns the rounded rect into a full circle.
     */
    public static Bitmap getCircularBitmap(Bitmap bitmap, int roundDiameterDp) {
        if (null == bitmap) {
            return null;
        }

        bitmap = ImageCrop(bitmap);

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // The cast truncates; a diameter that truncates to 0 makes Bitmap.createBitmap below
        // throw.
        int roundDiameter = (int) (roundDiameterDp * Utils.density);

        // Both scales are equal because the crop is square; they map its side onto roundDiameter.
        float widthScale = (float) roundDiameter / width;
        float heightScale = (float) roundDiameter / height;

        Matrix matrix = new Matrix();
        matrix.postScale(widthScale, heightScale);

        Bitmap bitmap2 = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false);

        Bitmap output = Bitmap.createBitmap(roundDiameter, roundDiameter,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, roundDiameter, roundDiameter);
        final RectF rectF = new RectF(rect);
        final float roundPx = roundDiameter / 2;

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff424242);
        // This opaque shape is only the mask: its color never shows, only the area it covers
        // matters to the SRC_IN pass.
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        // SRC_IN keeps bitmap pixels only where the circle was drawn, so the corners stay
        // transparent from the clear above. The mask must be drawn before this mode is set.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // Source and destination use the same rect because bitmap2 is already scaled to
        // roundDiameter.
        canvas.drawBitmap(bitmap2, rect, rect, paint);

        return output;
    }

    /**
     * The first decodeFile with inJustDecodeBounds fills only the size fields without allocating
     * pixels; the second decodes with the computed sample size. Returns null for a null path or
     * missing file, and whatever BitmapFactory returns for undecodable data.
     */
    public static Bitmap getBitmap(String imgPath, int width, int height) {
        Bitmap bitmap = null;
        if (imgPath != null) {
            File file = new File(imgPath);
            if (file.exists()) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;

                BitmapFactory.decodeFile(imgPath, options);
                options.inSampleSize = calculateInSampleSize(options, width, height);

                options.inJustDecodeBounds = false;

                bitmap = BitmapFactory.decodeFile(imgPath, options);
            }
        }
        return bitmap;
    }

    /**
     * Reuses calculateInSampleSize on an in-memory bitmap by filling the out fields by hand, then
     * scales by exactly 1/inSampleSize with filtering, with no power-of-two rounding. Example:
     * 1200x1600 with 480x640 gives 1600 / 640 = 2 and a 600x800 result.
     */
    public static Bitmap getBitmap(Bitmap bitmap, int width, int height) {
        if (bitmap == null) {
            return null;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outWidth = bitmap.getWidth();
        options.outHeight = bitmap.getHeight();
        options.inJustDecodeBounds = true;

        options.inSampleSize = calculateInSampleSize(options, width, height);

        Matrix m = new Matrix();
        float scale = 1f / options.inSampleSize;
        m.postScale(scale, scale);

        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
    }

    /**
     * The URI is opened twice because the bounds pass consumes the stream and content streams
     * cannot be rewound. A missing URI throws FileNotFoundException from openInputStream instead
     * of returning null.
     */
    public static Bitmap getBitmap(Context context, Uri uri, int width, int height) throws FileNotFoundException {
        InputStream is = context.getContentResolver().openInputStream(uri);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        try {
            BitmapFactory.decodeStream(is, null, options);
        } finally {
            closeQuietly(is);
        }
        options.inSampleSize = calculateInSampleSize(options, width, height);
        options.inJustDecodeBounds = false;

        is = context.getContentResolver().openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(is, null, options);
        } finally {
            closeQuietly(is);
        }
    }

    /**
     * Null-tolerant close that logs and swallows IOException, so cleanup in finally blocks cannot
     * replace the method's result or exception.
     */
    private static void closeQuietly(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Blocking network upload, so it must run off the main thread. Decodes the file sampled toward
     * 480x640, shrinks it with compress, then POSTs the JPEG to mine/upload with a timestamped
     * file name, the current account uid and the given type. Returns data.url from the JSON reply,
     * or null when decoding fails or any step of the request fails.
     */
    public static String syncUploadIdBitmap(String path, int type) throws IOException, JSONException {
        SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss.'jpeg'");
        String filename = dateFormat.format(new Date(System.currentTimeMillis())).toString();

        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;

        //设置采样率
        BitmapFactory.decodeFile(path, opts);
        opts.inSampleSize = calculateInSampleSize(opts, DEFAULT_IMG_WIDTH, DEFAULT_IMG_HEIGHT);

        LogUtil.d("test", "original bitmap size : width = " + opts.outWidth + ",getHeight = " + opts.outHeight +
                ",inSampleSize = " + opts.inSampleSize);

        opts.inJustDecodeBounds = false;

        //生成图片
        Bitmap bitmap = BitmapFactory.decodeFile(path, opts);

        // filename is never null here, so only a failed decode (missing or non-image file) takes
        // the null branch.
        if (bitmap != null && filename != null) {
            LogUtil.i("jzrf","bitmap size = " + bitmap.getByteCount()
                    + ",width = " + bitmap.getWidth() + ",getHeight = " + bitmap.getHeight()
                    + ",getRowBytes = " + bitmap.getRowBytes());

            final Bitmap resizeBmp;

            // The cap is 100 KB for a reduced upload and 2048 KB otherwise; both measure decoded
            // pixel bytes, not JPEG size. The flag is cleared right after use so only this upload
            // is reduced.
            if (IS_REDUSE) {
                resizeBmp = compress(bitmap, 100);
                LogUtil.i("jzrf","resizeBmp size = " + resizeBmp.getByteCount()
                        + ",width = " + resizeBmp.getWidth() + ",getHeight = " + resizeBmp.getHeight()
                        + ",getRowBytes = " + resizeBmp.getRowBytes());
                IS_REDUSE = false;
            } else {
                resizeBmp = compress(bitmap, 2048);
                LogUtil.i("jzrf", "resizeBmp size = " + resizeBmp.getByteCount()
                        + ",width = " + resizeBmp.getWidth() + ",getHeight = " + resizeBmp.getHeight()
                        + ",getRowBytes = " + resizeBmp.getRowBytes());
            }

            Map<String, String> params = new HashMap<>();
            params.put("file", filename);
            params.put("accid", Account.INSTANCE.getUid());
            params.put("type", String.valueOf(type));

            String url = NetworkUtils.buildURL("mine/upload", params);

            // Opening the connection sits outside the try, so a malformed URL or open failure
            // propagates as IOException; failures after this point are caught and become null.
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(20000);
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.addRequestProperty("Content-Type", "image/jpeg");

                // On API 19 and above the body is sent in chunks of the default size instead of
                // being buffered whole to learn its length.
                if (Build.VERSION.SDK_INT >= 19) {
                    connection.setChunkedStreamingMode(0);
                }

                BufferedOutputStream out = new BufferedOutputStream(connection.getOutputStream());
                LogUtil.i("test", "do compress");

                // Encodes straight into the request body at quality 100; a false return means
                // encoding failed and no response is read.
                if (resizeBmp.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                    LogUtil.i("test", "done compress");
                    // The buffered stream must be flushed before getInputStream, or the tail of
                    // the JPEG may not reach the server.
                    out.flush();

                    BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    LogUtil.i("test", "getInputStream done");

                    StringBuilder builder = new StringBuilder();
                    String line;

                    while ((line = in.readLine()) != null) {
                        builder.append(line);
                    }

                    String ret = builder.toString();
                    LogUtil.i("Bitmap Upload ret: ", ret);

                    JSONObject jsonObject = new JSONObject(ret);
                    // Expects a reply shaped like {"data":{"url":...}}; a missing key throws
                    // JSONException, which the catch below turns into null.
                    return jsonObject.getJSONObject("data").getString("url");
                } else {
                    return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } finally {
                // Runs on every path, successful returns included, releasing the connection.
                connection.disconnect();
            }
        } else {
            return null;
        }
    }

    /**
     * Builds a file name from the current time to the second and delegates to the path-and-name
     * overload.
     */
    public static String syncUploadBitmap(String path) throws IOException, JSONException {
        SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss.'jpeg'");
        String filename = dateFormat.format(new Date(System.currentTimeMillis())).toString();

        return syncUploadBitmap(path, filename);
    }

    /**
     * Same naming as above, for a bitmap already in memory.
     */
    public static String syncUploadBitmap(Bitmap bitmap) throws IOException, JSONException {
        SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss.'jpeg'");
        String filename = dateFormat.format(new Date(System.currentTimeMillis())).toString();

        return syncUploadBitmap(bitmap, filename);
    }

    /**
     * Sampled decode from a content URI, then upload through the bitmap overload, which adds its
     * own timestamped name. The first stream is closed and replaced because the bounds pass
     * consumed it; the finally block closes the second one. A failed decode passes null on, which
     * returns null.
     */
    public static String syncUploadBitmap(Context context, Uri uri) throws IOException, JSONException {
        BufferedInputStream bis = new BufferedInputStream(context.getContentResolver().openInputStream(uri));

        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;

            BitmapFactory.decodeStream(bis, null, opts);
            opts.inSampleSize = calculateInSampleSize(opts, DEFAULT_IMG_WIDTH, DEFAULT_IMG_HEIGHT);
            opts.inJustDecodeBounds = false;

            bis.close();
            bis = new BufferedInputStream(context.getContentResolver().openInputStream(uri));
            Bitmap bitmap = BitmapFactory.decodeStream(bis, null, opts);

            return syncUploadBitmap(bitmap);
        } finally {
            bis.close();
        }
    }

    /**
     * Same sampled decode as syncUploadIdBitmap; a null decode makes the bitmap overload return
     * null.
     */
    public static String syncUploadBitmap(String path, String filename) throws IOException, JSONException {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;

        //设置采样率
        BitmapFactory.decodeFile(path, opts);
        opts.inSampleSize = calculateInSampleSize(opts, DEFAULT_IMG_WIDTH, DEFAULT_IMG_HEIGHT);

        LogUtil.d("test", "original bitmap size : width = " + opts.outWidth + ",getHeight = " + opts.outHeight +
                ",inSampleSize = " + opts.inSampleSize);

        opts.inJustDecodeBounds = false;

        //生成图片
        Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
        return syncUploadBitmap(bitmap, filename);
    }

    /**
     * Halves both dimensions repeatedly until getByteCount / 1024 is at most size. Example:
     * 1080x1920 ARGB_8888 is 8100 KB, above 2048, so one halving gives 540x960 at 2025 KB and
     * stops. Input must be non-null; each step allocates a new bitmap.
     */
    public static Bitmap compress(Bitmap bitmap, int size) {
        if (bitmap.getByteCount() / 1024 > size) {
            Matrix matrix = new Matrix();
            matrix.postScale(0.5f, 0.5f);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                    bitmap.getHeight(), matrix, true);

            bitmap = compress(bitmap, size);
        }

        return bitmap;
    }

    /**
     * Same compress-and-send sequence as syncUploadIdBitmap, but sends with PUT to the upload
     * endpoint and only the file name as a parameter. Returns data.url, or null for a null bitmap
     * or name, a failed encode, or any caught failure.
     */
    public static String syncUploadBitmap(Bitmap bitmap, String filename) throws IOException, JSONException {
        if (bitmap != null && filename != null) {
            LogUtil.i("jzrf","bitmap size = " + bitmap.getByteCount()
                    + ",width = " + bitmap.getWidth() + ",getHeight = " + bitmap.getHeight()
                    + ",getRowBytes = " + bitmap.getRowBytes());

            final Bitmap resizeBmp;

            // Consumes the one-shot reduce flag exactly as syncUploadIdBitmap does.
            if (IS_REDUSE) {
                resizeBmp = compress(bitmap, 100);
                LogUtil.i("jzrf","resizeBmp size = " + resizeBmp.getByteCount()
                        + ",width = " + resizeBmp.getWidth() + ",getHeight = " + resizeBmp.getHeight()
                        + ",getRowBytes = " + resizeBmp.getRowBytes());
                IS_REDUSE = false;
            } else {
                resizeBmp = compress(bitmap, 2048);
                LogUtil.i("jzrf", "resizeBmp size = " + resizeBmp.getByteCount()
                        + ",width = " + resizeBmp.getWidth() + ",getHeight = " + resizeBmp.getHeight()
                        + ",getRowBytes = " + resizeBmp.getRowBytes());
            }

            Map<String, String> params = new HashMap<>();
            params.put("file", filename);

            String url = NetworkUtils.buildURL("upload", params);

            // As above, failures while opening propagate; later ones become null.
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(20000);
                connection.setRequestMethod("PUT");
                connection.setDoOutput(true);
                connection.addRequestProperty("Content-Type", "image/jpeg");

                if (Build.VERSION.SDK_INT >= 19) {
                    connection.setChunkedStreamingMode(0);
                }

                BufferedOutputStream out = new BufferedOutputStream(connection.getOutputStream());
                LogUtil.i("test", "do compress");

                if (resizeBmp.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                    LogUtil.i("test", "done compress");
                    out.flush();

                    BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    LogUtil.i("test", "getInputStream done");

                    StringBuilder builder = new StringBuilder();
                    String line;

                    while ((line = in.readLine()) != null) {
                        builder.append(line);
                    }

                    String ret = builder.toString();
                    LogUtil.i("Bitmap Upload ret: ", ret);

                    JSONObject jsonObject = new JSONObject(ret);
                    return jsonObject.getJSONObject("data").getString("url");
                } else {
                    return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } finally {
                connection.disconnect();
            }
        } else {
            return null;
        }
    }

    /**
     * Writes the bitmap as a quality-100 JPEG in a folder named after the package under the
     * external storage root, then adds it to the media store and asks the scanner to index it.
     * Returns false with a toast when storage is not mounted, and false when writing or inserting
     * fails; the scan steps report nothing back.
     */
    public static boolean saveImageToGallery(Context context, Bitmap bmp) {
        // 首先保存图片
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File appDir = new File(Environment.getExternalStorageDirectory(), context.getPackageName() + "/nim/image/");
            if (!appDir.exists()) {
                // If the folders cannot be made, opening the file stream below fails and the
                // method returns false.
                appDir.mkdirs();
            }

            Calendar calender = Calendar.getInstance();
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss");
            String imgName = format.format(calender.getTime());

            String fileName = "WeiXin_" + imgName + JPEG; //照片命名
            File file = new File(appDir, fileName); //创建图片文件

            //保存图片
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(file);
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);

                fos.flush();
                fos.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace(); //文件找不到错误
                return false;
            } catch (IOException e) {
                e.printStackTrace(); //输入流错误
                return false;
            } finally {
                // Closing a second time after the explicit close has no effect; this covers the
                // exception paths where close was skipped.
                closeQuietly(fos);
            }

            //其次把文件插入到系统图库
            try {
                // Creates a new media store entry from the saved file, titled with fileName.
                MediaStore.Images.Media.insertImage(context.getContentResolver(),file.getAbsolutePath(), fileName, null);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return false;
            }

            //最后通知图库更新
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));

            //更新图片SD
            MediaScannerConnection.scanFile(context, new String[]{file.toString()}, null, null);
        } else {
            ToastUtil.showToast(context, "未发现存储卡");
            return false;
        }

        return true;
    }

    /**
     * Loads the URL resolved by NetworkUtils.getImageUrl through the shared ImageLoader, which
     * must already be initialized with a configuration, and on success shows a circle WIDTH_DP
     * across in the view. Failure and cancellation leave the view unchanged.
     */
    public static void displayCircularBitmap(String url, final ImageView imageView, final int WIDTH_DP) {
        ImageLoader.getInstance().loadImage(NetworkUtils.getImageUrl(url), new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                Bitmap roundBitmap = getCircularBitmap(loadedImage, WIDTH_DP);
                imageView.setImageBitmap(roundBitmap);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });
    }

    /**
     * Rotates the bitmap by the angle in the EXIF orientation of the file at path, so path should
     * be the file the bitmap came from. Any exception or Error during rotation, such as running
     * out of memory, is logged and the unrotated bitmap is returned.
     */
    public static Bitmap reviewPicRotate(Bitmap bitmap, String path) {
        int degree = getPicRotate(path);

        if (degree != 0) {
            try {
                Matrix m = new Matrix();

                int width = bitmap.getWidth();
                int height = bitmap.getHeight();

                m.setRotate(degree);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, m, true);
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error err) {
                err.printStackTrace();
            }
        }

        return bitmap;
    }

    /**
     * Maps the EXIF orientation tag to 90, 180 or 270 degrees; normal, missing and mirrored
     * orientations give 0, as does a file that ExifInterface cannot read.
     */
    public static int getPicRotate(String path) {
        int degree = 0;

        try {
            ExifInterface exifInterface = new ExifInterface(path);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,ExifInterface.ORIENTATION_NORMAL);

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }
}
