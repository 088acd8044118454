/*
 * List view that measures its height to fit every row, so it shows in full when nested in a
 * ScrollView.
 */
package com.welretor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * 嵌套到scrollview中不能完全展开的解决方案
 */
public class NoscrollListView extends ListView {
	public NoscrollListView (Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
	
	public NoscrollListView (Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public NoscrollListView (Context context)
	{
		super(context);
	}
	
	@Override
	protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec)
	{
		// This is the largest size that fits a MeasureSpec's 30 size bits, used with AT_MOST so
		// the list takes only the height its rows need.
		int expandSpec = View.MeasureSpec.makeMeasureSpec(
				Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
