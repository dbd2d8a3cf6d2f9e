package se.test.app.bitmapdecoder;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes drawable resources to bitmaps of a requested size without decoding more pixels than
 * that size needs.
 */
public class BitmapDecoder {

    /**
     * Decodes resId in the given config, sampled down by the largest power of two that keeps both
     * sides at least as large as requested, and scales the result to reqWidth x reqHeight.
     */
    public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight, Bitmap.Config config) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);

        int inSampleSize = 1;
        while (options.outWidth / (inSampleSize * 2) >= reqWidth && options.outHeight / (inSampleSize * 2) >= reqHeight) {
            inSampleSize *= 2;
        }
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = config;
        Bitmap sampled = BitmapFactory.decodeResource(res, resId, options);
        return Bitmap.createScaledBitmap(sampled, reqWidth, reqHeight, true);
    }
}
