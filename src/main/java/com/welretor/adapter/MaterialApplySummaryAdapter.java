/*
 * Shows material applications as rows of sequence number, status and linked material names. Rows
 * come from this class's own field, which the constructor also passes to BaseListAdapter. Each
 * bind reuses a recycled row through a holder kept in the view tag. The status uses two fields:
 * getStatus picks out the canceled case, and otherwise getApplyStatus is turned into text by
 * MaterialApply.getStatusText.
 */
package com.welretor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welretor.R;
import com.welretor.dao.MaterialApply;
import com.welretor.manager.MaterialManager;
import com.welretor.util.StringUtils;

import java.util.List;

/**
 * Lists material applications, showing sequence, status and linked material.
 */
public class MaterialApplySummaryAdapter extends BaseListAdapter<MaterialApply> {

    private Context context;

    private List<MaterialApply> applies;

    public MaterialApplySummaryAdapter(List<MaterialApply> materialApplies, Context ctx) {
        super(materialApplies);
        context = ctx;
        applies = materialApplies;
    }

    @Override
    public View getView(int index, View convertView, ViewGroup parent) {
        final MaterialApply apply = applies.get(index);
        // Set to null first, then assigned in exactly one branch, so it is never null when used
        // below.
        MaterialApplyHolder holder = null;
        if (convertView == null) {
            holder = new MaterialApplyHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.list_detail_material_apply_item, parent, false);
            holder.sequenceText = (TextView) convertView.findViewById(R.id.apply_bills_sequence);
            holder.statusText = (TextView) convertView.findViewById(R.id.status);
            holder.materialText = (TextView) convertView.findViewById(R.id.material);
            convertView.setTag(holder);
        } else {
            holder = (MaterialApplyHolder) convertView.getTag();
        }

        // A blank sequence, as judged by StringUtils.isBlank, shows the localized "none" text
        // instead of an empty field.
        holder.sequenceText.setText(StringUtils.isBlank(apply.getApplySequence()) ? context.getString(R.string.none) : apply.getApplySequence());

        // A status of -1 means canceled and is shown instead of the apply status.
        if (apply.getStatus() == -1) {
            holder.statusText.setText(R.string.status_material_canceled);
        } else {
            // The context is passed so getStatusText can return localized text for the apply
            // status.
            holder.statusText.setText(MaterialApply.getStatusText(apply.getApplyStatus(), context));
        }

        // Looked up on every bind. A blank name is shown as the "none" string.
        String relationName = MaterialManager.getInstance().getApplyMaterialNames(apply.getApplyId());
        holder.materialText.setText(StringUtils.isBlank(relationName) ? context.getString(R.string.none) : relationName);

        return convertView;
    }


    class MaterialApplyHolder {

        TextView sequenceText;

        TextView statusText;

        TextView materialText;

    }

}
