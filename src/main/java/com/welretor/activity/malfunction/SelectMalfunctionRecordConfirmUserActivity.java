/*
 * Lets the user choose which users must confirm a malfunction record, then posts that choice. When
 * onRecordLoaded runs, it adds a user grid prefilled with the last saved confirmers. The grid's
 * trailing cell opens MultiSelectUserActivity, and its delete action drops a user. Confirming
 * stores relation rows and a new record status locally, then runs MalfunctionConfirmTask. The
 * task's finish comes back through EventBus as a SelectMalfunctionRecordConfirmUserEvent, so the
 * activity registers in initLayout and unregisters in onDestroy.
 */
package com.welretor.activity.malfunction;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.welretor.R;
import com.welretor.activity.contact.MultiSelectUserActivity;
import com.welretor.adapter.SearchUserNameAdapter;
import com.welretor.callback.UserListListener;
import com.welretor.dao.MalfunctionConfirmRelations;
import com.welretor.dao.User;
import com.welretor.event.MalfunctionProcessEvent;
import com.welretor.event.SelectMalfunctionRecordConfirmUserEvent;
import com.welretor.manager.MalfunctionManager;
import com.welretor.task.MalfunctionConfirmTask;
import com.welretor.util.MalfunctionMissionUtil;
import com.welretor.util.PageNavigator;
import com.welretor.util.TroubleConfirmUserUtil;
import com.welretor.view.NoScrollGridView;
import com.welretor.view.ToastHelper;
import com.welretor.view.dialog.ConfirmDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SelectMalfunctionRecordConfirmUserActivity extends BaseMalfunctionRecordConfirmActivity {
  private Button doneButton;
  private NoScrollGridView userGrid;

  private SearchUserNameAdapter userAdapter;

  /**
   * Listener passed to MultiSelectUserActivity.addSelectionListener. The list it receives replaces
   * the current selection.
   */
  private UserListListener multiSelectCallback;

  /**
   * Backing list for the grid. setSelectedUsers swaps in the picker's list instance rather than
   * copying into this one.
   */
  private List<User> selectedUsers = new ArrayList<>();

  @Override protected void onDestroy() {
    super.onDestroy();
    EventBus.getDefault().unregister(SelectMalfunctionRecordConfirmUserActivity.this);
  }

  /**
   * Registering here pairs with the unregister in onDestroy. Without it, onEvent would never
   * receive the task's result.
   */
  @Override protected void initLayout() {
    // get eventbus instance, register activity
    EventBus.getDefault().register(this);
  }

  @Override protected String getTitleText() { return getString(R.string.select_confirm_user); }

  @Override protected void onRecordLoaded() {
    View moreInfoView = getLayoutInflater().inflate(R.layout.list_select_malfunction_record_confirm_user_item, null);
    userGrid = moreInfoView.findViewById(R.id.recipient_grid);
    doneButton = moreInfoView.findViewById(R.id.done);

    userAdapter = new SearchUserNameAdapter(this, selectedUsers);
    userGrid.setAdapter(userAdapter);
    userGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A position equal to the user count is the cell after the last user; with 2 users that is
        // position 2. Only that cell opens the picker.
        if (selectedUsers.size() == position) {
          multiSelectCallback = new UserListListener() {
            @Override public void onUsersLoaded(List<User> list) {
              setSelectedUsers(list);
            }
          };
          MultiSelectUserActivity.addSelectionListener(multiSelectCallback);

          Intent intent = new Intent(getApplicationContext(), MultiSelectUserActivity.class);
          intent.putExtra("selected_users", (Serializable) selectedUsers);
          intent.putExtra("building_id", buildingId);

          intent.putExtra("title", getString(R.string.plz_select_confirm_user));
          PageNavigator.startActivitySlide(SelectMalfunctionRecordConfirmUserActivity.this, intent);
        }
      }
    });
    userAdapter.setOnDeleteListener(new SearchUserNameAdapter.OnDeleteListener() {
      @Override public void onDelete(int position) {
        // The position check keeps a delete on the trailing cell from indexing past the list.
        if (position < selectedUsers.size()) {
          removeUserAt(position);
        }
      }
    });

    doneButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        confirmPost();
      }
    });
    moreInfoLayout.addView(moreInfoView);

    // Previously saved confirmers become the default selection, given to the adapter and copied
    // into selectedUsers.
    List<User> defaultUsers = TroubleConfirmUserUtil.loadConfirmUsers(getApplicationContext());
    userAdapter.setUsers(defaultUsers);

    selectedUsers.addAll(defaultUsers);
  }

  private void setSelectedUsers(List<User> list) {
    this.selectedUsers = list;
    userAdapter.setUsers(selectedUsers);
  }

  private void removeUserAt(int position) {
    selectedUsers.remove(position);
    userAdapter.setUsers(selectedUsers);
  }

  //region private method
  private void confirmPost() {
    // The post needs at least one confirmer, which also keeps the trailing-comma trim in
    // postConfirmUsers from running on an empty builder.
    if (selectedUsers.size() == 0) {
      ToastHelper.showToastDefault(getApplicationContext(), getString(R.string.plz_select_confirm_user));
    } else {
      ConfirmDialog confirmDialog = new ConfirmDialog(SelectMalfunctionRecordConfirmUserActivity.this,
          R.style.listview_AlertDialog_style, new ConfirmDialog.ConfirmListener() {
        @Override
        public void onConfirm(Object object) {
        postConfirmUsers();
      }

      @Override public void onCancel() {}
      }, getString(R.string.confirm), getString(R.string.cancel));
      confirmDialog.setTitle(getString(R.string.dialog_tip_title));
      confirmDialog.setMessage(getString(R.string.confirm_post_malfunction_record_confirm_user));
      confirmDialog.setCancelable(true);
      confirmDialog.setCanceledOnTouchOutside(true);
      confirmDialog.show();
    }
  }

  private void postConfirmUsers() {
    // Builds one comma-joined id string for the task and one relation row per user, with confirm
    // status 0 and post status -1. It also calls saveCirculationInfo with kind 9 for each user.
    StringBuilder confirmorIds = new StringBuilder();
    List<MalfunctionConfirmRelations> confirmRelationsList = new ArrayList<>();
    for (User user: selectedUsers) {
      confirmorIds.append(user.getUniqueId()).append(",");

      MalfunctionConfirmRelations relations = new MalfunctionConfirmRelations();
      relations.setConfirmStatus(0);
      relations.setConfirmorId(user.getUniqueId());
      relations.setTroubleId(troubleId);
      relations.setPostStatus(-1);

      confirmRelationsList.add(relations);

      MalfunctionMissionUtil.saveCirculationInfo(troubleId, 9, null, user.getUniqueId());
    }

    // Saves this selection so it becomes the default the next time the screen opens.
    TroubleConfirmUserUtil.saveConfirmUsers(getApplicationContext(), selectedUsers);

    //remove ","
    confirmorIds.setLength(confirmorIds.length() - 1);
    MalfunctionManager.getInstance().saveConfirmRelations(confirmRelationsList);
    // Record status is set to 5 locally before the network task starts.
    MalfunctionManager.getInstance().updateTroubleStatus(troubleId, 5);

    progressDialog.show(getString(R.string.posting));
    // The task runs on a new cached thread pool. Its callback posts event type 110, which onEvent
    // treats as success.
    new MalfunctionConfirmTask(troubleId, confirmorIds.toString(), new MalfunctionConfirmTask.ConfirmCallback() {
      @Override public void onFinished() {
        // notify this activity that the post has finished
        EventBus.getDefault().post(new SelectMalfunctionRecordConfirmUserEvent(110));
      }
    }).executeOnExecutor(Executors.newCachedThreadPool());
  }
  //endregion

  //region eventbus callback method
  @Subscribe (threadMode = ThreadMode.MAIN)
  public void onEvent(SelectMalfunctionRecordConfirmUserEvent event) {
    // ThreadMode.MAIN delivers the event on the main thread, where the dialog and toast calls
    // below run. Type 110 means success and 111 means failure with a status code.
    switch (event.getEventType()) {
      case 110:
        onPostSuccess();
        break;
      case 111:
        onPostFailure(event.getStatusCode());

        break;
    }
  }

  /**
   * Shows the success tip, closes the screen after one second, and posts an event so the
   * malfunction process page refreshes its report mission.
   */
  public void onPostSuccess() {
    helper.showCustomTipRes(R.string.post_success);
    progressDialog.dismiss();
    new Timer().schedule(new TimerTask() {
      @Override public void run () {
        helper.dismissCustomTip();
        PageNavigator.finishActivitySlide(
            SelectMalfunctionRecordConfirmUserActivity.this);
      }
    },1000);

    // notify the malfunction process page
    EventBus.getDefault().post(new MalfunctionProcessEvent(MalfunctionProcessEvent.EVENT_REFRESH_REPORT_MISSION, null));
  }

  public void onPostFailure(int code) {
    progressDialog.dismiss();
    // A status code of 0 is reported as no network, and any other code as a system error.
    if (code == 0) {
      ToastHelper.showResourceToastDefault(getApplication(), R.string.no_network_tip);
    } else {
      ToastHelper.showToastDefault(getApplicationContext(), getString(R.string.system_error));
    }
  }
  //endregion
}
