package com.welretor.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welretor.R;
import com.welretor.dao.MaterialApply;
import com.welretor.dao.MaterialReturn;
import com.welretor.dao.Reply;
import com.welretor.dao.User;
import com.welretor.manager.UserManager;
import com.welretor.util.DateUtils;
import com.welretor.util.StringUtils;
import com.welretor.util.UserUtils;
import com.welretor.view.RoundImageView;

import java.util.ArrayList;
import java.util.List;

public class MaterialReturnAdapter extends BaseReplyListAdapter {
    private Activity activity;
    private List<MaterialReturn> materialReturns = new ArrayList<MaterialReturn>();

    /**
     * A time in milliseconds. Zero or below turns the "new" divider off.
     */
    private long boundaryTime;//控制显示new标记的边界

    public void setBoundaryTime(long boundaryTime) {
        this.boundaryTime = boundaryTime;
    }

    public MaterialReturnAdapter(Activity activity, List<MaterialReturn> materialReturns) {
        this.activity = activity;
        this.materialReturns = materialReturns;

    }

    public List<MaterialReturn> getMaterialReturns() {
        return materialReturns;
    }

    public void setMaterialReturns(List<MaterialReturn> materialReturns) {
        // The list is passed to the base class first and then stored locally, because getCount,
        // getItem and getView read the local field.
        this.setItems(materialReturns);
        this.materialReturns = materialReturns;
        notifyDataSetChanged();
    }

    /**
     * Replaces, at the same index, any entry whose return id matches, so the list keeps its order.
     * It does not call notifyDataSetChanged, so the row redraws only on the next refresh of the
     * adapter.
     */
    public void updateItem(MaterialReturn materialReturn) {
        for (int i = 0; i < this.materialReturns.size(); i++) {
            MaterialReturn item = materialReturns.get(i);
            if (item.getReturnId() == materialReturn.getReturnId()) {
                materialReturns.remove(item);
                materialReturns.add(i, materialReturn);
            }
        }
    }

    @Override
    public int getCount() {
        return materialReturns.size();
    }

