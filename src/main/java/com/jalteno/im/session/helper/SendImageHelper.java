package com.jalteno.im.session.helper;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.jalteno.auction.R;
import com.jalteno.auction.utils.ToastUtil;
import com.jalteno.im.media.model.PhotoInfo;
import com.jalteno.im.media.util.ImageUtil;

import java.io.File;
import java.util.List;

/**
 * Turns the result of the picture screens into files to send.
 */
public class SendImageHelper {

    public interface Callback {
        void sendImage(File file, boolean isOrig);
    }

    /**
     * The preview screen has already scaled the photo (extra "ImageFilePath"); it is sent on the
     * handler's thread.
     */
    public static void sendImageAfterPreviewPhotoActivityResult(Handler handler, Intent data, final Callback callback) {
        final File file = new File(data.getStringExtra("ImageFilePath"));
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.sendImage(file, false);
            }
        });
    }

    /**
     * Sends each picture of "photo_list": as it is when "is_original" is set, else a scaled copy.
     */
    @SuppressWarnings("unchecked")
    public static void sendImageAfterSelfImagePicker(Context context, Intent data, Callback callback) {
        boolean isOrig = data.getBooleanExtra("is_original", false);
        List<PhotoInfo> photos = (List<PhotoInfo>) data.getSerializableExtra("photo_list");
        for (PhotoInfo photo : photos) {
            File imageFile = new File(photo.getAbsolutePath());
            if (isOrig) {
                callback.sendImage(imageFile, true);
                continue;
            }
            File scaled = ImageUtil.getScaledImageFileWithMD5(imageFile, "image/jpeg");
            if (scaled == null) {
                ToastUtil.showToast(context, R.string.picker_image_error);
                continue;
            }
            ImageUtil.makeThumbnail(context, scaled);
            callback.sendImage(scaled, false);
        }
    }
}
