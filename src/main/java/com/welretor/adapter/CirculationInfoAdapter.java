/*
 * Lists the circulation steps of a malfunction mission as read-only rows. Each row shows the
 * author's avatar, a sentence built from the step's type code, and its creation time. getView
 * builds the sentence with the author name first, then text chosen by the type code. Recipient
 * names are looked up through UserManager, and notes are appended in ways that differ per type.
 * The order of circulations decides which row counts as first and last. The first row is drawn in
 * blue and, for type 3, also shows the mission's cutoff date.
 */
package com.welretor.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welretor.R;
import com.welretor.dao.CirculationInfo;
import com.welretor.dao.MalfunctionMission;
import com.welretor.dao.User;
import com.welretor.manager.UserManager;
import com.welretor.util.DateUtils;
import com.welretor.util.StringUtils;
import com.welretor.util.UserUtils;
import com.welretor.view.RoundImageView;

import java.util.List;
import java.util.Locale;

public class CirculationInfoAdapter extends BaseListAdapter {
    /**
     * Drives getCount and getItem directly, so it must be non-null.
     */
    private List<CirculationInfo> circulations;
    private Activity activity;
    /**
     * May be null; it is read only for the cutoff date on the first row.
     */
    private MalfunctionMission mission;

    public CirculationInfoAdapter(List<CirculationInfo> circulations, MalfunctionMission mission,
                                  Activity activity) {
        this.circulations = circulations;
        this.activity = activity;
        this.mission = mission;
    }

    /**
     * Does not notify the list, so rows already drawn keep the old cutoff date until the next
     * redraw.
     */
    public void setMission(MalfunctionMission mission) {
        this.mission = mission;
    }

    public List<CirculationInfo> getCirculations() {
        return circulations;
    }

    /**
     * Replaces the reference rather than copying, then redraws every row.
     */
    public void setCirculations(List<CirculationInfo> circulations) {
        this.circulations = circulations;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return circulations.size();
    }

