package com.welretor.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welretor.R;
import com.welretor.bean.MissionParticipant;
import com.welretor.dao.User;
import com.welretor.util.UserUtils;

import java.util.List;

public class MissionParticipantAdapter extends BaseAdapter {
    private Activity activity;
    private List<MissionParticipant> participants;

    /**
     * Three view types make the list recycle each kind of cell only into cells of the same kind,
     * so the holders in their tags always match their layouts.
     */
    private final int viewTypeCount = 3;
    private final int typeParticipant = 0;
    private final int typeAdd = 1;
    private final int typeMinus = 2;

    private boolean editable = false;
    private boolean deletable = false;

    public MissionParticipantAdapter(List<MissionParticipant> mParticipants, Activity activity) {
        this.activity = activity;
        participants = mParticipants;
    }

    public void removeParticipant(MissionParticipant participant) {
        // An empty or null list is skipped. Otherwise List.remove drops the first equal
        // participant, if there is one.
        if (participants != null && participants.size() > 0) {
            participants.remove(participant);
            notifyDataSetChanged();
        }
    }

    public void addParticipant(MissionParticipant participant) {
        participants.add(participant);
        notifyDataSetChanged();
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
        notifyDataSetChanged();
    }

    public void setDeletable(boolean deletable) {
        this.deletable = deletable;
        notifyDataSetChanged();
    }

    public boolean isEditable() {
        return editable;
    }

    @Override
    public int getCount() {
        // The two extra cells are the add and minus controls after the participants.
        return participants.size() + 2;
    }

    @Override
    public Object getItem(int position) {
        // Indexes participants directly, so it is valid only for participant positions, not for
        // the two control cells.
        return participants.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return viewTypeCount;
    }

    @Override
    public int getItemViewType(int position) {
        if (position < participants.size()) {
            return typeParticipant;
        } else if (position == participants.size()) {
            return typeAdd;
        } else {
            return typeMinus;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MissionParticipantViewHolder viewHolder = null;
        int type = getItemViewType(position);

        if (convertView == null) {
            viewHolder = new MissionParticipantViewHolder();
            if (type == typeParticipant) {
                convertView = LayoutInflater.from(activity).inflate(
                        R.layout.grid_mission_participant_item, parent,false);
                viewHolder.nameText = (TextView) convertView.findViewById(R.id.user_name);
                viewHolder.iconView = (ImageView) convertView.findViewById(R.id.user_icon);
                viewHolder.deleteIconView = (ImageView) convertView.findViewById(R.id.delete_icon);
                convertView.setTag(viewHolder);
            } else if (type == typeAdd) {
                // The add cell gets no holder in its tag. Nothing below reads a holder for this
                // type.
                convertView = LayoutInflater.from(activity).inflate(
                        R.layout.grid_mission_participant_add_item, parent,false);
            } else {
                convertView = LayoutInflater.from(activity).inflate(
                        R.layout.grid_mission_participant_minus_item, parent,false);
                viewHolder.minusView = convertView.findViewById(R.id.delete);
                convertView.setTag(viewHolder);
            }
        } else {
            viewHolder = (MissionParticipantViewHolder) convertView.getTag();
        }

        if (type == typeParticipant) {
            MissionParticipant participant = participants.get(position);
            User user = participant.getUser();

            UserUtils.loadAvatar(activity, viewHolder.iconView, user);

            viewHolder.nameText.setText(UserUtils.getUserName(user,activity));
            // Participants marked original never show the delete icon. Others show it only while
            // the adapter is editable.
            if (participant.isOriginal() || !editable) {
                viewHolder.deleteIconView.setVisibility(View.GONE);
            } else {
                viewHolder.deleteIconView.setVisibility(View.VISIBLE);
            }
        }
        // The minus view is shown only while deletable is true, including on a recycled minus cell.
        if (type == typeMinus) {
            viewHolder.minusView.setVisibility(deletable ? View.VISIBLE : View.GONE);
        }
        return convertView;
    }

    class MissionParticipantViewHolder {
        TextView nameText;
        ImageView iconView, deleteIconView;
        View minusView;

    }
}
