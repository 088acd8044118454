/*
 * Lists equipment templates with a name and a radio button, and ticks the template whose id
 * matches the selected one. The list is handed to the BaseListAdapter parent and also kept here.
 * setTemplates updates both and redraws, so the parent's items and the rows that getView binds
 * stay in step. Tapping a name opens the template's detail page, passing the template id.
 */
package com.welretor.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.welretor.R;
import com.welretor.activity.infoget.EquipmentTemplateDetailActivity;
import com.welretor.dao.EquipmentTemplate;
import com.welretor.util.PageNavigator;

import java.util.List;

public class EquipmentTemplateAdapter extends BaseListAdapter<EquipmentTemplate> {
    private Activity activity;
    private List<EquipmentTemplate> templates;
    private EquipmentTemplate selectedTemplate;

    public EquipmentTemplateAdapter(List<EquipmentTemplate> templates, Activity activity) {
        super(templates);
        this.activity = activity;
        this.templates = templates;
    }

    public void setSelectedTemplate(EquipmentTemplate selectedTemplate) {
        // This setter does not redraw, so the new tick shows only after the next
        // notifyDataSetChanged, for example from setTemplates.
        this.selectedTemplate = selectedTemplate;
    }

    public void setTemplates(List<EquipmentTemplate> templates) {
        this.templates = templates;
        setItems(templates);
        notifyDataSetChanged();
    }

    class ViewHolder {
        TextView nameView;
        RadioButton tickButton;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.list_select_inspection_line_item, parent, false);
            vh = new ViewHolder();
            vh.nameView = (TextView) convertView.findViewById(R.id.name);
            vh.tickButton = (RadioButton) convertView.findViewById(R.id.tick);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        final EquipmentTemplate template = templates.get(position);
        vh.nameView.setText(template.getTemplateName());
        vh.tickButton.setClickable(false);
        // Ids are compared as long values, so two equal ids held in separate Long objects still
        // match.
        if (selectedTemplate != null && selectedTemplate.getTemplateId().longValue() == template.getTemplateId().longValue()) {
            vh.tickButton.setChecked(true);
        } else {
            vh.tickButton.setChecked(false);
        }
        // A new listener is set on every bind, so a recycled row opens the template it now shows
        // rather than an earlier one.
        vh.nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, EquipmentTemplateDetailActivity.class);
                intent.putExtra("equipment_template_id", template.getTemplateId());
                PageNavigator.startActivitySlide(activity, intent);
            }
        });
        return convertView;
    }
}
