/*
 * Shows a titled list of strings, optionally with one already marked, and reports the tapped
 * string and its position to a UserSelectListener. The caller sets the selected item and the
 * listener before showing the dialog. onCreate builds a UserSelectAdapter and wires taps. After
 * the first layout pass it caps the dialog's height at two thirds of the screen height.
 */
package com.welretor.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welretor.R;
import com.welretor.adapter.UserSelectAdapter;

import java.util.List;

public class UserSelectDialog extends Dialog {

    private Context context;
    private List<String> items;
    private String title;

    public void setListener(UserSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Read only in onCreate, so it must be set before the dialog is first shown for the item to be
     * marked in the list.
     */
    public void setSelectedItem(String selectedItem) {
        this.selectedItem = selectedItem;
    }

    private String selectedItem;

    /**
     * Both heights are in pixels; screenHeight is filled in during onCreate and dialogHeight after
     * the first layout pass.
     */
    int screenHeight = 0;//屏幕高度
    int dialogHeight = 0;//弹出框实际高度

    private UserSelectListener listener;

    public interface UserSelectListener {
        void onSelect(int pos, String item);

        void onCancel();
    }

    public UserSelectDialog(Context context, int themeId, List<String> items, String title) {
        super(context, themeId);
        this.context = context;
        this.items = items;
        this.title = title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_select_user);
        TextView titleText = (TextView)findViewById(R.id.title);
        titleText.setText(title);

        ListView listView = (ListView)findViewById(R.id.list);

        final UserSelectAdapter adapter = new UserSelectAdapter(context, items);
        listView.setAdapter(adapter);

        if (selectedItem != null) {
            adapter.setSelected(selectedItem);
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapter.setSelected(items.get(position));
                // Without a listener the tap only moves the adapter's selection, and the dialog
                // stays open.
                if (listener != null) {
                    listener.onSelect(position, adapter.getSelected());
                    dismiss();
                }
            }
        });
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        screenHeight = wm.getDefaultDisplay().getHeight();//获取屏幕高度

        final LinearLayout layout = (LinearLayout)findViewById(R.id.dialog);

        ViewTreeObserver vto = layout.getViewTreeObserver();
        //第一次布局完成后，回调的接口
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener first makes the height cap run only once, so later
                // layouts, including any caused by the height change, do not run it again.
                layout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                dialogHeight = layout.getHeight(); //获取布局高度


                // The division happens first in integers: on a 1920-pixel screen the cap is 1920 /
                // 3 * 2 = 1280, so a 1500-pixel dialog is set to 1280 and a 1000-pixel one is left
                // alone.
                if (dialogHeight > screenHeight / 3 * 2) {
                    layout.getLayoutParams().height = screenHeight / 3 * 2;
                }
            }
        });
    }
}
