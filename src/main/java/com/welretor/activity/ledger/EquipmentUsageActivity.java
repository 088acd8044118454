/*
 * Shows the usable range and usage notes for one equipment type, chosen by the "equipment_type_id"
 * intent extra. onCreate reads that id, sets up the title bar and then fills four text views from
 * three lookups keyed by the id. Two of the lookups also take the company code from
 * EwinApplication. Each lookup that returns null falls back to a fixed string resource, so no view
 * is left empty. onResume and onPause bracket the page for Umeng page statistics.
 */
package com.welretor.activity.ledger;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.welretor.EwinApplication;
import com.welretor.R;
import com.welretor.activity.common.BaseActivity;
import com.welretor.dao.EquipmentType;
import com.welretor.dao.EquipmentUsableRange;
import com.welretor.dao.EquipmentUsage;
import com.welretor.manager.EquipmentTypeManager;
import com.welretor.manager.EquipmentManager;
import com.welretor.util.PageNavigator;
import com.welretor.view.CommonTitleView;
import com.umeng.analytics.MobclickAgent;

import java.util.Locale;

/**
 * Equipment Usage and Range Info
 * 设备适用范围和使用说明
 */
public class EquipmentUsageActivity extends BaseActivity {

    /**
     * Read once in onCreate. It is 0 when the launching intent has no "equipment_type_id" extra,
     * and that 0 is then passed to every lookup in bindUsageInfo.
     */
    private long equipmentTypeId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_equipment_usage);

        Intent intent = getIntent();
        equipmentTypeId = intent.getLongExtra("equipment_type_id", 0);

        // Both helpers look up views in the inflated layout, so they must run after
        // setContentView.
        initTitleBar();
        bindUsageInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 友盟页面统计开始
        MobclickAgent.onPageStart(EquipmentUsageActivity.class.getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        // 友盟页面统计结束
        MobclickAgent.onPageEnd(EquipmentUsageActivity.class.getSimpleName());
    }

    private void initTitleBar() {
        CommonTitleView titleView = (CommonTitleView) findViewById(R.id.title);
        titleView.setTitleText(R.string.application_range_usage);
        titleView.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PageNavigator.finishActivitySlide(EquipmentUsageActivity.this);
            }
        });
    }

    private void bindUsageInfo() {
        EquipmentType equipmentType = EquipmentTypeManager.getInstance().getEquipmentType(equipmentTypeId);
        EquipmentUsableRange usableRange = EquipmentManager.getInstance().getUsableRange(equipmentTypeId, EwinApplication.getCompanyCode());
        EquipmentUsage usage = EquipmentManager.getInstance().getUsage(equipmentTypeId, EwinApplication.getCompanyCode());

        // assign value
        TextView usageTitleView = (TextView) findViewById(R.id.usage_title);
        TextView usableRangeTitleView = (TextView) findViewById(R.id.usable_range_title);

        TextView usageView = (TextView) findViewById(R.id.usage);
        TextView usableRangeView = (TextView) findViewById(R.id.usable_range);

        // The equipment type name is put into both format strings, so a type named "Pump" would
        // appear in both the usage title and the range title.
        if (equipmentType != null) {
            usageTitleView.setText(String.format(Locale.CHINA,
                    getString(R.string.application_usage_format),
                    equipmentType.getEquipmentTypeName()));

            usableRangeTitleView.setText(String.format(Locale.CHINA,
                    getString(R.string.application_range_format),
                    equipmentType.getEquipmentTypeName()));
        } else {
            // When no type is found, the generic titles are used without a name.
            usageTitleView.setText(R.string.application_usage);
            usableRangeTitleView.setText(R.string.application_range);
        }

        // Range and usage are checked separately, so one can show its content while the other
        // shows the none string.
        if (usableRange != null) {
            usableRangeView.setText(usableRange.getContent());
        } else {
            usableRangeView.setText(R.string.none);
        }

        if (usage != null) {
            usageView.setText(usage.getContent());
        } else {
            usageView.setText(R.string.none);
        }

    }
}
