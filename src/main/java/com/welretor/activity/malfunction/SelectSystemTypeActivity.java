/*
 * Lets the user pick an equipment system type in one grid and one of its sub-system types in a
 * second grid, and returns both under "system_type" and "sub_system_type" when Done is tapped.
 * Initial choices come from "system_id" and "sub_system_id", where 0 means none. loadSystemTypes
 * fills the first grid and preselects either the matching type or the first one. Each system
 * choice, whether initial or tapped, calls loadSubSystemTypes, which rebuilds the sub-system
 * adapter and preselects either the type with subSystemId or the first one.
 */
package com.welretor.activity.malfunction;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.welretor.R;
import com.welretor.activity.common.BaseActivity;
import com.welretor.adapter.SelectEquipmentSubSystemTypeAdapter;
import com.welretor.adapter.SelectEquipmentSystemTypeAdapter;
import com.welretor.dao.EquipmentSubSystemType;
import com.welretor.dao.EquipmentSystemType;
import com.welretor.manager.EquipmentTypeManager;
import com.welretor.util.PageNavigator;
import com.welretor.view.CommonTitleView;
import com.welretor.view.NoScrollGridView;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 系统类型选取界面
 */
public class SelectSystemTypeActivity extends BaseActivity {

    private NoScrollGridView systemTypeGrid;// 系统类型GRID
    private GridView subSystemGrid;// 子系统GRID

    private SelectEquipmentSystemTypeAdapter systemTypeAdapter;// 系统类型adapter
    private SelectEquipmentSubSystemTypeAdapter subSystemTypeAdapter;// 子系统adapter

    /**
     * Defaults to 0 when the extra is absent, which selects the first system type instead of a
     * matching one.
     */
    private long systemId;// 系统id
    /**
     * Passed on every sub-system reload, including after taps. Switching to a system whose list
     * lacks this id therefore leaves no sub-system selected, while 0 selects the first one.
     */
    private long subSystemId;// 子系统id

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置选取视图
        setContentView(R.layout.activity_select_system_type);
        systemId = getIntent().getLongExtra("system_id", 0);
        subSystemId = getIntent().getLongExtra("sub_system_id", 0);
        initTitleBar();
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(SelectSystemTypeActivity.class.getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(SelectSystemTypeActivity.class.getSimpleName());
    }

    /**
     * 初始化标题栏
     */
    private void initTitleBar() {
        CommonTitleView titleView = (CommonTitleView) findViewById(R.id.title);
        titleView.setTitleText(R.string.please_select_equipment_system_type);
        titleView.setRightText(R.string.done);
        titleView.setLeftOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PageNavigator.finishActivitySlide(SelectSystemTypeActivity.this);
            }
        });
        // 点击完成后，返回选取结果
        titleView.setRightOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                EquipmentSystemType systemType = systemTypeAdapter.getSelectedType();
                // The null check covers the case where no system was ever selected, so
                // loadSubSystemTypes never ran.
                EquipmentSubSystemType subSystemType = subSystemTypeAdapter == null ? null : subSystemTypeAdapter.getSelectedType();

                Intent data = new Intent();
                data.putExtra("system_type", systemType);
                data.putExtra("sub_system_type", subSystemType);
                setResult(RESULT_OK, data);
                PageNavigator.finishActivitySlide(SelectSystemTypeActivity.this);
            }
        });
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        systemTypeGrid = (NoScrollGridView) findViewById(R.id.grid_system_type);
        subSystemGrid = (GridView) findViewById(R.id.grid_sub_system);

        // 初始化加载系统类型
        loadSystemTypes();
    }

    /**
     * 加载系统类型
     */
    private void loadSystemTypes() {
        // The adapter is created even for a null or empty list, so the Done handler can always
        // query it.
        List<EquipmentSystemType> types = EquipmentTypeManager.getInstance().getAllEquipmentSystemTypes();
        systemTypeAdapter = new SelectEquipmentSystemTypeAdapter(getApplicationContext());
        systemTypeAdapter.setTypes(types);
        systemTypeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                EquipmentSystemType systemType = (EquipmentSystemType) systemTypeAdapter.getItem(position);
                systemTypeAdapter.setSelectedType(systemType);
                // 系统类型改变后，需要重新加载对应的子系统类型
                loadSubSystemTypes(systemType.getSystemTypeId(), subSystemId);
            }
        });

        systemTypeGrid.setAdapter(systemTypeAdapter);

        // With no system types, subSystemTypeAdapter is never created, and tapping Done returns a
        // null sub system type.
        if (types != null && types.size() > 0) {
            // 有系统id
            if (systemId != 0) {
                // If systemId matches no type, nothing is selected and the sub-system grid stays
                // without an adapter. The break stops at the first match.
                for (EquipmentSystemType systemType : types) {
                    if (systemType.getSystemTypeId() == systemId) {
                        systemTypeAdapter.setSelectedType(systemType);
                        loadSubSystemTypes(systemType.getSystemTypeId(), subSystemId);
                        break;
                    }
                }
            }
            // 没有系统id
            else {
                // With no system id, the first type is chosen. For example, with types [A, B] and
                // systemId 0, A is selected and A's sub-systems are loaded.
                systemTypeAdapter.setSelectedType(types.get(0));
                loadSubSystemTypes(types.get(0).getSystemTypeId(), subSystemId);
            }
        }
    }

    /**
     * 加载子系统类型
     * 
     * @param systemTypeId 系统类型id
     * @param subSystemId 需要选中的子系统id
     */
    private void loadSubSystemTypes(long systemTypeId, long subSystemId) {
        List<EquipmentSubSystemType> subSystemTypes = EquipmentTypeManager.getInstance().getEquipmentSubSystemTypes(systemTypeId);
        // Each call creates a new adapter, dropping the previous grid's selection. The click
        // listener reads the field, so it always works on the current adapter.
        subSystemTypeAdapter = new SelectEquipmentSubSystemTypeAdapter(getApplicationContext());
        subSystemTypeAdapter.setTypes(subSystemTypes);
        subSystemGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                EquipmentSubSystemType subSystemType = (EquipmentSubSystemType) subSystemTypeAdapter.getItem(position);
                subSystemTypeAdapter.setSelectedType(subSystemType);
            }
        });
        subSystemGrid.setAdapter(subSystemTypeAdapter);

        if (subSystemTypes != null && subSystemTypes.size() > 0) {
            // 有子系统id
            if (subSystemId != 0) {
                // Selects the sub-system whose id equals subSystemId. For example, id 7 is
                // selected only if this system's list contains a type with id 7.
                for (EquipmentSubSystemType subsystemType : subSystemTypes) {
                    if (subsystemType.getSubSystemTypeId() == subSystemId) {
                        subSystemTypeAdapter.setSelectedType(subsystemType);
                    }
                }
            }
            // 没有子系统id
            else {
                // With no sub-system id, the first sub-system of the chosen system is selected.
                subSystemTypeAdapter.setSelectedType(subSystemTypes.get(0));
            }
        }
    }

}
