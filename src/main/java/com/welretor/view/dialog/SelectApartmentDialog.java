/*
 * Lets the user pick one apartment from a list passed to the three-argument constructor. The title
 * uses the application's apartment label when one is set. onCreate fills an ApartmentAdapter and
 * marks any apartment given through setSelectedApartment. A tap stores the choice in the adapter,
 * passes it with its row index to the listener and dismisses the dialog. Setters must be called
 * before the dialog is shown, since onCreate reads the fields only once.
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
import com.welretor.adapter.ApartmentAdapter;
import com.welretor.dao.Apartment;
import com.welretor.util.StringUtils;

import java.util.List;

public class SelectApartmentDialog extends Dialog {
    private ApartmentSelectionListener listener;
    /**
     * Kept from the constructor and passed to the adapter instead of getContext(), which a themed
     * dialog wraps.
     */
    private Context context;
    private Apartment selectedApartment;
    /**
     * Only the three-argument constructor sets this; the other constructors leave it null.
     */
    private List<Apartment> apartments;

    public SelectApartmentDialog(Context context) {
        super(context);
        this.context = context;
    }

    public SelectApartmentDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    public SelectApartmentDialog(Context context, int themeResId, List<Apartment> apartments) {
        super(context, themeResId);
        this.context = context;
        this.apartments = apartments;
    }

    protected SelectApartmentDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
    }

    public void setListener(ApartmentSelectionListener listener) {
        this.listener = listener;
    }

    public void setSelectedApartment(Apartment selectedApartment) {
        this.selectedApartment = selectedApartment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_select_apartment);
        TextView txTitle = this.findViewById(R.id.title);
        String apartmentName = EwinApplication.getApartmentShowName();
        if(!StringUtils.isEmpty(apartmentName)){
            // The apartment label fills the shared format string; an empty or missing label falls
            // back to the fixed title.
            txTitle.setText(String.format(this.getContext().getString(R.string.plz_select_format), apartmentName));
        }else {
            txTitle.setText(R.string.plz_select_apartment);
        }

        ListView apartmentList = this.findViewById(R.id.list);
        final ApartmentAdapter adapter = new ApartmentAdapter(this.context, this.apartments);
        apartmentList.setAdapter(adapter);
        if (this.selectedApartment != null) {
            // Applied after the adapter is attached, so the tapped-row logic below starts from
            // this choice.
            adapter.setSelectedApartment(this.selectedApartment);
        }

        apartmentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
                // The row index maps straight into the list, so the adapter must show one row per
                // apartment in list order.
                adapter.setSelectedApartment(apartments.get(index));
                // Without a listener, the tap only updates the adapter and the dialog stays open.
                if (listener != null) {
                    listener.onItemSelected(index, adapter.getSelectedApartment());
                    dismiss();
                }
            }
        });
    }

    /**
     * onItemSelected receives the tapped row index and the apartment the adapter now holds as
     * selected.
     */
    public interface ApartmentSelectionListener {
        void onItemSelected(int index, Apartment apartment);

        void onCancel();
    }
}
