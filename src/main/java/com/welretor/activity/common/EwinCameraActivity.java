/*
 * Shows a back-camera preview on a SurfaceView, takes one JPEG when the shutter is pressed, and
 * hands the bytes to ImageCompressTask on a background executor. It then waits for an
 * EwinCameraEvent on the main thread. The camera only lives while the preview surface exists: it
 * is opened in surfaceCreated and released when the surface or the activity is destroyed. The
 * taking flag blocks a second shot between the shutter press and the event that ends it.
 * targetPath carries the compressed file's location from compress to onEvent.
 */
package com.welretor.activity.common;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.welretor.EwinApplication;
import com.welretor.R;
import com.welretor.config.StoragePaths;
import com.welretor.event.EwinCameraEvent;
import com.welretor.task.ImageCompressTask;
import com.welretor.util.PictureUtil;
import com.welretor.view.ToastHelper;

import java.io.File;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Takes one photo with the back camera. The shot is rotated and compressed by ImageCompressTask;
 * when it is done the screen returns RESULT_OK with the compressed file under "path".
 */
public class EwinCameraActivity extends BaseActivity implements SurfaceHolder.Callback {
    /**
     * Null while there is no surface or after a failed open; takePicture and onEvent check this
     * before using it.
     */
    private Camera camera;
    /**
     * Mounting angle in degrees of camera 0. It rotates the preview and is passed to the compress
     * task to rotate the saved shot.
     */
    private int cameraOrientation;
    /**
     * Set by takePicture and cleared only by event 111. After 110 it stays set while the page
     * closes.
     */
    private boolean taking;
    /**
     * Written in compress before the task starts, so it is already set when event 110 reads it.
     */
    private String targetPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ewin_camera);
        // Paired with the unregister in onDestroy; until then, events reach onEvent.
        EventBus.getDefault().register(this);
        SurfaceView preview = (SurfaceView) findViewById(R.id.preview);
        preview.getHolder().addCallback(this);
        findViewById(R.id.take_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePicture();
            }
        });
        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closePage();
            }
        });
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        releaseCamera();
        super.onDestroy();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // A failure anywhere from open to startPreview releases whatever was opened, shows the
        // failure toast and closes the page.
        try {
            camera = Camera.open();
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(0, info);
            cameraOrientation = info.orientation;
            // For example, a sensor mounted at 90 degrees gets its preview turned by 90 so it
            // looks upright.
            camera.setDisplayOrientation(cameraOrientation);
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (Exception e) {
            releaseCamera();
            ToastHelper.showResourceToastDefault(this, R.string.failed);
            closePage();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Freeing the camera here lets surfaceCreated open it again when the surface comes back,
        // for example after returning from the background.
        releaseCamera();
    }

    private void releaseCamera() {
        if (camera != null) {
            // Nulling the field after release stops later calls from reaching a released camera.
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private void takePicture() {
        // Ignored when there is no open camera or a shot is already being processed.
        if (camera == null || taking) {
            return;
        }
        taking = true;
        // Only the JPEG callback is given. The preview stops after a picture is taken, which is
        // why case 111 restarts it.
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                compress(data);
            }
        });
    }

    /**
     * The full-size shot goes to the account's temp folder and the compressed copy to the
     * pictures folder.
     */
    private void compress(byte[] data) {
        // Per-account temp folder; mkdirs creates any missing parent folders.
        String tempDir = StoragePaths.getAppDirectory() + EwinApplication.getUserAccount() + "/temp/";
        new File(tempDir).mkdirs();
        // One timestamp names both files, so the full-size and compressed copies share a name such
        // as <millis>.jpg.
        long now = System.currentTimeMillis();
        String sourcePath = tempDir + now + ".jpg";
        targetPath = PictureUtil.getPicturesDir() + now + ".jpg";
        // Each shot builds a new cached thread pool to run the task.
        new ImageCompressTask(sourcePath, targetPath, data, cameraOrientation)
                .executeOnExecutor(Executors.newCachedThreadPool());
    }

    /**
     * 110: the compressed photo is ready; 111: it ran out of memory, and the preview starts again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EwinCameraEvent event) {
        // Runs on the main thread, so it can finish the page, show toasts and restart the preview
        // directly.
        switch (event.getEventType()) {
            case 110:
                Intent data = new Intent();
                data.putExtra("path", targetPath);
                setResult(RESULT_OK, data);
                closePage();
                break;
            case 111:
                // Lets the shutter work again for a new attempt.
                taking = false;
                ToastHelper.showResourceToastDefault(this, R.string.failed);
                if (camera != null) {
                    camera.startPreview();
                }
                break;
            default:
                break;
        }
    }

    private void closePage() {
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.zoomout);
    }
}
