/*
 * Shows the current user's departments from UserManager as a multi-select list and hands the
 * adapter the departments from the selected_apartment extra as the previous selection. Ticks and
 * unticks reported by the adapter's listener are kept in selectedDepartments. Done returns that
 * list as the departments extra with RESULT_OK, while the back button leaves without setting a
 * result.
 */
package com.welretor.activity.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.welretor.R;
import com.welretor.adapter.DepartmentMultiSelectAdapter;
import com.welretor.dao.Department;
import com.welretor.manager.UserManager;
import com.welretor.util.PageNavigator;
import com.welretor.view.CommonTitleView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class SelectDepartmentActivity extends BaseActivity {

    /**
     * 选中的部门
     */
    private ArrayList<Department> selectedDepartments;
    /**
     * 之前选中的部门
     */
    private ArrayList<Department> lastDepartments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_department);
        // Starts empty whatever the extra holds; it changes only through the adapter's listener
        // calls.
        selectedDepartments = new ArrayList<>();
        // Unchecked cast; null when the caller sends no selected_apartment extra, and passed to
        // the adapter as is.
        lastDepartments = (ArrayList<Department>) getIntent().getSerializableExtra("selected_apartment");
        setupTitle();
        setupList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(SelectDepartmentActivity.class.getSimpleName()); // 统计页面
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(SelectDepartmentActivity.class.getSimpleName());
    }

    private void setupTitle() {
        CommonTitleView title = (CommonTitleView) findViewById(R.id.title);
        title.setTitleText(R.string.select_department);
        title.setLeftOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PageNavigator.finishActivitySlide(SelectDepartmentActivity.this);
            }
        });

        title.setRightText(R.string.done);
        title.setRightOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The list is returned even when empty, so done always reports RESULT_OK.
                Intent iiintent = new Intent();
                iiintent.putExtra("departments", selectedDepartments);
                setResult(RESULT_OK, iiintent);
                PageNavigator.finishActivitySlide(SelectDepartmentActivity.this);
            }
        });
    }

    private void setupList() {
        List<Department> departments = UserManager.getInstance().getCurrentDepartments();
        ListView list = (ListView) findViewById(R.id.department_list);
        DepartmentMultiSelectAdapter adapter = new DepartmentMultiSelectAdapter(departments, getApplication());
        adapter.setListener(new DepartmentMultiSelectAdapter.DepartmentSelectionListener() {

            @Override
            public void onDepartmentSelected(Department department) {
                // contains goes by Department.equals, which keeps a department from being listed
                // twice when it is selected again.
                if (!selectedDepartments.contains(department)) {
                    selectedDepartments.add(department);
                }
            }

            @Override
            public void onDepartmentDeselected(Department department) {
                // Removing a department that is not in the list changes nothing.
                selectedDepartments.remove(department);
            }
        });
        // The listener is registered before the previous selection is handed over, and the adapter
        // is attached to the ListView after both.
        adapter.setSelectedDepartments(lastDepartments);
        list.setAdapter(adapter);
        // An empty listener: a row click has no effect of its own here.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
    }
}
