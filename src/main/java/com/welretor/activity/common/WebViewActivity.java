/*
 * Shows a web page inside the app, with the title and the address read from the "title" and "url"
 * intent extras. initTitleBar wires the left button to close the page with a slide transition, and
 * initWebView turns on JavaScript before loading the address.
 */
package com.welretor.activity.common;

import android.os.Bundle;
import android.view.View;

import com.welretor.R;
import com.welretor.util.PageNavigator;
import com.welretor.view.CommonTitleView;
import com.welretor.view.ProgressWebView;
import com.umeng.analytics.MobclickAgent;

public class WebViewActivity extends BaseActivity {

    private String title;

    private String url;

    private CommonTitleView titleBar;

    private ProgressWebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        title = getIntent().getStringExtra("title");
        url = getIntent().getStringExtra("url");
        initTitleBar();
        initWebView();
    }

    private void initTitleBar() {
        titleBar = (CommonTitleView) findViewById(R.id.title);
        titleBar.setTitleText(title);
        titleBar.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PageNavigator.finishActivitySlide(WebViewActivity.this);
            }
        });
    }

    private void initWebView() {
        webView = (ProgressWebView) findViewById(R.id.web_view);
        // JavaScript is enabled before loadUrl so that scripts run on the first page load.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(url);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page start here and page end in onPause mark each period the page is visible for
        // MobclickAgent.
        MobclickAgent.onPageStart(WebViewActivity.class.getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(WebViewActivity.class.getSimpleName());
    }

}
