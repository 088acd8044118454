/*
 * Lets the user search material stock for one building, page through the results and, in select
 * mode, pick stocks with counts that are handed back to the caller. onCreate reads the building
 * id, the select flag and any stocks already selected from the intent, builds the views and runs a
 * first search. search, refresh and loadMore all call MaterialRequests.searchStock with the
 * current text, page and building id, and their callbacks replace or extend the result adapter's
 * list and advance page. Selections are held twice, as the ordered selectedStocks list for the
 * grid and the returned result and as selectedCounts keyed by stock id for the result adapter, and
 * updateSelectedStock and removeSelectedStock keep the two in step.
 */
package com.welretor.activity.material;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welretor.R;
import com.welretor.activity.common.BaseActivity;
import com.welretor.adapter.SearchMaterialStockAdapter;
import com.welretor.adapter.StockAdapter;
import com.welretor.dao.Building;
import com.welretor.dao.MaterialStock;
import com.welretor.manager.BuildingManager;
import com.welretor.util.MaterialRequests;
import com.welretor.util.PageNavigator;
import com.welretor.util.ProgressDialogUtil;
import com.welretor.view.CommonTitleView;
import com.welretor.view.ContainsEmojiEditText;
import com.welretor.view.NoScrollGridView;
import com.welretor.view.ToastHelper;
import com.welretor.view.dialog.MaterialCountDialog;
import com.welretor.view.dialog.SelectBuildingDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchMaterialActivity extends BaseActivity {

    /**
     * Set to this activity in onCreate, before super.onCreate, and used to build the result
     * adapter.
     */
    private Context context;

    /**
     * 已选中的材料库存
     */
    private List<MaterialStock> selectedStocks;

    /**
     * 已选中的材料库存及数量
     */
    private HashMap<Long, Integer> selectedCounts;

    /**
     * 已选中材料库存View
     */
    private NoScrollGridView selectedGrid;

    /**
     * Shows selectedStocks in selectedGrid; its remove callback goes to removeSelectedStock, so
     * the grid is the only place a selection can be dropped.
     */
    private StockAdapter selectedAdapter;

    private ScrollView scrollView;
    private LinearLayout selectedLayout;
    private Button searchButton;
    private ContainsEmojiEditText searchEdit;
    private PullToRefreshListView resultList;
    private LinearLayout noResultView;
    private SearchMaterialStockAdapter resultAdapter;

    /**
     * Next page to request: search and refresh reset it to 1 and every successful response adds
     * one, so after a first page of results a load-more asks for page 2.
     */
    private int page = 1;

    /**
     * May be null if BuildingManager does not know the intent's id; search then only shows an
     * error toast, and the title bar offers no building switch.
     */
    private Building building;

    private ProgressDialogUtil progressDialog;

    /**
     * Defaults to true when the intent carries no "is_select" extra; only select mode opens the
     * count dialog and returns a result.
     */
    private boolean isSelectMode;

    /**
     * Kept equal to building's id after a switch in the title bar; refresh and loadMore read this
     * field, while search reads building directly.
     */
    private String buildingId;

    /**
     * Lets StockAdapter report which grid position the user asked to remove.
     */
    public interface ItemRemoveListener {
        void onItemRemove(int position);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        context = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_matarial);
        progressDialog = new ProgressDialogUtil(this);
        selectedStocks = new ArrayList<>();
        selectedCounts = new HashMap<>();
        // The same "selected_material_stocks" key is used to read the caller's list here and to
        // return the updated list on confirm.
        buildingId = getIntent().getStringExtra("building_id");
        building = BuildingManager.getInstance().getBuildingById(buildingId);
        isSelectMode = getIntent().getBooleanExtra("is_select", true);
        // Replaces the list made a few lines above; a missing or empty extra falls back to a fresh
        // list, otherwise each stock's count seeds selectedCounts by stock id.
        selectedStocks = (List<MaterialStock>) getIntent().getSerializableExtra("selected_material_stocks");
        if (selectedStocks == null || selectedStocks.size() == 0) {
            selectedStocks = new ArrayList<>();
        } else {
            for (MaterialStock stock : selectedStocks) {
                selectedCounts.put(stock.getStockId(), stock.getCount());
            }
        }
        // initViews must run before initTitleBar and search, because both the title callbacks and
        // search use the views and adapters it creates.
        initViews();
        initTitleBar();
        search();
    }

    /**
     * The onPageStart here and onPageEnd in onPause use the same simple class name so each
     * analytics page session is opened and closed as a pair.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(SearchMaterialActivity.class.getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(SearchMaterialActivity.class.getSimpleName());
    }

    /**
     * Select mode gets a confirm button that returns the selection; browse mode shows the current
     * building's name as a button that opens a building picker.
     */
    private void initTitleBar() {
        final CommonTitleView titleView = (CommonTitleView) findViewById(R.id.title);
        titleView.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PageNavigator.finishActivitySlide(SearchMaterialActivity.this);
            }
        });
        if (isSelectMode) {
            titleView.setTitleText(getString(R.string.create_material_apply));
            titleView.setRightText(getString(R.string.confirm));
            titleView.setRightOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    // The list itself is put into the result intent as a Serializable, with each
                    // stock's count set by the count dialog.
                    intent.putExtra("selected_material_stocks", (Serializable) selectedStocks);
                    setResult(RESULT_OK, intent);
                    PageNavigator.finishActivitySlide(SearchMaterialActivity.this);
                }
            });
        } else {
            titleView.setTitleText(getString(R.string.material_stock));
            if (building != null) {
                titleView.setRightText(building.getBuildingName());
                titleView.setRightTextIconRight(R.drawable.icon_arrow_bottom);
                titleView.setRightOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        List<Building> list = BuildingManager.getInstance().getAllBuildings();
                        // With no buildings known the tap does nothing.
                        if (list.size() > 0) {
                            final SelectBuildingDialog dialog = new SelectBuildingDialog(SearchMaterialActivity.this, R.style
                                    .listview_AlertDialog_style, list);
                            dialog.setListener(new SelectBuildingDialog.BuildingSelectionListener() {
                                @Override
                                public void onCancel() {

                                }

                                @Override
                                public void onItemSelected(int position, Building b) {
                                    // A null choice or the building already shown returns early
                                    // without dismissing the dialog, so no new search runs and the
                                    // picker stays open.
                                    if (b == null) {
                                        return;
                                    }
                                    if (building.getBuildingId().equals(b.getBuildingId())) {
                                        return;
                                    }
                                    // building and buildingId are updated together before search
                                    // so later refresh and loadMore calls query the new building.
                                    building = b;
                                    buildingId = building.getBuildingId();
                                    titleView.setRightText(b.getBuildingName());
                                    search();
                                    dialog.dismiss();
                                }
                            });
                            dialog.setSelectedBuilding(building);
                            dialog.setCanceledOnTouchOutside(true);
                            dialog.setCancelable(true);
                            dialog.show();
                        }
                    }
                });
            }
        }
    }

    /**
     * 关闭软键盘
     */
    private void hideSoftKeyboard() {
        // Clearing focus first keeps the edit text from reopening the keyboard; hiding is skipped
        // when the input method is not active.
        searchEdit.clearFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) getApplicationContext()
                .getSystemService(INPUT_METHOD_SERVICE);
        if (inputMethodManager.isActive()) {
            inputMethodManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
        }
    }

    private void initViews() {
        selectedLayout = (LinearLayout) findViewById(R.id.ly);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        selectedGrid = (NoScrollGridView) findViewById(R.id.user_grid);
        searchButton = (Button) findViewById(R.id.search);
        // selectedStocks is already final from onCreate, so the grid adapter starts from the
        // caller's selection; the grid is hidden while it is empty.
        selectedAdapter = new StockAdapter(this, selectedStocks, new ItemRemoveListener() {
            @Override
            public void onItemRemove(int position) {
                removeSelectedStock(position);
            }
        });
        selectedGrid.setAdapter(selectedAdapter);
        if (selectedStocks.size() == 0) {
            selectedGrid.setVisibility(View.GONE);
        } else {
            selectedGrid.setVisibility(View.VISIBLE);
        }

        noResultView = (LinearLayout) findViewById(R.id.no_search_material);
        resultAdapter = new SearchMaterialStockAdapter(context);
        // The result adapter gets the shared count map so it can reflect current selections; later
        // changes pass the map again after every update.
        resultAdapter.setSelectedMap(selectedCounts);
        searchEdit = (ContainsEmojiEditText) findViewById(R.id.filter_search_edit);
        searchEdit.setFocusable(true);
        searchEdit.setFocusableInTouchMode(true);
        resultList = (PullToRefreshListView) findViewById(R.id.search_result_list);
        resultList.setAdapter(resultAdapter);

        // Returning false lets the list still handle the touch for scrolling and clicks after the
        // keyboard is hidden.
        resultList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideSoftKeyboard();
                return false;
            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });

        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (isSelectMode) {
                    // Positions from a pull-to-refresh list include its header views, so the
                    // header count is subtracted; clicks on headers or past the last item give an
                    // index outside the adapter and are ignored.
                    int posi = position - resultList.getRefreshableView().getHeaderViewsCount();
                    if (posi <= -1 || posi >= resultAdapter.getCount()) {
                        return;
                    }
                    final MaterialStock stock = resultAdapter.getStocks().get(position -
                            resultList.getRefreshableView().getHeaderViewsCount());
                    // Stocks already selected open the dialog with their current count, new ones
                    // with 0.
                    int selectedCount = selectedCounts.get(stock.getStockId()) != null ? selectedCounts.get(stock
                            .getStockId()) : 0;
                    MaterialCountDialog countDialog = new MaterialCountDialog(SearchMaterialActivity.this,
                            R.style.listview_AlertDialog_style, stock, selectedCount, new MaterialCountDialog
                            .CountListener() {
                        @Override
                        public void onConfirm(int count) {
                            // A confirmed count of 0 is ignored, so the dialog can add or change a
                            // selection but never remove one.
                            if (count == 0) {
                                return;
                            }
                            // The count is written onto the result list's own stock object, which
                            // is then stored in the selection.
                            stock.setCount(count);
                            updateSelectedStock(stock);
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                    countDialog.show();
                }
            }
        });

        // Pull down reloads from page 1; pull up fetches the page held in page and appends it.
        resultList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                refresh();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadMore();
            }
        });

        // Tapping the empty-result view retries the search.
        noResultView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
    }

    /**
     * Uses the current text of the edit field, not the text of the last search, so editing without
     * pressing search changes what later pages match.
     */
    private void loadMore() {
        MaterialRequests.searchStock(searchEdit.getText().toString(), page, buildingId, new MaterialRequests
                .StockListCallback() {
            @Override
            public void onSuccess(List<MaterialStock> stocks) {
                onLoadMoreSuccess(stocks);
            }

            @Override
            public void onFailure(int errorCode) {
                onListError(errorCode);
            }
        });
    }

    // 刷新搜索结果数据
    private void refresh() {
        // Unlike search, refresh shows no progress dialog; the pull-to-refresh header is the
        // indicator and onRefreshComplete hides it.
        page = 1;
        MaterialRequests.searchStock(searchEdit.getText().toString(), page, buildingId, new MaterialRequests
                .StockListCallback() {
            @Override
            public void onSuccess(List<MaterialStock> stocks) {
                onRefreshSuccess(stocks);
            }

            @Override
            public void onFailure(int errorCode) {
                onListError(errorCode);
            }
        });
    }

    /**
     * 搜索库存
     */
    private void search() {
        // Without a known building the request is never sent, page is left as is, and the result
        // list is not touched.
        if (building == null) {
            ToastHelper.showToastDefault(getApplicationContext(), getString(R.string.location_info_error));
            return;
        }
        page = 1;
        progressDialog.show(getString(R.string.searching));
        MaterialRequests.searchStock(searchEdit.getText().toString(), page, building.getBuildingId(), new
                MaterialRequests.StockListCallback() {
            @Override
            public void onSuccess(List<MaterialStock> stocks) {
                onSearchSuccess(stocks);
            }

            @Override
            public void onFailure(int errorCode) {
                onSearchError(errorCode);
            }
        });
    }

    private void onSearchSuccess(List<MaterialStock> stocks) {
        // Page 1 has just loaded, so page becomes 2 for the next load-more.
        page++;
        progressDialog.dismiss();
        resultAdapter.setStocks(stocks);
        // Fewer than 10 results is taken as the last page, so pulling up is turned off; 10 or more
        // allows pulling both ways.
        if (stocks.size() < 10){
            resultList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        } else {
            resultList.setMode(PullToRefreshBase.Mode.BOTH);
        }
        if (stocks.size() > 0) {
            noResultView.setVisibility(View.GONE);
        } else {
            noResultView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A failed search empties the list and shows the no-result view, which can be tapped to retry;
     * a status of 0 gives the no-network message and any other value the generic refresh error.
     */
    private void onSearchError(int httpStatus) {
        List<MaterialStock> stocks = new ArrayList<>();
        resultAdapter.setStocks(stocks);
        noResultView.setVisibility(View.VISIBLE);
        progressDialog.dismiss();
        if (httpStatus == 0) {
            ToastHelper.showToastDefault(getApplicationContext(), getString(R.string.no_network_tip));
        } else {
            ToastHelper.showToastDefault(getApplicationContext(), getString(R.string.refresh_error));
        }
    }

    /**
     * 刷新搜索结果成功
     */
    private void onRefreshSuccess(List<MaterialStock> stocks) {
        // Same paging rule as onSearchSuccess: page goes to 2 and fewer than 10 results stop
        // further load-more.
        page++;
        resultList.onRefreshComplete();
        if (stocks.size() < 10){
            resultList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        } else {
            resultList.setMode(PullToRefreshBase.Mode.BOTH);
        }
        resultAdapter.setStocks(stocks);
        if (stocks.size() > 0) {
            noResultView.setVisibility(View.GONE);
        } else {
            noResultView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 加载更多搜索结果成功
     */
    private void onLoadMoreSuccess(List<MaterialStock> stocks) {
        // page advances even when the response is empty or null, so a following pull asks for the
        // next page number.
        page++;
        resultList.onRefreshComplete();
        // New items are appended to the adapter's current list and the same list is set back on
        // the adapter.
        List<MaterialStock> currentStocks = resultAdapter.getStocks();
        if (stocks != null && stocks.size() > 0) {
            currentStocks.addAll(stocks);
            // A partial page, for example 4 items after two pages of 10, ends paging by allowing
            // only pull-down.
            if (stocks.size() < 10){
                resultList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            }
        }
        resultAdapter.setStocks(currentStocks);
        if (currentStocks.size() > 0) {
            noResultView.setVisibility(View.GONE);
        } else {
            noResultView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Load errors only stop the refresh indicator and show a toast; the list and page are
     * unchanged, so pulling again asks for the same page.
     */
    private void onListError(int httpStatus) {
        resultList.onRefreshComplete();
        if (httpStatus == 0) {
            ToastHelper.showToastDefault(getApplicationContext(), getString(R.string.no_network_tip));
        } else {
            ToastHelper.showToastDefault(getApplicationContext(), getString(R.string.refresh_error));
        }
    }

    /**
     * An id already in selectedCounts replaces the matching list entry in place, keeping its grid
     * position; a new id is appended to the end; the map then gets the new count either way.
     */
    private void updateSelectedStock(MaterialStock stock) {
        if (selectedCounts.get(stock.getStockId()) != null) {
            for (int i = 0; i < selectedStocks.size(); i++) {
                // Ids are compared by long value because they are boxed Longs, where == would
                // compare object identity.
                if (selectedStocks.get(i).getStockId().longValue() == stock.getStockId().longValue()) {
                    selectedStocks.remove(i);
                    selectedStocks.add(i, stock);
                }
            }
        } else {
            selectedStocks.add(stock);
        }
        selectedCounts.put(stock.getStockId(), stock.getCount());
        selectedAdapter.setStocks(selectedStocks);
        resultAdapter.setSelectedMap(selectedCounts);
        if (selectedStocks.size() == 0) {
            selectedGrid.setVisibility(View.GONE);
        } else {
            selectedGrid.setVisibility(View.VISIBLE);
            // At exactly 13 selections the outer layout's height is pinned to the grid's current
            // height; removeSelectedStock restores wrap_content when the count falls back to 12.
            if (selectedStocks.size() == 13) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams
                        .MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.height = selectedGrid.getHeight();
                selectedLayout.setLayoutParams(params);
            }
            // Past 13 selections the scroll view is scrolled to the bottom after 300 ms, giving
            // the grid time to lay out the new item first.
            if (selectedStocks.size() > 13) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                }, 300);
            }
        }
    }

    private void removeSelectedStock(int position) {
        // The id is read before removing so the matching entry can be dropped from selectedCounts
        // as well, keeping list and map in step.
        long stockId = selectedStocks.get(position).getStockId();
        selectedStocks.remove(position);
        selectedCounts.remove(stockId);
        selectedAdapter.setStocks(selectedStocks);
        resultAdapter.setSelectedMap(selectedCounts);
        if (selectedStocks.size() == 0) {
            selectedGrid.setVisibility(View.GONE);
        } else {
            selectedGrid.setVisibility(View.VISIBLE);
            // Dropping from 13 to 12 undoes the fixed height set in updateSelectedStock so the
            // layout wraps the grid again.
            if (selectedStocks.size() == 12) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams
                        .MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                selectedLayout.setLayoutParams(params);
            }
        }
    }
}
