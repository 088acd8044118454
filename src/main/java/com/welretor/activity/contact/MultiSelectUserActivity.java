/*
 * Multi-select picker that lists departments with their members in a pinned-section list, starts
 * from users passed in the intent, and lets the user tick or untick members. Member taps go from
 * the PinnedUserAdapter callbacks into the inherited addUser and removeUser, whose hooks push
 * selectedUsers back to the adapter so its marks match the grid. Taps on department rows travel as
 * messages to a weakly held Handler, which switches that department's state. The search row hands
 * the current selection, title and building id to MultiSelectUserSearchActivity. Confirm and event
 * handling come from the base class, and this activity stays registered with EventBus for its
 * whole life.
 */
package com.welretor.activity.contact;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.welretor.EwinApplication;
import com.welretor.R;
import com.welretor.adapter.PinnedUserAdapter;
import com.welretor.adapter.UserIconAdapter;
import com.welretor.bean.Item;
import com.welretor.dao.Department;
import com.welretor.dao.User;
import com.welretor.manager.UserManager;
import com.welretor.util.DepartmentSorter;
import com.welretor.util.PageNavigator;
import com.welretor.util.StringUtils;
import com.welretor.view.NoScrollGridView;
import com.welretor.view.PinnedSectionListView;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MultiSelectUserActivity extends BaseSelectUserActivity {
    private static final int MSG_ITEM_CLICK = 2;

    private PinnedSectionListView listView;
    private PinnedUserAdapter adapter;

    private MultiSelectHandler handler;

    /**
     * Optional; when present, departments here and the search screen's users are limited to this
     * building.
     */
    private String buildingId;

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Also done in the base onDestroy; unregistering here balances the register call in
        // onCreate.
        selectionListeners.clear();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered at creation so the inherited onEvent receives events until onDestroy
        // unregisters.
        EventBus.getDefault().register(this);

        handler = new MultiSelectHandler(this);
        setContentView(R.layout.activity_mail_list);

        // A passed selection replaces the base class's empty list and is copied into resultUsers,
        // so confirming without changes returns it as received; without the extra, a fresh empty
        // list is used so later size() and add calls work.
        selectedUsers = (ArrayList<User>) getIntent().getSerializableExtra("selected_users");
        if (selectedUsers != null) {
            resultUsers.addAll(selectedUsers);
        } else {
            selectedUsers = new ArrayList<>();
        }

        // Both are read before initTitleBar and initViews, which use them; an empty title gives
        // the default heading.
        title = getIntent().getStringExtra("title");
        buildingId = getIntent().getStringExtra("building_id");
        initTitleBar();
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(MultiSelectUserActivity.class.getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(MultiSelectUserActivity.class.getSimpleName());
    }

    private void initViews() {
        gridContainer = (LinearLayout)findViewById(R.id.ly);
        scrollView = (ScrollView)findViewById(R.id.scrollView);
        userGrid = (NoScrollGridView) findViewById(R.id.user_grid);
        gridAdapter = new UserIconAdapter(this);
        gridAdapter.setUsers(selectedUsers);
        userGrid.setAdapter(gridAdapter);

        // The grid stays hidden until there is at least one selected user.
        if (selectedUsers.size() == 0) {
            userGrid.setVisibility(View.GONE);
        } else {
            userGrid.setVisibility(View.VISIBLE);
        }

        RelativeLayout rl = (RelativeLayout) findViewById(R.id.search);
        rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MultiSelectUserActivity.this, MultiSelectUserSearchActivity.class);
                // The current selection goes to the search screen, whose buildSortModels leaves
                // those users out of its candidate list.
                intent.putExtra("selected_users", selectedUsers);
                intent.putExtra("title", title);
                intent.putExtra("building_id", buildingId);
                PageNavigator.startActivitySlide(MultiSelectUserActivity.this, intent);
            }
        });

        listView = (PinnedSectionListView) findViewById(R.id.pinned_section_list_view);
        List<Department> departments;
        // No building id means all departments with members for the current company code;
        // otherwise only those of the given building. Sorting happens before the adapter is built.
        if (StringUtils.isEmpty(buildingId)) {
            departments = UserManager.getInstance().getDepartmentsWithMembers(EwinApplication.getCompanyCode());
        } else {
            departments = UserManager.getInstance().getDepartmentsWithMembersByBuilding(buildingId);
        }
        DepartmentSorter.sortDepartments(departments);

        adapter = new PinnedUserAdapter(this, departments,
                new PinnedUserAdapter.OnUserClickListener() {
                    @Override
                    public void onUserSelect(User user) {
                        addUser(user);
                    }

                    @Override
                    public void onUserDeselect(User user) {
                        removeUser(user);
                    }
                });

        listView.setAdapter(adapter);
        // Seeds the adapter with the incoming selection so those members show as selected.
        adapter.setSelectedUsers(selectedUsers);
        listView.setSelected(true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Header rows are subtracted so msg.arg1 is a position in the adapter's item list.
                Message msg = new Message();
                msg.what = MSG_ITEM_CLICK;
                msg.arg1 = position
                        - listView.getHeaderViewsCount();
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Both hooks resend the whole selectedUsers list, so the adapter's marks follow every add or
     * remove, including removals triggered through EventBus.
     */
    @Override
    protected void onUserRemoved(User user) {
        adapter.setSelectedUsers(selectedUsers);
    }

    @Override
    protected void onUserAdded(User user) {
        adapter.setSelectedUsers(selectedUsers);
    }

    static class MultiSelectHandler extends Handler {
        private WeakReference<MultiSelectUserActivity> activityRef;

        public MultiSelectHandler(MultiSelectUserActivity activity) {
            activityRef = new WeakReference<MultiSelectUserActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (activityRef.get() == null) {
                return;
            }

            if (msg.what == MSG_ITEM_CLICK) {
                final int position = msg.arg1;
                Item item = activityRef.get().adapter.getItems().get(position);
                // Same department switch as in ContactsActivity: state 4 scrolls to the row and
                // sets 2, and any other state sets 1; other item types do nothing here.
                if (item.type == 1) {
                    if (activityRef.get().adapter.getGroupState(item.departmentId) == 4) {
                        activityRef.get().listView.setSelection(position);
                        activityRef.get().adapter.setGroupState(item.departmentId, 2);
                    } else {
                        activityRef.get().adapter.setGroupState(item.departmentId, 1);
                    }

                }
            }
        }
    }
}
