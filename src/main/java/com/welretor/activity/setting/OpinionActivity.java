/*
 * Lets the user type feedback and send it to the server. onCreate sets up the title bar, then
 * binds the text field. Tapping the title's right action reads the text, stops with a toast if it
 * is empty, and posts it as a form field named content to api/mix/feedback. Each send gets a
 * random six-character tag, so its request, success and failure log lines can be matched. On
 * success the screen closes with a slide transition; on failure it stays open with the text
 * intact.
 */
package com.welretor.activity.setting;

import android.os.Bundle;
import android.view.View;

import okhttp3.Headers;

import com.welretor.R;
import com.welretor.activity.common.BaseActivity;
import com.welretor.net.HttpClient;
import com.welretor.util.KeepWatchLogFormatter;
import com.welretor.util.PageNavigator;
import com.welretor.util.StringUtils;
import com.welretor.view.CommonTitleView;
import com.welretor.view.ContainsEmojiEditText;
import com.welretor.view.ToastHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * @Description 反馈界面
 */
public class OpinionActivity extends BaseActivity {
    private String className = OpinionActivity.class.getSimpleName();
    private Logger logger = Logger.getLogger(className);
    private String logTag = className;
    private CommonTitleView titleView;
    private ContainsEmojiEditText contentInput;

    private List<String> pictures = new ArrayList<String>();
    private int maxPictures = 6;
    private int pictureCount = 0;

    private boolean uploading = false;

    final int requestCodeCamera = 110;

    final int requestCodeGallery = 111;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_opinion);
        // initTitle runs before contentInput is assigned, which works because the right-action
        // listener reads contentInput only when tapped, after onCreate has finished.
        initTitle();
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page name passed here must match the one in onPause so the analytics start and end
        // calls pair up for this screen.
        MobclickAgent.onPageStart(OpinionActivity.class.getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(OpinionActivity.class.getSimpleName());
    }

    private void initTitle() {
        titleView = (CommonTitleView) findViewById(R.id.title);
        titleView.setTitleText(R.string.opinion);
        titleView.setRightText(R.string.post);
        titleView.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PageNavigator.finishActivitySlide(OpinionActivity.this);
            }
        });
        titleView.setRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is read at tap time, so it holds whatever is in the field at the moment
                // of sending.
                String content = contentInput.getText().toString();
                // Empty content is rejected before any request parameters are built or any network
                // call is made.
                if (StringUtils.isEmpty(content)) {
                    ToastHelper.showResourceToastDefault(getApplicationContext(), R.string.opinion_empty_tip);
                    return;
                }
                final HttpClient.RequestParams params = new HttpClient.RequestParams();
                params.add("content", content);
                // The same tag goes into the request log and into whichever of the success or
                // failure logs runs, so one submission's lines can be found together even when
                // several are sent.
                final String tag = "反馈,RandomTag:" + StringUtils.randomString(6);
                logger.debug(KeepWatchLogFormatter.buildRequestLog(logTag, "api/mix/feedback", params, tag));
                HttpClient.postForm("api/mix/feedback", params, new HttpClient.Callback() {
                    @Override
                    public void onSuccess(int i, Headers response, String rawResponse) {
                        logger.debug(KeepWatchLogFormatter.buildSuccessLog(logTag, "api/mix/feedback",
                                response, params, rawResponse, tag));
                        // Only a successful response shows the thank-you toast and closes the
                        // screen.
                        ToastHelper.showResourceToastDefault(getApplicationContext(), R.string.opinion_success);
                        PageNavigator.finishActivitySlide(OpinionActivity.this);
                    }

                    @Override
                    public void onFailure(int i, Headers response, Exception exception, String rawResponse) {
                        // The failure log records the status code and raw response along with the
                        // sent params and tag.
                        logger.debug(KeepWatchLogFormatter.buildFailureLogWithParams(logTag, "api/mix/feedback",
                                response, params, rawResponse, i, tag));
                        // The screen is not closed here, so the typed feedback stays in the field
                        // and can be sent again.
                        ToastHelper.showResourceToastDefault(getApplicationContext(), R.string.opinion_failed);
                    }
                });
            }
        });
    }

    private void initViews() {
        contentInput = (ContainsEmojiEditText) findViewById(R.id.text);
    }
}
