/*
 * WebView that draws a thin horizontal progress bar along its visible top edge while a page loads.
 * The bar is a child view that moves to the scroll offset on every scroll, and the chrome client
 * installed in the constructor shows or hides it.
 */
package com.welretor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

/**
 * 带进度条的webview控件
 *
 */
public class ProgressWebView extends WebView {

	private ProgressBar progressBar;

	public ProgressWebView (Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// Full width and 3 pixels high; the AbsoluteLayout params carry the x and y that
		// onScrollChanged moves.
		progressBar = new ProgressBar(context, null,
				android.R.attr.progressBarStyleHorizontal);
		// 顶部进度条
		progressBar.setLayoutParams(new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.FILL_PARENT,
				3, 0, 0));
		addView(progressBar);
		// Setting another WebChromeClient later replaces this one, and the bar then stops
		// updating.
		setWebChromeClient(new ProgressChromeClient());
	}
	
	@Override
	protected void onScrollChanged (int l, int t, int oldl, int oldt)
	{
		// 让进度条跟随页面滚动位置
		AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) progressBar.getLayoutParams();
		lp.x = l;
		lp.y = t;
		progressBar.setLayoutParams(lp);
		super.onScrollChanged(l, t, oldl, oldt);
	}
	
	public class ProgressChromeClient extends WebChromeClient
	{
		
		@Override
		public void onProgressChanged (WebView view, int newProgress)
		{
			// At 100 the bar is hidden; any lower value shows it again and sets its progress, so
			// the next page load brings it back.
			if (newProgress == 100)
			{
				progressBar.setVisibility(GONE);
			}
			else
			{
				if (progressBar.getVisibility() == GONE)
				progressBar.setVisibility(VISIBLE);
				progressBar.setProgress(newProgress);
			}
			super.onProgressChanged(view, newProgress);
		}
		
	}
	
}
