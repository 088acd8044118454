/*
 * An ExpandableListView that disregards its parent's height limit and asks to be as tall as all
 * its rows, so every group and child is laid out at once.
 */
package com.welretor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

public class CustomExpandableListView extends ExpandableListView {

	public CustomExpandableListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public CustomExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomExpandableListView(Context context) {
		super(context);
	}

	/**
	 * The top two bits of a MeasureSpec hold the mode, so Integer.MAX_VALUE >> 2 is the largest
	 * size that fits its size field.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Measure at full content height so the list can sit inside a scrolling parent
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(
				Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}

}
