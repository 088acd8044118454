/*
 * Shows patrol lines as rows and edits the list in place: new lines go to the top, lines are
 * removed or swapped by id, and each edit redraws. In tick mode each row shows a radio button,
 * checked for the selected line by id; with ticks off the buttons are hidden. Tapping a name opens
 * the keep-watch line detail page with the line id and an is_manage_line flag that is the inverse
 * of the tick flag. The caller's list is the one edited.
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
import com.welretor.activity.keepwatch.KeepWatchLineDetailActivity;
import com.welretor.dao.PatrolLine;
import com.welretor.util.PageNavigator;

import java.util.List;

public class PatrolLineAdapter extends BaseListAdapter<PatrolLine> {
    private Activity activity;
    private List<PatrolLine> patrolLines;
    private PatrolLine selectedLine;
    /**
     * Ticks show by default. setShowTicks does not redraw, so it takes effect on the next refresh.
     */
    private boolean showTicks = true;

    public PatrolLineAdapter(Activity activity, List<PatrolLine> patrolLines) {
        this.activity = activity;
        this.patrolLines = patrolLines;
    }

    public void setPatrolLines(List<PatrolLine> patrolLines) {
        this.patrolLines = patrolLines;
        notifyDataSetChanged();
    }

    public void addLine(PatrolLine line) {
        // The newest line goes first. The list must be modifiable, or the insert throws
        // UnsupportedOperationException.
        patrolLines.add(0, line);
        notifyDataSetChanged();
    }

    public void removeLine(long lineId) {
        // Only the first match by id is removed and redrawn. An unknown id changes nothing.
        for (int i = 0; i < patrolLines.size(); i++) {
            if (patrolLines.get(i).getPatrolLineId().longValue() == lineId) {
                patrolLines.remove(i);
                notifyDataSetChanged();
                return;
            }
        }
    }

    public void replaceLine(PatrolLine line) {
        for (int i = 0; i < patrolLines.size(); i++) {
            if (patrolLines.get(i).getPatrolLineId().longValue() == line.getPatrolLineId().longValue()) {
                // Removing and then inserting at the same index keeps the line's position. A line
                // with an unknown id is not added.
                patrolLines.remove(i);
                patrolLines.add(i, line);
                notifyDataSetChanged();
                return;
            }
        }
    }

    public void setShowTicks(boolean showTicks) {
        this.showTicks = showTicks;
    }

    public void setSelectedLine(PatrolLine selectedLine) {
        // Unlike the list-editing methods, this setter does not redraw, so the new tick appears on
        // the next refresh.
        this.selectedLine = selectedLine;
    }

    @Override
    public int getCount() {
        return patrolLines.size();
    }

    @Override
    public Object getItem(int position) {
        return patrolLines.get(position);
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
        final PatrolLine line = patrolLines.get(position);
        vh.nameView.setText(line.getPatrolLineName());
        if (showTicks) {
            vh.tickButton.setVisibility(View.VISIBLE);
            vh.tickButton.setClickable(false);
            // Ids are compared as long values, so two equal ids held in separate Long objects
            // still match.
            if (selectedLine != null && selectedLine.getPatrolLineId().longValue() == line.getPatrolLineId().longValue()) {
                vh.tickButton.setChecked(true);
            } else {
                vh.tickButton.setChecked(false);
            }
        } else {
            vh.tickButton.setVisibility(View.GONE);
        }
        // Rebinding on every bind keeps recycled rows pointing at their current line. showTicks is
        // read when the user taps, not when the row is bound.
        vh.nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, KeepWatchLineDetailActivity.class);
                intent.putExtra("is_manage_line", !showTicks);
                intent.putExtra("patrol_line_id", line.getPatrolLineId());
                PageNavigator.startActivitySlide(activity, intent);
            }
        });
        return convertView;
    }
}
