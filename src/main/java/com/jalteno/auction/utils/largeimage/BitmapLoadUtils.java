package com.jalteno.auction.utils.largeimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;

import com.jalteno.auction.callback.BitmapLoadCallback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Loads pictures for the large-image views, shrunk so that they fit the size asked for.
 */
public class BitmapLoadUtils {

    /**
     * Reads the picture at inputUri (http(s), file or content) on a background thread and decodes
     * it halved as often as needed for both sides to fit requiredWidth x requiredHeight. The
     * callback is called on the main thread. outputUri names where the picture is to be kept; the
     * callers pass inputUri again, so nothing is copied.
     */
    public static void decodeBitmapInBackground(final Context context, final Uri inputUri, Uri outputUri,
                                                final int requiredWidth, final int requiredHeight,
                                                final BitmapLoadCallback callback) {
        new AsyncTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void... params) {
                try {
                    byte[] bytes = readAll(context, inputUri);
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
                    if (options.outWidth <= 0 || options.outHeight <= 0) {
                        return new IOException("not a picture: " + inputUri);
                    }
                    float ratio = Math.max((float) options.outWidth / requiredWidth, (float) options.outHeight / requiredHeight);
                    options.inSampleSize = 1 << MathUtils.ceilLog2(ratio);
                    options.inJustDecodeBounds = false;
                    Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
                    return bitmap != null ? bitmap : new IOException("cannot decode " + inputUri);
                } catch (Exception e) {
                    return e;
                }
            }

            @Override
            protected void onPostExecute(Object result) {
                if (result instanceof Bitmap) {
                    callback.onBitmapLoaded((Bitmap) result);
                } else {
                    callback.onFailure((Exception) result);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private static byte[] readAll(Context context, Uri uri) throws IOException {
        String scheme = uri.getScheme();
        InputStream in = "http".equals(scheme) || "https".equals(scheme)
                ? new URL(uri.toString()).openStream()
                : context.getContentResolver().openInputStream(uri);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
