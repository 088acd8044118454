/*
 * Shows one remote image full screen in a PhotoView, loaded through GlideUtil. The "preview_url"
 * extra is appended to a fixed base address to form the image address. When that extra is empty
 * nothing loads, and a tap on the photo closes the page with a slide transition.
 */
package com.welretor.activity.common;

import android.os.Bundle;
import android.view.View;

import com.welretor.R;
import com.welretor.util.GlideUtil;
import com.welretor.util.PageNavigator;
import com.welretor.util.StringUtils;
import com.umeng.analytics.MobclickAgent;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class SingleImageActivity extends BaseActivity {

    private String previewUrl;

    private String imageUrl;

    private PhotoView photoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_image);

        previewUrl = getIntent().getStringExtra("preview_url");
        photoView = (PhotoView) findViewById(R.id.image);
        photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                PageNavigator.finishActivitySlide(SingleImageActivity.this);
            }
        });

        if (!StringUtils.isEmpty(previewUrl)) {
            imageUrl = "https://image-storage.example/" + previewUrl;
            GlideUtil.loadImage(SingleImageActivity.this, imageUrl, photoView);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page start here and page end in onPause mark each period the page is visible for
        // MobclickAgent.
        MobclickAgent.onPageStart(SingleImageActivity.class.getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(SingleImageActivity.class.getSimpleName());
    }

}
