/*
 * Turns raw camera bytes into a saved picture in two stages on a background thread. First the
 * bytes are decoded, rotated by the given orientation and written as a full-quality JPEG to
 * sourcePath; then both paths are handed to NativeUtil.b. Success is announced by posting
 * EwinCameraEvent(110) once a file exists at targetPath. An out-of-memory failure posts
 * EwinCameraEvent(111), while other failures are only logged and reported to MobclickAgent. The
 * output stream and both bitmaps are released in every outcome.
 */
package com.welretor.task;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.util.Log;

import com.welretor.EwinApplication;
import com.welretor.activity.common.EwinCameraActivity;
import com.welretor.event.EwinCameraEvent;
import com.welretor.util.DateUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

import net.bither.util.NativeUtil;

import org.greenrobot.eventbus.EventBus;

public class ImageCompressTask extends AsyncTask<Void, Void, Void> {

    /**
     * Logs go under the camera activity's simple name, not this class's.
     */
    private final String tag = EwinCameraActivity.class.getSimpleName();

    private byte[] imageData;
    private String sourcePath;
    private String targetPath;
    private int orientation;

    public ImageCompressTask(String sourcePath, String targetPath, byte[] imageData, int orientation) {
        this.sourcePath = sourcePath;
        this.targetPath = targetPath;
        this.imageData = imageData;
        this.orientation = orientation;
    }

    @Override
    protected Void doInBackground(Void... params) {

        compressImage(params);

        return null;
    }

    protected Void compressImage(Void... params) {


        Bitmap bitmap = null;
        Bitmap targetBitmap = null;
        BufferedOutputStream bos = null;
        try {
            Log.d(tag, "prepare to process image,time:" + DateUtils.formatDate("HH:mm:ss SSS", new Date()));
            File tempFile = new File(sourcePath);
            // Opening the stream creates or truncates sourcePath before decoding. If
            // decodeByteArray returns null for unreadable bytes, bitmap.getWidth below throws and
            // the generic Exception branch handles it.
            bos = new BufferedOutputStream(new FileOutputStream(tempFile));
            bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);

            Matrix matrix = new Matrix();

            int rotation = rotationForOrientation(orientation);

            matrix.setRotate(rotation);

            targetBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

            targetBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            // The stream is closed only in finally, so it is flushed here to get every buffered
            // byte into the file before NativeUtil.b reads sourcePath.
            bos.flush();

            Log.d(tag, "save image success,time:" + DateUtils.formatDate("HH:mm:ss SSS", new Date()));
            Log.d(tag, "begin to compress");

            NativeUtil.b(sourcePath, targetPath);

            Log.d(tag, "compress image success,time:" + DateUtils.formatDate("HH:mm:ss SSS", new Date()));

            File file = new File(targetPath);
            // When no file exists at targetPath, no event is posted at all.
            if (file.exists()) {
                EventBus.getDefault().post(new EwinCameraEvent(110));
            }

        } catch (FileNotFoundException e) {
            Log.e(tag, "File Note Found", e);
            MobclickAgent.reportError(EwinApplication.getInstance(), e);
        } catch (IOException e) {
            Log.e(tag, "IO Exception", e);
            MobclickAgent.reportError(EwinApplication.getInstance(), e);
        } catch (Exception e) {
            Log.e(tag, "Exception", e);
            MobclickAgent.reportError(EwinApplication.getInstance(), e);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            MobclickAgent.reportError(EwinApplication.getInstance(), e);
            System.gc();
            EventBus.getDefault().post(new EwinCameraEvent(111));
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bitmap != null) {
                bitmap.recycle();
            }
            if (targetBitmap != null) {
                targetBitmap.recycle();
            }
        }
        return null;
    }

    /**
     * Maps orientation degrees to a rotation: 270 gives -90, 90 gives 90, and 180 or any other
     * value gives 0.
     */
    private int rotationForOrientation(int orientation) {
        if (orientation == 270) {
            return -90;
        } else if (orientation == 180) {
            return 0;
        } else if (orientation == 90) {
            return 90;
        }
        return 0;
    }
}
