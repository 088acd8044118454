/*
 * Lists attendance classes as single-choice rows: "name(start-end)" text with a radio button
 * ticked when the class id equals the selected id. The selection is a plain long id held here, and
 * setting it redraws the list. Rows reuse views through a holder kept as the view tag.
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

import java.util.ArrayList;
import java.util.List;

public class ClazzAdapter extends BaseAdapter {

    /**
     * The initial empty list is replaced by the constructor argument.
     */
    private List<AttendanceClazz> clazzes = new ArrayList<>();

    private Context context;

    /**
     * Until setSelectedClazzId is called this is 0, so only a class whose id is 0 would show as
     * ticked.
     */
    private long selectedClazzId;

    public ClazzAdapter(Context context, List<AttendanceClazz> clazzes) {
        this.context = context;
        this.clazzes = clazzes;
    }

    public void setSelectedClazzId(long selectedClazzId) {
        this.selectedClazzId = selectedClazzId;
        this.notifyDataSetChanged();
    }

    public List<AttendanceClazz> getClazzes() {
        return clazzes;
    }

    /**
     * No redraw is triggered here, so the caller must call notifyDataSetChanged for the new list
     * to appear.
     */
    public void setClazzes(List<AttendanceClazz> clazzes) {
        this.clazzes = clazzes;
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
        ClazzViewHolder holder = null;
        if (convertView == null) {
            holder = new ClazzViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout
                            .list_sign_class_item,
                    parent,
                    false);
            holder.nameView =
                    (TextView) convertView.findViewById(R.id.name);
            holder.tickButton =
                    (RadioButton) convertView.findViewById(R.id.tick);

            convertView.setTag(holder);
        } else {
            holder = (ClazzViewHolder) convertView.getTag();
        }
        // For example, name "Morning", start "08:00" and end "12:00" render as
        // "Morning(08:00-12:00)".
        holder.nameView.setText(clazz.getClazzName() + "(" + clazz
                .getStartTime() + "-" + clazz.getEndTime() + ")");
        // Both branches set the state so a recycled view does not keep the tick of an earlier
        // class.
        if (clazz.getClazzId() == selectedClazzId) {
            holder.tickButton.setChecked(true);
        } else {
            holder.tickButton.setChecked(false);
        }
        return convertView;
    }

    class ClazzViewHolder {

        TextView nameView;

        RadioButton tickButton;

    }
}
