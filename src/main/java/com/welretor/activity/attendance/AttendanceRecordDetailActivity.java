/*
 * Shows the details of one attendance record on top of BaseDetailActivity, which draws the reply
 * and participant sections through the hooks overridden here. The record is read from
 * AttendanceManager by the id in the intent, or taken from a serialized "attendance" extra when no
 * id is passed; if an id was passed but nothing is found locally, it is fetched through
 * AttendanceCache and bound when that query succeeds. The class subscribes to EventBus from
 * initData until onDestroy, and its reply and participant events reload those lists from their
 * managers. When the intent marks the record as a form record, replies and participants are turned
 * off.
 */
package com.welretor.activity.attendance;

import android.view.View;
import android.widget.TextView;

import com.welretor.EwinApplication;
import com.welretor.R;
import com.welretor.activity.common.BaseDetailActivity;
import com.welretor.bean.MissionParticipant;
import com.welretor.callback.ActionListener;
import com.welretor.dao.Attendance;
import com.welretor.dao.Reply;
import com.welretor.dao.User;
import com.welretor.event.AttendanceEvent;
import com.welretor.event.AttendanceRecordDetailEvent;
import com.welretor.manager.AttendanceManager;
import com.welretor.manager.BuildingManager;
import com.welretor.manager.MissionParticipantManager;
import com.welretor.manager.ReplyManager;
import com.welretor.manager.UserManager;
import com.welretor.util.AttendanceCache;
import com.welretor.util.DateUtils;
import com.welretor.util.PageNavigator;
import com.welretor.util.PictureViewUtil;
import com.welretor.util.ProgressDialogUtil;
import com.welretor.util.StringUtils;
import com.welretor.view.CommonTitleView;
import com.welretor.view.NoScrollGridView;
import com.welretor.view.ToastHelper;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Description: 考勤记录详情
 * 
 */
public class AttendanceRecordDetailActivity extends BaseDetailActivity {
	
	/**
	 * 签到记录ID
	 */
	private long attendanceRecordId;
	
	/**
	 * 是否表单题中查询的打卡记录
	 */
	private boolean isFormRecord;
	
	/**
	 * 签到记录
	 */
	private Attendance attendance;
	
	/**
	 * GPS定位
	 */
	private TextView gpsLocationView;
	
	/**
	 * 签到考勤日
	 */
	private TextView attendanceDayView;
	
	/**
	 * 签到时间
	 */
	private TextView signInTimeView;
	
	/**
	 * 签到时间标题
	 */
	private TextView signInTimeTitleView;

	/**
	 * 签到位置
	 */
	private TextView locationView;
	
	/**
	 * 签到位置标题
	 */
	private TextView signLocationTitleView;
	
	/**
	 * 签到备注
	 */
	private TextView signInNoteView;
	
	/**
	 * 状态
	 */
	private TextView statusView;
	
	/**
	 * 签到图片列表
	 */
	private NoScrollGridView inPictureGrid;
	
	/**
	 * 签到创建者
	 */
	private TextView creatorView;
	
	/**
	 * 签到创建者标题
	 */
	private TextView creatorTitleView;
	
	/**
	 * 打卡班次
	 */
	private TextView attendanceClazzView;
	
	private ProgressDialogUtil queryDialog;
	
	/**
	 * Used as the page name for MobclickAgent, so the page start in onResume and the page end in
	 * onPause carry the same key.
	 */
	private String className = AttendanceRecordDetailActivity.class.getSimpleName();
	
