/*
 * Collects the outcome of one repair mission and returns it to the calling screen as a
 * MalfunctionRecord stored inside the ExecuteMissionItem. onCreate unpacks the mission, its
 * equipment and any record saved earlier, then initViews sets up the selector dialogs and
 * replacement-part entry. It also calls initEquipmentViews, which shows the equipment fields by
 * report channel, builds the reason and picture grids and the FAQ list, and last restores an
 * earlier record. Selections, picture results and replacement entries first call postExecuteEvent,
 * which posts one EventBus event the first time the item is touched. Saving parses the cost
 * fields, then buildRecord assembles the record, sets it as the activity result and closes;
 * leaving any other way asks first and returns no result.
 */
package com.welretor.activity.malfunction;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.welretor.EwinApplication;
import com.welretor.R;
import com.welretor.activity.common.BaseActivity;
import com.welretor.adapter.MalfunctionReasonGridAdapter;
import com.welretor.adapter.PictureGridAdapter;
import com.welretor.bean.ExecuteMissionItem;
import com.welretor.callback.StringListener;
import com.welretor.dao.Equipment;
import com.welretor.dao.EquipmentFaq;
import com.welretor.dao.EquipmentField;
import com.welretor.dao.EquipmentFieldRecord;
import com.welretor.dao.EquipmentFieldType;
import com.welretor.dao.EquipmentType;
import com.welretor.dao.MalfunctionMission;
import com.welretor.dao.MalfunctionRecord;
import com.welretor.dao.MalfunctionReport;
import com.welretor.dao.Picture;
import com.welretor.event.ExecuteEquipmentsEvent;
import com.welretor.manager.EquipmentManager;
import com.welretor.manager.EquipmentTypeManager;
import com.welretor.manager.MalfunctionManager;
import com.welretor.util.DateUtils;
import com.welretor.util.EquipmentFormViews;
import com.welretor.util.KeepWatchLogFormatter;
import com.welretor.util.KeyboardUtil;
import com.welretor.util.PageNavigator;
import com.welretor.util.SharedPreferencesUtil;
import com.welretor.util.StringUtils;
import com.welretor.view.CommonTitleView;
import com.welretor.view.NoScrollGridView;
import com.welretor.view.dialog.ConfirmDialog;
import com.welretor.view.dialog.EditTextConfirmDialog;
import com.welretor.view.dialog.UserSelectDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.greenrobot.eventbus.EventBus;

/**
 * 报修任务-执行
 */
public class NewExecuteRepairMissionActivity extends BaseActivity
{
	
	private String simpleName = NewExecuteRepairMissionActivity.class.getSimpleName();
	private Logger logger = Logger.getLogger(simpleName);
	/**
	 * Prefix handed to KeepWatchLogFormatter so the debug lines written when saving from this
	 * screen share one tag.
	 */
	private String logPrefix = "Malfunction";
	
