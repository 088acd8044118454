/*
 * Lists material return bills read from the local store through MaterialManager and syncs them
 * from the server with MaterialReturnTask, ten rows per page. Pull-down or the automatic refresh
 * in initView requests page 1, while pull-up or reaching the last row calls loadMore, which moves
 * the page field on and requests that page. The task's callback posts a
 * MaterialReturnFragmentEvent, and onEvent on the main thread reloads from the local store
 * (refreshList for page 1, appendPage otherwise) or shows an error toast. The same event type also
 * carries single returns to upsert or update in the adapter, and the EventBus subscription lasts
 * from onCreateView to onDestroyView.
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

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welretor.EwinApplication;
import com.welretor.R;
import com.welretor.activity.material.MaterialDetailActivity;
import com.welretor.adapter.MaterialReturnAdapter;
import com.welretor.dao.MaterialReturn;
import com.welretor.event.MaterialReturnFragmentEvent;
import com.welretor.manager.MaterialManager;
import com.welretor.task.MaterialReturnTask;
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
 * 退料单
 */
public class MaterialReturnFragment extends BaseFragment {
    /**
     * Used both to compute the local-store offset and to tell whether a full page came back.
     */
    private static final int PAGE_SIZE = 10;
    private View rootView;
    private MaterialReturnAdapter adapter;
    private PullToRefreshListView listView;
    private LinearLayout emptyView;
    /**
     * Last page requested. Pull-down sets it to 1, and loadMore either increases it or resets it.
     */
    private int page = 1;
    /**
     * Set by loadMore and cleared by refreshList, appendPage, showError and onDestroyView, so
     * overlapping load-more calls are dropped.
     */
    private boolean isLoadingMore = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_material, null);
        emptyView = (LinearLayout) rootView.findViewById(R.id.no_record);
        // Registered before initView, because initView may start a request whose result arrives
        // only as an event.
        EventBus.getDefault().register(this);
        initView();
        // Clears the status-bar notification with id 13000 when the list is shown.
        EwinApplication.getInstance().getNotificationManager().cancel(13000);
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
        // Shows cached returns at offset 0 before any network request; the empty view is only made
        // visible here.
        List<MaterialReturn> returns = MaterialManager.getInstance().loadReturns(0);
        if (returns == null || returns.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        }
        listView = (PullToRefreshListView) rootView.findViewById(R.id.meter_reading_list);
        adapter = new MaterialReturnAdapter(getActivity(), returns);
        adapter.setBoundaryTime(MaterialPrefs.getReadTime());
        View footerView = getActivity().getLayoutInflater().inflate(R.layout.activity_mission_list_footer, null);
        ListView footerListView = listView.getRefreshableView();
        footerListView.addFooterView(footerView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long itemId) {
                // Subtracts the inner ListView's header views from the click position; the footer
                // maps to an index equal to the adapter's count and is skipped by the range check.
                int adjustedPosition = position - listView.getRefreshableView().getHeaderViewsCount();
                if (adjustedPosition > -1 && adjustedPosition < adapter.getCount()) {
                    MaterialReturn materialReturn = adapter.getMaterialReturns().get(adjustedPosition);
                    Intent intent = new Intent(getActivity(), MaterialDetailActivity.class);
                    intent.putExtra("return_id", materialReturn.getReturnId());
                    // Opens the detail screen with the return id and bill type 13.
                    intent.putExtra("material_bill_type", 13);
                    PageNavigator.startActivitySlide(getActivity(), intent);
                }
            }
        });
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
                page = 1;
                requestPage(1);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
                loadMore();
            }

        });
        // Pull-up and the last-item callback both call loadMore, and its guard lets only one of
        // them send a request.
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                loadMore();
            }
        });

        long nowTime = System.currentTimeMillis();
        // The threshold is 600000 ms; a stored time of 0 means never pulled and always triggers a
        // refresh.
        if (getLastPullTime() == 0 || (nowTime - getLastPullTime()) > (1000 * 60 * 10)) {
            //当上次拉取时间与当前时间 相差10分钟以上，则重新拉取。
            listView.setRefreshing();
        }
    }


    /**
     * 当上拉到底部时更新
     */
    private void loadMore() {
        if (isLoadingMore) {
            return;
        }
        isLoadingMore = true;
        // With rows on screen the page goes up by one before the request; with no rows there is
        // nothing to follow, so page 1 is requested instead.
        if (adapter.getMaterialReturns() != null && adapter.getMaterialReturns().size() > 0) {
            page = page + 1;
            requestPage(page);
        } else {
            page = 1;
            requestPage(1);
        }
    }


    /**
     * Replaces the return with the same id at its current index, or inserts it at the top if it is
     * not found, then updates the adapter and the empty view.
     */
    private void upsertReturn(MaterialReturn mr) {
        List<MaterialReturn> mrs = adapter.getMaterialReturns();
        boolean isExistReturn = false;
        for (int i = 0; i < mrs.size(); i++) {
            if (mrs.get(i).getReturnId() == (mr.getReturnId())) {
                isExistReturn = true;
                mrs.remove(i);
                mrs.add(i, mr);
                break;
            }
        }
        if (!isExistReturn) {
            mrs.add(0, mr);
        }
        adapter.setMaterialReturns(mrs);
        if (mrs != null && mrs.size() > 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 新增单据
     */
    private void updateReturn(MaterialReturn mr) {
        // Lets the adapter update the item itself; the empty view is not touched.
        adapter.updateItem(mr);
    }


    /**
     * 加载下一页的数据
     */
    private void appendPage() {
        isLoadingMore = false;
        listView.onRefreshComplete();
        List<MaterialReturn> materialReturns = adapter.getMaterialReturns();
        // Offset of the page just fetched; page 2 gives 10.
        int max = (page - 1) * PAGE_SIZE;

        List<MaterialReturn> oldMaterialReturns = MaterialManager.getInstance().loadReturns(max);
        if (oldMaterialReturns.size() > 0) {
            materialReturns.addAll(oldMaterialReturns);
        }
        adapter.setMaterialReturns(materialReturns);
        // A short page means the end was reached, so pull-up is turned off until refreshList sees
        // a full first page.
        if (oldMaterialReturns.size() < PAGE_SIZE) {
            //最后一页
            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        }
        if (materialReturns != null && materialReturns.size() > 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    private void refreshList() {
        // Stored only on a successful page-1 load; initView compares against it.
        setLastPullTime(System.currentTimeMillis());
        isLoadingMore = false;
        listView.onRefreshComplete();
        // Replaces the whole list with the first rows, dropping any appended pages.
        List<MaterialReturn> materialReturns = MaterialManager.getInstance().loadReturns(0);
        adapter.setMaterialReturns(materialReturns);
        if (materialReturns.size() < PAGE_SIZE) {
            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        } else {
            listView.setMode(PullToRefreshBase.Mode.BOTH);
        }
        if (materialReturns.size() > 0) {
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
        // The final parameter page shadows the field, and the callbacks use the requested page
        // number.
        MaterialReturnTask task = new MaterialReturnTask(page, new MaterialReturnTask.MaterialReturnCallback() {
            @Override
            public void onSuccess() {
                // Page 1 results lead to refreshList, and other pages lead to appendPage.
                if (page == 1) {
                    EventBus.getDefault().post(new MaterialReturnFragmentEvent(MaterialReturnFragmentEvent.PullDownFinish));
                } else {
                    EventBus.getDefault().post(new MaterialReturnFragmentEvent(MaterialReturnFragmentEvent.PullUpFinish));
                }
            }

            @Override
            public void onError(int statusCode) {
                // Only posts PullError with the status code; showError then stops the spinner and
                // clears the guard.
                EventBus.getDefault().post(new MaterialReturnFragmentEvent(MaterialReturnFragmentEvent.PullError, statusCode));
            }
        });
        // Each request gets a newly created cached thread pool.
        task.executeOnExecutor(Executors.newCachedThreadPool());
    }


    private long getLastPullTime() {
        // The key is scoped by the account-company key, so each account has its own timer.
        return SharedPreferencesUtil.getLong(getActivity(), "material_return_last_pull_time_key", EwinApplication.getAccountCompanyKey());
    }

    private void setLastPullTime(long lastPullTime) {
        SharedPreferencesUtil.putLong(getActivity(), "material_return_last_pull_time_key", lastPullTime, EwinApplication.getAccountCompanyKey());
    }


    //EventBus发布订阅函数
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MaterialReturnFragmentEvent event) {
        // Runs on the main thread (ThreadMode.MAIN), so adapter and view changes stay on the UI
        // thread.
        switch (event.getEventType()) {
            case MaterialReturnFragmentEvent.AddReturn:
                upsertReturn(event.getMaterialReturn());
                break;
            case MaterialReturnFragmentEvent.ChangeReturn:
                updateReturn(event.getMaterialReturn());
                break;
            case MaterialReturnFragmentEvent.PullDownFinish:
                refreshList();
                break;
            case MaterialReturnFragmentEvent.PullUpFinish:
                appendPage();
                break;
            case MaterialReturnFragmentEvent.PullError:
                showError(event.getStatusCode());
                break;
            default:
                break;
        }
    }

}
