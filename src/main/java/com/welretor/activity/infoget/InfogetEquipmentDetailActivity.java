/*
 * Provides the editable equipment detail screen of the Infoget module on top of
 * BaseEquipmentDetailActivity, and handles deletion, QR code replacement and the result returned
 * to the caller. Deletion is refused while the equipment is in the upload cache. Otherwise
 * equipment with status 12, 10 or -10 is removed from the local store at once, and any other
 * status is first deleted on the server with a DELETE request, after which the local record is
 * removed and an EquipmentManageEvent is posted. Changing the QR code opens the scanner with
 * request code 912. A returned equipment replaces the current one and sets modified, which
 * finishWithResult turns into RESULT_OK when the user goes back.
 */
package com.welretor.activity.infoget;

import android.content.Intent;

import okhttp3.Headers;

import com.alibaba.fastjson.JSON;
import com.welretor.R;
import com.welretor.activity.common.BaseEquipmentDetailActivity;
import com.welretor.activity.common.ScanActivity;
import com.welretor.bean.ServerResponse;
import com.welretor.dao.Equipment;
import com.welretor.event.EquipmentManageEvent;
import com.welretor.manager.EquipmentManager;
import com.welretor.net.HttpClient;
import com.welretor.task.EntityCache;
import com.welretor.util.KeepWatchLogFormatter;
import com.welretor.util.PageNavigator;
import com.welretor.util.ProgressDialogUtil;
import com.welretor.util.StringUtils;
import com.welretor.util.TipDialogHelper;
import com.welretor.view.ToastHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.log4j.Logger;
import org.greenrobot.eventbus.EventBus;

public class InfogetEquipmentDetailActivity extends BaseEquipmentDetailActivity {

    protected TipDialogHelper messageHelper;
    protected ProgressDialogUtil progressDialog;

    private String logTag = InfogetEquipmentDetailActivity.class.getSimpleName();
    private Logger logger = Logger.getLogger(logTag);

    private String moduleName = "Infoget";

    @Override
    protected boolean canModify() {
        // Returns true for every equipment, with no check of its status.
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(InfogetEquipmentDetailActivity.class.getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(InfogetEquipmentDetailActivity.class.getSimpleName());
    }

    @Override
    protected void onDeleteConfirmed() {

        // Both helpers are created again on each confirmation, so the callbacks below use the
        // instances from the latest delete.
        progressDialog = new ProgressDialogUtil(this);
        messageHelper = new TipDialogHelper(this);

        logger.debug(KeepWatchLogFormatter.buildEquipmentRecordLog(moduleName,
                "delete_equipment", equipmentId, 0));

        // Equipment still held in the upload cache is not deleted: only the toast is shown, and
        // the progress dialog never appears.
        if (EntityCache.containsEquipment(equipmentId)) {
            ToastHelper.showResourceToastDefault(getApplicationContext(), R.string.equipment_uploading);
            return;
        }
        progressDialog.show(R.string.deleting1);

        // equipment that only exists locally is removed without a server request
        if (equipment.getStatus() == 12
                || equipment.getStatus() == 10
                || equipment.getStatus() == -10) {
            EquipmentManager.getInstance().deleteEquipment(equipmentId);
            progressDialog.dismiss();
            setResult(RESULT_OK);
            PageNavigator.finishActivitySlide(InfogetEquipmentDetailActivity.this);

        } else {

            // The server request is keyed by the equipment object's own getEquipmentId(), while
            // the local calls use the base-class equipmentId field.
            HttpClient.RequestParams params = new HttpClient.RequestParams();
            params.add("equipmentId", equipment.getEquipmentId());

            // A six-character random tag is added so that the request, success and failure log
            // lines of one deletion can be matched.
            String logMessage = "delete equipment,RandomTag:" + StringUtils.randomString(6);

            logger.debug(KeepWatchLogFormatter.buildRequestLog(moduleName,
                    "api/equipment/equipment", params, logMessage));

            HttpClient.deleteWithParams("api/equipment/equipment", params, new HttpClient.Callback() {
                @Override
                public void onSuccess(int statusCode, Headers resp, String response) {

                    logger.debug(KeepWatchLogFormatter.buildSuccessLog(moduleName,
                            "api/equipment/equipment", resp, params, response, logMessage));

                    progressDialog.dismiss();
                    messageHelper.showCustomTipRes(R.string.delete_success);
                    // The local record is removed only after the server confirms, so a failed
                    // request leaves it in place.
                    EquipmentManager.getInstance().deleteEquipment(equipmentId);

                    // Event 116 carries the deleted equipment object to EventBus subscribers.
                    EventBus.getDefault().post(new EquipmentManageEvent(116, equipment));

                    // Waits one second so the success tip stays visible before it is dismissed and
                    // the screen finishes with RESULT_OK. The TimerTask runs on the Timer's own
                    // background thread.
                    Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            messageHelper.dismissCustomTip();
                            setResult(RESULT_OK);
                            PageNavigator.finishActivitySlide(InfogetEquipmentDetailActivity.this);
                        }
                    }, 1000);
                }

                @Override
                public void onFailure(int statusCode, Headers resp, Exception e, String response) {
                    logger.debug(KeepWatchLogFormatter.buildFailureLogWithParams(moduleName,
                            "api/equipment/equipment", resp, params, response, statusCode, logMessage));

                    progressDialog.dismiss();
                    // Status 400 shows a fixed message. Status 406 parses the body as a
                    // ServerResponse and shows its message text. Any other code shows a generic
                    // server error. The local record is kept in every failure case.
                    if (statusCode == 400) {
                        ToastHelper.showResourceToastDefault(getApplicationContext(), R.string.equipment_not_exist);

                    } else if (statusCode == 406) {
                        ServerResponse serverResponse = JSON.parseObject(response, ServerResponse.class);
                        ToastHelper.showToastDefault(getApplicationContext(), serverResponse
                                .getMessage());

                    } else {
                        ToastHelper.showResourceToastDefault(getApplicationContext(), R.string.server_error);
                    }
                }
            });
        }
    }

    @Override
    protected void onChangeQrcode() {

        Intent intent = new Intent(getApplicationContext(), ScanActivity.class);
        // Scanner type 5 is started with request code 912, which is the code onActivityResult
        // below matches.
        intent.putExtra("type", 5);
        PageNavigator.startActivityForResultSlide(InfogetEquipmentDetailActivity.this, intent, 912);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only request code 912 with RESULT_OK replaces the equipment and marks the screen as
        // modified; any other result leaves it unchanged.
        if (requestCode == 912 && resultCode == RESULT_OK) {
            if (data != null) {
                Equipment equipment = (Equipment) data.getSerializableExtra("equipment");
                if (equipment != null) {
                    // Replaces the base-class equipment field with the scanned result; only the
                    // in-memory object changes here.
                    this.equipment = equipment;
                    modified = true;
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back is routed through finishWithResult so the caller learns whether a QR code change
        // happened.
        finishWithResult();
    }

    /**
     * Gives RESULT_OK only after a successful QR code change in this instance and RESULT_CANCELED
     * otherwise. The delete paths set their own RESULT_OK and finish directly.
     */
    private void finishWithResult() {
        if (modified) {
            setResult(RESULT_OK);
        } else {
            setResult(RESULT_CANCELED);
        }
        PageNavigator.finishActivitySlide(InfogetEquipmentDetailActivity.this);
    }
}
