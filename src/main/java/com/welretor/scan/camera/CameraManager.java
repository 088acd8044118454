package com.welretor.scan.camera;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.List;

/**
 * Owns the back camera of the scan screen: opens it on the preview surface, delivers single
 * preview frames to the decode thread, and gives the on-screen scan frame and the matching crop of
 * a preview frame. The screen is portrait and the decoder turns each frame upright before it asks
 * for the crop.
 */
public final class CameraManager {

	/**
	 * get returns null until init has been called.
	 */
	private static CameraManager cameraManager;

	private final Context context;
	private Camera camera;
	private Point screenResolution;
	private Point previewResolution;
	private Rect framingRect;
	private boolean previewing;

	private CameraManager(Context context) {
		this.context = context;
	}

	/**
	 * Creates the manager once; later calls keep the first one.
	 */
	public static void init(Context context) {
		// Later contexts are ignored; the first one is held for as long as the class is loaded.
		if (cameraManager == null) {
			cameraManager = new CameraManager(context);
		}
	}

	public static CameraManager get() {
		return cameraManager;
	}

	/**
	 * Opens the camera and shows its preview on the holder's surface. Throws RuntimeException when
	 * the camera is in use or access is denied, and IOException when there is no camera or the
	 * surface cannot take the preview.
	 */
	public void openDriver(SurfaceHolder holder) throws IOException {
		// With the camera already open this does nothing, and the new holder is not attached.
		if (camera == null) {
			camera = Camera.open();
			if (camera == null) {
				throw new IOException("no camera");
			}
			camera.setPreviewDisplay(holder);
			configure();
		}
	}

	public void closeDriver() {
		if (camera != null) {
			camera.release();
			camera = null;
			// Resetting previewing lets startPreview after a reopen start the camera again. The
			// scan frame is recomputed, but the screen size is kept.
			previewing = false;
			framingRect = null;
		}
	}

	public void startPreview() {
		if (camera != null && !previewing) {
			camera.startPreview();
			previewing = true;
		}
	}

	public void stopPreview() {
		if (camera != null && previewing) {
			// Clears a pending one-shot callback so no frame is delivered after the preview stops.
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			previewing = false;
		}
	}

	/**
	 * Sends the next preview frame to the handler as message what, with the frame bytes in obj
	 * and its width and height in arg1 and arg2.
	 */
	public void requestPreviewFrame(final Handler handler, final int what) {
		// Returns silently, so no frame message arrives and the scan loop stays idle until it asks
		// again.
		if (camera == null || !previewing || handler == null) {
			return;
		}
		camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
			@Override
			public void onPreviewFrame(byte[] data, Camera camera) {
				// Reports the camera's own (landscape) preview size, and the screen size only if
				// none was read in configure.
				Point size = previewResolution != null ? previewResolution : getScreenResolution();
				Message message = handler.obtainMessage(what, size.x, size.y, data);
				message.sendToTarget();
			}
		});
	}

	/**
	 * The scan frame in screen pixels: a centred square of 5/8 of the screen width.
	 */
	public Rect getFramingRect() {
		if (framingRect == null) {
			Point screen = getScreenResolution();
			// Example: on a 1080 x 1920 screen, side = 675, left = 202, top = 622, giving the rect
			// (202, 622, 877, 1297).
			int side = screen.x * 5 / 8;
			int left = (screen.x - side) / 2;
			int top = (screen.y - side) / 2;
			framingRect = new Rect(left, top, left + side, top + side);
		}
		return framingRect;
	}

	/**
	 * Crops an upright (portrait) frame of width x height to the part under the scan frame.
	 */
	public PlanarLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
		Rect frame = getFramingRect();
		Point screen = getScreenResolution();
		// Scales screen pixels to frame pixels. Example: a 720 x 1280 frame with the rect above
		// gives left 134, right 584, top 414 and bottom 864, a 450 x 450 crop.
		int left = frame.left * width / screen.x;
		int right = frame.right * width / screen.x;
		int top = frame.top * height / screen.y;
		int bottom = frame.bottom * height / screen.y;
		// A crop that rounds to nothing falls back to the whole frame instead of an empty source.
		if (right <= left || bottom <= top) {
			return new PlanarLuminanceSource(data, width, height, 0, 0, width, height);
		}
		return new PlanarLuminanceSource(data, width, height, left, top, right - left, bottom - top);
	}

	private Point getScreenResolution() {
		if (screenResolution == null) {
			DisplayMetrics metrics = context.getResources().getDisplayMetrics();
			// The floor of 1 keeps the divisions in buildLuminanceSource from dividing by zero.
			screenResolution = new Point(Math.max(1, metrics.widthPixels), Math.max(1, metrics.heightPixels));
		}
		return screenResolution;
	}

	/**
	 * Picks the supported preview size closest to the screen (taken sideways, as the camera
	 * delivers landscape frames) and a continuous focus mode where there is one.
	 */
	private void configure() {
		Camera.Parameters parameters = camera.getParameters();
		Point screen = getScreenResolution();
		// Example: a 1080 x 1920 screen asks for a 1920 x 1080 preview.
		int wantWidth = Math.max(screen.x, screen.y);
		int wantHeight = Math.min(screen.x, screen.y);
		List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
		Camera.Size best = null;
		if (sizes != null) {
			long bestDiff = Long.MAX_VALUE;
			for (Camera.Size size : sizes) {
				// The score is the sum of the width and height gaps. Because the comparison is
				// strict, a tie keeps the size listed first.
				long diff = Math.abs((long) size.width - wantWidth) + Math.abs((long) size.height - wantHeight);
				if (diff < bestDiff) {
					bestDiff = diff;
					best = size;
				}
			}
		}
		if (best != null) {
			parameters.setPreviewSize(best.width, best.height);
		}
		List<String> focusModes = parameters.getSupportedFocusModes();
		if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
		}
		camera.setParameters(parameters);
		// Rotates only what is shown on screen. Frame bytes stay landscape, which is why the
		// decoder turns them upright.
		camera.setDisplayOrientation(90);
		// Reads the parameters back so previewResolution is the size the camera actually accepted.
		Camera.Size size = camera.getParameters().getPreviewSize();
		if (size != null) {
			previewResolution = new Point(size.width, size.height);
		}
	}
}
