/*
 * Shows a set of photos, given as the "paths" list in the launching intent's extras, as
 * full-screen ViewPager pages that open on the "position" extra. A "current of total" indicator is
 * kept in step by the page-change listener. onCreate builds one ImageView per path through addPage
 * and hands that list to PhotoPagerAdapter. Deleting the shown photo after confirmation first
 * passes its path to each listener in deleteListeners. It then removes that page from paths and
 * pageViews at currentPosition and has the adapter rebuild its pages; deleting the only remaining
 * photo closes the screen instead.
 */
package com.welretor.activity.common;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welretor.R;
import com.welretor.callback.StringListener;
import com.welretor.util.GlideUtil;
import com.welretor.view.dialog.ConfirmDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BrowsePhotoActivity extends BaseActivity {

    /**
     * Static list shared by every instance, so a listener registered here outlives the activity
     * that added it until onDestroy clears the whole list when the screen finishes.
     */
    private static List<StringListener> deleteListeners = new ArrayList<>();

    /**
     * 切换当前显示的图片
     */
    private ViewPager viewPager;
    /**
     * One ImageView per entry of paths, in the same order, created lazily by addPage; the delete
     * flow removes from both lists at the same index to keep them aligned.
     */
    private ArrayList<View> pageViews = null;
    private PhotoPagerAdapter pagerAdapter;
    /**
     * 页面指示器
     */
    private TextView indicatorView;
    /**
     * 当前Activity显示的图片总张数
     */
    public int photoCount;
    /**
     * 需要显示的图片地址列表
     */
    public ArrayList<String> paths = new ArrayList<String>();
    /**
     * 当前页号
     */
    private int currentPosition;

    /**
     * The intent must carry a "paths" list. Every path becomes a page before the adapter is built,
     * because the adapter reads its page count once in its constructor.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browse_selected_photo);

        Bundle bundle = getIntent().getExtras();
        paths = bundle.getStringArrayList("paths");

        photoCount = paths.size();

        ((RelativeLayout) findViewById(R.id.rl_bar_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeActivity();
            }
        });
        // 删除图片
        ((ImageView) findViewById(R.id.bar_btn_delete)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConfirmDialog dialog = new ConfirmDialog(BrowsePhotoActivity.this, R.style.listview_AlertDialog_style,
                        new ConfirmDialog.ConfirmListener() {

                            @Override
                            public void onConfirm(Object params) {
                                // 通知监听器删除了当前图片
                                if (deleteListeners.size() > 0) {
                                    Iterator<StringListener> it = deleteListeners.iterator();
                                    while (it.hasNext()) {
                                        StringListener l = it.next();
                                        // Listeners get the path before paths.remove below shifts
                                        // later entries down, so they see the photo actually being
                                        // deleted.
                                        l.onStringResult(paths.get(currentPosition));
                                    }
                                }
                                // 还有一张图片的时候
                                if (pageViews.size() == 1) {
                                    // 如果仅有的一张图片也被删除，则关闭这个Activity
                                    closeActivity();
                                } else {
                                    // 删除当前页图片
                                    paths.remove(currentPosition);
                                    photoCount--;
                                    // 重建PagerView
                                    viewPager.removeAllViews();
                                    // 更新pageViews列表
                                    pageViews.remove(currentPosition);
                                    // setViews re-reads the list size into the adapter's
                                    // pageCount. notifyDataSetChanged, together with
                                    // getItemPosition returning POSITION_NONE, then makes the
                                    // pager rebuild every page from the shortened list.
                                    pagerAdapter.setViews(pageViews);
                                    pagerAdapter.notifyDataSetChanged();
                                    // 更新页面提示信息
                                    String indicator = getString(R.string.viewpager_indicator, currentPosition + 1, viewPager.getAdapter()
                                            .getCount());
                                    // Example: deleting page 0 of 3 leaves two views, and the
                                    // indicator then reads page 1 of 2.
                                    indicatorView.setText(indicator);
                                }
                            }

                            @Override
                            public void onCancel() {
                            }
                        });

                dialog.setTitle(getString(R.string.delete_photo));
                dialog.setMessage(getString(R.string.confirm_delete_photo));
                dialog.show();
            }
        });

        viewPager = (ViewPager) this.findViewById(R.id.pager);
        viewPager.setOnPageChangeListener(pageChangeListener);
        // 预加载图片
        for (int i = 0; i < paths.size(); i++) {
            try {
                addPage(paths.get(i));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }

        indicatorView = (TextView) findViewById(R.id.indicator);
        pagerAdapter = new PhotoPagerAdapter(pageViews);
        viewPager.setAdapter(pagerAdapter);
        // 设置当前图片
        int currentItem = bundle.getInt("position", 0);
        viewPager.setCurrentItem(currentItem);
        // 更新页面提示信息
        String indicator = getString(R.string.viewpager_indicator, currentItem + 1, viewPager.getAdapter().getCount());
        // Positions are zero-based, so opening on position 2 of 5 photos shows page 3 of 5.
        indicatorView.setText(indicator);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears listeners registered by any caller, since the list is static. A screen that is
        // only recreated, as on rotation, keeps them for its new instance.
        if (isFinishing()) {
            deleteListeners.clear();
        }
    }

    /**
     * 监听当前页面删除图片的事件
     */
    public static void addDeleteListener(StringListener listener) {
        // Each listener is called once per deletion made after it is added, with the deleted
        // photo's path.
        deleteListeners.add(listener);
    }

    /**
     * view页面切换的监听器
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int i) {
        }

        @Override
        public void onPageScrolled(int i, float v, int i2) {
        }

        @Override
        public void onPageSelected(int position) {
            // 更新页面提示信息
            currentPosition = position;
            // The total is read from the adapter, so after a deletion it already reflects the
            // shortened list; currentPosition set here is the index the delete flow removes.
            String indicator = getString(R.string.viewpager_indicator, position + 1, viewPager.getAdapter().getCount());
            indicatorView.setText(indicator);
        }
    };

    /**
     * 添加要显示的缩略图
     *
     * @param path
     *            路径
     * @throws FileNotFoundException
     */
    private void addPage(String path) throws FileNotFoundException {
        if (pageViews == null) {
            pageViews = new ArrayList<View>();
        }
        ImageView image = new ImageView(this);
        String imagePath = path;
        if (!path.startsWith("http://") && !path.startsWith("https://")) {
            imagePath = "file://" + path;
        }
        image.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        GlideUtil.loadImage(this, imagePath, image);
        pageViews.add(image);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page-start here and page-end in onPause are paired analytics calls on the same simple
        // class name.
        MobclickAgent.onPageStart(BrowsePhotoActivity.class.getSimpleName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(BrowsePhotoActivity.class.getSimpleName());
    }

    /**
     * 关闭Activity
     */
    public void closeActivity() {
        finish();
        System.gc();
        // overridePendingTransition is called right after finish so the fade animations apply to
        // this closing transition.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public void finish() {
        // Every close, through closeActivity or otherwise, drops the page views before the
        // activity finishes; pageViews is still null if no page was ever added.
        if (pageViews != null) {
            pageViews.clear();
        }
        System.gc();
        super.finish();
    }

    /**
     * 图片的适配器
     *
     */
    class PhotoPagerAdapter extends PagerAdapter {
        /**
         * Holds the same list object the activity passes in, so the activity's removals reach this
         * field at once, but pageCount changes only through setViews.
         */
        private ArrayList<View> pageViews;
        /**
         * Cached size of pageViews that getCount returns; it must be refreshed through setViews
         * before notifyDataSetChanged.
         */
        private int pageCount;

        public PhotoPagerAdapter(ArrayList<View> pageViews) {
            super();
            this.pageViews = pageViews;
            pageCount = pageViews == null ? 0 : pageViews.size();
        }

        public void setViews(ArrayList<View> pageViews) {
            this.pageViews = pageViews;
            pageCount = pageViews == null ? 0 : pageViews.size();
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        /**
         * Positions come from getCount and so are below pageCount, which leaves the modulo
         * unchanged: position 1 with 3 pages stays 1.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(pageViews.get(position % pageCount));
        }

        @SuppressWarnings("deprecation")
        @Override
        public void finishUpdate(View container) {
        }

        /**
         * The view is added at child index 0 and also returned as the page key that
         * isViewFromObject matches. Any exception from addView, as when the view is still attached
         * to the pager, is dropped, and the existing view is still returned.
         */
        @Override
        public Object instantiateItem(View container, int position) {
            try {
                ((ViewPager) container).addView(pageViews.get(position % pageCount), 0);
            } catch (Exception e) {
            }
            return pageViews.get(position % pageCount);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * 使页面每次都重建
         */
        @Override
        public int getItemPosition(Object object) {
            // Reporting every page as gone on each notifyDataSetChanged makes the pager destroy
            // and re-create all pages, which the delete flow relies on after removing a view.
            return POSITION_NONE;
        }
    }

}
