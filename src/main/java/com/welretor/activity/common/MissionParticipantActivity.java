/*
 * Shows the participants of one record, named by the relation_id and type extras, as a grid and
 * lets the user change them. A tap on a participant leads to removal, a tap on the slot just after
 * the last participant opens SingleSelectUserActivity to add someone, and a tap on any later slot
 * turns on edit mode. Adds and removals go to the api/mix/observer endpoint. On success the code
 * updates ObserverManager and the grid adapter, and tells other screens through EventReporter. An
 * add that comes with reply text finishes in two steps: a MissionParticipantEvent is posted, and
 * its handler sends the reply before updating local state.
 */
package com.welretor.activity.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import okhttp3.Headers;

import com.welretor.EwinApplication;
import com.welretor.R;
import com.welretor.activity.contact.SingleSelectUserActivity;
import com.welretor.adapter.MissionParticipantAdapter;
import com.welretor.bean.MissionParticipant;
import com.welretor.callback.UserListListener;
import com.welretor.dao.Reply;
import com.welretor.dao.User;
import com.welretor.event.MissionParticipantEvent;
import com.welretor.manager.MissionParticipantManager;
import com.welretor.manager.ObserverManager;
import com.welretor.net.HttpClient;
import com.welretor.util.EventReporter;
import com.welretor.util.KeepWatchLogFormatter;
import com.welretor.util.PageNavigator;
import com.welretor.util.ProgressDialogUtil;
import com.welretor.util.ReplyHelper;
import com.welretor.util.StringUtils;
import com.welretor.util.UserUtils;
import com.welretor.view.CommonTitleView;
import com.welretor.view.NoScrollGridView;
import com.welretor.view.ToastHelper;
import com.welretor.view.dialog.ProcessUserDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MissionParticipantActivity extends BaseActivity {

	private String tag = MissionParticipantActivity.class.getSimpleName();
	private Logger logger = Logger.getLogger(tag);
	private String logTag = tag;
	private NoScrollGridView participantsGrid;
	private MissionParticipantAdapter participantAdapter;
	/**
	 * Users already in the grid, passed to the selector so it can mark them. It is filled from the
	 * loaded participants and grown or shrunk by the add dialog.
	 */
	private ArrayList<User> selectedUsers = new ArrayList<>();
	/**
	 * Type and relation id together name the record whose participants are shown, and both are
	 * sent with every add, delete and reply request.
	 */
	private int type;
	private long relationId;
	/**
	 * The signed-in user if found among the participants, else null; when null, the quit button
	 * stays hidden.
	 */
	private User currentUser;
	private Button quitButton;
	private ProgressDialogUtil progressDialog;
	/**
	 * Both flags come from the signed-in user's participant entry. An original member gets no quit
	 * button, and only a creator can switch the grid into edit mode.
	 */
	private boolean isOriginalMember = false;
	private boolean isCreator  = false;
	private CommonTitleView titleView;
	private String buildingId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
		setContentView(R.layout.activity_mission_participant);
		progressDialog = new ProgressDialogUtil(this);
		initTitleBar();
		initViews();
		initData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		// Cleared so that late reply or HTTP callbacks do not keep the adapter alive. Those
		// callbacks check for null before using it.
		participantAdapter = null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(MissionParticipantActivity.class.getSimpleName());
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(MissionParticipantActivity.class.getSimpleName());
	}

	/**
	 * Handles only the event that addObserver posts after a successful add that came with reply
	 * text, so the reply is sent on the main thread after the add request succeeded.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(MissionParticipantEvent event) {
		if (event.getEventType() == 9119) {
			sendObserverReply(event.getContent(), event.getUser());
		}
	}

	private void initTitleBar() {
		titleView = (CommonTitleView) findViewById(R.id.title);
		titleView.setTitleText(R.string.mission_participant);
		titleView.setLeftOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PageNavigator.finishActivitySlide(MissionParticipantActivity.this);
			}
		});
	}

	private void initViews() {
		quitButton = (Button) findViewById(R.id.quit);
		participantsGrid = (NoScrollGridView) findViewById(R.id.participants);

	}

	private void initData() {
		// Both numbers default to 0 when the extras are missing, so loadParticipants and every
		// request then use relation 0 and type 0.
		type = getIntent().getIntExtra("type", 0);
		relationId = getIntent().getLongExtra("relation_id", 0);
		buildingId = getIntent().getStringExtra("building_id");
		final List<MissionParticipant> participants = MissionParticipantManager.getInstance().loadParticipants(relationId, type);
		participantAdapter = new MissionParticipantAdapter(participants, this);
		participantsGrid.setAdapter(participantAdapter);
		// A position below the list size is a participant: in edit mode a tap asks to remove that
		// user, except for original participants, which are skipped. The position equal to the
		// size opens the user selector, and any later position turns on edit mode, but only for a
		// creator.
		participantsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				if (position < participants.size()) {
					if (participantAdapter.isEditable()) {
						if (participants.get(position).isOriginal()) {
							return;
						}
						showDeleteUserDialog(participants.get(position).getUser());
					}
				} else {
					if (position == participants.size()) {
						openUserSelector();
					} else {
						if (isCreator) {
							participantAdapter.setEditable(true);
						}
					}
				}
			}
		});
		// Must run before the quit button check below, because it sets currentUser and
		// isOriginalMember.
		collectParticipantUsers(participants);
		if (currentUser != null && !isOriginalMember) {
			quitButton.setVisibility(View.VISIBLE);
		} else {
			quitButton.setVisibility(View.GONE);
		}
		quitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDeleteUserDialog(currentUser);
			}
		});
	}

	private void collectParticipantUsers(List<MissionParticipant> participants) {
		if (participants != null && participants.size() > 0) {
			for (MissionParticipant participant : participants) {
				if (participant.getUser() == null) {
					continue;
				}
				selectedUsers.add(participant.getUser());
				// Matching by unique id against the signed-in user decides whether this user may
				// delete others, whether they may quit and whether edit mode is allowed.
				if (participant.getUser().getUniqueId() == EwinApplication.getUserUniqueId()) {
					currentUser = participant.getUser();
					participantAdapter.setDeletable(participant.isCreator());
					isOriginalMember = participant.isOriginal();
					isCreator = participant.isCreator();
				}

			}
		}
	}

	/**
	 * The listener is registered on SingleSelectUserActivity before that screen starts. Only the
	 * first user returned is used, and an empty or null result does nothing.
	 */
	private void openUserSelector() {
		final Intent intent = new Intent(getApplicationContext(), SingleSelectUserActivity.class);
		SingleSelectUserActivity.addSelectionListener(new UserListListener() {
			@Override
			public void onUsersLoaded(List<User> users) {
				if (users == null || users.size() <= 0) {
					return;
				}
				showAddUserDialog(users.get(0));
			}
		});
		intent.putExtra("selected_users", selectedUsers);
		intent.putExtra("title", getString(R.string.select_mission_participant));
		intent.putExtra("building_id", buildingId);
		PageNavigator.startActivitySlide(this, intent);
	}

	/**
	 * On confirm the user is added to selectedUsers before the request is sent, so a later
	 * selector call already marks them. On cancel, remove has an effect only if the user is
	 * already in the list.
	 */
	private void showAddUserDialog(final User user) {
		if (user== null) {
			return;
		}
		try {
			ProcessUserDialog processUserDialog = new ProcessUserDialog(MissionParticipantActivity.this,
					R.style.listview_AlertDialog_style);
			processUserDialog.setUser(user);
			// The user's display name fills both placeholders of the format resource.
			String tipContent = String.format(getString(R.string.add_user_tip_content_format),
					UserUtils.getUserName(user, MissionParticipantActivity.this),
					UserUtils.getUserName(user, MissionParticipantActivity.this));
			processUserDialog.setTipContent(tipContent);
			processUserDialog.setListener(new ProcessUserDialog.ProcessUserListener() {
				@Override
				public void onConfirm(User user, String content) {
					selectedUsers.add(user);
					addObserver(user, content);
				}

				@Override
				public void onCancel(User user) {
					selectedUsers.remove(user);
				}
			});
			processUserDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Asks to confirm a removal, whether of another participant or of the signed-in user through
	 * the quit button. The reply field is hidden because a removal sends no text.
	 */
	private void showDeleteUserDialog(final User user) {
		if (user== null) {
			return;
		}
		try {
			ProcessUserDialog processUserDialog = new ProcessUserDialog(MissionParticipantActivity.this,
					R.style.listview_AlertDialog_style);
			processUserDialog.setUser(user);
			processUserDialog.setReplyVisible(false);
			String tipContent = String.format(getString(R.string.delete_user_tip_content_format),
					UserUtils.getUserName(user, MissionParticipantActivity.this),
					UserUtils.getUserName(user, MissionParticipantActivity.this));
			processUserDialog.setTipContent(tipContent);
			processUserDialog.setListener(new ProcessUserDialog.ProcessUserListener() {
				@Override
				public void onConfirm(User user, String content) {
					deleteObserver(user);
				}

				@Override
				public void onCancel(User user) {
				}
			});
			processUserDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The progress dialog shown here is dismissed on failure or on a success without content. When
	 * content is given, sendObserverReply dismisses it once the reply request ends.
	 */
	private void addObserver(final User user, final String content) {
		progressDialog.show(R.string.adding);
		final HttpClient.RequestParams params = new HttpClient.RequestParams();
		params.add("relationId", String.valueOf(relationId));
		params.add("uniqueId", String.valueOf(user.getUniqueId()));
		params.add("type", String.valueOf(type));
		// A random six-character suffix lets the request, success and failure log lines of one
		// call be matched up.
		final String requestTag = "Add Observer," + "RandomTag:" + StringUtils.randomString(6);
		logger.debug(KeepWatchLogFormatter.buildRequestLog(logTag, "api/mix/observer", params, requestTag));
		HttpClient.postForm("api/mix/observer", params, new HttpClient.Callback() {
			@Override
			public void onSuccess(int code, Headers headers, String responseString) {
				logger.debug(
						KeepWatchLogFormatter.buildSuccessLog(logTag, "api/mix/observer", headers, params, responseString, requestTag));
				EventReporter.logAddObserverEvent(getApplicationContext(), type);
				// With reply text, the local update is left to sendObserverReply through the
				// posted event, so the new participant appears in the grid only after the reply
				// succeeds.
				if (!StringUtils.isEmpty(content)) {
					EventBus.getDefault().post(new MissionParticipantEvent(9119, content, user));
				} else {
					ObserverManager.getInstance().addObserverIfAbsent(String.valueOf(relationId), type, user.getUniqueId());
					MissionParticipant participant = new MissionParticipant(user, false, false);
					if (participantAdapter != null) {
						participantAdapter.addParticipant(participant);
					}
					EventReporter.postObserverRefresh(type);
					progressDialog.dismiss();
				}
			}

			@Override
			public void onFailure(int statusCode, Headers headers, Exception e, String responseString) {
				logger.debug(KeepWatchLogFormatter.buildFailureLogWithParams(logTag, "api/mix/observer", headers, params, responseString, statusCode,
						requestTag));
				progressDialog.dismiss();
				// Status 0 is reported as no network and 500 as a server error; any other failure
				// only dismisses the dialog.
				if (statusCode == 0) {
					ToastHelper.showResourceToastDefault(getApplicationContext(), R.string.no_network_tip);
				} else if (statusCode == 500) {
					ToastHelper.showResourceToastDefault(getApplicationContext(), R.string.server_error);
				}
			}
		});
	}

	private void deleteObserver(final User user) {
		progressDialog.show(R.string.deleting);
		final HttpClient.RequestParams params = new HttpClient.RequestParams();
		params.add("relationId", String.valueOf(relationId));
		params.add("uniqueId", String.valueOf(user.getUniqueId()));
		params.add("type", String.valueOf(type));
		final String requestTag = "delete Observer," + "RandomTag:" + StringUtils.randomString(6);
		logger.debug(KeepWatchLogFormatter.buildRequestLog(logTag, "api/mix/observer", params, requestTag));
		// Sends the same three parameters as the add, but as a DELETE request.
		HttpClient.deleteWithParams("api/mix/observer", params, new HttpClient.Callback() {
			@Override
			public void onSuccess(int code, Headers headers, String responseString) {
				logger.debug(
						KeepWatchLogFormatter.buildSuccessLog(logTag, "api/mix/observer", headers, params, responseString, requestTag));
				EventReporter.logDeleteObserverEvent(getApplicationContext(), type);
				ObserverManager.getInstance().removeObserver(String.valueOf(relationId), type, user.getUniqueId());
				MissionParticipant participant = new MissionParticipant(user, false, false);
				if (participantAdapter != null) {
					participantAdapter.removeParticipant(participant);
				}
				EventReporter.postObserverRemoved(type, user.getUniqueId());
				progressDialog.dismiss();
				// When the removed user is the signed-in user, as after the quit button, the
				// screen closes because they are no longer a participant.
				if (user.getUniqueId() == EwinApplication.getUserUniqueId()) {
					PageNavigator.finishActivitySlide(MissionParticipantActivity.this);
				}
			}

			@Override
			public void onFailure(int statusCode, Headers headers, Exception e, String responseString) {
				logger.debug(KeepWatchLogFormatter.buildSuccessLog(logTag, "api/mix/observer", headers, params, responseString,
						requestTag));
				progressDialog.dismiss();
				if (statusCode == 0) {
					ToastHelper.showResourceToastDefault(getApplicationContext(), R.string.no_network_tip);
				} else if (statusCode == 500) {
					ToastHelper.showResourceToastDefault(getApplicationContext(), R.string.server_error);
				}
			}
		});
	}

	/**
	 * Posts the reply text for this record, addressed to the added user. On success it applies the
	 * same local update as the no-content branch of addObserver and also tells reply lists to
	 * refresh.
	 */
	private void sendObserverReply(String content, final User user) {
		ReplyHelper.postReply(content, relationId, type, user.getUniqueId(), new ReplyHelper.ReplyPostCallback() {
			@Override
			public void onSuccess(Reply reply) {
				ObserverManager.getInstance().addObserverIfAbsent(String.valueOf(relationId), type, user.getUniqueId());
				MissionParticipant participant = new MissionParticipant(user, false, false);
				if (participantAdapter != null) {
					participantAdapter.addParticipant(participant);
				}
				EventReporter.postObserverRefresh(type);
				EventReporter.postReplyRefresh(type);
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}

			@Override
			public void onFailure(int statusCode) {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				if (statusCode == 0) {
					ToastHelper.showResourceToastDefault(getApplicationContext(), R.string.no_network_tip);
				} else if (statusCode == 500) {
					ToastHelper.showResourceToastDefault(getApplicationContext(), R.string.server_error);
				}
			}
		});
	}
}
