/*
 * Base for a paged list of a meter's monthly readings, 20 per page. Records are always read from
 * MeterRecordManager by offset and page size. A MeterRecordTask is run for the current page, and
 * its success callback goes to the subclass's onPageLoaded. showRecords reads the current page
 * again and either replaces the list (page 1) or appends to it. The view starts a refresh as soon
 * as it is built, and the subclass's event registration lasts from onCreateView to onDestroyView.
 * setMeterId should be called before the view is created, because the first query in initViews
 * already uses meterId.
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
import com.welretor.R;
import com.welretor.activity.meter.MeterMonthReadingRecordDetailActivity;
import com.welretor.adapter.MeterMonthRecordAdapter;
import com.welretor.dao.MeterMonthRecord;
import com.welretor.manager.MeterRecordManager;
import com.welretor.task.MeterRecordTask;
import com.welretor.util.PageNavigator;

import java.io.Serializable;
import java.util.List;

public abstract class BaseMeterRecordFragment extends BaseFragment {
    private View rootView;
    private PullToRefreshListView meterList;
    MeterMonthRecordAdapter meterAdapter;
    private LinearLayout noRecordView;
    private int page = 1;
    private final int pageSize = 20;
    private String meterId;

    protected abstract void unregisterEvents();

    protected abstract void registerEvents();

    protected abstract void onPageLoaded();

    public void setMeterId(String meterId) {
        this.meterId = meterId;
    }

    private List<MeterMonthRecord> queryRecords() {
        // Turns the 1-based page into a row offset: page 1 starts at 0, and page 3 starts at (3 -
        // 1) * 20 = 40.
        int offset = (page - 1) * pageSize;
        return MeterRecordManager.getInstance().loadMonthRecords(offset, pageSize, meterId);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unregisterEvents();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_meter_reading_record, null);
        // Events are registered before the list is built; onDestroyView unregisters them through
        // unregisterEvents.
        registerEvents();
        initViews();
        return rootView;
    }

    private void initViews() {
        noRecordView = (LinearLayout) rootView.findViewById(R.id.no_record);
        List<MeterMonthRecord> records = queryRecords();
        // Only the empty case is set here; otherwise the no-record view keeps the visibility given
        // in the layout.
        if (records == null || records.size() == 0) {
            noRecordView.setVisibility(View.VISIBLE);
        }
        meterList = (PullToRefreshListView) rootView.findViewById(R.id.meter_reading_list);
        meterAdapter = new MeterMonthRecordAdapter(getActivity(), records);
        meterList.setAdapter(meterAdapter);
        meterList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions include the list's header views; any result outside 0 to getCount() -
                // 1 is ignored.
                int realPosition = position - meterList.getRefreshableView().getHeaderViewsCount();
                if (realPosition <= -1 || realPosition >= meterAdapter.getCount()) {
                    return;
                }
                Intent intent = new Intent(getActivity(), MeterMonthReadingRecordDetailActivity.class);
                // The record is passed whole to the detail screen, so a MeterMonthRecord must be
                // Serializable or this cast throws ClassCastException.
                intent.putExtra("meter_record", (Serializable) meterAdapter.getRecords().get(realPosition));
                PageNavigator.startActivitySlide(getActivity(), intent);
            }
        });
        meterList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                page = 1;
                loadPage();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-up raises the page before loading, so each pull moves the offset on by 20.
                ++page;
                loadPage();
            }
        });
        // Starts a refresh every time the view is created, with no staleness check.
        meterList.setRefreshing();
    }

    public void showRecords() {
        meterList.onRefreshComplete();
        List<MeterMonthRecord> records = queryRecords();
        // A null result, or fewer than 20 rows, means there are no more pages, so pull-up is
        // disabled; a full page of 20 keeps both directions.
        if (records == null || records.size() < pageSize) {
            meterList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        } else {
            meterList.setMode(PullToRefreshBase.Mode.BOTH);
        }
        // A null result stops here after the refresh indicator has been cleared, leaving the
        // adapter unchanged.
        if (records == null) {
            return;
        }
        // Page 1 replaces the adapter's list and updates the empty view. Later pages are appended
        // to the adapter's current list without a duplicate check and leave the empty view as it
        // is.
        if (page == 1) {
            if (records.size() == 0) {
                noRecordView.setVisibility(View.VISIBLE);
            } else {
                noRecordView.setVisibility(View.GONE);
            }
            meterAdapter.setRecords(records);
        } else {
            List<MeterMonthRecord> currentRecords = meterAdapter.getRecords();
            currentRecords.addAll(records);
            meterAdapter.setRecords(currentRecords);
        }
    }

    public void updateRecord(MeterMonthRecord meterMonthRecord) {
        meterAdapter.updateRecord(meterMonthRecord);
    }

    private void loadPage() {
        // The callback carries no data; onSuccess only forwards to the subclass's onPageLoaded.
        new MeterRecordTask(page, pageSize, meterId, new MeterRecordTask.MeterRecordCallback() {

            @Override
            public void onSuccess() {
                onPageLoaded();
            }
        }).execute();
    }
}
