/*
 * Form for creating an equipment type. The user picks a system and subsystem on a separate screen,
 * enters a name and description, and posts them as a form to api/equipment/type. onActivityResult
 * stores the chosen system and subsystem in fields. The post button reads those fields, using 0
 * when nothing is chosen, and postEquipmentType rejects 0 ids or an empty name before sending. On
 * success the server's JSON becomes an EquipmentType that is saved locally and returned to the
 * caller as the activity result. Leaving with any input present asks for confirmation first.
 */
package com.welretor.activity.infoget;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import okhttp3.Headers;

import com.alibaba.fastjson.JSON;
import com.welretor.R;
import com.welretor.activity.common.BaseActivity;
import com.welretor.activity.malfunction.SelectSystemTypeActivity;
import com.welretor.dao.EquipmentSubSystemType;
import com.welretor.dao.EquipmentSystemType;
import com.welretor.dao.EquipmentType;
import com.welretor.manager.EquipmentTypeManager;
import com.welretor.net.HttpClient;
import com.welretor.util.KeepWatchLogFormatter;
import com.welretor.util.ProgressDialogUtil;
import com.welretor.util.PageNavigator;
import com.welretor.util.StringUtils;
import com.welretor.view.CommonTitleView;
import com.welretor.view.ContainsEmojiEditText;
import com.welretor.view.ToastHelper;
import com.welretor.view.dialog.ConfirmDialog;
import com.umeng.analytics.MobclickAgent;

import org.apache.log4j.Logger;

public class AddEquipmentTypeActivity extends BaseActivity {

    /**
     * Request code that ties the selection screen's result back to onActivityResult.
     */
    private final static int SELECT_SYSTEM_TYPE_REQUEST = 10001;
    private TextView systemNameView;
    private ContainsEmojiEditText nameInput;
    private ContainsEmojiEditText descriptionInput;

    private EquipmentSystemType systemType;
    private EquipmentSubSystemType subSystemType;
    private EquipmentType equipmentType;

    private ProgressDialogUtil progressDialog;

