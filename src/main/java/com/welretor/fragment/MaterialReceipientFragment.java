/*
 * Lists material stock-out bills read from the local store through MaterialManager and syncs them
 * from the server with MaterialStockOutTask, ten rows per page. Pull-down or the automatic refresh
 * in initView asks for page 1, while pull-up or reaching the last row calls loadMore, which asks
 * for the next page. The task's callback posts a MaterialStockOutFragmentEvent, and onEvent on the
 * main thread reloads rows from the local store (refreshList for page 1, appendPage for later
 * pages) or shows an error toast. The fields page and isLoadingMore are shared by these paths, and
 * refreshList, appendPage and showError all clear isLoadingMore. The same events also carry single
 * bills to put into the adapter's list, and the EventBus subscription lasts from onCreateView to
 * onDestroyView.
 */
package com.welretor.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welretor.EwinApplication;
import com.welretor.R;
import com.welretor.activity.material.MaterialDetailActivity;
import com.welretor.adapter.MaterialRecipientAdapter;
import com.welretor.dao.MaterialReceipient;
import com.welretor.event.MaterialStockOutFragmentEvent;
import com.welretor.manager.MaterialManager;
import com.welretor.task.MaterialStockOutTask;
import com.welretor.util.MaterialPrefs;
import com.welretor.util.PageNavigator;
import com.welretor.util.SharedPreferencesUtil;
import com.welretor.view.ToastHelper;

import java.util.List;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 领料单
 */
public class MaterialReceipientFragment extends BaseFragment {


    private View rootView;
    private MaterialRecipientAdapter adapter;
    private PullToRefreshListView listView;
    private LinearLayout emptyView;
    private RelativeLayout loadingLayout;

