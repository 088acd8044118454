/*
 * A single callback that receives a loaded list of User objects.
 */
package com.welretor.callback;

import com.welretor.dao.User;

import java.util.List;

public interface UserListListener {
    void onUsersLoaded(List<User> users);
}
