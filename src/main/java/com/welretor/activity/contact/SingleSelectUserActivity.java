package com.welretor.activity.contact;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.welretor.EwinApplication;
import com.welretor.R;
import com.welretor.adapter.RadioUserAdapter;
import com.welretor.adapter.UserIconAdapter;
import com.welretor.bean.Item;
import com.welretor.dao.Department;
import com.welretor.dao.User;
import com.welretor.manager.UserManager;
import com.welretor.util.DepartmentSorter;
import com.welretor.util.StringUtils;
import com.welretor.view.NoScrollGridView;
import com.welretor.view.PinnedSectionListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Single-select user picker grouped by department: a tap on a user makes it the one pick, and
 * confirm hands it to the listeners added with addSelectionListener. "selected_users" may carry
 * the current pick, "title" the title and "building_id" the building whose departments are shown.
 */
public class SingleSelectUserActivity extends BaseSelectUserActivity {
    private PinnedSectionListView listView;
    private RadioUserAdapter adapter;
    private String buildingId;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_mail_list);

        List<User> preselected = (List<User>) getIntent().getSerializableExtra("selected_users");
        if (preselected != null) {
            // A caller with no current pick may pass a list holding null.
            for (User user : preselected) {
                if (user != null) {
                    resultUsers.add(user);
                }
            }
        }
        title = getIntent().getStringExtra("title");
        buildingId = getIntent().getStringExtra("building_id");
        initTitleBar();
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(SingleSelectUserActivity.class.getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(SingleSelectUserActivity.class.getSimpleName());
    }

    private void initViews() {
        gridContainer = (LinearLayout) findViewById(R.id.ly);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        userGrid = (NoScrollGridView) findViewById(R.id.user_grid);
        gridAdapter = new UserIconAdapter(this);
        gridAdapter.setUsers(resultUsers);
        userGrid.setAdapter(gridAdapter);
        userGrid.setVisibility(resultUsers.size() == 0 ? View.GONE : View.VISIBLE);
        // The search screen is a multi-select one, so it is not offered here.
        findViewById(R.id.search).setVisibility(View.GONE);

        List<Department> departments;
        if (StringUtils.isEmpty(buildingId)) {
            departments = UserManager.getInstance().getDepartmentsWithMembers(EwinApplication.getCompanyCode());
        } else {
            departments = UserManager.getInstance().getDepartmentsWithMembersByBuilding(buildingId);
        }
        DepartmentSorter.sortDepartments(departments);

        listView = (PinnedSectionListView) findViewById(R.id.pinned_section_list_view);
        adapter = new RadioUserAdapter(this, departments, new RadioUserAdapter.OnUserClickListener() {
            @Override
            public void onUserSelect(User user) {
                selectSingleUser(user);
            }

            @Override
            public void onUserDeselect(User user) {
                deselectSingleUser(user);
            }
        });
        listView.setAdapter(adapter);
        adapter.setSelectedUsers(resultUsers);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int index = position - listView.getHeaderViewsCount();
                if (index < 0 || index >= adapter.getCount()) {
                    return;
                }
                Item item = adapter.itemAt(index);
                if (item.type == Item.SECTION) {
                    // An open group closes and a closed one opens, as in the multi-select picker.
                    if (adapter.getGroupState(item.departmentId) == Item.Anim.Open) {
                        listView.setSelection(index);
                        adapter.setGroupState(item.departmentId, Item.Anim.Open_to_Close);
                    } else {
                        adapter.setGroupState(item.departmentId, Item.Anim.Close_to_Open);
                    }
                }
            }
        });
    }

    @Override
    protected void onUserRemoved(User user) {
        adapter.setSelectedUsers(resultUsers);
    }

    @Override
    protected void onUserAdded(User user) {
        adapter.setSelectedUsers(resultUsers);
    }
}
