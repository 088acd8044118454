/*
 * Fills in and submits a form that creates a work task, or edits the WorkTask passed in the intent
 * under "work_task". The form holds a title, content, a deadline, receivers and pictures.
 * localPicturePaths holds both local file paths and full URLs of pictures that were already
 * uploaded. serverPictures holds the uploaded Picture objects that are still kept, and
 * removePicture and submitTask rely on both lists staying in step. Submitting runs validateInput,
 * then a confirm dialog, then submitTask, which builds the WorkTask and uploads it on a background
 * executor. The outcome arrives as a CreateWorkTaskEvent, and onEvent uses it to notify the task
 * list and close the screen.
 */
package com.welretor.activity.worktask;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.welretor.EwinApplication;
import com.welretor.R;
import com.welretor.activity.common.BaseActivity;
import com.welretor.adapter.PictureGridAdapter;
import com.welretor.adapter.UserGridAdapter;
import com.welretor.callback.StringListener;
import com.welretor.dao.Picture;
import com.welretor.dao.User;
import com.welretor.dao.WorkTask;
import com.welretor.event.CreateWorkTaskEvent;
import com.welretor.event.WorkTaskListEvent;
import com.welretor.manager.UserManager;
import com.welretor.task.WorkTaskUploadTask;
import com.welretor.util.DatePickerHelper;
import com.welretor.util.DateUtils;
import com.welretor.util.PageNavigator;
import com.welretor.util.ProgressDialogUtil;
import com.welretor.util.StringUtils;
import com.welretor.view.CommonTitleView;
import com.welretor.view.ContainsEmojiEditText;
import com.welretor.view.NoScrollGridView;
import com.welretor.view.ToastHelper;
import com.welretor.view.dialog.ConfirmDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * create or modify Work Task
 *
 */
public class CreateWorkTaskActivity extends BaseActivity {
    private View rootView;

    private ContainsEmojiEditText titleEdit;

    private ContainsEmojiEditText contentEdit;

    private TextView cutoffTimeText;

    private UserGridAdapter receiverAdapter;

    private PictureGridAdapter pictureAdapter;

    private List<String> localPicturePaths = new ArrayList<>();

    /**
     * Null when creating a task. When editing, it starts as the task's image list and loses
     * entries as uploaded pictures are removed.
     */
    private List<Picture> serverPictures;

    private ProgressDialogUtil progressDialog;

    /**
     * work task parameter which is passed to this activity to modify
     */
    private WorkTask workTask;