    @Override
    public Object getItem(int position) {
        return materialReturns.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids are not stable across changes to the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MaterialReturnViewHolder mViewHolder = null;
        MaterialReturn materialReturn = materialReturns.get(position);

        if (convertView == null) {
            mViewHolder = new MaterialReturnViewHolder();
            convertView = LayoutInflater.from(activity).inflate(
                    R.layout.list_material_return_item, parent,false);

            mViewHolder.iconView = (RoundImageView) convertView
                    .findViewById(R.id.icon);
            mViewHolder.creatorText = (TextView) convertView
                    .findViewById(R.id.creator);
            mViewHolder.createTimeText = (TextView) convertView
                    .findViewById(R.id.create_time);
            mViewHolder.statusText = (TextView) convertView
                    .findViewById(R.id.status);
            mViewHolder.recipientText = (TextView) convertView
                    .findViewById(R.id.recipient);
            mViewHolder.sequenceText = (TextView) convertView
                    .findViewById(R.id.apply_bills_sequence);
            mViewHolder.materialText = (TextView) convertView
                    .findViewById(R.id.material);
            mViewHolder.dayText = (TextView) convertView
                    .findViewById(R.id.day);
            mViewHolder.newTipView = convertView.findViewById(R.id.new_tip);
            mViewHolder.replyView = convertView.findViewById(R.id.reply_view);
            mViewHolder.participantTitle = (TextView) convertView.findViewById(R.id.mission_participant_title);
            mViewHolder.participant = (TextView) convertView.findViewById(R.id.mission_participant);
            mViewHolder.replyContent = (TextView) convertView.findViewById(R.id.reply_content);
            mViewHolder.replyTitle = (TextView) convertView.findViewById(R.id.reply_title);
            mViewHolder.participantsView = convertView.findViewById(R.id.participants_view);
            mViewHolder.replyListItemContainer = convertView.findViewById(R.id.reply_list_item_container);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (MaterialReturnViewHolder) convertView.getTag();
        }

        // The returner is looked up by returner id, and the recipient further down by creator id.
        // Both lookups go through the shared UserManager.
        User farmer = UserManager.getInstance().findUser(materialReturn.getReturnerId());

        UserUtils.loadAvatar(activity, mViewHolder.iconView, farmer);
        mViewHolder.creatorText.setText(UserUtils.getUserName(farmer,activity));

        // A null creation time shows the "none" string here. The day header below is hidden in the
        // same case.
        if (materialReturn.getCreateTime() == null){
            mViewHolder.createTimeText.setText(activity.getString(R.string.none));
        }else{
            mViewHolder.createTimeText.setText(DateUtils.formatShortTime(materialReturn.getCreateTime().getTime()));
        }

        // The status label comes from MaterialApply's mapping of returnStatus. It needs a non-null
        // returnStatus, because intValue() is called on it.
        mViewHolder.statusText.setText(MaterialApply.getStatusText(materialReturn.getReturnStatus().intValue(), activity));

        // Red is used when status is -1 or returnStatus is 3, 4 or 5. Any other combination uses
        // the normal content color, so a recycled row never keeps red.
        if (materialReturn.getStatus().intValue() == -1
                || materialReturn.getReturnStatus().intValue() == 3
                || materialReturn.getReturnStatus().intValue() == 4
                || materialReturn.getReturnStatus().intValue() == 5) {
            mViewHolder.statusText.setTextColor(activity.getResources()
                    .getColor(R.color.red));
        } else {
            mViewHolder.statusText.setTextColor(activity.getResources()
                    .getColor(R.color.content_text));
        }

        mViewHolder.sequenceText.setText(materialReturn.getReturnSequence());
        // When the material names are empty, the "none" string is shown in their place.
        mViewHolder.materialText.setText(StringUtils.isEmpty(materialReturn.getMaterialNames(activity)) ? activity.getResources().getString(R.string.none) : materialReturn.getMaterialNames(activity));

        User recipient = UserManager.getInstance().findUser(materialReturn.getCreatorId());

        mViewHolder.recipientText.setText(UserUtils.getUserName(recipient, activity));
        if (materialReturn.getCreateTime() != null) {
            mViewHolder.dayText.setText(DateUtils.formatDateWithWeekday(materialReturn.getCreateTime().getTime()));
        } else {
            mViewHolder.dayText.setText("");
        }
        // The header is hidden when this row's formatted date equals the previous row's. For
        // example, two returns on the same day: the first shows the header and the second hides
        // it. With no previous row, or a null time on either row, the header depends only on
        // whether this row has a time.
        if (position > 0 && materialReturns.get(position - 1).getCreateTime() != null&&materialReturn.getCreateTime() != null) {
            if (DateUtils.formatDateWithWeekday(materialReturns.get(position - 1).getCreateTime().getTime())
                    .equals(DateUtils.formatDateWithWeekday(materialReturn.getCreateTime().getTime()))) {
                mViewHolder.dayText.setVisibility(View.GONE);
            } else {
                mViewHolder.dayText.setVisibility(View.VISIBLE);
            }
        } else {
            if (materialReturn.getCreateTime() == null){
                mViewHolder.dayText.setVisibility(View.GONE);
            }else {
                mViewHolder.dayText.setVisibility(View.VISIBLE);
            }
        }
        // The divider appears on a row only when the row above was created after boundaryTime and
        // this row at or before it. For example, with a boundary of 1000, a previous time of 1500
        // and this row's time of 900, the divider shows. Position 0 never shows it.
        if (position > 0 && boundaryTime > 0) {
            MaterialReturn lastWork = materialReturns.get(position - 1);
            if (lastWork.getCreateTime() != null && lastWork.getCreateTime().getTime() > boundaryTime
                    && materialReturn.getCreateTime() != null && materialReturn.getCreateTime().getTime() <= boundaryTime) {
                mViewHolder.newTipView.setVisibility(View.VISIBLE);
            } else {
                mViewHolder.newTipView.setVisibility(View.GONE);
            }
        } else {
            mViewHolder.newTipView.setVisibility(View.GONE);
        }
        Reply lastReply = null;
        // The reply at index 0 is passed as the "last" reply. An empty or null reply list passes
        // null.
        if (materialReturn.getReplies() != null && materialReturn.getReplies().size() > 0) {
            lastReply = materialReturn.getReplies().get(0);
        }
        bindParticipants(activity, mViewHolder.replyListItemContainer,
                mViewHolder.replyView, mViewHolder.participantsView,
                mViewHolder.participant, mViewHolder.replyContent, mViewHolder.participantTitle, mViewHolder.replyTitle,
                materialReturn.getParticipantList(), materialReturn.getReplyCount(), lastReply);

        return convertView;
    }

    class MaterialReturnViewHolder extends BaseViewHolder {
        RoundImageView iconView;
        TextView creatorText, createTimeText, statusText, recipientText, sequenceText, materialText,dayText;
        View newTipView;
    }
}
