/*
 * Edits one Equipment passed in the launching intent under "equipment": it fills a form from that
 * object and from stored meter, picture and property data, then writes the edits back. onCreate
 * looks up the equipment type, then bindViews fills the fields and wires the pickers. Meter types
 * (own codes Electric_Meter, Gas_Meter, Water_Meter) also show a meter section, which a company
 * selection returned to onActivityResult can prefill. The title's right button runs saveEquipment,
 * which copies form values into the equipment and may ask about a duplicate own code.
 * submitEquipment then saves pictures and either uploads in the background or saves locally and
 * finishes. Upload outcomes come back as InputEquipmentInfoEvent posts that onEvent handles on the
 * main thread.
 */
package com.welretor.activity.infoget;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import okhttp3.Headers;

import com.welretor.R;
import com.welretor.activity.common.BaseActivity;
import com.welretor.activity.common.SelectCompanyNameActivity;
import com.welretor.adapter.EquipmentFactoryNameAutoCompleteAdapter;
import com.welretor.adapter.EquipmentModelAutoCompleteAdapter;
import com.welretor.adapter.PictureGridAdapter;
import com.welretor.callback.StringListener;
import com.welretor.dao.Equipment;
import com.welretor.dao.EquipmentFieldType;
import com.welretor.dao.EquipmentProperty;
import com.welretor.dao.EquipmentPropertyValue;
import com.welretor.dao.EquipmentSiteRelation;
import com.welretor.dao.EquipmentType;
import com.welretor.dao.MeterInfo;
import com.welretor.dao.MeterProperty;
import com.welretor.dao.Picture;
import com.welretor.datepicker.DatePickerWindow;
import com.welretor.event.InputEquipmentInfoEvent;
import com.welretor.manager.EquipmentManager;
import com.welretor.manager.EquipmentTypeManager;
import com.welretor.manager.MeterManager;
import com.welretor.manager.PictureManager;
import com.welretor.task.EquipmentUploadTask;
import com.welretor.util.DateUtils;
import com.welretor.util.MeterRecordApi;
import com.welretor.util.PageNavigator;
import com.welretor.util.ProgressDialogUtil;
import com.welretor.util.StringUtils;
import com.welretor.util.TipDialogHelper;
import com.welretor.view.CommonTitleView;
import com.welretor.view.ContainsEmojiEditText;
import com.welretor.view.CustomAutoCompleteTextView;
import com.welretor.view.NoScrollGridView;
import com.welretor.view.ToastHelper;
import com.welretor.view.dialog.ConfirmDialog;
import com.welretor.view.dialog.UserSelectDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Every form handler reads and writes the shared fields below, above all equipment, picturePaths
 * and pictureByUrl, so their contents must stay consistent across adds, removes and submits.
 */
public class InputEquipmentInfoActivity extends BaseActivity {

