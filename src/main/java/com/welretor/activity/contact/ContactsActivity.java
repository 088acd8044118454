/*
 * Shows all departments from UserManager in a pinned-section list and lets a tap on a department
 * row change that department's state in the adapter, with a search row that opens
 * SearchLocalContactsActivity. Departments are sorted first and fed to the adapter as a
 * LinkedHashMap, so the sorted order is kept and every department starts with the value 0. Item
 * clicks are not handled inline: they become messages for a static Handler that holds the activity
 * weakly and does the work. Umeng page tracking brackets the visible period in onResume and
 * onPause.
 */
package com.welretor.activity.contact;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.welretor.R;
import com.welretor.activity.common.BaseActivity;
import com.welretor.adapter.DepartmentMemberAdapter;
import com.welretor.bean.Item;
import com.welretor.dao.Department;
import com.welretor.manager.UserManager;
import com.welretor.util.DepartmentSorter;
import com.welretor.util.PageNavigator;
import com.welretor.view.CommonTitleView;
import com.welretor.view.PinnedSectionListView;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ContactsActivity extends BaseActivity {
    /**
     * Message code shared by the click listener and ContactsHandler.
     */
    final static int MSG_ITEM_CLICK = 2;

    private DepartmentMemberAdapter adapter;

    private ContactsHandler handler;

    private PinnedSectionListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mail_list);

        handler = new ContactsHandler(this);
        initTitle();
        initListView();
    }

    private void initTitle() {
        CommonTitleView title = (CommonTitleView) findViewById(R.id.title);
        title.setTitleText(getString(R.string.contacts));
        title.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PageNavigator.finishActivitySlide(ContactsActivity.this);
            }
        });
    }

    private void initListView() {
        RelativeLayout rl = (RelativeLayout) findViewById(R.id.search);
        rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ContactsActivity.this, SearchLocalContactsActivity.class);
                PageNavigator.startActivitySlide(ContactsActivity.this, intent);
            }
        });
        listView = (PinnedSectionListView) findViewById(R.id.pinned_section_list_view);

        List<Department> departments = UserManager.getInstance().getAllDepartments();

        DepartmentSorter.sortDepartments(departments);

        // LinkedHashMap keeps the order produced by sortDepartments; each value starts at 0.
        Map<Long, Integer> departmentMembers = new LinkedHashMap<>();
        for (Department department : departments) {
            departmentMembers.put(department.getDepartmentId(), 0);
        }

        adapter = new DepartmentMemberAdapter(this, departmentMembers);
        listView.setAdapter(adapter);
        listView.setSelected(true);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Click positions include header rows, so they are shifted to adapter positions;
                // for example, one header and a tap at 0 gives -1 and is ignored, as is any
                // position at or past the adapter count.
                int pos = position - listView.getHeaderViewsCount();
                if(pos > -1 && pos < adapter.getCount()) {
                    Message msg = new Message();
                    msg.what = MSG_ITEM_CLICK;
                    msg.arg1 = position
                            - listView.getHeaderViewsCount();
                    handler.sendMessage(msg);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(ContactsActivity.class.getSimpleName());
        // Besides page timing, each resume also records a "Contacts" event.
        MobclickAgent.onEvent(this.getApplicationContext(), "Contacts");
    }
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(ContactsActivity.class.getSimpleName());
    }

    /**
     * Static with a WeakReference so queued messages do not keep a destroyed activity alive; a
     * cleared reference makes handleMessage return without work.
     */
    static class ContactsHandler extends Handler {
        private WeakReference<ContactsActivity> activityRef;
        public ContactsHandler(ContactsActivity activity) {
            activityRef = new WeakReference<ContactsActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (activityRef.get() == null) {
                return;
            }

            if (msg.what == MSG_ITEM_CLICK) {
                final int position = msg.arg1;
                Item item = activityRef.get().adapter.getItems().get(position);

                // Only type 1 items react: state 4 scrolls the list to the row and sets state 2,
                // and any other state sets 1. The same position from msg.arg1 is used both to look
                // up the item and for setSelection.
                if (item.type == 1) {
                    if (activityRef.get().adapter.getDepartmentState(item.departmentId) == 4) {
                        activityRef.get().listView.setSelection(position);
                        activityRef.get().adapter.setDepartmentState(item.departmentId, 2);
                    } else {
                        activityRef.get().adapter.setDepartmentState(item.departmentId, 1);
                    }
                }
            }
        }
    }
}
