/*
 * Collects a name and a code for a new floor and delivers them as a Floor object to a
 * FloorInputListener. onCreate fills the name field's suggestions, changes the labels when a
 * display word for floors is set, wires the close and confirm buttons, and opens the soft keyboard
 * after a delay. Confirm only checks that the trimmed name is not empty, and it does not dismiss
 * the dialog itself. The close button and the back key both dismiss the dialog and then call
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
import com.welretor.dao.Floor;
import com.welretor.manager.BuildingManager;
import com.welretor.util.StringUtils;
import com.welretor.view.CustomAutoCompleteTextView;
import com.welretor.view.ToastHelper;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 楼层信息输入窗口
 */
public class FloorInputDialog extends Dialog {

    private Context context;

    /**
     * The display word for the floor entity, read once from EwinApplication when the dialog is
     * built. When it is empty, the layout's own labels and the fixed floor wording in the toast
     * are used.
     */
    private String entityName;

    /**
     * Can be set at any time before a tap, because every callback checks for null.
     */
    public void setListener(FloorInputListener listener) {
        this.listener = listener;
    }

    private FloorInputListener listener;
    private TextView codeView;
    private CustomAutoCompleteTextView nameInput;

    public FloorInputDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;

        entityName = EwinApplication.getFloorShowName();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_input_floor_info);
        nameInput = (CustomAutoCompleteTextView) findViewById(R.id.floor_name);
        // Suggestions are taken from BuildingManager floor names when onCreate runs.
        AutoCompleteAdapter adapter = new AutoCompleteAdapter(getContext(), BuildingManager.getInstance().getDistinctFloorNames());
        nameInput.setAdapter(adapter);
        codeView = (TextView) findViewById(R.id.code);
        Button confirmButton = (Button) findViewById(R.id.confirm);
        View closeView = findViewById(R.id.close);

        TextView title = (TextView) findViewById(R.id.title);
        TextView floorTitle = (TextView) findViewById(R.id.floor_title);
        TextView floorCodeTitle = (TextView) findViewById(R.id.floor_code_title);

        // For example, a display word of "区域" gives the title "新建区域" and the labels and hints
        // "区域名" and "区域编码".
        if (!StringUtils.isEmpty(entityName)) {
            title.setText("新建" + entityName);
            floorTitle.setText(entityName + "名");
            floorCodeTitle.setText(entityName + "编码");

            nameInput.setHint(entityName + "名");
            codeView.setHint(entityName + "编码");
        }

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before onCancel runs, so the listener sees it already
                // closed.
                FloorInputDialog.this.dismiss();
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @TargetApi(Build.VERSION_CODES.GINGERBREAD)
            @Override
            public void onClick(View v) {
                // Only the name is trimmed and required. The code is taken as typed and may be
                // empty.
                String name = StringUtils.trim(nameInput.getText().toString());
                if (StringUtils.isEmpty(name)) {
                    // Writes the trimmed, empty text back, so input made only of spaces is cleared
                    // from the field.
                    nameInput.setText(name);
                    if (!StringUtils.isEmpty(entityName)) {
                        ToastHelper.showToastDefault(context, "请填写" + entityName + "名称");
                    } else {
                        ToastHelper.showToastDefault(context, "请填写楼层名称");
                    }
                } else {
                    if (listener != null) {
                        // Each confirm tap builds a new Floor, but only when a listener is set.
                        // The dialog stays open afterward unless the listener closes it.
                        Floor floor = new Floor();
                        floor.setCode(codeView.getText().toString());
                        floor.setFloorName(name);
                        floor.setCreateTime(new Date());
                        // The floor id is the tap time in milliseconds since the epoch.
                        floor.setFloorId(System.currentTimeMillis());
                        listener.onConfirm(floor);
                    }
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

    public interface FloorInputListener {
        void onConfirm(Floor floor);
        void onCancel();
    }

}
