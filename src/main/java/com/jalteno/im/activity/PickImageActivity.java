/*
 * start packs the extras; crop, aspect and original-size arguments are accepted but never put in
 * the intent. onCreate launches the camera or the picker once, not on recreation. onActivityResult
 * copies the chosen content into local files through copy. cameraUri links these steps and
 * survives recreation via onSaveInstanceState.
 */
package com.jalteno.im.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.jalteno.auction.R;
import com.jalteno.auction.utils.LogUtil;
import com.jalteno.auction.utils.ToastUtil;
import com.jalteno.im.media.model.PhotoInfo;
import com.jalteno.im.util.storage.StorageType;
import com.jalteno.im.util.storage.StorageUtil;
import com.jalteno.im.util.string.StringUtil;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Gets pictures from the device's own screens and hands them back as local files. from 1 opens
 * the system picture picker: the result carries "photo_list" (PhotoInfo, at most the limit),
 * "from_local" true and "is_original" false. from 2 opens the camera: the photo is written to
 * outPath and the result carries "file_path" and "from_local" false. Cropping is not offered; the
 * callers never ask for it.
 */
public class PickImageActivity extends Activity {

    private static final String TAG = "PickImageActivity";

    private static final int REQUEST_GALLERY = 1;
    private static final int REQUEST_CAMERA = 2;

    /**
     * "file_path" is also the result key for the camera photo.
     */
    private static final String EXTRA_FROM = "from";
    private static final String EXTRA_OUT_PATH = "file_path";
    private static final String EXTRA_MULTI_SELECT = "muti_select_mode";
    private static final String EXTRA_LIMIT = "muti_select_size_limit";
    private static final String STATE_CAMERA_URI = "camera_uri";

    /**
     * MediaStore entry the camera writes into; null for the gallery. It is deleted after the copy
     * or on cancel.
     */
    private Uri cameraUri;

    public static void start(Activity activity, int requestCode, int from, String outPath) {
        // Single pick, limit 1.
        start(activity, requestCode, from, outPath, false, 1, false, false, 0, 0);
    }

    public static void start(Activity activity, int requestCode, int from, String outPath, boolean multiSelect,
                             int multiSelectLimit, boolean isSupportOrig, boolean crop, int aspectX, int aspectY) {
        Intent intent = new Intent(activity, PickImageActivity.class);
        intent.putExtra(EXTRA_FROM, from);
        intent.putExtra(EXTRA_OUT_PATH, outPath);
        intent.putExtra(EXTRA_MULTI_SELECT, multiSelect);
        intent.putExtra(EXTRA_LIMIT, multiSelectLimit);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated activity only restores the camera entry and waits for the result that is
        // already pending; launching again would open a second screen.
        if (savedInstanceState != null) {
            cameraUri = savedInstanceState.getParcelable(STATE_CAMERA_URI);
            return;
        }
        Intent intent;
        int requestCode;
        // Any from other than 2, including a missing extra, opens the gallery.
        if (getIntent().getIntExtra(EXTRA_FROM, 1) == 2) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            // Creates an empty image entry for the full-size photo, which is later copied to
            // outPath.
            cameraUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
            requestCode = REQUEST_CAMERA;
        } else {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            // Multiple choice only when it is asked for and the limit is above 1; multi-select
            // with limit 1 picks one.
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, getIntent().getBooleanExtra(EXTRA_MULTI_SELECT, false)
                    && getIntent().getIntExtra(EXTRA_LIMIT, 1) > 1);
            requestCode = REQUEST_GALLERY;
        }
        try {
            startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            LogUtil.e(TAG, "no activity for " + intent.getAction());
            ToastUtil.showToast(this, R.string.picker_image_error);
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(STATE_CAMERA_URI, cameraUri);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On cancel the empty camera entry is removed, so no blank image stays in the gallery.
        if (resultCode != RESULT_OK) {
            if (cameraUri != null) {
                getContentResolver().delete(cameraUri, null, null);
            }
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        Intent result = new Intent();
        if (requestCode == REQUEST_CAMERA) {
            String outPath = getIntent().getStringExtra(EXTRA_OUT_PATH);
            // The entry is deleted whether or not the copy worked, so the photo is kept only at
            // outPath.
            boolean copied = copy(this, cameraUri, outPath);
            getContentResolver().delete(cameraUri, null, null);
            if (!copied) {
                ToastUtil.showToast(this, R.string.picker_image_error);
                finish();
                return;
            }
            result.putExtra(EXTRA_OUT_PATH, outPath);
            result.putExtra("from_local", false);
        } else {
            ArrayList<Uri> uris = new ArrayList<Uri>();
            // Several picks arrive as ClipData, and a single pick in getData.
            ClipData clipData = data.getClipData();
            if (clipData != null) {
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    uris.add(clipData.getItemAt(i).getUri());
                }
            } else if (data.getData() != null) {
                uris.add(data.getData());
            }
            int limit = getIntent().getIntExtra(EXTRA_LIMIT, 1);
            ArrayList<PhotoInfo> photos = new ArrayList<PhotoInfo>();
            for (Uri uri : uris) {
                // Extras past the limit are dropped: 12 picks with limit 9 keep the first 9
                // copied. Failed copies do not count toward the limit.
                if (photos.size() >= limit) {
                    break;
                }
                // Each picture gets a new temp file with a random name and a ".jpg" ending,
                // whatever its type.
                String path = StorageUtil.getWritePath(StringUtil.get32UUID() + ".jpg", StorageType.TYPE_TEMP);
                if (copy(this, uri, path)) {
                    photos.add(new PhotoInfo(path));
                }
            }
            // The list can be empty when nothing could be copied; the result is still RESULT_OK.
            result.putExtra("photo_list", photos);
            result.putExtra("from_local", true);
            result.putExtra("is_original", false);
        }
        setResult(RESULT_OK, result);
        finish();
    }

    /**
     * Streams the content at uri into path in 8 KB chunks and returns false on any exception.
     */
    private static boolean copy(Context context, Uri uri, String path) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            out = new FileOutputStream(path);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (Exception e) {
            LogUtil.e(TAG, "cannot copy " + uri, e);
            return false;
        } finally {
            // Close errors are only printed and do not change the returned result.
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