    private String TAG = AddEquipmentTypeActivity.class.getSimpleName();
    private Logger logger = Logger.getLogger(TAG);
    /**
     * Module label passed into every log line built by KeepWatchLogFormatter.
     */
    private String logModule = "Infoget";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_equipment_type);
        initTitle();
        initViews();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request code, or a selection that did not return RESULT_OK, leaves the current
        // choice unchanged.
        if (requestCode == SELECT_SYSTEM_TYPE_REQUEST && resultCode == RESULT_OK) {
            // Both fields are overwritten even when the result lacks them, but the label only
            // changes when both are present.
            subSystemType = (EquipmentSubSystemType) data.getSerializableExtra("sub_system_type");
            systemType = (EquipmentSystemType) data.getSerializableExtra("system_type");
            if (subSystemType != null && systemType != null) {
                // Example: system "HVAC" with subsystem "Chiller" is shown as "HVAC-Chiller".
                systemNameView.setText(systemType.getSystemTypeName() + "-" + subSystemType.getSubSystemTypeName());
            }
        }
    }

    private void initTitle() {
        CommonTitleView titleView = (CommonTitleView) findViewById(R.id.title);
        titleView.setTitleText(getString(R.string.create_new_equipment_type));
        titleView.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PageNavigator.finishActivitySlide(AddEquipmentTypeActivity.this);
            }
        });

    }

    private void initViews() {
        progressDialog = new ProgressDialogUtil(this);
        View selectSystemType = findViewById(R.id.select_system_type);
        systemNameView = (TextView) findViewById(R.id.system_name);
        nameInput = (ContainsEmojiEditText) findViewById(R.id.equipment_type_name);
        descriptionInput = (ContainsEmojiEditText) findViewById(R.id.equipment_type_description);
        Button postButton = (Button) findViewById(R.id.post);
        postButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 0 marks "not selected", which postEquipmentType refuses.
                long systemTypeId = systemType == null ? 0 : systemType.getSystemTypeId();
                long subSystemTypeId = subSystemType == null ? 0 : subSystemType.getSubSystemTypeId();
                String name = nameInput.getText().toString();
                String description = descriptionInput.getText().toString();
                postEquipmentType(systemTypeId, subSystemTypeId, name, description);
            }
        });
        selectSystemType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), SelectSystemTypeActivity.class);
                // Passes the current choice so the selection screen can start from it; 0 is sent
                // for nothing chosen.
                intent.putExtra("system_id", systemType == null ? 0 : systemType.getSystemTypeId());
                intent.putExtra("sub_system_id", subSystemType == null ? 0 : subSystemType.getSubSystemTypeId());
                PageNavigator.startActivityForResultSlide(AddEquipmentTypeActivity.this, intent, SELECT_SYSTEM_TYPE_REQUEST);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The screen closes at once only when both text fields are empty and no system or
        // subsystem is chosen; otherwise the user must confirm.
        if (StringUtils.isEmpty(nameInput.getText().toString()) &&
                StringUtils.isEmpty(descriptionInput.getText().toString()) &&
                systemType == null && subSystemType == null) {
            PageNavigator.finishActivitySlide(this);
        } else {
            ConfirmDialog confirmDialog = new ConfirmDialog(this, R.style.listview_AlertDialog_style, new ConfirmDialog.ConfirmListener() {
                @Override
                public void onConfirm(Object obj) {
                    PageNavigator.finishActivitySlide(AddEquipmentTypeActivity.this);
                }

                // Cancelling leaves the user on the form with all input kept.
                @Override
                public void onCancel() {

                }
            });
            confirmDialog.setMessage(getString(R.string.cancel_create_new_equipment_type_toast));
            // Back or a touch outside dismisses the dialog the same way as cancel, without closing
            // the screen.
            confirmDialog.setCancelable(true);
            confirmDialog.setCanceledOnTouchOutside(true);
            confirmDialog.show();
        }
    }

    private void postEquipmentType(long systemTypeId, long subSystemTypeId, String name, String description) {
        // The system choice is checked before the name, so when both are missing only the
        // system-type toast appears.
        if (systemTypeId == 0 || subSystemTypeId == 0) {
            ToastHelper.showToastDefault(getApplicationContext(), getString(R.string.please_select_equipment_system_type));
            return;
        }
        // Only the name is required; an empty description is still sent.
        if (StringUtils.isEmpty(name)) {
            ToastHelper.showToastDefault(getApplicationContext(), getString(R.string.input_equipment_name));
            return;
        }

        // Shown before the request and dismissed in both the success and failure callbacks.
        progressDialog.show(getString(R.string.posting_please_wait));
        final HttpClient.RequestParams params = new HttpClient.RequestParams();
        // Ids are sent as decimal strings under these exact keys.
        params.add("equipmentSystemType.systemTypeId", String.valueOf(systemTypeId));
        params.add("equipmentSubSystemType.subSystemTypeId", String.valueOf(subSystemTypeId));
        params.add("equipmentTypeName", name);
        params.add("equipmentTypeDescription", description);

        // The six random characters tag this request, so its request log can be matched with its
        // success or failure log.
        final String logMessage = "post EquipmentType,RandomTag:" + StringUtils.randomString(6);
        logger.debug(KeepWatchLogFormatter.buildRequestLog(logModule, "api/equipment/type", params, logMessage));
        HttpClient.postForm("api/equipment/type", params, new HttpClient.Callback() {
            @Override
            public void onSuccess(int statusCode, Headers response, String responseString) {
                logger.debug(KeepWatchLogFormatter.buildSuccessLog(logModule, "api/equipment/type", response, params, responseString, logMessage));
                progressDialog.dismiss();
                ToastHelper.showToastDefault(getApplicationContext(), getString(R.string.create_new_equipment_type_success));
                // The object saved locally and returned to the caller is the one parsed from the
                // server response, not one built from local input.
                equipmentType = JSON.parseObject(responseString, EquipmentType.class);
                EquipmentTypeManager.getInstance().saveEquipmentType(equipmentType);
                Intent intent  = new Intent();
                intent.putExtra("equipment_type",equipmentType);
                // The caller receives the new type under "equipment_type" with RESULT_OK.
                setResult(RESULT_OK,intent);
                PageNavigator.finishActivitySlide(AddEquipmentTypeActivity.this);
            }

            @Override
            public void onFailure(int statusCode, Headers response, Exception exception, String responseString) {
                logger.debug(KeepWatchLogFormatter.buildFailureLogWithParams(logModule, "api/equipment/type", response, params, responseString, statusCode, logMessage));
                // Status 0 is treated as no network response at all; any other failure status
                // shows the generic system error.
                if (statusCode == 0) {
                    ToastHelper.showToastDefault(getApplicationContext(), getString(R.string.no_network_tip));
                }else {
                    ToastHelper.showToastDefault(getApplicationContext(), getString(R.string.system_error));
                }
                progressDialog.dismiss();
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause, so analytics count the time this screen is in the
        // foreground.
        MobclickAgent.onPageStart(AddEquipmentTypeActivity.class.getSimpleName());

    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(AddEquipmentTypeActivity.class.getSimpleName());

    }
}
