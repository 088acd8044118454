/*
 * Lets the user enter a new check record for one location. For each equipment type found there, it
 * shows the expected count next to an editable counted quantity, then posts the counts with an
 * optional note to the server. onCreate reads the location id and closes the page unless the
 * location has a building and at least one equipment in status 1 or 0. bindEquipmentItems fills
 * two maps keyed by equipment type id: referCounts holds the expected counts, and inputCounts
 * holds the current entries, kept in step with the edit fields by the text watcher and the plus
 * and minus buttons. The post button compares the two maps to pick its confirmation text.
 * postCheckRecord sends inputCounts as indexed detail fields, and a successful non-empty response
 * is saved and broadcast.
 */
package com.welretor.activity.checkrecord;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import okhttp3.Headers;

import com.alibaba.fastjson.JSON;
import com.welretor.EwinApplication;
import com.welretor.R;
import com.welretor.activity.common.BaseActivity;
import com.welretor.bean.EquipmentQueryCondition;
import com.welretor.dao.Building;
import com.welretor.dao.CheckRecord;
import com.welretor.dao.EquipmentType;
import com.welretor.event.CheckRecordEvent;
import com.welretor.manager.BuildingManager;
import com.welretor.manager.CheckRecordManager;
import com.welretor.manager.EquipmentTypeManager;
import com.welretor.manager.EquipmentManager;
import com.welretor.manager.UserManager;
import com.welretor.net.HttpClient;
import com.welretor.util.KeepWatchLogFormatter;
import com.welretor.util.PageNavigator;
import com.welretor.util.ProgressDialogUtil;
import com.welretor.util.StringUtils;
import com.welretor.view.ContainsEmojiEditText;
import com.welretor.view.CommonTitleView;
import com.welretor.view.ToastHelper;
import com.welretor.view.dialog.ConfirmDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.greenrobot.eventbus.EventBus;

public class CheckRecordDetailPostActivity extends BaseActivity {

    /**
     * logTag names both the Logger and the android Log output; logModule tags each request,
     * success and failure log line in postCheckRecord.
     */
    private String logTag = CheckRecordDetailPostActivity.class.getSimpleName();
    private Logger logger = Logger.getLogger(logTag);
    private String logModule = "CheckRecord";

