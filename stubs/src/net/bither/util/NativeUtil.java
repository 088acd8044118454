/*
 * Stand-in for net.bither.util.NativeUtil, a native JPEG compressor that no registry serves. The
 * same two jobs are done with android.graphics.BitmapFactory and Bitmap.compress:
 * a(src, dst) writes a small preview of the image, b(src, dst) a compressed copy of the full image.
 * A source that cannot be decoded leaves no target file.
 */
package net.bither.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;
import java.io.IOException;

public class NativeUtil {

    private static final int PREVIEW_MAX_SIDE = 320;
    private static final int PREVIEW_QUALITY = 60;
    private static final int FULL_MAX_SIDE = 1600;
    private static final int FULL_QUALITY = 75;

    /**
     * Preview: the image scaled down to at most PREVIEW_MAX_SIDE pixels on its longer side.
     */
    public static void a(String sourcePath, String targetPath) {
        compress(sourcePath, targetPath, PREVIEW_MAX_SIDE, PREVIEW_QUALITY);
    }

    /**
     * Compressed full image: at most FULL_MAX_SIDE pixels on its longer side, JPEG quality
     * FULL_QUALITY.
     */
    public static void b(String sourcePath, String targetPath) {
        compress(sourcePath, targetPath, FULL_MAX_SIDE, FULL_QUALITY);
    }

    private static void compress(String sourcePath, String targetPath, int maxSide, int quality) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(sourcePath, bounds);
        int longer = Math.max(bounds.outWidth, bounds.outHeight);
        if (longer <= 0) {
            return;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (longer / (options.inSampleSize * 2) >= maxSide) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(sourcePath, options);
        if (bitmap == null) {
            return;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int side = Math.max(width, height);
        if (side > maxSide) {
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, width * maxSide / side),
                    Math.max(1, height * maxSide / side), true);
            if (scaled != bitmap) {
                bitmap.recycle();
                bitmap = scaled;
            }
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(targetPath);
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            bitmap.recycle();
        }
    }
}
