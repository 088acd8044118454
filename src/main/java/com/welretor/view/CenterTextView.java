/*
 * Draws the view's text centred on each line and wrapped to the view width. It builds its own
 * StaticLayout from the TextView's current text, size and colour and draws that instead of calling
 * the TextView's own text drawing. The paint and layout fields are rebuilt in onSizeChanged and at
 * the start of every onDraw.
 */
package com.welretor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

public class CenterTextView extends TextView {
	
	private TextPaint textPaint;
	private StaticLayout layout;

	public CenterTextView(Context context) {
		super(context);
	}
	
	public CenterTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public CenterTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The layout is rebuilt on size changes and again before each draw, so later text, size
		// or colour changes are drawn.
		updateLayout();
	}
	
	/**
	 * Creates a fresh anti-aliased paint and layout each call, copying only text size and current
	 * colour, so other TextView styling such as typeface is not carried over.
	 */
	private void updateLayout() {
		this.textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		this.textPaint.setTextSize(getTextSize());
		this.textPaint.setColor(getCurrentTextColor());

		// Wrap width is the whole view width with no padding subtracted; multiplier 1.0 and extra
		// 0.0 keep normal line spacing.
		this.layout = new StaticLayout(getText(), this.textPaint,
				this.getWidth(), Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		updateLayout();
		this.layout.draw(canvas);
	}

}
