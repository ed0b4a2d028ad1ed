/*
 * Decodes an image stream into a Bitmap, scaling it by resource density. The bitmap is wrapped as
 * a NinePatchDrawable when it carries a valid nine-patch chunk, otherwise as a BitmapDrawable.
 * decodeDrawable runs decodeBitmap and then createDrawable, and the padding read during decoding
 * reaches only the nine-patch case.
 */
package unnamed;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.TypedValue;

import java.io.InputStream;

public class DrawableDecoder {
    private static int counter = 0;

    public static Bitmap decodeBitmap(Resources res, TypedValue value, InputStream is, Rect outPadding, BitmapFactory.Options opts) {
        // When opts is given, it is changed in place and not copied.
        BitmapFactory.Options newOpts = opts == null ? new BitmapFactory.Options() : opts;
        // Density is filled only when the caller left it unset. A resource density of 0 (the
        // TypedValue default) becomes 160 dpi, and 65535 (TypedValue.DENSITY_NONE) leaves
        // inDensity at 0.
        if (newOpts.inDensity == 0 && value != null) {
            int density = value.density;
            if (density == 0) {
                newOpts.inDensity = 160;
            } else if (density != 65535) {
                newOpts.inDensity = density;
            }
        }
        // The target density comes from the display only when the caller gave none and resources
        // exist. For example, a 160 dpi resource on a 320 dpi screen decodes at twice its size.
        if (!(newOpts.inTargetDensity != 0 || res == null)) {
            newOpts.inTargetDensity = res.getDisplayMetrics().densityDpi;
        }
        return BitmapFactory.decodeStream(is, outPadding, newOpts);
    }

    private static Drawable createDrawable(Resources res, Bitmap bitmap, byte[] ninePatch, Rect outPadding, String file) {
        return ninePatch != null ? new NinePatchDrawable(res, bitmap, ninePatch, outPadding, file) : new BitmapDrawable(res, bitmap);
    }

    public static Drawable decodeDrawable(Resources res, TypedValue value, InputStream is, String file, BitmapFactory.Options opts) {
        Drawable result = null;
        if (is != null) {
            Rect outPadding = new Rect();
            BitmapFactory.Options newOpts = opts == null ? new BitmapFactory.Options() : opts;
            Bitmap bitmap = decodeBitmap(res, value, is, outPadding, newOpts);
            if (bitmap != null) {
                byte[] ninePatchChunk = bitmap.getNinePatchChunk();
                // Chunk and padding are both dropped unless the chunk is a real nine-patch, so
                // createDrawable then builds a plain BitmapDrawable.
                if (ninePatchChunk == null || !NinePatch.isNinePatchChunk(ninePatchChunk)) {
                    ninePatchChunk = null;
                    outPadding = null;
                }
                result = createDrawable(res, bitmap, ninePatchChunk, outPadding, file);
            }
        }
        // Stays null when the stream is null or decoding fails.
        return result;
    }
}
