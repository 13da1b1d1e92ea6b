/*
 * Turns a bitmap into JPEG bytes for upload, trading quality for size.
 */
package com.jalneto.cbs.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * Bitmap helpers for uploads.
 */
public class BitmapUtils {
    /** Upper bound of an uploaded picture, in bytes. */
    public static final int MAX_SIZE = 100 * 1024;

    /**
     * JPEG bytes of the bitmap, lowering the quality step by step until they fit in MAX_SIZE (or
     * the quality reaches 10).
     */
    public static byte[] compressImage(Bitmap image) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 90;
        image.compress(Bitmap.CompressFormat.JPEG, quality, out);
        // Each pass re-encodes the original bitmap at 90, 80, and so on down to 10, which is at
        // most nine encodings, and the result can still be over MAX_SIZE at quality 10.
        while (out.size() > MAX_SIZE && quality > 10) {
            // Without the reset, each new encoding would be appended after the bytes of the last
            // one.
            out.reset();
            quality -= 10;
            image.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        return out.toByteArray();
    }
}