    @Override
    public Object getItem(int i) {
        return circulations.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Every row is disabled so taps do nothing; areAllItemsEnabled below agrees with this.
     */
    @Override
    public boolean isEnabled(int i) {
        return false;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        CirculationInfo info = circulations.get(i);
        CirculationViewHolder holder;
        if (view == null) {
            holder = new CirculationViewHolder();
            view = LayoutInflater.from(activity).inflate(
                    R.layout.list_circulation_info_item, viewGroup, false);
            holder.headIcon = (RoundImageView) view.findViewById(R.id.head_icon);
            holder.content = (TextView) view.findViewById(R.id.content);
            holder.time = (TextView) view.findViewById(R.id.time);
            holder.line1 = view.findViewById(R.id.line1);
            holder.line2 = view.findViewById(R.id.line2);
            view.setTag(holder);
        } else {
            holder = (CirculationViewHolder) view.getTag();
        }

        // line1 is hidden on the first row and line2 on the last, and a single row hides both.
        // With 3 rows, row 0 shows only line2, row 1 shows both, and row 2 shows only line1. Every
        // branch sets both lines because recycled views keep their old visibility.
        if (circulations.size() == 1) {
            holder.line1.setVisibility(View.INVISIBLE);
            holder.line2.setVisibility(View.INVISIBLE);
        } else if (i == 0) {
            holder.line1.setVisibility(View.INVISIBLE);
            holder.line2.setVisibility(View.VISIBLE);
        } else if (i == circulations.size() - 1) {
            holder.line1.setVisibility(View.VISIBLE);
            holder.line2.setVisibility(View.INVISIBLE);
        } else {
            holder.line1.setVisibility(View.VISIBLE);
            holder.line2.setVisibility(View.VISIBLE);
        }

        StringBuilder stringBuilder = new StringBuilder();

        // With no author id, the row gets the default avatar and the unknown_user text in place of
        // a name.
        if (info.getAuthorId() != null) {
            User user = UserManager.getInstance().findUser(info.getAuthorId());
            // The name is followed directly by the type text, with no separator added here.
            stringBuilder.append(UserUtils.getUserName(user, activity));
            UserUtils.loadAvatar(activity, holder.headIcon, user);
        } else {
            holder.headIcon.setImageResource(R.drawable.avatar_default);
            stringBuilder.append(activity.getResources().getString(R.string.unknown_user));
        }

        // Describe the circulation step by its type code
        switch (info.getType()) {
            case 1:
                stringBuilder.append(activity.getString(R.string.report));
                break;
            // Codes 2, 3 and 5 always append the note label, and they fall back to the none string
            // when the note is empty.
            case 2:
                stringBuilder.append(activity.getString(R.string.malfunction_cancel));
                stringBuilder.append(" ");
                stringBuilder.append(activity.getString(R.string.note1));
                stringBuilder.append(StringUtils.isEmpty(info.getNote()) ? activity.getString(R
                        .string.none) : info.getNote());
                break;
            case 3:
                stringBuilder.append(activity.getString(R.string.assign_to));
                // A missing recipient id and an id that UserManager cannot find both end with the
                // unknown_user text.
                if (info.getRecipientId() != null) {
                    User user = UserManager.getInstance().findUser(info.getRecipientId());
                    stringBuilder.append(user == null ? activity.getResources().getString(R
                            .string.unknown_user) : user.getUserName());
                    stringBuilder.append(" ");
                } else {
                    stringBuilder.append(activity.getResources().getString(R
                            .string.unknown_user));
                    stringBuilder.append(" ");
                }
                stringBuilder.append(activity.getString(R.string.note1));
                stringBuilder.append(StringUtils.isEmpty(info.getNote()) ? activity.getString(R
                        .string.none) : info.getNote());
                stringBuilder.append(" ");
                // Only the first row shows the cutoff date, formatted as yyyy-MM-dd. The fixed
                // Locale.CHINA keeps the number formatting independent of the device locale.
                if (i == 0 && mission != null && mission.getCutoffTime() != null) {
                    stringBuilder.append(String.format(Locale.CHINA, activity.getString(R
                            .string.cutoff_time_format), DateUtils.formatDate("yyyy-MM-dd",
                            mission.getCutoffTime())));
                }
                break;
            case 4:
                stringBuilder.append(activity.getString(R.string.cancel_assign1));
                // The name and its suffix are added only when the recipient is found; otherwise
                // the text goes straight on to repair_mission.
                if (info.getRecipientId() != null) {
                    User user = UserManager.getInstance().findUser(info.getRecipientId());
                    if (user != null) {
                        stringBuilder.append(user.getUserName());
                        stringBuilder.append(activity.getString(R.string.d));
                    }
                }
                stringBuilder.append(activity.getString(R.string.repair_mission));
                break;
            case 5:
                stringBuilder.append(activity.getString(R.string.give_back_malfunction));
                stringBuilder.append(" ");
                stringBuilder.append(activity.getString(R.string.note1));
                stringBuilder.append(StringUtils.isEmpty(info.getNote()) ? activity.getString(R
                        .string.none) : info.getNote());
                break;
            case 6:
                stringBuilder.append(activity.getString(R.string.finish_malfunction_mission));
                break;
            // Codes 7, 10 and 11 add a comma and the note only when a note exists, so an empty
            // note leaves no trailing label.
            case 7:
                stringBuilder.append(activity.getString(R.string.execute_repair_not_complete));
                if (!StringUtils.isEmpty(info.getNote())) {
                    stringBuilder.append(",");
                    stringBuilder.append(activity.getString(R.string.note1));
                    stringBuilder.append(info.getNote());
                }
                break;
            case 8:
                stringBuilder.append(activity.getString(R.string.apply_material));
                break;
            case 9:
                // Falls back to the plain create_record_confirm text whenever no recipient name
                // can be resolved.
                if (info.getRecipientId() != null) {
                    User user = UserManager.getInstance().findUser(info.getRecipientId());
                    if (user != null) {
                        stringBuilder.append(String.format(activity.getString(R.string.create_record_confirm_format), user
                                .getUserName()));
                    } else {
                        stringBuilder.append(activity.getString(R.string.create_record_confirm));
                    }
                } else {
                    stringBuilder.append(activity.getString(R.string.create_record_confirm));
                }
                break;
            case 10:
                stringBuilder.append(activity.getString(R.string.confirm_record));
                if (!StringUtils.isEmpty(info.getNote())) {
                    stringBuilder.append(",");
                    stringBuilder.append(activity.getString(R.string.note1));
                    stringBuilder.append(info.getNote());
                }
                break;
            case 11:
                stringBuilder.append(activity.getString(R.string.reject_record));
                if (!StringUtils.isEmpty(info.getNote())) {
                    stringBuilder.append(",");
                    stringBuilder.append(activity.getString(R.string.note1));
                    stringBuilder.append(info.getNote());
                }
                break;
            // Unknown codes append nothing, so the row shows only the author name.
            default:
                break;
        }

        holder.content.setText(stringBuilder.toString());
        holder.time.setText(DateUtils.formatDate("HH:mm yyyy/MM/dd", info.getCreateTime()));
        // The first row is blue. The else branch resets the color because a recycled view may have
        // been the first row before.
        if (i == 0) {
            holder.content.setTextColor(activity.getResources().getColor(R.color.blue));
            holder.time.setTextColor(activity.getResources().getColor(R.color.blue));
        } else {
            holder.content.setTextColor(activity.getResources().getColor(R.color.content_text));
            holder.time.setTextColor(activity.getResources().getColor(R.color.content_text));
        }

        return view;
    }

    class CirculationViewHolder {
        RoundImageView headIcon;
        TextView content;
        TextView time;
        View line1;
        View line2;
    }
}
