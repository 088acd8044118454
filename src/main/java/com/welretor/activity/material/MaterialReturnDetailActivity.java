/*
 * Shows one material return and lets the user either confirm it with a direct request or submit it
 * with attached pictures through a background task. onCreate registers with EventBus, builds the
 * views, and runs initData, which finds the return by the "return_id" extra through
 * MaterialManager or takes the serialized "material_return" extra. If neither gives a return, the
 * screen shows a toast and closes; otherwise refreshView fills the screen. The confirm button
 * calls confirmReturn when "is_confirm" is true; otherwise it opens a dialog that leads to
 * submitReturn, whose task reports back through MaterialReturnDetailEvent. Paths of pictures
 * picked in onActivityResult collect in picturePaths, which the grid adapter shows and
 * submitReturn turns into Picture objects.
 */
package com.welretor.activity.material;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welretor.EwinApplication;
import com.welretor.R;
import com.welretor.activity.common.BaseActivity;
import com.welretor.adapter.MaterialReturnDetailAdapter;
import com.welretor.adapter.PictureGridAdapter;
import com.welretor.callback.StringListener;
import com.welretor.dao.MaterialApply;
import com.welretor.dao.MaterialReceipient;
import com.welretor.dao.MaterialReturn;
import com.welretor.dao.MaterialReturnDetail;
import com.welretor.dao.Picture;
import com.welretor.dao.User;
import com.welretor.event.MaterialDetailEvent;
import com.welretor.event.MaterialReturnDetailEvent;
import com.welretor.manager.MaterialManager;
import com.welretor.manager.UserManager;
import com.welretor.task.ConfirmMaterialReturnTask;
import com.welretor.util.MaterialRequests;
import com.welretor.util.PageNavigator;
import com.welretor.util.ProgressDialogUtil;
import com.welretor.util.SharedPreferencesUtil;
import com.welretor.util.StringUtils;
import com.welretor.util.DateUtils;
import com.welretor.util.UserUtils;
import com.welretor.view.CommonTitleView;
import com.welretor.view.CustomListView;
import com.welretor.view.NoScrollGridView;
import com.welretor.view.ToastHelper;
import com.welretor.view.dialog.ConfirmDialog;
import com.welretor.view.dialog.EditTextConfirmDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MaterialReturnDetailActivity extends BaseActivity {

	/**
	 * Store key of the return; 0 means no id was passed, and it is then taken from the serialized
	 * return's getReturnId.
	 */
	private long returnId;
	private MaterialReturn materialReturn;
	private TextView creatorText;
	private TextView createTimeText;
	private TextView applyBillsSequenceText;
	private TextView linkSequenceText;
	private TextView recipientText;
	private CustomListView materialListView;
	private Button confirmButton;

	/**
	 * Comes from the "is_confirm" extra; when true the button sends the confirm request and the
	 * picture area stays hidden.
	 */
	private boolean isConfirm = false;
	private ProgressDialogUtil progressDialog;
	/**
	 * Only used as the first argument of the confirm request.
	 */
	private String buildingId;
	private TextView noteText;

	
	private NoScrollGridView pictureGridView;
	private PictureGridAdapter pictureAdapter;
	private TextView pictureCountText;	
	/**
	 * The same list instance goes to the grid adapter and to PageNavigator.openCameraOrBrowse;
	 * addPicture and removePicture change it in place and then push it to the adapter again.
	 */
	private List<String> picturePaths = new ArrayList<String>();
	private LinearLayout pictureLayout;
	
	protected void initTitleBar() {
		CommonTitleView title = (CommonTitleView) findViewById(R.id.title);
		title.setTitleText(R.string.material_return_detail);
		title.setLeftOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PageNavigator.finishActivitySlide(MaterialReturnDetailActivity.this);
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(MaterialReturnDetailActivity.class.getSimpleName());   

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Pairs with the register call in onCreate, so the bus stops holding and delivering to
		// this activity once it is destroyed.
		EventBus.getDefault().unregister(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_material_return_details);

		// Registered before any submit can start, so the success or failure events from
		// submitReturn's task reach onEvent.
		EventBus.getDefault().register(this);
		progressDialog = new ProgressDialogUtil(this);
		initTitleBar();		
		initViews();
		initData();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(MaterialReturnDetailActivity.class.getSimpleName());   
	}
	
	protected void initData() {
		// A nonzero id wins; only an id of 0 falls back to the serialized extra, whose own id then
		// fills returnId.
		returnId = getIntent().getLongExtra("return_id", 0);
		if(returnId != 0){
			materialReturn = MaterialManager.getInstance().getReturn(returnId);
		}else{
			materialReturn = (MaterialReturn) getIntent().getSerializableExtra("material_return");
			if(materialReturn != null){
				returnId = materialReturn.getReturnId();
			}
		}
		isConfirm = getIntent().getBooleanExtra("is_confirm", false);
		buildingId = getIntent().getStringExtra("building_id");
	
		initViews();

		// When an id was given but the store lookup returned null, the serialized extra is still
		// tried as a second source.
		if (MaterialReturnDetailActivity.this.materialReturn == null) {
			MaterialReturnDetailActivity.this.materialReturn = (MaterialReturn) getIntent().getSerializableExtra("material_return");
		}
		
		// refreshView dereferences materialReturn throughout, so it only runs once a return was
		// found.
		if(MaterialReturnDetailActivity.this.materialReturn == null){
			ToastHelper.showToastDefault(getApplicationContext(), getString(R.string.query_material_return_error));
			PageNavigator.finishActivitySlide(this);
		}else{
			refreshView();
		}
		
	}

	private void refreshView() {
		// Confirm mode always shows the button and never the picture area, whatever the return's
		// status or creator.
		if(isConfirm){
			confirmButton.setVisibility(View.VISIBLE);
			pictureLayout.setVisibility(View.GONE);
		}else{
			
			// status 5 returns created by the current user show the button and the picture area
			if(materialReturn.getReturnStatus() == 5 && 
					materialReturn.getCreatorId() == EwinApplication.getUserUniqueId()){
				confirmButton.setVisibility(View.VISIBLE);
				pictureLayout.setVisibility(View.VISIBLE);
			}else{
				confirmButton.setVisibility(View.GONE);
				pictureLayout.setVisibility(View.GONE);
			}
		}
			
		// An empty or missing note is shown as the "none" string.
		noteText.setText(StringUtils.isEmpty(materialReturn.getNote()) ? getString(R.string.none) : materialReturn.getNote());
		List<MaterialReturnDetail> details = materialReturn.getDetails();
		MaterialReturnDetailAdapter adapter = new MaterialReturnDetailAdapter(this, details);		
		materialListView.setAdapter(adapter);
		
		// The creator field shows the returner, and the recipient field further down shows the
		// creator of the return.
		User user = UserManager.getInstance().findUser(materialReturn.getReturnerId());
		creatorText.setText(UserUtils.getUserName(user, this));
		if(materialReturn.getReturnTime() == null){
			createTimeText.setText(getString(R.string.none));
		}else{
			createTimeText.setText(DateUtils.formatShortTime(materialReturn.getReturnTime().getTime()));
		}
		applyBillsSequenceText.setText(materialReturn.getReturnSequence());
		linkSequenceText.setText(materialReturn.getLinkSequence());
		User creator = UserManager.getInstance().findUser(materialReturn.getCreatorId());
		recipientText.setText(UserUtils.getUserName(creator, this));
		
		// The listener is chosen at click time by isConfirm: confirm mode sends the request
		// directly, and otherwise the user must accept a dialog first.
		confirmButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(isConfirm){
					confirmReturn();
				}else{
					
					showConfirmDialog();
				}
			}
		});
	}

	private void initViews() {
		creatorText = (TextView) findViewById(R.id.creator);
		createTimeText = (TextView) findViewById(R.id.create_time);
		applyBillsSequenceText = (TextView) findViewById(R.id.apply_bills_sequence);
		linkSequenceText = (TextView) findViewById(R.id.link_sequence);
		recipientText = (TextView) findViewById(R.id.recipient);
		materialListView = (CustomListView) findViewById(R.id.material_list);
		confirmButton = (Button) findViewById(R.id.confirm);
		noteText = (TextView) findViewById(R.id.note);
		confirmButton = (Button) findViewById(R.id.confirm);
		
		pictureLayout = (LinearLayout) findViewById(R.id.picture_ll);
		pictureCountText = (TextView) findViewById(R.id.picture_count);		
		pictureGridView = (NoScrollGridView) findViewById(R.id.locale_picture_grid);
		pictureAdapter = new PictureGridAdapter(this);
		pictureAdapter.setPictures(picturePaths);
		pictureGridView.setAdapter(pictureAdapter);
		
		pictureGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The browse screen hands back a path to delete, and removePicture drops it from
				// the list.
				PageNavigator.openCameraOrBrowse(MaterialReturnDetailActivity.this, picturePaths, position, new StringListener() {
					@Override
					public void onStringResult(String result) {
						removePicture(result);
					}
				});
			}
		});
	}
	

	/**
	 * Appends without a duplicate check and updates the counter to size over 6, so with two
	 * pictures already held the text becomes "3/6".
	 */
	private void addPicture(String path) {
		picturePaths.add(path);
		pictureCountText.setText((picturePaths.size()) + "/6");
		if (pictureAdapter != null) {
			pictureAdapter.setPictures(picturePaths);
			pictureAdapter.notifyDataSetChanged();
		}
	}

	
	/**
	 * List.remove(Object) drops only the first matching path, so a path added twice still shows
	 * once after one removal.
	 */
	public void removePicture(String path){
		if (picturePaths != null) {
			picturePaths.remove(path);
			pictureCountText.setText((picturePaths.size()) + "/6");
		}
		if (pictureAdapter != null) {
			pictureAdapter.setPictures(picturePaths);
			pictureAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// a picture came back: add its path to the grid
		if (requestCode == 2321 && resultCode == RESULT_OK) {
			// Stores false under this class's simple name in shared preferences before the path is
			// read.
			SharedPreferencesUtil.putBoolean(getApplicationContext(), MaterialReturnDetailActivity.class.getSimpleName(), false);
			// A null or empty path is ignored, so the list and counter stay unchanged.
			String path = intent.getExtras().getString("path");
			if (!StringUtils.isEmpty(path)) {
				addPicture(path);
			}
		}
	}
	
	/**
	 * On success the local copy gets the current time as return and update time and status 2 and
	 * is saved; the apply and receipt that share its material relation id are set to 2 and saved
	 * when found. The updated return is then sent back to the caller and the screen closes. On
	 * failure, status code 0 shows the no-network toast and any other code the return-failed
	 * toast, and the screen stays open.
	 */
	private void confirmReturn() {
		MaterialRequests.confirmReturn(buildingId, materialReturn.getCreatorId(), materialReturn.getReturnId(), new MaterialRequests.ResultCallback() {
			
			@Override
			public void onSuccess(Object obj) {
				
				materialReturn.setReturnTime(new Date());
				materialReturn.setUpdateTime(new Date());
				materialReturn.setReturnStatus(2);
				MaterialManager.getInstance().saveReturn(materialReturn);
				MaterialApply apply = MaterialManager.getInstance().getApplyByKey(materialReturn.getMaterialRelationId());
				MaterialReceipient receipt = MaterialManager.getInstance().getReceiptByKey(materialReturn.getMaterialRelationId());
				if (apply != null) {
					apply.setApplyStatus(2);
					MaterialManager.getInstance().saveApply(apply);
				}

				if (receipt != null) {
					receipt.setStockOutStatus(2);
					MaterialManager.getInstance().saveReceipt(receipt);
				}

				MaterialRequests.addCirculationInfo(materialReturn.getMaterialRelationId(), 5, "", 0);
									
				// The caller gets the updated return under "material_return" along with RESULT_OK.
				Intent intent = new Intent();
				intent.putExtra("material_return", materialReturn);
				setResult(RESULT_OK, intent);
				finish();
			}
			
			@Override
			public void onFailure(int statusCode) {
				if (statusCode == 0) {
					ToastHelper.showToastDefault(getApplicationContext(), getString(R.string.no_network_tip));
				} else {
					ToastHelper.showToastDefault(getApplicationContext(), getString(R.string.return_failed_toast));
				}
			}
		});
	}
	
	/**
	 * Only the confirm choice calls submitReturn; cancelling does nothing, and the dialog can also
	 * be dismissed by touching outside it.
	 */
	private void showConfirmDialog(){
		ConfirmDialog dialog = new ConfirmDialog(this, R.style.listview_AlertDialog_style, new ConfirmDialog.ConfirmListener() {

			@Override
			public void onConfirm(Object obj) {
				submitReturn();
			}
			
			@Override
			public void onCancel() {

			}
		});
		dialog.setMessage(getString(R.string.is_confirm_give_back));
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
	
	private void showRejectDialog(){		
		EditTextConfirmDialog editDialog = new EditTextConfirmDialog(this, R.style.listview_AlertDialog_style, new EditTextConfirmDialog.EditTextListener() {
			
			@Override
			public void onConfirm(String content) {
				rejectReturn(content);
			}
			
			@Override
			public void onCancel() {
			}
		}, 100);
		
		editDialog.setTitle(getString(R.string.reject_give_back));
		editDialog.setHint(getString(R.string.please_input_reject_give_back_note));
		editDialog.show();
	}
	
	private void rejectReturn(final String note){		
		progressDialog.show(getString(R.string.posting));		
		MaterialRequests.rejectGiveBack(materialReturn.getReturnId(), note, new MaterialRequests.SimpleCallback() {

			@Override
			public void onSuccess() {
				progressDialog.dismiss();
				ToastHelper.showToastDefault(getApplicationContext(), getString(R.string.post_success));
				EventBus.getDefault().post(new MaterialDetailEvent(22, note));
				PageNavigator.finishActivitySlide(MaterialReturnDetailActivity.this);
			}

			@Override
			public void onFailure(int statusCode) {
				progressDialog.dismiss();
				if (statusCode == 0) {
					ToastHelper.showResourceToastDefault(getApplicationContext(), R.string.no_network_tip);
				} else {
					ToastHelper.showResourceToastDefault(getApplicationContext(), R.string.server_error);
				}
			}
		});
	}
	

	private void submitReturn() {
		progressDialog.show(getString(R.string.posting));
		progressDialog.show(getString(R.string.posting));
		
		// Builds one Picture per path, with the current time, the material relation id as a string
		// and type 14; with no paths the list is empty, so setPictures gets an empty list rather
		// than null.
		List<Picture> pics = new ArrayList<Picture>();
		if (picturePaths != null && picturePaths.size() > 0) {
			for (String path : picturePaths) {
				Picture pic = new Picture();
				pic.setCreateTime(new Date());
				pic.setRelationId(String.valueOf(materialReturn.getMaterialRelationId()));
				pic.setType(14);
				pic.setPath(path);
				pics.add(pic);
			}
		}
		materialReturn.setPictures(pics);

		// the task reports back through the event bus, handled in onEvent
		ConfirmMaterialReturnTask task = new ConfirmMaterialReturnTask(materialReturn, new ConfirmMaterialReturnTask.ReturnConfirmListener() {

			@Override
			public void onSuccess() {
				EventBus.getDefault().post(new MaterialReturnDetailEvent(110));
			}

			@Override
			public void onFailure(int statusCode) {
				EventBus.getDefault().post(new MaterialReturnDetailEvent(111, statusCode));
			}
		});
		// The task runs on a thread pool, and its listener only posts events, which onEvent then
		// handles on the main thread.
		task.executeOnExecutor(Executors.newCachedThreadPool());
	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(MaterialReturnDetailEvent event) {
		// Type 110 comes from the task's success callback and 111 from its failure callback with
		// the status code; any other type is ignored.
		switch (event.getEventType()) {
		case 110:
			onPostSuccess();
			break;		
		case 111:
			showPostError(event.getStatusCode());
			break;
		default:
			break;
		}
	}
		

	/**
	 * Status code 0 shows the no-network toast, and any other code shows the server-error toast.
	 */
	private void showPostError(int statusCode) {
		progressDialog.dismiss();
		if (statusCode == 0) {
			ToastHelper.showResourceToastDefault(getApplicationContext(), R.string.no_network_tip);
		} else {
			ToastHelper.showResourceToastDefault(getApplicationContext(), R.string.server_error);
		}
	}
	
	/**
	 * Posts MaterialDetailEvent with type 20 on the default bus before the screen closes.
	 */
	private void onPostSuccess(){
		progressDialog.dismiss();
		ToastHelper.showToastDefault(getApplicationContext(), getString(R.string.post_success));
		EventBus.getDefault().post(new MaterialDetailEvent(20));		
		PageNavigator.finishActivitySlide(MaterialReturnDetailActivity.this);
		
	}
}
