/*
 * Relays each candidate point that the ZXing decoder reports to the given ViewfinderView, which
 * stores it and draws it on its next redraw.
 */
package com.welretor.view;

import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;

/**
 * 将可能的结果点交给取景框绘制
 */
public final class ResultPointForwarder implements ResultPointCallback {

	private final ViewfinderView view;

	public ResultPointForwarder(ViewfinderView view) {
		this.view = view;
	}

	@Override
	public void foundPossibleResultPoint(ResultPoint point) {
		view.addPossibleResultPoint(point);
	}

}
