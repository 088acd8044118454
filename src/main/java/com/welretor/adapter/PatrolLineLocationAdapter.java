/*
 * Draws a patrol line as a vertical timeline of locations. Each row shows a location label, a time
 * text and a colored circle. Connector lines above and below the circle are hidden at the ends, so
 * the chain looks joined. An upload icon is shown for certain post states. setLocations replaces
 * the list and refresh redraws after in-place edits, and each getView bind recomputes visibility
 * and colors from the row's position and the location's status values.
 */
package com.welretor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welretor.R;
import com.welretor.dao.PatrolLineLocation;
import com.welretor.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class PatrolLineLocationAdapter extends BaseAdapter {

    private Context context;
    /**
     * Indexed directly by getCount, getItem and getView.
     */
    private List<PatrolLineLocation> locations;

    public PatrolLineLocationAdapter(Context context) {
        this.context = context;
        this.locations = new ArrayList<>();
    }

    public List<PatrolLineLocation> getLocations() {
        return locations;
    }

    public void setLocations(List<PatrolLineLocation> locations) {
        // Stores the given list as is, then redraws.
        this.locations = locations;
        this.notifyDataSetChanged();
    }

    /**
     * Redraws without changing the list, for when location objects were edited in place.
     */
    public void refresh() {
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return locations.size();
    }

    @Override
    public Object getItem(int position) {
        return locations.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // This fresh holder is used only when a row is inflated; for a recycled row it is replaced
        // by the one in the tag.
        PatrolLineLocationViewHolder patrolLineLocationViewHolder = new PatrolLineLocationViewHolder();
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_patrol_location, parent, false);

            patrolLineLocationViewHolder.locationText = (TextView) convertView.findViewById(R.id.location);

            patrolLineLocationViewHolder.timeText = (TextView) convertView.findViewById(R.id.time);
            patrolLineLocationViewHolder.topLine = convertView.findViewById(R.id.line1);
            patrolLineLocationViewHolder.bottomLine = convertView.findViewById(R.id.line2);
            patrolLineLocationViewHolder.circle = convertView.findViewById(R.id.circle);
            patrolLineLocationViewHolder.uploadIcon = (ImageView) convertView.findViewById(R.id.uploading);

            convertView.setTag(patrolLineLocationViewHolder);
        } else {
            patrolLineLocationViewHolder = (PatrolLineLocationViewHolder) convertView.getTag();
        }

        PatrolLineLocation location = locations.get(position);

        // A single row hides both connectors. Otherwise the first row hides the top, the last
        // hides the bottom, and middle rows show both; e.g. with 3 rows, row 0 shows only bottom,
        // row 1 both, row 2 only top.
        if (locations.size() == 1) {
            patrolLineLocationViewHolder.topLine.setVisibility(View.GONE);
            patrolLineLocationViewHolder.bottomLine.setVisibility(View.GONE);
        } else if (position == 0) {
            patrolLineLocationViewHolder.topLine.setVisibility(View.GONE);
            patrolLineLocationViewHolder.bottomLine.setVisibility(View.VISIBLE);
        } else if (position == locations.size() - 1) {
            patrolLineLocationViewHolder.topLine.setVisibility(View.VISIBLE);
            patrolLineLocationViewHolder.bottomLine.setVisibility(View.GONE);
        }else {
            patrolLineLocationViewHolder.topLine.setVisibility(View.VISIBLE);
            patrolLineLocationViewHolder.bottomLine.setVisibility(View.VISIBLE);
        }

        // A null or empty location text shows the unknown_location string.
        if (!StringUtils.isEmpty(location.getLocationText())) {
            patrolLineLocationViewHolder.locationText.setText(location.getLocationText());
        } else {
            patrolLineLocationViewHolder.locationText.setText(context.getString(R.string.unknown_location));
        }

        // Status 0 paints the circle green and 1 paints it red, both showing the execute text when
        // it is non-empty. Any other status shows the un_keep_watch text on a gray circle.
        if (location.getStatus() == 0) {
            if (!StringUtils.isEmpty(location.getExecuteText())) {
                patrolLineLocationViewHolder.timeText.setText(location.getExecuteText());
            }

            patrolLineLocationViewHolder.circle.setBackgroundResource(R.drawable.bg_circle_green);
        } else if (location.getStatus() == 1) {
            if (!StringUtils.isEmpty(location.getExecuteText())) {
                patrolLineLocationViewHolder.timeText.setText(location.getExecuteText());
            }

            patrolLineLocationViewHolder.circle.setBackgroundResource(R.drawable.bg_circle_red);
        } else  {
            patrolLineLocationViewHolder.timeText.setText(R.string.un_keep_watch);

            patrolLineLocationViewHolder.circle.setBackgroundResource(R.drawable.bg_circle_gray);
        }

        // The upload icon shows for post status -1 or 1 and is hidden for every other value.
        if (location.getPostStatus() == -1
                || location.getPostStatus() == 1) {
            patrolLineLocationViewHolder.uploadIcon.setVisibility(View.VISIBLE);
        } else {
            patrolLineLocationViewHolder.uploadIcon.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Caches the row's text, connector, circle and icon views.
     */
    class PatrolLineLocationViewHolder {
        TextView locationText;

        TextView timeText;
        View topLine;
        View bottomLine;
        View circle;

        ImageView uploadIcon;

    }
}
