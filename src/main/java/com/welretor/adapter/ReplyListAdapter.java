/*
 * Shows replies as single text rows, with each row's text built from its reply by a helper, and
 * lets callers remove a reply and refresh the list.
 */
package com.welretor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welretor.R;
import com.welretor.dao.Reply;
import com.welretor.util.ProgressDialogUtil;
import com.welretor.util.ReplyHelper;

import java.util.List;

public class ReplyListAdapter extends BaseListAdapter<Reply> {
    private Context context;
    /**
     * Created once in the constructor from the adapter's context.
     */
    protected ProgressDialogUtil progressDialog;
    private List<Reply> replies;

    class ReplyListHolder {
        TextView contentText;

        ReplyListHolder() {
        }
    }

    public ReplyListAdapter(List<Reply> list, Context context) {
        super(list);
        this.context = context;
        this.replies = list;
        this.progressDialog = new ProgressDialogUtil(context);
    }

    /**
     * Removes the reply by equals from the list given to the constructor and rebinds. A null list
     * makes this do nothing. A reply not in the list leaves the list unchanged but still triggers
     * a rebind.
     */
    public void removeReply(Reply reply) {
        if (this.replies != null) {
            this.replies.remove(reply);
            notifyDataSetChanged();
        }
    }

    public View getView(int i, View view, ViewGroup viewGroup) {
        ReplyListHolder replyListHolder;
        final Reply reply = this.replies.get(i);
        if (view == null) {
            replyListHolder = new ReplyListHolder();
            view = LayoutInflater.from(this.context).inflate(R.layout.list_detail_reply_item, viewGroup, false);
            replyListHolder.contentText = (TextView) view.findViewById(R.id.reply_content);
            view.setTag(replyListHolder);
        } else {
            replyListHolder = (ReplyListHolder) view.getTag();
        }
        // The text is rebuilt on every bind, so a recycled row always shows its current reply.
        replyListHolder.contentText.setText(ReplyHelper.buildReplyText(this.context, reply));
        return view;
    }
}
