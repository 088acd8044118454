/*
 * Lists sub-system types for one piece of equipment so that an equipment type can be picked. The
 * setters must all be called before onCreateView, which is the only place that reads them.
 * Sub-system mode loads every sub-system type of the equipment; otherwise the list is filtered by
 * keyword. The adapter receives the search key and current selections, and a selected type is
 * forwarded to the activity's callback. When a sub-system is preselected, the list scrolls to it.
 */
package com.welretor.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.welretor.R;
import com.welretor.activity.common.SelectEquipmentTypeActivity;
import com.welretor.adapter.EquipmentSubSystemAdapter;
import com.welretor.dao.EquipmentSubSystemType;
import com.welretor.dao.EquipmentType;
import com.welretor.manager.EquipmentTypeManager;

import java.util.List;

public class EquipmentTypeListFragment extends BaseFragment {
    private View rootView;
    private ListView listView;
    private long equipmentId;
    private long subSystemTypeId;
    private String keyword;
    /**
     * Chooses between the full sub-system list and the keyword-filtered list when the view is
     * built.
     */
    private boolean subSystemMode = false;
    private List<EquipmentType> types;
    private long selectedId;
    private SelectEquipmentTypeActivity.EquipmentTypeCallback selectListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = inflater.inflate(R.layout.dialog_select_equipment_type, null);
        listView = (ListView) rootView.findViewById(R.id.equipment_type_list);
        List<EquipmentSubSystemType> list;
        if (subSystemMode) {
            list = EquipmentTypeManager.getInstance().getEquipmentSubSystemTypes(equipmentId);
        } else {
            list = EquipmentTypeManager.getInstance().getEquipmentSubSystemTypesFiltered(equipmentId, keyword, 0L, 0L, 0L);
        }
        EquipmentSubSystemAdapter adapter = new EquipmentSubSystemAdapter(getActivity(), list);
        // The keyword is set in both modes, although only the filtered query uses it.
        adapter.setSearchKey(keyword);
        adapter.setSelectedTypeId(selectedId);
        adapter.setSelectedSubSystemId(subSystemTypeId);
        adapter.setSelectedTypes(types);
        listView.setAdapter(adapter);
        adapter.setListener(new EquipmentSubSystemAdapter.OnEquipmentTypeSelectedListener() {
            @Override
            public void onEquipmentTypeSelected(EquipmentType equipmentType) {
                // The listener is optional; without it, a selection in the adapter goes nowhere.
                if (selectListener != null) {
                    selectListener.onTypeSelected(equipmentType);
                }
            }
        });
        // Scroll to the currently selected sub-system
        if (subSystemTypeId != 0) {
            // Keeps the index of the last match and defaults to 0. For example, if the sub-system
            // matches entries 2 and 5, the list scrolls to 5, and with no match it stays at the
            // top.
            int currentPosition = 0;
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getSubSystemTypeId() == subSystemTypeId) {
                    currentPosition = i;
                }
            }
            listView.setSelection(currentPosition);
        }
        return rootView;
    }

    public void setEquipmentId(long equipmentId) {
        this.equipmentId = equipmentId;
    }

    public void setSubSystemMode(boolean subSystemMode) {
        this.subSystemMode = subSystemMode;
    }

    public void setSubSystemTypeId(long subSystemTypeId) {
        this.subSystemTypeId = subSystemTypeId;
    }

    public void setSelectedId(long selectedId) {
        this.selectedId = selectedId;
    }

    public void setTypes(List<EquipmentType> types) {
        this.types = types;
    }

    public void setSelectListener(SelectEquipmentTypeActivity.EquipmentTypeCallback selectListener) {
        this.selectListener = selectListener;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }
}
