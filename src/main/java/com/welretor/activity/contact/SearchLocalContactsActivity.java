/*
 * Contact search without selection: it loads every user, filters them by name, pinyin or first
 * letters as the user types, and shows the hits in a SortModelAdapter. Its title bar has only a
 * back action and the selection hooks do nothing, so selectedUsers stays empty and buildSortModels
 * keeps every user with a name. Because it extends the picker base, its onDestroy still empties
 * the shared static listener list.
 */
package com.welretor.activity.contact;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.welretor.R;
import com.welretor.adapter.SortModelAdapter;
import com.welretor.bean.SortModel;
import com.welretor.dao.User;
import com.welretor.manager.UserManager;
import com.welretor.util.PageNavigator;
import com.welretor.view.CommonTitleView;
import com.welretor.view.ContainsEmojiEditText;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class SearchLocalContactsActivity extends BaseSearchUserActivity {
    private SortModelAdapter adapter;
    private ListView searchResultList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_local_contacts);
        initSearchViews();
        initTitleBar();

        // Runs after the views exist; results appear only once typing triggers filter.
        buildSortModels();
    }

    @Override
    protected List<User> queryUsers() {
        // Searches the list from getAllUsers, unlike the picker's building or active-user lists.
        return UserManager.getInstance().getAllUsers();
    }

    @Override
    protected void showResults(List<SortModel> sortModels) {
        adapter.setSortModels(sortModels);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(SearchLocalContactsActivity.class.getSimpleName());
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(SearchLocalContactsActivity.class.getSimpleName());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Repeats on every start, toggling the keyboard open 300 ms later.
        focusSearchEdit();
    }

    /**
     * Replaces the base title bar, so there is no confirm text and no listener delivery; the back
     * arrow only closes the screen.
     */
    @Override
    protected void initTitleBar() {
        titleView = (CommonTitleView) findViewById(R.id.title);
        titleView.setTitleText(R.string.search);

        titleView.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PageNavigator.finishActivitySlide(SearchLocalContactsActivity.this);
            }
        });
    }

    private void initSearchViews() {
        searchEdit = (ContainsEmojiEditText) findViewById(R.id.filter_search_edit);
        noResultView = (LinearLayout) findViewById(R.id.no_search_user);

        adapter = new SortModelAdapter(this);

        searchEdit.setFocusable(true);
        searchEdit.setFocusableInTouchMode(true);//设置触摸聚焦
        searchResultList = (ListView) findViewById(R.id.search_result_list);
        searchResultList.setAdapter(adapter);

        searchResultList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the result list hides the keyboard; returning false leaves scrolling
                // and clicks to the list.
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
                // Each text change re-runs filter against the full list, and an empty field shows
                // all users again.
                filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Nothing on this screen selects users, so both hooks are left empty.
     */
    @Override
    protected void onUserRemoved(User user) {

    }

    @Override
    protected void onUserAdded(User user) {

    }
}