    private ProgressDialogUtil progressDialog;
    private long locationId;
    private Building building;
    /**
     * Counted quantity per equipment type id, written by the text watcher and the plus and minus
     * buttons; its keys decide which detail rows are posted.
     */
    private Map<Long, Integer> inputCounts = new HashMap<Long, Integer>();
    /**
     * Expected quantity per equipment type id, set once when the rows are built and afterwards
     * only read by isCountNormal.
     */
    private Map<Long, Integer> referCounts = new HashMap<Long, Integer>();
    private LinearLayout billLayout;
    private ContainsEmojiEditText noteEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_check_record_detail);
        progressDialog = new ProgressDialogUtil(this);

        locationId = getIntent().getLongExtra("location_id", 0);
        // Returning right after finish skips initTitleBar and initViews, so no views are wired for
        // a location without a known building.
        building = BuildingManager.getInstance().getBuildingOfLocation(locationId);
        if (building == null) {
            ToastHelper.showResourceToastDefault(getApplicationContext(), R.string.check_record_location_not_exist);
            PageNavigator.finishActivitySlide(this);
            return;
        }

        // Only equipment in status 1 or 0 at this location counts; a null or empty result closes
        // the page before the form is built.
        EquipmentQueryCondition condition = new EquipmentQueryCondition(0, 0);
        condition.setLocationId(locationId);
        condition.setInStatus(new int[]{1, 0});
        List<?> equipments = EquipmentManager.getInstance().listEquipmentsByCondition(condition);
        if (equipments == null || equipments.size() == 0) {
            ToastHelper.showResourceToastDefault(getApplicationContext(),R.string.check_record_equipment_not_exist);
            PageNavigator.finishActivitySlide(this);
            return;
        }

        initTitleBar();
        initViews();
    }

    private void initTitleBar() {
        CommonTitleView titleView = (CommonTitleView) findViewById(R.id.title);
        titleView.setTitleText(R.string.check_record);
        titleView.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmExit();
            }
        });
    }

    private void initViews() {
        TextView creatorView = (TextView)findViewById(R.id.creator);
        TextView locationView = (TextView) findViewById(R.id.location);
        billLayout = (LinearLayout) findViewById(R.id.check_record_bill);
        noteEdit = (ContainsEmojiEditText) findViewById(R.id.note);
        Button postBtn = (Button) findViewById(R.id.post);

        // The creator shown is the signed-in user, looked up by the application's unique user id.
        creatorView.setText(UserManager.getInstance().findUser(EwinApplication.getUserUniqueId()).getUserName());

        String location = BuildingManager.getInstance().getLocationPath(locationId);
        locationView.setText(location);

        postBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConfirmDialog dlg = new ConfirmDialog(CheckRecordDetailPostActivity.this, R.style.listview_AlertDialog_style, new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirm(Object object) {
                        postCheckRecord();
                    }

                    @Override
                    public void onCancel() {
                    }
                });
                // Confirming posts in both cases; only the message differs between matching and
                // differing counts.
                if (isCountNormal()) {
                    dlg.setMessage(getString(R.string.check_record_normal_tip));
                } else {
                    dlg.setMessage(getString(R.string.check_record_unusual_tip));
                }
                dlg.setCancelable(true);
                dlg.setCanceledOnTouchOutside(true);
                dlg.show();
            }
        });

        bindEquipmentItems();
    }

    /**
     * Returns false at the first type whose entered count differs from its expected one, e.g.
     * expected 3 and entered 2; with no rows it returns true. equals is needed because both values
     * are boxed Integers, which == would compare by reference outside the small cached range.
     */
    private boolean isCountNormal() {
        for (Map.Entry<Long, Integer> entry : inputCounts.entrySet()) {
            if (!entry.getValue().equals(referCounts.get(entry.getKey()))) {
                return false;
            }
        }
        return true;
    }

    private void bindEquipmentItems() {
        // One row is built per equipment type id at this location, in the order the manager
        // returns them.
        List<Long> equipmentTypeIds = EquipmentTypeManager.getInstance().listEquipmentTypeIds(locationId);
        billLayout.removeAllViews();
        for (final long equipmentTypeId : equipmentTypeIds) {
            View itemView = getLayoutInflater().inflate(R.layout.list_post_check_record_item, null);

            TextView typeNameView = (TextView) itemView.findViewById(R.id.equipment_type_name);
            TextView referView = (TextView) itemView.findViewById(R.id.refer_quantity);
            final ContainsEmojiEditText countEdit = (ContainsEmojiEditText) itemView.findViewById(R.id.count);
            ImageView minusView = (ImageView) itemView.findViewById(R.id.minus);
            ImageView plusView = (ImageView) itemView.findViewById(R.id.plus);

            EquipmentType equipmentType = EquipmentTypeManager.getInstance().getEquipmentType(equipmentTypeId);
            String typeName = equipmentType != null ? equipmentType.getEquipmentTypeName() : getString(R.string.unknown_equipment_type);
            typeNameView.setText(typeName);

            final int referCount = EquipmentManager.getInstance().countByLocationAndType(locationId, equipmentTypeId);
            referView.setText(referCount + "");
            // This setText runs before the watcher is attached, so it does not fire it; the
            // matching inputCounts entry is put explicitly a few lines below.
            countEdit.setText(referCount + "");
            countEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // A cleared field records 0 rather than keeping the old value, so an empty
                    // entry is compared and posted as zero.
                    if (StringUtils.isEmpty(editable.toString())) {
                        inputCounts.put(equipmentTypeId, 0);
                    } else {
                        // The watcher also fires for the plus and minus buttons' setText calls, so
                        // their own put then writes the same value a second time.
                        int count = Integer.parseInt(countEdit.getText().toString());
                        inputCounts.put(equipmentTypeId, count);
                    }
                }
            });
            referCounts.put(equipmentTypeId,referCount);
            inputCounts.put(equipmentTypeId, referCount);
            plusView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // From an empty field plus gives 1; otherwise it adds one and caps at 99, so a
                    // typed 150 becomes 99 on the next press, not 151.
                    if (StringUtils.isEmpty(countEdit.getText().toString())) {
                        countEdit.setText("1");
                        inputCounts.put(equipmentTypeId, 1);
                    } else {
                        int count = Integer.parseInt(countEdit.getText().toString()) + 1;
                        if (count > 99) {
                            count = 99;
                        }
                        countEdit.setText(count + "");
                        inputCounts.put(equipmentTypeId, count);
                    }
                }
            });
            minusView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Minus on an empty field writes 0; on 0 it computes -1 and leaves field and
                    // map unchanged, so this button never takes a count below zero.
                    if (StringUtils.isEmpty(countEdit.getText().toString())) {
                        countEdit.setText("0");
                        inputCounts.put(equipmentTypeId, 0);
                    } else {
                        int count = Integer.parseInt(countEdit.getText().toString()) - 1;
                        if (count >= 0) {
                            countEdit.setText(count + "");
                            inputCounts.put(equipmentTypeId, count);
                        }
                    }
                }
            });

            billLayout.addView(itemView);
        }
    }


    private void postCheckRecord() {
        progressDialog.show(R.string.posting);

        HttpClient.RequestParams params = new HttpClient.RequestParams();
        // Building, apartment, floor and location ids are all sent for the same location;
        // apartment and floor are looked up again here from locationId.
        params.add("building.buildingId", building.getBuildingId());
        params.add("apartment.apartmentId", String.valueOf(BuildingManager.getInstance().getApartmentOfLocation(locationId).getApartmentId()));
        params.add("floor.floorId",String.valueOf(BuildingManager.getInstance().getFloorOfLocation(locationId).getFloorId()));
        params.add("location.locationId", String.valueOf(locationId));
        // The note key is left out entirely when the note is empty.
        if (!StringUtils.isEmpty(noteEdit.getText().toString())) {
            params.add("note", noteEdit.getText().toString());
        }

        // Indices run from 0 without gaps in HashMap iteration order, e.g. two types give
        // recordDetails[0] and recordDetails[1], each with an equipment type id and a
        // checkQuantity; expected counts are not sent.
        int index = 0;
        for (Map.Entry<Long, Integer> entry : inputCounts.entrySet()) {
            params.add("recordDetails[" + index + "].equipmentType.equipmentTypeId", String.valueOf(entry.getKey()));
            params.add("recordDetails[" + index + "].checkQuantity", String.valueOf(entry.getValue()));
            index++;
        }

        final String path = "api/mix/check";
        // The random six-character suffix lets the request, success and failure log lines of one
        // post be matched to each other.
        final String tag = "post checkRecord," + "RandomTag:" + StringUtils.randomString(6);
        logger.debug(KeepWatchLogFormatter.buildRequestLog(logModule,path,params,tag));
        HttpClient.postForm(path, params, new HttpClient.Callback() {
            @Override
            public void onSuccess(int statusCode, Headers response, String responseString) {
                logger.debug(KeepWatchLogFormatter.buildSuccessLog(logModule,path,response,params,responseString,tag));
                MobclickAgent.onEvent(getApplicationContext(), "CreateCheckRecord");

                // The dialog is dismissed and the page finished before the body is parsed, so the
                // save and event below run while the page is closing.
                progressDialog.dismiss();
                ToastHelper.showResourceToastDefault(getApplicationContext(), R.string.post_success);
                PageNavigator.finishActivitySlide(CheckRecordDetailPostActivity.this);
                // An empty body still counts as success, but then nothing is saved locally and no
                // event is posted.
                if (StringUtils.isEmpty(responseString)) {
                    Log.d(logTag, "post CheckRecord success size:" + 0);
                    return;
                }
                // The parsed record is stored through CheckRecordManager and then posted as event
                // type 13 for other subscribers.
                CheckRecord post = JSON.parseObject(responseString, CheckRecord.class);
                CheckRecordManager.getInstance().saveRecord(post);
                EventBus.getDefault().post(new CheckRecordEvent(13, post));
            }

            @Override
            public void onFailure(int statusCode, Headers response, Exception e, String responseString) {
                logger.debug(KeepWatchLogFormatter.buildFailureLogWithParams(logModule,path,response,params,responseString,statusCode,tag));
                Log.d(logTag, "post CheckRecord failed " + "responseString" + ",statusCode:" + statusCode);
                // On failure the page stays open with every entry intact, so the user can post
                // again.
                progressDialog.dismiss();
                ToastHelper.showResourceToastDefault(getApplicationContext(), R.string.post_failed);
            }
        });
    }

     @Override
    public void onBackPressed() {
        // Sends the system back key through the same confirmation as the title arrow instead of
        // finishing at once.
        confirmExit();
    }

    /**
     * Only the onCancel path finishes the page; onConfirm is empty, so that choice closes the
     * dialog and keeps the form with its entries.
     */
    private void confirmExit() {
        ConfirmDialog dlg = new ConfirmDialog(CheckRecordDetailPostActivity.this, R.style.listview_AlertDialog_style, new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm(Object object) {
            }

            @Override
            public void onCancel() {
                PageNavigator.finishActivitySlide(CheckRecordDetailPostActivity.this);
            }
        }, getResources().getString(R.string.continues), getResources().getString(R.string.give_up));
        dlg.setMessage(getString(R.string.check_record_back_tip));
        dlg.setCancelable(true);
        dlg.setCanceledOnTouchOutside(true);
        dlg.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page timing is reported under the class's simple name, started here and ended in
        // onPause.
        MobclickAgent.onPageStart(CheckRecordDetailPostActivity.class.getSimpleName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(CheckRecordDetailPostActivity.class.getSimpleName());
    }

}
