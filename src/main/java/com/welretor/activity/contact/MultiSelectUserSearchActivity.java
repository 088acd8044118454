/*
 * Search screen of the multi-select picker: it builds the searchable users once, filters them on
 * each keystroke, and lets results be ticked into the icon grid and selection lists inherited from
 * the base pickers. Ticks from UserSearchAdapter call addUser and removeUser, and the hooks resend
 * selectedUsers to the adapter so result rows stay marked. It is registered with EventBus while
 * alive, so it receives the same remove and finish events as the picker that opened it.
 */
package com.welretor.activity.contact;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;

import com.welretor.R;
import com.welretor.adapter.UserIconAdapter;
import com.welretor.adapter.UserSearchAdapter;
import com.welretor.bean.SortModel;
import com.welretor.dao.User;
import com.welretor.manager.UserManager;
import com.welretor.util.StringUtils;
import com.welretor.view.ContainsEmojiEditText;
import com.welretor.view.NoScrollGridView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MultiSelectUserSearchActivity extends BaseSearchUserActivity {
    private String buildingId;

    private UserSearchAdapter searchAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_search_user);

        // Expects the selected_users extra to be present, since initSearchViews calls size() on
        // it; resultUsers starts empty and is filled with the whole selection on the first
        // addUser.
        selectedUsers = (ArrayList<User>) getIntent().getSerializableExtra("selected_users");
        title = getIntent().getStringExtra("title");
        buildingId = getIntent().getStringExtra("building_id");

        // The views, including the grid adapter, exist before initTitleBar, and buildSortModels
        // runs last so users already selected are left out of the candidates. Nothing is listed
        // until the first text change calls filter.
        initSearchViews();
        initTitleBar();

        buildSortModels();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * With a building id only that building's users are searched; otherwise the active users are.
     */
    @Override
    protected List<User> queryUsers() {
        List<User> users;

        if (!StringUtils.isEmpty(buildingId)) {
            users = UserManager.getInstance().getUsersByBuilding(buildingId);
        } else {
            users = UserManager.getInstance().getActiveUsers();
        }

        return users;
    }

    @Override
    protected void showResults(List<SortModel> sortModels) {
        searchAdapter.setModels(sortModels);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(MultiSelectUserSearchActivity.class.getSimpleName());
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(MultiSelectUserSearchActivity.class.getSimpleName());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so returning to this screen refocuses the field and toggles the
        // keyboard again.
        focusSearchEdit();
    }

    private void initSearchViews() {
        gridContainer = (LinearLayout)findViewById(R.id.ly);
        scrollView = (ScrollView)findViewById(R.id.scrollView);
        userGrid = (NoScrollGridView) findViewById(R.id.user_grid);
        gridAdapter = new UserIconAdapter(this);
        gridAdapter.setUsers(selectedUsers);
        userGrid.setAdapter(gridAdapter);

        if (selectedUsers.size() == 0) {
            userGrid.setVisibility(View.GONE);
        } else {
            userGrid.setVisibility(View.VISIBLE);
        }

        searchEdit = (ContainsEmojiEditText) findViewById(R.id.filter_search_edit);
        noResultView = (LinearLayout) findViewById(R.id.no_search_user);

        searchAdapter = new UserSearchAdapter(this, new UserSearchAdapter.UserSelectListener() {
            @Override
            public void onSelected(User user) {
                addUser(user);
            }

            @Override
            public void onDeselected(User user) {
                removeUser(user);
            }
        });
        searchAdapter.setSelectedUsers(selectedUsers);

        searchEdit.setFocusable(true);
        searchEdit.setFocusableInTouchMode(true);//设置触摸聚焦
        resultList = (ListView) findViewById(R.id.search_result_list);
        resultList.setAdapter(searchAdapter);

        resultList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets the list still handle the touch for scrolling and item
                // clicks after the keyboard is hidden.
                hideKeyboard();
                return false;
            }
        });

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filters on every edit, so deleting all the text restores the full candidate
                // list.
                filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    protected void onUserRemoved(User user) {
        // Keeps the result rows' selected marks in line with selectedUsers after each add or
        // remove.
        searchAdapter.setSelectedUsers(selectedUsers);
    }

    @Override
    protected void onUserAdded(User user) {
        searchAdapter.setSelectedUsers(selectedUsers);
    }
}
