/*
 * Shows inspection lines as rows and edits the list in place: new lines go to the top, and lines
 * are removed or swapped by id, each edit redrawing. In tick mode each row shows a radio button,
 * checked for the selected line by id. With ticks off the buttons are hidden. Tapping a name opens
 * the line's detail page with the line id and an is_manage_line flag, which is the inverse of the
 * tick flag. The list passed in is the one edited, so the caller's list changes too.
 */
package com.welretor.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.welretor.R;
import com.welretor.activity.inspection.InspectionLineDetailActivity;
import com.welretor.dao.Building;
import com.welretor.dao.InspectionLine;
import com.welretor.util.PageNavigator;

import java.util.List;

public class InspectionLineAdapter extends BaseListAdapter<Building> {
    private Activity activity;
    private List<InspectionLine> inspectionLines;
    private InspectionLine selectedLine;
    /**
     * Ticks show by default. setShowTicks does not redraw, so set it before the first draw or
     * refresh afterwards.
     */
    private boolean showTicks = true;

    public InspectionLineAdapter(Activity activity, List<InspectionLine> inspectionLines) {
        this.activity = activity;
        this.inspectionLines = inspectionLines;
    }

    public void setInspectionLines(List<InspectionLine> inspectionLines) {
        this.inspectionLines = inspectionLines;
        notifyDataSetChanged();
    }

    public void setSelectedLine(InspectionLine selectedLine) {
        this.selectedLine = selectedLine;
        notifyDataSetChanged();
    }

    public void addLine(InspectionLine line) {
        // Inserting at index 0 puts the newest line first. The list must be modifiable, or the
        // insert throws UnsupportedOperationException.
        inspectionLines.add(0, line);
        notifyDataSetChanged();
    }

    public void removeLine(long lineId) {
        // Removes only the first line whose id matches, then redraws. An unknown id leaves the
        // list and the view unchanged.
        for (int i = 0; i < inspectionLines.size(); i++) {
            if (inspectionLines.get(i).getInspectionLineId().longValue() == lineId) {
                inspectionLines.remove(i);
                notifyDataSetChanged();
                return;
            }
        }
    }

    public void replaceLine(InspectionLine line) {
        for (int i = 0; i < inspectionLines.size(); i++) {
            if (inspectionLines.get(i).getInspectionLineId().longValue() == line.getInspectionLineId().longValue()) {
                // Removing and then inserting at the same index keeps the line's place; a line at
                // index 2 stays at index 2. A line whose id is not found is not added.
                inspectionLines.remove(i);
                inspectionLines.add(i, line);
                notifyDataSetChanged();
                return;
            }
        }
    }

    public void setShowTicks(boolean showTicks) {
        this.showTicks = showTicks;
    }

    @Override
    public int getCount() {
        return inspectionLines.size();
    }

    @Override
    public Object getItem(int position) {
        return inspectionLines.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class ViewHolder {
        TextView nameView;
        RadioButton tickButton;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.list_select_inspection_line_item, parent, false);
            vh = new ViewHolder();
            vh.nameView = (TextView) convertView.findViewById(R.id.name);
            vh.tickButton = (RadioButton) convertView.findViewById(R.id.tick);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        final InspectionLine line = inspectionLines.get(position);
        vh.nameView.setText(line.getInspectionLineName());
        if (showTicks) {
            vh.tickButton.setVisibility(View.VISIBLE);
            vh.tickButton.setClickable(false);
            // Ids are compared as long values rather than as Long objects.
            if (selectedLine != null && selectedLine.getInspectionLineId().longValue() == line.getInspectionLineId().longValue()) {
                vh.tickButton.setChecked(true);
            } else {
                vh.tickButton.setChecked(false);
            }
        } else {
            vh.tickButton.setVisibility(View.GONE);
        }
        // The listener is rebound on every bind, so a recycled row opens the line it now shows.
        // showTicks is read at tap time, so the flag reflects the mode when the user taps.
        vh.nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, InspectionLineDetailActivity.class);
                intent.putExtra("inspection_line_id", line.getInspectionLineId());
                intent.putExtra("is_manage_line", !showTicks);
                PageNavigator.startActivitySlide(activity, intent);
            }
        });
        return convertView;
    }
}
