/*
 * Applies material-bill pushes to the local store and then informs the bill lists, an open bill
 * screen and the home screen. Notices and approval changes parse the full bill from the push, save
 * it with its details through MaterialManager, post an add or change event, and raise a
 * notification. notify always ends in billChanged, so those reloads follow every notification.
 * Deletions never remove a row: the stored bill found by materialRelationId gets status -1 and is
 * saved again, and billChanged runs even when no stored bill matched.
 */
package com.welretor.push;

import android.app.Notification;
import android.content.Context;
import android.util.JsonReader;

import com.welretor.EwinApplication;
import com.welretor.R;
import com.welretor.activity.material.MaterialActivity;
import com.welretor.dao.MaterialApply;
import com.welretor.dao.MaterialReceipient;
import com.welretor.dao.MaterialReturn;
import com.welretor.event.MaterialApplyFragmentEvent;
import com.welretor.event.MaterialDetailEvent;
import com.welretor.event.MaterialReturnFragmentEvent;
import com.welretor.event.MaterialStockOutFragmentEvent;
import com.welretor.manager.MaterialManager;
import com.welretor.parser.MaterialBillJsonParser;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import java.io.IOException;
import java.io.StringReader;

/**
 * Pushes about material bills. A new or changed bill comes as the bill (application, stock-out or
 * return); a deleted one holds its materialRelationId and stays stored with status -1.
 */
class MaterialPushHandler {

    /**
     * Shared by every material notification, so a later one replaces the one currently shown.
     */
    private static final int NOTIFICATION_ID = 114;

    static void handleApplyNotice(Context context, JSONObject content) {
        MaterialApply apply = saveApply(content);
        if (apply == null) {
            return;
        }
        EventBus.getDefault().post(new MaterialApplyFragmentEvent(MaterialApplyFragmentEvent.AddApply, apply));
        // The notification carries the application's sequence and also triggers billChanged.
        notify(context, apply.getApplySequence());
    }

    static void handleApplyRejected(Context context, JSONObject content) {
        // Rejection and approval take the same path, and nothing in this class tells them apart;
        // the saved bill is the one parsed from the push.
        applyChanged(context, content);
    }

    static void handleApplyApproved(Context context, JSONObject content) {
        applyChanged(context, content);
    }

    static void handleReceiptNotice(Context context, JSONObject content) {
        try {
            // A parse failure is caught here, and it skips the save, the event and the
            // notification together. No billChanged is sent in that case.
            MaterialReceipient receipient = MaterialBillJsonParser.parseReceipient(reader(content));
            // saveReceiptWithDetails stores the stock-out with its details.
            MaterialManager.getInstance().saveReceiptWithDetails(receipient);
            EventBus.getDefault().post(new MaterialStockOutFragmentEvent(MaterialStockOutFragmentEvent.AddStockOut, receipient));
            notify(context, receipient.getStockOutSequence());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    static void handleReturnNotice(Context context, JSONObject content) {
        try {
            MaterialReturn materialReturn = MaterialBillJsonParser.parseReturn(reader(content));
            // saveReturnWithDetails stores the return with its details.
            MaterialManager.getInstance().saveReturnWithDetails(materialReturn);
            EventBus.getDefault().post(new MaterialReturnFragmentEvent(MaterialReturnFragmentEvent.AddReturn, materialReturn));
            notify(context, materialReturn.getReturnSequence());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    static void handleApplyDeleted(Context context, JSONObject content) {
        // optLong gives 0 when materialRelationId is absent. When the lookup finds nothing, only
        // billChanged below still runs.
        MaterialApply apply = MaterialManager.getInstance().getApplyByKey(content.optLong("materialRelationId"));
        if (apply != null) {
            // The bill is saved again with status -1 instead of being deleted, so the list gets a
            // change event rather than a removal.
            apply.setStatus(-1);
            MaterialManager.getInstance().saveApply(apply);
            EventBus.getDefault().post(new MaterialApplyFragmentEvent(MaterialApplyFragmentEvent.ChangeApply, apply));
        }
        billChanged();
    }

    static void handleReceiptDeleted(Context context, JSONObject content) {
        MaterialReceipient receipient = MaterialManager.getInstance().getReceiptByKey(content.optLong("materialRelationId"));
        if (receipient != null) {
            receipient.setStatus(-1);
            MaterialManager.getInstance().saveReceipt(receipient);
            EventBus.getDefault().post(new MaterialStockOutFragmentEvent(MaterialStockOutFragmentEvent.ChangeStockOut, receipient));
        }
        billChanged();
    }

    static void handleReturnDeleted(Context context, JSONObject content) {
        MaterialReturn materialReturn = MaterialManager.getInstance().getReturnByKey(content.optLong("materialRelationId"));
        if (materialReturn != null) {
            materialReturn.setStatus(-1);
            MaterialManager.getInstance().saveReturn(materialReturn);
            EventBus.getDefault().post(new MaterialReturnFragmentEvent(MaterialReturnFragmentEvent.ChangeReturn, materialReturn));
        }
        billChanged();
    }

    private static void applyChanged(Context context, JSONObject content) {
        // A null result means parsing failed. The handler then posts nothing and raises no
        // notification.
        MaterialApply apply = saveApply(content);
        if (apply == null) {
            return;
        }
        EventBus.getDefault().post(new MaterialApplyFragmentEvent(MaterialApplyFragmentEvent.ChangeApply, apply));
        notify(context, apply.getApplySequence());
    }

    /**
     * Parses and stores an application with its details.
     */
    private static MaterialApply saveApply(JSONObject content) {
        try {
            // The application is saved before it is returned, so the event posted by a caller
            // refers to an already stored bill.
            MaterialApply apply = MaterialBillJsonParser.parseApply(reader(content));
            MaterialManager.getInstance().saveApplyWithDetails(apply);
            return apply;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static JsonReader reader(JSONObject content) {
        // Each parse gets a new reader over the push turned back into text.
        return new JsonReader(new StringReader(content.toString()));
    }

    private static void notify(Context context, String sequence) {
        // The bill's sequence and the material label are passed to NotificationHelper, with
        // MaterialActivity as the target class.
        Notification notification = NotificationHelper.buildNotification(sequence, context.getString(R.string.material),
                context, MaterialActivity.class, null);
        EwinApplication.getInstance().getNotificationManager().notify(NOTIFICATION_ID, notification);
        // Every notification ends here, so the callers that notify never call billChanged
        // themselves.
        billChanged();
    }

    /**
     * An open bill screen and the home counts reload.
     */
    private static void billChanged() {
        // The bill-screen event is posted before the home refresh.
        EventBus.getDefault().post(new MaterialDetailEvent(MaterialDetailEvent.RefreshMaterialBill));
        IndexRefresher.sendIndexRefresh();
    }
}
