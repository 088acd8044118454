/*
 * Shows the options of an equipment field as single-choice rows labelled with the option text,
 * drawn with the apartment-item layout. It ticks the option whose id equals that of the option
 * passed to setSelectedOption, which redraws the list.
 */
package com.welretor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.welretor.R;
import com.welretor.dao.EquipmentFieldOptions;

import java.util.List;

public class EquipmentFieldOptionsAdapter extends BaseAdapter {
    private Context context;
    private List<EquipmentFieldOptions> options;
    /**
     * Null means no option is ticked.
     */
    private EquipmentFieldOptions selectedOption;

    public EquipmentFieldOptionsAdapter(Context context, List<EquipmentFieldOptions> options){
        this.context = context;
        this.options = options;
    }

    public void setSelectedOption(EquipmentFieldOptions option){
        this.selectedOption = option;
        notifyDataSetChanged();
    }

    public EquipmentFieldOptions getSelectedOption(){
        return this.selectedOption;
    }

    @Override
    public int getCount() {
        return options.size();
    }

    @Override
    public Object getItem(int position) {
        return options.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EquipmentFieldOptionsViewHolder holder;
        if (convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.list_select_apartment_item,parent,false);
            holder = new EquipmentFieldOptionsViewHolder();
            holder.nameView = (TextView)convertView.findViewById(R.id.name);
            holder.tickView = (RadioButton) convertView.findViewById(R.id.tick);
            convertView.setTag(holder);
        }else{
            holder = (EquipmentFieldOptionsViewHolder) convertView.getTag();
        }

        EquipmentFieldOptions option = options.get(position);
        holder.nameView.setText(option.getFieldOptionText());
        // The tick is for display only, so the choice changes only through setSelectedOption.
        holder.tickView.setClickable(false);

        // Options are compared by option id rather than by the option object.
        if (selectedOption != null && selectedOption.getFieldOptionId() == option.getFieldOptionId()){
            holder.tickView.setChecked(true);
        }else{
            holder.tickView.setChecked(false);
        }

        return convertView;
    }

    class EquipmentFieldOptionsViewHolder{
        TextView nameView;
        RadioButton tickView;
    }
}