	private MalfunctionReasonGridAdapter reasonAdapter;
	private PictureGridAdapter pictureAdapter;
	private View equipmentsFieldView;
	/**
	 * Index of the chosen entry in the malfunction_reason string array; it is stored on the record
	 * unchanged, so the array order defines the codes.
	 */
	private int reasonId;
	private NoScrollGridView reasonGrid, pictureGrid;
	private EditText noteEdit, laborPriceEdit, materialPriceEdit;
	private LinearLayout phenomenonLayout, phenomenonRootLayout, replacementsLayout, equipmentFieldLayout;
	private TextView pictureCountText, fixTypeText, fixLevelText, reportTypeText;
	private ToggleButton repairResultToggle;
	private RelativeLayout fixTypeLayout, fixLevelLayout, reportTypeLayout;
	/**
	 * Replacement part names in entry order; each row's shown number and delete target come from
	 * its index here, which is why a removal rebuilds every row.
	 */
	private List<String> replacementNames = new ArrayList<>();
	/**
	 * Handed to EquipmentFormViews.buildFieldViews together with the equipment fields it renders.
	 */
	private Map<Long, EditText> fieldEditTexts = new HashMap<>();
	private MalfunctionRecord malfunctionRecord;
	private Equipment equipment;
	private MalfunctionMission mission;
	/**
	 * Local photo paths; the same list object is given to pictureAdapter and to
	 * PageNavigator.openCameraOrBrowse.
	 */
	private List<String> picturePaths = new ArrayList<>();
	/**
	 * Time the screen opened, written to the record as its scan time.
	 */
	private long startTime;
	private ExecuteMissionItem missionItem;
	/**
	 * Read by buildRecord as longitude at index 0 and latitude at index 1; when null the record
	 * gets no coordinates.
	 */
	private double[] location;
	/**
	 * Zero means not yet known: initEquipmentViews copies the report's location id only while this
	 * is still zero, and buildRecord writes it onto the record.
	 */
	private long locationId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_execute_repair_mission);
		// missionItem is used right away, so the "mission" extra must be present and its mission
		// must be a MalfunctionMission.
		missionItem = (ExecuteMissionItem) getIntent().getSerializableExtra("mission");
		mission = (MalfunctionMission) missionItem.mission;
		equipment = missionItem.equipment;
		malfunctionRecord = missionItem.malfunctionRecord;
		startTime = System.currentTimeMillis();
		// The title bar comes first, then initViews, which needs mission, equipment and
		// malfunctionRecord already set from the item.
		initTitleBar();
		initViews();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode)
		{
			// Request 2321 returns a picture path in the "path" extra; a result other than
			// RESULT_OK adds nothing.
			case 2321:
				if (resultCode == RESULT_OK)
				{
					// Marks the item as touched before the path is checked, so even an empty path
					// counts as a change.
					postExecuteEvent();
					Bundle bundle = data.getExtras();
					String path = bundle.getString("path");
					if (!StringUtils.isEmpty(path))
					{
						addPicture(path);
					}
				}
				break;
		}
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// Paired with onPageEnd in onPause so the analytics library times this page while it is in
		// front.
		MobclickAgent.onPageStart(NewExecuteRepairMissionActivity.class.getSimpleName());
		
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPageEnd(NewExecuteRepairMissionActivity.class.getSimpleName());
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
	
	private void initTitleBar()
	{
		CommonTitleView title = (CommonTitleView) findViewById(R.id.title);
		title.setTitleText(getString(R.string.repair));
		// Back arrow and hardware back both go through confirmExit, so leaving never skips the
		// prompt.
		title.setLeftOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				confirmExit();
			}
		});
		title.setRightText(R.string.save);
		title.setRightOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// The touched event goes out before saving, so the event is posted even when
				// saveRecord stops on bad cost input.
				postExecuteEvent();
				saveRecord();
			}
		});
	}
	
	/**
	 * Looks up every widget, then, unless the mission's trouble status is 2, sets the three
	 * selectors to their first entries and wires the dialogs, replacement entry and equipment
	 * section.
	 */
	private void initViews()
	{
		RelativeLayout replacement = (RelativeLayout) findViewById(R.id.add_replacement);
		fixTypeLayout = (RelativeLayout) findViewById(R.id.fix_type);
		fixTypeText = (TextView) findViewById(R.id.fix_type_tv);
		fixLevelLayout = (RelativeLayout) findViewById(R.id.fix_level);
		fixLevelText = (TextView) findViewById(R.id.fix_level_tv);
		reportTypeLayout = (RelativeLayout) findViewById(R.id.report_type);
		reportTypeText = (TextView) findViewById(R.id.report_type_tv);
		replacementsLayout = (LinearLayout) findViewById(R.id.replacements);
		pictureCountText = (TextView) findViewById(R.id.picture_count);
		equipmentFieldLayout = (LinearLayout) findViewById(R.id.equipment_field_list);
		equipmentsFieldView = findViewById(R.id.equipments_field);
		noteEdit = (EditText) findViewById(R.id.note);
		laborPriceEdit = (EditText) findViewById(R.id.labour_price);
		materialPriceEdit = (EditText) findViewById(R.id.stuff_price);
		repairResultToggle = (ToggleButton) findViewById(R.id.repair_result);
		phenomenonLayout = (LinearLayout) findViewById(R.id.malfunction_phenomenon_ll);
		phenomenonRootLayout = (LinearLayout) findViewById(R.id.malfunction_phenomenon_root_ll);
		reasonGrid = (NoScrollGridView) findViewById(R.id.malfunction_reason_grid);
		
		// With status 2 this returns early: no listeners, reason grid, picture grid, FAQ list or
		// restore from an earlier record are set up, and the adapters stay null.
		if ((mission != null) && (mission.getTroubleStatus() == 2))
		{
			return;
		}
		else
		{
			// Each selector starts at the first entry of its array; fillFromRecord, called later
			// from initEquipmentViews, may overwrite these.
			fixLevelText.setText(getFixLevels().get(0));
			fixTypeText.setText(getFixTypes().get(0));
			reportTypeText.setText(getReportTypes().get(0));
			
			
			fixLevelLayout.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					// The options are reloaded from resources on each tap, and the current text is
					// preselected only when it is not empty.
					UserSelectDialog dialog = new UserSelectDialog(NewExecuteRepairMissionActivity.this, R.style.listview_AlertDialog_style, getFixLevels(), getString(R.string.fix_level));
					dialog.setListener(new UserSelectDialog.UserSelectListener()
					{
						@Override
						public void onSelect(int selectedPosition, String selectedValue)
						{
							// Posts the touched event before changing the shown value.
							postExecuteEvent();
							fixLevelText.setText(selectedValue);
						}
						
						@Override
						public void onCancel()
						{
						}
					});
					if (!StringUtils.isEmpty(fixLevelText.getText().toString()))
					{
						dialog.setSelectedItem(fixLevelText.getText().toString());
					}
					dialog.setCancelable(true);
					dialog.setCanceledOnTouchOutside(true);
					dialog.show();
				}
			});
			
			fixTypeLayout.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					// Same pattern as the fix level selector, using the fix type array.
					UserSelectDialog dialog = new UserSelectDialog(NewExecuteRepairMissionActivity.this, R.style.listview_AlertDialog_style, getFixTypes(), getString(R.string.fix_type));
					dialog.setListener(new UserSelectDialog.UserSelectListener()
					{
						@Override
						public void onSelect(int selectedPosition, String selectedValue)
						{
							postExecuteEvent();
							fixTypeText.setText(selectedValue);
						}
						
						@Override
						public void onCancel()
						{
						}
					});
					if (!StringUtils.isEmpty(fixTypeText.getText().toString()))
					{
						dialog.setSelectedItem(fixTypeText.getText().toString());
					}
					dialog.setCancelable(true);
					dialog.setCanceledOnTouchOutside(true);
					dialog.show();
				}
			});
			
			reportTypeLayout.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					// Same pattern again, for the report type array.
					UserSelectDialog dialog = new UserSelectDialog(NewExecuteRepairMissionActivity.this, R.style.listview_AlertDialog_style, getReportTypes(), getString(R.string.report_type));
					dialog.setListener(new UserSelectDialog.UserSelectListener()
					{
						@Override
						public void onSelect(int selectedPosition, String selectedValue)
						{
							postExecuteEvent();
							reportTypeText.setText(selectedValue);
						}
						
						@Override
						public void onCancel()
						{
						}
					});
					if (!StringUtils.isEmpty(reportTypeText.getText().toString()))
					{
						dialog.setSelectedItem(reportTypeText.getText().toString());
					}
					dialog.setCancelable(true);
					dialog.setCanceledOnTouchOutside(true);
					dialog.show();
				}
			});
			
			replacement.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					// A confirmed entry becomes a new numbered replacement row through
					// addReplacement; the last argument, 100, is passed to the dialog as is.
					EditTextConfirmDialog dialog = new EditTextConfirmDialog(NewExecuteRepairMissionActivity.this, R.style.listview_AlertDialog_style, new EditTextConfirmDialog.EditTextListener()
					{
						@Override
						public void onConfirm(String typedText)
						{
							postExecuteEvent();
							addReplacement(typedText);
						}
						
						@Override
						public void onCancel()
						{
						}
					}, 100);
					dialog.setTitle(getString(R.string.add_replacement));
					dialog.setHint(getString(R.string.please_input_replacement_name));
					dialog.show();
				}
			});
			
			initEquipmentViews();
			// A touch anywhere on the root hides the soft keyboard, using pictureCountText only as
			// a view handle; returning false leaves the event unconsumed.
			findViewById(R.id.root).setOnTouchListener(new View.OnTouchListener()
			{
				public boolean onTouch(View v, MotionEvent event)
				{
					KeyboardUtil.hideKeyboard(pictureCountText);
					return false;
				}
			});
		}
	}
	
	/**
	 * Reads the form and passes its values to buildRecord, which builds the record and closes the
	 * screen; a price such as "12.5" becomes 12.5f.
	 */
	private void saveRecord()
	{
		String note = noteEdit.getText().toString();
		String labourPriceString = laborPriceEdit.getText().toString();
		String stuffPriceString = materialPriceEdit.getText().toString();
		float labourPrice;
		float stuffPrice;
		// A checked toggle gives result 0 and an unchecked one gives 1; fillFromRecord applies the
		// same mapping in reverse.
		int result = repairResultToggle.isChecked() ? 0 : 1;
		// An empty field counts as 0. Non-numeric input keeps the screen open without saving.
		try
		{
			labourPrice = Float.parseFloat(StringUtils.isEmpty(labourPriceString) ? "0" : labourPriceString);
			stuffPrice = Float.parseFloat(StringUtils.isEmpty(stuffPriceString) ? "0" : stuffPriceString);
		}
		catch (NumberFormatException e)
		{
			return;
		}
		buildRecord(mission, result, note, reasonId, labourPrice, stuffPrice);
	}
	
	/**
	 * Picks how the equipment section is shown from the report's channel, then builds the reason
	 * and picture grids and the FAQ list. fillFromRecord runs last because it overwrites the
	 * defaults set here. Without a report, the repair-result toggle is made unclickable and the
	 * equipment from the item is bound.
	 */
	private void initEquipmentViews()
	{
		MalfunctionReport report = MalfunctionManager.getInstance().getReport(mission.getTroubleId());
		if (report != null)
		{
			// A non-zero location id already held is kept; only a zero one is taken from the
			// report.
			if (locationId == 0)
			{
				locationId = report.getLocationId();
			}
			Equipment Equipment;
			switch (report.getChannel())
			{
				// Channels 0 and 3: when the report names equipment, the local equipment is
				// reloaded from EquipmentManager and its fields rendered.
				case 0:
				case 3:
					if (!StringUtils.isEmpty(report.getEquipmentId()))
					{
						equipment = EquipmentManager.getInstance().getEquipment(mission.getEquipmentId());
						bindEquipment(equipmentFieldLayout, equipment);
					}
					else
					{
						// With no equipment but a non-zero location id the section is hidden; with
						// neither, it keeps its layout visibility.
						if ((report.getLocationId() != null) && (report.getLocationId() != 0))
						{
							equipmentsFieldView.setVisibility(View.GONE);
						}
					}
					break;
				
				// Channel 1 always binds some equipment: the mission's stored one, or a
				// placeholder built from the mission's equipment type.
				case 1:
					if (!StringUtils.isEmpty(mission.getEquipmentId()))
					{
						Equipment = EquipmentManager.getInstance().getEquipment(mission.getEquipmentId());
					}
					else
					{
						// The placeholder id "temp_equipment_id" tells buildRecord not to copy an
						// equipment id onto the record; its name falls back to
						// unknown_equipment_type when the type lookup returns null.
						Equipment = new Equipment();
						EquipmentType equipmentType = EquipmentTypeManager.getInstance().getEquipmentType(mission.getEquipmentTypeId());
						String equipmentTypeName = equipmentType != null ? equipmentType.getEquipmentTypeName() : getString(R.string.unknown_equipment_type);
						Equipment.setEquipmentName(equipmentTypeName);
						Equipment.setEquipmentTypeId(mission.getEquipmentTypeId());
						Equipment.setEquipmentId("temp_equipment_id");
					}
					equipment = Equipment;
					bindEquipment(equipmentFieldLayout, equipment);
					break;
				
				case 2:
					// Channel 2 hides the equipment section completely.
					equipmentsFieldView.setVisibility(View.GONE);
					break;
			}
		}
		else
		{
			repairResultToggle.setClickable(false);
			bindEquipment(equipmentFieldLayout, equipment);
		}
		
		List<String> listReasons = Arrays.asList(getResources().getStringArray(R.array.malfunction_reason));
		reasonAdapter = new MalfunctionReasonGridAdapter(this, listReasons);
		reasonGrid.setAdapter(reasonAdapter);
		reasonGrid.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				postExecuteEvent();
				reasonAdapter.setSelectedPosition(position);
				// The grid position is the reason code itself, for example the third cell gives
				// reasonId 2.
				reasonId = position;
			}
		});
		// The first reason is selected by default; fillFromRecord replaces it when an earlier
		// record exists.
		reasonId = 0;
		reasonAdapter.setSelectedPosition(reasonId);
		
		pictureGrid = (NoScrollGridView) findViewById(R.id.locale_picture_grid);
		pictureAdapter = new PictureGridAdapter(this);
		pictureAdapter.setPictures(picturePaths);
		pictureGrid.setAdapter(pictureAdapter);
		
		pictureGrid.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// A tapped cell passes the whole path list and its position to the camera or
				// browse page; a path sent back through the listener is removed, while new photos
				// arrive through onActivityResult.
				PageNavigator.openCameraOrBrowse(NewExecuteRepairMissionActivity.this, picturePaths, position, new StringListener()
				{
					@Override
					public void onStringResult(String photoPath)
					{
						removePicture(photoPath);
					}
				});
			}
		});
		showPhenomenonFaqs();
		fillFromRecord();
	}
	
	/**
	 * Restores the form from a record already on the item; with no record the defaults stay.
	 */
	private void fillFromRecord()
	{
		if (malfunctionRecord != null)
		{
			if (malfunctionRecord.getReplacementStatus() == 1 && !StringUtils.isEmpty(malfunctionRecord.getReplacementName()))
			{
				// Reverses the comma join in buildRecord, so "valve,belt" becomes the rows
				// "1.valve" and "2.belt".
				String[] names = malfunctionRecord.getReplacementName().split(",");
				for (String name : names)
				{
					addReplacement(name);
				}
			}
			if (!StringUtils.isEmpty(malfunctionRecord.getNote()))
			{
				noteEdit.setText(malfunctionRecord.getNote());
			}
			reasonId = malfunctionRecord.getReasonId();
			reasonAdapter.setSelectedPosition(reasonId);
			
			// Each stored code is an index into its array, for example fix type 1 shows the second
			// entry; a code outside the array leaves the default text.
			List<String> fixTypes = getFixTypes();
			for (int i = 0; i < fixTypes.size(); i++)
			{
				if (malfunctionRecord.getFixType() == i)
				{
					fixTypeText.setText(fixTypes.get(i));
					break;
				}
			}
			
			List<String> fixLevels = getFixLevels();
			for (int i = 0; i < fixLevels.size(); i++)
			{
				if (malfunctionRecord.getFixLevel() == i)
				{
					fixLevelText.setText(fixLevels.get(i));
					break;
				}
			}
			
			List<String> reportTypes = getReportTypes();
			for (int i = 0; i < reportTypes.size(); i++)
			{
				if (malfunctionRecord.getReportType() == i)
				{
					reportTypeText.setText(reportTypes.get(i));
					break;
				}
			}
			
			// Costs are filled only when positive, so a saved 0 leaves the field empty, and
			// saveRecord reads that back as 0.
			if (malfunctionRecord.getLaborCosts() != null && malfunctionRecord.getLaborCosts() > 0)
			{
				laborPriceEdit.setText(String.valueOf(malfunctionRecord.getLaborCosts()));
			}
			if (malfunctionRecord.getMaterialCosts() != null && malfunctionRecord.getMaterialCosts() > 0)
			{
				materialPriceEdit.setText(String.valueOf(malfunctionRecord.getMaterialCosts()));
			}
			// Result 0 checks the toggle, matching saveRecord's mapping of checked to 0.
			if (malfunctionRecord.getResult() == 0)
			{
				repairResultToggle.setChecked(true);
			}
			else
			{
				repairResultToggle.setChecked(false);
			}
			
			// Empty paths are skipped while the saved photos are appended to picturePaths.
			if (malfunctionRecord.getPictures() != null)
			{
				for (Picture picture : malfunctionRecord.getPictures())
				{
					if (!StringUtils.isEmpty(picture.getPath()))
					{
						picturePaths.add(picture.getPath());
					}
				}
				pictureAdapter.setPictures(picturePaths);
			}
		}
	}
	
	/**
	 * Hides the phenomenon section when the trouble has no FAQs; otherwise it adds one row per
	 * FAQ, whose help icon opens EquipmentFaqInfoActivity with that FAQ.
	 */
	private void showPhenomenonFaqs()
	{
		List<EquipmentFaq> equipmentFaqs = getEquipmentFaqs();
		if (equipmentFaqs.size() == 0)
		{
			phenomenonRootLayout.setVisibility(View.GONE);
		}
		else
		{
			phenomenonRootLayout.setVisibility(View.VISIBLE);
			for (int i = 0; i < equipmentFaqs.size(); i++)
			{
				// Declared final so the click listener below can capture the FAQ of its own row.
				final EquipmentFaq equipmentFaq = equipmentFaqs.get(i);
				View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.list_common_mafunction_by_execute_mission_item, null);
				TextView phenomenon = (TextView) view.findViewById(R.id.phenomenon);
				ImageView help = (ImageView) view.findViewById(R.id.help);
				phenomenon.setText(equipmentFaq.getPhenomenon());
				help.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						Intent intent = new Intent(NewExecuteRepairMissionActivity.this, EquipmentFaqInfoActivity.class);
						intent.putExtra("equipment_faq", equipmentFaq);
						PageNavigator.startActivitySlide(NewExecuteRepairMissionActivity.this, intent);
					}
				});
				phenomenonLayout.addView(view);
			}
		}
	}
	
	private List<EquipmentFaq> getEquipmentFaqs()
	{
		return MalfunctionManager.getInstance().getEquipmentFaqs(mission.getTroubleId());
	}
	
	/**
	 * Appends the name and draws one row for its new index, for example a third name gets position
	 * 2 and shows "3.name".
	 */
	private void addReplacement(String name)
	{
		replacementNames.add(name);
		addReplacementView(name, replacementNames.size() - 1);
	}
	
	/**
	 * The position is fixed when the row is created; removeReplacement redraws all rows, so each
	 * delete button keeps matching its row's index.
	 */
	private void addReplacementView(String name, final int position)
	{
		View item = getLayoutInflater().inflate(R.layout.list_replacement_item, null);
		ImageView delete = (ImageView) item.findViewById(R.id.delete);
		TextView nameView = (TextView) item.findViewById(R.id.replacement_name);
		nameView.setText(position + 1 + "." + name);
		delete.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				removeReplacement(position);
			}
		});
		replacementsLayout.addView(item);
	}
	
	/**
	 * Removes by index, because an int argument selects List.remove(int); deleting position 0 of
	 * [a, b, c] redraws "1.b" and "2.c" at positions 0 and 1.
	 */
	private void removeReplacement(int position)
	{
		replacementNames.remove(position);
		replacementsLayout.removeAllViews();
		for (int i = 0; i < replacementNames.size(); i++)
		{
			addReplacementView(replacementNames.get(i), i);
		}
	}
	
	private void bindEquipment(LinearLayout equipmentFieldLayout, Equipment equipment)
	{
		// Old field views are cleared first, so binding again never leaves fields from a previous
		// equipment.
		equipmentFieldLayout.removeAllViews();
		if (equipment != null)
		{
			renderEquipmentFields(equipmentFieldLayout, equipment);
		}
		else
		{
			equipmentsFieldView.setVisibility(View.GONE);
		}
	}
	
	private void renderEquipmentFields(LinearLayout parent, Equipment equipment)
	{
		// Fetches the fields of the equipment's type, passing 4; the section is shown only when at
		// least one field comes back.
		List<EquipmentField> equipmentFields = EquipmentTypeManager.getInstance().getEquipmentFields(equipment.getEquipmentTypeId(), 4);
		if (equipmentFields != null && equipmentFields.size() > 0)
		{
			EquipmentFormViews.buildFieldViews(getLayoutInflater(), this, equipmentFields, equipment, parent, fieldEditTexts, null);
			equipmentsFieldView.setVisibility(View.VISIBLE);
		}
		else
		{
			equipmentsFieldView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * The label counts photos over six, for example a third photo shows "3/6"; the adapter is
	 * refreshed only when the grid was set up, which trouble status 2 skips.
	 */
	private void addPicture(String path)
	{
		picturePaths.add(path);
		pictureCountText.setText(picturePaths.size() + "/6");
		if (pictureAdapter != null)
		{
			pictureAdapter.setPictures(picturePaths);
			pictureAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * List.remove(Object) drops the first equal path; an unknown path leaves the list as it is,
	 * but the label and adapter are still refreshed.
	 */
	public void removePicture(String path)
	{
		if (picturePaths != null)
		{
			picturePaths.remove(path);
		}
		pictureCountText.setText(picturePaths.size() + "/6");
		
		if (pictureAdapter != null)
		{
			pictureAdapter.setPictures(picturePaths);
			pictureAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Builds a new MalfunctionRecord from the form and class state, puts it on missionItem and
	 * returns the item under the "equipment" extra with RESULT_OK before closing. Nothing is
	 * written to storage here; the caller receives the record through the result.
	 */
	private void buildRecord(MalfunctionMission mission, int result, String note, int reasonId, float labourPrice, float stuffPrice)
	{
		MalfunctionRecord record = new MalfunctionRecord();
		// The id is the negative of the current time in milliseconds, so t ms gives -t; the
		// picture and field records below refer to it through String.valueOf.
		record.setRecordId(-System.currentTimeMillis());
		record.setResult(result);
		// A positive mission id is logged as a mission record; otherwise a temp record with id 0
		// is logged.
		if (mission.getMissionId() > 0)
		{
			logger.debug(KeepWatchLogFormatter.buildEquipmentRecordLog(logPrefix, "mission", mission.getEquipmentId(), mission.getMissionId()));
		}
		else
		{
			logger.debug(KeepWatchLogFormatter.buildEquipmentRecordLog(logPrefix, "temp", mission.getEquipmentId(), 0));
		}
		
		// Each photo path becomes a Picture of type 7, tied to this record by its id; no paths
		// gives an empty list.
		List<Picture> pictures = new ArrayList<>();
		if (picturePaths != null && picturePaths.size() > 0)
		{
			for (String eachPicturePath : picturePaths)
			{
				Picture picture = new Picture();
				picture.setCreateTime(new Date());
				picture.setRelationId(String.valueOf(record.getRecordId()));
				picture.setType(7);
				picture.setPath(eachPicturePath);
				pictures.add(picture);
			}
		}
		
		record.setCreateTime(new Date());
		record.setScanTime(DateUtils.toDate(startTime));
		record.setNote(note);
		record.setTroubleId(mission.getMissionId());
		record.setPictures(pictures);
		record.setReasonId(reasonId);
		// Joins the names with commas and trims the last one, so [a, b] gives "a,b"; an empty list
		// gives "" and replacement status 0.
		StringBuilder buffer = new StringBuilder();
		for (String name : replacementNames)
		{
			buffer.append(name);
			buffer.append(",");
		}
		if (buffer.length() > 0)
		{
			buffer.setLength(buffer.length() - 1);
		}
		record.setReplacementName(buffer.toString());
		record.setReplacementStatus(replacementNames.size() == 0 ? 0 : 1);
		record.setExecutorId(EwinApplication.getUserUniqueId());
		// Each save gets a fresh 16-character random tag and a post status of -1.
		record.setUniqueTag(StringUtils.randomString(16));
		record.setPostStatus(-1);
		record.setLaborCosts(labourPrice);
		record.setMaterialCosts(stuffPrice);
		record.setLocationId(locationId);
		// The selector texts are turned back into codes by MalfunctionRecord's static lookups, the
		// reverse of the index mapping in fillFromRecord.
		record.setFixType(MalfunctionRecord.getFixType(fixTypeText.getText().toString()));
		record.setFixLevel(MalfunctionRecord.getFixLevel(fixLevelText.getText().toString()));
		record.setReportType(MalfunctionRecord.getReportType(reportTypeText.getText().toString()));
		if (location != null)
		{
			record.setLongitude(location[0]);
			record.setLatitude(location[1]);
		}
		// With equipment, its id is copied unless it is the placeholder, and each field with a
		// non-empty value becomes a field record of relation type 4. That record takes its type
		// code from the field, or from a lookup by type id when the field has none. Without
		// equipment, the mission's equipment id is used.
		if (equipment != null)
		{
			if (equipment.getEquipmentId().equals("temp_equipment_id"))
			{
			}
			else
			{
				record.setEquipmentId(equipment.getEquipmentId());
			}
			List<EquipmentField> fields = equipment.getFields();
			List<EquipmentFieldRecord> fieldRecords = new ArrayList<>();
			if (fields != null && fields.size() > 0)
			{
				EquipmentFieldRecord fieldRecord;
				for (EquipmentField field : fields)
				{
					fieldRecord = new EquipmentFieldRecord();
					if (!StringUtils.isEmpty((field.getFieldValue())))
					{
						fieldRecord.setFieldCode(field.getFieldCode());
						fieldRecord.setFieldValue(field.getFieldValue());
						fieldRecord.setFieldName(field.getFieldName());
						fieldRecord.setRelationId(String.valueOf(record.getRecordId()));
						fieldRecord.setRelationType(4);
						fieldRecord.setFieldId(field.getFieldId());
						EquipmentFieldType fieldType = field.getFieldType();
						if (fieldType == null)
						{
							fieldType = EquipmentTypeManager.getInstance().getEquipmentFieldType(field.getFieldTypeId());
						}
						if (fieldType != null)
						{
							fieldRecord.setFieldTypeCode(fieldType.getFieldTypeCode());
						}
						fieldRecords.add(fieldRecord);
					}
				}
			}
			record.setEquipmentFields(fieldRecords);
		}
		else
		{
			record.setEquipmentId(mission.getEquipmentId());
		}
		record.setLocationId(locationId);
		// The record goes back inside missionItem; fillFromRecord reads this same field when an
		// item carrying a record opens this screen.
		missionItem.malfunctionRecord = record;
		Intent intent = new Intent();
		intent.putExtra("equipment", missionItem);
		setResult(RESULT_OK, intent);
		PageNavigator.finishActivitySlide(this);
	}
	
	/**
	 * Opens MalfunctionProcessActivity for the trouble only when the mission has a positive
	 * trouble id, the stored company-scoped preference equals 1 and sourceType is 0.
	 * FLAG_ACTIVITY_SINGLE_TOP reuses that activity if it is already on top.
	 */
	private void openMalfunctionProcess(int sourceType)
	{
		if ((mission != null) && (mission.getTroubleId() > 0))
		{
			int confirmPermission = SharedPreferencesUtil.getInt(EwinApplication.getInstance(), "malfunction_done_confirm_permission", EwinApplication.getAccountCompanyKey());
			if ((confirmPermission == 1) && (sourceType == 0))
			{
				Intent intent = new Intent(this, MalfunctionProcessActivity.class);
				intent.putExtra("trouble_id", mission.getTroubleId());
				intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT |
						Intent.FLAG_ACTIVITY_SINGLE_TOP);
				PageNavigator.startActivitySlide(this, intent);
			}
		}
	}
	
	/**
	 * One-shot guard: the check flag on missionItem lets the ExecuteEquipmentsEvent with code
	 * 10086 be posted at most once per item. The flag sits on the item, so it also goes back with
	 * the result.
	 */
	private void postExecuteEvent()
	{
		if (missionItem.check == false)
		{
			missionItem.check = true;
			EventBus.getDefault().post(new ExecuteEquipmentsEvent(10086, missionItem));
		}
	}
	
	@Override
	public void onBackPressed()
	{
		confirmExit();
	}
	
	/**
	 * onConfirm does nothing, so the form stays open; onCancel finishes the screen without setting
	 * a result, so the edits are dropped.
	 */
	private void confirmExit()
	{
		ConfirmDialog dialog = new ConfirmDialog(this, R.style.listview_AlertDialog_style, new ConfirmDialog.ConfirmListener()
		{
			public void onCancel()
			{
				PageNavigator.finishActivitySlide(NewExecuteRepairMissionActivity.this);
			}
			
			public void onConfirm(Object obj)
			{
			}
		}, getResources().getString(R.string.continues), getResources().getString(R.string.give_up));
		dialog.setMessage(getString(R.string.give_up_post_malfunction_record_toast));
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
	
	/**
	 * Reloaded from resources on each call; the array order defines the codes that fillFromRecord
	 * maps back to text.
	 */
	private List<String> getFixTypes()
	{
		return Arrays.asList(getResources().getStringArray(R.array.malfunction_fix_type));
	}
	
	private List<String> getFixLevels()
	{
		return Arrays.asList(getResources().getStringArray(R.array.malfunction_fix_level));
	}
	
	private List<String> getReportTypes()
	{
		return Arrays.asList(getResources().getStringArray(R.array.malfunction_report_type));
	}
}
