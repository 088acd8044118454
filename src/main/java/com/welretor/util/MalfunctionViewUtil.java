/*
 * Fills report views with the reporter's name and avatar and with the equipment name. Each value
 * comes first from the object attached to the report. If that is missing, it is looked up through
 * the user, equipment or equipment-type manager. If nothing is found, a localized placeholder
 * string is used.
 */
package com.welretor.util;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;

import com.welretor.R;
import com.welretor.dao.Equipment;
import com.welretor.dao.EquipmentType;
import com.welretor.dao.MalfunctionReport;
import com.welretor.dao.TroubleContact;
import com.welretor.dao.User;
import com.welretor.manager.EquipmentManager;
import com.welretor.manager.EquipmentTypeManager;
import com.welretor.manager.UserManager;
import com.welretor.view.RoundImageView;

public class MalfunctionViewUtil {

    public static void bindReporter(Activity activity, MalfunctionReport report, TextView
            txtName, RoundImageView imageView) {
        String contactName;
        // Channels 1 and 2 take the name from the trouble contact and always show the default
        // avatar. Every other channel uses the User reporter and loads that user's avatar.
        if (report.getChannel() == 1 || report.getChannel()
                == 2) {
            TroubleContact troubleContact = report.getTroubleContact();
            if (troubleContact == null) {
                troubleContact = UserManager.getInstance().findTroubleContact(report.getTroubleId());
            }

            contactName = troubleContact != null ? troubleContact.getContactName()
                    : activity.getString(R.string.unknown_user);
            // Null views are skipped, so a caller can bind only the name or only the avatar.
            if (imageView != null) {
                imageView.setImageResource(R.drawable.avatar_default);
            }
        } else {
            User reporter = null;

            if (report.getReporter() != null) {
                reporter = report.getReporter();
            } else {
                reporter = UserManager.getInstance().findUser(report.getReporterId());
            }

            contactName = reporter != null ? reporter.getUserName() : activity.getString(R
                    .string.unknown_user);
            if (imageView != null) {
                // reporter may still be null here and is passed to loadAvatar as it is.
                UserUtils.loadAvatar(activity, imageView, reporter);
            }
        }
        if (txtName != null) {
            txtName.setText(contactName);
        }
    }

    public static void bindEquipmentName(Context context, MalfunctionReport report,
                                         TextView textView) {
        // report may be null here, but textView must not be.
        textView.setText(getEquipmentName(context, report));
    }

    public static String getEquipmentName(Context context, MalfunctionReport report) {
        String equipmentName = context.getString(R.string.none);
        if (report == null) {
            return equipmentName;
        }
        // Order of precedence: the attached Equipment, then a lookup by a non-empty equipmentId,
        // then the type name when the id is empty. For example, with no equipment, an empty id and
        // a known type, the result is the type name. Anything not found leaves the "none" string.
        if (report.getEquipment() == null) {
            if (StringUtils.isEmpty(report.getEquipmentId())) {
                if (report.getEquipmentTypeId() != null) {
                    EquipmentType equipmentType = EquipmentTypeManager.getInstance()
                            .getEquipmentType(report.getEquipmentTypeId());
                    if (equipmentType != null) {
                        equipmentName = equipmentType.getEquipmentTypeName();
                    }
                }
            } else {

                Equipment equipment = EquipmentManager.getInstance().getEquipment(report.getEquipmentId());
                if (equipment != null) {
                    equipmentName = equipment.getEquipmentName();
                }
            }
        } else {
            equipmentName = report.getEquipment().getEquipmentName();
        }

        return equipmentName;
    }
}
