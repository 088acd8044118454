/*
 * Holds cached reply and participant view references, letting reused list rows skip repeated
 * lookups.
 */
package com.welretor.adapter;

import android.view.View;
import android.widget.TextView;

public class BaseViewHolder {
    TextView replyTitle;
    TextView replyContent;
    TextView participant;
    TextView participantTitle;
    View replyView;
    View participantsView;
    View replyListItemContainer;
}