	@Override
	protected void initData() {
		setContentView(R.layout.activity_attendance_record_detail);
		// Paired with the unregister in onDestroy; EventBus throws if the same subscriber is
		// registered twice.
		EventBus.getDefault().register(this);
		queryDialog = new ProgressDialogUtil(this);
		// An id of 0 means no id was passed, so the record must come from the serialized
		// "attendance" extra instead.
		attendanceRecordId = getIntent().getLongExtra("attendance_record_id", 0L);
		isFormRecord = getIntent().getBooleanExtra("is_form_record", false);
		if (attendanceRecordId != 0) {
			attendance = AttendanceManager.getInstance().getAttendanceDetails(attendanceRecordId);
		} else {
			attendance = (Attendance) getIntent().getSerializableExtra("attendance");
		}
		
		// An id with no local record starts a remote query, and setup goes on with attendance
		// still null so that bindData runs later from the query callback. With neither an id nor
		// an extra, the page closes and returns before the title or views are set up.
		if (attendance == null && attendanceRecordId != 0) {
		    queryRecord();
        } else if (attendance == null) {
            ToastHelper.showToastDefault(getApplicationContext(), 
                    getString(R.string.query_record_error));
            PageNavigator.finishActivitySlide(this);
            return;
        }
		
		// initViews must run before bindData, because bindData writes into the view fields it
		// fills.
		initTitle();
		initViews();
		if (attendance != null) {
			bindData();
		}
	}
	
	@Override
	protected void onDestroy() {
	    super.onDestroy();
	    EventBus.getDefault().unregister(this);
	}
	
	@Override
	protected String getBuildingId() {
		// Returns the building id for the record's location id, or an empty string when there
		// is no record or no location id yet.
		String buildingId = "";
		if (attendance != null && attendance.getLocationId() != null) {
			buildingId = BuildingManager.getInstance().getBuildingIdOfLocation(attendance.getLocationId());
		}
		return buildingId;
	}
	
	@Override
	protected View getContentView() {
		return findViewById(R.id.reply_top);
	}
	
	@Override
	protected View getHeaderView() {
		return findViewById(R.id.reply_rl);
	}
	
	@Override
	protected List<Reply> getReplies() {
		// While no record is loaded, a new empty list is returned so the base class never receives
		// null.
		return attendance != null ? attendance.getRepliesList() : new ArrayList<Reply>();
	}
	
	@Override
	protected long getRelationId() {
		// 0 stands for "no record yet" and is the same value used when no id was passed.
		return attendance != null ? attendance.getId() : 0;
	}
	
	@Override
	protected boolean isReplyEnabled() {
		// Form records are shown read-only, so the reply section is turned off;
		// isParticipantEnabled below does the same for participants.
		return !isFormRecord;
	}
	
	@Override
	protected void onReplyAdded(Reply reply) {
		if (attendance != null) {
			// New replies are put first, so the newest reply heads the list the base class shows.
			attendance.addReplyAtFirst(reply);
		}
	}
	
	@Override
	protected int getMaintenanceType() {
		// Returns the same fixed value as getRelationType, 13.
		return getRelationType();
	}
	
	@Override
	protected boolean isParticipantEnabled() {
		return !isFormRecord;
	}
	
	@Override
	protected List<MissionParticipant> getParticipants() {
		return attendance != null ? attendance.getParticipantList() : new ArrayList<MissionParticipant>();
	}
	
	@Override
	protected void refreshContent() {
		// do nothing
	}
	
	@Override
	protected void onDeleteSucceeded() {
		// do nothing
	}
	
	@Override
	protected boolean isShareEnabled() {
		return false;
	}
	
	@Override
	protected boolean isMaterialEnabled() {
		return false;
	}
	
	@Override
	protected Integer getMaintenanceTypeId() {
		return null;
	}
	
