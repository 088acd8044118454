/*
 * Shows one work task with its replies, sharing, @-mention, edit and delete actions, built on the
 * shared detail screen. initData registers for WorkTaskReplyEvent, binds the views and calls
 * loadWorkTask. loadWorkTask takes the id from the intent. It either draws the stored task at once
 * and fetches its replies, or queries the server and draws the task when the result arrives. Reply
 * refreshes, a replaced task, and delete and edit requests arrive as WorkTaskReplyEvent codes
 * handled in onEvent. Changes to the task go out to the list screen as WorkTaskListEvent posts
 * carrying the task.
 */
package com.welretor.activity.worktask;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welretor.EwinApplication;
import com.welretor.R;
import com.welretor.activity.common.BaseDetailActivity;
import com.welretor.activity.contact.SelectAtUserActivity;
import com.welretor.activity.notice.SelectNoticeAtUserActivity;
import com.welretor.adapter.AttachmentAdapter;
import com.welretor.bean.MissionParticipant;
import com.welretor.callback.WorkTaskListener;
import com.welretor.dao.Attachment;
import com.welretor.dao.Picture;
import com.welretor.dao.Reply;
import com.welretor.dao.User;
import com.welretor.dao.WorkTask;
import com.welretor.event.WorkTaskListEvent;
import com.welretor.event.WorkTaskReplyEvent;
import com.welretor.manager.UserManager;
import com.welretor.manager.WorkTaskManager;
import com.welretor.manager.ReplyManager;
import com.welretor.task.ReplyTask;
import com.welretor.util.ProgressDialogUtil;
import com.welretor.util.WorkNoticeApi;
import com.welretor.util.StringUtils;
import com.welretor.util.TipDialogHelper;
import com.welretor.util.BundleJsonReader;
import com.welretor.util.UserUtils;
import com.welretor.util.PictureViewUtil;
import com.welretor.util.DateUtils;
import com.welretor.util.PageNavigator;
import com.welretor.view.CommonTitleView;
import com.welretor.view.NoScrollGridView;
import com.welretor.view.RoundImageView;
import com.welretor.view.ToastHelper;
import com.welretor.view.dialog.ConfirmDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class WorkTaskDetailActivity extends BaseDetailActivity {

    /**
     * Id of the shown task; 0 means none was found in the intent, which makes loadWorkTask close
     * the screen.
     */
    private long                                 workTaskId;
    private RoundImageView                       avatarImage;
    private NoScrollGridView                     attachmentGrid;
    private NoScrollGridView                     pictureGrid;
    private LinearLayout                         pictureLayout;
    private TextView                             cutoffTimeText;
    private TextView contentText;
    private LinearLayout           attachmentLayout;
    private TextView senderText;
    private TextView timeText;
    private TextView titleText;
    private TextView workSequenceText;
    private CommonTitleView titleView;

    private ProgressDialogUtil loadingDialog;
    /**
     * Task being shown; stays null until found in the store or returned by queryWorkTask, and
     * several getters below fall back when it is null.
     */
    private WorkTask           workTask;
    private TextView           executorText;
    /**
     * Tag handed to setupTitleMoreMenu, which is called only when the current user created the
     * task.
     */
    private final String       pageTag           = "work_task_detail";
    private TipDialogHelper    messagePopup;
    
    /**
     * Format for the share path; %1$d is replaced with getRelationId, so id 42 ends the path with
     * wid=42.
     */
    private String shareUrlFormat = "share/pages/work_task.html?wid=%1$d";

    @Override
    protected View getContentView() {
        return findViewById(R.id.reply_top);
    }

    @Override
    protected View getHeaderView() {
        return findViewById(R.id.reply_rl);
    }

    @Override
    protected void initData() {
        // Registration has to happen before loadWorkTask runs, because that method can post a
        // 9121 event synchronously after the reply task finishes. onDestroy unregisters the same
        // instance.
        initWeChatApi();
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_work_task_detail);
        // The views must be looked up before loadWorkTask calls showWorkTask, because showWorkTask
        // writes into these fields.
        initViews();
        loadWorkTask();
        initTitleBar();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(WorkTaskDetailActivity.class.getSimpleName());
        MobclickAgent.onEvent(getApplicationContext(), "WorkTaskDetail");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(WorkTaskDetailActivity.class.getSimpleName());
    }

    /**
     * Sets the back action and the title text; it runs twice during initData, once inside
     * loadWorkTask and once after it, and each run looks up the title view again.
     */
    protected void initTitleBar() {

        titleView = (CommonTitleView) findViewById(R.id.title);
        titleView.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });
        titleView.setTitleText(R.string.work_task_detail);
    }

    /**
     * Dispatches on the event code on the main thread: 9121 reloads the replies, 9119 replaces and
     * redraws the task, 9118 asks before deleting and 9925 opens the editor.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(WorkTaskReplyEvent myEvent) {
        switch (myEvent.getEventType()) {
            case 9121:
                refreshReplies();
                break;
            case 9119:
                // The event's task replaces the current one; a null value still clears the field
                // but skips the redraw.
                workTask = myEvent.getValue();
                if (workTask != null) {
                    showWorkTask();
                }
                break;
            case 9118:
                confirmDeleteWorkTask();
                break;
            case 9925:
                editWorkTask();
                break;
            default:
                break;
        }
    }

    /**
     * Resolves the task id, then shows the task from the store or fetches it from the server; with
     * no usable id it toasts an error and closes the screen.
     */
    protected void loadWorkTask() {
        loadingDialog = new ProgressDialogUtil(this);
        
        workTaskId = getIntent().getLongExtra("work_task_id", 0L);
        // titleView must be set before setupTitleMoreMenu uses it, either below or in
        // queryWorkTask's callback, so the title bar is initialised here as well.
        initTitleBar();
        if (workTaskId == 0) {
            // Fallback for launches whose extras hold the id under the key id, read through
            // BundleJsonReader.
            workTaskId = BundleJsonReader.readContentLong("id", this.getIntent().getExtras());
        }
        if (workTaskId == 0) {
            ToastHelper.showResourceToastDefault(getApplicationContext(), R.string.query_record_error);
            PageNavigator.finishActivitySlide(this);
            return;
        } else {
            // A stored copy is drawn at once; on a miss queryWorkTask draws the task later, and
            // the block below is skipped because workTask is still null.
            workTask = WorkTaskManager.getInstance().findWorkTask(workTaskId);
            if (workTask == null) {

                queryWorkTask();
                
            } else if (workTask.getCreator()!=null&&workTask.getCreator().longValue() == EwinApplication.getUserUniqueId()) {
                // Only the creator, matched against the signed-in user's id, gets the extra title
                // menu; a task with a null creator gets none.
                setupTitleMoreMenu(titleView,pageTag);
            }
        }
        if (workTask != null) {
            showWorkTask();

            // Reply fetch for a stored task uses relation type 2 from getRelationType; success
            // posts code 9121, which onEvent turns into refreshReplies, while failure leaves the
            // current replies shown.
            ReplyTask repTask = new ReplyTask(workTask.getId(), getRelationType(), new ReplyTask.ReplyCallback() {

                @Override
                public void onSuccess() {
                    EventBus.getDefault().post(new WorkTaskReplyEvent(9121));
                }

                @Override
                public void onFailure() {
                    // do nothing
                }
            });
            repTask.execute(new Void[]{});
        }
    }

    protected void initViews() {

        senderText = (TextView) findViewById(R.id.sender);
        timeText = (TextView) findViewById(R.id.time);
        titleText = (TextView) findViewById(R.id.notice_title);
        contentText = (TextView) findViewById(R.id.content);
        workSequenceText = (TextView) findViewById(R.id.work_sequence);
        avatarImage = (RoundImageView) findViewById(R.id.image);
        pictureGrid = (NoScrollGridView) findViewById(R.id.locale_picture_grid);
        pictureLayout = (LinearLayout) findViewById(R.id.picture);
        attachmentLayout = (LinearLayout) findViewById(R.id.attachment);
        attachmentGrid = (NoScrollGridView) findViewById(R.id.attachment_grid);
        cutoffTimeText = (TextView) findViewById(R.id.cutoff_time);
        executorText = (TextView) findViewById(R.id.executor);

    }

    /**
     * Fills every header view from workTask, so initViews must have run and workTask must be
     * non-null; getCreateTime and getCompletionTime are unboxed with longValue, so both must be
     * set. An empty work sequence shows the none string instead.
     */
    private void showWorkTask() {
        User senderUser = UserManager.getInstance().findUser(workTask.getCreator());
        senderText.setText(UserUtils.getUserName(senderUser, this));
        UserUtils.loadAvatar(this, avatarImage, senderUser);
        workSequenceText.setText(StringUtils.isEmpty(workTask.getWorkSequence()) ? getString(R.string.none) : workTask.getWorkSequence());
        timeText.setText(DateUtils.formatShortTime(workTask.getCreateTime().longValue()));
        // Cutoff text is built with Locale.CHINA from the cutoff_time_format resource, filled with
        // the short-formatted completion time.
        cutoffTimeText.setText(String.format(Locale.CHINA, getString(R.string.cutoff_time_format), DateUtils.formatShortTime(workTask.getCompletionTime()
                                                                   .longValue())));

        titleText.setText(workTask.getTitle());
        
        contentText.setText(workTask.getContent());

        executorText.setText(UserUtils.getUserNamesFromIds(workTask.getExecutorIds(), 2, getApplicationContext()));
        // Requests the soft keyboard for the content view 200 ms later; see showSoftInputDelayed.
        showSoftInputDelayed(contentText);
        showPictures(workTask);
        showAttachments(workTask);
    }

    @Override
    protected String getBuildingId() {
        return "";
    }

    @Override
    protected List<Reply> getReplies() {
        // With no task loaded there is nothing to list, so an empty list is returned instead of
        // querying the store.
        if (this.workTask == null) {
            return new ArrayList<Reply>();
        }
        // Relation type 2 matches getRelationType, so this lookup uses the same id and type pair
        // as the ReplyTask fetch in loadWorkTask.
        return ReplyManager.getInstance().listReplies(workTaskId, 2);
    }

    /**
     * Work tasks supply no participant list and no maintenance type; participants and materials
     * are switched off below.
     */
    @Override
    protected List<MissionParticipant> getParticipants() {
        return null;
    }

    @Override
    protected int getRelationType() {
        return 2;
    }

    @Override
    protected boolean isReplyEnabled() {
        return true;
    }

    @Override
    protected String getShareTitle() {
        if (workTask != null) {
            return workTask.getTitle();
        }
        return getString(R.string.default_notice_description);
    }

    @Override
    protected String getShareDescription() {
        // Empty when no task is loaded; otherwise the work_task_description_format resource filled
        // with the work sequence, then the content.
        return workTask!=null?""  + String.format(getString(R.string.work_task_description_format),workTask.getWorkSequence(), workTask.getContent()):"";
    }

    @Override
    protected String getShareUrl() {
        // Fixed host prefix followed by shareUrlFormat filled with workTaskId.
        return "http://share.app.example/" + String.format(shareUrlFormat, getRelationId());
    }
  

    @Override
    protected long getRelationId() {
        return workTaskId;
    }

    @Override
    protected boolean isShareEnabled() {
        return true;
    }

    @Override
    protected int getMaintenanceType() {
        return 0;
    }

    /**
     * Left empty: the task is redrawn through showWorkTask from loadWorkTask, queryWorkTask and
     * onEvent instead.
     */
    @Override
    protected void refreshContent() {
    }

    @Override
    protected void onReplyAdded(Reply newReply) {
        // Puts the new reply first in the task's own reply list, then posts 9119 with the task so
        // WorkTasksActivity updates its row through adapter.updateTask.
        if (workTask != null) {
            workTask.addReplyAtFirst(newReply);
            EventBus.getDefault().post(new WorkTaskListEvent(9119, workTask));
        }
    }

    @Override
    protected void onDeleteSucceeded() {
        if (workTask != null) {
            // After a delete the reply list is reread through getReplies rather than edited in
            // place, then the list screen is told with the same 9119 event.
            workTask.setReplies(getReplies());
            EventBus.getDefault().post(new WorkTaskListEvent(9119, workTask));
        }
    }

    @Override
    protected void onAtUserClick() {
        // Candidates for @-mention are the task's participants; the cast requires the returned
        // list to be an ArrayList so it can go into the intent.
        List<User> participants = WorkTaskManager.getInstance().getParticipants(workTask);
        SelectAtUserActivity.AtUserSelectListener atUserSelectListener = new SelectAtUserActivity.AtUserSelectListener() {
            @Override
            public void onUserSelected(User user) {
                setAtUser(user);
            }
        };
        Intent intent = new Intent(this, SelectNoticeAtUserActivity.class);
        intent.putExtra("users", (ArrayList<User>) participants);
        PageNavigator.startActivitySlide(this, intent);
        // The picker hands the chosen user back through this static listener, which passes it to
        // setAtUser.
        SelectAtUserActivity.setAtUserSelectListener(atUserSelectListener);
    }

    @Override
    protected Integer getMaintenanceTypeId() {
        return null;
    }

    @Override
    protected boolean isParticipantEnabled() {
        return false;
    }

    @Override
    protected boolean isMaterialEnabled() {
        return false;
    }

    /**
     * Fetches the task from the server when it is not in the store, and closes the loading dialog
     * in each callback. onStart shows the no-network toast and onFailed the server-error toast;
     * neither retries, and the screen stays open without the task drawn.
     */
    private void queryWorkTask() {
        loadingDialog.show(R.string.loading);
        WorkNoticeApi.queryWorkTask(workTaskId, 0, new WorkTaskListener() {

            @Override
            public void onStart() {
                loadingDialog.dismiss();
                ToastHelper.showResourceToastDefault(getApplicationContext(), R.string.no_network_tip);
            }

            @Override
            public void onFailed(int arg0, String arg1) {
            	loadingDialog.dismiss();
                ToastHelper.showResourceToastDefault(getApplicationContext(), R.string.server_error);
            }

            @Override
            public void onWorkTaskLoaded(WorkTask loadedTask) {
                workTask=loadedTask;
                // Replies are attached from the store before drawing, because the ReplyTask in
                // loadWorkTask runs only for a stored task.
                WorkTaskManager.getInstance().fillReplies(workTask);
                loadingDialog.dismiss();
                showWorkTask();
                refreshReplies();
                // Same creator check as in loadWorkTask, applied once the server copy is known.
                if (workTask.getCreator()!=null&&workTask.getCreator().longValue() == EwinApplication.getUserUniqueId()) {
                    setupTitleMoreMenu(titleView,pageTag);
                }
            }
            
        });
       
    }

    /**
     * Asks before deleting; only the confirm button calls deleteWorkTask, while cancel, back or a
     * tap outside just closes the dialog.
     */
    private void confirmDeleteWorkTask() {

        ConfirmDialog dialog = new ConfirmDialog(this, R.style.listview_AlertDialog_style,

        new ConfirmDialog.ConfirmListener() {

            @Override
            public void onConfirm(Object value) {
                deleteWorkTask();
            }

            @Override
            public void onCancel() {
            }
        }, getResources().getString(R.string.confirm), getResources().getString(R.string.cancel));

        dialog.setMessage(getString(R.string.confirm_delete_work_task));
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    private void deleteWorkTask() {
        

        // Deletes on the server; onStart and onFailed only toast and keep the screen open.
        WorkNoticeApi.deleteWorkTask(workTask, new WorkTaskListener() {

            @Override
            public void onStart() {
                ToastHelper.showResourceToastDefault(getApplicationContext(), R.string.no_network_tip);
            }

            @Override
            public void onFailed(int arg0, String arg1) {
                ToastHelper.showResourceToastDefault(getApplicationContext(), R.string.server_error);
            }

            @Override
            public void onWorkTaskLoaded(WorkTask deletedTask) {
                messagePopup = new TipDialogHelper(WorkTaskDetailActivity.this);
                messagePopup.showCustomTipRes(R.string.delete_success);
                // Closing waits 500 ms so the success tip can be seen; the TimerTask runs on the
                // Timer's own thread, not the main thread.
                Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        messagePopup.dismissCustomTip();
                        PageNavigator.finishActivitySlide(WorkTaskDetailActivity.this);
                    }
                }, 500L);
                // While the timer waits, the task is dropped from the local store and 9118 is
                // posted with the returned task, which WorkTasksActivity handles by removing that
                // row.
                WorkTaskManager.getInstance().deleteWorkTask(workTask.getId().longValue());
                EventBus.getDefault().post(new WorkTaskListEvent(9118, deletedTask));
                
            }
        });
    }

    /**
     * Shows the picture section only for a non-empty list; a null or empty list hides it and skips
     * binding the grid.
     */
    private void showPictures(WorkTask workTask) {

        List<Picture> pictures = workTask.getWorkTaskImagesList();
        if (pictures != null && pictures.size() != 0) {
            pictureLayout.setVisibility(View.VISIBLE);
        } else {
            pictureLayout.setVisibility(View.GONE);
            return;
        }

        PictureViewUtil.bindNoScrollGrid(pictures, pictureGrid, this);
    }

    /**
     * Same show-or-hide rule as showPictures, applied to attachments; a hidden section gets no
     * adapter.
     */
    private void showAttachments(WorkTask task) {
        List<Attachment> attachments = task.getWorkTaskAttachmentList();
        if (attachments != null && attachments.size() != 0) {
            attachmentLayout.setVisibility(View.VISIBLE);
        } else {
            attachmentLayout.setVisibility(View.GONE);
            return;
        }

        AttachmentAdapter attachmentAdapter = new AttachmentAdapter(task.getAttachmentList(), this);
        attachmentGrid.setAdapter(attachmentAdapter);
    }

    /**
     * Schedules a one-shot request, 200 ms later, to show the soft keyboard for the given view;
     * the request is made from the Timer's thread, and 1 is InputMethodManager.SHOW_IMPLICIT.
     */
    private void showSoftInputDelayed(final TextView v) {
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(v, 1);

            }
        }, 200L);
    }

    /**
     * Back goes through finishActivity, so it uses the same slide-out as the title's left button.
     */
    @Override
    public void onBackPressed() {
        finishActivity();
    }

    private void finishActivity() {
        PageNavigator.finishActivitySlide(this);
    }

    /**
     * Opens CreateWorkTaskActivity with the current task and the modify title; reached through
     * code 9925 in onEvent.
     */
    public void editWorkTask() {
        Intent intent = new Intent(getApplicationContext(), CreateWorkTaskActivity.class);
        intent.putExtra("work_task", workTask);
        intent.putExtra("title", getString(R.string.modify_work_task));
        PageNavigator.startActivitySlide(this, intent);
    }
}
