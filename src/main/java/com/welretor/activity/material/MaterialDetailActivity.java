/*
 * Shows one material request as a detail screen: its apply, stock-out and return bills are tied
 * together by one relation id and read from the local MaterialManager store. initData picks the
 * starting bill from the intent extras, works out the relation id, loads the other two bills by
 * that key and builds the screen with refreshBills. Each button and the title scan icon branch on
 * the current bill statuses: they open the stock-out or return screens, start a QR scan, or show
 * the reject and cancel dialogs. Results come back through onActivityResult and through
 * MaterialDetailEvent on EventBus. Both paths update the local records, post list-fragment events
 * and rebuild the cards. The EventBus registration made in initData is removed in onDestroy.
 */
package com.welretor.activity.material;

import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.welretor.EwinApplication;
import com.welretor.R;
import com.welretor.activity.common.BaseDetailActivity;
import com.welretor.activity.common.ScanActivity;
import com.welretor.activity.inspection.InspectionMissionDetailActivity;
import com.welretor.activity.keepwatch.KeepWatchMissionDetailActivity;
import com.welretor.activity.maintenance.MaintenanceMissionDetailActivity;
import com.welretor.activity.malfunction.MalfunctionProcessActivity;
import com.welretor.adapter.MaterialCirculationAdapter;
import com.welretor.bean.MissionParticipant;
import com.welretor.dao.MaintenanceMaterialRelation;
import com.welretor.dao.MaterialApply;
import com.welretor.dao.MaterialCirculationInfo;
import com.welretor.dao.MaterialReceipient;
import com.welretor.dao.MaterialReturn;
import com.welretor.dao.Reply;
import com.welretor.dao.User;
import com.welretor.event.MaterialApplyFragmentEvent;
import com.welretor.event.MaterialDetailEvent;
import com.welretor.event.MaterialReturnFragmentEvent;
import com.welretor.event.MaterialStockOutFragmentEvent;
import com.welretor.manager.MaterialManager;
import com.welretor.manager.ReplyManager;
import com.welretor.manager.UserManager;
import com.welretor.util.DateUtils;
import com.welretor.util.MaterialRequests;
import com.welretor.util.PageNavigator;
import com.welretor.util.PictureViewUtil;
import com.welretor.util.ProgressDialogUtil;
import com.welretor.util.SharedPreferencesUtil;
import com.welretor.util.StringUtils;
import com.welretor.view.CommonTitleView;
import com.welretor.view.CustomListView;
import com.welretor.view.NoScrollGridView;
import com.welretor.view.ToastHelper;
import com.welretor.view.dialog.ConfirmDialog;
import com.welretor.view.dialog.EditTextConfirmDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Fills in the BaseDetailActivity hooks: relation id and type, reply, participant and share
 * switches, share text, and the reply views found by id. The base class shows replies,
 * participants and sharing from these values, and this class manages the bill cards and bill
 * actions.
 */
public class MaterialDetailActivity extends BaseDetailActivity{

	private PullToRefreshScrollView scrollView;
	private CustomListView infoList;
	/**
	 * The key that links the apply, stock-out, return, circulation list, participants and replies.
	 * It stays 0 when no bill could be loaded, and refreshData and queryMaterialBill then return
	 * without contacting the server.
	 */
	private long relationId;
	private long applyId;
	/**
	 * Read from "material_bill_type". The values 11, 12 and 13 choose which id extra loads the
	 * starting bill. Any other value, including the default 0, reads "material_relation_id"
	 * directly.
	 */
	private int billType;
	private long stockOutId;
	private long returnId;
	private Button stockOutButton,cancelButton;
	private MaterialCirculationAdapter circulationAdapter;

