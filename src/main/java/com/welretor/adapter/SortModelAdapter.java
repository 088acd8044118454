/*
 * Backs a contact list. Each row shows a name with one span coloured blue, an avatar loaded from a
 * media URL or a default drawable, and message and call buttons. Each button first checks for a
 * phone number and shows a toast if there is none; otherwise it asks for confirmation in a dialog
 * and then opens the SMS composer or the dialer for that number. The contact list is replaced as a
 * whole through setSortModels, which redraws the rows.
 */
package com.welretor.adapter;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welretor.R;
import com.welretor.bean.SortModel;
import com.welretor.util.GlideUtil;
import com.welretor.util.StringUtils;
import com.welretor.view.RoundImageView;
import com.welretor.view.ToastHelper;
import com.welretor.view.dialog.ConfirmDialog;

import java.util.ArrayList;
import java.util.List;

public class SortModelAdapter extends BaseAdapter {

    /**
     * Empty until setSortModels is called, so the list shows no rows before then.
     */
    private List<SortModel> sortModels = new ArrayList<SortModel>();

    private Activity activity;

    public SortModelAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return sortModels.size();
    }

    @Override
    public Object getItem(int position) {
        return sortModels.get(position);
    }

    /**
     * The given list is used as is rather than copied, and the redraw makes the new rows appear.
     */
    public void setSortModels(List<SortModel> sortModels) {
        this.sortModels = sortModels;
        notifyDataSetChanged();
    }

    /**
     * Only non-null observers are passed on to the base class; a null one is dropped without any
     * call.
     */
    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        if (observer != null) {
            super.unregisterDataSetObserver(observer);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final SortModel sortModel = sortModels.get(position);
        ContactViewHolder holder;
        if (convertView == null) {
            holder = new ContactViewHolder();
            convertView = LayoutInflater.from(activity).inflate(R.layout
                            .list_mail_list_child_item,
                    parent,
                    false);
            holder.nameView =
                    (TextView) convertView.findViewById(R.id.name);
            holder.headIcon =
                    (RoundImageView) convertView.findViewById(R.id
                            .head_icon);
            holder.messageButton =
                    (ImageButton) convertView.findViewById(R.id.message);
            holder.phoneButton = (ImageButton) convertView.findViewById(R.id
                    .phone);
            convertView.setTag(holder);
        } else {
            holder = (ContactViewHolder) convertView.getTag();
        }

        // The blue span runs from getStart up to, but not including, getEnd. For example, the name
        // "Zhang Wei" with start 0 and end 5 colours "Zhang". SpannableString.setSpan throws
        // IndexOutOfBoundsException if the range falls outside the name.
        SpannableString spanString = new SpannableString(sortModel
                .getName());
        spanString.setSpan(new ForegroundColorSpan(activity.getResources()
                        .getColor(R.color.blue)),
                sortModel.getStart(),
                sortModel.getEnd(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.nameView.setText(spanString);
        // The stored image value is a key appended to a fixed base URL. The default avatar serves
        // as both placeholder and error image.
        if (!StringUtils.isEmpty(sortModel.getImage())) {
            String imageString = "https://media-bucket.example/" + sortModel
                    .getImage();
            GlideUtil.loadImageWithPlaceholder(activity, imageString, holder
                    .headIcon, R.drawable.avatar_default, R.drawable
                    .avatar_default);
        } else {
            // Set explicitly because a recycled row may still show the previous contact's avatar.
            holder.headIcon.setImageResource(R.drawable.avatar_default);
        }
        // Listeners are attached on every bind so they capture this row's contact, and they
        // replace any listener left on a recycled view.
        holder.messageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (StringUtils.isEmpty(sortModel.getPhone())) {
                    ToastHelper.showResourceToastDefault(activity, R.string
                            .not_found_phone_no);
                    return;
                }
                final ConfirmDialog dialog = new
                        ConfirmDialog(activity, R.style.listview_AlertDialog_style, new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirm(Object o) {
                        // An ACTION_SENDTO intent with a smsto: URI opens a message composer
                        // addressed to the number.
                        Uri uri = Uri.parse("smsto:" + sortModel.getPhone());
                        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                        activity.startActivity(intent);
                    }

                    @Override
                    public void onCancel() {
                    }
                });
                dialog.setTitle(R.string.dialog_tip_title);
                // The string resource is formatted with the name first and the phone number
                // second.
                dialog.setMessage(String.format(activity.getString(R.string.send_a_message), sortModel.getName(), sortModel
                        .getPhone()));
                dialog.show();
            }
        });
        holder.phoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (StringUtils.isEmpty(sortModel.getPhone())) {
                    ToastHelper.showResourceToastDefault(activity, R.string
                            .not_found_phone_no);
                    return;
                }
                final ConfirmDialog dialog = new
                        ConfirmDialog(activity, R.style.listview_AlertDialog_style, new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirm(Object o) {
                        // ACTION_DIAL opens the dialer with the number filled in but does not
                        // place the call.
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri
                                .parse
                                        ("tel:" + sortModel.getPhone()));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(intent);
                    }

                    @Override
                    public void onCancel() {
                    }
                });
                dialog.setTitle(R.string.dialog_tip_title);
                dialog.setMessage(String.format(activity.getString(R.string.making_a_call), sortModel.getName(), sortModel
                        .getPhone()));
                dialog.show();
            }
        });
        return convertView;
    }

    class ContactViewHolder {

        TextView nameView;

        RoundImageView headIcon;

        ImageButton messageButton;

        ImageButton phoneButton;
    }

}
