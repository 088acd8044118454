/*
 * Lets the user pick an attendance class from a list passed to the three-argument constructor,
 * reusing the apartment selection layout with a fixed title. The adapter tracks the selection by
 * class ID rather than by object. Any class passed to setSelectedClazz before showing is marked,
 * and a tap reports the row index and the list entry to the listener, then dismisses.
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

import com.welretor.R;
import com.welretor.adapter.AttendanceClazzAdapter;
import com.welretor.dao.AttendanceClazz;

import java.util.List;

public class SelectAttendanceClazzDialog extends Dialog {
    private AttendanceClazzSelectionListener listener;
    private Context context;
    private AttendanceClazz selectedClazz;
    /**
     * Set only by the three-argument constructor; null otherwise.
     */
    private List<AttendanceClazz> clazzes;

    public SelectAttendanceClazzDialog(Context context) {
        super(context);
        this.context = context;
    }

    public SelectAttendanceClazzDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    public SelectAttendanceClazzDialog(Context context, int themeResId, List<AttendanceClazz> clazzes) {
        super(context, themeResId);
        this.context = context;
        this.clazzes = clazzes;
    }

    protected SelectAttendanceClazzDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
    }

    public void setListener(AttendanceClazzSelectionListener listener) {
        this.listener = listener;
    }

    public void setSelectedClazz(AttendanceClazz selectedClazz) {
        this.selectedClazz = selectedClazz;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_select_apartment);
        TextView txTitle = this.findViewById(R.id.title);
        txTitle.setText(this.context.getString(R.string.plz_select_class));

        ListView apartmentList = this.findViewById(R.id.list);
        final AttendanceClazzAdapter adapter = new AttendanceClazzAdapter(this.context, this.clazzes);

        if (selectedClazz != null) {
            // Selection is by ID, so a different object with the same class ID is also marked.
            adapter.setSelectedClazzId(selectedClazz.getClazzId());
        }

        apartmentList.setAdapter(adapter);
        apartmentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
                // Tapping row 0 never changes the adapter's selected ID, though the tap is still
                // reported below.
                if(index > 0) {
                    adapter.setSelectedClazzId(clazzes.get(index).getClazzId());
                }

                // Without a listener, the dialog stays open after a tap.
                if (listener != null) {
                    // The listener receives the list entry at the tapped row, not the adapter's
                    // selection; for example, tapping row 0 reports clazzes.get(0) while the
                    // earlier mark stays in place.
                    listener.onItemSelected(index, clazzes.get(index));
                    dismiss();
                }
            }
        });
    }

    public interface AttendanceClazzSelectionListener {
        void onItemSelected(int index, AttendanceClazz clazz);

        void onCancel();
    }
}
