/*
 * Decodes, resizes, saves and publishes JPEG photos on Android. saveScaledPicture chains the
 * steps: decodeSampledBitmap reads the file at a reduced sample size, rotates it by
 * ImageRotation's angle and scales its short side to a requested length. scaleBitmap then fits
 * that bitmap to a target box, and saveBitmap writes it as JPEG and recycles it. saveToGallery
 * copies a file into the getPicturesDir directory and asks the media scanner to index it. Decoding
 * errors are reported through MobclickAgent and come back as null.
 */
package com.welretor.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.util.Log;

import com.welretor.EwinApplication;
import com.welretor.config.StoragePaths;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class PictureUtil {

    final static String TAG = "TackPicture";


    /**
     * Creates the directories if absent and returns a path ending in a separator, so saveToGallery
     * appends a file name directly.
     */
    public static String getPicturesDir() {
        StringBuilder sb = new StringBuilder();
        sb.append(StoragePaths.externalStorageDir);
        sb.append("/ewin/");
        sb.append("/ewin/");
        File dir = new File(sb.toString());
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return sb.toString();
    }

    /**
     * For example, w 640 and h 480 decode the photo with its short side at most 480, then
     * scaleBitmap fits it to 640x480 and it is saved at JPEG quality 100.
     */
    public static String saveScaledPicture(String srcPath, String des, int w, int h, boolean crop) throws IOException {
        int minSide = w < h ? w : h;
        Bitmap sampledBitmap = decodeSampledBitmap(srcPath, minSide);
        if (sampledBitmap == null) {
            throw new IOException("Cannot decode image: " + srcPath);
        }
        Bitmap bitmap = scaleBitmap(sampledBitmap, w, h, crop);
        String savePath = saveBitmap(bitmap, des, 100);
        // scaleBitmap may return sampledBitmap itself, which saveBitmap has already recycled, and
        // saveBitmap always recycles bitmap; the isRecycled check turns those repeat calls into
        // no-ops.
        recycleBitmap(sampledBitmap);
        recycleBitmap(bitmap);
        return savePath;
    }

    private static void recycleBitmap(Bitmap bitmap) {
        if (null != bitmap && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * Compresses into memory first, then writes the bytes through a buffered stream. b is recycled
     * before returning, so callers must not draw or reuse it afterwards.
     */
    public static String saveBitmap(Bitmap b, String path, int quality) throws IOException {
        FileOutputStream fOut = new FileOutputStream(new File(path));
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        BufferedOutputStream bos = new BufferedOutputStream(fOut);
        b.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        byte[] bt = baos.toByteArray();
        bos.write(bt);
        bos.flush();
        fOut.close();
        bos.close();

        recycleBitmap(b);
        return path;
    }

    /**
     * Returns the input unchanged when it already fits the box in either orientation, e.g. 400x600
     * in a 640x480 box. A negative width or height selects a 198x112 box. Both elongated branches
     * compare the image with the box's width and height swapped.
     */
    private static Bitmap scaleBitmap(Bitmap bitmap, int width, int height, boolean crop) {
        Matrix matrix = new Matrix();
        float s;
        int x = 0;
        int y = 0;
        int outW;
        int outH;
        float factor;

        if (width < 0 || height < 0) {
            width = 198;
            height = 112;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        if (w <= width && h <= height) {
            return bitmap;
        } else if (w <= height && h <= width) {
            return bitmap;
        } else {
            // Very tall or very wide images are scaled uniformly and optionally cropped
            if (((h / w) >= 2)) {
                // The integer test above passes for 900x2000 (2000/900 = 2) but not for 900x1700.
                // Traced for 900x2000 into 640x480: outW 640, outH 480, factor 4800000/900 = 5333,
                // i.e. 0.5333, giving about 480x1067, and crop keeps the top 640 rows.
                outW = h < width ? h : width;
                outH = w < height ? w : height;
                factor = (float) (Math.round(outH * 10000 / w) / 10000.0);
                matrix.setScale(factor, factor);
                Bitmap sb = Bitmap.createBitmap(bitmap, x, y, w, h, matrix, true);
                if (crop) {
                    sb = Bitmap.createBitmap(sb, x, y, sb.getWidth(), outW);
                }

                return sb;
            } else if ((w / h) >= 2) {
                // For 2000x900 into 640x480: outH 640, factor 0.7111, about 1422x640, and crop
                // keeps the left 480 columns.
                outW = w < height ? w : height;
                outH = h < width ? h : width;
                factor = (float) (Math.round(outH * 10000 / h) / 10000.0);
                matrix.setScale(factor, factor);
                Bitmap sb = Bitmap.createBitmap(bitmap, x, y, w, h, matrix, true);
                if (crop) {
                    sb = Bitmap.createBitmap(sb, x, y, outW, sb.getHeight());
                }

                return sb;
            } else {
                // The long side is capped at width, and the other side shrinks by the same ratio s
                // only if it also exceeds width. For example, 1200x900 into 640x480 gives s 1.875,
                // outW 640 and outH 480.
                if (w > h) {
                    if (w > width) {
                        s = (float) w / width;
                        outW = width;
                    } else {
                        outW = w;
                        s = 0;
                    }
                    if (h > width) {
                        outH = (int) (s != 0 ? h / s : height);
                    } else {
                        outH = h;
                    }
                } else {
                    // For portrait images the height is capped at width and the width is scaled
                    // when it exceeds height, so 900x1200 into 640x480 becomes 480x640.
                    if (h > width) {
                        s = (float) h / width;
                        outH = width;
                    } else {
                        outH = h;
                        s = 0;
                    }
                    if (w > height) {
                        outW = (int) (s != 0 ? w / s : height);
                    } else {
                        outW = w;
                    }
                }
                // Integer division truncates each factor to four decimals: 640*10000/1200 = 5333,
                // i.e. 0.5333.
                factor = (float) (Math.round(outW * 10000 / w) / 10000.0);
                float factorH = (float) (Math.round(outH * 10000 / h) / 10000.0);
                matrix.postScale(factor, factorH);
                bitmap = Bitmap.createBitmap(bitmap, x, y, w, h, matrix, true);

            }
            return bitmap;
        }
    }

    public static String saveToGallery(Context context, String srcPath) {
        String fileName = System.currentTimeMillis() + ".jpg";
        String dpath = getPicturesDir() + fileName;
        FileUtil.copyFile(srcPath, dpath);
        context.sendBroadcast(new Intent(
                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                Uri.parse("file://" + dpath)));
        return dpath;
    }

    /**
     * A minSide of 0 makes width 0 and throws ArithmeticException in the sample-size division,
     * which is caught like any other failure and returns null.
     */
    public static Bitmap decodeSampledBitmap(String path, int minSide) {

        Bitmap rBitmap;

        try {
            BitmapFactory.Options opt = new BitmapFactory.Options();

            opt.inPreferredConfig = Bitmap.Config.RGB_565;
            opt.inPurgeable = true;
            opt.inInputShareable = true;
            opt.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, opt);
            int w = opt.outWidth;
            int h = opt.outHeight;

            Matrix matrix = new Matrix();

            int shortSide = w > h ? h : w;
            // Capping keeps scale at most 1, so the target never exceeds the original size.
            if (minSide >= shortSide) {
                minSide = shortSide;
            }
            Log.d("TackPicture", "minSide:" + minSide + ",real side:" + shortSide);
            float scale = minSide / (float) shortSide;
            Log.d("TackPicture", "scale:" + scale + ",t:" + shortSide + ",minSide:"
                    + minSide);
            // For a 4000x3000 photo and minSide 480: scale 0.16, target 640x480, and i = (6 + 6) /
            // 2 = 6.
            int width = (int) (w * scale);
            int height = (int) (h * scale);
            opt.inJustDecodeBounds = false;
            opt.inSampleSize = 1;
            Log.d("TackPicture", "width:" + width + ",w:" + w + " ,h:" + h
                    + ",height:" + height);
            // Sample size is the average shrink ratio of both sides
            int i = ((w / width) + (h / height)) / 2;
            i = i < 1 ? 1 : i;
            opt.inSampleSize = i;

            File file = new File(path);
            FileInputStream fs = new FileInputStream(file);
            BufferedInputStream bs = new BufferedInputStream(fs);
            try {
                rBitmap = BitmapFactory.decodeStream(bs, null, opt);
            } finally {
                bs.close();
            }

            if (rBitmap == null) {
                return null;
            }
            // Rotation and scaling share one matrix and one createBitmap call. A quarter turn does
            // not change the short side's length, so finalScale still applies.
            int angle = ImageRotation.getRotationDegrees(path);

            if (angle != 0) {
                matrix.postRotate(angle);
            }

            // Corrects the coarse sample size to the exact target, e.g. 480 / 500 = 0.96 if the
            // decoder returns a 500-pixel short side.
            float finalScale = minSide / (float) (rBitmap.getWidth() > rBitmap.getHeight()
                    ? rBitmap.getHeight() : rBitmap.getWidth());
            Log.d("TackPicture", "finalScale:" + finalScale + "inSampleSize:" + i);

            if (finalScale == 0) {
                finalScale = 1f;
            }

            matrix.postScale(finalScale, finalScale);
            Log.d("TackPicture", "width:" + rBitmap.getWidth() + "height:"
                    + rBitmap.getHeight());
            return Bitmap.createBitmap(rBitmap, 0, 0, rBitmap.getWidth(),
                    rBitmap.getHeight(), matrix, true);
        } catch (Exception e) {
            e.printStackTrace();
            MobclickAgent.reportError(EwinApplication.getInstance(), e);
        }
        return null;
    }

}
