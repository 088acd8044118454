/*
 * Shows material applications with pull-to-refresh in both directions and paging by 10.
 * MaterialApplyTask fetches a page from the network, and its callback posts a
 * MaterialApplyFragmentEvent back to this fragment through EventBus. The main-thread handler then
 * rereads the local store through MaterialManager: refreshMaterials for page 1, appendMaterials
 * for later pages and showError on failure. Other posters can send AddApply or ChangeApply events
 * to insert or update a single row. The last pull time is kept in shared preferences per account
 * company key and starts a refresh when it is missing or older than 10 minutes.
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
import com.welretor.adapter.MaterialApplyAdapter;
import com.welretor.dao.MaterialApply;
import com.welretor.event.MaterialApplyFragmentEvent;
import com.welretor.manager.MaterialManager;
import com.welretor.task.MaterialApplyTask;
import com.welretor.util.MaterialPrefs;
import com.welretor.util.PageNavigator;
import com.welretor.util.SharedPreferencesUtil;
import com.welretor.view.ToastHelper;

import java.util.List;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MaterialApplyFragment extends BaseFragment {
    /**
     * This value sets both the local offset per page and the test for a short, final page.
     */
    private static final int PAGE_SIZE = 10;

    private PullToRefreshListView listView;
    private MaterialApplyAdapter adapter;
    private LinearLayout emptyView;
    private View rootView;
    /**
     * currentPage is 1-based and holds the last requested page, so page n is read from offset (n -
     * 1) * 10.
     */
    private int currentPage = 1;
    /**
     * Set when a load-more starts and cleared by refreshMaterials, appendMaterials, showError and
     * onDestroyView. While it is true, loadMore returns at once.
     */
    private boolean isLoadingMore = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_material, null);
        // Opening the screen clears the material unread counter.
        MaterialPrefs.setUnreadCount(0);
        emptyView = (LinearLayout) rootView.findViewById(R.id.no_record);
        // Paired with unregister in onDestroyView().
        EventBus.getDefault().register(this);
        setupListView();
        EwinApplication.getInstance().getNotificationManager().cancel(11000);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        isLoadingMore = false;
    }

    private void setupListView() {
        // The locally stored first page is shown right away, before any network fetch, and a null
        // or empty result shows the empty view.
        List<MaterialApply> applies = MaterialManager.getInstance().loadApplies(0);
        if (applies == null || applies.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        }
        listView = (PullToRefreshListView) rootView.findViewById(R.id.meter_reading_list);
        adapter = new MaterialApplyAdapter(getActivity(), applies);
        // The adapter gets the stored read time before refreshMaterials moves it forward to now.
        adapter.setLastReadTime(MaterialPrefs.getReadTime());
        View footerView = getActivity().getLayoutInflater().inflate(R.layout.activity_mission_list_footer, null);
        // The footer is added before setAdapter, which older ListView versions require.
        listView.getRefreshableView().addFooterView(footerView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // Header views of the inner ListView are subtracted to get the adapter index. Taps
                // on a header (negative index) or on the footer (index equal to the size) fall
                // outside the range check.
                pos = pos - listView.getRefreshableView().getHeaderViewsCount();
                if (pos > -1 && pos < adapter.getApplies().size()) {
                    MaterialApply apply = adapter.getApplies().get(pos);
                    Intent intent = new Intent(getActivity(), MaterialDetailActivity.class);
                    intent.putExtra("apply_id", apply.getApplyId());
                    intent.putExtra("material_bill_type", 11);
                    PageNavigator.startActivitySlide(getActivity(), intent);
                }
            }
        });
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull down always restarts at page 1, and refreshMaterials later confirms
                // currentPage as 1.
                currentPage = 1;
                fetchMaterials(currentPage);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadMore();
            }
        });
        // Both pull-up and reaching the last row call loadMore, and the isLoadingMore flag lets
        // only the first of them start a fetch.
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                loadMore();
            }
        });
        long currentTime = System.currentTimeMillis();
        // A refresh starts when no pull was ever saved (time 0) or the last one was more than
        // 600000 ms, or 10 minutes, ago.
        if (getLastPullTime() == 0 || (currentTime - getLastPullTime()) > 600000L) {
            listView.setRefreshing();
        }
    }

    private void loadMore() {
        if (isLoadingMore) {
            return;
        }
        isLoadingMore = true;
        // With rows already shown, the next page is fetched; with none, page 1 is fetched again.
        if (adapter.getApplies() != null && adapter.getApplies().size() > 0) {
            this.currentPage += 1;
            fetchMaterials(currentPage);
        } else {
            currentPage = 1;
            fetchMaterials(currentPage);
        }
    }

    private void upsertMaterial(MaterialApply apply) {
        List<MaterialApply> applies = adapter.getApplies();
        boolean existing = false;
        // A row with the same apply id is replaced in place and the loop stops at the first match.
        // If there is no match, the apply is inserted at the top.
        for (int i = 0; i < applies.size(); i++) {
            if (applies.get(i).getApplyId() == apply.getApplyId()) {
                applies.remove(i);
                applies.add(i, apply);
                existing = true;
                break;
            }
        }

        if (!existing)
            applies.add(0, apply);

        adapter.setApplies(applies);
        if (applies.size() > 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    private void appendMaterials() {
        isLoadingMore = false;
        listView.onRefreshComplete();
        List<MaterialApply> applies = adapter.getApplies();
        // This offset belongs to the page just fetched: page 3 gives start 20.
        int start = (currentPage - 1) * PAGE_SIZE;
        List<MaterialApply> result = MaterialManager.getInstance().loadApplies(start);
        if (result.size() > 0) {
            applies.addAll(result);
        }
        adapter.setApplies(applies);
        // A page shorter than 10 marks the end of the data, so pull-up is turned off until
        // refreshMaterials sees a full first page again.
        if (result.size() < PAGE_SIZE) {
            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        }
        if (applies != null && applies.size() > 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    private void refreshMaterials() {
        isLoadingMore = false;
        // Each successful first-page load sets both the pull time and the material read time to
        // now.
        saveLastPullTime(System.currentTimeMillis());
        MaterialPrefs.setReadTime(System.currentTimeMillis());
        listView.onRefreshComplete();
        List<MaterialApply> applies = MaterialManager.getInstance().loadApplies(0);
        adapter.setApplies(applies);
        // A full first page re-enables pull-up, e.g. 10 rows give BOTH and 7 rows give
        // PULL_FROM_START only.
        if (applies.size() < PAGE_SIZE) {
            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        } else {
            listView.setMode(PullToRefreshBase.Mode.BOTH);
        }
        currentPage = 1;
        if (applies.size() > 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    private void showError(int statusCode) {
        isLoadingMore = false;
        listView.onRefreshComplete();
        // Status 0 is shown as a network problem, and any other status as a system error.
        if (statusCode == 0) {
            ToastHelper.showToastDefault(getContext(), getString(R.string.no_network_tip));
        } else {
            ToastHelper.showToastDefault(getContext(), getString(R.string.system_error));
        }
    }

    private void fetchMaterials(final int page) {
        // The callback carries no data, only which kind of load finished. The event handler then
        // reads the result back from the local store.
        MaterialApplyTask task = new MaterialApplyTask(page, new MaterialApplyTask.MaterialApplyCallback() {
            @Override
            public void onSuccess() {
                if (page == 1) {
                    EventBus.getDefault().post(new MaterialApplyFragmentEvent(MaterialApplyFragmentEvent.PullDownFinish));
                } else {
                    EventBus.getDefault().post(new MaterialApplyFragmentEvent(MaterialApplyFragmentEvent.PullUpFinish));
                }
            }

            @Override
            public void onError(int statusCode) {
                EventBus.getDefault().post(new MaterialApplyFragmentEvent(MaterialApplyFragmentEvent.PullError, statusCode));
            }
        });
        task.executeOnExecutor(Executors.newCachedThreadPool(), new Void[0]);
    }

    private void updateMaterial(MaterialApply apply) {
        // Unlike AddApply, a change only updates the adapter and leaves the empty view as it is.
        adapter.updateApply(apply);
    }

    private long getLastPullTime() {
        // Pull times are stored per account company key, so each company keeps its own 10-minute
        // refresh window.
        return SharedPreferencesUtil.getLong(getActivity(), "material_apply_last_pull_time_key",
                EwinApplication.getAccountCompanyKey());
    }

    private void saveLastPullTime(long time) {
        SharedPreferencesUtil.putLong(getActivity(), "material_apply_last_pull_time_key", time,
                EwinApplication.getAccountCompanyKey());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MaterialApplyFragmentEvent event) {
        // This handler runs on the main thread, so each case can change views and the list
        // directly, and unknown event types are ignored.
        switch (event.getEventType()) {
            case MaterialApplyFragmentEvent.PullDownFinish:
                refreshMaterials();
                break;
            case MaterialApplyFragmentEvent.PullUpFinish:
                appendMaterials();
                break;
            case MaterialApplyFragmentEvent.AddApply:
                upsertMaterial(event.getMaterialApply());
                break;
            case MaterialApplyFragmentEvent.ChangeApply:
                updateMaterial(event.getMaterialApply());
                break;
            case MaterialApplyFragmentEvent.PullError:
                showError(event.getStatusCode());
                break;
        }
    }
}
