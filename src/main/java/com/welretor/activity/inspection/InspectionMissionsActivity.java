/*
 * Hosts the patrol mission screen: a title bar, two buttons that open a temporary-patrol location
 * picker and a sign-in scanner, and a ViewPager of a pending page and a completed page tied to a
 * tab strip. The pending tab's title shows the count held by InspectionUnreadCounter. onCreate
 * subscribes to EventBus, then starts a count fetch whose progress callback stores the count and
 * posts an InspectionMissionsEvent of type 1. onEvent and onResume both call updateTabTitle to
 * redraw the tab from the stored count.
 */
package com.welretor.activity.inspection;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.welretor.EwinApplication;
import com.welretor.R;
import com.welretor.activity.common.BaseFragmentActivity;
import com.welretor.activity.common.ScanActivity;
import com.welretor.activity.common.SelectInspectionMissionLocationActivity;
import com.welretor.adapter.MissionSlidePageAdapter;
import com.welretor.callback.TaskListener;
import com.welretor.event.InspectionMissionsEvent;
import com.welretor.fragment.InspectionHistoryMissionFragment;
import com.welretor.fragment.InspectionMissionsFragment;
import com.welretor.util.InspectionUnreadCounter;
import com.welretor.util.PageNavigator;
import com.welretor.view.CommonTitleView;
import com.welretor.widget.PagerSlidingTabStrip;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class InspectionMissionsActivity extends BaseFragmentActivity {

    // 内容容器
    private ViewPager viewPager;
    // 标题
    private PagerSlidingTabStrip tabStrip;

    /**
     * Key passed to initMenu to link this title bar to the "inspection" tab.
     */
    private String tabKey = "inspection";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inspection);
        // Registered before registerMissionCountListener so events posted by its callback reach
        // onEvent; onDestroy unregisters so EventBus does not keep the destroyed activity.
        EventBus.getDefault().register(this);
        // 初始化标题栏
        initTitleBar();
        // 初始化内容
        initContent();
        // 获取任务数量
        registerMissionCountListener();
        // 清除通知
        EwinApplication.getInstance().getNotificationManager().cancel(1000);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 更新待巡查任务数量
        updateTabTitle();
        MobclickAgent.onPageStart(InspectionMissionsActivity.class.getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(InspectionMissionsActivity.class.getSimpleName());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 初始化标题栏
     */
    private void initTitleBar() {
        // 初始化标题
        CommonTitleView title = (CommonTitleView) findViewById(R.id.title);
        title.setTitleText(R.string.inspection);
        title.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PageNavigator.finishActivitySlide(InspectionMissionsActivity.this);
            }
        });
        initMenu(title, tabKey);
    }

    /**
     * 初始化内容
     */
    private void initContent() {
        Button scanButton = (Button) findViewById(R.id.scan); // 签到扫描按钮
        Button temporaryButton = (Button) findViewById(R.id.temp); // 临时巡更按钮
        temporaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 临时巡更任务－选择位置
                Intent intent = new Intent(InspectionMissionsActivity.this, SelectInspectionMissionLocationActivity.class);
                intent.putExtra("type", 1);
                PageNavigator.startActivitySlide(InspectionMissionsActivity.this, intent);
            }
        });
        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 巡更签到扫描
                Intent intent = new Intent(InspectionMissionsActivity.this.getApplicationContext(), ScanActivity.class);
                intent.putExtra("type", 13);
                PageNavigator.startActivitySlide(InspectionMissionsActivity.this, intent);
            }
        });

        // 待巡检任务
        final InspectionMissionsFragment fragment1 = new InspectionMissionsFragment();
        // 已巡检任务
        final InspectionHistoryMissionFragment fragment2 = new InspectionHistoryMissionFragment();
        // 标题和内容
        Map<String, Object> item1 = new HashMap<String, Object>(2);
        // Each page is a map with a "title" string and a "content" fragment. List order sets tab
        // order, so the pending page is tab 0, the index updateTabTitle rewrites.
        item1.put("title", getString(R.string.undone)); // 标题
        item1.put("content", fragment1); // 内容

        Map<String, Object> item2 = new HashMap<String, Object>(2);
        item2.put("title", getString(R.string.dong_be_over)); // 标题
        item2.put("content", fragment2); // 内容

        List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
        items.add(item1);
        items.add(item2);

        // 初始化适配器
        MissionSlidePageAdapter slidePageAdapter = new MissionSlidePageAdapter(getSupportFragmentManager(), items);
        // 内容容器
        viewPager = (ViewPager) findViewById(R.id.pager);
        // 适配器
        viewPager.setAdapter(slidePageAdapter);

        // 初始化标题
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.pagerSlider);
        // 设置关联的ViewPager
        tabStrip.setViewPager(viewPager);
        // 设置页面监听器
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int state) {
            }
        });
        // 设置启动页
        viewPager.setCurrentItem(0);
        // 设置SlidingTab属性
        tabStrip.setIndicatorHeight(4); // 下划线高度
        tabStrip.setIndicatorColor(R.color.red); // 下划线颜色
        tabStrip.setUnderlineHeight(0); // 实际要显示的大横线高度
        tabStrip.setIndicatorTextColor(R.color.red); // 默认标签点文字颜色
        tabStrip.setDividerColor(R.color.transparent); // 隐藏标签点之间的分割线
    }

    /**
     * Back finishes with the same slide transition as the title bar's back arrow, replacing the
     * default handling.
     */
    @Override
    public void onBackPressed() {
        // 结束页面
        PageNavigator.finishActivitySlide(this);
    }

    /**
     * 任务数量发生变化时更新页面标题
     */
    private void updateTabTitle() {
        // A zero count restores the plain pending title. Otherwise the number between the first
        // '(' and ')' of the adapter's page-0 title is parsed (0 when there is no '('), and the
        // tab is rewritten only if it differs; a title ending in (3) with a count of 5 is redrawn
        // with 5. Text between the parentheses that is not an integer makes parseInt throw.
        if (InspectionUnreadCounter.getCount() == 0) {
            tabStrip.setTabTitle(0, getString(R.string.undone));
        } else {
            String currentTitle = viewPager.getAdapter().getPageTitle(0).toString();
            // 取出当前显示的数字
            int currentCount = 0;
            if (currentTitle.contains("(")) {
                currentCount = Integer.parseInt(currentTitle.substring(
                        currentTitle.indexOf("(") + 1, currentTitle.indexOf(")")));
            }
            if (currentCount != InspectionUnreadCounter.getCount()) {
                // 刷新头部
                tabStrip.setTabTitle(0, String.format(getString(R.string.undone_count), InspectionUnreadCounter.getCount()));
            }
        }
    }

    /**
     * 获取巡检任务数量
     */
    private void registerMissionCountListener() {
        // Each progress report carries a count, which is stored before the event is posted, so
        // updateTabTitle reads the new value.
        InspectionUnreadCounter.fetchUnreadCount(new TaskListener() {
            @Override
            public void onProgress(int state, int count) {
                // 更新数量
                InspectionUnreadCounter.setCount(count);
                // 发送巡更任务数量变化的消息
                EventBus.getDefault().post(new InspectionMissionsEvent(1));
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onFailed(int state, String msg) {
            }
        });
    }

    /**
     * MAIN mode delivers on the UI thread, so the tab strip can be updated even when the event is
     * posted from a background callback; only type 1, the type posted above, refreshes the title.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(InspectionMissionsEvent event) {
        if (event.getEventType() == 1) {
            updateTabTitle();
        }
    }
}