	/**
	 * 初始化title
	 */
	private void initTitle() {
		CommonTitleView title = (CommonTitleView) findViewById(R.id.title);
		title.setTitleText(R.string.attendance_record_detail);
		title.setLeftOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				PageNavigator.finishActivitySlide(AttendanceRecordDetailActivity.this);
			}
		});
	}
	
	/**
	 * 初始化控件
	 */
	private void initViews() {
		attendanceDayView = (TextView) findViewById(R.id.attendance_day);
		signInTimeView = (TextView) findViewById(R.id.sign_in_time);
		signInTimeTitleView = (TextView) findViewById(R.id.sign_in_time_title);
		gpsLocationView = (TextView) findViewById(R.id.gps_location);
		locationView = (TextView) findViewById(R.id.location);
		signLocationTitleView = (TextView) findViewById(R.id.sign_location_title);
		signInNoteView = (TextView) findViewById(R.id.sign_in_note);
		statusView = (TextView) findViewById(R.id.status);
		inPictureGrid = (NoScrollGridView) findViewById(R.id.in_picture_grid);
		creatorTitleView = (TextView) findViewById(R.id.creator_title);
		creatorView = (TextView) findViewById(R.id.creator);
		attendanceClazzView = (TextView) findViewById(R.id.attendance_clazz);
	}
	
	/**
	 * 绑定数据
	 */
	private void bindData() {
		// This guard also covers a query callback that delivers null, closing the page with the
		// same error as initData.
		if (attendance == null) {
			ToastHelper.showToastDefault(getApplicationContext(), 
					getString(R.string.query_record_error));
			PageNavigator.finishActivitySlide(this);
			return;
		}

		// The day is stored as an eight-digit year-month-day string. If it is null or fails to
		// parse, attendanceDay keeps its current-time default, so the day shown falls back to
		// today.
		SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd");
		Date attendanceDay = new Date();
		try {
			if (attendance.getDay() != null) {
				attendanceDay = dayFormat.parse(attendance.getDay());
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		// Type 0 or null uses the sign-in captions; every other type uses the sign-out captions.
		if (attendance.getType() == null || attendance.getType() == 0) {
			signInTimeTitleView.setText(getString(R.string.sign_in_time1));
			signLocationTitleView.setText(getString(R.string.sign_in_location1));
			creatorTitleView.setText(getString(R.string.sign_in_creator1));
		} else {
			signInTimeTitleView.setText(getString(R.string.sign_off_time1));
			signLocationTitleView.setText(getString(R.string.sign_out_location1));
			creatorTitleView.setText(getString(R.string.sign_out_creator1));
		}
		
		if (StringUtils.isBlank(attendance.getPosition())) {
			gpsLocationView.setText(R.string.none_gps_data);
		} else {
			gpsLocationView.setText(attendance.getPosition());
		}
		
		// The creator name falls back to the unknown-user text when no user matches the unique id,
		// or when the user's name is blank.
		User user = UserManager.getInstance().findUser(attendance.getUniqueId());
		String creator = getString(R.string.unknown_user);
		if (user != null && !StringUtils.isBlank(user.getUserName())) {
			creator = user.getUserName();
		}
		creatorView.setText(creator);
		
		locationView.setText(attendance.getLocalLocationText());
		attendanceDayView.setText(DateUtils.formatWithWeekday("yyyy/MM/dd", attendanceDay));
		
		// A null time and a time of 0 ms are both shown as not signed.
		if (attendance.getClientExecuteTime() == null 
				|| attendance.getClientExecuteTime().getTime() == 0) {
			signInTimeView.setText(R.string.not_sign);
		} else {
			signInTimeView.setText(DateUtils.formatMillis("HH:mm:ss", attendance.getClientExecuteTime().getTime()));
		}
		
		if (StringUtils.isBlank(attendance.getNote())) {
			signInNoteView.setText(getString(R.string.none));
		} else {
			signInNoteView.setText(attendance.getNote());
		}
		
		// Shift and status are filled after the plain text fields; both read extra fields of the
		// same record.
		updateClazz();
		updateStatus();
		
		PictureViewUtil.bindNoScrollGrid(attendance.getPictureList(), inPictureGrid, this);
	}
	
	/**
	 * A null status and status 0 both show the normal text in green. Statuses 1 to 4 each show
	 * their own text in red. Any other value hides the status view, and nothing here makes it
	 * visible again.
	 */
	private void updateStatus() {
		if (attendance.getAttendanceStatus() == null) {
			statusView.setText(R.string.normal);
			statusView.setTextColor(getResources().getColor(R.color.green));
			return;
		}
		switch (attendance.getAttendanceStatus()) {
		case 0:
			statusView.setText(R.string.normal);
			statusView.setTextColor(getResources().getColor(R.color.green));
			break;

		case 1:
			statusView.setText(R.string.be_late);
			statusView.setTextColor(getResources().getColor(R.color.red));
			break;
			
		case 2:
			statusView.setText(R.string.leave_early);
			statusView.setTextColor(getResources().getColor(R.color.red));
			break;
			
		case 3:
			statusView.setText(R.string.un_sign);
			statusView.setTextColor(getResources().getColor(R.color.red));
			break;
			
		case 4:
			statusView.setText(R.string.un_sign_off);
			statusView.setTextColor(getResources().getColor(R.color.red));
			break;
			
		default:
			statusView.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * With no shift id, the shift view is left as the layout set it. A shift found through
	 * AttendanceManager is stored on the record, so a later bind skips the lookup. If the lookup
	 * returns null, the view is again left unchanged.
	 */
	private void updateClazz() {
	    if (attendance.getClazzId() == null) return;
	    if (attendance.getAttendanceClazz() == null) {
	        attendance.setAttendanceClazz(AttendanceManager.getInstance().getAttendanceClazz(attendance.getClazzId()));
	    } 
	    if (attendance.getAttendanceClazz() != null) {
	        attendanceClazzView.setText(attendance.getAttendanceClazz().getClazzName());
	    }
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(className);
		MobclickAgent.onEvent(getApplicationContext(), "AttendanceDetail");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(className);
	}

	/**
	 * Runs on the main thread and assumes attendance is already loaded. Type 111 reloads replies
	 * by record id and reply type. Type 112 reloads participants and may close the page. Type 110
	 * reloads participants through AttendanceManager. Other types are ignored.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(AttendanceRecordDetailEvent event) {
		switch (event.getEventType()) {
            case 111:
                attendance.setReplies(ReplyManager.getInstance().listReplies(attendance.getId(), attendance.getReplyType()));
                refreshReplies();
                break;
                
            case 112:
                attendance.setParticipants(MissionParticipantManager.getInstance().loadParticipants(attendance.getId(), attendance.getReplyType()));
                refreshParticipants();
                // The event value is the removed participant's unique id, compared below with the
                // signed-in user's id.
                long uniqueId = (long) event.getValue();
                //若删除的是自己，需要返回上一页
                if (uniqueId == EwinApplication.getUserUniqueId()) {
                    // Posts AttendanceEvent 115 with this record before finishing, so other
                    // subscribers hear about the record first.
                    EventBus.getDefault().post(new AttendanceEvent(115, attendance));
                    PageNavigator.finishActivitySlide(this);
                }
                break;
            case 110:
                attendance.setParticipants(AttendanceManager.getInstance().getParticipants(attendance));
                refreshParticipants();
                break;
            default:
                break;
        }
    }
	
	@Override
	protected int getRelationType() {
		// Fixed relation type for this record kind; getMaintenanceType returns it as well.
		return 13;
	}
	
	/**
	 * Shows a progress dialog, then asks AttendanceCache for the record by attendanceRecordId.
	 * Every callback except onCancel dismisses the dialog. On failure and in onStart the page
	 * stays open with its fields unbound, and a toast is shown.
	 */
	private void queryRecord() {
        queryDialog.show(getString(R.string.querying_record));
        AttendanceCache.queryAttendance(attendanceRecordId, new ActionListener() {
            
            @Override
            public void onSuccess(Object obj) {
                queryDialog.dismiss();
                attendance = (Attendance) obj;
                // Rebuilds the base class's content with the record now set, since its replies,
                // participants and relation id all returned empty values while attendance was
                // null; bindData then fills this page's own fields.
                bindViews(getContentView());
                bindData();
            }
            
            @Override
            public void onStart() {
                queryDialog.dismiss();
                ToastHelper.showToastDefault(getApplicationContext(), getString(R.string.no_network_tip));
            }
            
            @Override
            public void onFailed(int nErrorCode, String strReason) {
                queryDialog.dismiss();
                ToastHelper.showToastDefault(getApplicationContext(), getString(R.string.system_error));
            }
            
            @Override
            public void onCancel() {
                // do nothing
            }
        });
    }
}
