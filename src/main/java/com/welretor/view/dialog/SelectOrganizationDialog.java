/*
 * Shows a list of organizations and passes the one tapped to a listener, then closes the dialog.
 * The list and listener come from the four-argument constructor, and the title comes from
 * setTitle. onCreate reads the title and list once and fills the list through an
 * OrganizationAdapter.
 */
package com.welretor.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.welretor.R;
import com.welretor.adapter.OrganizationAdapter;
import com.welretor.dao.Organization;

import java.util.List;

/**
 * 小区选择窗口
 */
public class SelectOrganizationDialog extends Dialog {
    private List<Organization> organizations;
    private Activity activity;
    private OnOrganizationSelectListener listener;

    /**
     * Read once in onCreate, so setTitle must be called before the dialog is first shown. Calls
     * with a String argument choose this class's setTitle over Dialog's setTitle(CharSequence).
     */
    private String title;

    public SelectOrganizationDialog(Context context) {
        super(context);
    }

    /**
     * The only constructor that sets the activity, the list and the listener. The Context-only
     * constructor leaves all three null.
     */
    public SelectOrganizationDialog(Activity activity, int theme, List<Organization> organizations, OnOrganizationSelectListener listener) {
        super(activity, theme);
        this.activity = activity;
        this.organizations = organizations;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_select_organization);

        TextView title = (TextView) findViewById(R.id.tv_dialog_title);
        title.setText(this.title);
        ListView listView = (ListView) findViewById(R.id.list);
        OrganizationAdapter adapter = new OrganizationAdapter(activity, organizations);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The listener is called without a null check, so it must be supplied. It receives
                // the organization at the tapped position before the dialog is dismissed.
                listener.onOrganizationSelected(organizations.get(position));
                dismiss();
            }
        });
    }

    public interface OnOrganizationSelectListener {
        void onOrganizationSelected(Organization organization);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
