/*
 * Lists check records ten per page, filtered by location when the intent carries a location id,
 * and offers two ways to record one: scanning, or picking a location. Data is always read from the
 * local CheckRecordManager store. Pulling down or up starts a CheckRecordTask that fetches a page
 * in the background, and its callbacks post CheckRecordEvent. onEvent then handles those events on
 * the main thread, re-reading the local store and updating the adapter. pageNo is shared between
 * loadRecords and the tasks, and loadingMore stops the last-item listener from starting a second
 * load while one is running.
 */
package com.welretor.activity.checkrecord;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welretor.EwinApplication;
import com.welretor.R;
import com.welretor.activity.common.BaseActivity;
import com.welretor.activity.common.ScanActivity;
import com.welretor.activity.common.SelectMissionLocationActivity;
import com.welretor.adapter.CheckRecordResultAdapter;
import com.welretor.dao.CheckRecord;
import com.welretor.event.CheckRecordEvent;
import com.welretor.manager.CheckRecordManager;
import com.welretor.task.CheckRecordTask;
import com.welretor.util.PageNavigator;
import com.welretor.view.CommonTitleView;
import com.welretor.view.ToastHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.List;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Description: 打卡记录列表
 * 
 */
public class CheckRecordActivity extends BaseActivity {
	
	/**
	 * 记录列表数据视图
	 */
	private PullToRefreshListView listView;
	
	/**
	 * 没有记录视图
	 */
	private View noRecordView;

	/**
	 * 记录适配器
	 */
	private CheckRecordResultAdapter adapter;
	
	/**
	 * 打卡位置
	 */
	private long locationId;
	
	/**
	 * 加载页码
	 */
	private int pageNo = 1;
	
	/**
	 * 是否正在加载更多
	 */
	private boolean loadingMore;
	
	/**
	 * Static, so the five-second refresh limit applies across every instance of this activity in
	 * the process, not just this one.
	 */
	private static long lastRefreshTime;
	
	/**
	 * Page size used both for the local read offset and to decide whether more pages may exist.
	 */
	private static final int PAGE_SIZE = 10;
	
