/*
 * Displays one equipment template: its name and a grid of its detail entries, for the id passed as
 * the "equipment_template_id" extra. onCreate requests that the screen close when the extra is
 * missing, which leaves the id at 0. It then sets the title and loads the template and its details
 * from EquipmentManager. The back button and the page-tracking calls work the same way as on the
 * other screens.
 */
package com.welretor.activity.infoget;

import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.welretor.R;
import com.welretor.activity.common.BaseActivity;
import com.welretor.adapter.EquipmentTemplateDetailAdapter;
import com.welretor.dao.EquipmentTemplate;
import com.welretor.dao.EquipmentTemplateDetail;
import com.welretor.manager.EquipmentManager;
import com.welretor.util.PageNavigator;
import com.welretor.view.CommonTitleView;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class EquipmentTemplateDetailActivity extends BaseActivity {

    private long templateId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_equipment_template_detail);
        templateId = getIntent().getLongExtra("equipment_template_id", 0);
        // Finishing does not end onCreate, so initTitle and loadTemplate still run with id 0
        // before the activity closes.
        if (templateId == 0) {
            PageNavigator.finishActivitySlide(this);
        }
        initTitle();
        loadTemplate();

    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(EquipmentTemplateDetailActivity.class.getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(EquipmentTemplateDetailActivity.class.getSimpleName());
    }

    private void initTitle() {
        CommonTitleView titleView = (CommonTitleView) findViewById(R.id.title);
        titleView.setTitleText(R.string.equipment_template_detail);
        titleView.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PageNavigator.finishActivitySlide(EquipmentTemplateDetailActivity.this);
            }
        });

    }

    private void loadTemplate() {
        // The template can be null. The grid is still filled from the detail list, but the name is
        // set only when the template is found.
        EquipmentTemplate template = EquipmentManager.getInstance().getTemplate(templateId);
        List<EquipmentTemplateDetail> equipmentTypes = EquipmentManager.getInstance().listTemplateDetails(templateId);
        TextView templateName = (TextView) findViewById(R.id.template_name);
        GridView equipmentTypeView = (GridView) findViewById(R.id.equipment_type_list);
        EquipmentTemplateDetailAdapter adapter = new EquipmentTemplateDetailAdapter(equipmentTypes, getApplicationContext());
        equipmentTypeView.setAdapter(adapter);
        if (template != null) {
            templateName.setText(template.getTemplateName());
        }
    }
}
