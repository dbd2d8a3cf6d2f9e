/*
 * Fills each slot i of the given array with a bitmap decoded from the resource named name plus
 * i+1. Each bitmap is scaled to the requested width, with a height that keeps the drawable's
 * aspect ratio; a 300x450 drawable with reqWidth 150 gives reqHeight 225.
 */
package se.ixralix.thai;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.content.ContextCompat;

import se.test.app.bitmapdecoder.BitmapDecoder;

public class BitmapCreator {
    public static void createBitmaps(String name, Bitmap[] bitmaps, Context c, String resourceType, int reqWidth, Bitmap.Config config) {
        for (int i=0; i < bitmaps.length; i++) {
            int resource_id = c.getResources().getIdentifier(name+(i+1), resourceType, c.getPackageName());
            float aspect_ratio = (float) ContextCompat.getDrawable(c, resource_id).getIntrinsicHeight() / ContextCompat.getDrawable(c, resource_id).getIntrinsicWidth();
            int reqHeight = (int) (aspect_ratio * reqWidth);
            bitmaps[i] = BitmapDecoder.decodeSampledBitmapFromResource(c.getResources(), resource_id, reqWidth, reqHeight, config);
        }

    }
}
