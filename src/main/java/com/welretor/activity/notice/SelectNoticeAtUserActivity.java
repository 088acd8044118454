/*
 * Lets the user pick a person to mention from the candidate list that NoticeDetailActivity sends
 * under the "users" extra. The list is read before super.onCreate, so it is already set if the
 * base class calls getUsers while it is being created.
 */
package com.welretor.activity.notice;

import android.os.Bundle;

import com.welretor.activity.contact.SelectAtUserActivity;
import com.welretor.dao.User;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class SelectNoticeAtUserActivity extends SelectAtUserActivity {
    private List<User> users;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.users = (List<User>) getIntent().getSerializableExtra("users");
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(SelectNoticeAtUserActivity.class.getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(SelectNoticeAtUserActivity.class.getSimpleName());
    }

    @Override
    protected List<User> getUsers() {
        return users;
    }
}
