/*
 * Decodes camera frames into barcode results on the decoding thread. A decode message carries the
 * frame bytes, with width in arg1 and height in arg2; the frame is rotated, wrapped by
 * CameraManager as a luminance source and read by the shared reader, and the outcome goes to the
 * ScanActivity handler as decode_succeeded or decode_failed.
 */
package com.welretor.scan;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.welretor.R;
import com.welretor.activity.common.ScanActivity;
import com.welretor.scan.camera.CameraManager;
import com.welretor.scan.camera.PlanarLuminanceSource;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Hashtable;

final class DecodeHandler extends Handler {

	private static final String TAG = "b";

	private final ScanActivity activity;
	/**
	 * Built once with the hints from DecodeThread and reused for every frame, which is why each
	 * decode ends with reset().
	 */
	private final MultiFormatReader reader;
	private static int instanceCount = 1;

	DecodeHandler(final ScanActivity activity, final Hashtable<DecodeHintType, Object> hints) {
		reader = new MultiFormatReader();
		reader.setHints(hints);
		this.activity = activity;
	}

	@Override
	public void handleMessage(final Message message) {
		switch (message.what) {
		case R.id.decode:
			/**
			 * 解码
			 */
			decode((byte[]) message.obj, message.arg1, message.arg2);
			break;
		// Ends the loop that DecodeThread.run started, letting that thread finish; other message
		// codes are ignored.
		case R.id.quit:
			/**
			 * 退出
			 */
			Looper.myLooper().quit();
			break;
		}
	}

	/**
	 * Decode the data, and time how long it took.
	 * For efficiency, reuse the same reader objects from one decode to the next.
	 * 
	 * @param data
	 *            -- readed bytes from scan data
	 * @param width
	 *            -- width of the data
	 * @param height
	 *            -- height of the data
	 */
	private void decode(final byte[] data, final int width, final int height) {
		/**
		 * 获取开始解码的时间毫秒数
		 */
		final long start = System.currentTimeMillis();
		// Sized like the input, but only the first width*height bytes are filled; any bytes past
		// that stay zero.
		byte[] rawData = new byte[data.length];

		/**
		 * 将图像数据顺时针旋转90度
		 */
		for (int i = 0; i < height; i++) {
			// Input pixel (row i, column j) goes to output row j, column height-1-i. With width 4
			// and height 3, input index 9 (i=2, j=1) lands at 1*3+3-2-1 = 3, which is row 1,
			// column 0.
			for (int j = 0; j < width; j++) {
				rawData[j * height + height - i - 1] = data[i * width + j];
			}
		}

		// Width and height are swapped because the rotated image is height pixels wide and width
		// pixels tall.
		final PlanarLuminanceSource source = CameraManager.get().buildLuminanceSource(rawData, height, width);
		final BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));

		Bitmap scanBitmap = source.toBitmap();
		Result rawResult = null;
		try {
			rawResult = reader.decodeWithState(bitmap);
		} catch (final ReaderException ex) {
			Log.d("decode", "com.google.zxing.NotFoundException");
		} finally {
			// Runs whether decoding returned or threw, so no reader state from this frame carries
			// into the next.
			reader.reset();
		}

		if (null != rawResult) {
			/**
			 * 返回消息编码成功
			 */
			final long end = System.currentTimeMillis();
			Log.d(TAG, "Found barcode (" + (end - start) + " ms):\n" + rawResult.toString());

			/**
			 * 当解码成功时向主线程发送成功的消息
			 */
			final Message message = Message.obtain(activity.getHandler(), R.id.decode_succeeded, rawResult);
			final Bundle bundle = new Bundle();
			bundle.putParcelable(DecodeThread.BARCODE_BITMAP, scanBitmap);
			message.setData(bundle);
			message.sendToTarget();
		}
		else {
			/**
			 * 返回消息没有解码成功
			 */
			final Message message = Message.obtain(activity.getHandler(), R.id.decode_failed);
			message.sendToTarget();
		}
	}

	/**
	 * 将位图以JPEG格式保存到指定路径
	 */
	public static void saveBitmap(Bitmap bitmap, String path) {
		// Writes at JPEG quality 100; a failure to open or write the file is only printed, not
		// rethrown.
		try {
			FileOutputStream fileOS = new FileOutputStream(path);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOS);
			fileOS.flush();
			fileOS.close();
		} catch (FileNotFoundException ex) {
			ex.printStackTrace();
		} catch (IOException ex) {
			ex.printStackTrace();
		}

	}
}
