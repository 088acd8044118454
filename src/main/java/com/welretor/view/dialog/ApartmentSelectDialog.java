/*
 * Shows a titled list of EquipmentFieldOptions in a dialog and reports the tapped entry to a
 * registered ApartmentSelectListener. The caller builds the dialog with the option list, sets a
 * listener with setListener and then shows it. onCreate binds the list to an
 * EquipmentFieldOptionsAdapter. Each tap marks the option as selected in the adapter before
 * passing it on.
 */
package com.welretor.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.welretor.R;
import com.welretor.adapter.EquipmentFieldOptionsAdapter;
import com.welretor.dao.EquipmentFieldOptions;

import java.util.List;

public class ApartmentSelectDialog extends Dialog {

    private Context context;
    private List<EquipmentFieldOptions> options;

    public void setListener(ApartmentSelectListener listener) {
        this.listener = listener;
    }

    private ApartmentSelectListener listener;

    /**
     * Callback for the chosen entry; onCancel is declared, but nothing in this class calls it.
     */
    public interface ApartmentSelectListener {
        void onSelect(int pos, EquipmentFieldOptions options);

        void onCancel();
    }

    public ApartmentSelectDialog(Context context, int themeId, List<EquipmentFieldOptions> options) {
        super(context, themeId);
        this.context = context;
        this.options = options;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_select_apartment);
        TextView title = (TextView)findViewById(R.id.title);
        title.setText("请选择");

        ListView listView = (ListView)findViewById(R.id.list);

        final EquipmentFieldOptionsAdapter adapter = new EquipmentFieldOptionsAdapter(context, options);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the same options list that was handed to the adapter, so it
                // maps directly to the tapped row.
                adapter.setSelectedOption(options.get(position));
                // With no listener the selection is recorded in the adapter but the dialog stays
                // open, because dismiss sits inside this check.
                if (listener != null) {
                    listener.onSelect(position, adapter.getSelectedOption());
                    dismiss();
                }
            }
        });
    }
}
