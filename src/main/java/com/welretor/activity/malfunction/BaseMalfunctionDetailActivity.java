/*
 * Base screen for one malfunction report: the reporter and phone, equipment, location,
 * description, pictures, status, repair records and circulation history, with the data supplied by
 * subclasses through the abstract getters. initData sets the layout and then binds the title bar
 * and every view. A subclass later calls fillDetails, which runs the fill methods in a fixed
 * order, then the subclass hook loadExtraData, then the inherited participant and reply refreshes.
 * The fill methods call getReport, getMission or getRecordList each time they run rather than
 * caching the result. The share URL and share title are built from the same report, with fixed
 * fallbacks when it is null.
 */
package com.welretor.activity.malfunction;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.welretor.R;
import com.welretor.activity.common.BaseDetailActivity;
import com.welretor.adapter.CirculationInfoAdapter;
import com.welretor.adapter.EquipmentRecordAdapter;
import com.welretor.dao.EquipmentFaq;
import com.welretor.dao.EquipmentFieldRecord;
import com.welretor.dao.MalfunctionMission;
import com.welretor.dao.MalfunctionRecord;
import com.welretor.dao.MalfunctionReport;
import com.welretor.dao.TroubleContact;
import com.welretor.dao.User;
import com.welretor.manager.BuildingManager;
import com.welretor.manager.MalfunctionManager;
import com.welretor.manager.UserManager;
import com.welretor.util.DateUtils;
import com.welretor.util.MalfunctionViewUtil;
import com.welretor.util.PageNavigator;
import com.welretor.util.PictureViewUtil;
import com.welretor.util.StringUtils;
import com.welretor.util.UserUtils;
import com.welretor.view.CommonTitleView;
import com.welretor.view.CustomListView;
import com.welretor.view.NoScrollGridView;
import com.welretor.view.ToastHelper;
import com.welretor.view.dialog.ConfirmDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public abstract class BaseMalfunctionDetailActivity extends BaseDetailActivity {
    /**
     * Pull-to-refresh wrapper around the page; initViews enables pull-down only when isRefreshable
     * is true and disables the widget otherwise.
     */
    protected PullToRefreshScrollView topScrollView;

    private TextView reportCodeText;
    private TextView reporterText;
    private TextView reportTimeText;
    private TextView reportEquipmentText;
    private TextView equipmentLocationText;
    private TextView reportDescriptionText;
    private TextView phenomenonText;
    protected TextView confirmStatusText;
    private TextView executorsText;
    private TextView reporterPhoneText;

    private NoScrollGridView picturesGrid;
    private CustomListView infoList;
    /**
     * btnLayout is hidden in initViews when canOperate is false; otherwise the layout's own
     * visibility is kept and subclasses decide what to show.
     */
    protected LinearLayout btnLayout, confirmBtnLayout;
    private LinearLayout recordLayout, recordContainerLayout, phenomenonLayout, phoneLayout, reportLayout;
    private RelativeLayout circulationInfoLayout;
    protected Button cancelButton, confirmRejectButton, noScanButton;
    protected Button confirmSuccessButton;
    protected Button scanButton;

    protected CommonTitleView titleView;

    /**
     * Stays null until the first fillCirculations call that finds a non-empty list; later calls
     * reuse it instead of creating a new adapter.
     */
    private CirculationInfoAdapter circulationAdapter;
    /**
     * Takes one positional decimal argument, filled with the report's trouble id in getShareUrl.
     */
    private String troubleUrlFormat = "http://www.repair-portal.example/wechat/pages/trouble/troubleRecordInfo.html?troubleId=%1$d";
    protected Button mainProcessButton;

    protected abstract int getTitleResId();

    /**
     * May return null: fillReport then hides the whole report section, fillCirculations does
     * nothing, and both share methods fall back to fixed values.
     */
    protected abstract MalfunctionReport getReport();

    protected abstract MalfunctionMission getMission();

    /**
     * fillRecords sorts this list in place with Collections.sort, so the returned list must be
     * modifiable or the sort throws UnsupportedOperationException.
     */
    protected abstract List<MalfunctionRecord> getRecordList();

    /**
     * Lookup key for the trouble contact and the circulations when the report does not carry them.
     */
    protected abstract long getTroubleId();

    /**
     * Read once in initViews; changing its answer later does not re-hide or re-show the buttons.
     */
    protected abstract boolean canOperate();

    /**
     * Read once in initViews to enable or disable pull-down refresh.
     */
    protected abstract boolean isRefreshable();

    @Override
    protected void initData() {

        // Logs an analytics event each time the detail screen initialises.
        MobclickAgent.onEvent(getApplicationContext(), "MalfunctionDetail");

        initWeChatApi();
        // Must come before initTitleBar and initViews, because both resolve their views with
        // findViewById against this layout.
        setContentView(R.layout.activity_malfunction_process);
        initTitleBar();
        initViews();
    }

    /**
     * Called from fillDetails after the base sections are bound, so subclasses can rely on
     * the views already holding report data.
     */
    protected abstract void loadExtraData();

    /**
     * No-op by default; it runs on pull-down only when isRefreshable was true during initViews, so
     * subclasses override it to reload data.
     */
    protected void onRefresh() {

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected int getRelationType() {
        // Fixed relation code for this screen; getMaintenanceType returns the same value.
        return 7;
    }

    private void initTitleBar() {
        titleView = (CommonTitleView) findViewById(R.id.title);
        titleView.setTitleText(getTitleResId());
        titleView.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back in the title bar finishes the activity with the slide transition.
                PageNavigator.finishActivitySlide(BaseMalfunctionDetailActivity.this);
            }
        });

    }

    /**
     * Fills every section in sequence. The views must already be bound by initViews, or the
     * first setText throws. Focus is moved to the report code at the end so the scroll view opens
     * at the top.
     */
    protected void fillDetails() {
        // fillReport also sets the confirm status, so status text is bound before executors,
        // records and circulations.
        fillReport();
        fillExecutors();
        fillRecords();
        fillCirculations();
        loadExtraData();
        refreshParticipants();
        refreshReplies();
        reportCodeText.requestFocus();
    }

    protected void initViews() {
        scanButton = (Button) findViewById(R.id.scan);
        noScanButton = (Button) findViewById(R.id.no_scan);
        confirmRejectButton = (Button) findViewById(R.id.confirm_reject);
        confirmSuccessButton = (Button) findViewById(R.id.confirm_success);
        confirmBtnLayout = (LinearLayout) findViewById(R.id.confirm_btn_ll);
        btnLayout = (LinearLayout) findViewById(R.id.btn_ll);
        reportCodeText = (TextView) findViewById(R.id.report_code);
        reporterText = (TextView) findViewById(R.id.malfunction_reporter);
        reportTimeText = (TextView) findViewById(R.id.malfunction_report_time);
        reportEquipmentText = (TextView) findViewById(R.id.report_equipment);
        equipmentLocationText = (TextView) findViewById(R.id.equipment_location);
        reportDescriptionText = (TextView) findViewById(R.id.report_description);
        phenomenonText = (TextView) findViewById(R.id.malfunction_phenomenon);
        picturesGrid = (NoScrollGridView) findViewById(R.id.pictures_grid);
        confirmStatusText = (TextView) findViewById(R.id.confirm_status);
        recordLayout = (LinearLayout) findViewById(R.id.malfunction_record_ll);
        executorsText = (TextView) findViewById(R.id.malfunction_executors);
        phenomenonLayout = (LinearLayout) findViewById(R.id.malfunction_phenomenon_ll);
        recordContainerLayout = (LinearLayout) findViewById(R.id.malfunction_record_container_ll);
        infoList = (CustomListView) findViewById(R.id.info_list);
        circulationInfoLayout = (RelativeLayout) findViewById(R.id.info_rl);
        cancelButton = (Button) findViewById(R.id.cancel_btn);
        mainProcessButton = (Button) findViewById(R.id.main_process_btn);
        phoneLayout = (LinearLayout) findViewById(R.id.phone_ll);
        reporterPhoneText = (TextView) findViewById(R.id.malfunction_reporter_phone);
        reportLayout = (LinearLayout) findViewById(R.id.report_ll);
        topScrollView = (PullToRefreshScrollView) findViewById(R.id.top_scroll);
        // Only hides; when canOperate is true nothing here makes the buttons visible.
        if (!canOperate()) {
            btnLayout.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
            mainProcessButton.setVisibility(View.GONE);
        }
        if (isRefreshable()) {
            // The pull-to-refresh library calls onPullDownToRefresh for the pull-down and
            // onPullUpToRefresh for the pull-up. Only pull-down triggers a refresh.
            topScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
                @Override
                public void onPullDownToRefresh(PullToRefreshBase<ScrollView> pullToRefreshBase) {
                    BaseMalfunctionDetailActivity.this.onRefresh();
                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase<ScrollView> pullToRefreshBase) {

                }
            });
        } else {
            // DISABLED turns off both pull directions, so onRefresh is never triggered.
            topScrollView.setMode(PullToRefreshBase.Mode.DISABLED);
        }
    }


    /**
     * Resolves the reporter's display name with the same rules that fillReport uses.
     * Channels 1 and 2 take the name from the trouble contact, looked up by trouble id if it is
     * not attached to the report. Every other channel takes it from the reporter user. A null
     * report, contact or user gives the unknown-user text.
     */
    protected String getReporterName(MalfunctionReport malfunction) {
        if (malfunction == null) {
            return getString(R.string.unknown_user);
        }
        if (malfunction.getChannel() == 1 || malfunction.getChannel() == 2) {
            TroubleContact contact;
            if (malfunction.getTroubleContact() == null) {
                contact = UserManager.getInstance().findTroubleContact(getTroubleId());
            } else {
                contact = malfunction.getTroubleContact();
            }
            if (contact != null) {
                return contact.getContactName();
            } else {
                return getString(R.string.unknown_user);
            }
        } else {
            if (malfunction.getReporterId() != null) {
                User user;
                if (malfunction.getReporter() == null) {
                    user = UserManager.getInstance().findUser(malfunction.getReporterId());
                } else {
                    user = malfunction.getReporter();
                }
                return user != null ? user.getUserName() : getString(R.string.unknown_user);
            } else {
                return getString(R.string.unknown_user);
            }
        }
    }

    protected void fillReport() {
        // Binds every field of the report section; each missing value falls back to the none or
        // unknown string, and a null report hides the section.
        MalfunctionReport malfunction = getReport();
        if (malfunction != null) {
            // An empty or null sequence shows the none text instead of a blank code.
            reportCodeText.setText(StringUtils.isEmpty(malfunction.getTroubleSequence()) ? getString(R.string.none) : malfunction.getTroubleSequence());

            // Channels 1 and 2 use the trouble contact, the same rule as getReporterName, so the
            // shown name and the share title agree.
            if (malfunction.getChannel() == 1 || malfunction.getChannel() == 2) {
                TroubleContact contact;
                if (malfunction.getTroubleContact() == null) {
                    contact = UserManager.getInstance().findTroubleContact(getTroubleId());
                } else {
                    contact = malfunction.getTroubleContact();
                }
                if (contact != null) {
                    reporterText.setText(contact.getContactName());
                    if (StringUtils.isEmpty(contact.getContactNo())) {
                        reporterPhoneText.setText(getString(R.string.none));
                    } else {
                        reporterPhoneText.setText(contact.getContactNo());
                    }
                    // Final copy so the anonymous listener can use it; the listener re-reads the
                    // number at click time and shows a toast when it is empty.
                    final TroubleContact troubleContact = contact;
                    // A click listener is attached only when a contact is found; with no contact
                    // this call sets none.
                    phoneLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (StringUtils.isEmpty(troubleContact.getContactNo())) {
                                ToastHelper.showToastDefault(getApplicationContext(), getString(R.string.not_found_phone_no));
                            } else {
                                callPhone(troubleContact.getContactNo(), troubleContact.getContactName());
                            }
                        }
                    });
                } else {
                    reporterText.setText(getString(R.string.unknown_user));
                    reporterPhoneText.setText(getString(R.string.none));
                }
            } else {
                // Other channels use the reporter user, taken from the report or looked up by
                // reporter id.
                if (malfunction.getReporterId() != null) {
                    User user;
                    if (malfunction.getReporter() == null) {
                        user = UserManager.getInstance().findUser(malfunction.getReporterId());
                    } else {
                        user = malfunction.getReporter();
                    }
                    reporterText.setText(user != null ? user.getUserName() : getString(R.string.unknown_user));
                    if (user != null) {
                        if (StringUtils.isEmpty(user.getMobile())) {
                            reporterPhoneText.setText(getString(R.string.none));
                        } else {
                            reporterPhoneText.setText(user.getMobile());
                        }
                        final User reporterUser = user;
                        phoneLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (StringUtils.isEmpty(reporterUser.getMobile())) {
                                    ToastHelper.showToastDefault(getApplicationContext(), getString(R.string.not_found_phone_no));
                                } else {
                                    callPhone(reporterUser.getMobile(), reporterUser.getUserName());
                                }
                            }
                        });
                    }
                } else {
                    // Unlike getReporterName, a report without a reporter id shows the none text
                    // here rather than the unknown-user text.
                    reporterText.setText(getString(R.string.none));
                    reporterPhoneText.setText(getString(R.string.none));
                }
            }

            // A null report time shows a fixed literal rather than the none string resource.
            reportTimeText.setText(malfunction.getReportTime() != null ? DateUtils.formatShortTime(malfunction.getReportTime().getTime()) : "无");

            MalfunctionViewUtil.bindEquipmentName(getApplicationContext(), malfunction, reportEquipmentText);

            if (malfunction.getLocationId() != null) {
                // The location path comes from BuildingManager by location id; a null id shows the
                // unknown-location text.
                equipmentLocationText.setText(BuildingManager.getInstance().getLocationPath(malfunction.getLocationId()));
            } else {
                equipmentLocationText.setText(getString(R.string.unknown_location));
            }

            if (!StringUtils.isEmpty(malfunction.getNote())) {
                reportDescriptionText.setText(malfunction.getNote());
            } else {
                reportDescriptionText.setText(getString(R.string.none));
            }

            loadReportPictures(malfunction);
            // Elapsed time from the report time to now, computed once per fill, so it stays
            // unchanged until the next fill; skipped when the report time is null.
            if (malfunction.getReportTime() != null)
                setContinueTime(DateUtils.formatDuration(malfunction.getReportTime().getTime(), (new Date().getTime())));
            // Called only inside the null check, which keeps fillConfirmStatus's non-null
            // precondition.
            fillConfirmStatus(malfunction);
            // The FAQ relations on the report only decide whether to look; the phenomena
            // themselves are fetched from MalfunctionManager by trouble id.
            if (malfunction.getFaqRelations() != null && malfunction.getFaqRelations().size() > 0) {
                List<EquipmentFaq> eFaqs = MalfunctionManager.getInstance().getEquipmentFaqs(malfunction.getTroubleId());
                if (eFaqs != null && eFaqs.size() > 0) {
                    StringBuilder phenomenonBuilder = new StringBuilder();
                    for (EquipmentFaq f : eFaqs) {
                        phenomenonBuilder.append(f.getPhenomenon());
                        phenomenonBuilder.append(",");
                    }
                    // Drops the trailing comma: phenomena A and B build "A,B," and end as "A,B".
                    // Safe because eFaqs is non-empty, so at least one comma was appended.
                    phenomenonBuilder.setLength(phenomenonBuilder.length() - 1);
                    phenomenonText.setText(phenomenonBuilder.toString());
                } else {
                    phenomenonLayout.setVisibility(View.GONE);
                }
            } else {
                phenomenonLayout.setVisibility(View.GONE);
            }
        } else {
            // Only the section is hidden; the fields inside keep whatever text they already held.
            reportLayout.setVisibility(View.GONE);
        }
    }

    protected void fillExecutors() {
        MalfunctionMission mission = getMission();
        if (mission != null) {
            // Executor names are joined by UserUtils; a null mission shows the unassigned text.
            executorsText.setText(UserUtils.getUserNames(mission.getExecutors(), getApplicationContext()));
        } else {
            executorsText.setText(R.string.un_assign);
        }
    }

    @Override
    protected View getContentView() {
        // Reply container used by the inherited detail screen.
        return findViewById(R.id.reply_top);
    }

    @Override
    protected View getHeaderView() {
        return findViewById(R.id.reply_rl);
    }

    @Override
    protected int getMaintenanceType() {
        // The maintenance type is the same code as the relation type.
        return getRelationType();
    }


    private void loadReportPictures(MalfunctionReport report) {
        PictureViewUtil.bindNoScrollGrid(report.getPicturesList(), picturesGrid, this);
    }

    protected void fillRecords() {
        List<MalfunctionRecord> records = getRecordList();
        if (records != null && records.size() > 0) {
            // Sorts in place by MalfunctionRecord's natural order, so rows appear in that order.
            Collections.sort(records);
            recordLayout.setVisibility(View.VISIBLE);
            // Clears rows from an earlier call so a repeated fill does not add duplicates.
            recordContainerLayout.removeAllViews();
            for (MalfunctionRecord record : records) {
                // Inflated with a null parent, so the item root's layout parameters are dropped
                // and addView later applies the container's defaults.
                View view = getLayoutInflater().inflate(R.layout.list_malfunction_detail_record_item, null);

                TextView executorText = (TextView) view.findViewById(R.id.malfunction_executor);
                TextView repairTimeText = (TextView) view.findViewById(R.id.repair_time);
                TextView replacementPartText = (TextView) view.findViewById(R.id.replacement_part);
                TextView descriptionText = (TextView) view.findViewById(R.id.description);
                TextView stuffPriceText = (TextView) view.findViewById(R.id.stuff_price);
                TextView labourPriceText = (TextView) view.findViewById(R.id.labour_price);
                TextView totalPriceText = (TextView) view.findViewById(R.id.total_price);
                TextView repairTypeText = (TextView) view.findViewById(R.id.fix_type);
                TextView repairLevelText = (TextView) view.findViewById(R.id.fix_level);
                TextView reportTypeText = (TextView) view.findViewById(R.id.report_type);
                NoScrollGridView picturesGrid = (NoScrollGridView) view.findViewById(R.id.repair_pictures_grid);
                View equipmentFieldLayout = view.findViewById(R.id.equipment_field);
                ImageView recordStatusImage = (ImageView) view.findViewById(R.id.record_status);
                repairTypeText.setText(record.getFixTypeText());
                repairLevelText.setText(record.getFixLevelText());
                reportTypeText.setText(record.getReportTypeText());

                // Executor name comes from the user cache by executor id; an unknown id shows the
                // unknown-user text.
                User user = UserManager.getInstance().findUser(record.getExecutorId());
                executorText.setText(user != null ? user.getUserName() : getString(R.string.unknown_user));
                if (record.getCreateTime() != null) {
                    repairTimeText.setText(DateUtils.formatShortTime(record.getCreateTime().getTime()));
                } else {
                    repairTimeText.setText("");
                }
                replacementPartText.setText(StringUtils.isEmpty(record.getReplacementName()) ? getString(R.string.none) : record.getReplacementName());
                descriptionText.setText(StringUtils.isEmpty(record.getNote()) ? getString(R.string.none) : record.getNote());
                // Null costs count as 0, so a record with no costs shows ￥0.0 for all three
                // prices.
                float stuffPrice = record.getMaterialCosts() == null ? 0 : record.getMaterialCosts();
                float labourPrice = record.getLaborCosts() == null ? 0 : record.getLaborCosts();
                // Float concatenation: material 12.5 and labour 30 give "￥42.5", and a whole
                // amount keeps ".0", for example ￥30.0.
                totalPriceText.setText("￥" + (stuffPrice + labourPrice));
                labourPriceText.setText("￥" + labourPrice);
                stuffPriceText.setText("￥" + stuffPrice);
                // Result 1 shows the half-done icon and any other non-null value the all-done
                // icon; null hides the icon with INVISIBLE, which keeps its space in the row.
                if (record.getResult() != null) {
                    if (record.getResult() == 1) {
                        recordStatusImage.setImageResource(R.drawable.icon_half_done);
                    } else {
                        recordStatusImage.setImageResource(R.drawable.icon_all_done);
                    }
                } else {
                    recordStatusImage.setVisibility(View.INVISIBLE);
                }
                List<EquipmentFieldRecord> equipmentFieldRecords = record.getEquipmentFieldRecordList();
                // The equipment field list is filled only when there are field records; otherwise
                // its whole block is hidden.
                if (equipmentFieldRecords != null && equipmentFieldRecords.size() != 0) {
                    CustomListView equipmentFieldList = (CustomListView) view.findViewById(R.id.equipment_field_list);
                    EquipmentRecordAdapter equipmentFieldAdapter = new EquipmentRecordAdapter(this, equipmentFieldRecords);
                    equipmentFieldList.setAdapter(equipmentFieldAdapter);
                } else {
                    equipmentFieldLayout.setVisibility(View.GONE);
                }
                loadRecordPictures(record, picturesGrid);
                MalfunctionReport report = getReport();
                if (report != null && report.getReportTime() != null) {
                    if (record.getCreateTime() != null) {
                        setContinueTime(DateUtils.formatDuration(report.getReportTime().getTime(), (new Date().getTime())));
                    }
                }
                // Rows are added in sorted order.
                recordContainerLayout.addView(view);
            }
        } else {
            // No records, or a null list, hides the whole repair record section.
            recordLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Requires a non-null report and maps its trouble status to status text and colour; fillReport
     * calls it only after checking the report.
     */
    protected void fillConfirmStatus(MalfunctionReport malfunction) {
        // Status 4 shows the no-confirm-user-chosen text in red.
        if (malfunction.getTroubleStatus() == 4) {
            confirmStatusText.setText(getString(R.string.status_mission_un_select_confrim_user));
            confirmStatusText.setVisibility(View.VISIBLE);
            confirmStatusText.setTextColor(getResources().getColor(R.color.red));
        } else if (malfunction.getTroubleStatus() == 5) {
            // Status 5 names the first confirm user; with more relations the deng suffix is
            // appended, so two relations whose first user is X give X plus that suffix inside the
            // un-confirm format.
            MalfunctionMission mission = getMission();
            if (mission != null) {
                if (mission.getConfirmRelations() != null && mission.getConfirmRelations().size() > 0) {
                    String name = "";
                    // A null confirm user leaves the name empty, and the format string is still
                    // filled with that empty name.
                    User user = mission.getConfirmRelations().get(0).getConfirmUser();
                    if (user != null) {
                        name = user.getUserName();
                    }
                    if (mission.getConfirmRelations().size() > 1) {
                        name += getString(R.string.deng);
                    }
                    confirmStatusText.setText(String.format(getString(R.string.status_mission_un_confirm_format), name));
                } else {
                    confirmStatusText.setText(getString(R.string.status_mission_un_confirm));
                }
            } else {
                confirmStatusText.setText(getString(R.string.status_mission_un_confirm));
            }
            confirmStatusText.setTextColor(getResources().getColor(R.color.red));
            confirmStatusText.setVisibility(View.VISIBLE);
        } else if (malfunction.getTroubleStatus() == 0) {//从未开始
            confirmStatusText.setText(getString(R.string.status_mission_un_assign));
            confirmStatusText.setTextColor(getResources().getColor(R.color.red));
            confirmStatusText.setVisibility(View.VISIBLE);
        } else if (malfunction.getTroubleStatus() == 1) {//作业中
            confirmStatusText.setText(getString(R.string.status_mission_un_done));
            confirmStatusText.setTextColor(getResources().getColor(R.color.red));
            confirmStatusText.setVisibility(View.VISIBLE);
        } else if (malfunction.getTroubleStatus() == 2) {//完成
            confirmStatusText.setText(getString(R.string.status_mission_done));
            confirmStatusText.setTextColor(getResources().getColor(R.color.gray));
            confirmStatusText.setVisibility(View.VISIBLE);
        } else {
            confirmStatusText.setVisibility(View.GONE);
        }
    }

    private void loadRecordPictures(MalfunctionRecord record, NoScrollGridView picturesGrid) {
        PictureViewUtil.bindNoScrollGrid(record.getPicturesList(), picturesGrid, this);
    }

    /**
     * @param phoneNumber 拨打的电话号码
     * @param contactName 联系人名称
     */
    private void callPhone(final String phoneNumber, String contactName) {
        ConfirmDialog dialog = new ConfirmDialog(this, R.style.listview_AlertDialog_style, new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm(Object tag) {
                // ACTION_DIAL only opens the dialer with the number filled in; the user still
                // places the call, so no call permission is needed.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }

            @Override
            public void onCancel() {

            }
        });
        // The message format gets the contact name first and the number second.
        dialog.setMessage(String.format(getString(R.string.making_a_call), contactName, phoneNumber));
        dialog.show();
    }

    /**
     * Binds the circulation history only when the report is non-null; a null report leaves the
     * section as it was.
     */
    protected void fillCirculations() {
        MalfunctionReport malfunction = getReport();

        if (malfunction != null) {
            List circulations;
            // Circulations attached to the report take priority; an empty or null list falls back
            // to MalfunctionManager by trouble id.
            if (getReport().getCirculationInfos() != null && getReport().getCirculationInfos().size() > 0) {
                circulations = getReport().getCirculationInfos();
            } else {
                circulations = MalfunctionManager.getInstance().getCirculations(getTroubleId());
            }
            if (circulations != null && circulations.size() > 0) {
                // Raw List sorted in place, so its elements must be mutually comparable at
                // runtime.
                Collections.sort(circulations);
                infoList.setFocusable(false);
                circulationInfoLayout.setVisibility(View.VISIBLE);
                // The first call creates and attaches the adapter; later calls give the existing
                // adapter the current mission and list.
                if (circulationAdapter == null) {
                    circulationAdapter = new CirculationInfoAdapter(circulations, getMission(), this);
                    infoList.setAdapter(circulationAdapter);
                } else {
                    circulationAdapter.setMission(getMission());
                    circulationAdapter.setCirculations(circulations);
                }
            } else {
                circulationInfoLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Overwrites the code set by fillReport, so it must run after fillDetails to stick.
     */
    protected void setReportCode(String reportCode) {
        reportCodeText.setText(reportCode);
    }

    @Override
    protected String getShareUrl() {
        MalfunctionReport malfunction = getReport();
        if (malfunction != null) {
            // Puts the trouble id into the format's %1$d slot using Locale.CHINA; without a report
            // a fixed fallback address is returned.
            return String.format(Locale.CHINA, troubleUrlFormat, malfunction.getTroubleId());
        } else {
            return "www.repair-home.example";
        }
    }

    @Override
    protected Bitmap getShareThumbnail() {
        return super.getShareThumbnail();
    }

    @Override
    protected String getShareTitle() {
        MalfunctionReport malfunction = getReport();
        if (malfunction != null) {
            // The reporter name follows getReporterName's rules, and the equipment name comes from
            // MalfunctionViewUtil, the same helper family that binds it on screen.
            String reporterName = getReporterName(malfunction);
            String equipmentName = MalfunctionViewUtil.getEquipmentName(getApplicationContext(), malfunction);
            return String.format(Locale.getDefault(), getString(R.string.malfunction_share_title_format), reporterName, equipmentName);
        } else {
            // Without a report the share title is just the generic malfunction text.
            return getString(R.string.malfunction);

        }
    }


}