	/**
	 * 扫描限制，0：不限制，其他：限制
	 */
	private int scanLimit;
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_check_record);
		// Registered before initViews, because setRefreshing at the end of initViews starts a task
		// whose result arrives as an event.
		EventBus.getDefault().register(this);
		locationId = getIntent().getLongExtra("location_id", 0);
		// Work config 18 is read once at creation; 0 allows the no-scan path and any other value
		// blocks it.
		scanLimit = EwinApplication.getWorkConfig(18);
		initTitleBar();
		initViews();
	}
	
	@Override
	protected void onDestroy() {
	    super.onDestroy();
	    EventBus.getDefault().unregister(this);
	}

	private void initTitleBar() {
		CommonTitleView title = (CommonTitleView) findViewById(R.id.title);
		title.setTitleText(R.string.check_record);
		title.setLeftOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				PageNavigator.finishActivitySlide(CheckRecordActivity.this);
			}
		});
	}
	
	private void initViews() {
		noRecordView = findViewById(R.id.no_record);
		listView = (PullToRefreshListView) findViewById(R.id.list);
		Button scanBtn = (Button) findViewById(R.id.scan);
		Button noScanBtn = (Button) findViewById(R.id.no_scan);
		noScanBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Without a limit, the user picks a location screen opened with type 18; otherwise
                // only a toast is shown.
                if (scanLimit == 0) {
                    Intent intent = new Intent(getApplicationContext(), SelectMissionLocationActivity.class);
                    intent.putExtra("type", 18);
                    PageNavigator.startActivitySlide(CheckRecordActivity.this, intent);
                } else {
                    ToastHelper.showResourceToastDefault(getApplicationContext(), R.string.no_qrcode_work_forbid);
                }
            }
        });
		scanBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The scan path is never blocked by scanLimit; the scan screen is opened with type
                // 12.
                Intent intent = new Intent(getApplicationContext(), ScanActivity.class);
                intent.putExtra("type", 12);
                PageNavigator.startActivitySlide(CheckRecordActivity.this, intent);
            }
        });
		// The first page is shown from the local store straight away, before any network result
		// arrives.
		List<CheckRecord> records = loadRecords();
		if (records == null || records.size() == 0) {
			noRecordView.setVisibility(View.VISIBLE);
		} else {
			noRecordView.setVisibility(View.GONE);
		}
		
		// The footer is added before setAdapter, which older Android versions require for ListView
		// footers.
		View footerView = getLayoutInflater().inflate(R.layout.activity_mission_list_footer, null);
		ListView refreshableView = listView.getRefreshableView();
		refreshableView.addFooterView(footerView);
		
		adapter = new CheckRecordResultAdapter(records, CheckRecordActivity.this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> listView, View view, int position, long id) {
				try {
					ListView refreshableView = CheckRecordActivity.this.listView.getRefreshableView();
					// The position counts the inner list's header views, so they are subtracted;
					// with one header, position 1 becomes index 0. The bounds check then ignores
					// taps on headers and on the footer.
					int pos = position - refreshableView.getHeaderViewsCount();
					if (adapter.getRecords() == null || pos <= -1 || pos >= adapter.getCount()) {
					    return;
					}
					CheckRecord record = adapter.getRecords().get(pos);
					Intent intent = new Intent(CheckRecordActivity.this, CheckRecordDetailActivity.class);
	                intent.putExtra("check_record_id", record.getCheckRecordId());
	                PageNavigator.startActivitySlide(CheckRecordActivity.this, intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		//设置加载事件
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                long current = System.currentTimeMillis();
                // Example: a pull 3000 ms after the last real refresh is under 5000 ms, so no task
                // runs, and the spinner is stopped 1000 ms later.
                if ((current - lastRefreshTime) < 5000L) {
                    listView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            listView.onRefreshComplete();
                        }
                    }, 1000L);
                } else {
                    lastRefreshTime = current;
                    refreshRecords();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> arg0) {
                loadMoreRecords();
            }
            
        });
		listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Only loads when the list is in BOTH mode, which onRecordsLoaded sets only after
                // a full page, and when no load is already running.
                if (!loadingMore && listView.getMode() == PullToRefreshBase.Mode.BOTH) {
                    loadMoreRecords();
                }
            }
        });
		
		// Puts the list into the refreshing state, which runs the pull-down handler above and so
		// the first network refresh.
		listView.setRefreshing();
	}
	
	/**
	 * Reads page pageNo from the local store only. For example, pageNo 3 gives startIndex (3 - 1)
	 * * 10 = 20, and up to ten records are returned.
	 */
	private List<CheckRecord> loadRecords() {
		int startIndex = (pageNo - 1) * PAGE_SIZE;
		List<CheckRecord> records = null;
		if (locationId != 0) {
			records = CheckRecordManager.getInstance().getRecordsByLocation(startIndex, PAGE_SIZE, locationId);
		} else {
			records = CheckRecordManager.getInstance().getRecords(startIndex, PAGE_SIZE);
		}
		return records;
	}
	
	private void refreshRecords() {
		// Reset before the task runs, so onRecordsLoaded reads page 1 from the store.
		pageNo = 1;
		if (locationId != 0) {
			CheckRecordTask checkRecordTask = new CheckRecordTask(pageNo, locationId, new CheckRecordTask.CheckRecordCallback() {
                @Override
                public void onSuccess() {
                    postLoadEvent();
                }
                
                @Override
                public void onError() {
                    postRefreshFailEvent();
                }
            });
			
			// Each refresh builds a new cached thread pool for its task; the result comes back as
			// an event handled on the main thread.
			checkRecordTask.executeOnExecutor(Executors.newCachedThreadPool());
		} else {
			CheckRecordTask checkRecordTask = new CheckRecordTask(pageNo, new CheckRecordTask.CheckRecordCallback() {
                @Override
                public void onSuccess() {
                    postLoadEvent();
                }
                
                @Override
                public void onError() {
                    postRefreshFailEvent();
                }
            });
			
			checkRecordTask.executeOnExecutor(Executors.newCachedThreadPool());
		}
		
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void loadMoreRecords() {
		// Set before the page increment and cleared in onMoreRecordsLoaded or onRequestFailed,
		// depending on which event the callback posts.
		loadingMore = true;
		pageNo++;
		if (locationId != 0) {
			CheckRecordTask task = new CheckRecordTask(pageNo, locationId, new CheckRecordTask.CheckRecordCallback() {
                @Override
                public void onSuccess() {
                    postLoadMoreEvent();
                }
                
                @Override
                public void onError() {
                    // Undoes the increment, so the next attempt asks for the same page again.
                    pageNo--;
                    postLoadMoreEvent();
                }
            });
			
			task.executeOnExecutor(Executors.newCachedThreadPool());
		} else {
			CheckRecordTask task = new CheckRecordTask(pageNo, new CheckRecordTask.CheckRecordCallback() {
                @Override
                public void onSuccess() {
                    postLoadMoreEvent();
                }
                
                @Override
                public void onError() {
                    pageNo--;
                    postRefreshFailEvent();
                }
            });
			
			task.executeOnExecutor(Executors.newCachedThreadPool());
		}
	}
	
	/**
	 * The spinner stops 1000 ms later. The list is then re-read from page 1: an empty result shows
	 * the empty view and allows only pull-down. Fewer than ten records also allows only pull-down,
	 * since that is the last page; for example, 7 records gives PULL_FROM_START. A full page of
	 * ten turns on pull-up as well.
	 */
	public void onRecordsLoaded() {
		listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                listView.onRefreshComplete();
            }
        }, 1000L);
		List<CheckRecord> records = loadRecords();
		if (records == null || records.size() == 0) {
			noRecordView.setVisibility(View.VISIBLE);
			listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		} else {
			noRecordView.setVisibility(View.GONE);
			if (records.size() < PAGE_SIZE) {
				listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			} else {
				listView.setMode(PullToRefreshBase.Mode.BOTH);
			}
		}
		adapter.setRecords(records);
	}
	
	/**
	 * Reads page pageNo from the store. A short page turns pull-up off. Each new record not
	 * already in the adapter's list, compared by equals, is appended to that same list object,
	 * which is then handed back to the adapter.
	 */
	public void onMoreRecordsLoaded() {
		loadingMore = false;
		//延迟1000ms结束刷新动画,使之位过渡阶段
		listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                listView.onRefreshComplete();
            }
        }, 1000L);
		List<CheckRecord> newRecords = loadRecords();
		if (newRecords.size() < PAGE_SIZE) {
			listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		}
		List<CheckRecord> oldRecords = adapter.getRecords();
		if (oldRecords != null && oldRecords.size() > 0) {
			for (CheckRecord newRecord : newRecords) {
				if (!oldRecords.contains(newRecord)) {
					oldRecords.add(newRecord);
				}
			}
		}

		adapter.setRecords(oldRecords);
	}
	
	/**
	 * Unlike the loaded handlers, this stops the spinner at once instead of after a delay.
	 */
	public void onRequestFailed() {
		loadingMore = false;
		listView.onRefreshComplete();
		ToastHelper.showToastDefault(getApplicationContext(), 
				getString(R.string.request_failed));
	}
	
	public void postLoadMoreEvent() {
		EventBus.getDefault().post(new CheckRecordEvent(12));
	}
	
	public void postRefreshFailEvent() {
		EventBus.getDefault().post(new CheckRecordEvent(17));
	}
	
	public void postLoadEvent() {
		EventBus.getDefault().post(new CheckRecordEvent(11));
	}
	
	public void notifyDataChanged() {
		adapter.refresh();
	}
	
	public void updateRecord(CheckRecord record) {
	    if (adapter != null) {
	        adapter.updateRecord(record);
	    }
	}
	
	/**
	 * After the adapter adds the record, the empty view is shown or hidden to match the new list
	 * size.
	 */
	public void addRecord(CheckRecord record) {
	    adapter.addRecord(record);
	    if (adapter.getRecords() != null && adapter.getRecords().size() > 0) {
            noRecordView.setVisibility(View.GONE);
        } else {
            noRecordView.setVisibility(View.VISIBLE);
        }
	}
	
	/**
	 * Runs on the main thread. Types 11 and 12 handle a finished refresh and a finished load-more,
	 * 17 a failed request, and 16 a plain adapter refresh. Types 9119 and 13 update or add the
	 * CheckRecord carried as the event value. Other types are ignored.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(CheckRecordEvent event) {
		switch (event.getEventType()) {
			case 11:
				onRecordsLoaded();
				break;
				
			case 12:
				onMoreRecordsLoaded();
				break;
				
			case 16:
				notifyDataChanged();
				break;
				
			case 17:
				onRequestFailed();
				break;
				
			case 9119:
			    updateRecord((CheckRecord) event.getValue());
			    break;
			    
			case 13:
			    addRecord((CheckRecord) event.getValue());
			    break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(CheckRecordActivity.class.getSimpleName());
		MobclickAgent.onEvent(getApplicationContext(), "CheckRecordList");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(CheckRecordActivity.class.getSimpleName());
	}
}
