/*
 * Edits the equipment fields of one mission item in a RecyclerView and hands the edited values
 * back. setMissionItem must be called before the view is created, because setupViews reads
 * missionItem.fields and prefills the adapter from missionItem.fieldsResult. Saved values are
 * split into chosen option ids for "select" fields and text for all other fields. collectFields
 * builds a copy of the fields with the adapter's current entries, and onDestroyView passes that
 * copy to the listener when one is set.
 */
package com.welretor.fragment;

import android.os.Bundle;
import android.support.v4.util.LongSparseArray;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.welretor.R;
import com.welretor.adapter.EquipmentFieldAdapter;
import com.welretor.bean.ExecuteMissionItem;
import com.welretor.dao.EquipmentField;
import com.welretor.dao.EquipmentFieldType;
import com.welretor.manager.EquipmentTypeManager;
import com.welretor.util.EquipmentFormViews;
import com.welretor.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class EquipmentFieldFragment extends BaseFragment {
    private OnFieldsChangedListener listener;
    private View rootView;
    private ExecuteMissionItem missionItem;
    RecyclerView recyclerView;
    private EquipmentFieldAdapter adapter;
    private LinearLayout noDataLayout;

    @Override
    public void onDestroyView() {
        // Runs before super.onDestroyView(), so the fields are gathered while the adapter and its
        // values are still held.
        if(listener!=null) {
            listener.onFieldsChanged(collectFields());
        }

        super.onDestroyView();
    }

    public interface OnFieldsChangedListener {
        public void onFieldsChanged(List<EquipmentField> holderValues);
    }

    public void setListener(OnFieldsChangedListener listener) {
        this.listener = listener;
    }

    public void setMissionItem(ExecuteMissionItem missionItem) {
        this.missionItem = missionItem;
    }

    public List<EquipmentField> collectFields() {
        // Works on a clone of missionItem.fields, so the item's own field objects stay unchanged.
        // Typed text wins over a chosen option, and an option of 0, or no option, leaves the
        // cloned value in place.
        if(adapter != null && missionItem.fields != null){
            List<EquipmentField> copy = EquipmentFormViews.cloneFieldList(missionItem.fields);
            LongSparseArray<String> inputValues = adapter.getInputValues();
            LongSparseArray<Long> chooseValues = adapter.getSelectedOptions();

            for(EquipmentField f : copy){
                // For example, a field with empty text and option 12 gets "12", while text "5.0"
                // with option 12 gets "5.0".
                if(!StringUtils.isEmpty(inputValues.get(f.getFieldId()))){
                    f.setFieldValue(inputValues.get(f.getFieldId()));
                }
                else if(chooseValues.get(f.getFieldId()) != null
                        && chooseValues.get(f.getFieldId()) != 0){
                    f.setFieldValue(String.valueOf(chooseValues.get(f.getFieldId())));
                }
            }

            return copy;
        }

        // Without an adapter, or with a null field list, the item's own list is returned as is,
        // which may be null.
        return missionItem.fields;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_execute_mission_equipment_field, null, false);
        setupViews();
        return rootView;
    }

    private void setupViews() {
        recyclerView = (RecyclerView)rootView.findViewById(R.id.recycler_view);
        noDataLayout = (LinearLayout)rootView.findViewById(R.id.no_data_ll);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        // Saved results fill two maps keyed by field id: option ids for select fields and text for
        // the rest; empty saved values are skipped.
        if(missionItem.fields != null && missionItem.fields.size() > 0){
            LongSparseArray<String> inputValues = new LongSparseArray<>();
            LongSparseArray<Long> chooseValues = new LongSparseArray<>();

            if(missionItem.fieldsResult != null && missionItem.fieldsResult.size() > 0){
                for(EquipmentField field : missionItem.fieldsResult){
                    EquipmentFieldType fieldType = field.getFieldType();

                    // A field without its type object falls back to a lookup by type id; if that
                    // lookup also finds nothing, the value is treated as text.
                    if(fieldType == null){
                        fieldType = EquipmentTypeManager.getInstance().getEquipmentFieldType(field.getFieldTypeId());
                    }

                    if(fieldType != null && fieldType.getFieldTypeCode().equals("select")){
                        if(!StringUtils.isEmpty(field.getFieldValue())) {
                            // Select values are stored as text and parsed as long, so a
                            // non-numeric value throws NumberFormatException.
                            chooseValues.put(field.getFieldId(), Long.parseLong(field.getFieldValue()));
                        }
                    }
                    else{
                        if(!StringUtils.isEmpty(field.getFieldValue())){
                            inputValues.put(field.getFieldId(), field.getFieldValue());
                        }
                    }
                }
            }

            adapter = new EquipmentFieldAdapter(getActivity(), missionItem.fields, inputValues, chooseValues, missionItem);
            noDataLayout.setVisibility(View.GONE);
        }
        else{
            // With no fields, the empty-state layout shows and the adapter gets an empty list, so
            // no rows are drawn.
            noDataLayout.setVisibility(View.VISIBLE);
            adapter = new EquipmentFieldAdapter(getActivity(), new ArrayList<EquipmentField>(), missionItem);
        }

        recyclerView.setAdapter(adapter);
    }
}
