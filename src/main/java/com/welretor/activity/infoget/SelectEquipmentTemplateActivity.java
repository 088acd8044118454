/*
 * Lets the user pick an equipment template for one building and returns the choice to the caller
 * as the result extra "equipment_template". The list is first filled from templates already held
 * by EquipmentManager. A pull-down starts an EquipmentTemplateTask, and its outcome reaches the UI
 * as a Handler message. On success the list is re-read from EquipmentManager, and on failure an
 * error toast is shown.
 */
package com.welretor.activity.infoget;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welretor.R;
import com.welretor.activity.common.BaseActivity;
import com.welretor.adapter.EquipmentTemplateAdapter;
import com.welretor.dao.EquipmentTemplate;
import com.welretor.manager.EquipmentManager;
import com.welretor.task.EquipmentTemplateTask;
import com.welretor.util.PageNavigator;
import com.welretor.view.CommonTitleView;
import com.welretor.view.ToastHelper;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.Executors;

public class SelectEquipmentTemplateActivity extends BaseActivity
{
	/**
	 * Message codes sent from the task listener to TemplateHandler; any other code is handled as a
	 * failure.
	 */
	private static final int MSG_LOAD_SUCCESS = 110;
	private static final int MSG_LOAD_FAILED = 111;
	private TemplateHandler handler;
	private PullToRefreshListView listView;
	private EquipmentTemplate selectedTemplate;
	private EquipmentTemplateAdapter adapter;
	private String buildingId;
	private TextView tipsView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_equipment_template);
		handler = new TemplateHandler(this);
		// Template chosen earlier, passed to the adapter so it can mark the current selection; it
		// may be absent.
		selectedTemplate = (EquipmentTemplate) getIntent().getSerializableExtra("select_equipment_template");
		buildingId = getIntent().getStringExtra("building_id");
		initTitleBar();
		initListView();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		MobclickAgent.onPageStart(SelectEquipmentTemplateActivity.class.getSimpleName());
	}

	@Override
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPageEnd(SelectEquipmentTemplateActivity.class.getSimpleName());
	}

	private void initTitleBar()
	{
		CommonTitleView title = (CommonTitleView) findViewById(R.id.title);
		title.setTitleText(R.string.select_equipment_template);
		title.setLeftOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				PageNavigator.finishActivitySlide(SelectEquipmentTemplateActivity.this);
			}
		});
	}

	private void initListView()
	{
		// The header holds the empty-list tip; it is added to the inner ListView so it scrolls
		// with the rows.
		View header = getLayoutInflater().inflate(R.layout.activity_select_equipment_template_header, null);
		tipsView = (TextView) header.findViewById(R.id.tips);
		List<EquipmentTemplate> templates = EquipmentManager.getInstance().listTemplatesByBuilding(buildingId);
		listView = (PullToRefreshListView) findViewById(R.id.building_list);
		listView.getRefreshableView().addHeaderView(header);
		adapter = new EquipmentTemplateAdapter(templates, this);
		adapter.setSelectedTemplate(selectedTemplate);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
			{
				try {
					// Click positions count header rows, so header views are subtracted first.
					// With one header, tapping the first template gives i = 1 and pos = 0. A tap
					// on the header itself gives -1 and is ignored.
					int pos = i - listView.getRefreshableView().getHeaderViewsCount();
					if(pos>-1&&pos<adapter.getCount()){
						selectedTemplate = (EquipmentTemplate) adapter.getItem(pos);
						finishWithSelection();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>()
		{
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
			{
				loadTemplates();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
			{
			}
		});
		if (templates.size() == 0)
		{
			tipsView.setVisibility(View.VISIBLE);
		} else {
			tipsView.setVisibility(View.GONE);
		}
		// Puts the list into its refreshing state as soon as the screen opens, while the locally
		// held templates are already shown.
		listView.setRefreshing();
	}

	private void refreshList()
	{
		// Reads the templates from EquipmentManager again instead of taking them from the task,
		// then updates the empty tip and ends the refresh spinner.
		List<EquipmentTemplate> templates = EquipmentManager.getInstance().listTemplatesByBuilding(buildingId);
		adapter.setTemplates(templates);
		if (templates.size() == 0)
		{
			tipsView.setVisibility(View.VISIBLE);
		} else {
			tipsView.setVisibility(View.GONE);
		}
		listView.onRefreshComplete();
	}

	private void showLoadError()
	{
		// Waits 500 ms before ending the refresh and showing the download-error toast.
		listView.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				listView.onRefreshComplete();
				ToastHelper.showResourceToastDefault(getApplicationContext(), R.string.down_error);
			}
		}, 500);
	}

	public void loadTemplates()
	{
		EquipmentTemplateTask task = new EquipmentTemplateTask(buildingId);
		task.setListener(new EquipmentTemplateTask.TemplateListener()
		{
			@Override
			public void onSuccess()
			{
				handler.sendEmptyMessage(MSG_LOAD_SUCCESS);
			}

			@Override
			public void onFailure()
			{
				handler.sendEmptyMessage(MSG_LOAD_FAILED);
			}
		});
		// Each load runs on a newly created cached thread pool.
		task.executeOnExecutor(Executors.newCachedThreadPool());
	}

	private void finishWithSelection()
	{
		Intent intent = new Intent();
		intent.putExtra("equipment_template", selectedTemplate);
		setResult(RESULT_OK, intent);
		PageNavigator.finishActivitySlide(this);
	}

	/**
	 * A static class with a weak reference to the activity, so a pending message does not keep a
	 * closed screen alive. The Handler is created in onCreate, so its messages are handled on the
	 * main thread.
	 */
	static class TemplateHandler extends Handler
	{
		private WeakReference<SelectEquipmentTemplateActivity> activityRef;

		public TemplateHandler(SelectEquipmentTemplateActivity activity)
		{
			this.activityRef = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg)
		{
			// If the activity has already been collected, the message is dropped and nothing is
			// updated.
			if (activityRef.get() != null)
			{
				if (msg.what == MSG_LOAD_SUCCESS)
				{
					activityRef.get().refreshList();
				} else {
					activityRef.get().showLoadError();
				}
			}
		}
	}

}