    /**
     * Optional title-bar text. When it is empty, the default create-task title is shown.
     */
    private String taskTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_create_work_task);

        workTask = (WorkTask) getIntent().getSerializableExtra("work_task");
        taskTitle = getIntent().getStringExtra("title");

        progressDialog = new ProgressDialogUtil(this);

        initTitleBar();
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page start and page end are reported in pairs to MobclickAgent analytics under the
        // class's simple name.
        MobclickAgent.onPageStart(CreateWorkTaskActivity.class.getSimpleName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(CreateWorkTaskActivity.class.getSimpleName());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    /**
     * 点击手机上的返回键时
     */
    @Override
    public void onBackPressed() {
        // The hardware back key goes through the same discard check as the title bar's back
        // button.
        confirmExit();
    }

    private void initTitleBar() {
        CommonTitleView title = (CommonTitleView) findViewById(R.id.title);
        if (StringUtils.isEmpty(taskTitle)) {
            title.setTitleText(R.string.create_work_task);
        } else {
            title.setTitleText(taskTitle);
        }
        title.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmExit();
            }
        });
    }

    private void initViews() {
        rootView = findViewById(R.id.root);
        titleEdit = (ContainsEmojiEditText) findViewById(R.id.notice_title);
        contentEdit = (ContainsEmojiEditText) findViewById(R.id.notice_content);
        cutoffTimeText = (TextView) findViewById(R.id.cutoff_time);

        View cutoffTimeRl = findViewById(R.id.cutoff_time_rl);
        NoScrollGridView receivers = (NoScrollGridView) findViewById(R.id.receivers);
        receiverAdapter = new UserGridAdapter(this, new ArrayList<User>());
        receivers.setAdapter(receiverAdapter);
        NoScrollGridView pictureGrid = (NoScrollGridView) findViewById(R.id.locale_picture_grid);
        pictureAdapter = new PictureGridAdapter(this);
        pictureGrid.setAdapter(pictureAdapter);
        pictureGrid.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The preview gets the full path list and the tapped position. Any path it reports
                // back is removed from the form.
                PageNavigator.openPhotoPreview(CreateWorkTaskActivity.this, localPicturePaths, position, new StringListener() {
                    @Override
                    public void onStringResult(String file) {
                        removePicture(file);
                    }
                });
            }
        });

        Button postBtn = (Button) findViewById(R.id.post);
        postBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPostClicked();
            }
        });
        cutoffTimeRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker writes the chosen date and time into cutoffTimeText, where submitTask
                // reads it back.
                DatePickerHelper.showDateTimePicker(getApplicationContext(), cutoffTimeText, rootView);
            }
        });

        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        // The default deadline is the current date and time with the day-of-year field rolled
        // forward by one. It is formatted with the same pattern that submitTask parses.
        cal.roll(Calendar.DAY_OF_YEAR, 1);
        cutoffTimeText.setText(DateUtils.formatDate("yyyy-MM-dd HH:mm", cal.getTime()));

        // Touching the scroll area hides the keyboard. Returning false lets the scroll view still
        // handle the touch.
        findViewById(R.id.scroll).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(titleEdit.getWindowToken(), 0);
                return false;
            }
        });
        // fillForm runs last because it writes into the adapters created above.
        fillForm();
    }

    /**
     * 回填任务内容
     */
    private void fillForm() {
        if (workTask != null) {
            titleEdit.setText(workTask.getTitle());
            contentEdit.setText(workTask.getContent());
            // The stored deadline in milliseconds is shown with the same pattern as the picker, so
            // submitting unchanged keeps the same minute.
            cutoffTimeText.setText(DateUtils.formatMillis("yyyy-MM-dd HH:mm", workTask.getCompletionTime()));

            serverPictures = workTask.getWorkTaskImagesList();
            if(serverPictures!=null && serverPictures.size()>0){
                //把已上传的图片拼成完整URL加入图片列表
                List<String> pictures = new ArrayList<>();
                for(Picture picture: serverPictures){
                    // Uploaded pictures are turned into full URLs so that they sit in
                    // localPicturePaths next to local files. removePicture rebuilds URLs with the
                    // same prefix to match them.
                    String url = "https://images.example/" + picture.getUrl();
                    pictures.add(url);
                }
                addPictures(pictures);
            }
            ArrayList<User> reciverList = new ArrayList<>();
            if(!StringUtils.isEmpty(workTask.getExecutorIds())) {
                // Executor IDs are comma-separated. For example, "12,34" leads to two lookups. IDs
                // that UserManager cannot find are skipped.
                String [] executorIds = workTask.getExecutorIds().split(",");
                for(String executorId: executorIds){
                    User user = UserManager.getInstance().findUser(Long.parseLong(executorId));
                    if(user!=null) {
                        reciverList.add(user);
                    }
                }
                receiverAdapter.setUsers(reciverList);
                // When editing a task that has executors, the receiver grid is made read-only.
                receiverAdapter.setEditable(false);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // Request code 2320 expects a "selectPhotoPaths" list of local file paths to
                // append.
                case 2320:
                    ArrayList<String> selectedPhotos = data.getStringArrayListExtra("selectPhotoPaths");
                    addPictures(selectedPhotos);
                    break;
            }
        }
    }

    private void addPictures(List<String> pictures) {
        // New paths are appended without a duplicate check.
        localPicturePaths.addAll(pictures);
        pictureAdapter.setPictures(localPicturePaths);
        pictureAdapter.notifyDataSetChanged();
    }

    public void removePicture(String path) {
        localPicturePaths.remove(path);
        pictureAdapter.setPictures(localPicturePaths);
        pictureAdapter.notifyDataSetChanged();
        // A URL path is an already-uploaded picture, so its Picture entry is also dropped from
        // serverPictures. Otherwise submitTask would still send it.
        if (path.startsWith("http://") || path.startsWith("https://")) {//修改任务时, 从旧图片列表中移除被删除的图片
            for(int i=0; i< serverPictures.size(); i++){
                String url = "https://images.example/" + serverPictures.get(i).getUrl();
                if(url.equals(path)){
                    serverPictures.remove(i);
                }
            }
        }
    }

    private boolean validateInput() {
        String title = titleEdit.getText().toString();
        String content = contentEdit.getText().toString();
        // The checks run in order: title, content, receivers. The first failure shows a toast and
        // stops. Pictures and the deadline are not checked.
        if (StringUtils.isEmpty(title)) {
            ToastHelper.showResourceToastDefault(getApplicationContext(), R.string.plz_input_task_title);
            return false;
        }
        if (StringUtils.isEmpty(content)) {
            ToastHelper.showResourceToastDefault(getApplicationContext(), R.string.plz_input_task_content);
            return false;
        }

        if (receiverAdapter.getUsers() == null || receiverAdapter.getUsers().size() == 0) {
            ToastHelper.showResourceToastDefault(getApplicationContext(), R.string.select_people);
            return false;
        }
        return true;
    }

    private void onPostClicked() {
        if (validateInput()) {
            showSubmitConfirm();
        }
    }

    private void showSubmitConfirm() {
        ConfirmDialog dialog = new ConfirmDialog(this, R.style.listview_AlertDialog_style, new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm(Object obj) {
                submitTask();
            }

            @Override
            public void onCancel() {

            }
        }, getResources().getString(R.string.confirm), getResources().getString(R.string.cancel));

        StringBuilder builder = new StringBuilder();
        // The message depends on whether an existing task is being modified.
        if(workTask==null) {
            builder.append(getString(R.string.confirm_send_task));
        }else{
            builder.append(getString(R.string.confirm_modify_task));
        }
        dialog.setMessage(builder.toString());
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setTitle(R.string.dialog_tip_title);
        dialog.show();
    }

    //发起任务
    private void submitTask() {
        String title = titleEdit.getText().toString();
        String content = contentEdit.getText().toString();
        progressDialog.show(R.string.sending);

        List<Picture> images = new ArrayList<>();
        for (String localPicturePath : localPicturePaths) {
            // Only local paths become new Picture objects. URL entries are sent through
            // serverPictures instead, so each kept picture goes out once.
            if (!localPicturePath.startsWith("http://") && !localPicturePath.startsWith("https://")) {//修改任务时, 新选的本地图片不带URL
                Picture picture = new Picture();
                picture.setCreateTime(new Date());
                picture.setType(2);
                picture.setPath(localPicturePath);
                images.add(picture);
            }
        }

        if (serverPictures != null && serverPictures.size() > 0) {//修改任务时, 如果上次创建任务时已上传过图片
            images.addAll(serverPictures);//则将保留的旧图片一并带上
        }

        // The deadline text is parsed with the same pattern used to display it.
        Date deadline = DateUtils.parseDate(cutoffTimeText.getText().toString(), "yyyy-MM-dd HH:mm");
        if (workTask==null) {
            workTask = new WorkTask();
            // A new task is given id 0. An edited task keeps its own id, while the fields below
            // are overwritten.
            workTask.setId(0L);
        }
        workTask.setTitle(title);
        workTask.setContent(content);
        workTask.setCreator(EwinApplication.getCurrentUser());
        // Creator, creation time and read status are reset on both create and edit.
        workTask.setCreateTime(new Date().getTime());
        workTask.setCompletionTime(deadline.getTime());
        workTask.setExecutors(receiverAdapter.getUsers());
        workTask.setReadStatus(0);
        workTask.setImagesList(images);

        WorkTaskUploadTask workTaskUploadTask = new WorkTaskUploadTask(workTask);
        // The upload runs on a new cached thread pool. Its result comes back through
        // CreateWorkTaskEvent.
        workTaskUploadTask.executeOnExecutor(Executors.newCachedThreadPool());
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CreateWorkTaskEvent event) {
        // Every branch dismisses the progress dialog. Event type 200 is the success path, 0 gets
        // the no-network message, and any other value gets the server-error message.
        switch (event.getEventType()) {
            case 200:
                progressDialog.dismiss();
                // This local workTask is the task carried by the event, not the field that was
                // submitted.
                WorkTask workTask = event.getValue();

                MobclickAgent.onEvent(getApplicationContext(), "CreateWorkTask");
                // The task list is sent event 9117 with the returned task, and this screen
                // finishes 200 ms later.
                EventBus.getDefault().post(new WorkTaskListEvent(9117, workTask));
                ToastHelper.showResourceToastDefault(getApplicationContext(), R.string.send_success);
                rootView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        PageNavigator.finishActivitySlide(CreateWorkTaskActivity.this);
                    }
                }, 200);
                break;
            case 0:
                progressDialog.dismiss();
                ToastHelper.showResourceToastDefault(getApplicationContext(), R.string.no_network_tip);
                break;

            default:
                progressDialog.dismiss();
                ToastHelper.showResourceToastDefault(getApplicationContext(), R.string.server_error);
                break;
        }
    }


    private void confirmExit() {
        String title = titleEdit.getText().toString();
        String content = contentEdit.getText().toString();

        // If nothing has been entered, the screen closes without asking. In edit mode the fields
        // are prefilled, so the dialog is shown.
        if (StringUtils.isEmpty(title) && StringUtils.isEmpty(content)
                && (receiverAdapter.getUsers() == null || receiverAdapter.getUsers().size() == 0)
                && localPicturePaths.size() == 0) {
            PageNavigator.finishActivitySlide(CreateWorkTaskActivity.this);
            return;
        }

        // The positive "continue" button does nothing, which keeps editing. The negative "give up"
        // button closes the screen and discards the input.
        ConfirmDialog dialog = new ConfirmDialog(this, R.style.listview_AlertDialog_style, new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm(Object obj) {
            }

            @Override
            public void onCancel() {
                PageNavigator.finishActivitySlide(CreateWorkTaskActivity.this);
            }
        }, getResources().getString(R.string.continues), getResources().getString(R.string.give_up));

        dialog.setMessage(getString(R.string.confirm_give_up_edit_task_dialog_content));
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setTitle(R.string.dialog_tip_title);
        dialog.show();
    }

}
