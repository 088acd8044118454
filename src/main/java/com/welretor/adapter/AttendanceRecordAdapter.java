/*
 * Shows attendance records as list rows, each with a date header, a sign-in or sign-off time, a
 * status icon and a position line. Records can be inserted at the top, removed by id, or replaced
 * as a whole list, and each change redraws the list. The date header is hidden when the row above
 * has the same day, so only adjacent records of one day share a header. Row views are reused
 * through a holder kept in the view tag.
 */
package com.welretor.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welretor.R;
import com.welretor.dao.Attendance;
import com.welretor.util.DateUtils;
import com.welretor.util.StringUtils;

import java.util.List;

public class AttendanceRecordAdapter extends BaseListAdapter<Attendance> {
    private Activity activity;

    /**
     * prependAttendance and removeAttendance change this list in place, so the list passed in must
     * support add and remove.
     */
    private List<Attendance> attendances;

    public AttendanceRecordAdapter(Activity activity, List<Attendance> attendances) {
        this.activity = activity;
        this.attendances = attendances;
    }

    /**
     * Inserts at index 0 so the new record shows as the top row. A null record is ignored and
     * causes no redraw.
     */
    public void prependAttendance(Attendance attendance) {
        if (attendance == null) {
            return;
        }
        attendances.add(0, attendance);
        notifyDataSetChanged();
    }

    public void removeAttendance(Attendance attendance) {
        if (attendance == null) {
            return;
        }
        // Removes only the first record with the same id value. If none matches, the list is
        // unchanged but is still redrawn.
        for (int i = 0; i < attendances.size(); i ++) {
            Attendance a = attendances.get(i);
            if (a.getId().longValue() == attendance.getId().longValue()) {
                attendances.remove(i);
                break;
            }
        }
        notifyDataSetChanged();
        notifyDataSetChanged();
    }

    public void setAttendances(List<Attendance> attendances) {
        this.attendances = attendances;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return attendances.size();
    }

    @Override
    public Object getItem(int i) {
        return attendances.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    public List<Attendance> getAttendances() {
        return attendances;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        AttendanceHolder holder;
        Attendance attendance = attendances.get(i);

        if (view == null) {
            view = LayoutInflater.from(activity).inflate(R.layout.list_attendance_record_item_new, viewGroup, false);
            holder = new AttendanceHolder();
            holder.dayView = view.findViewById(R.id.day);
            holder.signTimeView = view.findViewById(R.id.sign_time);
            holder.signTimeTitleView = view.findViewById(R.id.sign_time_title);
            holder.locationView = view.findViewById(R.id.location);
            holder.iconView = view.findViewById(R.id.icon);

            view.setTag(holder);
        }
        else {
            holder = (AttendanceHolder) view.getTag();
        }
        // Parses the day string with the pattern yyyyMMdd and shows it with year, month and day
        // unit characters.
        holder.dayView.setText(DateUtils.formatDate("yyyy\u5e74MM\u6708dd\u65e5", DateUtils.parseDate(attendance.getDay(), "yyyyMMdd")));
        // Type 0 is labelled as a sign-in time, and any other type is labelled as a sign-off time.
        if (attendance.getType() == 0) {
            holder.signTimeTitleView.setText(activity.getResources().getString(R.string.sign_in_time));
        }
        else {
            holder.signTimeTitleView.setText(activity.getResources().getString(R.string.sign_off_time));
        }
        // Shows only the hour and minute of the client execution time.
        holder.signTimeView.setText(DateUtils.formatMillis("HH:mm", Long.valueOf(attendance.getClientExecuteTime().getTime())));

        // 同一天的记录只显示一次日期
        if (i > 0) {
            Attendance a = attendances.get(i - 1);
            if (a.getDay().equals(attendance.getDay())) {
                holder.dayView.setVisibility(View.GONE);
            }
            else {
                holder.dayView.setVisibility(View.VISIBLE);
            }
        }
        else {
            holder.dayView.setVisibility(View.VISIBLE);
        }

        // Status 0 and 1 have their own icons. Any other value, including -11, gets the red icon.
        // A null status also gets the red icon.
        if(attendance.getStatus() != null && attendance.getStatus().intValue() == 0){
            holder.iconView.setImageResource(R.drawable.radio_checked);
        }else if(attendance.getStatus() != null && attendance.getStatus().intValue() == 1){
            holder.iconView.setImageResource(R.drawable.uploading);
        }else{
            holder.iconView.setImageResource(R.drawable.red_radio_checked);
        }


        // Status -11 shows a time error message in place of the position, whatever the position
        // holds. Otherwise an empty position shows a no-GPS message.
        if (attendance.getStatus() != null && attendance.getStatus().intValue() == -11) {
            holder.locationView.setText(R.string.attendance_time_error);
        }
        else if (!StringUtils.isEmpty(attendance.getPosition())) {
            holder.locationView.setText(attendance.getPosition());
        }
        else {
            holder.locationView.setText(activity.getString(R.string.none_gps_data));
        }


        return view;
    }

    class AttendanceHolder {
        TextView dayView;

        TextView signTimeView;

        TextView signTimeTitleView;

        TextView locationView;

        ImageView iconView;
    }
}
