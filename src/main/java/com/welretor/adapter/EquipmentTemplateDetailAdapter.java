/*
 * Lists the lines of an equipment template, showing an equipment type name and its quantity for
 * each one in a recycled grid item. The name is resolved at bind time from the type id through the
 * EquipmentTypeManager singleton rather than read from the detail itself.
 */
package com.welretor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welretor.R;
import com.welretor.dao.EquipmentTemplateDetail;
import com.welretor.dao.EquipmentType;
import com.welretor.manager.EquipmentTypeManager;

import java.util.List;

public class EquipmentTemplateDetailAdapter extends BaseListAdapter<EquipmentTemplateDetail>{

    private Context context;
    /**
     * Same list that is handed to the base class; getView reads rows from this reference by
     * position.
     */
    private List<EquipmentTemplateDetail> details;

    public EquipmentTemplateDetailAdapter(List<EquipmentTemplateDetail> details, Context context){
        super(details);
        this.context = context;
        this.details = details;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        TemplateDetailViewHolder templateDetailViewHolder;
        // A view is inflated only when no recycled view is offered; the holder stored in its tag
        // limits the findViewById lookups to the first bind.
        if(convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.grid_equipment_template_detail_item, parent, false);
            templateDetailViewHolder = new TemplateDetailViewHolder();
            templateDetailViewHolder.typeNameText = (TextView)convertView.findViewById(R.id.tv_equipment_type_name);
            templateDetailViewHolder.quantityText = (TextView)convertView.findViewById(R.id.tv_quantity);
            convertView.setTag(templateDetailViewHolder);
        }else{
            templateDetailViewHolder = (TemplateDetailViewHolder)convertView.getTag();
        }

        EquipmentTemplateDetail detail = details.get(position);

        // Resolves the type by id through EquipmentTypeManager; if no type comes back, the row shows
        // the unknown-equipment string instead of failing.
        EquipmentType equipmentType = EquipmentTypeManager.getInstance().getEquipmentType(detail.getEquipmentTypeId());
        templateDetailViewHolder.typeNameText.setText(equipmentType == null ? context.getString(R.string.unknown_equipment) : equipmentType.getEquipmentTypeName());
        // String.valueOf makes the quantity display as text; an int passed straight to setText
        // would be taken as a string resource id.
        templateDetailViewHolder.quantityText.setText(String.valueOf(detail.getQuantity()));
        return convertView;
    }

    class TemplateDetailViewHolder {

        private TextView typeNameText;
        private TextView quantityText;
    }
}
