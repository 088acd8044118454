/*
 * Shows one stock-out record as a read-only zoom overlay. loadData resolves the record, and
 * fillData fills the header fields and the item list. Every tap on the list or top area, the back
 * key, the title's left control and the activity's own onClick close the page through
 * exitWithAnim. Unlike the full detail page, it has no confirm controls, pictures or EventBus
 * traffic. Page start and end are reported to MobclickAgent in onResume and onPause.
 */
package com.welretor.activity.material;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welretor.R;
import com.welretor.activity.common.BaseActivity;
import com.welretor.adapter.MaterialReceipientDetailForTransparentAdapter;
import com.welretor.dao.MaterialReceipient;
import com.welretor.dao.User;
import com.welretor.manager.MaterialManager;
import com.welretor.manager.UserManager;
import com.welretor.util.DateUtils;
import com.welretor.util.PageNavigator;
import com.welretor.util.StringUtils;
import com.welretor.util.UserUtils;
import com.welretor.view.CommonTitleView;
import com.welretor.view.CustomListView;
import com.welretor.view.ToastHelper;
import com.umeng.analytics.MobclickAgent;

public class MaterialReceipientDetailForTransparentActivity extends BaseActivity implements OnClickListener {
	private LinearLayout topLayout;
	private ScrollView scrollView;

	private TextView creatorView;
	private CustomListView materialListView;
	private TextView createTimeView;
	private TextView applyBillsSequenceView;
	private TextView linkSequenceView;
	private TextView recipientView;
	private TextView noteView;

	/**
	 * loadData sets both fields. stockOutId then chooses where fillData gets the rows: non-zero
	 * loads them locally, and zero uses the serialized record's own details.
	 */
	private MaterialReceipient receipient;
	private long stockOutId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_material_receipient_details_for_transparent);
		initTitleBar();
		initViews();
		loadData();
	}

	protected void initTitleBar() {
		CommonTitleView titleBar = (CommonTitleView) findViewById(R.id.title);
		// The left control closes with the same zoom transition as every other exit here.
		titleBar.setTitleText(R.string.material_receipient_detail);
		titleBar.setLeftOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				exitWithAnim();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(MaterialReceipientDetailForTransparentActivity.class.getSimpleName());
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(MaterialReceipientDetailForTransparentActivity.class.getSimpleName());
	}

	/**
	 * The lookup always runs, even with id 0. If it finds nothing, the serialized
	 * "material_stock_out" extra is used and stockOutId is reset to 0, so its rows are shown; if
	 * both are missing, an error toast shows and the overlay closes.
	 */
	protected void loadData() {
		stockOutId = getIntent().getLongExtra("stock_out_id", 0);
		receipient = MaterialManager.getInstance().getReceipt(stockOutId);
		if (receipient == null) {
			receipient = (MaterialReceipient) getIntent().getSerializableExtra("material_stock_out");
			stockOutId = 0;
		}
		if (receipient == null) {
			ToastHelper.showToastDefault(getApplicationContext(), getString(R.string.query_material_stock_out_error));
			exitWithAnim();
		} else {
			fillData();
		}
	}

	private void fillData() {
		// fillData dereferences receipient throughout with no null check, so it relies on loadData
		// having found a record first.
		noteView.setText(StringUtils.isEmpty(receipient.getNote()) ? getString(R.string.none) : receipient.getNote());
		MaterialReceipientDetailForTransparentAdapter adapter = new MaterialReceipientDetailForTransparentAdapter(this);
		materialListView.setAdapter(adapter);

		User user = UserManager.getInstance().findUser(receipient.getCreatorId());
		creatorView.setText(UserUtils.getUserName(user, this));

		// Example: a record found locally for id 42 loads rows for 42. The fallback record has
		// stockOutId reset to 0, so it shows its own rows instead.
		adapter.setDetails(stockOutId != 0 ? MaterialManager.getInstance().loadReceiptDetails(stockOutId)
				: receipient.getDetails());
		if (receipient.getStockOutTime() == null) {
			createTimeView.setText(getString(R.string.none));
		} else {
			createTimeView.setText(DateUtils.formatShortTime(receipient.getStockOutTime().getTime()));
		}
		// Empty sequence strings show the "none" text instead of a blank field.
		applyBillsSequenceView.setText(StringUtils.isEmpty(receipient.getStockOutSequence())  ? getString(R.string.none)
				: receipient.getStockOutSequence());
		linkSequenceView.setText(StringUtils.isEmpty(receipient.getLinkSequence())  ? getString(R.string.none)
				: receipient.getLinkSequence());

		User receiver = UserManager.getInstance().findUser(receipient.getReceiverId());
		recipientView.setText(UserUtils.getUserName(receiver, this));

		// Runs after all content is set, so the scroll to y = 20 acts on the filled layout.
		scrollView.smoothScrollTo(0, 20);
		scrollView.setFocusable(true);
	}

	private void initViews() {
		topLayout = (LinearLayout) findViewById(R.id.top);
		creatorView = (TextView) this.findViewById(R.id.creator);
		createTimeView = (TextView) this.findViewById(R.id.create_time);
		applyBillsSequenceView = (TextView) this.findViewById(R.id.apply_bills_sequence);
		linkSequenceView = (TextView) this.findViewById(R.id.link_sequence);
		recipientView = (TextView) this.findViewById(R.id.recipient);
		materialListView = (CustomListView) this.findViewById(R.id.material_list);
		noteView = (TextView) this.findViewById(R.id.note);
		scrollView = (ScrollView) this.findViewById(R.id.scroll_view);
		// A tap on any row closes the overlay, so rows have no per-item action.
		materialListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				exitWithAnim();
			}
		});
		topLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				exitWithAnim();
			}
		});
	}

	@Override
	public void onBackPressed() {
		exitWithAnim();
	}

	/**
	 * The error exit in loadData also goes through here, so the overlay always leaves with the
	 * same zoom transition pair.
	 */
	private void exitWithAnim() {
		PageNavigator.finishActivityWithTransition(this, R.anim.zoomin, R.anim.zoomout);
	}

	/**
	 * Serves any view that registers the activity as its click listener; it only closes the
	 * overlay.
	 */
	@Override
	public void onClick(View v) {
		exitWithAnim();
	}
}
