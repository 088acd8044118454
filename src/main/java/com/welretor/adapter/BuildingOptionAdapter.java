/*
 * Backs a single-choice list of string options that has a leading "none" row, so option i - 1
 * shows at row i. The selection is a name string set through setSelectedName, which redraws. An
 * empty name ticks the "none" row; otherwise the row whose option equals the name is ticked.
 * getItem returns null for the leading row, and row views are reused through a holder kept in the
 * view tag.
 */
package com.welretor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.welretor.R;
import com.welretor.dao.Building;
import com.welretor.util.StringUtils;

public class BuildingOptionAdapter extends BaseListAdapter<Building> {
    private Context context;

    private String[] options;

    private String selectedName;

    public BuildingOptionAdapter(Context context, String[] options) {
        this.context = context;
        this.options = options;
    }

    public String getSelectedName() {
        return selectedName;
    }

    public void setSelectedName(String selectedName) {
        this.selectedName = selectedName;
        notifyDataSetChanged();
    }

    public String[] getOptions() {
        return options;
    }

    public void setOptions(String[] options) {
        this.options = options;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The extra row is "none", so two options give three rows: none, then the first option,
        // then the second.
        return options.length + 1;
    }

    @Override
    public Object getItem(int i) {
        if (i > 0) {
            return options[i - 1];
        }
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        BuildingOptionHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.list_select_building_for_mission_item, viewGroup, false);
            holder = new BuildingOptionHolder();
            holder.nameView = view.findViewById(R.id.name);
            holder.tickView = view.findViewById(R.id.tick);

            view.setTag(holder);
        }
        else {
            holder = (BuildingOptionHolder) view.getTag();
        }
        // 第一行为“无”
        if (i == 0) {
            holder.nameView.setText(context.getString(R.string.none));
            // The "none" row is ticked whenever StringUtils.isEmpty reports the selected name as
            // empty.
            if (StringUtils.isEmpty(selectedName)) {
                holder.tickView.setChecked(true);
            }
            else {
                holder.tickView.setChecked(false);
            }
        }
        else {
            String option = options[i - 1];
            holder.nameView.setText(option);

            // Matching uses string equality, so if two options hold the same string, both rows are
            // ticked.
            if (!StringUtils.isEmpty(selectedName) && option.equals(selectedName)) {
                holder.tickView.setChecked(true);
            }
            else {
                holder.tickView.setChecked(false);
            }
        }
        return view;
    }

    class BuildingOptionHolder {
        TextView nameView;

        RadioButton tickView;
    }
}
