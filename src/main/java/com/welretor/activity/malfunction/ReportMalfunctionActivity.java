/*
 * Collects a malfunction report for equipment at one location, then either submits it or hands it
 * back to the caller. The location comes from a QR code id or from intent extras, and the activity
 * finishes at once if it has neither. initViews loads the matching equipment and wires the note,
 * picture and report-type widgets. initEquipmentSelector then picks the current equipment and its
 * system type, and each equipment change rebuilds the checkable phenomenon rows whose ids collect
 * in faqIds. Posting passes through a confirm dialog to checkAndPost. buildAndSubmitReport then
 * fills a MalfunctionReport from the shared fields. It returns the report as a result when
 * is_post_malfunction is false; otherwise it saves the report, posts an event and starts an upload
 * task.
 */
package com.welretor.activity.malfunction;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welretor.EwinApplication;
import com.welretor.R;
import com.welretor.activity.common.BaseActivity;
import com.welretor.adapter.PictureGridAdapter;
import com.welretor.callback.EquipmentListener;
import com.welretor.callback.StringListener;
import com.welretor.dao.Apartment;
import com.welretor.dao.Building;
import com.welretor.dao.Equipment;
import com.welretor.dao.EquipmentFaq;
import com.welretor.dao.EquipmentSystemType;
import com.welretor.dao.Floor;
import com.welretor.dao.MalfunctionFaqRelation;
import com.welretor.dao.MalfunctionReport;
import com.welretor.dao.Picture;
import com.welretor.event.MyMalfunctionReportEvent;
import com.welretor.manager.BuildingManager;
import com.welretor.manager.EquipmentFaqManager;
import com.welretor.manager.EquipmentManager;
import com.welretor.manager.EquipmentTypeManager;
import com.welretor.manager.MalfunctionManager;
import com.welretor.task.MalfunctionReportUploadTask;
import com.welretor.util.EquipmentTypeLoader;
import com.welretor.util.KeepWatchLogFormatter;
import com.welretor.util.MalfunctionMissionUtil;
import com.welretor.util.PageNavigator;
import com.welretor.util.SharedPreferencesUtil;
import com.welretor.util.StringUtils;
import com.welretor.view.CommonTitleView;
import com.welretor.view.ContainsEmojiEditText;
import com.welretor.view.NoScrollGridView;
import com.welretor.view.SelectEquipmentForReportMalfunctionView;
import com.welretor.view.ToastHelper;
import com.welretor.view.dialog.ConfirmDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;
import org.greenrobot.eventbus.EventBus;

public class ReportMalfunctionActivity extends BaseActivity {
	private NoScrollGridView pictureGrid;
	private PictureGridAdapter pictureAdapter;
	private SelectEquipmentForReportMalfunctionView equipmentSelector;
	private ContainsEmojiEditText noteEdit;
	private List<Equipment> equipments;
	private Equipment currentEquipment;
	/**
	 * Passed to the picture browser and turned into Picture records; grown by addPictures and
	 * shrunk by removePicture, with the label showing its size out of 6.
	 */
	private List<String> picturePaths;
	private TextView reportType;
	private LinearLayout phenomenonContainer;
	private String pageName = ReportMalfunctionActivity.class.getSimpleName();
	private Logger logger = Logger.getLogger(pageName);
	private String logDescription = "Malfunction for Report";

	/**
	 * Zero for these ids, or an empty buildingId, means the value was not given;
	 * buildAndSubmitReport then looks it up from locationId.
	 */
	private long locationId;
	private long floorId;

	private long apartmentId;

	/**
	 * Zero means equipment is not filtered by type.
	 */
	private long equipmentTypeId;

	/**
	 * systemTypes is every known type, passed to the type picker; systemType is the chosen one,
	 * sent as systemTypeId, and null means none.
	 */
	private List<EquipmentSystemType> systemTypes;
	private EquipmentSystemType systemType;

	private String equipmentId;

	private String buildingId;

