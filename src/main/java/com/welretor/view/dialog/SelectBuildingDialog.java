/*
 * Lets the user pick one building from a list passed to the three-argument constructor. The title
 * uses the application's building label, or a fixed title when that label is empty. onCreate
 * builds a BuildingAdapter over the list and marks any building set through setSelectedBuilding. A
 * tap stores the building in the adapter, reports the row index and the adapter's selection to the
 * listener, and dismisses the dialog. The fields are read only in onCreate, so they must be set
 * before the first show.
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
import com.welretor.adapter.BuildingAdapter;
import com.welretor.dao.Building;
import com.welretor.util.StringUtils;

import java.util.List;

public class SelectBuildingDialog extends Dialog {
    private BuildingSelectionListener listener;
    /**
     * Passed to the adapter instead of getContext().
     */
    private Context context;
    private Building selectedBuilding;
    /**
     * Null unless the three-argument constructor was used.
     */
    private List<Building> buildings;

    public SelectBuildingDialog(Context context) {
        super(context);
        this.context = context;
    }

    public SelectBuildingDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    public SelectBuildingDialog(Context context, int themeResId, List<Building> buildings) {
        super(context, themeResId);
        this.context = context;
        this.buildings = buildings;
    }

    protected SelectBuildingDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
    }

    public void setListener(BuildingSelectionListener listener) {
        this.listener = listener;
    }

    public void setSelectedBuilding(Building selectedBuilding) {
        this.selectedBuilding = selectedBuilding;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_select_apartment);
        TextView txTitle = this.findViewById(R.id.title);
        String buildingLabel = EwinApplication.getBuildingShowName();
        if(!StringUtils.isEmpty(buildingLabel)){
            // The building label fills the shared format string used by the other selection
            // dialogs.
            txTitle.setText(String.format(this.getContext().getString(R.string.plz_select_format), buildingLabel));
        }else {
            txTitle.setText(R.string.select_building);
        }

        ListView buildingList = this.findViewById(R.id.list);
        final BuildingAdapter adapter = new BuildingAdapter(this.context, this.buildings);
        buildingList.setAdapter(adapter);
        if (this.selectedBuilding != null) {
            // Passes any earlier choice to the adapter before the user taps anything.
            adapter.setSelectedBuilding(this.selectedBuilding);
        }

        buildingList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
                // Every row, including row 0, updates the adapter's selection, and that selection
                // is what the listener receives.
                adapter.setSelectedBuilding(buildings.get(index));
                // Without a listener, the tap only moves the selection and the dialog stays open.
                if (listener != null) {
                    listener.onItemSelected(index, adapter.getSelectedBuilding());
                    dismiss();
                }
            }
        });
    }

    /**
     * onItemSelected receives the row index and the building now selected in the adapter.
     */
    public interface BuildingSelectionListener {
        void onItemSelected(int index, Building building);

        void onCancel();
    }
}
