/*
 * Lists the locations of a patrol line as a vertical timeline. Each row shows the location's path
 * from BuildingManager, with connector lines above and below it that are hidden at the ends of the
 * list. setLocations swaps the list and refreshes, and rows are recycled through a holder kept in
 * the view tag.
 */
package com.welretor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welretor.R;
import com.welretor.dao.PatrolLineLocation;
import com.welretor.manager.BuildingManager;

import java.util.List;

public class PatrolLocationAdapter extends BaseAdapter {
    private Context context;
    private List<PatrolLineLocation> locations;

    public PatrolLocationAdapter(Context context, List<PatrolLineLocation> locations) {
        this.context = context;
        this.locations = locations;
    }

    public List<PatrolLineLocation> getLocations() {
        return locations;
    }

    public void setLocations(List<PatrolLineLocation> locations) {
        this.locations = locations;
        notifyDataSetChanged();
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
        // The new holder is filled only when a row is inflated; a recycled row uses the holder
        // from its tag.
        PatrolLocationHolder holder = new PatrolLocationHolder();
        if(convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.list_patrol_line_item, parent, false);
            holder.locationName = (TextView) convertView.findViewById(R.id.location);
            holder.topLine = convertView.findViewById(R.id.line1);
            holder.bottomLine = convertView.findViewById(R.id.line2);
            holder.circle = convertView.findViewById(R.id.circle);
            convertView.setTag(holder);
        } else {
            holder = (PatrolLocationHolder) convertView.getTag();
        }

        PatrolLineLocation location = locations.get(position);
        // The connectors join neighbouring rows. With three locations, row 0 hides its top line,
        // row 2 hides its bottom line and row 1 shows both. A single location hides both lines.
        if(locations.size() == 1){
            holder.topLine.setVisibility(View.GONE);
            holder.bottomLine.setVisibility(View.GONE);
        } else if(position == 0){
            holder.topLine.setVisibility(View.GONE);
            holder.bottomLine.setVisibility(View.VISIBLE);
        } else if(position == (locations.size()-1)){
            holder.topLine.setVisibility(View.VISIBLE);
            holder.bottomLine.setVisibility(View.GONE);
        } else {
            holder.topLine.setVisibility(View.VISIBLE);
            holder.bottomLine.setVisibility(View.VISIBLE);
        }
        // Without a location id, the row shows the unknown_building text instead of a path.
        if(location.getLocationId() != null) {
            holder.locationName.setText(BuildingManager.getInstance()
                    .getLocationPath(location.getLocationId()));
        } else {
            holder.locationName.setText(context.getString(R.string.unknown_building));
        }

        return convertView;
    }

    class PatrolLocationHolder{
        TextView locationName;
        View topLine;
        View bottomLine;
        View circle;
    }
}