	/**
	 * Request code for SelectReportTypeActivity, matched in onActivityResult.
	 */
	private static final int selectReportTypeRequest = 1;

	private String qrcodeId;

	private boolean isPostMalfunction = true; // 是否发送报障还是获取报障消息的标志
	private Button postButton;
	private android.widget.TextView pictureCount, textCount;
	private LinearLayout phenomenonRoot;
	/**
	 * Ids of checked phenomenon rows, copied into MalfunctionFaqRelation entries when the report
	 * is built.
	 */
	private List<Long> faqIds = new ArrayList<Long>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report_malfunction);
		picturePaths = new ArrayList<String>();
		isPostMalfunction = getIntent().getBooleanExtra("is_post_malfunction", true);
		qrcodeId = getIntent().getStringExtra("qrcode_id");
		equipmentId = getIntent().getStringExtra("equipment_id");
		equipmentTypeId = getIntent().getLongExtra("equipment_type_id", 0L);
		// With a QR code only locationId is derived; floor, apartment and building keep their
		// defaults and are looked up later.
		if (!StringUtils.isEmpty(qrcodeId)) {
			locationId = EquipmentManager.getInstance().getLocationIdByQrcode(qrcodeId);
		} else {
			locationId = getIntent().getLongExtra("location_id", 0L);
			floorId = getIntent().getLongExtra("floor_id", 0L);
			apartmentId = getIntent().getLongExtra("apartment_id", 0L);
			buildingId = getIntent().getStringExtra("building_id");
		}
		// Without a QR code or a location, initTitle and initViews are skipped and the screen
		// closes.
		if (StringUtils.isEmpty(qrcodeId) && locationId == 0L) {
			PageNavigator.finishActivitySlide(this);
		} else {
			initTitle();
			initViews();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(ReportMalfunctionActivity.class.getSimpleName());
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(ReportMalfunctionActivity.class.getSimpleName());
	}

	private void initTitle() {
		CommonTitleView titleView = (CommonTitleView) findViewById(R.id.title);
		titleView.setTitleText(R.string.report_malfunction);
		titleView.setLeftOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmExit();
			}
		});
	}

	private void initViews() {
		// The equipment source is the QR code when one was given, else the location, each with or
		// without the equipment-type filter.
		if (StringUtils.isEmpty(qrcodeId)) {
			if (equipmentTypeId == 0L) {
				equipments = EquipmentManager.getInstance().listByLocationStatusRange(locationId, 1, 0);
			} else {
				equipments = EquipmentManager.getInstance().listByLocationTypeStatusRange(locationId, equipmentTypeId, 1, 0);
			}
		} else {
			if (equipmentTypeId == 0L) {
				equipments = EquipmentManager.getInstance().listByQrcodeStatus(qrcodeId, 0);
			} else {
				equipments = EquipmentManager.getInstance().listByQrcodeTypeStatus(qrcodeId, equipmentTypeId, 0);
			}
		}
		pictureCount = (android.widget.TextView) findViewById(R.id.picture_count);
		textCount = (android.widget.TextView) findViewById(R.id.text_count);
		equipmentSelector = (SelectEquipmentForReportMalfunctionView) findViewById(R.id.select_equipment_view);
		postButton = (Button) findViewById(R.id.post);
		noteEdit = (ContainsEmojiEditText) findViewById(R.id.note);
		pictureGrid = (NoScrollGridView) findViewById(R.id.locale_picture_grid);
		reportType = (TextView) findViewById(R.id.report_type);
		phenomenonContainer = (LinearLayout) findViewById(R.id.malfunction_phenomenon_ll);
		phenomenonRoot = (LinearLayout) findViewById(R.id.malfunction_phenomenon_root_ll);
		noteEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					textCount.setVisibility(View.VISIBLE);
				} else {
					textCount.setVisibility(View.INVISIBLE);
				}
			}
		});
		noteEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Reads the length from the edit itself and shows it against the limit of 100.
				int num = noteEdit.getText().toString().length();
				textCount.setText(num + "/100");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		pictureGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The picture browser reports deleted paths back through removePicture; new photos
				// arrive in onActivityResult.
				PageNavigator.openCameraOrBrowse(ReportMalfunctionActivity.this, picturePaths, position, new StringListener() {
					@Override
					public void onStringResult(String deletedPath) {
						removePicture(deletedPath);
					}
				});
			}
		});
		postButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty note blocks posting before the confirm dialog opens.
				if (StringUtils.isEmpty(noteEdit.getText().toString())) {
					ToastHelper.showResourceToastDefault(getApplicationContext(), R.string.plz_input_malfunction_description);
					return;
				}
				ConfirmDialog dialog = new ConfirmDialog(ReportMalfunctionActivity.this, R.style.listview_AlertDialog_style, new ConfirmDialog.ConfirmListener() {
					@Override
					public void onConfirm(Object object) {
						Log.d("Report", "Report" + " " + "1");
						checkAndPost();
					}

					@Override
					public void onCancel() {
					}
				});
				dialog.setMessage(getString(R.string.confirm_post_report));
				dialog.show();
			}
		});
		findViewById(R.id.scroll).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(noteEdit.getWindowToken(), 0);
				// Returning false lets the scroll view still handle the touch after the keyboard
				// is hidden.
				return false;
			}
		});
		findViewById(R.id.select_report_type_rl).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The type can only be picked by hand when no equipment is selected; otherwise it
				// comes from the equipment.
				if (currentEquipment != null) {
					ToastHelper.showToastDefault(getApplicationContext(), getString(R.string.select_report_type_toast));
					return;
				}
				Intent intent = new Intent(getApplicationContext(), SelectReportTypeActivity.class);
				// The current choice is passed so the picker can show it; the result is handled in
				// onActivityResult.
				if (systemType != null) {
					intent.putExtra("equipment_system_type", systemType);
				}
				intent.putExtra("equipment_system_types", (Serializable) systemTypes);
				PageNavigator.startActivityForResultSlide(ReportMalfunctionActivity.this, intent, selectReportTypeRequest);
			}
		});
		initEquipmentSelector();
	}

	private void initEquipmentSelector() {
		systemTypes = EquipmentTypeManager.getInstance().getAllEquipmentSystemTypes();
		// The button reads "post" when submitting and "confirm" when the report is returned to the
		// caller.
		if (isPostMalfunction) {
			postButton.setText(getString(R.string.post));
		} else {
			postButton.setText(getString(R.string.confirm));
		}
		equipmentSelector.setEquipments(equipments);
		// With no equipment, currentEquipment stays null and the report-type label keeps its
		// layout text.
		if (equipments != null && equipments.size() > 0) {
			// Without an equipmentId the first item is used; if an id is given but not matched,
			// currentEquipment stays null and the type falls back to the stored "report_type_id"
			// preference.
			if (StringUtils.isEmpty(equipmentId)) {
				currentEquipment = equipments.get(0);
			} else {
				for (Equipment equipment : equipments) {
					if (equipment.getEquipmentId().equals(equipmentId)) {
						currentEquipment = equipment;
						break;
					}
				}
			}
			equipmentSelector.setCurrentEquipment(currentEquipment);
			if (currentEquipment != null) {
				systemType = EquipmentTypeManager.getInstance().getEquipmentSystemType(currentEquipment.getEquipmentId());
			} else {
				long systemTypeId = SharedPreferencesUtil.getLong(getApplicationContext(), "report_type_id");
				systemType = EquipmentTypeManager.getInstance().getEquipmentSystemTypeById(systemTypeId);
			}
			refreshReportType();
		}
		equipmentSelector.setChangeEquipmentListener(new EquipmentListener() {
			@Override
			public void onEquipmentSelected(Equipment equipment) {
				currentEquipment = equipment;
				if (currentEquipment != null) {
					systemType = EquipmentTypeManager.getInstance().getEquipmentSystemType(currentEquipment.getEquipmentId());
				} else {
					long systemTypeId = SharedPreferencesUtil.getLong(getApplicationContext(), "report_type_id");
					systemType = EquipmentTypeManager.getInstance().getEquipmentSystemTypeById(systemTypeId);
					// Unlike the initial pick, this also falls back to the first known system type
					// when the stored preference gives none.
					if (systemType == null && systemTypes.size() > 0) {
						systemType = systemTypes.get(0);
					}
				}
				refreshReportType();
				refreshPhenomenons();
			}
		});
		pictureAdapter = new PictureGridAdapter(this);
		pictureGrid.setAdapter(pictureAdapter);
		// Builds the phenomenon rows once for the initially selected equipment.
		refreshPhenomenons();
	}

	private void refreshPhenomenons() {
		// Rows are rebuilt from scratch and faqIds is cleared, so ids checked for earlier
		// equipment do not stay in the report.
		phenomenonContainer.removeAllViews();
		faqIds.clear();
		if (currentEquipment == null) {
			phenomenonRoot.setVisibility(View.GONE);
		} else {
			final List<EquipmentFaq> faqs = loadFaqs();
			if (faqs.size() == 0) {
				phenomenonRoot.setVisibility(View.GONE);
			} else {
				phenomenonRoot.setVisibility(View.VISIBLE);
				for (final EquipmentFaq faq : faqs) {
					View v = LayoutInflater.from(getApplicationContext()).inflate(R.layout.list_common_mafunction_item, null);
					final CheckBox checkBox = (CheckBox) v.findViewById(R.id.check_box);
					final TextView phenomenon = (TextView) v.findViewById(R.id.phenomenon);
					final ImageView helpIcon = (ImageView) v.findViewById(R.id.help);
					phenomenon.setText(faq.getPhenomenon());
					// The checkbox has already flipped itself, so only the id list is toggled
					// here.
					checkBox.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (!faqIds.contains(faq.getEquipmentFaqId())) {
								faqIds.add(faq.getEquipmentFaqId());
							} else {
								faqIds.remove(faq.getEquipmentFaqId());
							}
						}
					});
					// A tap on the row itself toggles both the id list and the checkbox so the two
					// stay in step.
					v.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (!faqIds.contains(faq.getEquipmentFaqId())) {
								faqIds.add(faq.getEquipmentFaqId());
								checkBox.setChecked(true);
							} else {
								faqIds.remove(faq.getEquipmentFaqId());
								checkBox.setChecked(false);
							}
						}
					});
					helpIcon.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Opens the detail page for this phenomenon, passing the FAQ itself as
							// an extra.
							Intent intent = new Intent(ReportMalfunctionActivity.this, EquipmentFaqInfoActivity.class);
							intent.putExtra("equipment_faq", faq);
							PageNavigator.startActivitySlide(ReportMalfunctionActivity.this, intent);
						}
					});
					phenomenonContainer.addView(v);
				}
			}
		}
	}

	/**
	 * Expects currentEquipment to be non-null; refreshPhenomenons checks this before calling.
	 */
	private List<EquipmentFaq> loadFaqs() {
		return EquipmentFaqManager.getInstance().getEquipmentFaqs(currentEquipment.getEquipmentTypeId());
	}

	private void refreshReportType() {
		if (systemType != null && !StringUtils.isEmpty(systemType.getSystemTypeName())) {
			reportType.setText(systemType.getSystemTypeName());
		} else {
			// Reached when there is no usable type name; without an equipment "none" is shown.
			// The type is then loaded and re-read for the equipment, and if it still
			// has no name, "unknown" is shown.
			if (currentEquipment == null) {
				reportType.setText(getString(R.string.none));
				return;
			}
			// The type is loaded asynchronously, and the callback re-reads it by equipment id
			// before setting the label.
			EquipmentTypeLoader.loadEquipmentType(currentEquipment.getEquipmentTypeId(), new EquipmentTypeLoader.EquipmentTypeCallback() {
				@Override
				public void onLoaded() {
					systemType = EquipmentTypeManager.getInstance().getEquipmentSystemType(currentEquipment.getEquipmentId());
					if (systemType != null && !StringUtils.isEmpty(systemType.getSystemTypeName())) {
						reportType.setText(systemType.getSystemTypeName());
					} else {
						reportType.setText(getString(R.string.unknown_equipment_type));
					}
				}
			});
		}
	}

	private void checkAndPost() {
		// The report needs a known location; if the lookup fails the user stays on the form.
		if (BuildingManager.getInstance().getLocation(Long.valueOf(locationId)) == null) {
			ToastHelper.showToastDefault(getApplicationContext(), getString(R.string.equipment_info_error_can_not_post));
			return;
		}
		buildAndSubmitReport();
		ToastHelper.showToast(getApplicationContext(), getString(R.string.posting_report_malfunction), ToastHelper.DEFAULT_DURATION);
		PageNavigator.finishActivitySlide(ReportMalfunctionActivity.this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// A photo result carries one path under "path", which is appended to the list.
		if (requestCode == 2321) {
			if (resultCode == RESULT_OK) {
				List<String> paths = new ArrayList<String>();
				paths.add(intent.getExtras().getString("path"));
				addPictures(paths);
			}
		} else if (requestCode == selectReportTypeRequest) {
			if (resultCode == RESULT_OK) {
				// The picked type replaces systemType; an empty name shows the unknown text, and a
				// null type shows "none".
				systemType = (EquipmentSystemType) intent.getSerializableExtra("equipment_system_type");
				if (systemType != null) {
					reportType.setText(StringUtils.isEmpty(systemType.getSystemTypeName()) ? getString(R.string.unknown_equipment_type) : systemType.getSystemTypeName());
				} else {
					reportType.setText(getString(R.string.none));
				}
			}
		}
	}

	private void addPictures(List<String> paths) {
		picturePaths.addAll(paths);
		// The adapter gets the same list each time and is told to redraw.
		pictureAdapter.setPictures(picturePaths);
		pictureAdapter.notifyDataSetChanged();
		pictureCount.setText(picturePaths.size() + "/6");
	}

	public void removePicture(String path) {
		picturePaths.remove(path);
		pictureAdapter.setPictures(picturePaths);
		pictureAdapter.notifyDataSetChanged();
		pictureCount.setText(picturePaths.size() + "/6");
	}

	private void buildAndSubmitReport() {
		MobclickAgent.onEvent(getApplicationContext(), "ReportMalfunction");
		final MalfunctionReport malfunctionReport = new MalfunctionReport();

		Date date = new Date();

		// The id is the negated current time in milliseconds, so 5000 becomes -5000. It must be
		// set before the pictures and FAQ relations, which both copy it.
		malfunctionReport.setTroubleId(0 - System.currentTimeMillis());
		List<Picture> pics = new ArrayList<Picture>();
		for (String path : picturePaths) {
			Picture pic = new Picture();
			pic.setCreateTime(new Date());
			pic.setRelationId(String.valueOf(malfunctionReport.getTroubleId()));
			pic.setType(5);
			pic.setPath(path);
			pics.add(pic);
		}
		malfunctionReport.setNote(noteEdit.getText().toString());
		malfunctionReport.setPictures(pics);
		malfunctionReport.setTroubleStatus(0);
		malfunctionReport.setReportTime(date);
		malfunctionReport.setLocationId(locationId);
		// Apartment, floor and building each use the intent value when given, else a lookup from
		// the location, ending at 0 or "" if the lookup finds nothing.
		long curApartmentId = apartmentId;
		if (curApartmentId == 0L) {
			Apartment apartment = BuildingManager.getInstance().getApartmentOfLocation(locationId);
			curApartmentId = apartment == null ? 0L : apartment.getApartmentId();
		}
		malfunctionReport.setApartmentId(curApartmentId);

		long curFloodId = floorId;
		if (curFloodId == 0L) {
			Floor floor = BuildingManager.getInstance().getFloorOfLocation(locationId);
			curFloodId = floor == null ? 0L : floor.getFloorId();
		}

		malfunctionReport.setFloorId(curFloodId);
		String curBuildingId = buildingId;
		if (StringUtils.isEmpty(buildingId)) {
			Building building = BuildingManager.getInstance().getBuildingOfLocation(locationId);
			curBuildingId = building == null ? "" : building.getBuildingId();
		}
		malfunctionReport.setBuildingId(curBuildingId);
		malfunctionReport.setReporterId(EwinApplication.getUserUniqueId());
		// A QR code from the intent is set first, then replaced by the selected equipment's own QR
		// code when it has one.
		if (!StringUtils.isEmpty(qrcodeId)) {
			malfunctionReport.setQrcodeId(qrcodeId);
		}
		if (currentEquipment != null) {
			malfunctionReport.setEquipmentTypeId(currentEquipment.getEquipmentTypeId());
			malfunctionReport.setEquipmentId(currentEquipment.getEquipmentId());
			String keyId = EquipmentManager.getInstance().getQrcodeId(currentEquipment.getEquipmentId());
			if (!StringUtils.isEmpty(keyId)) {
				malfunctionReport.setQrcodeId(keyId);
			}
		}
		malfunctionReport.setUniqueTag(StringUtils.randomString(16));
		malfunctionReport.setPostStatus(-1);
		malfunctionReport.setChannel(0);
		if (systemType != null) {
			malfunctionReport.setSystemTypeId(systemType.getSystemTypeId());
		}
		// Relations are attached only when at least one phenomenon is checked.
		if (faqIds.size() > 0) {
			List<MalfunctionFaqRelation> relations = new ArrayList<MalfunctionFaqRelation>();
			for (Long faqId : faqIds) {
				relations.add(new MalfunctionFaqRelation(malfunctionReport.getTroubleId(), faqId));
			}
			malfunctionReport.setFaqRelations(relations);
		}
		// In return mode the report goes back under "malfunction" with RESULT_OK and nothing is
		// saved or uploaded.
		if (!isPostMalfunction) {
			Intent intent = new Intent();
			intent.putExtra("malfunction", malfunctionReport);
			setResult(RESULT_OK, intent);
			PageNavigator.finishActivitySlide(ReportMalfunctionActivity.this);
		} else {
			// In post mode the report is saved locally, and its circulation info is recorded,
			// before the event is posted and the upload task starts.
			logger.debug(KeepWatchLogFormatter.buildEquipmentRecordLog(logDescription, "report malfunction", malfunctionReport.getEquipmentId(), 0L));
			MalfunctionManager.getInstance().saveReport(malfunctionReport);
			ToastHelper.showToastDefault(getApplicationContext(), getString(R.string.posting_report_malfunction));
			MalfunctionMissionUtil.saveCirculationInfo(malfunctionReport.getTroubleId(), 1, malfunctionReport.getNote(), 0L);

			Log.d("EventBus", "发送新增我的报障的消息,接收人:MyMalfunctionReportFragment");
			EventBus.getDefault().post(new com.welretor.event.MyMalfunctionReportEvent(9117, malfunctionReport));

			MalfunctionReportUploadTask task = new MalfunctionReportUploadTask(malfunctionReport);
			task.execute();
		}
	}

	@Override
	public void onBackPressed() {
		// Back goes through the same confirm dialog as the title's left button.
		confirmExit();
	}

	private void confirmExit() {
		// Confirming ("continue") keeps the form open; choosing "give up" runs onCancel, which
		// closes the screen.
		ConfirmDialog dialog = new ConfirmDialog(ReportMalfunctionActivity.this, R.style.listview_AlertDialog_style, new ConfirmDialog.ConfirmListener() {
			@Override
			public void onConfirm(Object o) {
			}

			@Override
			public void onCancel() {
				PageNavigator.finishActivitySlide(ReportMalfunctionActivity.this);
			}
		}, getResources().getString(R.string.continues), getResources().getString(R.string.give_up));
		dialog.setMessage(getString(R.string.give_up_create_report_dialog_title));
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
}
