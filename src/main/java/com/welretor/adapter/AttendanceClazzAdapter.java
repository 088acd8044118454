/*
 * Lists attendance classes as single-choice rows, each labelled with the class name and its time
 * span. It ticks the row whose class id equals the id given to setSelectedClazzId. setClazzes
 * swaps the class list, and both setters redraw the list.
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
import com.welretor.dao.AttendanceClazz;

import java.util.List;

public class AttendanceClazzAdapter extends BaseAdapter {
    private Context context;
    private List<AttendanceClazz> clazzes;
    /**
     * This stays 0 until setSelectedClazzId is called, so no row is ticked unless a class has id
     * 0.
     */
    private long selectedClazzId;

    public AttendanceClazzAdapter(Context context,List<AttendanceClazz> clazzes){
        this.context = context;
        this.clazzes = clazzes;
    }

    public void setSelectedClazzId(long clazzId){
        this.selectedClazzId = clazzId;
        notifyDataSetChanged();
    }

    /**
     * Returns the list the adapter holds, so edits made through it change what the adapter shows.
     */
    public List<AttendanceClazz> getClazzes(){
        return this.clazzes;
    }

    public void setClazzes(List<AttendanceClazz> clazzes){
        this.clazzes = clazzes;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return clazzes.size();
    }

    @Override
    public Object getItem(int position) {
        return clazzes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AttendanceClazz clazz = clazzes.get(position);
        AttendanceClazzViewHolder holder;

        if (convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.list_sign_class_item,parent,false);
            holder = new AttendanceClazzViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.name);
            holder.tickView = (RadioButton) convertView.findViewById(R.id.tick);
            convertView.setTag(holder);
        }else{
            holder = (AttendanceClazzViewHolder) convertView.getTag();
        }

        // The label takes the form name(start-end): for name "A", start "8:00" and end "9:00", the
        // row reads "A(8:00-9:00)".
        holder.nameView.setText(clazz.getClazzName()+"("+clazz.getStartTime()+"-"+clazz.getEndTime()+")");

        // The class id is unboxed here, so every class in the list needs a non-null id.
        if (clazz.getClazzId().longValue() == selectedClazzId){
            holder.tickView.setChecked(true);
        }else{
            holder.tickView.setChecked(false);
        }

        return convertView;
    }

    class AttendanceClazzViewHolder{
        TextView nameView;
        RadioButton tickView;
    }
}
