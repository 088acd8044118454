/*
 * Draws the image normally, then lays a translucent black mask over it with a square window left
 * open in the middle and a one-pixel white frame around that window. The window side is half the
 * view height, and the window is centred both ways.
 */
package com.welretor.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.welretor.R;

public class ClipImageView extends ImageView {

	public ClipImageView(Context context) {
		super(context);
	}

	public ClipImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ClipImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * The Paint is allocated inside onDraw, which is what the DrawAllocation suppression covers.
	 */
	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);		
		int width = this.getWidth();
		int height = this.getHeight();
		
		// Dim everything outside the centred square crop area
		Paint paint = new Paint();
		// Alpha 0xaa over black dims the image without hiding it.
		paint.setARGB(0xaa, 0, 0, 0);	
		// Four bars surround the window: top, left, right and bottom. For example, width 1080 and
		// height 1600 give a window from x 140 to 940 and y 400 to 1200.
		canvas.drawRect(0, 0, width, height / 4, paint);
		canvas.drawRect(0, height / 4, (width - height / 2) / 2, height * 3 / 4, paint);
		canvas.drawRect((width + height / 2) / 2, height / 4, width, height * 3 / 4, paint);
		canvas.drawRect(0, height * 3 / 4, width, height, paint);
		
		// White one-pixel border around the crop area
		paint.setColor(this.getResources().getColor(R.color.white));
		// Frame strips sit one pixel outside the window edges, so they never cover the open
		// square.
		canvas.drawRect((width - height / 2) / 2 - 1, height / 4 - 1, (width + height / 2) / 2 + 1, height / 4, paint);
		canvas.drawRect((width - height / 2) / 2 - 1, height / 4, (width - height / 2) / 2, height * 3 / 4, paint);
		canvas.drawRect((width + height / 2) / 2, height / 4, (width + height / 2) / 2 + 1, height * 3 / 4, paint);
		canvas.drawRect((width - height / 2) / 2 - 1, height * 3 / 4, (width + height / 2) / 2 + 1, height * 3 / 4 + 1, paint);
	}

	
}
