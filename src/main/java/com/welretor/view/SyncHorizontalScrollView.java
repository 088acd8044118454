/*
 * A horizontal scroll view that copies its own scroll offsets to one linked view, so that view
 * moves in step with it.
 */
package com.welretor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

public class SyncHorizontalScrollView extends HorizontalScrollView {

	private View linkedView;

	public SyncHorizontalScrollView(Context context) {
		super(context);
	}

	public SyncHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SyncHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (linkedView != null) {
			// Copies absolute x and y with scrollTo rather than a delta; nothing moves when no
			// view is linked.
			linkedView.scrollTo(l, t);
		}
	}

	public void setScrollView(View view) {
		this.linkedView = view;
	}

}
