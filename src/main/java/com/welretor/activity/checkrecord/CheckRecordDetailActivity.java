/*
 * Shows one locally stored check record with its detail rows per equipment type and a reply
 * thread, and lets the user reply unless the page was opened from the equipment path. initData
 * sets the layout and registers with EventBus. loadRecord then reads the id and the entry path
 * from the Intent, looks the record up, and either closes the page or fills the header through
 * showRecord. showRecord also starts a ReplyTask; on success it posts a
 * CheckRecordReplyDetailEvent of type 9121, which onEvent receives on the main thread to refresh
 * the reply list. Reply changes go out to other subscribers as a CheckRecordEvent of type 9119
 * carrying the updated record.
 */
package com.welretor.activity.checkrecord;

import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welretor.R;
import com.welretor.activity.common.BaseDetailActivity;
import com.welretor.activity.ledger.EquipmentLedgerActivity;
import com.welretor.bean.MissionParticipant;
import com.welretor.dao.CheckRecord;
import com.welretor.dao.CheckRecordDetail;
import com.welretor.dao.EquipmentType;
import com.welretor.dao.Reply;
import com.welretor.event.CheckRecordEvent;
import com.welretor.event.CheckRecordReplyDetailEvent;
import com.welretor.manager.BuildingManager;
import com.welretor.manager.CheckRecordManager;
import com.welretor.manager.EquipmentTypeManager;
import com.welretor.manager.ReplyManager;
import com.welretor.manager.UserManager;
import com.welretor.task.ReplyTask;
import com.welretor.util.DateUtils;
import com.welretor.util.PageNavigator;
import com.welretor.util.StringUtils;
import com.welretor.util.UserUtils;
import com.welretor.view.CommonTitleView;
import com.welretor.view.ToastHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 巡检记录详情页
 * 显示巡检记录及其明细，并支持回复
 */

public class CheckRecordDetailActivity extends BaseDetailActivity {
    /**
     * Value of the "path" Intent extra that hides the equipment link and turns replies off; any
     * other value, including the default 0 when the extra is absent, leaves both on.
     */
    public static final int PATH_FROM_EQUIPMENT = 1;
    private CheckRecord checkRecord;
    private LinearLayout billLayout;
    private CommonTitleView titleView;
    private long checkRecordId;
    private int entryPath;

    @Override
    protected void initData() {
        // The layout must be set before loadRecord runs, because that method fills views found
        // by id in this layout.
        setContentView(R.layout.activity_check_record_detail_head);

        // Registered here and unregistered in onDestroy, so onEvent only receives events while
        // this activity exists.
        EventBus.getDefault().register(this);
        loadRecord();
        // Still runs after loadRecord has called finish for a missing record, so the title bar is
        // wired even on a closing page.
        initTitleView();
    }

