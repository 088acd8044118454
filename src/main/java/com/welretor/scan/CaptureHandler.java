package com.welretor.scan;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.welretor.R;
import com.welretor.activity.common.ScanActivity;
import com.welretor.scan.camera.CameraManager;
import com.welretor.view.ResultPointForwarder;

import java.util.Vector;

/**
 * Runs the scan loop of ScanActivity on the main thread: it hands preview frames to the decode
 * thread, asks for the next frame when a decode fails, and gives a decoded result to the activity.
 * After a result the loop stays idle until the activity sends restart_preview.
 */
public final class CaptureHandler extends Handler {

	private enum State {
		PREVIEW, SUCCESS, DONE
	}

	private final ScanActivity activity;
	private final DecodeThread decodeThread;
	private State state;

	public CaptureHandler(ScanActivity activity, Vector<BarcodeFormat> decodeFormats, String characterSet) {
		this.activity = activity;
		decodeThread = new DecodeThread(activity, decodeFormats, characterSet,
				new ResultPointForwarder(activity.getViewfinderView()));
		decodeThread.start();
		// Starting in SUCCESS lets the restartPreviewAndDecode call below pass its guard and ask
		// for the first frame. Starting in PREVIEW would mean no frame is ever requested.
		state = State.SUCCESS;
		CameraManager.get().startPreview();
		restartPreviewAndDecode();
	}

	@Override
	public void handleMessage(Message message) {
		if (message.what == R.id.restart_preview) {
			restartPreviewAndDecode();
		} else if (message.what == R.id.decode_succeeded) {
			// No new frame is requested here, so decoding stops until the activity sends
			// restart_preview.
			state = State.SUCCESS;
			Bundle bundle = message.getData();
			Bitmap barcode = bundle == null ? null : (Bitmap) bundle.getParcelable(DecodeThread.BARCODE_BITMAP);
			activity.handleDecode((Result) message.obj, barcode);
		} else if (message.what == R.id.decode_failed) {
			// Nothing found in this frame: decode the next one.
			state = State.PREVIEW;
			CameraManager.get().requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
		}
	}

	/**
	 * Stops the preview and the decode thread; no message is handled after this returns.
	 */
	public void quit() {
		state = State.DONE;
		CameraManager.get().stopPreview();
		Message.obtain(decodeThread.getHandler(), R.id.quit).sendToTarget();
		try {
			// Waits at most 500 ms for the decode thread; shutdown goes on even if it is still
			// running.
			decodeThread.join(500L);
		} catch (InterruptedException e) {
			// continue shutting down
		}
		// Drops decode results the decode thread has already posted, so the activity gets no
		// handleDecode after quit.
		removeMessages(R.id.decode_succeeded);
		removeMessages(R.id.decode_failed);
	}

	private void restartPreviewAndDecode() {
		// Only asks for a frame after a result (or at start), so repeated restart_preview messages
		// do not stack frame requests.
		if (state == State.SUCCESS) {
			state = State.PREVIEW;
			CameraManager.get().startPreview();
			CameraManager.get().requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
			activity.drawViewfinder();
		}
	}
}
