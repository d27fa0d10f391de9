package com.jalteno.zxing.encoding;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.jalteno.auction.utils.LogUtil;

import java.util.EnumMap;
import java.util.Map;

/**
 * Draws text as a black-on-white QR code picture.
 */
public class EncodeBitmapManager {

    private static final int QR_SIZE = 500;

    private static final EncodeBitmapManager INSTANCE = new EncodeBitmapManager();

    public static EncodeBitmapManager getInstance() {
        return INSTANCE;
    }

    /**
     * @return a QR_SIZE x QR_SIZE picture of the code, or null if the text cannot be encoded
     */
    public Bitmap createQRImage(String content) {
        Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE, hints);
        } catch (WriterException e) {
            LogUtil.e("EncodeBitmapManager", "createQRImage failed: " + e);
            return null;
        }
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
