/*
 * Shows one material return read-only on a screen that closes with a zoom transition when the user
 * touches it. onCreate builds the views, and initData finds the return in the store by the
 * "return_id" extra or falls back to the serialized "material_return" extra. If neither gives a
 * return, a toast is shown and the screen closes; otherwise refreshView fills the text fields and
 * the detail list. The title's back control, the top area, any list item and the back key all call
 * finishWithAnimation.
 */
package com.welretor.activity.material;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welretor.R;
import com.welretor.activity.common.BaseActivity;
import com.welretor.adapter.MaterialReturnDetailForTransparentAdapter;
import com.welretor.dao.MaterialReturn;
import com.welretor.dao.MaterialReturnDetail;
import com.welretor.dao.User;
import com.welretor.manager.MaterialManager;
import com.welretor.manager.UserManager;
import com.welretor.util.PageNavigator;
import com.welretor.util.ProgressDialogUtil;
import com.welretor.util.StringUtils;
import com.welretor.util.DateUtils;
import com.welretor.util.UserUtils;
import com.welretor.view.CommonTitleView;
import com.welretor.view.CustomListView;
import com.welretor.view.ToastHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class MaterialReturnDetailForTransparentActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Keeps the passed id only while the store lookup succeeds; after the fallback it is 0, which
	 * tells refreshView to use the details carried inside the serialized return.
	 */
	private long returnId;
	private MaterialReturn materialReturn;
	private TextView creatorText;
	private TextView createTimeText;
	private TextView applyBillsSequenceText;
	private TextView linkSequenceText;
	private TextView recipientText;
	private CustomListView materialListView;

	private ProgressDialogUtil progressDialog;
	private String buildingId;
	private TextView noteText;
	private ScrollView scrollView;
	private LinearLayout topLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_material_return_details_for_transparent);

		progressDialog = new ProgressDialogUtil(this);
		initTitleBar();
		initViews();
		initData();
	}
	
	protected void initTitleBar() {
		CommonTitleView title = (CommonTitleView) findViewById(R.id.title);
		title.setTitleText(R.string.material_return_detail);
		title.setLeftOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				 finishWithAnimation();
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(MaterialReturnDetailForTransparentActivity.class.getSimpleName());   

	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(MaterialReturnDetailForTransparentActivity.class.getSimpleName());   
	}
	
	protected void initData() {
		returnId = getIntent().getLongExtra("return_id", 0);
		// The lookup runs even when return_id is 0. When it finds nothing, the serialized
		// "material_return" extra is used as a fallback and returnId is reset to 0.
		materialReturn = MaterialManager.getInstance().getReturn(returnId);
		buildingId = getIntent().getStringExtra("building_id");
	
		initViews();

		if (materialReturn == null) {
			materialReturn = (MaterialReturn) getIntent().getSerializableExtra("material_return");
			returnId = 0;
		}
		
		// refreshView dereferences materialReturn, so it runs only when one of the two sources
		// gave a return.
		if(materialReturn == null){
			ToastHelper.showToastDefault(getApplicationContext(), getString(R.string.query_material_return_error));
			finishWithAnimation();
		}else{
			refreshView();
		}
		
	}

	private void refreshView() {
			
		noteText.setText(StringUtils.isEmpty(materialReturn.getNote()) ? getString(R.string.none) : materialReturn.getNote());
		// with a stored return the details are loaded from the database
		List<MaterialReturnDetail> details = returnId != 0 ? MaterialManager.getInstance().loadReturnDetails(returnId) : materialReturn.getDetails();
		MaterialReturnDetailForTransparentAdapter adapter = new MaterialReturnDetailForTransparentAdapter(this, details);		
		materialListView.setAdapter(adapter);
		
		// The creator field shows the returner, and the recipient field below shows the creator of
		// the return.
		User creator = UserManager.getInstance().findUser(materialReturn.getReturnerId());
		creatorText.setText(UserUtils.getUserName(creator, this));
		if(materialReturn.getReturnTime() == null){
			createTimeText.setText(getString(R.string.none));
		}else{
			createTimeText.setText(DateUtils.formatShortTime(materialReturn.getReturnTime().getTime()));
		}
		applyBillsSequenceText.setText(materialReturn.getReturnSequence());
		linkSequenceText.setText(materialReturn.getLinkSequence());
		User recipient = UserManager.getInstance().findUser(materialReturn.getCreatorId());
		recipientText.setText(UserUtils.getUserName(recipient, this));
		
		// Scrolls to a vertical offset of 20 pixels once all content is set.
		scrollView.smoothScrollTo(0, 20);
		scrollView.setFocusable(true);
	}

	private void initViews() {
		topLayout = (LinearLayout) findViewById(R.id.top);
		creatorText = (TextView) findViewById(R.id.creator);
		createTimeText = (TextView) findViewById(R.id.create_time);
		applyBillsSequenceText = (TextView) findViewById(R.id.apply_bills_sequence);
		linkSequenceText = (TextView) findViewById(R.id.link_sequence);
		recipientText = (TextView) findViewById(R.id.recipient);
		materialListView = (CustomListView) findViewById(R.id.material_list);
		noteText = (TextView) findViewById(R.id.note);
		scrollView = (ScrollView) findViewById(R.id.scroll_view);
	
		// A tap on any list item closes the screen instead of selecting the item.
		materialListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				finishWithAnimation();
			}
		});
		topLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finishWithAnimation(); 
			}
		});
	}

	
	/**
	 * The back key uses the same zoom transition as the other close actions instead of the default
	 * finish.
	 */
	@Override
	public void onBackPressed() {
		finishWithAnimation(); 
	}
	
	/**
	 * All close actions come through here, so changing the zoomin and zoomout animations changes
	 * every one of them.
	 */
	private void finishWithAnimation(){
		PageNavigator.finishActivityWithTransition(this, R.anim.zoomin, R.anim.zoomout);
	}


	@Override
	public void onClick(View v) {
		finishWithAnimation(); 
		
	}
	
}
