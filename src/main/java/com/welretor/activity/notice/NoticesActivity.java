/*
 * Lists notices: it starts from the NoticeManager cache, asks NoticeListTask for page 1 on
 * pull-down and for the next page on pull-up or when the last row shows, and applies results and
 * changes that arrive as NoticeListEvent on the main thread. The page counter is shared by these
 * paths: it goes up before a next-page request and back down on event 9923. The unread count at
 * open and the last refresh time stored per account decide whether to refresh on entry.
 */
package com.welretor.activity.notice;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welretor.EwinApplication;
import com.welretor.R;
import com.welretor.activity.IndexActivity;
import com.welretor.activity.common.BaseActivity;
import com.welretor.adapter.NoticeAdapter;
import com.welretor.dao.Notice;
import com.welretor.event.NoticeListEvent;
import com.welretor.manager.NoticeManager;
import com.welretor.task.NoticeListTask;
import com.welretor.util.NoticeStatus;
import com.welretor.util.PageNavigator;
import com.welretor.util.SharedPreferencesUtil;
import com.welretor.view.CommonTitleView;
import com.welretor.view.ToastHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NoticesActivity extends BaseActivity {
    private List<Notice> notices = new ArrayList<>();
    private NoticeAdapter noticeAdapter;
    private PullToRefreshListView noticeList;
    private int page = 1;
    private LinearLayout noNoticeLayout;
    private TextView noNoticeText;
    /**
     * Unread count captured before it is reset in onCreate; autoRefreshIfStale reads it.
     */
    private int unreadCountAtOpen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The unread count is kept for autoRefreshIfStale, then cleared before super.onCreate.
        unreadCountAtOpen = NoticeStatus.getNoticeUnreadCount();
        NoticeStatus.setNoticeUnreadCount(0);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notices);
        EventBus.getDefault().register(this);
        initTitleBar();
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(NoticesActivity.class.getSimpleName());
        MobclickAgent.onEvent(getApplicationContext(), "NoticeList");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(NoticesActivity.class.getSimpleName());
    }

    private void initTitleBar() {
        CommonTitleView titleBar = (CommonTitleView) findViewById(R.id.title);
        titleBar.setTitleText(R.string.notice);
        titleBar.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backToIndex();
            }
        });
        setupTitleMenu(titleBar, "notice");
    }

    private void initViews() {
        noNoticeLayout = (LinearLayout) findViewById(R.id.no_notice);
        noticeList = (PullToRefreshListView) findViewById(R.id.notice_list);
        noNoticeText = (TextView) findViewById(R.id.textView);
        notices = NoticeManager.getInstance().loadNotices();

        if (notices == null || notices.size() == 0) {
            noNoticeLayout.setVisibility(View.VISIBLE);
            noNoticeText.setText(getApplication().getResources().getString(R.string.no_notice));
        } else {
            noNoticeLayout.setVisibility(View.GONE);
        }

        noticeAdapter = new NoticeAdapter(this, notices);
        noticeAdapter.setLastReadTime(NoticeStatus.getNoticeReadTime());
        noticeList.setAdapter(noticeAdapter);
        noticeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // positions include the list's header views
                int realIndex = position - noticeList.getRefreshableView().getHeaderViewsCount();
                if (realIndex < 0 || realIndex >= noticeAdapter.getCount()) {
                    return;
                }
                Notice notice = noticeAdapter.getNotices().get(realIndex);
                Intent intent = new Intent(NoticesActivity.this, NoticeDetailActivity.class);
                intent.putExtra("notice_id", notice.getId());
                PageNavigator.startActivitySlide(NoticesActivity.this, intent);
            }

        });
        noticeList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshFromStart();

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadMore();
            }
        });
        noticeList.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

            @Override
            public void onLastItemVisible() {
                loadMore();
            }
        });

        autoRefreshIfStale();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Stops any list request still running so it does not outlive the screen.
        NoticeListTask.cancel();
    }

    /**
     * List events: 9117 adds a notice at the top, 9121 reloads page one from cache, 9119 updates
     * one row, 9118 removes one, 9122 appends from cache, 9923 undoes a page increment and ends the
     * pull.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NoticeListEvent event) {
        switch (event.getEventType()) {
            case 9117:
                addNotice((Notice) event.getValue());
                break;
            case 9121:
                refreshNoticesFromCache();
                break;
            case 9119:
                updateNotice((Notice) event.getValue());
                break;
            case 9118:
                removeNotice((Notice) event.getValue());
                break;
            case 9122:
                loadMoreFromCache();
                break;
            case 9923:
                decrementPage();
                break;
        }
    }

    private void autoRefreshIfStale() {
        long lastRefreshTime = SharedPreferencesUtil.getLong(getApplicationContext(), NoticesActivity.class.getSimpleName(),
                EwinApplication.getAccountCompanyKey());

        // Refreshes on entry when the last refresh is more than 600000 ms (10 minutes) old or
        // notices were unread at open; a refresh 11 minutes ago qualifies.
        if ((System.currentTimeMillis() - lastRefreshTime > 10 * 60 * 1000) || unreadCountAtOpen > 0) {
            noticeList.setRefreshing();
        }
    }

    private void refreshFromStart() {
        // A request already running is left alone, so two page loads never overlap.
        if (NoticeListTask.isRunning()) {
            return;
        }

        page = 1;
        NoticeListTask.start(page, PullToRefreshBase.Mode.PULL_FROM_START);
    }

    private void loadMore() {
        if (NoticeListTask.isRunning()) {
            return;
        }
        notices = noticeAdapter.getNotices();
        // With nothing shown there is no page to continue from, so event 9122 runs
        // loadMoreFromCache, which ends the pull; otherwise the page number goes up before the
        // request.
        if (notices == null || notices.size() == 0) {
            EventBus.getDefault().post(new NoticeListEvent(9122));
        } else {
            page++;
            NoticeListTask.start(page, PullToRefreshBase.Mode.PULL_FROM_END);
        }
    }

    private void backToIndex() {
        Intent intent = new Intent(getApplicationContext(), IndexActivity.class);
        // SINGLE_TOP reuses IndexActivity when it is already on top; this screen finishes and the
        // index slides in from the left.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        finish();
        PageNavigator.startActivityWithTransition(this, intent, R.anim.in_from_left, R.anim.out_to_right);
    }

    @Override
    public void onBackPressed() {
        backToIndex();
    }

    public void refreshNoticesFromCache() {
        // The stored time feeds autoRefreshIfStale and the read time sets which notices count as
        // read; Mode.BOTH turns pull-up back on after loadMoreFromCache limited it.
        SharedPreferencesUtil.putLong(getApplicationContext(), NoticesActivity.class.getSimpleName(),
                System.currentTimeMillis(), EwinApplication.getAccountCompanyKey());
        NoticeStatus.setNoticeReadTime(System.currentTimeMillis());
        List<Notice> cachedNotices = NoticeManager.getInstance().loadNotices();
        if (cachedNotices == null || cachedNotices.size() == 0) {
            noNoticeLayout.setVisibility(View.VISIBLE);
            noNoticeText.setText(getApplication().getResources().getString(R.string.no_notice));
        } else {
            noNoticeLayout.setVisibility(View.GONE);
        }

        noticeAdapter.replaceNotices(cachedNotices);
        noticeList.onRefreshComplete();
        noticeList.setMode(PullToRefreshBase.Mode.BOTH);
    }

    public void loadMoreFromCache() {
        // nothing older can be cached when the list is empty
        List<Notice> olderNotices = notices == null || notices.isEmpty()
                ? new ArrayList<Notice>()
                : NoticeManager.getInstance().listNotices(notices.get(notices.size() - 1).getId());
        // No older notices: show the load-done toast and allow only pull-down; otherwise the older
        // notices are appended and the adapter list replaced.
        if (olderNotices.size() == 0) {
            ToastHelper.showResourceToastDefault(getApplicationContext(), R.string.load_done);
            noticeList.onRefreshComplete();
            noticeList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        } else {
            notices.addAll(olderNotices);
            noticeAdapter.replaceNotices(notices);
            noticeList.onRefreshComplete();
        }
    }

    public void decrementPage() {
        // Undoes the increment in loadMore so the next pull-up asks for the same page again.
        page--;
        noticeList.onRefreshComplete();
    }

    private void removeNotice(Notice notice) {
        // Works on the adapter's own list, then hands it back so the view redraws.
        notices = noticeAdapter.getNotices();
        notices.remove(notice);
        noticeAdapter.replaceNotices(notices);
    }

    private void addNotice(Notice notice) {
        noticeAdapter.moveToTop(notice);
        // Adding a notice means the list is no longer empty, so the empty-state layout is hidden.
        noNoticeLayout.setVisibility(View.GONE);
    }

    private void updateNotice(Notice notice) {
        noticeAdapter.updateNotice(notice);
    }
}