    /**
     * Page number that counts as the start; page holds the last page requested and begins here.
     */
    private final int firstPage = 1;
    private int page = firstPage;
    /**
     * Set by loadMore and cleared by refreshList, appendPage, showError and onDestroyView, so only
     * one load-more request is in flight at a time.
     */
    private boolean isLoadingMore = false;
    /**
     * Used both to compute the local-store offset in appendPage and to tell whether a full page
     * came back.
     */
    private int pageSize = 10;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_material, null);
        emptyView = (LinearLayout) rootView.findViewById(R.id.no_record);
        // Registered before initView, because initView may start a request whose result comes back
        // only as an EventBus event.
        EventBus.getDefault().register(this);
        initView();
        // Clears the status-bar notification with id 12000 when the list is opened.
        EwinApplication.getInstance().getNotificationManager().cancel(12000);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        //注销订阅者
        EventBus.getDefault().unregister(this);
        isLoadingMore = false;
    }


    /**
     * 初始化视窗
     */
    private void initView() {
        // Shows cached rows at offset 0 before any network request; the empty view is only made
        // visible here, and the later list updates hide it again.
        List<MaterialReceipient> receipients = MaterialManager.getInstance().loadReceipts(0);
        if (receipients == null || receipients.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        }
        listView = (PullToRefreshListView) rootView.findViewById(R.id.meter_reading_list);
        adapter = new MaterialRecipientAdapter(getActivity(), receipients);
        adapter.setLastReadTime(MaterialPrefs.getReadTime());
        View footerView = getActivity().getLayoutInflater().inflate(R.layout.activity_mission_list_footer, null);
        ListView footerListView = listView.getRefreshableView();
        // The footer is added to the inner ListView, after any header views, which the click
        // handler must skip.
        footerListView.addFooterView(footerView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long itemId) {
                // The click position counts the inner ListView's header views, so they are
                // subtracted; with one header, position 1 maps to row 0. The footer's position
                // maps to an index equal to the adapter's count and is rejected by the range
                // check.
                int adjustedPosition = position - listView.getRefreshableView().getHeaderViewsCount();
                if (adjustedPosition > -1 && adjustedPosition < adapter.getCount()) {
                    MaterialReceipient materialReceipient = adapter.getReceipients().get(adjustedPosition);
                    Intent intent = new Intent(getActivity(), MaterialDetailActivity.class);
                    // Opens the detail screen with the bill's stock-out id and bill type 12.
                    intent.putExtra("stock_out_id", materialReceipient.getStockOutId());
                    intent.putExtra("material_bill_type", 12);
                    PageNavigator.startActivitySlide(getActivity(), intent);
                }
            }
        });
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
                // Resetting the field here lets a later loadMore continue from page 2.
                page = firstPage;
                requestPage(firstPage);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
                loadMore();

            }

        });
        // Both pull-up and the last-item callback lead to loadMore, whose isLoadingMore guard
        // stops them from sending two requests for one scroll.
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                loadMore();
            }
        });

        long nowTime = System.currentTimeMillis();
        // 1000 * 60 * 10 is 600000 ms; a pull 5 minutes ago gives 300000, so no refresh, while a
        // stored value of 0 means never pulled and always refreshes.
        if (getLastPullTime() == 0 || (nowTime - getLastPullTime()) > (1000 * 60 * 10)) {
            //当上次拉取时间与当前时间 相差10分钟以上，则重新拉取。
            listView.setRefreshing();
        }
    }

    /**
     * 当上拉到底部时更新
     */
    private void loadMore() {
        // Drops the call while an earlier load-more has not yet finished or failed.
        if (isLoadingMore) {
            return;
        }
        isLoadingMore = true;
        // With an empty list the next page is meaningless, so it falls back to page 1. The page
        // counter goes up before the request and is rolled back if the request fails.
        if (adapter.getReceipients() != null && adapter.getReceipients().size() > 0) {
            page = page + 1;
            requestPage(page);
        } else {
            page = firstPage;
            requestPage(firstPage);
        }
    }

    /**
     * 新增单据
     */
    private void addReceipient(MaterialReceipient receipient) {

        // Hands the bill to the adapter's own update method and leaves the empty view as it is.
        adapter.updateReceipient(receipient);

    }


    /**
     * 更新列表中的单据，不存在时插入到顶部
     */
    public void updateReceipient(MaterialReceipient receipient) {
        // Changes the adapter's list object in place and then passes it back so the adapter
        // redraws.
        List<MaterialReceipient> receipients = adapter.getReceipients();
        boolean isInlist = false;
        for (int i = 0; i < receipients.size(); i++) {
            // A bill with the same stock-out id is swapped in at the same index, keeping its
            // place; a bill that is not found goes to index 0, the top of the list.
            if (receipients.get(i).getStockOutId() == receipient.getStockOutId()) {
                receipients.remove(i);
                receipients.add(i, receipient);
                isInlist = true;
                break;
            }
        }
        if (!isInlist) {
            receipients.add(0, receipient);
        }
        adapter.setReceipients(receipients);
        if (receipients.size() > 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 移除单据
     */
    public void removeReceipient(long stockOutId) {
        List<MaterialReceipient> receipients = adapter.getReceipients();
        // The loop breaks right after the remove, so the for-each iterator never advances over the
        // changed list, which would throw ConcurrentModificationException; only the first match is
        // removed.
        for (MaterialReceipient receipient : receipients) {
            if (receipient.getStockOutId() == stockOutId) {
                receipients.remove(receipient);
                break;
            }
        }
        adapter.setReceipients(receipients);
        if (receipients.size() > 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }


    /**
     * 加载下一页的数据
     */
    private void appendPage() {
        // Clears the guard and stops the pull-up spinner before the rows are read back.
        isLoadingMore = false;
        listView.onRefreshComplete();
        List<MaterialReceipient> receipients = adapter.getReceipients();

        // Offset into the local store for the page just fetched; page 3 with pageSize 10 gives 20.
        int max = (page - 1) * pageSize;

        List<MaterialReceipient> receipientsResult = MaterialManager.getInstance().loadReceipts(max);
        if (receipientsResult.size() > 0) {
            receipients.addAll(receipientsResult);
        }
        adapter.setReceipients(receipients);
        // Fewer than pageSize rows means there is no further page, so pull-up is turned off;
        // refreshList turns it back on when page 1 is full.
        if (receipientsResult.size() < pageSize) {
            //最后一页
            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        }
        if (receipients != null && receipients.size() > 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    private void refreshList() {
        isLoadingMore = false;
        // Stored only when page 1 loads, which feeds the ten-minute check in initView.
        setLastPullTime(System.currentTimeMillis());
        listView.onRefreshComplete();
        // Replaces the whole list with the first rows, dropping any appended pages.
        List<MaterialReceipient> receipients = MaterialManager.getInstance().loadReceipts(0);
        adapter.setReceipients(receipients);
        if (receipients.size() < pageSize) {
            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        } else {
            listView.setMode(PullToRefreshBase.Mode.BOTH);
        }
        if (receipients.size() > 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }


    /**
     * 处理异常
     */
    private void showError(int statusCode) {
        isLoadingMore = false;
        listView.onRefreshComplete();
        // Status code 0 shows the no-network message, and any other code shows the system-error
        // message.
        if (statusCode == 0) {
            ToastHelper.showToastDefault(getContext(), getString(R.string.no_network_tip));
        } else {
            ToastHelper.showToastDefault(getContext(), getString(R.string.system_error));
        }
    }

    /**
     * 请求数据
     */
    private void requestPage(final int page) {
        // The parameter page shadows the field; the callbacks read the parameter for the requested
        // page and MaterialReceipientFragment.this.page for the field.
        MaterialStockOutTask task = new MaterialStockOutTask(page, new MaterialStockOutTask.MaterialStockOutCallback() {
            @Override
            public void onSuccess() {
                // Page 1 results lead to refreshList, and later pages lead to appendPage.
                if (page == 1) {
                    EventBus.getDefault().post(new MaterialStockOutFragmentEvent(MaterialStockOutFragmentEvent.PullDownFinish));
                } else {
                    EventBus.getDefault().post(new MaterialStockOutFragmentEvent(MaterialStockOutFragmentEvent.PullUpFinish));
                }
            }

            @Override
            public void onError(int statusCode) {
                // Rolls the field back only if no newer request has moved it; if page 3 fails
                // while the field is still 3, it becomes 2, so the next loadMore asks for page 3
                // again. Page 1 is never rolled back.
                if (page != firstPage && MaterialReceipientFragment.this.page == page) {
                    MaterialReceipientFragment.this.page = page - 1;
                }
                EventBus.getDefault().post(new MaterialStockOutFragmentEvent(MaterialStockOutFragmentEvent.PullError, statusCode));
            }
        });
        // Each request runs on a newly created cached thread pool.
        task.executeOnExecutor(Executors.newCachedThreadPool());
    }


    private long getLastPullTime() {
        // The key is scoped by the account-company key, so each account keeps its own last-pull
        // time.
        return SharedPreferencesUtil.getLong(getActivity(), "material_stock_out_last_pull_time_key", EwinApplication.getAccountCompanyKey());
    }

    private void setLastPullTime(long lastPullTime) {
        SharedPreferencesUtil.putLong(getActivity(), "material_stock_out_last_pull_time_key", lastPullTime, EwinApplication.getAccountCompanyKey());
    }


    //EventBus发布订阅函数
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MaterialStockOutFragmentEvent event) {
        // ThreadMode.MAIN delivers events on the UI thread, so the adapter and views are only
        // touched there. AddStockOut goes through updateReceipient, which replaces or inserts the
        // bill and sets the empty view, while ChangeStockOut goes through addReceipient, which
        // only updates the adapter.
        switch (event.getEventType()) {
            case MaterialStockOutFragmentEvent.AddStockOut:
                updateReceipient(event.getMaterialStockOut());
                break;
            case MaterialStockOutFragmentEvent.ChangeStockOut:
                addReceipient(event.getMaterialStockOut());
                break;
            case MaterialStockOutFragmentEvent.PullDownFinish:
                refreshList();
                break;
            case MaterialStockOutFragmentEvent.PullUpFinish:
                appendPage();
                break;
            case MaterialStockOutFragmentEvent.PullError:
                showError(event.getStatusCode());
                break;
            default:
                break;
        }
    }


}
