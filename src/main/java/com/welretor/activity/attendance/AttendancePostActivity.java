/*
 * Builds and uploads one attendance record, marking either going on work or going off work. An
 * optional QR code from the intent selects the equipment's location and its class list. The
 * location text and coordinate from LocationHelper, the note, the attached photos and the chosen
 * class are combined by buildAttendance, and AttendanceUploadTask sends the result. Location
 * results, upload outcomes and class-list reloads all arrive as AttendancePostEvent codes and are
 * handled on the main thread in onEvent. A timestamp and user id saved in shared preferences at
 * each post stop a different user from posting within 30 minutes for on-work or 15 minutes for
 * off-work.
 */
package com.welretor.activity.attendance;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welretor.EwinApplication;
import com.welretor.R;
import com.welretor.activity.common.BaseActivity;
import com.welretor.adapter.ClazzAdapter;
import com.welretor.adapter.PictureGridAdapter;
import com.welretor.callback.StringListener;
import com.welretor.dao.Attendance;
import com.welretor.dao.AttendanceClazz;
import com.welretor.dao.Picture;
import com.welretor.event.AttendancePostEvent;
import com.welretor.manager.AttendanceManager;
import com.welretor.manager.BuildingManager;
import com.welretor.manager.EquipmentManager;
import com.welretor.task.AttendanceUploadTask;
import com.welretor.util.DateUtils;
import com.welretor.util.LocationHelper;
import com.welretor.util.PageNavigator;
import com.welretor.util.ProgressDialogUtil;
import com.welretor.util.SharedPreferencesUtil;
import com.welretor.util.StringUtils;
import com.welretor.util.TipDialogHelper;
import com.welretor.view.CommonTitleView;
import com.welretor.view.ContainsEmojiEditText;
import com.welretor.view.NoScrollGridView;
import com.welretor.view.ToastHelper;
import com.welretor.view.dialog.LoginStatusLostDialog;
import com.welretor.view.dialog.SelectAttendanceClazzDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * <p>
 * 提交考勤活动
 * </p>
 */