    /**
     * The object edited in place: saveEquipment and setupPropertyInputs write into it, and it is
     * returned to the caller as the "equipment" result extra.
     */
    private Equipment equipment;
    private ProgressDialogUtil progressDialog;
    private ContainsEmojiEditText equipmentNameInput;
    private ContainsEmojiEditText ownCodeInput;
    private ContainsEmojiEditText factoryNumberInput;
    private CustomAutoCompleteTextView modelInput;
    private CustomAutoCompleteTextView factoryNameInput;
    private ContainsEmojiEditText durableYearsInput;
    private TextView produceDateView;
    private TextView installDateView;
    private TextView buyDateView;
    private TextView isPublicView;
    private PictureGridAdapter pictureAdapter;
    /**
     * Full-size entries in display order: a local file path, or a prefixed cloud URL. This list is
     * what gets saved and what the browse view receives.
     */
    private List<String> picturePaths = new ArrayList<>();
    /**
     * Maps each full URL or local path to its Picture record. An entry means a stored record
     * exists, which removePicture uses to delete and submitEquipment uses to reuse instead of
     * creating a duplicate.
     */
    private Map<String, Picture> pictureByUrl = new HashMap<>();
    private ContainsEmojiEditText placeInput;
    private ContainsEmojiEditText companyNameInput;
    private ContainsEmojiEditText meterRateInput;
    private View selectCompanyNameView;
    private TextView rowNumberView;
    private TextView useTypeView;
    private TextView ownCodeTitleView;
    private EquipmentType equipmentType;
    private TipDialogHelper toastHelper;
    /**
     * Set only from the company selection result. If it is non-null at save time, its status is
     * set to 1 and it is saved.
     */
    private MeterInfo meterInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_equipment_info);
        // Registration must come before any upload can post events. It pairs with the unregister
        // in onDestroy.
        EventBus.getDefault().register(InputEquipmentInfoActivity.this);
        Intent intent = getIntent();
        // The intent must carry extras, because getExtras() is dereferenced directly. A missing
        // "equipment" value leaves equipmentType null.
        equipment = (Equipment) intent.getExtras().getSerializable("equipment");
        if(equipment!=null){
            // The type is resolved before bindViews runs, because bindViews decides from its own
            // code whether to show the meter section.
            equipmentType = EquipmentTypeManager.getInstance().getEquipmentType(equipment.getEquipmentTypeId());//查询出设备类型
        }
        progressDialog = new ProgressDialogUtil(InputEquipmentInfoActivity.this);
        toastHelper = new TipDialogHelper(InputEquipmentInfoActivity.this);
        // The dialog helpers are created first, so later handlers can rely on them being present.
        setupTitleBar();
        bindViews();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // A result for request code 2321 carries a single path under "path". It is wrapped in
            // a one-item list and appended to picturePaths.
            if (requestCode == 2321) {
                List<String> paths = new ArrayList<>();
                Bundle extras = data.getExtras();
                String path = extras.getString("path");
                paths.add(path);
                addPictures(paths);
            }else if(requestCode == selectCompanyRequestCode){
                // The company selection returns a MeterInfo under "meter_info".
                meterInfo = (MeterInfo) data.getExtras().getSerializable("meter_info");
                if(meterInfo != null) {
                    // Each present value replaces its field and disables it, so the user cannot
                    // edit it afterwards. No code in this class re-enables these fields. Empty or
                    // null values leave the field editable with its current text. The row number
                    // is a plain TextView and is only set.
                    if (meterInfo.getRate() != null) {
                        meterRateInput.setText(meterInfo.getRate() + "");
                        meterRateInput.setEnabled(false);
                    }
                    if (!StringUtils.isEmpty(meterInfo.getCompanyName())) {
                        companyNameInput.setText(meterInfo.getCompanyName());
                        companyNameInput.setEnabled(false);
                    }
                    if (!StringUtils.isEmpty(meterInfo.getPlace())) {
                        placeInput.setText(meterInfo.getPlace());
                        placeInput.setEnabled(false);
                    }
                    if (!StringUtils.isEmpty(meterInfo.getOwnCode())) {
                        ownCodeInput.setText(meterInfo.getOwnCode());
                        ownCodeInput.setEnabled(false);
                    }
                    if (meterInfo.getRowNum() != null) {
                        rowNumberView.setText(meterInfo.getRowNum()  + "");
                    }
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page start and end are reported under the class's simple name, so onResume and onPause
        // must use the same key.
        MobclickAgent.onPageStart(InputEquipmentInfoActivity.class.getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(InputEquipmentInfoActivity.class.getSimpleName());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(InputEquipmentInfoActivity.this);
    }

    private void setupTitleBar() {
        CommonTitleView titleView = (CommonTitleView)findViewById(R.id.title);
        titleView.setTitleText(R.string.edit_equipment);
        titleView.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves without copying form values or setting a result.
                PageNavigator.finishActivitySlide(InputEquipmentInfoActivity.this);
            }

        });
        titleView.setRightText(getString(R.string.done));
        titleView.setRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs validation, an optional duplicate confirmation, and then submission.
                saveEquipment();
            }
        });
    }

    private void bindViews() {
        equipmentNameInput = (ContainsEmojiEditText)findViewById(R.id.equipment_name);
        ownCodeInput = (ContainsEmojiEditText)findViewById(R.id.own_code);
        factoryNumberInput= (ContainsEmojiEditText)findViewById(R.id.factory_number);
        modelInput = (CustomAutoCompleteTextView)findViewById(R.id.model);
        factoryNameInput = (CustomAutoCompleteTextView)findViewById(R.id.factory_name);
        durableYearsInput = (ContainsEmojiEditText)findViewById(R.id.durable_years);
        produceDateView = (TextView)findViewById(R.id.produce_date);
        installDateView = (TextView)findViewById(R.id.install_date);
        buyDateView = (TextView)findViewById(R.id.buy_date);
        isPublicView = (TextView)findViewById(R.id.is_public);

        placeInput = (ContainsEmojiEditText) findViewById(R.id.place);
        companyNameInput = (ContainsEmojiEditText)findViewById(R.id.company_name);
        meterRateInput = (ContainsEmojiEditText)findViewById(R.id.meter_rate);

        LinearLayout meterProperty = (LinearLayout)findViewById(R.id.meter_property);
        selectCompanyNameView = findViewById(R.id.select_company_name);
        rowNumberView = (TextView)findViewById(R.id.row_number);
        useTypeView = (TextView)findViewById(R.id.use_type);
        ownCodeTitleView = (TextView)findViewById(R.id.own_code_title);
        // The same three own codes are tested again in saveEquipment, so both tests must be
        // changed together.
        if(equipmentType != null && ("Electric_Meter".equals(equipmentType.getOwnCode()) ||
                "Gas_Meter".equals(equipmentType.getOwnCode()) ||
                "Water_Meter".equals(equipmentType.getOwnCode()))) {
            meterProperty.setVisibility(View.VISIBLE);
            // The meter values stored for this equipment, or null if none were saved yet.
            MeterProperty prop = EquipmentManager.getInstance().getMeterProperty(equipment.getEquipmentId());
            if(prop != null) {
                // A stored rate of 0 counts as unset and leaves the field empty, so the user sees
                // the hint.
                if (prop.getRate().floatValue() != 0) {
                    meterRateInput.setText(String.valueOf(prop.getRate()));
                }
                if (!StringUtils.isEmpty(prop.getPlace())) {
                    placeInput.setText(prop.getPlace());
                }
                if (!StringUtils.isEmpty(prop.getCompanyName())) {
                    companyNameInput.setText(prop.getCompanyName());
                }

                // The price type code is shown as a name from MeterRecordApi. saveEquipment turns
                // that name back into a code with getUsageTypeCode, so every name must round-trip.
                rowNumberView.setText(prop.getRowNum().toString());
                useTypeView.setText(MeterRecordApi.getUsageTypeName(prop.getPriceType().intValue()));
            }else{
                // Defaults when nothing is stored: the rate is "1.0" and the usage is the resident
                // type for the meter kind. Gas is the fallback branch, for any meter code that is
                // neither electric nor water.
                meterRateInput.setText("1.0");
                if("Electric_Meter".equals(equipmentType.getOwnCode())){
                    useTypeView.setText(getString(R.string.resident_am_meter));
                }else if("Water_Meter".equals(equipmentType.getOwnCode())){
                    useTypeView.setText(getString(R.string.resident_water_meter));
                }else{
                    useTypeView.setText(getString(R.string.resident_gas_meter));
                }
            }

            selectCompanyNameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(), SelectCompanyNameActivity.class);
                    // The picker opens only when the equipment has a site relation, and it
                    // receives that relation's apartment id and the meter own code. Without a
                    // relation, a click does nothing. The result returns under
                    // selectCompanyRequestCode.
                    EquipmentSiteRelation r = EquipmentManager.getInstance().getSiteRelation(equipment.getEquipmentId());
                    if(r != null){
                        intent.putExtra("apartment_id", r.getApartmentId());
                        intent.putExtra("meter_type", equipmentType != null ? equipmentType.getOwnCode() : "");
                        PageNavigator.startActivityForResultSlide(InputEquipmentInfoActivity.this, intent, selectCompanyRequestCode);
                    }
                }
            });

            // For meters, the own code field is relabelled as the meter number.
            ownCodeTitleView.setText(getString(R.string.meter_no));
        }

        // The fields, pickers and dialogs below are filled and wired only for a non-null
        // equipment. Pictures and properties are set up afterwards in every case.
        if (equipment != null) {
            equipmentNameInput.setText(equipment.getEquipmentName());
            if (!StringUtils.isEmpty(equipment.getOwnCode())) {
                ownCodeInput.setText(equipment.getOwnCode());
            }
            if (!StringUtils.isEmpty(equipment.getFactoryCode())) {
                factoryNumberInput.setText(equipment.getFactoryCode());
            }
            if (!StringUtils.isEmpty(equipment.getModel())) {
                modelInput.setText(equipment.getModel());
            }
            if (!StringUtils.isEmpty(equipment.getFactoryName())) {
                factoryNameInput.setText(equipment.getFactoryName());
            }
            // A null or zero lifetime leaves the field blank, so a stored 0 is shown as empty.
            if ((equipment.getDurableYears() != null) && (equipment.getDurableYears() != 0)) {
                durableYearsInput.setText("" + equipment.getDurableYears());
            }
            // A null property type is shown as the name for code 0, the "other" option.
            isPublicView.setText(equipment.getPropertyType() == null ? userTypeName(0) : userTypeName(equipment.getPropertyType()));
            if (equipment.getProduceDate() != null) {
                // Dates are shown as yyyy-MM-dd. saveEquipment parses with the same pattern, so
                // both must match.
                produceDateView.setText(DateUtils.formatDate("yyyy-MM-dd", equipment.getProduceDate()));
            }
            if (equipment.getInstallDate() != null) {
                installDateView.setText(DateUtils.formatDate("yyyy-MM-dd", equipment.getInstallDate()));
            }
            if (equipment.getBuyDate() != null) {
                buyDateView.setText(DateUtils.formatDate("yyyy-MM-dd", equipment.getBuyDate()));
            }
            //model autoCompleteView
            EquipmentModelAutoCompleteAdapter modelAutoCompleteAdapter = new EquipmentModelAutoCompleteAdapter(getApplicationContext());
            modelInput.setAdapter(modelAutoCompleteAdapter);
            //factory name autoCompleteView
            EquipmentFactoryNameAutoCompleteAdapter factoryNameAutoCompleteAdapter = new EquipmentFactoryNameAutoCompleteAdapter(getApplicationContext());
            factoryNameInput.setAdapter(factoryNameAutoCompleteAdapter);
            //production date
            produceDateView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The soft keyboard is hidden first, so it does not cover the picker shown at
                    // the bottom of the screen.
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(INPUT_METHOD_SERVICE);
                    if (imm.isActive()) {
                        //输入法打开的状态
                        imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                    }
                    // The view is highlighted while the picker is open. The dismiss listener below
                    // restores the normal text color.
                    produceDateView.setTextColor(getResources().getColor(R.color.deepskyblue));
                    // The picker starts from the view's current text, and the chosen date string
                    // is written back into the same view.
                    DatePickerWindow produceTimePicker = new DatePickerWindow(InputEquipmentInfoActivity.this, produceDateView.getText().toString(), false, new DatePickerWindow.OnDateSelectedListener() {
                        @Override
                        public void onDateSelected(String date) {
                            produceDateView.setText(date);
                        }
                    });
                    // The popup is anchored to the bottom of the root layout.
                    produceTimePicker.showAtLocation((View) findViewById(R.id.root), Gravity.BOTTOM, 0, 0);
                    produceTimePicker.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            produceDateView.setTextColor(getResources().getColor(R.color.content_text));
                        }
                    });
                }
            });
            //installed date
            installDateView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(INPUT_METHOD_SERVICE);
                    if (imm.isActive()) {
                        //输入法打开的状态
                        imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                    }
                    installDateView.setTextColor(getResources().getColor(R.color.deepskyblue));
                    // Works like the production date picker, but reads and writes the install date
                    // view.
                    DatePickerWindow installDatePicker = new DatePickerWindow(InputEquipmentInfoActivity.this, installDateView.getText().toString(), false, new DatePickerWindow.OnDateSelectedListener() {
                        @Override
                        public void onDateSelected(String date) {
                            installDateView.setText(date);
                        }
                    });
                    installDatePicker.showAtLocation((View) findViewById(R.id.root), Gravity.BOTTOM, 0, 0);
                    installDatePicker.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            installDateView.setTextColor(getResources().getColor(R.color.content_text));
                        }
                    });
                }
            });
            //buy date
            buyDateView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(INPUT_METHOD_SERVICE);
                    if (imm.isActive()) {
                        //输入法打开的状态
                        imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                    }
                    buyDateView.setTextColor(getResources().getColor(R.color.deepskyblue));
                    // Works like the production date picker, but reads and writes the buy date
                    // view.
                    DatePickerWindow produceTimePicker = new DatePickerWindow(InputEquipmentInfoActivity.this, buyDateView.getText().toString(), false, new DatePickerWindow.OnDateSelectedListener() {
                        @Override
                        public void onDateSelected(String date) {
                            buyDateView.setText(date);
                        }
                    });
                    produceTimePicker.showAtLocation((View) findViewById(R.id.root), Gravity.BOTTOM, 0, 0);
                    produceTimePicker.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            buyDateView.setTextColor(getResources().getColor(R.color.content_text));
                        }
                    });
                }
            });
            //isPublic
            List<String> options= buildUserTypeOptions();
            isPublicView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserSelectDialog dialog = new UserSelectDialog(InputEquipmentInfoActivity.this, R.style.listview_AlertDialog_style, options, getString(R.string.please_select_equipment_is_public));
                    dialog.setListener(new UserSelectDialog.UserSelectListener() {
                        @Override
                        public void onSelect(int position, String option) {
                            isPublicView.setText(option);
                        }

                        @Override
                        public void onCancel(){};
                    });
                    // The current choice is preselected when the view already shows one.
                    if(!StringUtils.isEmpty(isPublicView.getText().toString())){
                        dialog.setSelectedItem(isPublicView.getText().toString());
                    }
                    dialog.setCancelable(true);
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.show();
                }
            });
            //价格类型
            useTypeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Usage options come from MeterRecordApi for the equipment type's own code.
                    // The chosen name is stored as view text until save.
                    UserSelectDialog dialog = new UserSelectDialog(InputEquipmentInfoActivity.this, R.style.listview_AlertDialog_style, MeterRecordApi.listUsageTypes(equipmentType.getOwnCode()), getString(R.string.please_select_price_type));
                    dialog.setListener(new UserSelectDialog.UserSelectListener() {
                        @Override
                        public void onSelect(int position, String option) {
                            useTypeView.setText(option);
                        }

                        @Override
                        public void onCancel(){};
                    });
                    if(!StringUtils.isEmpty(useTypeView.getText().toString())){
                        dialog.setSelectedItem(useTypeView.getText().toString());
                    }
                    dialog.setCancelable(true);
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.show();
                }
            });
        }
        //picture
        setupPictures();
        //property
        setupPropertyInputs();
    }

    private void setupPictures() {
        // Loads this equipment's pictures whose type is 11, the same value submitEquipment writes
        // for new ones.
        List<Picture> pictures = PictureManager.getInstance().listPicturesOfType(equipment.getEquipmentId(), 11);
        List<String> paths = new ArrayList<>();
        for (Picture pic : pictures) {
            // An empty path marks a cloud picture. The grid shows its prefixed preview URL, while
            // picturePaths and the map key use its prefixed full URL. For example, preview
            // "a_s.jpg" and url "a.jpg" show prefix+"a_s.jpg" and store prefix+"a.jpg". Local
            // pictures use their path in all three places.
            if (StringUtils.isEmpty(pic.getPath())) {
                paths.add("https://media-storage.example/" + pic.getPreviewUrl());
                picturePaths.add("https://media-storage.example/" + pic.getUrl());
                //标识是否为本地图片还是云端图片
                pictureByUrl.put("https://media-storage.example/" + pic.getUrl(), pic);
            }else {
                picturePaths.add(pic.getPath());
                paths.add(pic.getPath());
                pictureByUrl.put(pic.getPath(), pic);
            }
        }
        NoScrollGridView gridView = (NoScrollGridView)findViewById(R.id.pictures);
        pictureAdapter = new PictureGridAdapter(InputEquipmentInfoActivity.this);
        gridView.setAdapter(pictureAdapter);
        // At first the grid gets the preview list. After any add or remove it gets picturePaths
        // instead, so cloud items then show their full URLs.
        pictureAdapter.setPictures(paths);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The whole list and the tapped position are passed on. A string handed back is
                // treated as a path to remove.
                PageNavigator.openCameraOrBrowse(InputEquipmentInfoActivity.this, picturePaths, position, new StringListener() {
                    @Override
                    public void onStringResult(String s) {
                        removePicture(s);
                    }
                });
            }
        });
    }

    private void setupPropertyInputs() {
        LinearLayout list = (LinearLayout)findViewById(R.id.equipment_property_list);
        // Old rows are cleared, so calling this again does not duplicate them.
        list.removeAllViews();
        // Property definitions for the equipment's type. A null or empty list adds no rows.
        List<EquipmentProperty> properties = EquipmentManager.getInstance().listPropertiesByType(equipment.getEquipmentTypeId());
        if (properties != null && properties.size() > 0) {
            for (final EquipmentProperty property : properties) {
                View customView = getLayoutInflater().inflate(R.layout.list_equipment_property_input_text_item, null);
                TextView nameView = (TextView) customView.findViewById(R.id.property_name);
                final TextView valueInput = (TextView) customView.findViewById(R.id.property_value_input);
                nameView.setText(property.getPropertyName());
                valueInput.setHint(String.format(getString(R.string.please_input_format), property.getPropertyName()));
                // The stored value for this property. If none exists, a new value object is made
                // with the ids and name, and its value stays unset until the user types.
                EquipmentPropertyValue prop = EquipmentManager.getInstance().getPropertyValue(equipment.getEquipmentId(), property.getPropertyId());
                if (prop == null) {
                    prop = new EquipmentPropertyValue();
                    prop.setPropertyId(property.getPropertyId());
                    prop.setPropertyName(property.getPropertyName());
                    prop.setEquipmentId(equipment.getEquipmentId());
                } else {
                    valueInput.setText(prop.getPropertyValue());
                }
                // Each property is attached to the equipment even if the user never edits it.
                equipment.addPropertyValue(prop);
                EquipmentFieldType equipmentFieldType = property.getFieldType();
                if (equipmentFieldType != null) {
                    // Field type id 1 gets a decimal number keyboard, capped at 5 characters.
                    // Other ids get plain text. A null field type keeps the layout's input type.
                    if (equipmentFieldType.getFieldTypeId() == 1) {
                        valueInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                        InputFilter[] filters = {new InputFilter.LengthFilter(5)};
                        valueInput.setFilters(filters);
                    } else {
                        valueInput.setInputType(InputType.TYPE_CLASS_TEXT);
                    }
                }
                // The inner watcher below keeps this same object for the row.
                final EquipmentPropertyValue finalProp = prop;
                valueInput.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Every edit writes the full current text into the row's value object and
                        // attaches it to the equipment again.
                        finalProp.setPropertyValue(s.toString());
                        equipment.addPropertyValue(finalProp);
                    }
                });
                list.addView(customView);
            }
        }
    }

    /**
     * New paths have no pictureByUrl entry, so submitEquipment later creates records for them. The
     * adapter is then given the full-size list.
     */
    private void addPictures(List<String> paths) {
        picturePaths.addAll(paths);
        pictureAdapter.setPictures(picturePaths);
    }

    //删除 图片
    public void removePicture(String path) {
        // Any exception is printed and swallowed, so the caller always continues.
        try {
            // Removing a path drops it from what will be saved. A stored picture's record is
            // deleted at once, even if the edit is never saved.
            picturePaths.remove(path);
            pictureAdapter.setPictures(picturePaths);
            pictureAdapter.notifyDataSetChanged();
            // Only paths that have a stored record trigger a delete. Paths added in this session
            // just leave the list.
            if(pictureByUrl.get(path) != null){
                deletePicture(pictureByUrl.get(path).getPictureId());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //保存设备
    private void saveEquipment() {
        // This block runs before the name check, so the meter property is attached and meterInfo
        // is saved even when the empty-name branch below stops the save.
        if(equipmentType != null && ("Electric_Meter".equals(equipmentType.getOwnCode()) ||
                "Gas_Meter".equals(equipmentType.getOwnCode()) ||
                "Water_Meter".equals(equipmentType.getOwnCode()))) {
            MeterProperty prop = new MeterProperty();
            prop.setEquipmentId(equipment.getEquipmentId());
            String rate = meterRateInput.getText().toString();
            String place = placeInput.getText().toString();
            String companyName = companyNameInput.getText().toString();
            String rowNumber = rowNumberView.getText().toString();
            String priceType = (String) useTypeView.getText();
            //读取结构属性值
            if (!StringUtils.isEmpty(rate)) {
                // An empty rate field saves 1.0, the same value shown for new meters.
                prop.setRate(Float.parseFloat(rate));
            } else {
                prop.setRate((float) 1.0);
            }
            if (!StringUtils.isEmpty(place)) {
                prop.setPlace(place);
            }
            if (!StringUtils.isEmpty(companyName)) {
                prop.setCompanyName(companyName);
            }
            // An empty row number leaves it unset on the new MeterProperty.
            if (!StringUtils.isEmpty(rowNumber)) {
                prop.setRowNum(Integer.parseInt(rowNumber));
            }
            // The shown usage name is converted back to its code.
            prop.setPriceType(MeterRecordApi.getUsageTypeCode(priceType));
            equipment.setMeterProperty(prop);
            if(meterInfo != null){
                // Marks the selected meter record with status 1 and stores it.
                meterInfo.setStatus(1);
                MeterManager.getInstance().saveMeter(meterInfo);
            }
        }

        // An empty name focuses the field and shows a toast. Nothing is submitted.
        if (StringUtils.isEmpty(equipmentNameInput.getText().toString())) {
            equipmentNameInput.requestFocus();
            ToastHelper.showToastDefault(getApplicationContext(), getString(R.string.plz_input_equipment_name));
        } else {
            equipment.setEquipmentName(equipmentNameInput.getText().toString());
            // An emptied own code is cleared to null. Emptied factory code, model, factory name,
            // lifetime and dates instead keep their previous values.
            if (!StringUtils.isEmpty(ownCodeInput.getText().toString())) {
                equipment.setOwnCode(ownCodeInput.getText().toString());
            }else{
                equipment.setOwnCode(null);
            }
            if (!StringUtils.isEmpty(factoryNumberInput.getText().toString())) {
                equipment.setFactoryCode(factoryNumberInput.getText().toString());
            }
            if (!StringUtils.isEmpty(modelInput.getText().toString())) {
                equipment.setModel(modelInput.getText().toString());
            }
            if (!StringUtils.isEmpty(factoryNameInput.getText().toString())) {
                equipment.setFactoryName(factoryNameInput.getText().toString());
            }
            if (!StringUtils.isEmpty(durableYearsInput.getText().toString())) {
                // The lifetime text is converted with Integer.valueOf.
                equipment.setDurableYears(Integer.valueOf(durableYearsInput.getText().toString()));
            }
            if (!StringUtils.isEmpty(produceDateView.getText().toString())) {
                equipment.setProduceDate(DateUtils.parseDate(produceDateView.getText().toString(), "yyyy-MM-dd"));
            }
            if (!StringUtils.isEmpty(installDateView.getText().toString())) {
                equipment.setInstallDate(DateUtils.parseDate(installDateView.getText().toString(), "yyyy-MM-dd"));
            }
            if (!StringUtils.isEmpty(buyDateView.getText().toString())) {
                equipment.setBuyDate(DateUtils.parseDate(buyDateView.getText().toString(), "yyyy-MM-dd"));
            }
            // Text that matches no option is stored as 0.
            equipment.setPropertyType(userTypeToCode(isPublicView.getText().toString()));

            // The check runs after ownCode is copied into equipment, because it counts by
            // equipment.getOwnCode(). Confirming submits anyway. Going back leaves the form open
            // with the field marked.
            if(checkOwnCodeDuplicate()){
                ConfirmDialog cn = new ConfirmDialog(InputEquipmentInfoActivity.this, R.style.listview_AlertDialog_style, new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirm(Object param) {
                        submitEquipment();
                    }

                    @Override
                    public void onCancel() {

                    }
                }, getString(R.string.continues), getString(R.string.back));

                cn.setMessage(getString(R.string.own_code_repetition_tip));
                cn.show();
            }else{
                submitEquipment();
            }
        }
    }

    /**
     * 修改设备信息
     * 设备信息
     * 图片
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(InputEquipmentInfoEvent event) {
        // Codes come from the upload callbacks in submitEquipment: 200 on success, 500 for a
        // non-zero error code, 408 for error code 0.
        switch (event.getEventType()) {
            case 200:
                progressDialog.dismiss();
                toastHelper.showCustomTipRes(R.string.modify_success);
                // The local copy is stored only after the upload succeeds. The equipment is then
                // returned as the result before finishing.
                EquipmentManager.getInstance().saveEquipment(equipment);
                Intent data = new Intent();
                Bundle extras = new Bundle();
                extras.putSerializable("equipment", equipment);
                data.putExtras(extras);
                setResult(RESULT_OK, data);
                PageNavigator.finishActivitySlide(InputEquipmentInfoActivity.this);
                break;
            case 500:
                // On failure the dialog closes and the form stays open, so the user can retry.
                progressDialog.dismiss();
                ToastHelper.showToastDefault(getApplicationContext(), getString(R.string.system_error));
                break;
            case 408:
                // Same handling as 500, with a network message instead.
                progressDialog.dismiss();
                ToastHelper.showToastDefault(getApplicationContext(), getString(R.string.no_network_tip));
                break;
        }
    }

    private void submitEquipment() {
        List<Picture> pics = new ArrayList<>();
        // An empty list removes every type 11 picture record for this equipment and attaches an
        // empty list.
        if (picturePaths.size() == 0) {
            //delete picture record
            PictureManager.getInstance().deletePictures(equipment.getEquipmentId(), 11);
        } else {
            for (String p : picturePaths) {
                // Entries without an "http" prefix and without a record in pictureByUrl are local
                // files picked in this session, so each gets a new Picture record with the same
                // type value 11 that setupPictures reads by; other entries reuse the record kept
                // in pictureByUrl.
                if (!p.startsWith("http") && pictureByUrl.get(p) == null) {
                    Picture pic = new Picture();
                    pic.setCreateTime(new Date());
                    pic.setRelationId(equipment.getEquipmentId());
                    pic.setPath(p);
                    pic.setStatus(10);
                    pic.setType(11);
                    pics.add(pic);
                    // Recording the new Picture means a repeated submit reuses it instead of
                    // creating another.
                    pictureByUrl.put(p, pic);
                } else {
                    // A prefixed path with no entry in pictureByUrl is dropped from the saved
                    // list, so pictureByUrl must hold every cloud URL that picturePaths holds.
                    // Local paths already in pictureByUrl reuse their record here.
                    if(pictureByUrl.get(p) != null){
                        pics.add(pictureByUrl.get(p));
                    }
                }
            }
            // Saves both new and reused records together.
            PictureManager.getInstance().savePictures(pics);
        }

        equipment.setPictures(pics);
        // Status 0 or 1 uploads in the background and finishes later through onEvent. Any other
        // status saves locally and finishes at once.
        if ((equipment.getStatus().intValue() == 0) || (equipment.getStatus().intValue() == 1)) {
            progressDialog.show(getString(R.string.modifying_please_wait));
            EquipmentUploadTask task = new EquipmentUploadTask(equipment, new EquipmentUploadTask.EquipmentUpdateListener() {
                @Override
                public void onSuccess(int statusCode, String msg) {
                    // The callbacks may run off the main thread. Posting an event lets onEvent
                    // handle the UI on the main thread.
                    EventBus.getDefault().post(new InputEquipmentInfoEvent(200));
                }

                @Override
                public void onError(int errorCode, Headers response, Exception e, String m) {
                    // Error code 0 maps to event 408, and any other code maps to 500.
                    if (errorCode != 0) {
                        EventBus.getDefault().post(new InputEquipmentInfoEvent(500));
                    } else {
                        EventBus.getDefault().post(new InputEquipmentInfoEvent(408));
                    }
                }
            });
            // Each submit runs the task on a newly created cached thread pool.
            task.executeOnExecutor(Executors.newCachedThreadPool());
        } else {
            // Same result handoff as event 200, but with no progress dialog or success tip.
            EquipmentManager.getInstance().saveEquipment(equipment);
            Intent data = new Intent();
            Bundle extras = new Bundle();
            extras.putSerializable("equipment", equipment);
            data.putExtras(extras);
            setResult(RESULT_OK, data);
            PageNavigator.finishActivitySlide(InputEquipmentInfoActivity.this);
        }
    }

    private void deletePicture(long pictureId) {
        PictureManager.getInstance().deletePicture(pictureId);
    }

    //检查 own code 是否重复
    private boolean checkOwnCodeDuplicate(){
        // Without a site relation there is no building to check, so the code never counts as a
        // duplicate.
        EquipmentSiteRelation relation = EquipmentManager.getInstance().getSiteRelation(equipment.getEquipmentId());

        if(relation != null){
            // A count of one or more other matches in the same building marks the own code field
            // red and focuses it. No code in this class restores the background.
            long count = EquipmentManager.getInstance().countSameOwnCodeInBuilding(relation.getBuildingId(), equipment.getOwnCode(), equipment.getEquipmentId());
            if(count >= 1){
                ownCodeInput.setBackgroundResource(R.drawable.btn_red_radius_frame_selector);
                ownCodeInput.requestFocus();
                return true;
            }
        }

        return false;
    }

    //用户类型
    private String userTypeName(int pt) {
        // Codes 1, 2 and 3 have their own names. Every other code, 0 included, shows as "other".
        switch (pt) {
            case 1:
                return getString(R.string.user_type_public);
            case 2:
                return getString(R.string.user_type_private);
            case 3:
                return getString(R.string.user_type_shop);
            default:
                return getString(R.string.user_type_other);
        }
    }

    /**
     * The inverse of userTypeName. Both "other" and unknown text give 0, so for example "other"
     * maps to 0 and back to "other".
     */
    private int userTypeToCode(String name) {
        if (name.equals(getString(R.string.user_type_public))) {
            return 1;
        } else if (name.equals(getString(R.string.user_type_private))) {
            return 2;
        } else if (name.equals(getString(R.string.user_type_shop))) {
            return 3;
        } else if (name.equals(getString(R.string.user_type_other))) {
            return 0;
        }else{
            return 0;
        }
    }

    /**
     * The dialog lists these in this order. Each option must be one of the four names
     * userTypeToCode recognises.
     */
    private List<String> buildUserTypeOptions(){
        List<String> options = new ArrayList<>();
        options.add(getString(R.string.user_type_other));
        options.add(getString(R.string.user_type_public));
        options.add(getString(R.string.user_type_private));
        options.add(getString(R.string.user_type_shop));
        return options;
    }

    /**
     * Request code for the company selection, matched in onActivityResult.
     */
    private final int selectCompanyRequestCode = 112;
}
