/*
 * Shows each recorded equipment field as a name and value row, and flags numeric values that fall
 * outside the field's configured range. Select fields show the text of the chosen option. Other
 * fields show the raw value, or a "none" string when it is blank. Any exception during binding is
 * printed and reported to the analytics service, and the view is returned as far as it got bound.
 */
package com.welretor.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welretor.R;
import com.welretor.dao.EquipmentField;
import com.welretor.dao.EquipmentFieldOptions;
import com.welretor.dao.EquipmentFieldRecord;
import com.welretor.manager.EquipmentTypeManager;
import com.welretor.util.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class EquipmentRecordAdapter extends BaseListAdapter<EquipmentFieldRecord> {
    private Activity activity;
    /**
     * The same list passed to the base constructor; getView reads its rows from here.
     */
    private List<EquipmentFieldRecord> records;

    class EquipmentRecordHolder {
        TextView fieldNameText;
        TextView fieldValueText;
        TextView errorTipText;

        EquipmentRecordHolder() {
        }
    }

    public EquipmentRecordAdapter(Activity activity, List<EquipmentFieldRecord> list) {
        super(list);
        this.activity = activity;
        this.records = list;
    }

    public View getView(int i, View view, ViewGroup viewGroup) {
        EquipmentRecordHolder equipmentRecordHolder;
        try {
            EquipmentFieldRecord equipmentFieldRecord = this.records.get(i);
            if (view != null) {
                equipmentRecordHolder = (EquipmentRecordHolder) view.getTag();
            } else {
                view = this.activity.getLayoutInflater().inflate(R.layout.list_equipment_field_record_item, viewGroup, false);
                equipmentRecordHolder = new EquipmentRecordHolder();
                equipmentRecordHolder.fieldNameText = (TextView) view.findViewById(R.id.field_name);
                equipmentRecordHolder.fieldValueText = (TextView) view.findViewById(R.id.field_value);
                equipmentRecordHolder.errorTipText = (TextView) view.findViewById(R.id.field_error_tip);
                view.setTag(equipmentRecordHolder);
            }
            // The name is shown with a trailing colon.
            equipmentRecordHolder.fieldNameText.setText(equipmentFieldRecord.getFieldName() + ":");
            if (equipmentFieldRecord.getFieldTypeCode().equals("select")) {
                // Select values hold an option id. If the value is blank or not a number, the raw
                // value is shown instead.
                EquipmentFieldOptions equipmentFieldOptions = null;
                try {
                    equipmentFieldOptions = EquipmentTypeManager.getInstance().getEquipmentFieldOptions(Long.parseLong(equipmentFieldRecord.getFieldValue()));
                } catch (NumberFormatException nfe) {
                    equipmentFieldOptions = null;
                }
                if (equipmentFieldOptions != null) {
                    equipmentRecordHolder.fieldValueText.setText(equipmentFieldOptions.getFieldOptionText());
                } else {
                    equipmentRecordHolder.fieldValueText.setText(equipmentFieldRecord.getFieldValue());
                }
            } else {
                // Blank values show the none string resource instead of empty text.
                equipmentRecordHolder.fieldValueText.setText(StringUtils.isBlank(equipmentFieldRecord.getFieldValue()) ? this.activity.getString(R.string.none) : equipmentFieldRecord.getFieldValue());
            }
            EquipmentField equipmentField = EquipmentTypeManager.getInstance().getEquipmentField(equipmentFieldRecord.getFieldId().longValue());
            // Hidden first on every bind, so a recycled row does not keep the tip from an earlier
            // record, and the tip stays hidden if parsing below throws.
            equipmentRecordHolder.errorTipText.setVisibility(View.GONE);
            // The range check runs only when the field definition is found and has type id 1.
            if (equipmentField != null && equipmentField.getFieldTypeId().longValue() == 1) {
                double value;
                double maxValue;
                // A blank value counts as 0, so it is still checked against the bounds.
                if (StringUtils.isBlank(equipmentFieldRecord.getFieldValue())) {
                    value = 0.0d;
                } else {
                    // A value that is not a number throws NumberFormatException here. The outer
                    // handler catches it and the tip stays hidden.
                    value = Double.parseDouble(equipmentFieldRecord.getFieldValue());
                }
                // Blank bounds become the largest-magnitude doubles, so only bounds that are set
                // can show the tip. Example: min "10", max blank, value "5" gives 5 < 10 and the
                // tip is shown; value "50" passes.
                if (StringUtils.isBlank(equipmentField.getMaxFieldValue())) {
                    maxValue = Double.MAX_VALUE;
                } else {
                    maxValue = Double.parseDouble(equipmentField.getMaxFieldValue());
                }
                if (value < (StringUtils.isBlank(equipmentField.getMinFieldValue()) ? -Double.MAX_VALUE : Double.parseDouble(equipmentField.getMinFieldValue())) || value > maxValue) {
                    equipmentRecordHolder.errorTipText.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            // Failures are logged and reported, then the partly bound view is still returned, so
            // one bad record does not stop the list from drawing.
            e.printStackTrace();
            MobclickAgent.reportError(this.activity, e);
        }
        return view;
    }
}
