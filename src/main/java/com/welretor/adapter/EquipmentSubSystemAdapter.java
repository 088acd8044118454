/*
 * Renders one row per subsystem type, each showing the subsystem name above a nested grid of its
 * equipment types driven by an EquipmentTypeChildAdapter. The selected type id and the
 * selectedTypes list are handed to that child adapter each time a row binds, so setter changes
 * reach visible grids only when rows are bound again. A click on a grid cell resets the background
 * of the cell whose id matches selectedTypeId. It then reports the clicked type to the listener
 * unless selectedTypes already holds it.
 */
package com.welretor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.welretor.R;
import com.welretor.dao.EquipmentSubSystemType;
import com.welretor.dao.EquipmentType;
import com.welretor.view.NoScrollGridView;

import java.util.List;

public class EquipmentSubSystemAdapter extends BaseListAdapter{

    private Context context;
    private List<EquipmentSubSystemType> subSystemTypes;
    /**
     * Type id that every child grid draws highlighted, and that the click handler uses to find the
     * cell whose background it resets; it is read at bind and click time and never changed here.
     */
    private long selectedTypeId;
    private String searchKey;
    private long selectedSubSystemId;
    /**
     * Passed by reference to each child adapter, which marks its members, and checked on click so
     * that already-chosen types are not reported again.
     */
    private List<EquipmentType> selectedTypes;

    public List<EquipmentType> getSelectedTypes() {
        return selectedTypes;
    }

    public void setSelectedTypes(List<EquipmentType> selectedTypes) {
        this.selectedTypes = selectedTypes;
    }

    public void setSearchKey(String searchKey) {
        this.searchKey = searchKey;
    }

    public interface OnEquipmentTypeSelectedListener{
        public void onEquipmentTypeSelected(EquipmentType equipmentType);
    }

    public void setSelectedTypeId(long selectedTypeId) {
        this.selectedTypeId = selectedTypeId;
    }

    public void setSelectedSubSystemId(long selectedSubSystemId) {
        this.selectedSubSystemId = selectedSubSystemId;
    }

    private OnEquipmentTypeSelectedListener listener;

    public void setListener(OnEquipmentTypeSelectedListener listener) {
        this.listener = listener;
    }

    public EquipmentSubSystemAdapter(Context context, List<EquipmentSubSystemType> subSystemTypes){
        super(subSystemTypes);
        this.context = context;
        this.subSystemTypes = subSystemTypes;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final EquipmentSubSystemType subSystemType = subSystemTypes.get(position);
        SubSystemViewHolder subSystemViewHolder;
        if(convertView == null){
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.list_select_equipment_type_grid_item, parent,
                    false);
            subSystemViewHolder = new SubSystemViewHolder();
            subSystemViewHolder.parentText = (TextView)convertView.findViewById(R.id.equipment_type_parent);
            subSystemViewHolder.equipmentTypeGrid = (NoScrollGridView)convertView.findViewById(R.id.equipment_types);
            convertView.setTag(subSystemViewHolder);
        }else{
            subSystemViewHolder = (SubSystemViewHolder)convertView.getTag();
        }

        subSystemViewHolder.parentText.setText(subSystemType.getSubSystemTypeName());

        final List<EquipmentType> types = subSystemType.getEquipmentTypes();
        // Rows with a null or empty type list have the grid adapter and click listener of the
        // recycled view cleared.
        if(types != null && types.size() > 0) {

            // A new child adapter is built on every bind, so a recycled row never keeps the
            // previous subsystem's types or selection state.
            final EquipmentTypeChildAdapter adapter = new EquipmentTypeChildAdapter(context, types);
            adapter.setSelectedTypeId(selectedTypeId);
            adapter.setSelectedTypes(selectedTypes);

            subSystemViewHolder.equipmentTypeGrid.setAdapter(adapter);
            // subSystemViewHolder is assigned in both branches above and so cannot be captured by
            // the anonymous listener; this final copy lets the click handler reach the grid.
            final SubSystemViewHolder clickHolder = subSystemViewHolder;
            subSystemViewHolder.equipmentTypeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // reset the background of the currently selected type
                    for (int i = 0; i < types.size(); i++) {
                        if (types.get(i).getEquipmentTypeId() == selectedTypeId) {
                            // getChildAt works by the grid's child index, which is taken here as
                            // list index i; when no child exists at that index, the null check
                            // skips the reset.
                            View selectView = clickHolder.equipmentTypeGrid.getChildAt(i);
                            if(selectView != null){
                                selectView.setBackgroundResource(R.drawable.btn_white_radius_no_frame_selector);
                            }
                        }
                    }
                    EquipmentType equipmentType = (EquipmentType)adapter.getItem(position);

                    // Example: if selectedTypes is null or empty, every click is reported; if it
                    // already contains the clicked type, the click only resets the background and
                    // nothing is reported. A null listener also means nothing is reported.
                    if(selectedTypes == null || selectedTypes.size()==0 || !selectedTypes.contains(equipmentType)){
                        if(listener !=null)
                            listener.onEquipmentTypeSelected((EquipmentType)adapter.getItem(position));
                    }
                }
            });
        } else {
            subSystemViewHolder.equipmentTypeGrid.setAdapter(null);
            subSystemViewHolder.equipmentTypeGrid.setOnItemClickListener(null);
        }

        return convertView;
    }

    class SubSystemViewHolder {

        private TextView parentText;
        private NoScrollGridView equipmentTypeGrid;
    }

}