    protected void initTitleView() {
        titleView = (CommonTitleView) findViewById(R.id.title);
        titleView.setTitleText(R.string.check_record_detail);
        titleView.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PageNavigator.finishActivitySlide(CheckRecordDetailActivity.this);
            }
        });
    }

    @Override
    protected boolean isMaterialEnabled() {
        return false;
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
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected boolean isShareEnabled() {
        return false;
    }

    @Override
    protected boolean isParticipantEnabled() {
        return false;
    }

    //获取传递的参数，并进行本地查询
    protected void loadRecord() {
        //获取查询参数
        checkRecordId = getIntent().getLongExtra("check_record_id", 0);
        //本地根据ID进行查询
        checkRecord = CheckRecordManager.getInstance().getRecord(checkRecordId);
        //目的在于获取路径
        entryPath = getIntent().getIntExtra("path", 0);
        //未查询到记录时提示并关闭页面，否则显示记录内容
        if (checkRecord == null) {
            ToastHelper.showToastDefault(getApplicationContext(), getString(R.string.query_record_error));
            PageNavigator.finishActivitySlide(this);
            return;
        }
        // Only reached with a non-null checkRecord; showRecord dereferences it without
        // any check.
        showRecord();
    }

    /*
    回复加载完成后刷新回复列表
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CheckRecordReplyDetailEvent event) {
        // Reacts only to the type that this activity's own ReplyTask callback posts after a
        // successful sync.
        if (event.getEventType() == 9121) {
            refreshReplies();
        }
    }

    @Override
    protected void refreshContent() {

    }

    protected void showRecord() {
        TextView creatorView = (TextView) findViewById(R.id.creator);
        TextView locationView = (TextView) findViewById(R.id.location);
        TextView createTimeView = (TextView) findViewById(R.id.create_time);
        billLayout = (LinearLayout) findViewById(R.id.check_record_bill);
        TextView noteView = (TextView) findViewById(R.id.note);
        TextView equipmentInfoView = (TextView) findViewById(R.id.equipment_info);

        String userName = UserUtils.getUserName(UserManager.getInstance().findUser(checkRecord.getCreatorId()), this);
        creatorView.setText(userName);
        String createTime = checkRecord.getCreateTime() != null ?
                DateUtils.formatShortTime(checkRecord.getCreateTime().getTime()) : getString(R.string.none);
        createTimeView.setText(createTime);
        String location = checkRecord.getLocationId() != null ?
                BuildingManager.getInstance().getLocationPath(checkRecord.getLocationId()) : getString(R.string.unknown_location);
        locationView.setText(location);
        noteView.setText(StringUtils.isEmpty(checkRecord.getNote())?getString(R.string.none) : checkRecord.getNote());

        // setFlags replaces all paint flags with the underline flag alone, so anti-aliasing has to
        // be switched back on afterwards.
        equipmentInfoView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        equipmentInfoView.getPaint().setAntiAlias(true);
        equipmentInfoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(CheckRecordDetailActivity.this, EquipmentLedgerActivity.class);
                // Passes the record's location id, which may be null, to the ledger page.
                intent.putExtra("location_id", checkRecord.getLocationId());
                PageNavigator.startActivitySlide(CheckRecordDetailActivity.this, intent);
            }
        });
        if (entryPath == PATH_FROM_EQUIPMENT) {
            equipmentInfoView.setVisibility(View.GONE);
        } else {
            equipmentInfoView.setVisibility(View.VISIBLE);
        }

        //加载巡检明细列表，并从服务端同步回复
        showRecordDetails();
        // Fetches replies for this record under relation type 6; onFailure is empty, so on failure
        // the list stays as stored locally.
        new ReplyTask(checkRecord.getCheckRecordId(), getRelationType(), new ReplyTask.ReplyCallback() {
            @Override
            public void onSuccess() {
                // The refresh runs through onEvent rather than here, so it happens on the main
                // thread.
                EventBus.getDefault().post(new CheckRecordReplyDetailEvent(9121));
            }

            @Override
            public void onFailure() {
            }
        }).execute();
    }

    @Override
    protected List<Reply> getReplies() {
        // Reads stored replies by the record id from the Intent, with relation type 6, the same
        // value getRelationType returns.
        return ReplyManager.getInstance().listReplies(getRelationId(), 6);
    }

    @Override
    protected Integer getMaintenanceTypeId() {
        return null;
    }

    @Override
    protected String getBuildingId() {
        return "";
    }

    @Override
    protected int getRelationType() {
        return 6;
    }

    @Override
    protected int getMaintenanceType() {
        return getRelationType();
    }

    @Override
    protected boolean isReplyEnabled() {
        // With entry path 1 replying is off; with 0 or any other path it is on.
        return entryPath != PATH_FROM_EQUIPMENT;
    }

    @Override
    protected void onReplyAdded(Reply reply) {
        if (checkRecord != null) {
            // Puts the new reply first in the in-memory record, then the 9119 event hands the
            // updated record to other subscribers.
            checkRecord.addReplyAtFirst(reply);
            EventBus.getDefault().post(new CheckRecordEvent(9119, checkRecord));
        }
    }

    @Override
    protected void onDeleteSucceeded() {
        if (null != checkRecord) {
            // After a delete the whole list is reloaded from ReplyManager instead of one item
            // being removed, so the record matches what is stored.
            checkRecord.setReplies(getReplies());
            EventBus.getDefault().post(new CheckRecordEvent(9119, checkRecord));
        }
    }

    @Override
    protected long getRelationId() {
        return checkRecordId;
    }

    @Override
    protected List<MissionParticipant> getParticipants() {
        return null;
    }

    /*
    加载巡检明细列表
     */
    private void showRecordDetails() {
        // Clearing first keeps the rows from doubling if this runs again.
        billLayout.removeAllViews();
        List<CheckRecordDetail> detailList = CheckRecordManager.getInstance().getRecordDetails(checkRecordId);
        for (CheckRecordDetail detail : detailList) {
            View itemView = getLayoutInflater().inflate(R.layout.list_check_record_detail_item, null);

            TextView typeNameView = (TextView) itemView.findViewById(R.id.equipment_type_name);
            TextView resultView = (TextView) itemView.findViewById(R.id.result);
            TextView referQuantityView = (TextView) itemView.findViewById(R.id.refer_quantity);
            TextView checkQuantityView = (TextView) itemView.findViewById(R.id.check_quantity);

            EquipmentType equipmentType = EquipmentTypeManager.getInstance().getEquipmentType(detail.getEquipmentTypeId());
            String typeName = equipmentType != null ? equipmentType.getEquipmentTypeName() : getString(R.string.unknown_equipment_type);
            typeNameView.setText(typeName);
            // A result of 0 is shown as normal in gray; any other value is shown as unusual in
            // red.
            if (detail.getResult() == 0) {
                resultView.setText(R.string.normal);
                resultView.setTextColor(getResources().getColor(R.color.gray));
            } else {
                resultView.setText(R.string.unusual);
                resultView.setTextColor(getResources().getColor(R.color.red));
            }
            // Concatenating with an empty string turns the number into text; an int passed to
            // setText would be taken as a string resource id.
            referQuantityView.setText(detail.getReferQuantity() + "");
            checkQuantityView.setText(detail.getCheckQuantity() + "");

            billLayout.addView(itemView);
        }
    }

    /*
    添加活动统计相关信息
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Page timing is reported under the class's simple name, started here and ended in
        // onPause.
        MobclickAgent.onPageStart(CheckRecordDetailActivity.class.getSimpleName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(CheckRecordDetailActivity.class.getSimpleName());
    }
}