public class AttendancePostActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Time the screen was opened, shown in the time view; the record itself takes the time of
     * submission.
     */
    private long startTime;
    private TextView locationView;
    private ContainsEmojiEditText noteEdit;
    private ProgressDialogUtil progressDialog;
    private TipDialogHelper successHelper;
    /**
     * Photo paths shared with the picture adapter and with PageNavigator.openCameraOrBrowse;
     * addPictures and removePicture keep the adapter in step with this list.
     */
    private List<String> picturePaths = new ArrayList<>();
    private ClazzAdapter clazzAdapter;
    private PictureGridAdapter pictureAdapter;
    private AttendanceClazz selectedClazz;
    private List<AttendanceClazz> clazzList;
    /**
     * The first four classes at most, as a subList view of clazzList, shown in the grid; the
     * dialog shows all of them.
     */
    private List<AttendanceClazz> displayClazzes;
    private String qrCode;
    private TextView selectClazzView;
    private TextView otherClazzView;
    /**
     * Last reported coordinate, stored as [0] and [1] and joined with a comma on the record; null
     * until a location arrives.
     */
    private double[] coordinate;
    private RelativeLayout clazzLayout;
    /**
     * Zero means no location is known, so buildAttendance leaves the location fields unset.
     */
    private long locationId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance_post);
        EventBus.getDefault().register(this);
        qrCode = getIntent().getStringExtra("qrcode");
        // The location id is only looked up when a QR code was passed in.
        if(!StringUtils.isEmpty(qrCode)) {
            locationId = EquipmentManager.getInstance().getLocationIdByQrcode(qrCode);
        }
        startTime = new Date().getTime();
        progressDialog = new ProgressDialogUtil(this);
        successHelper = new TipDialogHelper(this);
        // Location text goes through event 1 and failures through event 3 so the view is updated
        // on the main thread; the coordinate is stored directly.
        LocationHelper.getInstance(getApplicationContext()).addCallback(new LocationHelper.LocationCallback() {
            @Override
            public void onLocationResult(String location,double[] coordinate) {
                EventBus.getDefault().post(new AttendancePostEvent(1, location));
                AttendancePostActivity.this.coordinate = coordinate;
            }

            @Override
            public void onLocationFailed(int status, String msg) {
                EventBus.getDefault().post(new AttendancePostEvent(3, msg));
            }
        });
        clazzList = loadClazzList();
        if (clazzList.size() > 0) {
            // With 6 classes, the grid shows the first 4 and the remaining 2 are reached through
            // the other-class dialog.
            if(clazzList.size() > 4) {
                displayClazzes = clazzList.subList(0, 4);
            } else {
                displayClazzes = clazzList;
            }
        } else {
            displayClazzes = new ArrayList<>();
        }
        initTitleBar();
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    private void initTitleBar() {
        CommonTitleView titleView = (CommonTitleView) findViewById(R.id.title);
        titleView.setTitleText(R.string.attendance);
        titleView.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PageNavigator.finishActivitySlide(AttendancePostActivity.this);
            }
        });
    }

    private void initViews() {
        locationView = (TextView) findViewById(R.id.location);
        TextView timeView = (TextView) findViewById(R.id.time);
        noteEdit = (ContainsEmojiEditText) findViewById(R.id.note);
        Button onWorkBtn = (Button) findViewById(R.id.on_work);
        Button offWorkBtn = (Button) findViewById(R.id.off_work);
        onWorkBtn.setOnClickListener(this);
        offWorkBtn.setOnClickListener(this);
        timeView.setText(DateUtils.formatShortTime(startTime));
        clazzLayout = (RelativeLayout) findViewById(R.id.select_class_rl);
        selectClazzView = (TextView) findViewById(R.id.select_class);
        otherClazzView = (TextView) findViewById(R.id.other_class);
        NoScrollGridView clazzGridView = (NoScrollGridView) findViewById(R.id.sign_class_grid);
        clazzAdapter = new ClazzAdapter(getApplicationContext(), displayClazzes);
        clazzGridView.setAdapter(clazzAdapter);
        clazzGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // The grid position indexes the adapter's current list, which reloadClazzes
                    // can replace.
                    selectClazz(clazzAdapter.getClazzes().get(position));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        NoScrollGridView pictureGridView = (NoScrollGridView) findViewById(R.id.locale_picture_grid);
        pictureAdapter = new PictureGridAdapter(this);
        pictureGridView.setAdapter(pictureAdapter);
        pictureGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped position and the current paths are passed on; a removal comes back as
                // the path string.
                PageNavigator.openCameraOrBrowse(AttendancePostActivity.this, picturePaths, position, new StringListener() {
                    @Override
                    public void onStringResult(String s) {
                        removePicture(s);
                    }
                });
            }
        });
        otherClazzView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog gets the full class list, not only the four in the grid, and
                // preselects the current choice.
                SelectAttendanceClazzDialog attendanceClazzDialog = new SelectAttendanceClazzDialog(AttendancePostActivity.this,
                        R.style.listview_AlertDialog_style, clazzList);
                attendanceClazzDialog.setListener(new SelectAttendanceClazzDialog.AttendanceClazzSelectionListener() {
                    @Override
                    public void onItemSelected(int position, AttendanceClazz clazz) {
                        selectClazz(clazz);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                if(selectedClazz != null) {
                    attendanceClazzDialog.setSelectedClazz(selectedClazz);
                }
                attendanceClazzDialog.setCancelable(true);
                attendanceClazzDialog.setCanceledOnTouchOutside(true);
                attendanceClazzDialog.show();
            }
        });
        // Runs after the adapter is created because auto-selection calls the adapter and the
        // select view.
        updateClazzView();
    }

    private void updateClazzView() {
        // Guards against a class reload arriving before initViews has bound these views.
        if (selectClazzView == null || clazzLayout == null) {
            return;
        }
        if (clazzList.size() > 0) {
            clazzLayout.setVisibility(View.VISIBLE);
            // The selected-class label is only shown when there are more classes than the grid's
            // four.
            if (clazzList.size() <= 4) {
                selectClazzView.setVisibility(View.GONE);
            } else {
                selectClazzView.setVisibility(View.VISIBLE);
            }
            //选择离当前时间最近的班级
            AttendanceClazz currentClazz = findCurrentClazz();
            // Auto-selection overrides any earlier choice each time this runs, including on every
            // class reload.
            if (clazzAdapter != null && currentClazz != null) {
                clazzAdapter.setSelectedClazzId(currentClazz.getClazzId());
                selectClazz(currentClazz);
            }
        } else {
            clazzLayout.setVisibility(View.GONE);
        }
    }

    private List<AttendanceClazz> loadClazzList() {
        return AttendanceManager.getInstance().getClazzesForEquipment(qrCode);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.on_work) {
            long attendanceTime = SharedPreferencesUtil.getLong(getApplicationContext(), "attendance_time");
            long attendanceUser = SharedPreferencesUtil.getLong(getApplicationContext(), "attendance_user");
            //半小时之内，而且不是同一个人
            if(System.currentTimeMillis() - attendanceTime < 1000*60*30 && attendanceUser != EwinApplication.getUserUniqueId()) {
                LoginStatusLostDialog statusLostDialog = new LoginStatusLostDialog(AttendancePostActivity.this, R.style.listview_AlertDialog_style, new LoginStatusLostDialog.LoginStatusListener() {
                    @Override
                    public void onConfirm(Object obj) {
                        // Confirming closes the page without posting; cancelling leaves the user
                        // on it.
                        PageNavigator.finishActivitySlide(AttendancePostActivity.this);
                    }

                    @Override
                    public void onCancel() {
                    }
                });
                statusLostDialog.setTitle(getString(R.string.dialog_tip_title));
                statusLostDialog.setContent(getString(R.string.attendance_post_check_toast));
                statusLostDialog.show();
            } else {
                submitCheckIn();
            }
        } else if(v.getId() == R.id.off_work) {
            long attendanceTime = SharedPreferencesUtil.getLong(getApplicationContext(), "attendance_time");
            long attendanceUser = SharedPreferencesUtil.getLong(getApplicationContext(), "attendance_user");
            //15分钟之内，而且不是同一个人
            if(System.currentTimeMillis() - attendanceTime < 1000*60*15 && attendanceUser != EwinApplication.getUserUniqueId()) {
                LoginStatusLostDialog statusLostDialog = new LoginStatusLostDialog(AttendancePostActivity.this, R.style.listview_AlertDialog_style, new LoginStatusLostDialog.LoginStatusListener() {
                    @Override
                    public void onConfirm(Object obj) {
                        PageNavigator.finishActivitySlide(AttendancePostActivity.this);
                    }

                    @Override
                    public void onCancel() {
                    }
                });
                statusLostDialog.setTitle(getString(R.string.dialog_tip_title));
                statusLostDialog.setContent(getString(R.string.attendance_post_check_toast));
                statusLostDialog.show();
            } else {
                submitCheckOut();
            }
        }
    }

    /**
     * 查看当前的班级
     * @return 班级
     */
    private AttendanceClazz findCurrentClazz() {
        Date now = new Date();
        long nowTime = now.getTime();
        String todayDateStr = DateUtils.formatDate("yyyy-MM-dd", now);
        // Today's check-in (type 0) and check-out (type 1) records decide which boundary each
        // class is measured from.
        Attendance checkInRecord = AttendanceManager.getInstance().findAttendanceByType(todayDateStr, 0);
        Attendance checkOutRecord = AttendanceManager.getInstance().findAttendanceByType(todayDateStr, 1);
        AttendanceClazz result = null;
        List<AttendanceClazz> clazzList = loadClazzList();
        if (clazzList != null && clazzList.size() > 0) {
            // The starting value is the current epoch milliseconds, which is larger than any gap
            // inside one day, so the first class always replaces it; on ties the earlier class
            // wins because the comparison is strict.
            long minDiff = nowTime;
            for (AttendanceClazz clazz : clazzList) {
                // Class times are "HH:mm" strings placed on today's date.
                String startTimeStr = todayDateStr + " " + clazz.getStartTime();
                String endTimeStr = todayDateStr + " " + clazz.getEndTime();
                Date startTime = DateUtils.parseDate(startTimeStr, "yyyy-MM-dd HH:mm");
                Date endTime = DateUtils.parseDate(endTimeStr, "yyyy-MM-dd HH:mm");
                long diff;
                //上班下班都没签到或者都已签到
                if ((checkInRecord == null && checkOutRecord == null) || (checkInRecord != null && checkOutRecord != null)) {
                    //看当前时间离上班时间的间隔
                    diff = Math.abs(nowTime - startTime.getTime());
                } else {
                    //离下班时间的间隔
                    diff = Math.abs(nowTime - endTime.getTime());
                }
                if (diff < minDiff) {
                    minDiff = diff;
                    result = clazz;
                }
            }
        }
        return result;
    }

    private void selectClazz(AttendanceClazz clazz) {
        selectedClazz = clazz;
        // The label reads as the name followed by "(start-end)".
        selectClazzView.setText(selectedClazz.getClazzName() + "(" + selectedClazz.getStartTime() + "-" + selectedClazz.getEndTime() + ")");
        clazzAdapter.setSelectedClazzId(clazz.getClazzId());
    }

    private void submitCheckIn() {
        if (!validateClazzSelected()) {
            return;
        }
        Attendance attendance = buildAttendance();
        attendance.setType(0);
        postAttendance(attendance);
    }

    private boolean validateClazzSelected() {
        // A class is only required when classes exist; with an empty list, the record is submitted
        // without one.
        if (clazzList != null && clazzList.size() > 0) {
            if (selectedClazz == null) {
                ToastHelper.showResourceToastDefault(getApplicationContext(), R.string.plz_select_class);
                return false;
            }
        }
        return true;
    }

    /**
     * 根据当前页面的输入生成考勤记录
     * @return 考勤记录
     */
    private Attendance buildAttendance() {
        Date nowDate = new Date();
        Attendance attendance = new Attendance();
        // The id is the negated current time in milliseconds, and each picture below takes it as
        // its relation id.
        attendance.setId(-nowDate.getTime());
        // The day is stored as "yyyyMMdd", unlike the "yyyy-MM-dd" used when looking up today's
        // records.
        attendance.setDay(DateUtils.formatDate("yyyyMMdd", nowDate));
        if(!StringUtils.isEmpty(qrCode)){
            attendance.setValidateCode(qrCode);
        }
        if(locationId!=0){
            attendance.setLocationId(locationId);
            attendance.setLocationText(BuildingManager.getInstance().getLocationPath(locationId));
        }
        attendance.setUniqueId(EwinApplication.getUserUniqueId());
        attendance.setNote(noteEdit.getText().toString());
        attendance.setClientExecuteTime(nowDate);
        attendance.setStatus(1);
        // The position is only recorded when the location text is real, meaning not empty, not the
        // GPS error text and not containing the in-progress text.
        if (!StringUtils.isEmpty(locationView.getText().toString()) && !locationView.getText().toString().equals(getString(R.string.get_gps_error)) && !locationView.getText().toString().contains(getString(R.string.getting_gps))) {
            attendance.setPosition(locationView.getText().toString());
        }
        if(coordinate != null){
            attendance.setCoordinate(coordinate[0] + "," + coordinate[1]);
        }
        List<Picture> pictureList = new ArrayList<>();
        for(String picturePath: picturePaths) {
            Picture picture = new Picture();
            picture.setCreateTime(new Date());
            picture.setRelationId(String.valueOf(attendance.getId()));
            picture.setType(12);
            picture.setPath(picturePath);
            pictureList.add(picture);
        }
        attendance.setPictures(pictureList);
        if (selectedClazz != null) {
            attendance.setClazzId(selectedClazz.getClazzId());
        }
        return attendance;
    }

    private void submitCheckOut() {
        if(!validateClazzSelected()) {
            return;
        }
        Attendance attendance = buildAttendance();
        attendance.setType(1);
        postAttendance(attendance);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // -1 equals Activity.RESULT_OK; a single new path is read from the "path" extra.
        if (requestCode == 2321 && resultCode == -1) {
            List<String> paths = new ArrayList<>();
            paths.add(data.getExtras().getString("path"));
            addPictures(paths);
        }
    }

    private void addPictures(List<String> paths) {
        picturePaths.addAll(paths);
        pictureAdapter.setPictures(picturePaths);
        pictureAdapter.notifyDataSetChanged();
    }

    public void removePicture(String path) {
        // Removes the first entry equal to the path, so if the same path was added twice, one copy
        // remains.
        picturePaths.remove(path);
        pictureAdapter.setPictures(picturePaths);
        pictureAdapter.notifyDataSetChanged();
    }

    private void postAttendance(final Attendance attendance) {
        progressDialog.show(getString(R.string.posting));
        // The time and user are saved when the upload starts, before the outcome is known, and are
        // what the guard in onClick reads.
        SharedPreferencesUtil.putLong(getApplicationContext(), "attendance_time", System.currentTimeMillis());
        SharedPreferencesUtil.putLong(getApplicationContext(), "attendance_user", EwinApplication.getUserUniqueId());
        AttendanceUploadTask uploadTask = new AttendanceUploadTask(attendance, new AttendanceUploadTask.AttendanceUploadListener() {

            @Override
            public void onSuccess() {
                // Analytics tell on-work (type 0) apart from every other type.
                if(attendance.getType() == 0) {
                    MobclickAgent.onEvent(getApplicationContext(), "AttendanceIn");
                } else {
                    MobclickAgent.onEvent(getApplicationContext(), "AttendanceOut");
                }
                // 110 and 111 are handled in onEvent on the main thread.
                EventBus.getDefault().post(new AttendancePostEvent(110));
            }

            @Override
            public void onError(int status) {
                EventBus.getDefault().post(new AttendancePostEvent(111, status));
            }
        });
        uploadTask.executeOnExecutor(Executors.newCachedThreadPool());
    }

    private void onPostSuccess() {
        successHelper.showCustomTipRes(R.string.post_success);
        progressDialog.dismiss();
        // Shows the success tip for 1000 ms, then dismisses it and closes the screen from the
        // timer's thread.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                successHelper.dismissCustomTip();
                finish();
            }
        }, 1000L);
    }

    private void showPostError(int status) {
        progressDialog.dismiss();
        // Status 0 is reported as a missing network and every other status as a system error.
        if (status == 0) {
            ToastHelper.showResourceToastDefault(getApplication(), R.string.no_network_tip);
        } else {
            ToastHelper.showToastDefault(getApplicationContext(), getString(R.string.system_error));
        }
    }

    private void setLocationText(String location) {
        locationView.setText(location);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AttendancePostEvent event) {
        // Codes 1 and 3 are location results, 110 and 111 are upload outcomes, and 112 comes from
        // the attendance list page when its class download completes.
        switch (event.getEventType()) {
            case 110:
                onPostSuccess();
                break;
            case 111:
                showPostError(event.getStatusCode());
                break;
            case 1:
                setLocationText(event.getValue());
                break;
            case 3:
                setLocationText(getString(R.string.getting_gps_failed));
                break;
            case 112:
                reloadClazzes();
                break;
            default:
                break;
        }
    }

    private void reloadClazzes() {
        // Rebuilds the class lists in the same way as onCreate, so the grid again holds at most
        // four entries.
        clazzList = loadClazzList();
        if (clazzList.size() > 0) {
            if(clazzList.size() > 4) {
                displayClazzes = clazzList.subList(0, 4);
            } else {
                displayClazzes = clazzList;
            }
        } else {
            displayClazzes = new ArrayList<>();
        }
        // Runs before the adapter gets the new list, so the auto-selection is set on the adapter
        // first.
        updateClazzView();
        if (clazzAdapter == null) {
            clazzAdapter = new ClazzAdapter(this, displayClazzes);
        } else {
            clazzAdapter.setClazzes(displayClazzes);
        }
        // A previous choice that is missing from the reloaded list is cleared and the label shows
        // the none text.
        if(selectedClazz != null && !clazzList.contains(selectedClazz)) {
            selectedClazz = null;
            if (selectClazzView != null) {
                selectClazzView.setText(getString(R.string.none));
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page tracking is paired with onPageEnd in onPause.
        MobclickAgent.onPageStart(AttendancePostActivity.class.getSimpleName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(AttendancePostActivity.class.getSimpleName());
    }
}
