/*
 * Builds the editable form rows for an equipment's fields and the list rows for malfunction
 * reports. buildFieldViews clears the container, works on clones of the given fields, and inflates
 * one row per cloned field: a tap-to-choose row when the resolved type code is "select", otherwise
 * a text row whose input kind and range tip follow the type id. Rows write edits back into their
 * cloned field, keep the equipment's field set in step through addField and removeField, and
 * notify the optional listener. Required text rows also register their EditText in the caller's
 * fieldMap, keyed by field id, so the caller can read them later.
 */
package com.welretor.util;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welretor.R;
import com.welretor.activity.malfunction.ReportMalfunctionInfoActivity;
import com.welretor.dao.Equipment;
import com.welretor.dao.EquipmentField;
import com.welretor.dao.EquipmentFieldOptions;
import com.welretor.dao.EquipmentFieldType;
import com.welretor.dao.MalfunctionReport;
import com.welretor.manager.EquipmentManager;
import com.welretor.manager.EquipmentTypeManager;
import com.welretor.view.ContainsEmojiEditText;
import com.welretor.view.dialog.ApartmentSelectDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Static helpers with no state of their own; all state lives in the views, fields and equipment
 * passed in.
 */
public class EquipmentFormViews {

    /**
     * Expects fields, equipment, fieldsContainer and fieldMap to be non-null; listener may be
     * null. Calling it again rebuilds the rows from the fields as passed, while fieldMap entries
     * are replaced by id rather than cleared.
     */
    public static void buildFieldViews(LayoutInflater inflater, final Activity activity, List<EquipmentField> fields,
                                       final Equipment equipment, LinearLayout fieldsContainer, Map<Long, EditText> fieldMap,
                                       final OnFieldValueChangedListener listener) {
        // Removing the old rows first keeps repeated calls from stacking duplicate rows.
        fieldsContainer.removeAllViews();
        // Every later write, and every field handed to equipment, comes from this list returned by
        // cloneFieldList, never from fields directly.
        List<EquipmentField> cloneFields = cloneFieldList(fields);
        for (final EquipmentField field : cloneFields) {
            // Required fields are added up front whatever their value, so they are present even if
            // never edited; clearing a text row later removes one again.
            if (field.getRequired() == 1) {
                equipment.addField(field);
            }
            // The field may carry its type directly; when it does not, the type is looked up by id
            // through EquipmentTypeManager, and it can still come back null.
            EquipmentFieldType fieldType = field.getFieldType();
            if (fieldType == null) {
                fieldType = EquipmentTypeManager.getInstance().getEquipmentFieldType(field.getFieldTypeId());
            }
            // Final copy so the text watcher can read the type; the watcher is only attached where
            // fieldType was already checked non-null.
            final EquipmentFieldType resolvedType = fieldType;
            // A null type falls through to the text row, which then gets no input type, hint or
            // watcher.
            if (fieldType != null && fieldType.getFieldTypeCode().equals("select")) {
                // Select fields are added whether required or not, since a value is chosen for
                // them below whenever options exist.
                equipment.addField(field);
                View view = inflater.inflate(R.layout.list_equipment_field_selector_item, null);
                TextView fieldName = (TextView) view.findViewById(R.id.field_name);
                final TextView fieldValue = (TextView) view.findViewById(R.id.field_value);
                fieldName.setText(field.getFieldName() + ":");
                // Options are fetched per field id; with an empty list the row shows only the
                // name, has no click handler, and the field value is left as it was.
                final List<EquipmentFieldOptions> options = EquipmentTypeManager.getInstance().getEquipmentFieldOptionsList(field.getFieldId());
                if (options.size() > 0) {
                    // An empty value defaults to the first option and stores its id as a string: a
                    // first option with id 7 gives the value "7".
                    if (StringUtils.isEmpty(field.getFieldValue())) {
                        field.setFieldValue(String.valueOf(options.get(0).getFieldOptionId()));
                        fieldValue.setText(options.get(0).getFieldOptionText());
                    } else {
                        // The stored value is an option id. indexOf relies on
                        // EquipmentFieldOptions equality by that id. An id that is no longer in
                        // the list falls back to the first option, as an empty value does.
                        int selectedIndex = options.indexOf(new EquipmentFieldOptions(Long.parseLong(field.getFieldValue())));
                        if (selectedIndex < 0) {
                            selectedIndex = 0;
                            field.setFieldValue(String.valueOf(options.get(0).getFieldOptionId()));
                        }
                        EquipmentFieldOptions selectedOption = options.get(selectedIndex);
                        fieldValue.setText(selectedOption.getFieldOptionText());
                    }
                    // Each tap opens a new ApartmentSelectDialog over the same options list
                    // captured here.
                    fieldValue.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ApartmentSelectDialog dialog = new ApartmentSelectDialog(activity,
                                    R.style.listview_AlertDialog_style, options);
                            dialog.setListener(new ApartmentSelectDialog.ApartmentSelectListener() {
                                @Override
                                public void onSelect(int position, EquipmentFieldOptions option) {
                                    // The choice overwrites the value with the option's id,
                                    // re-adds the field and updates the shown text before the
                                    // listener sees the changed field.
                                    field.setFieldValue(String.valueOf(option.getFieldOptionId()));
                                    equipment.addField(field);
                                    fieldValue.setText(option.getFieldOptionText());
                                    if (listener != null) {
                                        listener.onFieldValueChanged(field);
                                    }
                                }

                                // Cancelling leaves the stored value and the shown text unchanged.
                                @Override
                                public void onCancel() {

                                }
                            });
                            // Back and outside taps dismiss the dialog without a selection.
                            dialog.setCancelable(true);
                            dialog.setCanceledOnTouchOutside(true);
                            dialog.show();
                        }
                    });
                }
                // Both row kinds use full width with a 20-pixel bottom margin.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, 0, 0, 20);
                view.setLayoutParams(params);
                fieldsContainer.addView(view);
            } else {
                View view = inflater.inflate(R.layout.list_equipment_field_text_item, null);
                TextView fieldName = (TextView) view.findViewById(R.id.field_name);
                // The text row layout must declare ContainsEmojiEditText for field_value, or this
                // cast fails.
                final ContainsEmojiEditText fieldValue = (ContainsEmojiEditText) view.findViewById(R.id.field_value);
                final TextView tipsV = (TextView) view.findViewById(R.id.tips);
                final TextView errorTip = (TextView) view.findViewById(R.id.field_error_tip);
                fieldName.setText(field.getFieldName() + ":");
                // A prefilled value is shown and, for type id 1, checked against the bounds once,
                // so an out-of-range stored value is flagged before any edit.
                if (!StringUtils.isEmpty(field.getFieldValue())) {
                    fieldValue.setText(field.getFieldValue());
                    if (!StringUtils.isEmpty(field.getFieldValue()) &&
                            field.getFieldTypeId() == 1L) {
                        // With min "10", max "50" and value "60", 60 > 50 shows the error tip and
                        // turns the tip red; "30" hides it and keeps the tip gray. An empty bound
                        // leaves that side unchecked.
                        double value = Double.parseDouble(field.getFieldValue());
                        if ((!StringUtils.isEmpty(field.getMinFieldValue()) && value < Double.parseDouble(field.getMinFieldValue()))
                                || (!StringUtils.isEmpty(field.getMaxFieldValue()) && value > Double.parseDouble(field.getMaxFieldValue()))) {
                            errorTip.setVisibility(View.VISIBLE);
                            tipsV.setTextColor(activity.getResources().getColor(R.color.red));
                        } else {
                            errorTip.setVisibility(View.GONE);
                            tipsV.setTextColor(activity.getResources().getColor(R.color.gray));
                        }
                    }
                }
                // Without a resolved type the EditText keeps its layout defaults and edits are not
                // written back to the field.
                if (fieldType != null) {
                    if (fieldType.getFieldTypeId() == 1L) {
                        // Type id 1 gets decimal number input capped at 15 characters.
                        fieldValue.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                        fieldValue.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});    //最大输入长度
                        // Both bounds fill value_section_format, a single bound uses its own
                        // format, and no bound hides the tip; min "0" and max "100" fill both
                        // placeholders.
                        if (!StringUtils.isEmpty(field.getMaxFieldValue()) && !StringUtils.isEmpty(field.getMinFieldValue())) {
                            tipsV.setText(String.format(activity.getString(R.string.value_section_format),
                                    field.getMinFieldValue(), field.getMaxFieldValue()));
                        } else if (!StringUtils.isEmpty(field.getMaxFieldValue())) {
                            tipsV.setText(String.format(activity.getString(R.string.max_value_format),
                                    field.getMaxFieldValue()));
                        } else if (!StringUtils.isEmpty(field.getMinFieldValue())) {
                            tipsV.setText(String.format(activity.getString(R.string.min_value_format),
                                    field.getMinFieldValue()));
                        } else {
                            tipsV.setVisibility(View.GONE);
                        }
                    } else if (fieldType.getFieldTypeId() == 2L) {
                        fieldValue.setInputType(InputType.TYPE_CLASS_TEXT);
                        tipsV.setVisibility(View.GONE);
                    }
                    // The field name doubles as the hint for every typed row.
                    fieldValue.setHint(field.getFieldName());
                    // Attached after the setText above, so filling in the prefilled value does not
                    // fire the watcher.
                    fieldValue.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            try {
                                // Clearing the text stores the empty value and removes the field
                                // from the equipment, even a required one; any other text stores
                                // it and adds the field.
                                if (StringUtils.isEmpty(s.toString())) {
                                    field.setFieldValue(s.toString());
                                    equipment.removeField(field);
                                } else {
                                    field.setFieldValue(s.toString());
                                    equipment.addField(field);
                                }
                                // The listener hears each stored change, clearing included, before
                                // any range check runs.
                                if (listener != null) {
                                    listener.onFieldValueChanged(field);
                                }
                                // Range checking runs for type id 1 only and is skipped for empty
                                // text, which leaves the tip state from the last non-empty value.
                                if (!StringUtils.isEmpty(s.toString()) &&
                                        resolvedType.getFieldTypeId() == 1L) {
                                    double value;
                                    // Text that is not yet a number, such as a lone ".", counts as
                                    // 0, so a minimum above 0 flags it.
                                    try {
                                        value = Double.parseDouble(s.toString());
                                    } catch (NumberFormatException ex) {
                                        value = 0;
                                        ex.printStackTrace();
                                    }
                                    if ((!StringUtils.isEmpty(field.getMinFieldValue()) && value < Double.parseDouble(field.getMinFieldValue()))
                                            || (!StringUtils.isEmpty(field.getMaxFieldValue()) && value > Double.parseDouble(field.getMaxFieldValue()))) {
                                        errorTip.setVisibility(View.VISIBLE);
                                        tipsV.setTextColor(activity.getResources().getColor(R.color.red));
                                    } else {
                                        errorTip.setVisibility(View.GONE);
                                        tipsV.setTextColor(activity.getResources().getColor(R.color.gray));
                                    }
                                }
                            } catch (Exception ex) {
                                // A later failure, such as a bound string that is not a number, is
                                // printed; the value stored above stays.
                                ex.printStackTrace();
                            }
                        }
                    });
                }
                // Only required text rows are registered; put replaces any earlier EditText for
                // the same id, so after a rebuild the map points at the new row.
                if (field.getRequired() == 1) {
                    if (fieldMap.get(field.getFieldId()) == null) {
                        fieldMap.put(field.getFieldId(), fieldValue);
                    } else {
                        fieldMap.put(field.getFieldId(), fieldValue);
                    }
                }
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, 0, 0, 20);
                view.setLayoutParams(params);
                fieldsContainer.addView(view);
            }
        }
    }

    /**
     * Returns a new list of clone() results in input order; a field whose clone throws
     * CloneNotSupportedException is left out, so the result can be shorter, and an empty input
     * gives an empty list.
     */
    public static List<EquipmentField> cloneFieldList(@NonNull List<EquipmentField> fields) {
        List<EquipmentField> cloneFields = new ArrayList<EquipmentField>();
        for (EquipmentField field : fields) {
            try {
                cloneFields.add(field.clone());
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }
        return cloneFields;
    }

    /**
     * Appends one row per call without clearing the container; tapping the row opens
     * ReportMalfunctionInfoActivity for this report.
     */
    public static void addMalfunctionReportView(LinearLayout malfunctionReportContainer, LayoutInflater inflater,
                                                final Activity activity, final MalfunctionReport mission) {
        View itemView = inflater.inflate(R.layout.list_report_malfunction_item, null);
        TextView equipmentName = (TextView) itemView.findViewById(R.id.equipment_name);
        TextView description = (TextView) itemView.findViewById(R.id.description);
        // An empty equipment id labels the row with a fixed location text; otherwise the name
        // comes from the locally stored equipment with that id.
        if (StringUtils.isEmpty(mission.getEquipmentId())) {
            equipmentName.setText("位置报障");
        } else {
            Equipment equipment = EquipmentManager.getInstance().getEquipment(mission.getEquipmentId());
            equipmentName.setText(equipment.getEquipmentName());
        }
        description.setText(mission.getNote());
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, ReportMalfunctionInfoActivity.class);
                // The report travels in the intent under "mission", and the request code 21341
                // goes to PageNavigator along with it.
                intent.putExtra("mission", mission);
                PageNavigator.startActivityForResultSlide(activity, intent, 21341);
            }
        });
        malfunctionReportContainer.addView(itemView);
    }

    /**
     * Used by both row kinds, called with the cloned field after its new value has been stored.
     */
    public interface OnFieldValueChangedListener {
        void onFieldValueChanged(EquipmentField field);
    }
}
