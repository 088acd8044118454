package com.welretor.adapter;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welretor.bean.MissionParticipant;
import com.welretor.dao.Reply;
import com.welretor.util.ReplyHelper;

import java.util.List;

/**
 * List adapter base whose count and items come from a single list. With the no-argument
 * constructor, setItems must run before getCount.
 */
public abstract class BaseReplyListAdapter<T> extends BaseAdapter {
    private List<T> items;

    protected BaseReplyListAdapter() {
    }

    public void setItems(List<T> items) {
        this.items = items;
    }

    public BaseReplyListAdapter(List<T> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        // Throws if items was never set.
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Passes straight through to ReplyHelper so that subclasses share a single way to fill the
     * reply and participant section.
     */
    protected void bindParticipants(Context context, View replyListItemContainer, View replyView,
                                    View participantsView,
                                    TextView participant, TextView replyContent, TextView participantTitle, TextView replyTitle,
                                    List<MissionParticipant> participants, int replyCount, final Reply reply) {
        ReplyHelper.showReplySection(context, replyListItemContainer, replyView,
                participantsView, participant, replyContent,
                participantTitle, replyTitle, participants, replyCount, reply);
    }
}
