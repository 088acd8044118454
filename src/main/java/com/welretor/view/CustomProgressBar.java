/*
 * A ProgressBar subclass whose constructors and setProgress override only pass through to
 * ProgressBar, so progress is tracked and drawn exactly as in the base class.
 */
package com.welretor.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class CustomProgressBar extends ProgressBar{
	
	private Paint paint;
	private String text;
	
	public CustomProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CustomProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomProgressBar(Context context) {
		super(context);
	}

	@Override
	public synchronized void setProgress(int progress) {
		super.setProgress(progress);
	}
	
}
