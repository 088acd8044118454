/*
 * Shows one material application as a zoom overlay. loadData reads the "apply_id" extra and looks
 * the application up through MaterialManager. If nothing is found it shows a toast and closes;
 * otherwise fillData fills the header fields and the list of detail rows. Every input the activity
 * handles closes the page through exitWithAnim: the title's left control, the top area, any list
 * row, the back key and its own onClick. That makes the page a read-only preview. Page start and
 * end are reported to MobclickAgent in onResume and onPause.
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
import com.welretor.adapter.MaterialApplyDetailAdapter;
import com.welretor.dao.MaterialApply;
import com.welretor.dao.MaterialApplyDetail;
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

import java.util.List;

public class MaterialApplyDetailForTransparentActivity extends BaseActivity implements OnClickListener {
	private LinearLayout topLayout;
	private ScrollView scrollView;
	private CustomListView materialListView;

	private TextView creatorView;
	private TextView createTimeView;
	private TextView applyBillsSequenceView;
	private TextView linkSequenceView;
	private TextView recipientView;
	private TextView noteView;
	/**
	 * Set once in loadData. fillData reads apply with no null check, so it runs only after
	 * loadData has found a record.
	 */
	private MaterialApply apply;
	private long applyId;

	protected void initTitleBar() {
		CommonTitleView titleBar = (CommonTitleView) findViewById(R.id.title);
		titleBar.setTitleText(R.string.material_apply_detail);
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
		MobclickAgent.onPageStart(MaterialApplyDetailForTransparentActivity.class.getSimpleName());
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(MaterialApplyDetailForTransparentActivity.class.getSimpleName());
	}

	protected void loadData() {
		// A missing extra gives 0, which is still passed to getApply. A null result then takes the
		// error branch below.
		applyId = getIntent().getLongExtra("apply_id", 0);
		apply = MaterialManager.getInstance().getApply(applyId);
		initViews();
		if (apply == null) {
			ToastHelper.showToastDefault(getApplicationContext(), getString(R.string.query_material_apply_error));
			// Closing here skips fillData, which dereferences apply and would fail on a null
			// record.
			exitWithAnim();
		} else {
			fillData();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_material_apply_details_for_transparent);
		initTitleBar();
		initViews();
		loadData();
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

	private void fillData() {
		noteView.setText(StringUtils.isEmpty(apply.getNote()) ? getString(R.string.none) : apply.getNote());
		// The rows come from a separate lookup by applyId, not from the apply object. They reach
		// the adapter twice: through its constructor here and again through setDetails below.
		List<MaterialApplyDetail> details = MaterialManager.getInstance().loadApplyDetails(applyId);
		MaterialApplyDetailAdapter adapter = new MaterialApplyDetailAdapter(this, details);
		materialListView.setAdapter(adapter);

		User user = UserManager.getInstance().findUser(apply.getCreatorId());
		creatorView.setText(UserUtils.getUserName(user, this));

		adapter.setDetails(details);
		// A missing apply time shows the "none" string instead of a formatted date.
		if (apply.getApplyTime() == null) {
			createTimeView.setText(getString(R.string.none));
		} else {
			createTimeView.setText(DateUtils.formatShortTime(apply.getApplyTime().getTime()));
		}
		applyBillsSequenceView.setText(apply.getApplySequence());
		linkSequenceView.setText(apply.getLinkSequence());
		recipientView.setText(apply.getRecipientsNames(this));

		// Runs only after every field and the list are filled, so the scroll to y = 20 acts on the
		// final layout.
		scrollView.smoothScrollTo(0, 20);
		scrollView.setFocusable(true);
	}

	@Override
	public void onBackPressed() {
		exitWithAnim();
	}

	/**
	 * The exits in this class all share this one call, so the overlay always leaves with the same
	 * zoom transition pair.
	 */
	private void exitWithAnim() {
		PageNavigator.finishActivityWithTransition(this, R.anim.zoomin, R.anim.zoomout);
	}

	/**
	 * Serves any view that registers the activity itself as its click listener; it only closes the
	 * overlay.
	 */
	@Override
	public void onClick(View v) {
		exitWithAnim();
	}
}
