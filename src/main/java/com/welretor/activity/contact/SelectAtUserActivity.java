package com.welretor.activity.contact;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.welretor.R;
import com.welretor.activity.common.BaseActivity;
import com.welretor.adapter.UserListAdapter;
import com.welretor.bean.MissionParticipant;
import com.welretor.dao.User;
import com.welretor.manager.MissionParticipantManager;
import com.welretor.util.PageNavigator;
import com.welretor.view.CommonTitleView;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the one user to @ in a reply. By default the candidates are the participants of the
 * record given by "relation_id" and "type"; subclasses may supply their own list. The pick goes
 * to the listener set with setAtUserSelectListener, and the screen closes.
 */
public class SelectAtUserActivity extends BaseActivity {
    /**
     * Static, so the caller can set it right after starting this screen; the last one set wins.
     */
    private static AtUserSelectListener atUserSelectListener;

    private List<User> users;

    public interface AtUserSelectListener {
        void onUserSelected(User user);
    }

    public static void setAtUserSelectListener(AtUserSelectListener listener) {
        atUserSelectListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_at_user);
        CommonTitleView titleView = (CommonTitleView) findViewById(R.id.title);
        titleView.setTitleText("@");
        titleView.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PageNavigator.finishActivitySlide(SelectAtUserActivity.this);
            }
        });
        users = getUsers();
        // A subclass may return null, which is treated as no candidates.
        if (users == null) {
            users = new ArrayList<>();
        }
        ListView listView = (ListView) findViewById(R.id.user_list);
        listView.setAdapter(new UserListAdapter(this, users));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions count list header views, so they are subtracted. A tap on a header, or
                // outside the list, does nothing.
                int index = position - ((ListView) parent).getHeaderViewsCount();
                if (index < 0 || index >= users.size()) {
                    return;
                }
                // With no listener set, the screen still closes and the pick is lost.
                if (atUserSelectListener != null) {
                    atUserSelectListener.onUserSelected(users.get(index));
                }
                PageNavigator.finishActivitySlide(SelectAtUserActivity.this);
            }
        });
    }

    /**
     * The participants of the record the reply belongs to.
     */
    protected List<User> getUsers() {
        // Missing extras read as 0.
        long relationId = getIntent().getLongExtra("relation_id", 0);
        int type = getIntent().getIntExtra("type", 0);
        List<User> result = new ArrayList<>();
        List<MissionParticipant> participants = MissionParticipantManager.getInstance().loadParticipants(relationId, type);
        if (participants != null) {
            for (MissionParticipant participant : participants) {
                // Participants with no user are skipped. A user met twice, as equals judges it, is
                // listed once.
                if (participant.getUser() != null && !result.contains(participant.getUser())) {
                    result.add(participant.getUser());
                }
            }
        }
        return result;
    }
}
