/*
 * Shows one material stock-out record and, depending on intent flags and the record's state, lets
 * the current user confirm it. loadData resolves the record from a local id or a serialized extra.
 * fillData then fills the header and the item list and decides which confirm controls appear. With
 * "is_confirm" set, the confirm button calls confirmStockOut directly and returns the updated
 * record as the activity result. Otherwise it asks through a dialog, attaches the picked pictures
 * and runs ConfirmMaterialStockOutTask, whose outcome comes back as EventBus events 110 and 111
 * handled on the main thread. EventBus registration happens in onCreate and is undone in
 * onDestroy.
 */
package com.welretor.activity.material;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welretor.EwinApplication;
import com.welretor.R;
import com.welretor.activity.common.BaseActivity;
import com.welretor.adapter.MaterialReceipientDetailAdapter;
import com.welretor.adapter.PictureGridAdapter;
import com.welretor.callback.StringListener;
import com.welretor.dao.MaterialApply;
import com.welretor.dao.MaterialReceipient;
import com.welretor.dao.Picture;
import com.welretor.dao.User;
import com.welretor.event.MaterialApplyFragmentEvent;
import com.welretor.event.MaterialDetailEvent;
import com.welretor.event.MaterialReceipientDetailEvent;
import com.welretor.manager.MaterialManager;
import com.welretor.manager.UserManager;
import com.welretor.task.ConfirmMaterialStockOutTask;
import com.welretor.util.DateUtils;
import com.welretor.util.MaterialRequests;
import com.welretor.util.PageNavigator;
import com.welretor.util.ProgressDialogUtil;
import com.welretor.util.SharedPreferencesUtil;
import com.welretor.util.StringUtils;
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

public class MaterialReceipientDetailActivity extends BaseActivity {
	private TextView creatorView;
	private TextView createTimeView;
	private TextView applyBillsSequenceView;
	private TextView linkSequenceView;
	private TextView recipientView;
	private CustomListView materialListView;
	private TextView noteView;
	private Button confirmButton;

	/**
	 * fillData and both confirm paths read this without null checks, relying on loadData having
	 * found a record before fillData runs.
	 */
	private MaterialReceipient receipient;
	/**
	 * Non-zero means fillData loads the item rows locally by this id. Zero means the rows carried
	 * inside the serialized record are shown instead.
	 */
	private long stockOutId;
	/**
	 * Used only as an argument to confirmStockOut on the direct confirm path. It is null when the
	 * extra is absent.
	 */
	private String buildingId;
	/**
	 * When true, fillData always shows the confirm button and hides the picture area, and a tap
	 * confirms without a dialog.
	 */
	private boolean isConfirm;
	private ProgressDialogUtil progressDialog;

	private NoScrollGridView pictureGrid;
	private PictureGridAdapter pictureAdapter;
	private TextView pictureCountView;
	private LinearLayout pictureLayout;
	/**
	 * The same list object the picture adapter renders. addPicture and removePicture edit it and
	 * push it back to the adapter, and uploadPicturesAndConfirm turns each path into a Picture.
	 */
	private List<String> picturePaths = new ArrayList<String>();

