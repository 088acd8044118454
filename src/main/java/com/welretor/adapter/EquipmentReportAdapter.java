/*
 * Base adapter for equipment malfunction report rows that leaves data binding to subclasses.
 * getView inflates the row layout once and caches its views in a holder. It then hands the holder
 * to the subclass's bindView to fill. Subclasses also supply the Context used for inflation, while
 * the item list goes up to BaseListAdapter. After binding, the divider line is hidden on the last
 * row only.
 */
package com.welretor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welretor.R;
import com.welretor.view.NoScrollGridView;
import com.welretor.view.RoundImageView;

import java.util.List;

public abstract class EquipmentReportAdapter<T> extends BaseListAdapter<T> {

    public EquipmentReportAdapter(List<T> items) {
        super(items);
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        EquipmentReportViewHolder holder;
        // Views are looked up only when a row is first inflated; recycled rows get their holder
        // back from the tag.
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(
                    R.layout.list_equipment_report_malfunction_record_item, viewGroup, false);
            holder = new EquipmentReportViewHolder();
            holder.day = (TextView)view.findViewById(R.id.day);
            holder.icon = (RoundImageView)view.findViewById(R.id.icon);
            holder.creatorName = (TextView)view.findViewById(R.id.creator_user_name);
            holder.createTime = (TextView)view.findViewById(R.id.create_time);
            holder.missionSequence = (TextView)view.findViewById(R.id.mission_sequence);
            holder.description = (TextView)view.findViewById(R.id.description);
            holder.status = (TextView)view.findViewById(R.id.status);
            holder.pictures = (NoScrollGridView)view.findViewById(R.id.pictures);
            holder.line = view.findViewById(R.id.line);
            view.setTag(holder);
        } else {
            holder = (EquipmentReportViewHolder)view.getTag();
        }

        bindView(i, holder);

        // Runs after bindView, so this visibility overrides anything bindView sets on line. The
        // else branch restores the divider on a recycled view that was previously the last row.
        if (i == getCount() - 1) {
            holder.line.setVisibility(View.GONE);
        } else {
            holder.line.setVisibility(View.VISIBLE);
        }

        return view;
    }

    /**
     * Called on every inflation of a new row.
     */
    protected abstract Context getContext();

    /**
     * Recycled holders keep values from earlier rows, so an implementation should set every field
     * it uses for the given position.
     */
    protected abstract void bindView(int position, EquipmentReportAdapter<T>.EquipmentReportViewHolder holder);

    protected class EquipmentReportViewHolder {
        TextView day;
        RoundImageView icon;
        TextView creatorName;
        TextView createTime;
        TextView missionSequence;
        TextView description;
        TextView status;
        NoScrollGridView pictures;
        View line;
    }
}
