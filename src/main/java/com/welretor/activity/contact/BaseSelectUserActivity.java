/*
 * Base for user-picker screens: holds the chosen users, shows them as an icon grid, and on confirm
 * hands the result to listeners registered in a static list shared by every instance. Subclasses
 * build the views and assign userGrid, gridContainer, scrollView and gridAdapter before any add or
 * remove, then react through onUserAdded and onUserRemoved. Multi-select flows keep selectedUsers
 * and resultUsers in step, while selectSingleUser and deselectSingleUser work on resultUsers
 * alone. The EventBus handler lets another screen remove a user from this one or close it, but
 * only subclasses that register themselves receive it.
 */
package com.welretor.activity.contact;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.welretor.R;
import com.welretor.activity.common.BaseActivity;
import com.welretor.adapter.UserIconAdapter;
import com.welretor.callback.UserListListener;
import com.welretor.dao.User;
import com.welretor.event.SelectUserEvent;
import com.welretor.util.PageNavigator;
import com.welretor.util.StringUtils;
import com.welretor.view.CommonTitleView;
import com.welretor.view.NoScrollGridView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseSelectUserActivity extends BaseActivity {
    /**
     * Static, so listeners outlive any one activity; onDestroy of any subclass, search-only
     * screens included, empties it.
     */
    protected static List<UserListListener> selectionListeners = new ArrayList<>();
    protected String title;
    protected CommonTitleView titleView;

    protected NoScrollGridView userGrid;
    protected LinearLayout gridContainer;
    protected ScrollView scrollView;
    /**
     * Multi-select working set; resultUsers is what confirm delivers.
     */
    protected ArrayList<User> selectedUsers = new ArrayList<>();
    protected List<User> resultUsers = new ArrayList<>();

    protected UserIconAdapter gridAdapter;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        selectionListeners.clear();
    }

    protected void initTitleBar() {
        titleView = (CommonTitleView) findViewById(R.id.title);
        // An empty title falls back to the default select-executor text.
        if (StringUtils.isEmpty(title)) {
            titleView.setTitleText(R.string.please_select_executor);
        } else {
            titleView.setTitleText(title);
        }

        titleView.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PageNavigator.finishActivitySlide(BaseSelectUserActivity.this);
            }
        });

        titleView.setRightText(R.string.confirm);

        // Tapping the confirm text gives the listeners resultUsers, then clears them so each
        // registration fires once, and event 1112 makes every subscribed picker finish.
        titleView.setRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectionListeners.size() > 0) {
                    for (UserListListener listener : selectionListeners) {
                        listener.onUsersLoaded(resultUsers);
                    }
                }
                clearSelectionListeners();
                EventBus.getDefault().post(new SelectUserEvent(SelectUserEvent.Finish));
                PageNavigator.finishActivitySlide(BaseSelectUserActivity.this);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SelectUserEvent event) {
        // Type 1111 removes the user carried by the event; every other type finishes this
        // activity.
        if (event.getEventType() == 1111) {
            removeUser(event.getValue());
        } else {
            finish();
        }
    }

    public static void addSelectionListener(UserListListener listener) {
        selectionListeners.add(listener);
    }

    public static void clearSelectionListeners() {
        selectionListeners.clear();
    }

    /**
     * Appends without a duplicate check, then rebuilds resultUsers as a full copy of selectedUsers
     * so confirm sees the same users; the subclass hook runs before the layout updates.
     */
    protected void addUser(final User user) {
        selectedUsers.add(user);
        resultUsers.clear();
        resultUsers.addAll(selectedUsers);
        gridAdapter.setUsers(selectedUsers);
        onUserAdded(user);

        if (selectedUsers.size() == 0) {
            userGrid.setVisibility(View.GONE);
        } else {
            userGrid.setVisibility(View.VISIBLE);

            // When the 25th user is added, the container's height is fixed at the grid's current
            // height; updateGridVisibility restores wrap_content when the count falls to 24.
            if (selectedUsers.size() == 25) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.height = userGrid.getHeight();
                gridContainer.setLayoutParams(params);
            }

            // Past 25, the scroll view jumps to its bottom after 300 ms, posted on a Handler
            // created on the calling thread.
            if (selectedUsers.size() > 25) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                }, 300);
            }
        }
    }

    /**
     * List.remove drops only the first equal entry from each list; the visibility check then looks
     * at resultUsers.
     */
    public void removeUser(User user) {
        selectedUsers.remove(user);
        resultUsers.remove(user);
        gridAdapter.setUsers(selectedUsers);
        onUserRemoved(user);
        updateGridVisibility();
    }

    /**
     * Single-select mode: resultUsers is replaced by this one user and shown in the grid, while
     * selectedUsers is left untouched, so onUserAdded implementations that read selectedUsers see
     * no change.
     */
    public void selectSingleUser(User user) {
        resultUsers.clear();
        resultUsers.add(user);
        gridAdapter.setUsers(resultUsers);
        onUserAdded(user);

        if (resultUsers.size() == 0) {
            userGrid.setVisibility(View.GONE);
        } else {
            userGrid.setVisibility(View.VISIBLE);
        }
    }

    public void deselectSingleUser(User user) {
        resultUsers.remove(user);
        gridAdapter.setUsers(resultUsers);
        onUserRemoved(user);
        updateGridVisibility();
    }

    /**
     * Driven by resultUsers: hides the grid when it is empty and, at exactly 24, gives the
     * container back a wrap_content height.
     */
    private void updateGridVisibility() {
        if (resultUsers.size() == 0) {
            userGrid.setVisibility(View.GONE);
        } else {
            userGrid.setVisibility(View.VISIBLE);

            if (resultUsers.size() == 24) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                gridContainer.setLayoutParams(params);
            }
        }
    }

    protected abstract void onUserRemoved(User user);
    protected abstract void onUserAdded(User user);
}