	protected void initTitleBar() {
		CommonTitleView titleBar = (CommonTitleView) findViewById(R.id.title);
		titleBar.setTitleText(R.string.material_receipient_detail);
		titleBar.setLeftOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				PageNavigator.finishActivitySlide(MaterialReceipientDetailActivity.this);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_material_receipient_details);
		// Without this registration, the 110/111 events posted by the upload task's callbacks
		// would never reach onEvent.
		EventBus.getDefault().register(this);
		// Created before any confirm or reject flow can run, since those show and dismiss this
		// dialog.
		progressDialog = new ProgressDialogUtil(this);
		initTitleBar();
		initViews();
		loadData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(MaterialReceipientDetailActivity.class.getSimpleName());
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(MaterialReceipientDetailActivity.class.getSimpleName());
	}

	protected void loadData() {
		// A non-zero id from the extra wins and the record is looked up locally. With no id, a
		// serialized record is read instead and its own stock-out id is copied into the field.
		stockOutId = getIntent().getLongExtra("stock_out_id", 0);
		if (stockOutId != 0) {
			receipient = MaterialManager.getInstance().getReceipt(stockOutId);
		} else {
			receipient = (MaterialReceipient) getIntent().getSerializableExtra(" material_stock_out");
			if (receipient != null) {
				stockOutId = receipient.getStockOutId();
			}
		}
		// Both values are read before fillData, which uses isConfirm to choose the visible
		// controls.
		buildingId = getIntent().getStringExtra("building_id");
		isConfirm = getIntent().getBooleanExtra("is_confirm", false);
		initViews();
		// Second chance: uses the serialized record, and the rows it carries, when the local
		// lookup by id found nothing.
		if (receipient == null) {
			receipient = (MaterialReceipient) getIntent().getSerializableExtra("material_stock_out");
			stockOutId = 0;
		}
		// With no record from either source, a toast shows and the page slides closed without
		// calling fillData.
		if (receipient == null) {
			ToastHelper.showToastDefault(getApplicationContext(), getString(R.string.query_material_stock_out_error));
			PageNavigator.finishActivitySlide(this);
		} else {
			fillData();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful result for request 2321 is handled. A false flag is stored under this
		// class's simple name, and a non-empty "path" extra becomes a new picture.
		if (requestCode == 2321 && resultCode == RESULT_OK) {
			SharedPreferencesUtil.putBoolean(getApplicationContext(), MaterialReceipientDetailActivity.class.getSimpleName(), false);
			Bundle extras = data.getExtras();
			String picPath = extras.getString("path");
			if (!StringUtils.isEmpty(picPath)) {
				addPicture(picPath);
			}
		}
	}

	private void fillData() {
		// With isConfirm, the button shows but the pictures stay hidden. Otherwise both show only
		// when the status is 4 and the receiver is the signed-in user. For example, status 4 with
		// a different receiver hides both.
		if (isConfirm) {
			confirmButton.setVisibility(View.VISIBLE);
			pictureLayout.setVisibility(View.GONE);
		} else {
			if (receipient.getStockOutStatus() == 4
				&& receipient.getReceiverId() == EwinApplication.getUserUniqueId()) {
				confirmButton.setVisibility(View.VISIBLE);
				pictureLayout.setVisibility(View.VISIBLE);
			} else {
				confirmButton.setVisibility(View.GONE);
				pictureLayout.setVisibility(View.GONE);
			}
		}

		noteView.setText(StringUtils.isEmpty(receipient.getNote()) ? getString(R.string.none)
				: receipient.getNote());
		MaterialReceipientDetailAdapter adapter = new MaterialReceipientDetailAdapter(this);
		materialListView.setAdapter(adapter);

		User user = UserManager.getInstance().findUser(receipient.getCreatorId());
		creatorView.setText(UserUtils.getUserName(user, this));

		// Example: if the local lookup for id 57 succeeds, its rows load for 57. If that lookup
		// returns null, loadData falls back to the serialized record and sets stockOutId to 0, so
		// that record's own details are shown.
		adapter.setDetails(stockOutId != 0 ? MaterialManager.getInstance().loadReceiptDetails(stockOutId)
				: receipient.getDetails());
		if (receipient.getStockOutTime() == null) {
			createTimeView.setText(getString(R.string.none));
		} else {
			createTimeView.setText(DateUtils.formatShortTime(receipient.getStockOutTime().getTime()));
		}
		// Empty sequence strings fall back to the "none" text rather than leaving the field blank.
		applyBillsSequenceView
				.setText(StringUtils.isEmpty(receipient.getStockOutSequence()) ? getString(R.string.none)
						: receipient.getStockOutSequence());
		linkSequenceView
				.setText(StringUtils.isEmpty(receipient.getLinkSequence()) ? getString(R.string.none)
						: receipient.getLinkSequence());
		// The receiver's name is resolved the same way as the creator's, through UserManager and
		// UserUtils.
		User receiver = UserManager.getInstance().findUser(receipient.getReceiverId());
		recipientView.setText(UserUtils.getUserName(receiver, this));

		// The listener checks isConfirm at click time to pick the direct confirm or the
		// dialog-and-upload path.
		confirmButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isConfirm) {
					submitConfirm();
				} else {
					showConfirmDialog();
				}
			}
		});
	}

	private void initViews() {
		creatorView = (TextView) this.findViewById(R.id.creator);
		createTimeView = (TextView) this.findViewById(R.id.create_time);
		applyBillsSequenceView = (TextView) this.findViewById(R.id.apply_bills_sequence);
		linkSequenceView = (TextView) this.findViewById(R.id.link_sequence);
		recipientView = (TextView) this.findViewById(R.id.recipient);
		materialListView = (CustomListView) this.findViewById(R.id.material_list);
		noteView = (TextView) this.findViewById(R.id.note);
		confirmButton = (Button) this.findViewById(R.id.confirm);

		pictureLayout = (LinearLayout) findViewById(R.id.picture_ll);
		pictureCountView = (TextView) findViewById(R.id.picture_count);
		pictureGrid = (NoScrollGridView) findViewById(R.id.locale_picture_grid);
		// The adapter gets picturePaths itself, so whatever that list holds is what the grid
		// renders after notifyDataSetChanged.
		pictureAdapter = new PictureGridAdapter(this);
		pictureAdapter.setPictures(picturePaths);
		pictureGrid.setAdapter(pictureAdapter);

		pictureGrid.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A tap hands the whole list and the tapped position to PageNavigator. Any path it
				// reports back through the listener is removed from the list.
				PageNavigator.openCameraOrBrowse(MaterialReceipientDetailActivity.this, picturePaths,
						position, new StringListener() {
							@Override
							public void onStringResult(String picturePath) {
								removePicture(picturePath);
							}
						});
			}
		});
	}

	private void addPicture(String picturePath) {
		picturePaths.add(picturePath);
		// The counter reads size over 6. For example, adding a third picture sets it to "3/6".
		pictureCountView.setText(picturePaths.size() + "/6");
		if (pictureAdapter != null) {
			pictureAdapter.setPictures(picturePaths);
			pictureAdapter.notifyDataSetChanged();
		}
	}

	public void removePicture(String picturePath) {
		if (picturePaths != null) {
			// List.remove drops only the first equal path. A path not in the list leaves the list
			// as it was, but the count text is still rewritten.
			picturePaths.remove(picturePath);
			pictureCountView.setText(picturePaths.size() + "/6");
		}
		if (pictureAdapter != null) {
			pictureAdapter.setPictures(picturePaths);
			pictureAdapter.notifyDataSetChanged();
		}
	}

	private void submitConfirm() {
		// Sends the building, creator and stock-out ids directly. No progress dialog is shown
		// while this request runs.
		MaterialRequests.confirmStockOut(buildingId, receipient.getCreatorId(), receipient.getStockOutId(),
				new MaterialRequests.ResultCallback() {
					@Override
					public void onSuccess(Object data) {
						// On success the record is stamped with the current time, set to status 1
						// and saved. The application linked by the relation id is then set to
						// status 1, saved and announced through a MaterialApplyFragmentEvent of
						// type 111.
						receipient.setStockOutTime(new Date());
						receipient.setStockOutStatus(1);
						MaterialManager.getInstance().saveReceipt(receipient);

						MaterialApply apply = MaterialManager.getInstance().getApplyByKey(
								receipient.getMaterialRelationId());
						if (apply != null) {
							apply.setApplyStatus(1);
							MaterialManager.getInstance().saveApply(apply);

							EventBus.getDefault().post(new MaterialApplyFragmentEvent(111, apply));
						}

						// A circulation entry of type 3 is posted for the relation id with no
						// callback. The updated record is then handed back to the caller under
						// "material_stock_out" before the activity finishes.
						MaterialRequests.addCirculationInfo(receipient.getMaterialRelationId(),
								3, "", 0L);
						Intent result = new Intent();
						result.putExtra("material_stock_out", receipient);
						setResult(RESULT_OK, result);
						finish();
					}

					@Override
					public void onFailure(int statusCode) {
						// Status 0 is treated as no network and every other code as a failed
						// request. The page stays open in both cases.
						if (statusCode == 0) {
							ToastHelper.showToastDefault(getApplicationContext(),
									getString(R.string.no_network_tip));
						} else {
							ToastHelper.showToastDefault(getApplicationContext(),
									getString(R.string.get_the_failure_toast));
						}
					}
				});
	}

	private void showConfirmDialog() {
		ConfirmDialog confirmDialog = new ConfirmDialog(this, R.style.listview_AlertDialog_style,
				new ConfirmDialog.ConfirmListener() {
					@Override
					public void onConfirm(Object object) {
						// Only confirming the dialog starts the upload. Cancelling or touching
						// outside leaves everything unchanged.
						uploadPicturesAndConfirm();
					}

					@Override
					public void onCancel() {
					}
				});
		confirmDialog.setMessage(getString(R.string.is_confirm_consume));
		confirmDialog.setCancelable(true);
		confirmDialog.setCanceledOnTouchOutside(true);
		confirmDialog.show();
	}

	private void uploadPicturesAndConfirm() {
		// The progress dialog opened here is dismissed only in onConfirmSuccess or
		// onConfirmFailed, once the task's event arrives.
		progressDialog.show(getString(R.string.posting));
		List<Picture> pictures = new ArrayList<Picture>();
		// Each path becomes a Picture of type 13 tied to the record's relation id and stamped with
		// the current time. With no paths, the record gets an empty list rather than null.
		if (picturePaths != null && picturePaths.size() > 0) {
			Picture picture = null;
			for (String path : picturePaths) {
				picture = new Picture();
				picture.setCreateTime(new Date());
				picture.setRelationId(String.valueOf(receipient.getMaterialRelationId()));
				picture.setType(13);
				picture.setPath(path);
				pictures.add(picture);
			}
		}
		receipient.setPictures(pictures);

		// The task's callbacks only post events. The UI work happens in onEvent on the main
		// thread, which depends on the EventBus registration from onCreate.
		new ConfirmMaterialStockOutTask(receipient, new ConfirmMaterialStockOutTask.StockOutConfirmListener() {
			@Override
			public void onSuccess() {
				EventBus.getDefault().post(
						new MaterialReceipientDetailEvent(110));
			}

			@Override
			public void onFailure(int statusCode) {
				EventBus.getDefault().post(
						new MaterialReceipientDetailEvent(111,
								statusCode));
			}
		}).executeOnExecutor(Executors.newCachedThreadPool());
	}

	private void showRejectDialog() {
		// Asks for a reject note and passes the confirmed text to rejectConsume. Cancelling does
		// nothing.
		EditTextConfirmDialog rejectDialog = new EditTextConfirmDialog(this,
				R.style.listview_AlertDialog_style, new EditTextConfirmDialog.EditTextListener() {
					@Override
					public void onConfirm(String string) {
						rejectConsume(string);
					}

					@Override
					public void onCancel() {
					}
				}, 100);
		rejectDialog.setTitle(getString(R.string.reject_consume));
		rejectDialog.setHint(getString(R.string.please_input_reject_consume_note));
		rejectDialog.show();
	}

	private void rejectConsume(final String content) {
		progressDialog.show(getString(R.string.posting));
		// On success the note is posted in a MaterialDetailEvent of type 21 and the page slides
		// closed. On failure, status 0 shows the network tip and any other code a server error,
		// and the page stays open.
		MaterialRequests.rejectConsume(receipient.getStockOutId(), content, new MaterialRequests.SimpleCallback() {
			@Override
			public void onSuccess() {
				progressDialog.dismiss();
				ToastHelper.showToastDefault(getApplicationContext(), getString(R.string.post_success));
				EventBus.getDefault().post(new MaterialDetailEvent(21, content));
				PageNavigator.finishActivitySlide(MaterialReceipientDetailActivity.this);
			}

			@Override
			public void onFailure(int statusCode) {
				progressDialog.dismiss();
				if (statusCode == 0) {
					ToastHelper.showResourceToastDefault(getApplicationContext(),
							R.string.no_network_tip);
				} else {
					ToastHelper.showResourceToastDefault(getApplicationContext(), R.string.server_error);
				}
			}
		});
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(MaterialReceipientDetailEvent event) {
		// Types 110 and 111 are posted only by the callbacks in uploadPicturesAndConfirm. Any
		// other type is ignored.
		switch (event.getEventType()) {
		case 110:
			onConfirmSuccess();
			break;
		case 111:
			onConfirmFailed(event.getStatusCode());
			break;
		default:
			break;
		}
	}

	/**
	 * This handles a failed confirm from event 111: status 0 means no network,
	 * anything else is a server error.
	 */
	private void onConfirmFailed(int statusCode) {
		progressDialog.dismiss();
		if (statusCode == 0) {
			ToastHelper.showResourceToastDefault(getApplicationContext(), R.string.no_network_tip);
		} else {
			ToastHelper.showResourceToastDefault(getApplicationContext(), R.string.server_error);
		}
	}

	private void onConfirmSuccess() {
		// Closes the dialog opened in uploadPicturesAndConfirm, then posts a MaterialDetailEvent
		// of type 19 for other subscribers before sliding the page closed.
		progressDialog.dismiss();
		ToastHelper.showToastDefault(getApplicationContext(), getString(R.string.post_success));
		EventBus.getDefault().post(new MaterialDetailEvent(19));
		PageNavigator.finishActivitySlide(this);
	}
}
