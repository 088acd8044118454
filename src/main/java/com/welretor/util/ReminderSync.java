package com.welretor.util;

import android.content.Context;

import com.welretor.R;
import com.welretor.callback.ReminderListenerAdapter;
import com.welretor.dao.Equipment;
import com.welretor.dao.QrcodeRepeatReminder;
import com.welretor.manager.EquipmentManager;
import com.welretor.task.ReminderTask;

import java.util.Date;
import java.util.List;

/**
 * Reminders made on the device or fetched on demand.
 */
public class ReminderSync {
    /**
     * Reminder type of a QR code used by more than one equipment.
     */
    private static final int TYPE_QRCODE_REPEAT = 10;
    /**
     * Equipment status of a local equipment whose QR code the server found in use.
     */
    private static final int STATUS_QRCODE_REPEAT = 13;

    /**
     * Fetches the reminders (api/mix/remind) and hands them to the listener.
     */
    public static void downloadReminders(Context context, ReminderListenerAdapter listener) {
        ReminderTask task = new ReminderTask();
        task.setListener(listener);
        task.execute();
    }

    /**
     * An unread reminder that the QR code is already used by other equipment, with the location
     * and number of the local equipment bound to it. The caller saves it.
     */
    public static QrcodeRepeatReminder createRepeatReminder(Context context, String qrcode) {
        // Only local equipment already in status 13 are counted and give the location.
        List<Equipment> equipments = EquipmentManager.getInstance().listByQrcodeStatus(qrcode, STATUS_QRCODE_REPEAT);
        long now = System.currentTimeMillis();
        // The id is the creation time negated, so it is negative and matches the create time
        // below; the first equipment's location stands for all, and with none bound it is 0.
        QrcodeRepeatReminder reminder = new QrcodeRepeatReminder(now * -1, qrcode,
                equipments.size() > 0 ? EquipmentManager.getInstance().getLocationId(equipments.get(0).getEquipmentId()) : 0L,
                equipments.size());
        reminder.setTitle(context.getString(R.string.qrcode_repeat_title));
        reminder.setContent(context.getString(R.string.qrcode_repeat_tip));
        reminder.setType(TYPE_QRCODE_REPEAT);
        reminder.setRelationId(qrcode);
        reminder.setCreateTime(new Date(now));
        reminder.setReadStatus(1);
        return reminder;
    }
}
