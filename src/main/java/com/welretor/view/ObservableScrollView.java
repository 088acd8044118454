/*
 * ScrollView that reports each change of scroll position, with the new and old offsets, to one
 * optional listener.
 */
package com.welretor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 带滚动监听功能的ScrollView
 *
 */
public class ObservableScrollView extends ScrollView {

	private ScrollViewListener scrollViewListener = null;

	public ObservableScrollView(Context context) {
		super(context);
	}

	public ObservableScrollView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public ObservableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollViewListener(ScrollViewListener scrollViewListener) {
		this.scrollViewListener = scrollViewListener;
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy) {
		// The listener is called after the base class has handled the change; when no listener is
		// set, nothing is reported.
		super.onScrollChanged(x, y, oldx, oldy);
		if (scrollViewListener != null) {
			scrollViewListener.onScrolled(this, x, y, oldx, oldy);
		}
	}

	/**
	 * 滚动事件监听
	 *
	 */
	public interface ScrollViewListener {
		void onScrolled(ObservableScrollView observableScrollView, int x,
				int y, int oldx, int oldy);
	}
}
