/*
 * Shows the phenomenon, cause and solution of one EquipmentFaq passed in the launching Intent
 * under "equipment_faq", with a title bar whose left button closes the page with a slide
 * transition. onCreate needs that extra before any view is filled; without it, the page shows an
 * error toast and closes.
 */
package com.welretor.activity.malfunction;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.welretor.R;
import com.welretor.activity.common.BaseActivity;
import com.welretor.dao.EquipmentFaq;
import com.welretor.util.PageNavigator;
import com.welretor.view.CommonTitleView;
import com.welretor.view.ToastHelper;
import com.umeng.analytics.MobclickAgent;

public class EquipmentFaqInfoActivity extends BaseActivity {

    private EquipmentFaq faq;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_equipment_faq_info);
        faq = (EquipmentFaq) getIntent().getSerializableExtra("equipment_faq");
        // The return after finishing keeps initTitleBar and showFaqDetails from running, since
        // showFaqDetails reads faq directly.
        if (null == faq) {
            ToastHelper.showResourceToastDefault(getApplicationContext(),
                    R.string.query_data_error);
            PageNavigator.finishActivitySlide(this);
            return;
        }
        initTitleBar();
        showFaqDetails();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Umeng page timing: onPageStart here pairs with onPageEnd in onPause under the same class
        // name.
        MobclickAgent.onPageStart(EquipmentFaqInfoActivity.class.getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(EquipmentFaqInfoActivity.class.getSimpleName());
    }


    private void initTitleBar() {
        CommonTitleView titleView = (CommonTitleView) findViewById(R.id.title);
        titleView.setTitleText(R.string.equipment_faq_info);
        titleView.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PageNavigator.finishActivitySlide(EquipmentFaqInfoActivity.this);
            }
        });
    }

    private void showFaqDetails() {
        // Maps the three FAQ fields one to one onto the layout's text views.
        TextView description = (TextView) findViewById(R.id.phenomenon);
        TextView reason = (TextView) findViewById(R.id.cause);
        TextView solution = (TextView) findViewById(R.id.solution);
        description.setText(faq.getPhenomenon());
        reason.setText(faq.getCause());
        solution.setText(faq.getSolution());
    }
}