	/**
	 * Read from "is_show_button", default true. When false, refreshButtons hides every action
	 * button and the scan icon, replies and participants are disabled, and taps on the associated
	 * mission do nothing.
	 */
	private boolean showButton ;
	private MaterialApply apply;
	private MaterialReceipient stockOut;
	private MaterialReturn materialReturn;
	/**
	 * Stays null when the signed-in user is not found. refreshButtons compares it against
	 * participant lists with contains, so it depends on MissionParticipant equality.
	 */
	private MissionParticipant currentUser;
	private LinearLayout billList;
	private CommonTitleView titleView;
	private ProgressDialogUtil loadingDialog;
	private TextView associatedMissionText;
	private MaintenanceMaterialRelation maintenanceRelation;
	private LinearLayout associatedMissionContainer;
	private RelativeLayout associatedMissionLayout;
	/**
	 * The two scan codes return QR text that onActivityResult parses. The two detail codes make
	 * onActivityResult reload bills from the store when the result is RESULT_OK.
	 */
	private final int REQUEST_SCAN_STOCK_OUT = 233;
	private final int REQUEST_SCAN_RETURN = 234;
	private final int REQUEST_STOCK_OUT_DETAIL = 225;
	private final int REQUEST_RETURN_DETAIL = 226;
	private View infoLayout;
	/**
	 * Preference key that stores the time of the last successful server load for this relation.
	 * refreshData builds it, and queryMaterialBill's onSuccess writes the current time under it.
	 */
	private String lastRefreshKey;
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the register call in initData so that event deliveries stop once the screen
		// is gone.
		EventBus.getDefault().unregister(this);
	}

	@Override
	protected void refreshContent() {

	}
	@Override
	protected void initData() {
		initWeChatApi();
		setContentView(R.layout.activity_material_details);
		// Registers before any bill is loaded, so a MaterialDetailEvent posted while this screen
		// is open reaches onEvent on the main thread.
		EventBus.getDefault().register(this);
		loadingDialog = new ProgressDialogUtil(this);
		showButton = getIntent().getBooleanExtra("is_show_button", true);
		billType = getIntent().getIntExtra("material_bill_type", 0);
		User user = UserManager.getInstance().findUser(EwinApplication.getUserUniqueId());
		if (user != null){
			// The two false flags are passed as they stand; this object is only used for the
			// participant contains checks.
			currentUser = new MissionParticipant(user, false, false);
		}
		// These two calls only bind views and listeners. They must run after
		// setContentView and before any refresh that touches those views.
		initTitle();
		initViews();

		if (billType == 11){
			applyId = getIntent().getLongExtra("apply_id", 0);
			apply = MaterialManager.getInstance().getApply(applyId);
			if (apply == null) {
				ToastHelper.showResourceToastDefault(getApplicationContext(), R.string.query_material_apply_error);
				// Finishing here does not return. The code below still runs with relationId 0, so
				// getRelation and refreshBills are called with that value.
				PageNavigator.finishActivitySlide(MaterialDetailActivity.this);
			}else {
				relationId = apply.getMaterialRelationId();
				// The sibling bills are looked up by relation key, not by their own ids, so a
				// missing stock-out or return simply leaves that field null and its card hidden.
				stockOut = MaterialManager.getInstance().getReceiptByKey(relationId);
				materialReturn = MaterialManager.getInstance().getReturnByKey(relationId);
				if(relationId != 0){
					refreshData(false);
				}
			}
		}else if (billType == 12){
			stockOutId = getIntent().getLongExtra("stock_out_id", 0);
			stockOut = MaterialManager.getInstance().getReceipt(stockOutId);
			if (stockOut == null) {
				ToastHelper.showResourceToastDefault(getApplicationContext(), R.string.query_material_stock_out_error);
				PageNavigator.finishActivitySlide(MaterialDetailActivity.this);
			}else {
				relationId = stockOut.getMaterialRelationId();
				apply = MaterialManager.getInstance().getApplyByKey(relationId);
				materialReturn = MaterialManager.getInstance().getReturnByKey(relationId);
				if(relationId != 0){
					refreshData(false);
				}
			}
		}else if (billType == 13){
			returnId = getIntent().getLongExtra("return_id", 0);
			materialReturn = MaterialManager.getInstance().getReturn(returnId);
			if (materialReturn == null) {
				ToastHelper.showResourceToastDefault(getApplicationContext(), R.string.query_material_return_error);
				PageNavigator.finishActivitySlide(MaterialDetailActivity.this);
			}else {
				relationId = materialReturn.getMaterialRelationId();
				apply = MaterialManager.getInstance().getApplyByKey(relationId);
				stockOut = MaterialManager.getInstance().getReceiptByKey(relationId);
				if(relationId != 0){
					refreshData(false);
				}
			}
		}else {
			// Fallback for any other bill type: the relation id comes straight from the intent,
			// and all three bills are read by that key.
			relationId = getIntent().getLongExtra("material_relation_id",0);
			if(relationId == 0){
				ToastHelper.showToastDefault(getApplicationContext(), getString(R.string.query_error));
				PageNavigator.finishActivitySlide(this);
			}else {
				apply = MaterialManager.getInstance().getApplyByKey(relationId);
				stockOut = MaterialManager.getInstance().getReceiptByKey(relationId);
				materialReturn = MaterialManager.getInstance().getReturnByKey(relationId);
				refreshData(false);
			}
		}
		// Runs after every branch, so the cards, buttons and associated mission first appear from
		// local data. The server reload started by refreshData is posted 500 ms later and rebuilds
		// them when it completes.
		maintenanceRelation = MaterialManager.getInstance().getRelation(relationId);
		refreshBills();
	}

	@Override
	protected String getBuildingId() {
		// Building id comes from the first bill present, in the order apply, stock-out, return.
		// With none loaded an empty string is returned.
		if(apply != null){
			return apply.getBuildingId();
		}else if(stockOut != null){
			return stockOut.getBuildingId();
		}else if(materialReturn != null){
			return materialReturn.getBuildingId();
		}
		return "";
	}

	@Override
	protected View getContentView() {
		return findViewById(R.id.reply_top);
	}

	@Override
	protected View getHeaderView() {
		return findViewById(R.id.reply_rl);
	}

	@Override
	protected List<Reply> getReplies() {
		// Replies are listed under the relation id and type 14, the same pair getRelationType and
		// getRelationId give the base class.
		return ReplyManager.getInstance().listReplies(getRelationId(), 14);
	}
	@Override
	protected int getRelationType() {
		return 14;
	}

	@Override
	protected long getRelationId() {
		return relationId;
	}

	@Override
	protected boolean isReplyEnabled() {
		// Reply and participant editing both follow showButton, so a read-only entry also disables
		// those base-class features.
		return showButton;
	}

	@Override
	protected boolean isShareEnabled() {
		return true;
	}

	@Override
	protected Integer getMaintenanceTypeId() {
		return null;
	}

	@Override
	protected boolean isMaterialEnabled() {
		return false;
	}

	@Override
	protected void onReplyAdded(Reply reply) {
		// Reloads the three bills and tells the list fragments with code 111. The stock-out event
		// is skipped when its status is 0 and the return event when its status is 1, which are
		// statuses for which refreshBills also hides those cards. The apply event carries the
		// field apply, not latestApply.
		MaterialApply latestApply = MaterialManager.getInstance().getApplyByKey(relationId);
		MaterialReceipient latestReceipt = MaterialManager.getInstance().getReceiptByKey(relationId);
		MaterialReturn latestReturn = MaterialManager.getInstance().getReturn(relationId);
		if (latestApply != null){
			EventBus.getDefault().post(new MaterialApplyFragmentEvent(111,apply));
		}
		if (latestReceipt != null && latestReceipt.getStockOutStatus() != 0){
			EventBus.getDefault().post(new MaterialStockOutFragmentEvent(111, latestReceipt));
		}
		if (latestReturn != null && latestReturn.getReturnStatus() != 1){
			EventBus.getDefault().post(new MaterialReturnFragmentEvent(111, latestReturn));
		}
	}

	@Override
	protected void onDeleteSucceeded() {
		// Same reload and notifications as onReplyAdded, but with no status filters: any stock-out
		// or return found is announced.
		MaterialApply latestApply = MaterialManager.getInstance().getApplyByKey(relationId);
		MaterialReceipient latestReceipt = MaterialManager.getInstance().getReceiptByKey(relationId);
		MaterialReturn latestReturn = MaterialManager.getInstance().getReturn(relationId);
		if (latestApply != null){
			EventBus.getDefault().post(new MaterialApplyFragmentEvent(111,apply));
		}
		if (latestReceipt != null){
			EventBus.getDefault().post(new MaterialStockOutFragmentEvent(111, latestReceipt));
		}
		if (latestReturn != null){
			EventBus.getDefault().post(new MaterialReturnFragmentEvent(111, latestReturn));
		}
	}

	@Override
	protected int getMaintenanceType() {
		// Returns the same value as getRelationType, 14.
		return getRelationType();
	}

	@Override
	protected boolean isParticipantEnabled() {
		return showButton;
	}

	@Override
	protected List<MissionParticipant> getParticipants() {
		return MaterialManager.getInstance().loadParticipants(relationId);
	}
	@Override
	protected String getShareTitle() {
		return getString(R.string.material_apply_receipient_detail);
	}
	/**
	 * The %1$d slot takes the relation id; for relationId 57 the path ends in "?nid=57".
	 */
	private String shareUrlFormat = "share/pages/material_detail.html?nid=%1$d";
	@Override
	protected String getShareUrl() {
		return "http://www.facility-share.example/" + String.format(shareUrlFormat, getRelationId());
	}

	@Override
	protected String getShareDescription() {
		String description = "";
		// Only an apply produces a description. A screen with just a stock-out or return shares an
		// empty description.
		if (apply != null) {
			description = String.format(getString(R.string.material_share_des_format), apply.getApplySequence(), MaterialApply.getStatusText(apply.getApplyStatus(), getApplicationContext()), apply.getMaterialNames(getApplicationContext()));
		}
		return description;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Page tracking pairs onPageStart here with onPageEnd in onPause under the same simple
		// class name.
		MobclickAgent.onPageStart(MaterialDetailActivity.class.getSimpleName());
		MobclickAgent.onEvent(getApplicationContext(), "MaterialDetail");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(MaterialDetailActivity.class.getSimpleName());
	}

	private void initTitle() {
		//标题及状态按钮
		titleView = (CommonTitleView) findViewById(R.id.title);
		titleView.setTitleText(R.string.material_detail);
		titleView.setLeftOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PageNavigator.finishActivitySlide(MaterialDetailActivity.this);
			}
		});

		//扫码
		titleView.setRightOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Chooses the scan by the same conditions refreshButtons uses to show this icon:
				// an open apply (apply status 0 and status not -1) scans for stock-out, otherwise
				// a stock-out with status 1 scans for return. In any other state the tap does
				// nothing.
				if (apply != null && apply.getApplyStatus() == 0 && apply.getStatus() != -1) {
					startScanForStockOut();
				}else if (stockOut != null && stockOut.getStockOutStatus() == 1) {
					startScanForReturn();
				}

			}
		});
		titleView.setRightIcon(R.drawable.btn_scan1);
	}

	private void initViews() {
		billList = (LinearLayout) findViewById(R.id.bill_list);
		scrollView = (PullToRefreshScrollView) findViewById(R.id.scroll_view);
		infoList = (CustomListView) findViewById(R.id.info_list);
		infoLayout = findViewById(R.id.info_rl);
		stockOutButton = (Button) findViewById(R.id.stock_out);
		cancelButton = (Button) findViewById(R.id.cancel_apply);
		associatedMissionText = (TextView) findViewById(R.id.associated_mission_tv);
		associatedMissionContainer = (LinearLayout) findViewById(R.id.associated_mission_ll);
		associatedMissionLayout = (RelativeLayout) findViewById(R.id.associated_mission_rl);

		// refreshData never queries the server itself. It calls setRefreshing, and the pull-down
		// callback here then runs queryMaterialBill. Pull-up is not used.
		scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				queryMaterialBill();
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {

			}
		});

		// Branches in the same priority order as refreshButtons, so the action always matches the
		// label set there. For an open apply, the stock-out is prefilled with the apply's creator
		// as receiver and the current user as creator, then opened with type 12. A stock-out with
		// status 1 opens the return with type 13. Status 4 and return status 5 open the read-only
		// detail screens. If the stock-out or return field is null in the first two branches,
		// nothing opens.
		stockOutButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (apply != null && apply.getApplyStatus() == 0 && apply.getStatus() != -1) {

					if (stockOut != null){
						stockOut.setReceiverId(apply.getCreatorId());
						stockOut.setCreatorId(EwinApplication.getUserUniqueId());
						stockOut.setMaterialApply(apply);
						Intent intent = new Intent(MaterialDetailActivity.this,MaterialStockOutOrStockInActivity.class);
						intent.putExtra("material_stock_out",stockOut);
						intent.putExtra("type",12);
						PageNavigator.startActivityForResultSlide(MaterialDetailActivity.this,intent,REQUEST_STOCK_OUT_DETAIL);
					}

				}else if (stockOut != null && stockOut.getStockOutStatus() == 1) {
					if (materialReturn != null){
						materialReturn.setReturnerId(EwinApplication.getUserUniqueId());
						materialReturn.setCreatorId(stockOut.getCreatorId());
						materialReturn.setMaterialStockOut(stockOut);
						Intent intent = new Intent(MaterialDetailActivity.this,MaterialStockOutOrStockInActivity.class);
						intent.putExtra("material_return",materialReturn);
						intent.putExtra("type",13);
						PageNavigator.startActivityForResultSlide(MaterialDetailActivity.this,intent,REQUEST_RETURN_DETAIL);
					}
				}else if(stockOut != null && stockOut.getStockOutStatus() == 4){
					Intent intent = new Intent(MaterialDetailActivity.this,MaterialReceipientDetailActivity.class);
					intent.putExtra("stock_out_id", stockOut.getStockOutId());
					PageNavigator.startActivitySlide(MaterialDetailActivity.this, intent);
				}else if(materialReturn != null && materialReturn.getReturnStatus() == 5){
					Intent intent = new Intent(MaterialDetailActivity.this,MaterialReturnDetailActivity.class);
					intent.putExtra("return_id", materialReturn.getReturnId());
					PageNavigator.startActivitySlide(MaterialDetailActivity.this, intent);
				}
			}
		});

		// Mirrors the stock-out button's branches: an open apply offers cancellation, stock-out
		// status 4 offers reject-consume, and return status 5 offers reject-return. Any other
		// state does nothing.
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (apply != null && apply.getApplyStatus() == 0 && apply.getStatus() != -1) {
					showCancelConfirmDialog();
				}else if (stockOut != null && stockOut.getStockOutStatus() == 4) {
					showRejectConsumeDialog();
				}else if (materialReturn != null && materialReturn.getReturnStatus() == 5){
					showRejectReturnDialog();
				}
			}
		});

		// Opens the linked mission by maintenance type id: 1 opens inspection, 2 and 3 open
		// maintenance, 6 opens keep-watch and 4 opens malfunction. Any other id leaves intent null
		// and nothing opens. CLEAR_TOP with SINGLE_TOP brings an existing instance of the target
		// screen to the front instead of stacking a new one.
		associatedMissionLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (showButton) {
					if(maintenanceRelation == null){
						return;
					}
					Intent intent = null;
					int maintenanceTypeId = maintenanceRelation.getMaintenanceTypeId();
					switch (maintenanceTypeId){
						case 1:
							intent = new Intent(MaterialDetailActivity.this, InspectionMissionDetailActivity.class);
							intent.putExtra("inspection_mission_id", maintenanceRelation.getRelationId());
							break;
						case 2:
						case 3:
							intent = new Intent(MaterialDetailActivity.this, MaintenanceMissionDetailActivity.class);
							intent.putExtra("mission_id", maintenanceRelation.getRelationId());
							break;
						case 6:
							intent = new Intent(MaterialDetailActivity.this, KeepWatchMissionDetailActivity.class);
							intent.putExtra("keep_watch_id", maintenanceRelation.getRelationId());
							break;
						case 4:
							intent = new Intent(MaterialDetailActivity.this, MalfunctionProcessActivity.class);
							intent.putExtra("trouble_id", maintenanceRelation.getRelationId());
							break;
					}
					if(intent != null){
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
						PageNavigator.startActivitySlide(MaterialDetailActivity.this, intent);
					}
				}
			}
		});

	}
	
	private void  refreshBills(){
		// Clears the list first, so repeated refreshes rebuild the cards rather than adding
		// duplicates. Cards are added in the order apply, stock-out, return.
		billList.removeAllViews();
		LinearLayout billItem = null;
		if (apply != null){
			//申请单
			billItem = createApplyItem();
			billList.addView(billItem);
		}
		// The stock-out card is hidden for statuses 0, 3 and -1 and shown for any other status,
		// for example 1, 2 or 4.
		if (stockOut != null && stockOut.getStockOutStatus() != 0 && stockOut != null && stockOut.getStockOutStatus() != 3 && stockOut.getStockOutStatus() != -1) {
			//出库单
			billItem = createStockOutItem();
			billList.addView(billItem);
		}
		// The return card is hidden only for return status 1. Any other status, including 2 and 5,
		// shows it.
		if (materialReturn != null && materialReturn.getReturnStatus() != 1){
			//退库单
			billItem = createReturnItem();
			billList.addView(billItem);
		}

		// Uses the maintenanceRelation field as already loaded. refreshAssociatedMission is the
		// path that reloads it from the store first.
		if (maintenanceRelation != null){
			associatedMissionContainer.setVisibility(View.VISIBLE);
			String missionLabel = MaterialRequests.buildMissionLabel(maintenanceRelation.getMaintenanceTypeId(), maintenanceRelation.getRelationId(), getApplicationContext());
			associatedMissionText.setText(missionLabel);
		}else {
			associatedMissionContainer.setVisibility(View.GONE);
		}

		// Buttons and circulations come last because they read the bill fields set above. The
		// circulation list is loaded fresh from the store.
		refreshButtons();
		refreshCirculations();
	}

	/**
	 * The first matching branch wins, in the order open apply, stock-out status 4, stock-out
	 * status 1, return status 5. For example, an apply with status 1 and a stock-out with status 1
	 * skip the first two branches, so participants see the return button and the scan icon.
	 */
	private void refreshButtons() {
		if (showButton) {
			if (apply != null && apply.getApplyStatus() == 0 && apply.getStatus() != -1) {
				List<MissionParticipant> participants = MaterialManager.getInstance().loadParticipants(relationId);
				// Participant membership controls both the stock-out button and the scan icon.
				// Cancelling is offered separately, only to the apply's creator.
				if (participants.contains(currentUser)) {
					stockOutButton.setVisibility(View.VISIBLE);
					titleView.setRightVisibility(View.VISIBLE);
					stockOutButton.setText(getString(R.string.stock_out1));
				}else {
					stockOutButton.setVisibility(View.GONE);
					titleView.setRightVisibility(View.GONE);
				}
				if (apply.getCreatorId() == EwinApplication.getUserUniqueId()) {
					cancelButton.setVisibility(View.VISIBLE);
					cancelButton.setText(getString(R.string.cancel_apply));
				} else {
					cancelButton.setVisibility(View.GONE);
				}
			}else if(stockOut != null && stockOut.getStockOutStatus() == 4){
				// Only the stock-out's receiver sees confirm-consume and reject-consume. The scan
				// icon is hidden in this state for everyone.
				if (stockOut.getReceiverId() == EwinApplication.getUserUniqueId()){
					cancelButton.setVisibility(View.VISIBLE);
					stockOutButton.setVisibility(View.VISIBLE);
					stockOutButton.setText(getString(R.string.confirm_consume));
					cancelButton.setText(getString(R.string.reject_consume));
				}else {
					cancelButton.setVisibility(View.GONE);
					stockOutButton.setVisibility(View.GONE);
				}
				titleView.setRightVisibility(View.GONE);
			}else if(stockOut != null && stockOut.getStockOutStatus() == 1){
				List<MissionParticipant> participants = MaterialManager.getInstance().loadParticipants(stockOut.getMaterialRelationId());
				cancelButton.setVisibility(View.GONE);
				if (participants.contains(currentUser)) {
					stockOutButton.setVisibility(View.VISIBLE);
					titleView.setRightVisibility(View.VISIBLE);
					stockOutButton.setText(getString(R.string.return1));
				}else {
					stockOutButton.setVisibility(View.GONE);
					titleView.setRightVisibility(View.GONE);
				}
			}else if(materialReturn != null && materialReturn.getReturnStatus() == 5){
				titleView.setRightVisibility(View.GONE);
				// Only the return's creator sees confirm-return and reject-return.
				if (materialReturn.getCreatorId() == EwinApplication.getUserUniqueId()){
					cancelButton.setVisibility(View.VISIBLE);
					stockOutButton.setVisibility(View.VISIBLE);
					stockOutButton.setText(getString(R.string.confirm_return));
					cancelButton.setText(getString(R.string.reject_give_back));
				}else {
					cancelButton.setVisibility(View.GONE);
					stockOutButton.setVisibility(View.GONE);
				}
			}else{
				titleView.setRightVisibility(View.GONE);
				cancelButton.setVisibility(View.GONE);
				stockOutButton.setVisibility(View.GONE);
			}
		} else {
			titleView.setRightVisibility(View.GONE);
			cancelButton.setVisibility(View.GONE);
			stockOutButton.setVisibility(View.GONE);
		}
	}

	/**
	 * With showLoading the spinner is shown and a refresh is always scheduled. Without it,
	 * refreshes are throttled by the stored time: with last 1,000,000 ms and now 1,300,000 ms the
	 * gap is 300,000, below 600,000, so it returns. With now 1,700,000 the gap is 700,000 and a
	 * refresh is posted.
	 */
	private void refreshData(boolean showLoading) {
		if (showLoading) {
			loadingDialog.show(R.string.loading);
		}
		if(showLoading) {
			// The 500 ms delay posts setRefreshing to the view's message queue, so it runs after
			// the current layout pass.
			scrollView.postDelayed(new Runnable() {
				@Override
				public void run() {
					scrollView.setRefreshing();
				}
			}, 500);
		}else {
				long now = System.currentTimeMillis();
				if(relationId == 0){
					return;
				}
				// Key is the simple name of MalfunctionProcessActivity followed by the relation
				// id. It is stored under the account company key, so each account keeps its own
				// times.
				lastRefreshKey = MalfunctionProcessActivity.class.getSimpleName() + relationId;
				long last = SharedPreferencesUtil.getLong(getApplicationContext(), lastRefreshKey, EwinApplication.getAccountCompanyKey());
				long betweenTime = now - last;
				// reload from the server at most once every ten minutes
				if (betweenTime < 600000) {
					return;
				}
			scrollView.postDelayed(new Runnable() {
				@Override
				public void run() {
					scrollView.setRefreshing();
				}
			}, 500);
		}
	}

	private void queryMaterialBill(){
		if(relationId == 0){
			return;
		}
		// On success the load time is stamped, all three bills are reloaded from the store, the
		// base content view is rebound, and cards, buttons and circulations are rebuilt before the
		// spinner and pull indicator are closed.
		MaterialRequests.queryMaterialBill(relationId, getApplicationContext(), new MaterialRequests.BillCallback() {
			@Override
			public void onSuccess() {
				SharedPreferencesUtil.putLong(getApplicationContext(), lastRefreshKey, System.currentTimeMillis(), EwinApplication.getAccountCompanyKey());
				apply = MaterialManager.getInstance().getApplyByKey(relationId);
				stockOut = MaterialManager.getInstance().getReceiptByKey(relationId);
				materialReturn = MaterialManager.getInstance().getReturnByKey(relationId);
				// Passes the reply_top view from getContentView back to the base class so its
				// bound content shows the reloaded data.
				bindViews(getContentView());
				refreshBills();
				if(loadingDialog != null) {
					loadingDialog.dismiss();
				}
				scrollView.onRefreshComplete();
			}

			@Override
			public void onNetworkError() {
				// The failure toast appears only when the loading dialog exists, which is true for
				// any call made after initData.
				if(loadingDialog != null){
					ToastHelper.showResourceToastDefault(getApplicationContext(), R.string.no_network_tip);
					loadingDialog.dismiss();
				}
				// The pull indicator is closed 200 ms later through the view's queue, not directly
				// inside the callback.
				scrollView.postDelayed(new Runnable() {
					@Override
					public void run() {
						scrollView.onRefreshComplete();
					}
				}, 200);
			}

			@Override
			public void onFailure(int errorCode, String errorMessage) {
				if(loadingDialog != null){
					ToastHelper.showToastDefault(getApplicationContext(), getString(R.string.query_error));
					loadingDialog.dismiss();
				}
				scrollView.postDelayed(new Runnable() {
					@Override
					public void run() {
						scrollView.onRefreshComplete();
					}
				}, 200);
			}
		});
	}

	/**
	 * The adapter is created once and then given new lists. In both cases the scroll view returns
	 * to the top. A null or empty list hides the whole circulation section.
	 */
	private void refreshCirculations() {
		List<MaterialCirculationInfo> circulations = MaterialManager.getInstance().loadCirculations(relationId);
		if (circulations != null && circulations.size() > 0) {
			infoLayout.setVisibility(View.VISIBLE);
			if (circulationAdapter == null) {
				circulationAdapter = new MaterialCirculationAdapter(circulations, this);
				infoList.setAdapter(circulationAdapter);
				ScrollView view = scrollView.getRefreshableView();
				view.smoothScrollTo(0, 0);
			} else {
				circulationAdapter.setCirculations(circulations);
				ScrollView view = scrollView.getRefreshableView();
				view.smoothScrollTo(0, 0);
			}
		} else {
			infoLayout.setVisibility(View.GONE);
		}
	}

	private LinearLayout createReturnItem(){
		// Inflated with no parent, then added to billList by refreshBills.
		LinearLayout returnItem = (LinearLayout)LayoutInflater.from(getApplication()).inflate(R.layout.activity_material_details_return_item,null);
		TextView creator = (TextView)returnItem.findViewById(R.id.creator);
		TextView creatorTime = (TextView)returnItem.findViewById(R.id.create_time);
		TextView applySequence = (TextView)returnItem.findViewById(R.id.apply_bills_sequence);
		TextView returnSequence = (TextView)returnItem.findViewById(R.id.link_sequence);
		TextView returnerName = (TextView)returnItem.findViewById(R.id.recipient);
		TextView status = (TextView)returnItem.findViewById(R.id.status);
		TextView note = (TextView)returnItem.findViewById(R.id.note);
		NoScrollGridView picturesGrid = (NoScrollGridView) returnItem.findViewById(R.id.pictures_grid);
		note.setText(StringUtils.isEmpty(materialReturn.getNote())?getString(R.string.none):materialReturn.getNote());
		// The status marker is shown only for return status 5. Otherwise it keeps the layout's
		// default visibility.
		if (materialReturn.getReturnStatus() == 5){
			status.setVisibility(View.VISIBLE);
		}
		// The creator field shows the user behind getReturnerId, and the recipient field below
		// shows the user behind getCreatorId. A user missing from the store shows the unknown-user
		// text.
		User userCreator = UserManager.getInstance().findUser(materialReturn.getReturnerId());
		creator.setText(userCreator == null ? getString(R.string.unknown_user) : userCreator.getUserName());
		if(materialReturn.getReturnTime() == null){
			creatorTime.setText(getString(R.string.none));
		}else {
			creatorTime.setText(DateUtils.formatShortTime(materialReturn.getReturnTime().getTime()));
		}
		applySequence.setText(materialReturn.getReturnSequence());
		returnSequence.setText(materialReturn.getLinkSequence());
		User userReturner = UserManager.getInstance().findUser(materialReturn.getCreatorId());
		returnerName.setText(userReturner == null?getString(R.string.unknown_user):userReturner.getUserName());
		TextView materialDetailsTitle = (TextView)returnItem.findViewById(R.id.material_detail_title);
		TextView materialDetailsList = (TextView)returnItem.findViewById(R.id.material_detail_list);
		// setFlags replaces every paint flag, so anti-aliasing has to be turned back on after the
		// underline is set.
		materialDetailsList.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);//下划线
		materialDetailsList.getPaint().setAntiAlias(true);//抗锯齿
		// The title count and name list come from separate sources.
		setMaterialCount(materialDetailsTitle,materialDetailsList,materialReturn.getMaterialNames(getApplicationContext()),MaterialManager.getInstance().countReturnDetails(materialReturn.getReturnId()));
		materialDetailsList.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MaterialDetailActivity.this, MaterialReturnDetailForTransparentActivity.class);
				intent.putExtra("return_id",materialReturn.getReturnId());
				PageNavigator.startActivityWithTransition(MaterialDetailActivity.this, intent, R.anim.zoomin, R.anim.zoomout);
			}
		});

		// Binds the return's pictures into the non-scrolling grid, with this activity as context.
		PictureViewUtil.bindNoScrollGrid(materialReturn.getPictureList(), picturesGrid, MaterialDetailActivity.this);
		return returnItem;
	}

	/**
	 * Builds the stock-out card. The creator field shows the receiver, the recipient field shows
	 * the creator, and a missing time or sequence shows the "none" text.
	 */
	private LinearLayout createStockOutItem() {
		LinearLayout stockOutItem = (LinearLayout)LayoutInflater.from(getApplication()).inflate(R.layout.activity_material_details_stock_out_item,null);
		TextView creator = (TextView)stockOutItem.findViewById(R.id.creator);
		TextView creatorTime = (TextView)stockOutItem.findViewById(R.id.create_time);
		TextView applySequence = (TextView)stockOutItem.findViewById(R.id.apply_bills_sequence);
		TextView returnSequence = (TextView)stockOutItem.findViewById(R.id.link_sequence);
		TextView returnerName = (TextView)stockOutItem.findViewById(R.id.recipient);
		TextView status = (TextView)stockOutItem.findViewById(R.id.status);
		TextView note = (TextView)stockOutItem.findViewById(R.id.note);
		NoScrollGridView picturesGrid = (NoScrollGridView) stockOutItem.findViewById(R.id.pictures_grid);
		note.setText(StringUtils.isEmpty(stockOut.getNote())?getString(R.string.none):stockOut.getNote());
		User user = UserManager.getInstance().findUser(stockOut.getReceiverId());
		creator.setText(user == null ? getString(R.string.unknown_user) : user.getUserName());
		if(stockOut.getStockOutTime() == null){
			creatorTime.setText(getString(R.string.none));
		}else {
			creatorTime.setText(DateUtils.formatShortTime(stockOut.getStockOutTime().getTime()));
		}
		// The status marker is shown only for stock-out status 4.
		if (stockOut.getStockOutStatus() == 4){
			status.setVisibility(View.VISIBLE);
		}
		applySequence.setText(StringUtils.isEmpty(stockOut.getStockOutSequence())?getString(R.string.none):stockOut.getStockOutSequence());
		returnSequence.setText(StringUtils.isEmpty(stockOut.getLinkSequence())?getString(R.string.none):stockOut.getLinkSequence());


		User userReceipient = UserManager.getInstance().findUser(stockOut.getCreatorId());
		returnerName.setText(userReceipient == null?getString(R.string.unknown_user):userReceipient.getUserName());

		TextView materialDetailsTitle = (TextView)stockOutItem.findViewById(R.id.material_detail_title);
		TextView materialDetailsList = (TextView)stockOutItem.findViewById(R.id.material_detail_list);
		materialDetailsList.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);//下划线
		materialDetailsList.getPaint().setAntiAlias(true);//抗锯齿
		setMaterialCount(materialDetailsTitle,materialDetailsList,stockOut.getMaterialNames(getApplicationContext()),MaterialManager.getInstance().countReceiptDetails(stockOut.getStockOutId()));
		materialDetailsList.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MaterialDetailActivity.this, MaterialReceipientDetailForTransparentActivity.class);
				intent.putExtra("stock_out_id",stockOut.getStockOutId());
				PageNavigator.startActivityWithTransition(MaterialDetailActivity.this, intent, R.anim.zoomin, R.anim.zoomout);
			}
		});
		PictureViewUtil.bindNoScrollGrid(stockOut.getPictureList(), picturesGrid, MaterialDetailActivity.this);
		return stockOutItem;
	}

	/**
	 * Builds the apply card, which has no status marker or picture grid. getApplyTime is formatted
	 * with no null fallback, so the apply must carry a time.
	 */
	private LinearLayout createApplyItem() {
		LinearLayout applyItem = (LinearLayout)LayoutInflater.from(getApplication()).inflate(R.layout.activity_material_details_item,null);
		TextView creator = (TextView)applyItem.findViewById(R.id.creator);
		TextView creatorTime = (TextView)applyItem.findViewById(R.id.create_time);
		TextView applySequence = (TextView)applyItem.findViewById(R.id.apply_bills_sequence);
		TextView returnSequence = (TextView)applyItem.findViewById(R.id.link_sequence);
		TextView returnerName = (TextView)applyItem.findViewById(R.id.recipient);
		TextView note = (TextView)applyItem.findViewById(R.id.note);
		note.setText(StringUtils.isEmpty(apply.getNote())?getString(R.string.none):apply.getNote());
		User user = UserManager.getInstance().findUser(apply.getCreatorId());
		creator.setText(user == null ? getString(R.string.unknown_user) : user.getUserName());
		creatorTime.setText(DateUtils.formatShortTime(apply.getApplyTime().getTime()));
		applySequence.setText(apply.getApplySequence());
		returnSequence.setText(apply.getLinkSequence());

		// Recipient names come from the apply itself rather than a single user lookup.
		returnerName.setText(apply.getRecipientsNames(MaterialDetailActivity.this));
		TextView materialDetailsTitle = (TextView)applyItem.findViewById(R.id.material_detail_title);
		TextView materialDetailsList = (TextView)applyItem.findViewById(R.id.material_detail_list);
		materialDetailsList.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);//下划线
		materialDetailsList.getPaint().setAntiAlias(true);//抗锯齿
		setMaterialCount(materialDetailsTitle,materialDetailsList,apply.getMaterialNames(getApplicationContext()),MaterialManager.getInstance().countApplyDetails(apply.getApplyId()));

		materialDetailsList.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MaterialDetailActivity.this, MaterialApplyDetailForTransparentActivity.class);
				intent.putExtra("apply_id",apply.getApplyId());
				PageNavigator.startActivityWithTransition(MaterialDetailActivity.this, intent, R.anim.zoomin, R.anim.zoomout);
			}
		});
		return applyItem;
	}

	private void setMaterialCount( TextView materialCount, TextView materialName,String  materialStr,int materialNum){
		// Locale.CHINA fixes how the count is formatted whatever the device locale; a count of 3
		// fills the format's integer slot with "3".
		materialCount.setText(String.format(Locale.CHINA, getString(R.string.material_count_format), materialNum));
		materialName.setText(materialStr);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Parses the scanned stock-out QR. For example, "B1,42,1001,x,material_stock_out,57" gives
		// building "B1", creator 42, apply id 1001 and relation 57. Field 3 is not read. Fewer
		// than six fields or a non-numeric id throws, and the catch shows the parse-error toast.
		if (requestCode == REQUEST_SCAN_STOCK_OUT && resultCode == RESULT_OK){
			String qrcodeStr = data.getStringExtra("qrcode");
			// comma separated: building id, creator id, bill id, -, bill type, relation id
			String[] billStrs = qrcodeStr.split(",");
			try {
				String buildingId = billStrs[0];
				long creatorId = Long.parseLong(billStrs[1]);
				long applyId = Long.parseLong(billStrs[2]);
				String billName = billStrs[4];
				long billRelationId = Long.parseLong(billStrs[5]);
				if (!billName.equals("material_stock_out")) {
					ToastHelper.showToastDefault(getApplicationContext(), getString(R.string.no_material_stock_out_qrcode));
				}
				// The scanned bill id must equal the loaded apply's id; otherwise only a mismatch
				// toast is shown.
				if(applyId == apply.getApplyId()){
					confirmStockOut(buildingId, creatorId, billRelationId);
				}else {
					ToastHelper.showToastDefault(getApplicationContext(), getString(R.string.material_apply_qrcode_mismatching));
				}
			}catch (Exception e){
				e.printStackTrace();
				ToastHelper.showToastDefault(getApplicationContext(), getString(R.string.qrcode_parse_error));
			}
		}else if (requestCode == REQUEST_SCAN_RETURN && resultCode == RESULT_OK){
			String qrcodeStr = data.getStringExtra("qrcode");
			// Same six-field layout as the stock-out scan, but field 2 holds a stock-out id, which
			// is compared with the loaded stock-out's id.
			String[] billStrs = qrcodeStr.split(",");
			try {
				String buildingId = billStrs[0];
				long creatorId = Long.parseLong(billStrs[1]);
				long stockOutId = Long.parseLong(billStrs[2]);
				String billName = billStrs[4];
				long billRelationId = Long.parseLong(billStrs[5]);
				if (!billName.equals("material_return")) {
					ToastHelper.showToastDefault(getApplicationContext(), getString(R.string.no_material_return_qrcode));
				}
				if(stockOutId == stockOut.getStockOutId()){
					confirmReturn(buildingId, creatorId, billRelationId);
				}else {
					ToastHelper.showToastDefault(getApplicationContext(), getString(R.string.material_stock_out_qrcode_mismatching));
				}
			}catch (Exception e){
				e.printStackTrace();
				ToastHelper.showToastDefault(getApplicationContext(), getString(R.string.qrcode_parse_error));
			}
		}else if (requestCode == REQUEST_STOCK_OUT_DETAIL && resultCode == RESULT_OK){
			// Reloads only the apply and stock-out, then notifies the lists (apply with 111,
			// stock-out with 110). If the stock-out now has status 1, event 18 is posted, which
			// this screen's own onEvent turns into refreshData(true) for a server reload.
			apply = MaterialManager.getInstance().getApplyByKey(relationId);
			stockOut = MaterialManager.getInstance().getReceiptByKey(relationId);
			EventBus.getDefault().post(new MaterialApplyFragmentEvent(111,apply));
			EventBus.getDefault().post(new MaterialStockOutFragmentEvent(110,stockOut));
			if(stockOut.getStockOutStatus() == 1){
				EventBus.getDefault().post(new MaterialDetailEvent(18));
			}
			refreshBills();
		}else if(requestCode == REQUEST_RETURN_DETAIL && resultCode == RESULT_OK){
			// Reloads all three bills. The apply event is posted only when an apply exists, while
			// the stock-out and return events are posted unconditionally.
			apply = MaterialManager.getInstance().getApplyByKey(relationId);
			stockOut = MaterialManager.getInstance().getReceiptByKey(relationId);
			materialReturn = MaterialManager.getInstance().getReturnByKey(relationId);
			if (apply != null){
				EventBus.getDefault().post(new MaterialApplyFragmentEvent(111,apply));
			}
			EventBus.getDefault().post(new MaterialStockOutFragmentEvent(111,stockOut));
			EventBus.getDefault().post(new MaterialReturnFragmentEvent(110,materialReturn));
			refreshBills();
		}
	}

	private void showRejectConsumeDialog(){
		// Confirming passes the typed note to rejectConsume. Cancelling does nothing.
		EditTextConfirmDialog dialog = new EditTextConfirmDialog(MaterialDetailActivity.this, R.style.listview_AlertDialog_style, new EditTextConfirmDialog.EditTextListener() {
			@Override
			public void onConfirm(String value) {
				rejectConsume(value);
			}

			@Override
			public void onCancel() {
			}
		}, 100);
		dialog.setTitle(getString(R.string.reject_consume));
		dialog.setHint(getString(R.string.please_input_reject_consume_note));
		dialog.show();
	}

	private void showRejectReturnDialog(){
		// Confirming passes the typed note to rejectReturn. Cancelling does nothing.
		EditTextConfirmDialog dialog = new EditTextConfirmDialog(MaterialDetailActivity.this, R.style.listview_AlertDialog_style, new EditTextConfirmDialog.EditTextListener() {
			@Override
			public void onConfirm(String value) {
				rejectReturn(value);
			}

			@Override
			public void onCancel() {
			}
		}, 100);
		dialog.setTitle(getString(R.string.reject_give_back));
		dialog.setHint(getString(R.string.please_input_reject_give_back_note));
		dialog.show();
	}

	private void showCancelConfirmDialog(){
		// Only a confirm triggers cancelApply. The dialog can be dismissed with back or by
		// touching outside.
		ConfirmDialog confirmDialog = new ConfirmDialog(MaterialDetailActivity.this,
				R.style.listview_AlertDialog_style, new ConfirmDialog.ConfirmListener() {
			@Override
			public void onConfirm(Object object) {
				cancelApply();
			}

			@Override
			public void onCancel() {

			}
		});
		confirmDialog.setMessage(getString(R.string.is_cancel_apply));
		confirmDialog.setCancelable(true);
		confirmDialog.setCanceledOnTouchOutside(true);
		confirmDialog.show();
	}

	private void rejectReturn(final String value){
		loadingDialog.show(getString(R.string.posting));
		// The server call changes no local state itself. On success it posts event 22 with the
		// note, and onEvent turns that into the local update in onReturnRejected. Failure code 0
		// shows the network tip, and any other code shows the server-error toast.
		MaterialRequests.rejectGiveBack(materialReturn.getReturnId(), value, new MaterialRequests.SimpleCallback() {
			@Override
			public void onSuccess() {
				loadingDialog.dismiss();
				ToastHelper.showToastDefault(getApplicationContext(),getString(R.string.post_success));
				EventBus.getDefault().post(new MaterialDetailEvent(22,value));
			}

			@Override
			public void onFailure(int code) {
				loadingDialog.dismiss();
				if(code == 0){
					ToastHelper.showResourceToastDefault(getApplicationContext(), R.string.no_network_tip);
				}else{
					ToastHelper.showResourceToastDefault(getApplicationContext(), R.string.server_error);
				}
			}
		});
	}

	private void rejectConsume(final String value){
		loadingDialog.show(getString(R.string.posting));
		// Same pattern as rejectReturn: success posts event 21 with the note, which onEvent routes
		// to onConsumeRejected for the local update.
		MaterialRequests.rejectConsume(stockOut.getStockOutId(), value, new MaterialRequests.SimpleCallback() {
			@Override
			public void onSuccess() {
				loadingDialog.dismiss();
				ToastHelper.showToastDefault(getApplicationContext(),getString(R.string.post_success));
				EventBus.getDefault().post(new MaterialDetailEvent(21,value));

			}

			@Override
			public void onFailure(int code) {
				loadingDialog.dismiss();
				if(code == 0){
					ToastHelper.showResourceToastDefault(getApplicationContext(), R.string.no_network_tip);
				}else{
					ToastHelper.showResourceToastDefault(getApplicationContext(), R.string.server_error);
				}
			}
		});

	}

	private void cancelApply(){
		loadingDialog.show(getString(R.string.canceling_apply));
		MaterialRequests.cancelApply(apply.getApplyId(), new MaterialRequests.SimpleCallback() {
			@Override
			public void onSuccess() {
                loadingDialog.dismiss();
                ToastHelper.showToastDefault(getApplicationContext(),getString(R.string.cancel_succeed));
                // The buttons are hidden at once. refreshBills below then recomputes them from the
                // updated statuses.
                titleView.setRightVisibility(View.GONE);
                cancelButton.setVisibility(View.GONE);
                stockOutButton.setVisibility(View.GONE);
                // The apply is marked cancelled and unread locally, then passed to saveApplyWithDetails.
                // The circulation entry and fragment event reuse the same object afterwards.
                apply.setStatus(-1);
                apply.setApplyStatus(-1);
                apply.setReadStatus(0); //标记未读
                MaterialManager.getInstance().saveApplyWithDetails(apply);
				// Adds a circulation entry with action code 6 and an empty note for this apply's
				// relation.
				MaterialRequests.addCirculationInfo(apply.getMaterialRelationId(),6,"",0);
                EventBus.getDefault().post(new MaterialApplyFragmentEvent(111,apply));
                refreshBills();
			}

			@Override
			public void onFailure(int code) {
				loadingDialog.dismiss();
                // Codes 406 and 400 have their own messages, 0 shows the network tip, and anything
                // else shows the generic cancel failure.
                if(code == 406){
                    ToastHelper.showToastDefault(getApplicationContext(), getString(R.string.cancel_apply_failed_406));
                }else if(code == 400){
                    ToastHelper.showToastDefault(getApplicationContext(), getString(R.string.cancel_apply_failed_400));
                }else if(code == 0){
                    ToastHelper.showResourceToastDefault(getApplicationContext(), R.string.no_network_tip);
                }else{
                    ToastHelper.showToastDefault(getApplicationContext(), getString(R.string.cancel_failed));
                }
			}
		});
	}
	private void startScanForStockOut() {
		Intent intent = new Intent(MaterialDetailActivity.this,ScanActivity.class);
		// Both scans pass type 11 to ScanActivity. The request code alone tells onActivityResult
		// which parser to use.
		intent.putExtra("type", 11);
		PageNavigator.startActivityForResultSlide(MaterialDetailActivity.this, intent, REQUEST_SCAN_STOCK_OUT);
	}
	
	/**
	 * Fetches the bills for the scanned relation from the server, then reads that stock-out from
	 * the store and stamps it with the current time, the current user as receiver and the QR's
	 * creator. It opens the receipt screen in confirm mode with reply and participant adding off,
	 * and the result returns under REQUEST_STOCK_OUT_DETAIL.
	 */
	private void confirmStockOut(final String buildingId,final long creatorId,final long billRelationId) {
		loadingDialog.show(getString(R.string.querying_material_stock_out));
		MaterialRequests.queryMaterialBill(billRelationId, getApplicationContext(), new MaterialRequests.BillCallback() {
			@Override
			public void onSuccess() {
				loadingDialog.dismiss();
				// The stock-out is reloaded by the relation id read from the QR code. The next
				// screen is opened with that reloaded object itself.
				MaterialReceipient material = MaterialManager.getInstance().getReceiptByKey(billRelationId);
				material.setStockOutTime(new Date());
				material.setReceiverId(EwinApplication.getUserUniqueId());
				material.setCreatorId(creatorId);
				Intent intent = new Intent(MaterialDetailActivity.this, MaterialReceipientDetailActivity.class);
				intent.putExtra("material_stock_out", material);
				intent.putExtra("building_id", buildingId);
				intent.putExtra("is_confirm",true);
				intent.putExtra("is_add_reply",false);
				intent.putExtra("is_add_participant",false);
				PageNavigator.startActivityForResultSlide(MaterialDetailActivity.this, intent, REQUEST_STOCK_OUT_DETAIL);
			}

			@Override
			public void onNetworkError() {
				ToastHelper.showResourceToastDefault(getApplicationContext(),R.string.no_network_tip);
				loadingDialog.dismiss();
			}

			@Override
			public void onFailure(int errorCode, String errorMessage) {
				ToastHelper.showToastDefault(getApplicationContext(),getString(R.string.query_material_stock_out_error));
				loadingDialog.dismiss();
			}
		});
	}

	/**
	 * Uses the same scanner type as startScanForStockOut. The result is told apart only by
	 * REQUEST_SCAN_RETURN.
	 */
	private void startScanForReturn() {
		Intent intent = new Intent(MaterialDetailActivity.this,ScanActivity.class);
		intent.putExtra("type", 11);
		PageNavigator.startActivityForResultSlide(MaterialDetailActivity.this, intent, REQUEST_SCAN_RETURN);
	}

	/**
	 * Like confirmStockOut, but the return screen receives only the return id, building id and
	 * confirm flag, not the loaded object. The result returns under REQUEST_RETURN_DETAIL.
	 */
	private void confirmReturn(final String buildingId,final long creatorId,final long billRelationId) {
		loadingDialog.show(getString(R.string.querying_material_return));
		MaterialRequests.queryMaterialBill(billRelationId, getApplicationContext(), new MaterialRequests.BillCallback() {
			@Override
			public void onSuccess() {
				loadingDialog.dismiss();
				MaterialReturn material = MaterialManager.getInstance().getReturnByKey(billRelationId);
				material.setReturnTime(new Date());
				material.setCreatorId(creatorId);
				material.setReturnerId(EwinApplication.getUserUniqueId());

				Intent intent = new Intent(MaterialDetailActivity.this, MaterialReturnDetailActivity.class);
				intent.putExtra("return_id",material.getReturnId());
				intent.putExtra("building_id", buildingId);
				intent.putExtra("is_confirm",true);
				PageNavigator.startActivityForResultSlide(MaterialDetailActivity.this, intent, REQUEST_RETURN_DETAIL);
			}

			@Override
			public void onNetworkError() {
				ToastHelper.showResourceToastDefault(getApplicationContext(),R.string.no_network_tip);
				loadingDialog.dismiss();
			}

			@Override
			public void onFailure(int errorCode, String errorMessage) {
				loadingDialog.dismiss();
				ToastHelper.showToastDefault(getApplicationContext(),getString(R.string.query_material_return_error));
			}
		});
	}

	/**
	 * Sets the apply (if any), the stock-out and the return back to status 1 and saves each, then
	 * records circulation code 9 with the note. Afterwards refreshBills hides the return card, and
	 * participants see the return button again. The stock-out and return fields must be non-null.
	 */
	private void onReturnRejected(String value){
		if (apply != null) {
			apply.setApplyStatus(1);
			MaterialManager.getInstance().saveApplyWithDetails(apply);
			EventBus.getDefault().post(new MaterialApplyFragmentEvent(111, apply));
		}
		stockOut.setStockOutStatus(1);
		MaterialManager.getInstance().saveReceipt(stockOut);

		materialReturn.setReturnStatus(1);
		MaterialManager.getInstance().saveReturn(materialReturn);

		MaterialRequests.addCirculationInfo(relationId,9,value,0);
		refreshBills();
	}

	/**
	 * Sets the apply and the stock-out back to status 0. This hides the stock-out card and reopens
	 * the apply, so stock-out and cancel are offered again. Both fields must be non-null;
	 * circulation code 8 keeps the note.
	 */
	private void onConsumeRejected(String value){
		apply.setApplyStatus(0);
		MaterialManager.getInstance().saveApplyWithDetails(apply);
		EventBus.getDefault().post(new MaterialApplyFragmentEvent(111, apply));
		stockOut.setStockOutStatus(0);
		MaterialManager.getInstance().saveReceipt(stockOut);
		MaterialRequests.addCirculationInfo(relationId,8,value,0);
		refreshBills();
	}

	/**
	 * Marks the apply and the stock-out with status 1, stamps the stock-out time and records
	 * circulation code 3. Event 18 comes last, so the server reload it triggers starts after the
	 * local rebuild.
	 */
	private void onStockOutConfirmed(){
		apply.setApplyStatus(1);
		MaterialManager.getInstance().saveApplyWithDetails(apply);
		EventBus.getDefault().post(new MaterialApplyFragmentEvent(111, apply));
		stockOut.setStockOutStatus(1);
		stockOut.setStockOutTime(new Date());
		MaterialManager.getInstance().saveReceipt(stockOut);
		MaterialRequests.addCirculationInfo(relationId,3,"",0);

		EventBus.getDefault().post(new MaterialStockOutFragmentEvent(110, stockOut));
		refreshBills();
		EventBus.getDefault().post(new MaterialDetailEvent(18));
	}

	/**
	 * Moves all three bills to status 2, stamps the return time and records circulation code 5.
	 * The apply is optional, but the stock-out and return must exist.
	 */
	private void onReturnConfirmed(){
		if (apply != null){
			apply.setApplyStatus(2);
			MaterialManager.getInstance().saveApplyWithDetails(apply);
			EventBus.getDefault().post(new MaterialApplyFragmentEvent(111, apply));
		}
		stockOut.setStockOutStatus(2);
		MaterialManager.getInstance().saveReceipt(stockOut);
		EventBus.getDefault().post(new MaterialStockOutFragmentEvent(111, stockOut));
		materialReturn.setReturnStatus(2);
		materialReturn.setReturnTime(new Date());
		MaterialManager.getInstance().saveReturn(materialReturn);
		EventBus.getDefault().post(new MaterialReturnFragmentEvent(110, materialReturn));
		MaterialRequests.addCirculationInfo(relationId,5,"",0);
		refreshBills();
	}

	/**
	 * Unlike the block in refreshBills, this reloads the relation from the store before updating
	 * the label, so a newly linked mission appears.
	 */
	private void refreshAssociatedMission(){
		maintenanceRelation = MaterialManager.getInstance().getRelation(relationId);
		if (maintenanceRelation != null){
			associatedMissionContainer.setVisibility(View.VISIBLE);
			String missionLabel = MaterialRequests.buildMissionLabel(maintenanceRelation.getMaintenanceTypeId(), maintenanceRelation.getRelationId(), getApplicationContext());
			associatedMissionText.setText(missionLabel);
		}else {
			associatedMissionContainer.setVisibility(View.GONE);
		}
	}

	/**
	 * Delivered on the main thread, so handlers may touch views directly. Event 24 carries a user
	 * id, and the buttons are recomputed only when it is the signed-in user, since their
	 * participant membership decides what refreshButtons shows.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(final MaterialDetailEvent event){
		// The reject callbacks post 22 after rejectGiveBack and 21 after rejectConsume. Here 22
		// goes to onReturnRejected and 21 to onConsumeRejected. Check both ends before renumbering
		// either side.
		switch (event.getEventType()){
			case 22:
				String value = (String) event.getValue();
				onReturnRejected(value);
				break;
			case 21:
				value = (String) event.getValue();
				onConsumeRejected(value);
				break;
			case 19:
				onStockOutConfirmed();
				break;
			case 20:
				onReturnConfirmed();
				break;
			case 23:
				refreshAssociatedMission();
				break;
			case 16:
				// refreshParticipants is inherited from the base class. Events 16 and 24 both
				// reach it.
				refreshParticipants();
                break;
			case 18:
				refreshData(true);
				break;
			case 24:
				refreshParticipants();
				// The value is cast to long, so event 24 must carry a Long; a null or other type
				// would throw here.
				if ((long)event.getValue() == EwinApplication.getUserUniqueId()){
					refreshButtons();
				}
				break;
			default:
		}
	}
}
