/*
 * Pages are built on demand by an inner adapter that creates a fresh ImageView for each position
 * and removes it when the pager drops that page. The indicator is kept in step by a page-change
 * listener plus one direct call for the opening page. A missing picture list becomes an empty one,
 * so the adapter and indicator never see null.
 */
package com.welretor.activity.common;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welretor.R;
import com.welretor.dao.Picture;
import com.welretor.util.PageNavigator;
import com.welretor.util.PictureViewUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen pager over the pictures passed under "image_beans", opened at "image_index"; the
 * indicator shows the position, e.g. "2/5", and a tap on a picture closes the page.
 */
public class ImagePagerActivity extends BaseActivity {
    /**
     * Never null after onCreate; the adapter reads it for both its count and its items.
     */
    private List<Picture> pictures;
    private TextView indicatorView;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_pager);
        pictures = (List<Picture>) getIntent().getSerializableExtra("image_beans");
        if (pictures == null) {
            pictures = new ArrayList<>();
        }
        int index = getIntent().getIntExtra("image_index", 0);
        indicatorView = (TextView) findViewById(R.id.indicator);
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new ImagePagerAdapter());
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndicator(position);
            }
        });
        // At index 0 the pager is already on that page and no selection is reported, so the
        // indicator is also set directly on the next line.
        pager.setCurrentItem(index);
        showIndicator(index);
    }

    private void showIndicator(int position) {
        // Shows a one-based position: position 1 of 5 pictures shows "2/5".
        indicatorView.setText((position + 1) + "/" + pictures.size());
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(ImagePagerActivity.class.getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(ImagePagerActivity.class.getSimpleName());
    }

    private class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pictures.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its own ImageView, as returned by instantiateItem.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(ImagePagerActivity.this);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            PictureViewUtil.loadPicture(ImagePagerActivity.this, pictures.get(position), imageView, R.drawable.no_local_picture);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PageNavigator.finishActivitySlide(ImagePagerActivity.this);
                }
            });
            // The view fills the pager, and FIT_CENTER keeps the whole picture visible.
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same view that instantiateItem added for this position.
            container.removeView((View) object);
        }
    }
}
