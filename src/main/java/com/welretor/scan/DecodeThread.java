/*
 * Hosts a Looper thread on which DecodeHandler decodes frames, and builds the hint table that
 * handler's reader uses. Callers start the thread and then call getHandler(), which blocks on a
 * one-count latch until run() has created the handler.
 */
package com.welretor.scan;

import android.os.Handler;
import android.os.Looper;

import com.google.zxing.DecodeHintType;
import com.google.zxing.ResultPointCallback;
import com.welretor.activity.common.ScanActivity;

import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

final class DecodeThread extends Thread {

	public static final String BARCODE_BITMAP = "barcode_bitmap";

	private final ScanActivity activity;
	private final Hashtable<DecodeHintType, Object> hints;
	private Handler handler;
	private final CountDownLatch handlerReady;

	DecodeThread(final ScanActivity activity, final Vector<com.google.zxing.BarcodeFormat> decodeFormats, final String characterSet,
			final ResultPointCallback resultPointCallback) {

		this.activity = activity;
		handlerReady = new CountDownLatch(1);

		// Holds up to three hints; formats default to the 1D, QR and Data Matrix sets when null or
		// an empty vector is given.
		hints = new Hashtable<DecodeHintType, Object>(3);

		/**
		 * 初始化 possible decode formats
		 */
		Vector<com.google.zxing.BarcodeFormat> possibleFormats = decodeFormats;
		if (possibleFormats == null || possibleFormats.isEmpty()) {
			possibleFormats = new Vector<com.google.zxing.BarcodeFormat>();
			possibleFormats.addAll(DecodeFormatManager.ONE_D_FORMATS);
			possibleFormats.addAll(DecodeFormatManager.QR_CODE_FORMATS);
			possibleFormats.addAll(DecodeFormatManager.DATA_MATRIX_FORMATS);
		}
		hints.put(DecodeHintType.POSSIBLE_FORMATS, possibleFormats);
		if (null != characterSet) {
			hints.put(DecodeHintType.CHARACTER_SET, characterSet);
		}
		// Hashtable rejects null values, so resultPointCallback must not be null.
		hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, resultPointCallback);
	}

	Handler getHandler() {
		try {
			handlerReady.await();
		} catch (final InterruptedException e) {
		}
		return handler;
	}

	@Override
	public void run() {
		Looper.prepare();
		// Created after Looper.prepare() on this thread so the handler is bound to this thread's
		// queue; countDown() then releases getHandler().
		handler = new DecodeHandler(activity, hints);
		handlerReady.countDown();
		Looper.loop();
	}

}
