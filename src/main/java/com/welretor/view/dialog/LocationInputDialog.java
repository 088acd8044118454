/*
 * Collects a name and a code for a new location and delivers them as a Location object to a
 * LocationInputListener. onCreate fills the name field's suggestions, changes the labels when a
 * display word for locations is set, wires the close and confirm buttons, and opens the soft
 * keyboard after a delay. Each confirm builds a new Location with a random unique tag, and the
 * dialog is left open. The close button and the back key both dismiss the dialog and then call
 * onCancel.
 */
package com.welretor.view.dialog;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.welretor.EwinApplication;
import com.welretor.R;
import com.welretor.adapter.AutoCompleteAdapter;
import com.welretor.dao.Location;
import com.welretor.manager.BuildingManager;
import com.welretor.util.StringUtils;
import com.welretor.view.CustomAutoCompleteTextView;
import com.welretor.view.ToastHelper;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 位置信息输入窗口
 */
public class LocationInputDialog extends Dialog {

    private Context context;

    public void setListener(LocationInputListener listener) {
        this.listener = listener;
    }

    /**
     * The display word for the location entity, read from EwinApplication in the constructor. When
     * it is non-empty, onCreate uses it in the title, labels and hints, and confirm uses it in the
     * toast.
     */
    private String entityName;
    private LocationInputListener listener;
    private TextView codeView;
    private CustomAutoCompleteTextView nameInput;

    public LocationInputDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;

        entityName = EwinApplication.getLocationShowName();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_input_location_info);
        nameInput = (CustomAutoCompleteTextView) findViewById(R.id.location_name);
        // Suggestions are taken from BuildingManager location names.
        AutoCompleteAdapter adapter = new AutoCompleteAdapter(getContext(), BuildingManager.getInstance().getDistinctLocationNames());
        nameInput.setAdapter(adapter);
        codeView = (TextView) findViewById(R.id.code);
        Button confirmButton = (Button) findViewById(R.id.confirm);
        View closeView = findViewById(R.id.close);

        TextView title = (TextView) findViewById(R.id.title);
        TextView locationTitle = (TextView) findViewById(R.id.location_title);
        TextView locationCodeTitle = (TextView) findViewById(R.id.location_code_title);

        if (!StringUtils.isEmpty(entityName)) {
            title.setText("新建" + entityName);
            locationTitle.setText(entityName + "名");
            locationCodeTitle.setText(entityName + "编码");

            nameInput.setHint(entityName + "名");
            codeView.setHint(entityName + "编码");
        }

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocationInputDialog.this.dismiss();
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @TargetApi(Build.VERSION_CODES.GINGERBREAD)
            @Override
            public void onClick(View v) {
                // All of the confirm handling sits inside this check. Without a listener, a tap
                // does nothing, and not even the empty-name toast appears.
                if (listener != null) {
                    String name = StringUtils.trim(nameInput.getText().toString());

                    // Input made only of spaces counts as empty. The user sees a toast, the return
                    // keeps the dialog open, and no Location is built.
                    if (StringUtils.isEmpty(StringUtils.trim(name))) {
                        if (!StringUtils.isEmpty(entityName)) {
                            // The field is reset to the trimmed text only in this branch. With no
                            // display word, the spaces stay in the field.
                            nameInput.setText(name);
                            ToastHelper.showToastDefault(context, "请填写" + entityName + "名");
                        } else {
                            ToastHelper.showToastDefault(context, "请填写位置名");
                        }
                        return;
                    }

                    // A new Location is built on each confirm tap, so each call to the listener
                    // gets its own object.
                    Location location = new Location();
                    // A placeholder floor id, the current time in milliseconds; the listener
                    // (AddEquipmentActivity) sets the chosen floor's id before storing it.
                    location.setFloorId(System.currentTimeMillis());
                    // The code is taken exactly as typed and may be empty.
                    location.setCode(codeView.getText().toString());
                    location.setLocationName(name);
                    location.setCreateTime(new Date());

                    // Each confirm gives a fresh 16-character tag from StringUtils.randomString,
                    // so two confirms produce Locations with different tags.
                    location.setUniqueTag(StringUtils.randomString(16));

                    // The dialog does not dismiss itself here; it stays open unless the listener
                    // closes it.
                    listener.onConfirm(location);
                }
            }
        });
        showKeyboard();
    }



    /**
     * Waits 200 ms on a Timer thread, then asks InputMethodManager to show the soft keyboard for
     * the name field.
     */
    private void showKeyboard() {
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) getContext().
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(nameInput, InputMethodManager.SHOW_IMPLICIT);
            }
        }, 200);
    }

    @Override
    public void onBackPressed() {
        this.dismiss();
        if (listener != null) {
            listener.onCancel();
        }
    }

    public interface LocationInputListener {
        void onConfirm(Location location);
        void onCancel();
    }

}
