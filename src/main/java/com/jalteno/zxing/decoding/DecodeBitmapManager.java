package com.jalteno.zxing.decoding;

import android.graphics.Bitmap;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.jalteno.auction.utils.LogUtil;

import java.util.EnumMap;
import java.util.Map;

/**
 * Reads the QR code in a still image, such as a picture picked from the gallery.
 */
public class DecodeBitmapManager {

    private static final DecodeBitmapManager INSTANCE = new DecodeBitmapManager();

    public static DecodeBitmapManager getInstance() {
        return INSTANCE;
    }

    /**
     * @return the code's content, or null when the image holds no readable QR code
     */
    public Result getQrResultFromBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            return new QRCodeReader().decode(
                    new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))), hints);
        } catch (ReaderException e) {
            LogUtil.i("DecodeBitmapManager", "no QR code in image: " + e);
            return null;
        }
    }
}
