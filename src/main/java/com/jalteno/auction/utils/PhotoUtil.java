package com.jalteno.auction.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Picture steps shared by the avatar, group and cover screens. The camera, the gallery and the
 * crop screen are the system's, started for a result: 1001 camera (the photo is written to
 * FileUtil's image file of the given name), 1002 gallery (the picked Uri is the result data),
 * 6709 crop (the square crop is written to FileUtil's image file of the given name).
 */
public class PhotoUtil {

    public static final int REQUEST_TAKE_PHOTO = 1001;
    public static final int REQUEST_GALLERY = 1002;
    public static final int REQUEST_CROP = 6709;
    private static final int CROP_SIZE = 300;
    private static final int DECODE_SIZE = 1024;

    private static PhotoUtil sInstance;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface OnPreUploadListener {
        void onPreUpload();
    }

    public interface OnPostUploadListener {
        /**
         * url is null when the upload failed.
         */
        void onPostUpload(String url, String path);
    }

    public static synchronized PhotoUtil getInstance() {
        if (sInstance == null) {
            sInstance = new PhotoUtil();
        }
        return sInstance;
    }

    public void getPhotoFromGallery(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(intent, REQUEST_GALLERY);
    }

    public void takePhoto(Activity activity, String photoName) {
        File file = FileUtil.getInstance().getOutputMediaFile(FileUtil.MEDIA_TYPE_IMAGE, photoName);
        if (file == null) {
            ToastUtil.showToast(activity, "请装载sdcard后再进行操作");
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        activity.startActivityForResult(intent, REQUEST_TAKE_PHOTO);
    }

    public void corpPhoto(Activity activity, File source, String photoName) {
        corpPhoto(activity, Uri.fromFile(source), photoName);
    }

    public void corpPhoto(Activity activity, Uri source, String photoName) {
        File out = FileUtil.getInstance().getOutputMediaFile(FileUtil.MEDIA_TYPE_IMAGE, photoName);
        if (out == null) {
            ToastUtil.showToast(activity, "请装载sdcard后再进行操作");
            return;
        }
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(source, "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", CROP_SIZE);
        intent.putExtra("outputY", CROP_SIZE);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(out));
        activity.startActivityForResult(intent, REQUEST_CROP);
    }

    /**
     * Calls pre at once, uploads the image at path off the main thread (BitmapUtils' PUT upload),
     * then reports the image URL, or null on failure, together with path on the main thread.
     */
    public void uploadAvatarByPath(final String path, OnPreUploadListener pre, final OnPostUploadListener post) {
        pre.onPreUpload();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = null;
                try {
                    url = BitmapUtils.syncUploadBitmap(path);
                } catch (Exception e) {
                    LogUtil.e("PhotoUtil", "upload failed: " + path, e);
                }
                // The server answers a URL ending in "/null" when it stored nothing.
                final String result = url != null && url.endsWith("/null") ? null : url;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        post.onPostUpload(result, path);
                    }
                });
            }
        }).start();
    }

    public Bitmap getBitmap(String path, int width, int height) {
        return BitmapUtils.getBitmap(path, width, height);
    }

    /**
     * Decodes the picture behind uri at about DECODE_SIZE pixels a side; null when it cannot be
     * opened.
     */
    public Bitmap getBitmap(Context context, Uri uri) {
        try {
            return BitmapUtils.getBitmap(context, uri, DECODE_SIZE, DECODE_SIZE);
        } catch (FileNotFoundException e) {
            LogUtil.e("PhotoUtil", "cannot open " + uri, e);
            return null;
        }
    }

    /**
     * File path of a gallery Uri; the Uri's own path when the media store has no file for it.
     */
    public String getRealPathFromURI(Context context, Uri uri) {
        String path = getDataColumn(context, uri, null, null);
        return path != null ? path : uri.getPath();
    }

    /**
     * File path of a picture Uri from the gallery or the document picker: file Uris, media store
     * Uris and the media and external-storage document providers.
     */
    public static String getImageAbsolutePath(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String[] split = DocumentsContract.getDocumentId(uri).split(":");
            if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                return android.os.Environment.getExternalStorageDirectory() + "/" + split[1];
            }
            if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                return getDataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        MediaStore.Images.Media._ID + "=?", new String[]{split[1]});
            }
            return null;
        }
        return getDataColumn(context, uri, null, null);
    }

    private static String getDataColumn(Context context, Uri uri, String selection, String[] args) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(uri, projection, selection, args, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)) : null;
        } finally {
            cursor.close();
        }
    }
}
