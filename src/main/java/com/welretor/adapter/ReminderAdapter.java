/*
 * Shows reminders as list rows and keeps the adapter's own list sorted by Reminder's natural
 * ordering after each add, update or full replace, then redraws. getView reuses recycled rows
 * through a holder stored in the view's tag and hands the data to bindView. bindView picks a title
 * string and an icon from the reminder's type code, shows today's date only for one type, and
 * shows an unread badge when the count is positive.
 */
package com.welretor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welretor.R;
import com.welretor.dao.Reminder;
import com.welretor.util.DateUtils;

import java.util.Collections;
import java.util.List;

public class ReminderAdapter extends BaseListAdapter<Reminder> {

    private Context context;

    /**
     * The same list instance is given to the superclass in the constructor and in setReminders.
     * The add, update and remove methods change it in place, so the list the caller passed in
     * changes too.
     */
    private List<Reminder> reminders;

    public ReminderAdapter(List<Reminder> reminders, Context context) {
        super(reminders);
        this.context = context;
        this.reminders = reminders;
    }

    public void addReminder(Reminder reminder) {
        this.reminders.add(reminder);
        // Sorting needs Reminder to be Comparable, so the new item lands at its ordered place
        // rather than at the end.
        Collections.sort(reminders);
        notifyDataSetChanged();
    }

    public void updateReminder(Reminder reminder) {
        // contains and remove both go through equals, so an edited copy replaces the stored item
        // it equals instead of appearing twice. When nothing matches, the reminder is simply
        // added.
        if (reminders.contains(reminder)) {
            reminders.remove(reminder);
        }
        reminders.add(reminder);
        Collections.sort(reminders);
        notifyDataSetChanged();
    }

    public void setReminders(List<Reminder> reminders) {
        super.setItems(reminders);
        this.reminders = reminders;
        // The list is sorted in place after being handed to setItems, so the superclass sees the
        // sorted order through the same instance.
        Collections.sort(reminders);
        notifyDataSetChanged();
    }

    public void removeReminder(Reminder reminder) {
        // Removal keeps the order of the remaining items, so no re-sort is needed here.
        this.reminders.remove(reminder);
        super.setItems(reminders);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Reminder reminder = reminders.get(position);
        ReminderHolder holder;
        // A fresh row is inflated only when no recycled view is given. The holder caches the child
        // lookups in the view's tag, so later reuses skip findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_work_reminder_classify_item, parent, false);
            holder = new ReminderHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.icon);
            holder.unreadCountTip = convertView.findViewById(R.id.unread_count_tip);
            holder.unreadCount = (TextView) convertView.findViewById(R.id.unread_count);
            holder.reminderName = (TextView) convertView.findViewById(R.id.reminder_name);
            holder.reminderContent = (TextView) convertView.findViewById(R.id.reminder_content);
            holder.reminderTime = (TextView) convertView.findViewById(R.id.reminder_time);
            holder.date = (TextView) convertView.findViewById(R.id.date);
            convertView.setTag(holder);
        } else {
            holder = (ReminderHolder) convertView.getTag();
        }

        bindView(reminder, holder);

        return convertView;
    }

    private void bindView(Reminder reminder, ReminderHolder holder) {
        // Types that match no case keep this default icon and an empty title; type 7 sets only the
        // title and also keeps this icon.
        int icon = R.drawable.icon_system_reminder;
        String type = "";
        switch (reminder.getType()) {
            case 101:
                type = context.getString(R.string.reply);
                icon = R.drawable.reply;
                break;
            case 1:
                type = context.getString(R.string.mission_expire_reminder_title);
                icon = R.drawable.icon_mission_expire;
                break;
            case 2:
                type = context.getString(R.string.mission_change_reminder_title);
                icon = R.drawable.icon_mission_change;
                break;
            case 3:
                type = context.getString(R.string.mission_cancel_reminder_title);
                icon = R.drawable.icon_mission_cancel_reminder;
                break;
            case 4:
                type = context.getString(R.string.keep_watch_no_execute_reminder_title);
                icon = R.drawable.keep_watch;
                break;
            case 5:
                type = context.getString(R.string.inspection_no_execute_reminder_title);
                icon = R.drawable.inspection;
                break;
            case 7:
                type = context.getString(R.string.system_reminder_title);
                break;
            case 6:
                type = context.getString(R.string.work_report_reminder_title);
                icon = R.drawable.icon_work_report;
                break;
            case 8:
                type = context.getString(R.string.new_version_reminder_title);
                icon = R.drawable.icon_new_version_reminder;
                break;
            case 9:
                type = context.getString(R.string.offline_mission_title);
                icon = R.drawable.icon_offline;
                break;
            case 10:
                type = context.getString(R.string.qrcode_repeat_title);
                icon = R.drawable.icon_qrcode_repeat_reminder;
                break;
            case 11:
                type = context.getString(R.string.mission_observer_reminder_title);
                icon = R.drawable.icon_observer;
                break;
            case 12:
                type = context.getString(R.string.malfunction_confirm_reminder_title);
                icon = R.drawable.confirm;
                break;
            default:
                break;
        }

        // Work report reminders show the current day
        if (reminder.getType() == 6) {
            holder.date.setVisibility(View.VISIBLE);
            holder.date.setText(DateUtils.currentDay());
        } else {
            // INVISIBLE rather than GONE keeps the space the date takes in the row even when the
            // date is hidden.
            holder.date.setVisibility(View.INVISIBLE);
        }


        holder.reminderName.setText(type);
        holder.icon.setImageResource(icon);
        // A missing create time yields an empty label instead of a call on null.
        holder.reminderTime.setText(reminder.getCreateTime() == null ? "" : DateUtils.formatRelativeTime(reminder.getCreateTime().getTime()));
        holder.reminderContent.setText(reminder.getContent());

        // Counts above 99 show the ellipsis string instead of a number, so 150 shows the ellipsis
        // and 42 shows "42". A zero or negative count hides the badge and frees its space with
        // GONE.
        if (reminder.getUnreadCount() > 0) {
            holder.unreadCountTip.setVisibility(View.VISIBLE);
            if (reminder.getUnreadCount() > 99) {
                holder.unreadCount.setText(R.string.ellipsis);
            } else {
                holder.unreadCount.setText(String.valueOf(reminder.getUnreadCount()));
            }
        } else {
            holder.unreadCountTip.setVisibility(View.GONE);
        }

    }

    /**
     * Child views of one row, kept in the row's tag so that rebinding a recycled row needs no
     * lookups.
     */
    class ReminderHolder {
        View unreadCountTip;
        TextView unreadCount;
        ImageView icon;
        TextView reminderName;
        TextView reminderContent;
        TextView reminderTime;

        TextView date;
    }
}
