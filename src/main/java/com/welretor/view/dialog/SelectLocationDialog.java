/*
 * Lets the user choose a location from a list and reports the position and the selected location
 * to a listener. onCreate builds the title from a display word, shows the locations through an
 * ApartmentSelectAdapter, and passes on any preselected location. A tap updates the adapter's
 * selection, except at position 0, and then notifies the listener and dismisses the dialog.
 */
package com.welretor.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.welretor.EwinApplication;
import com.welretor.R;
import com.welretor.adapter.ApartmentSelectAdapter;
import com.welretor.dao.Location;
import com.welretor.util.StringUtils;

import java.util.List;

public class SelectLocationDialog extends Dialog {

    private OnLocationSelectListener listener;

    public void setListener(OnLocationSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Read only in onCreate, so it must be set before the dialog is first shown.
     */
    public void setSelectedLocation(Location selectedLocation) {
        this.selectedLocation = selectedLocation;
    }

    private Location selectedLocation;

    /**
     * Set only by the three-argument constructor. The other constructors leave it null.
     */
    private List<Location> locations;
    private Context context;

    public SelectLocationDialog(Context context) {
        super(context);
        this.context = context;
    }

    public SelectLocationDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    public SelectLocationDialog(Context context, int themeResId, List<Location> locations) {
        super(context, themeResId);
        this.context = context;
        this.locations = locations;
    }

    protected SelectLocationDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_select_apartment);
        TextView titleView = (TextView) findViewById(R.id.title);
        // The title uses plz_select_format filled with the value from
        // EwinApplication.getLocationShowName(). When that value is empty, the fixed
        // please_select_location text is used instead.
        String label = EwinApplication.getLocationShowName();
        if (!StringUtils.isEmpty(label)) {
            titleView.setText(String.format(getContext().getString(R.string.plz_select_format), label));
        } else {
            titleView.setText(R.string.please_select_location);
        }

        ListView listView = (ListView) findViewById(R.id.list);
        // The adapter and the click handler share the same list, so adapter rows and positions
        // line up with locations.
        final ApartmentSelectAdapter adapter = new ApartmentSelectAdapter(context, locations);
        if (selectedLocation != null) {
            adapter.setSelectedLocation(selectedLocation);
        }
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap at position 0 leaves the adapter's selection as it was, so the listener
                // gets 0 with the location the adapter already reports. A tap at position 2, for
                // example, selects locations.get(2) and reports it.
                if (position > 0) {
                    adapter.setSelectedLocation(locations.get(position));
                }

                if (listener != null) {
                    // The position is passed along so the caller can tell a tap at position 0
                    // apart from the others. The dialog is dismissed only when a listener is set.
                    listener.onLocationSelected(position, adapter.getSelectedLocation());
                    dismiss();
                }
            }
        });
    }

    public interface OnLocationSelectListener {
        void onLocationSelected(int position, Location location);
        void onCancel();
    }
}
