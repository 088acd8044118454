/*
 * Shows work tasks as list rows with the sender's avatar and name, executors, deadline, title,
 * content that folds when long, pictures and attachments. Participant and reply info is drawn by
 * the inherited bindParticipants. The adapter keeps its own task list, which getView reads by
 * position, and the setters, moveToTop and updateTask change that list before redrawing. Rows also
 * carry a day header, shown only when the day differs from the row above, and a marker on the
 * first task at or before lastReadTime that follows a newer one.
 */
package com.welretor.adapter;

import android.app.Activity;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welretor.R;
import com.welretor.dao.Attachment;
import com.welretor.dao.Picture;
import com.welretor.dao.User;
import com.welretor.dao.WorkTask;
import com.welretor.manager.UserManager;
import com.welretor.util.DateUtils;
import com.welretor.util.StringUtils;
import com.welretor.util.UserUtils;
import com.welretor.view.NoScrollGridView;
import com.welretor.view.RoundImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class WorkTaskAdapter extends BaseReplyListAdapter {
    private Activity activity;
    private List<WorkTask> tasks;

    private long lastReadTime;

    /**
     * Passes the list to the superclass and keeps the same instance, so both read the same tasks.
     */
    public void setTasks(List<WorkTask> tasks) {
        super.setItems(tasks);
        this.tasks = tasks;
        notifyDataSetChanged();
    }

    /**
     * Only stores the value. The marker rows are not redrawn until refresh or another change calls
     * notifyDataSetChanged.
     */
    public void setLastReadTime(long lastReadTime) {
        this.lastReadTime = lastReadTime;
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    public List<WorkTask> getTasks() {
        return tasks;
    }

    public WorkTaskAdapter(Activity activity, List<WorkTask> tasks) {
        super(tasks);
        this.activity = activity;
        this.tasks = tasks;
    }

    public void moveToTop(WorkTask task) {
        // remove uses equals and does nothing when the task is absent, so a task not in the list
        // is still inserted at the top and the list grows by one.
        this.tasks.remove(task);
        this.tasks.add(0, task);
        notifyDataSetChanged();
    }

    public void updateTask(WorkTask task) {
        // Replaces the first task equal to the given one at its own index, keeping its position. A
        // null or empty list, or no match, leaves everything unchanged and triggers no redraw.
        if (tasks != null && tasks.size() > 0) {
            for (int i = 0; i < tasks.size(); i++) {
                if (task.equals(tasks.get(i))) {
                    tasks.remove(i);
                    tasks.add(i, task);
                    notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final WorkTask task = tasks.get(position);

        final WorkTaskHolder holder;
        // Inflates and looks up the children only for a new row. The reply and participant fields
        // are inherited from BaseViewHolder and are filled here along with the others.
        if (convertView == null) {
            holder = new WorkTaskHolder();
            convertView = LayoutInflater.from(activity).inflate(R.layout.list_work_task_item, parent, false);
            holder.sender = (TextView) convertView.findViewById(R.id.sender);
            holder.executor = (TextView) convertView.findViewById(R.id.executor);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.content = (TextView) convertView.findViewById(R.id.content);
            holder.contentPreview = (TextView) convertView.findViewById(R.id.content1);
            holder.avatar = (RoundImageView) convertView.findViewById(R.id.image);
            holder.pictureGrid = (NoScrollGridView) convertView.findViewById(R.id.locale_picture_grid);
            holder.pictureLayout = (RelativeLayout) convertView.findViewById(R.id.picture);
            holder.moreButton = (TextView) convertView.findViewById(R.id.more);
            holder.attachmentLayout = (RelativeLayout) convertView.findViewById(R.id.attachment);
            holder.attachmentGrid = (NoScrollGridView) convertView.findViewById(R.id.attachment_grid);
            holder.cutoffTime = (TextView) convertView.findViewById(R.id.cutoff_time);
            holder.workSequence = (TextView) convertView.findViewById(R.id.work_sequence);
            holder.day = (TextView) convertView.findViewById(R.id.day);
            holder.newTip = convertView.findViewById(R.id.new_tip);

            holder.replyView = convertView.findViewById(R.id.reply_view);
            holder.participantTitle = (TextView) convertView.findViewById(R.id.mission_participant_title);
            holder.participant = (TextView) convertView.findViewById(R.id.mission_participant);
            holder.replyContent = (TextView) convertView.findViewById(R.id.reply_content);
            holder.replyTitle = (TextView) convertView.findViewById(R.id.reply_title);

            holder.participantsView = convertView.findViewById(R.id.participants_view);
            holder.replyListItemContainer = convertView.findViewById(R.id.reply_list_item_container);

            convertView.setTag(holder);
        } else {
            holder = (WorkTaskHolder) convertView.getTag();
        }

        // The avatar and the sender name come from the user that the shared user manager finds for
        // the creator id.
        User user = UserManager.getInstance().findUser(task.getCreator());
        UserUtils.loadAvatar(activity, holder.avatar, user);

        holder.sender.setText(UserUtils.getUserName(user, activity));
        holder.time.setText(DateUtils.formatShortTime(task.getCreateTime()));
        holder.executor.setText(UserUtils.getUserNamesFromIds(task.getExecutorIds(), 2, activity));
        // The deadline is inserted into a format string resource using the China locale.
        holder.cutoffTime.setText(String.format(Locale.CHINA, activity.getString(R.string.cutoff_time_format), DateUtils.formatShortTime(task.getCompletionTime())));
        holder.title.setText(task.getTitle());
        holder.workSequence.setText(StringUtils.isEmpty(task.getWorkSequence()) ? activity.getResources().getString(R.string.none) : task.getWorkSequence());
        holder.content.setText(task.getContent());

        holder.contentPreview.setText(task.getContent());
        // Content over 100 characters starts folded, with the preview shown and the more button
        // reading the all-content text. Shorter content shows in full and hides the button.
        // getContent must not return null here.
        if (task.getContent().length() > 100) {
            holder.contentPreview.setVisibility(View.VISIBLE);
            holder.content.setVisibility(View.GONE);
            holder.moreButton.setVisibility(View.VISIBLE);
            holder.moreButton.setText(R.string.all_content);
        } else {
            holder.contentPreview.setVisibility(View.GONE);
            holder.content.setVisibility(View.VISIBLE);
            holder.moreButton.setVisibility(View.GONE);
        }
        holder.moreButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        // A new listener replaces the old one on each bind. It reads the button's current text to
        // tell the folded state from the unfolded one, then swaps the two content views and the
        // button text.
        holder.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.moreButton.getText().toString().equals(activity.getString(R.string.all_content))) {
                    holder.contentPreview.setVisibility(View.GONE);
                    holder.content.setVisibility(View.VISIBLE);
                    holder.moreButton.setText(R.string.content_hide);
                } else {
                    holder.contentPreview.setVisibility(View.VISIBLE);
                    holder.content.setVisibility(View.GONE);
                    holder.moreButton.setText(R.string.all_content);
                }

            }
        });
        holder.day.setText(DateUtils.formatDateWithWeekday(task.getCreateTime()));
        // The day header is hidden when the task above formats to the same day, so a run of
        // same-day tasks shows it once. For example, if the tasks at positions 0 and 1 share a
        // day, only position 0 shows it.
        if (position > 0) {
            if (DateUtils.formatDateWithWeekday(tasks.get(position - 1).getCreateTime()).equals(DateUtils.formatDateWithWeekday(task.getCreateTime()))) {
                holder.day.setVisibility(View.GONE);
            } else {
                holder.day.setVisibility(View.VISIBLE);
            }
        } else {
            holder.day.setVisibility(View.VISIBLE);
        }

        // Marks the boundary between tasks created after and before the last read time
        if(position > 0) {
            WorkTask nextTask = tasks.get(position - 1);
            // nextTask is the task above this one. The marker shows only where that task is newer
            // than lastReadTime and this one is not: with lastReadTime 1000, a task above at 1200
            // and this one at 900 show it, while 1200 above and 1100 here do not. A null create
            // time on either side hides it.
            if (nextTask.getCreateTime() != null && nextTask.getCreateTime() > lastReadTime
                    && task.getCreateTime() != null && task.getCreateTime() <= lastReadTime) {
                holder.newTip.setVisibility(View.VISIBLE);
            } else {
                holder.newTip.setVisibility(View.GONE);
            }
        } else {
            holder.newTip.setVisibility(View.GONE);
        }

        bindPictures(task, holder);
        bindAttachments(task, holder);
        // Along with the reply count, only the first reply is passed, or null when there are no
        // replies.
        bindParticipants(activity, holder.replyListItemContainer, holder.replyView,
                holder.participantsView, holder.participant, holder.replyContent, holder.participantTitle, holder.replyTitle,
                task.getParticipants(), task.getReplyCount(), task.getReplies() == null || task.getReplies().size() <= 0 ? null : task.getReplies().get(0));

        return convertView;
    }

    private void bindPictures(WorkTask task, WorkTaskHolder holder) {
        List<Picture> pictures = task.getWorkTaskImagesList();
        if (pictures == null || pictures.size() == 0) {
            holder.pictureLayout.setVisibility(View.GONE);
        } else {
            holder.pictureLayout.setVisibility(View.VISIBLE);
            // The grid is disabled and made unclickable and unfocusable, so it takes no taps or
            // focus of its own.
            holder.pictureGrid.setEnabled(false);
            holder.pictureGrid.setClickable(false);
            holder.pictureGrid.setFocusable(false);
            holder.pictureGrid.setPressed(false);
            List<String> urls = new ArrayList<String>();
            for (Picture picture : pictures) {
                // Only the preview URLs go to the grid, through a new adapter built on every bind.
                urls.add(picture.getPreviewUrl());
            }
            PictureViewGridAdapter adapter = new PictureViewGridAdapter(activity);
            adapter.setPictures(urls);
            holder.pictureGrid.setAdapter(adapter);
        }
    }

    private void bindAttachments(WorkTask task, WorkTaskHolder holder) {
        List<Attachment> attachments = task.getWorkTaskAttachmentList();
        if (attachments == null || attachments.size() == 0) {
            holder.attachmentLayout.setVisibility(View.GONE);
        } else {
            holder.attachmentGrid.setEnabled(false);
            holder.attachmentGrid.setClickable(false);
            holder.attachmentGrid.setFocusable(false);
            holder.attachmentGrid.setPressed(false);

            holder.attachmentLayout.setVisibility(View.VISIBLE);
            AttachmentAdapter attachmentsAdapter = new AttachmentAdapter(task.getAttachmentList(), activity);
            // Attachments shown in the row do not open when tapped.
            attachmentsAdapter.setOpenOnClick(false);
            holder.attachmentGrid.setAdapter(attachmentsAdapter);
        }
    }

    /**
     * Extends BaseViewHolder, which supplies the reply and participant view fields assigned in
     * getView.
     */
    class WorkTaskHolder extends BaseViewHolder {
        TextView sender;
        TextView time;
        TextView title;
        TextView content;
        TextView contentPreview;
        TextView moreButton;
        TextView cutoffTime;
        TextView workSequence;
        TextView day;
        TextView executor;
        RoundImageView avatar;
        View spacer;
        View newTip;

        NoScrollGridView attachmentGrid;
        NoScrollGridView pictureGrid;

        RelativeLayout pictureLayout;
        RelativeLayout attachmentLayout;
    }
}
