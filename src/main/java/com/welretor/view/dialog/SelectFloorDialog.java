/*
 * Lets the user pick a floor from a list passed to the three-argument constructor. The title uses
 * the application's floor label, or a fixed title when that label is empty. Any floor set through
 * setSelectedFloor is given to the FloorSelectAdapter before it is attached. A tap on any row
 * after the first moves the adapter's selection; then the listener receives the row index and
 * whatever the adapter holds, and the dialog closes.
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
import com.welretor.adapter.FloorSelectAdapter;
import com.welretor.dao.Floor;
import com.welretor.util.StringUtils;

import java.util.List;

public class SelectFloorDialog extends Dialog {
    private FloorSelectionListener listener;
    /**
     * Passed to the adapter instead of getContext().
     */
    private Context context;
    private Floor selectedFloor;
    /**
     * Set only by the three-argument constructor; null otherwise.
     */
    private List<Floor> floors;

    public SelectFloorDialog(Context context) {
        super(context);
        this.context = context;
    }

    public SelectFloorDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    public SelectFloorDialog(Context context, int themeResId, List<Floor> floors) {
        super(context, themeResId);
        this.context = context;
        this.floors = floors;
    }

    protected SelectFloorDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
    }

    public void setListener(FloorSelectionListener listener) {
        this.listener = listener;
    }

    public void setSelectedFloor(Floor selectedFloor) {
        this.selectedFloor = selectedFloor;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_select_apartment);
        TextView txTitle = this.findViewById(R.id.title);
        String floorName = EwinApplication.getFloorShowName();
        if(!StringUtils.isEmpty(floorName)){
            // The floor label fills the shared format string; an empty or missing label uses the
            // fixed title.
            txTitle.setText(String.format(this.getContext().getString(R.string.plz_select_format), floorName));
        }else {
            txTitle.setText(R.string.select_floor);
        }

        ListView floorList = this.findViewById(R.id.list);
        final FloorSelectAdapter adapter = new FloorSelectAdapter(this.context, this.floors);
        if (this.selectedFloor != null) {
            // The preselection is applied before the adapter is attached to the list.
            adapter.setSelectedFloor(this.selectedFloor);
        }
        floorList.setAdapter(adapter);
        floorList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
                // Tapping row 0 leaves the adapter's selection as it was.
                if(index > 0) {
                    adapter.setSelectedFloor(floors.get(index));
                }
                if (listener != null) {
                    // The listener gets the adapter's selection, not the tapped entry: after
                    // preselecting floor B, tapping row 0 reports index 0 with floor B, or the
                    // adapter's current value if nothing was preselected.
                    listener.onItemSelected(index, adapter.getSelectedFloor());
                    dismiss();
                }
            }
        });
    }

    /**
     * onItemSelected receives the row index and the floor the adapter holds after the tap.
     */
    public interface FloorSelectionListener {
        void onItemSelected(int index, Floor floor);

        void onCancel();
    }
}
