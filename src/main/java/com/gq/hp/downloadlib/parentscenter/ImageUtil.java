/*
 * getBitmapFormUri opens the uri twice: first to read only the image's dimensions, then to decode
 * it with a power-of-two sample size. clipBitmap then takes the centred square of the result.
 */
package com.gq.hp.downloadlib.parentscenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a picked image, scaled down so its longer side is at most MAX_SIDE, and clips it to the
 * centred square of an avatar.
 */
public class ImageUtil {
    private static final int MAX_SIDE = 800;

    public static Bitmap getBitmapFormUri(Context context, Uri uri) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream input = context.getContentResolver().openInputStream(uri);
        BitmapFactory.decodeStream(input, null, options);
        input.close();
        int sample = 1;
        // The sample doubles until the longer side fits. For 3000x2000, 3000/2 is 1500 and 3000/4
        // is 750, so a sample of 4 gives 750x500. If the bounds cannot be read, outWidth is -1 and
        // the sample stays 1.
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        input = context.getContentResolver().openInputStream(uri);
        Bitmap bitmap = BitmapFactory.decodeStream(input, null, options);
        input.close();
        // decodeStream returns null when the data is not a decodable image.
        if (bitmap == null) {
            throw new IOException("not an image: " + uri);
        }
        return bitmap;
    }

    public static Bitmap clipBitmap(Bitmap bitmap) {
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        // For 750x500, the side is 500 with an x offset of 125 and a y offset of 0.
        return Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
    }
}
