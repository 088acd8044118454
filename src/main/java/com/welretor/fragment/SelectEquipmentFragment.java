package com.welretor.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.welretor.R;
import com.welretor.adapter.EquipmentGridAdapter;
import com.welretor.callback.EquipmentListener;
import com.welretor.dao.Equipment;
import com.welretor.view.NoScrollGridView;
import com.welretor.view.ToastHelper;

import java.util.List;

/**
 * Grid of equipment where a tap picks one item and reports it to an EquipmentListener after
 * several checks. Each setter stores its value in a field and, once the adapter exists, pushes it
 * to the adapter too, so setters may be called before or after onCreateView. initGrid builds the
 * adapter from the stored list and passes on the stored single selection, allowed, completed and
 * multi-selected values. The click handler reads the same fields: taps on the item already
 * selected, a wrong type, an item outside a non-empty allowed list, or a completed item are
 * ignored, and the last shows a toast.
 */
public class SelectEquipmentFragment extends BaseFragment {

    private View rootView;
    /**
     * Application context, used for the adapter and for toasts.
     */
    private Context context;
    private EquipmentGridAdapter adapter;
    /**
     * The single equipment last chosen, set by a tap or by setSelected; tapping it again does
     * nothing.
     */
    private Equipment selected;
    private List<Equipment> equipments;
    /**
     * Items shown as marked, separate from the single selection.
     */
    private List<Equipment> selectedEquipments;
    private List<Equipment> allowedEquipments;
    private List<Equipment> completedEquipments;

    private EquipmentListener listener;
    /**
     * 0 means no type filter in the click check.
     */
    private int equipmentTypeId;
    private int tabTypeId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.view_select_equipment, null);
        context = getActivity().getApplicationContext();

        initGrid();
        return rootView;
    }

    private void initGrid() {
        NoScrollGridView grid = (NoScrollGridView)rootView.findViewById(R.id.select_equipment_grid);
        // Built from whatever list setEquipments stored before the view was created.
        adapter = new EquipmentGridAdapter(context, this.equipments);
        if (this.selected != null) {
            adapter.setSelectedEquipment(this.selected);
        }

        if (this.allowedEquipments != null) {
            adapter.setAllowedEquipments(this.allowedEquipments);
        }

        if (this.completedEquipments != null) {
            adapter.setDoneEquipments(this.completedEquipments);
        }

        if(this.selectedEquipments != null){
            adapter.selectEquipments(this.selectedEquipments);
        }

        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // The position indexes the fragment's own list, so it must match the list the
                // adapter shows; setEquipments keeps the two in step.
                Equipment equipment = equipments.get(position);
                if (selected != null && selected.equals(equipment)) {
                    return;
                }

                // Type filtering applies only when a non-zero type id has been set.
                if (equipmentTypeId != 0 && equipment.getEquipmentTypeId() != equipmentTypeId) {
                    return;
                }

                // A null or empty allowed list places no limit on which items can be chosen.
                if(allowedEquipments != null && allowedEquipments.size() > 0 && !allowedEquipments.contains(equipment)){
                    //不在允许选择的设备列表中
                    return;
                }

                if (completedEquipments != null && completedEquipments.size() > 0 && completedEquipments.contains(equipment)) {
                    //已完成的不允许再点巡检
                    ToastHelper.showToastDefault(context, "该设备已完成");
                    return;
                }

                // Recorded before the listener is called, so a repeat tap on the same item is
                // dropped by the first check; the adapter's highlight is not changed here.
                selected = equipment;
                if (listener != null) {
                    listener.onEquipmentSelected(equipment);
                }
            }
        });
    }

    /** 渲染列表*/
    public void setEquipments(List<Equipment> equipments){
        this.equipments = equipments;
        if(adapter != null){
            adapter.setEquipments(equipments);
        }
    }

    /** 选中一个设备 */
    public void addEquipment(Equipment equipment){
        // Goes only to the adapter and is not stored, so calls made before the grid exists have no
        // effect.
        if(adapter != null){
            adapter.selectEquipment(equipment);
        }
    }

    /**
     * Stored as well as applied, so initGrid can replay it when the grid is built later.
     */
    public void setSelectedEquipments(List<Equipment> equipments){
        this.selectedEquipments = equipments;
        if(adapter!=null){
            adapter.selectEquipments(equipments);
        }
    }

    /** 取消选中一个设备 */
    public void removeEquipment(Equipment equipment){
        if(adapter != null){
            adapter.deselectEquipment(equipment);
        }
    }


    public void setSelected(Equipment equipment) {
        this.selected = equipment;
        if(adapter!=null) {
            adapter.setSelectedEquipment(equipment);
        }
    }

    /**
     * The stored list is also what the click handler checks, so the check holds even before the
     * adapter exists.
     */
    public void setAllowedEquipments(List<Equipment> allowedEquipments) {
        this.allowedEquipments = allowedEquipments;
        if(adapter!=null){
            adapter.setAllowedEquipments(this.allowedEquipments);
        }
    }

    public void setCompletedEquipments(List<Equipment> completedEquipments) {
        this.completedEquipments = completedEquipments;
        if(adapter!=null){
            adapter.setDoneEquipments(this.completedEquipments);
        }
    }

    /**
     * The field alone is enough for the click check; the adapter's filter is only updated when the
     * adapter already exists.
     */
    public void setEquipmentTypeId(int equipmentTypeId) {
        this.equipmentTypeId = equipmentTypeId;
        if(adapter!=null){
            adapter.setTypeFilter(this.equipmentTypeId);
        }
    }


    public void setListener(EquipmentListener listener) {
        this.listener = listener;
    }


    public void setTabTypeId(int tabTypeId) {
        this.tabTypeId = tabTypeId;
    }
}
