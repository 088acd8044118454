/*
 * Lets the user pick one entry from a list of key-value items. The list and title come from the
 * four-argument constructor, and an item to mark as selected can be set beforehand. onCreate hands
 * both to a KVItemDialogAdapter, and a tap on a row passes that item to the listener and closes
 * the dialog.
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
import com.welretor.adapter.KVItemDialogAdapter;
import com.welretor.bean.KVItem;

import java.util.List;

/**
 * 存储在系统中的key-value形式数据选择控件
 */
public class SelectKVDialog extends Dialog {

    private OnKVSelectListener listener;
    /**
     * Handed to the adapter once in onCreate, so a change after the dialog is shown does not move
     * the mark. A tap does not update this field, so getSelectedItem returns only what was set.
     */
    private KVItem selectedItem;

    public KVItem getSelectedItem() {
        return selectedItem;
    }

    public OnKVSelectListener getListener() {
        return listener;
    }

    public void setListener(OnKVSelectListener listener) {
        this.listener = listener;
    }

    public void setSelectedItem(KVItem selectedItem) {
        this.selectedItem = selectedItem;
    }

    private List<KVItem> items;
    private String title;

    public SelectKVDialog(Context context) {
        super(context);
    }

    /**
     * The only constructor that sets the items and the title. The others leave both null.
     */
    public SelectKVDialog(Context context, int themeResId, List<KVItem> items, String title) {
        super(context, themeResId);
        this.items = items;
        this.title = title;
    }

    protected SelectKVDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_select_user);
        TextView titleView = (TextView) findViewById(R.id.title);
        titleView.setText(title);

        ListView userListView = (ListView) findViewById(R.id.list);
        final KVItemDialogAdapter adapter = new KVItemDialogAdapter(items, getContext());
        adapter.setSelectedItem(selectedItem);

        userListView.setAdapter(adapter);
        userListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads from the same list the adapter shows, so the position maps directly to the
                // row that was tapped.
                KVItem user = items.get(position);
                // Without a listener, a tap does nothing and the dialog stays open. Nothing in
                // this class calls onCancel.
                if (listener != null) {
                    listener.onItemSelected(user);
                    dismiss();
                }
            }
        });
    }

    public interface OnKVSelectListener {
        void onItemSelected(KVItem item);
        void onCancel();
    }
}
