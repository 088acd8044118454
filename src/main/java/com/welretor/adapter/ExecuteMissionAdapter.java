/*
 * Shows a mixed list of mission execution rows in a RecyclerView: equipment rows (type 0), a
 * location summary panel (type 2), location rows (type 3) and menu header rows (type 4), each with
 * a layout and binding chosen by the item's type field. The adapter keeps the list the caller
 * passed in and changes it in place: addItem either replaces a matching row or inserts a new one
 * at the top, the check methods flip each item's check flag, and updateLocationText writes GPS
 * text into the panel. Checkbox changes on rows and menus post an ExecuteEquipmentsEvent with code
 * 10092 on the default EventBus so listeners can recount. Row taps open other screens through the
 * host activity, some for a result with request code 110, 111 or 112, so the host activity must
 * handle those results.
 */
package com.welretor.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.welretor.R;
import com.welretor.activity.common.ExecuteEquipmentActivity;
import com.welretor.activity.ledger.EquipmentLedgerByEquipmentTypeActivity;
import com.welretor.activity.maintenance.EquipmentMaintenanceRecordActivity;
import com.welretor.activity.malfunction.NewExecuteRepairMissionActivity;
import com.welretor.bean.EquipmentQueryCondition;
import com.welretor.bean.ExecuteMissionItem;
import com.welretor.bean.ExecuteMissionMenu;
import com.welretor.dao.Equipment;
import com.welretor.dao.EquipmentField;
import com.welretor.dao.Location;
import com.welretor.event.ExecuteEquipmentsEvent;
import com.welretor.manager.BuildingManager;
import com.welretor.manager.EquipmentManager;
import com.welretor.manager.RuleManager;
import com.welretor.util.MissionUtils;
import com.welretor.util.PageNavigator;
import com.welretor.util.RecordTypeHelper;
import com.welretor.util.StringUtils;
import com.welretor.view.SelectMaintenanceCycle;

import org.greenrobot.eventbus.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 巡捡测任务执行清单适配器
 */
public class ExecuteMissionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The list given to the constructor, used without copying. Every add, replace and check change
     * writes into this same list, its order is the row order, and the positions passed to the
     * notify calls index into it.
     */
    private List<ExecuteMissionItem> items;

    /**
     * Host activity used to inflate layouts, read strings and start other screens. For-result
     * launches go through it, so results are delivered to this activity and not to the adapter.
     */
    private Activity activity;

    /**
     * Cycle picker created the first time any equipment row's cycle area is tapped, then reused
     * for every later row.
     */
    private SelectMaintenanceCycle cycleSelector;

    /**
     * Passed on to the maintenance record screen only when it is not empty.
     */
    private String qrCodeId;

    /**
     * 构造方法
     * @param activity 父Activity
     * @param items 巡检保养测量任务执行项列表
     * @param qrCodeId 二维码id
     */
    public ExecuteMissionAdapter(Activity activity, List<ExecuteMissionItem> items, String qrCodeId){
        // The caller and the adapter share the list, so any change the caller makes to it directly
        // must be followed by a notify call, or RecyclerView will show stale rows.
        this.activity = activity;
        this.items = items;
        this.qrCodeId = qrCodeId;
    }

    /**
     * 获取选中的项
     * @return 任务项列表
     */
    public List<ExecuteMissionItem> getCheckedItems() {
        // Only equipment (type 0) and location (type 3) rows can count. Menu and panel rows can
        // also have check set to true after checkAll, but they are skipped here. The result keeps
        // list order.
        List<ExecuteMissionItem> retList = new ArrayList<>();
        for (ExecuteMissionItem executeMissionItem : items) {
            if (executeMissionItem.type == 0 || executeMissionItem.type == 3) {
                if (executeMissionItem.check) {
                    retList.add(executeMissionItem);
                }
            }
        }
        return retList;
    }

    /**
     * 获取选中的任务数量
     * @return int
     */
    public int getCheckedCount() {
        // Builds a new list on each call, so the cost grows with the number of rows.
        return getCheckedItems().size();
    }

    /**
     * 更新定位信息
     * @param locationText GPS定位信息
     */
    public void updateLocationText(String locationText) {
        // The panel (type 2) is looked up wherever addItem has moved it; nothing is updated when
        // there is no panel.
        for (int i = 0; i < items.size(); i++) {
            ExecuteMissionItem panel = items.get(i);
            if (panel.type == 2) {
                // A type 2 row must carry a location, because it is dereferenced here. The return
                // stops at the first panel, so only one panel is ever updated.
                panel.location.setLocationText(locationText);
                notifyItemChanged(i);
                return;
            }
        }
    }

    /**
     * 往执行列表中添加新项
     * @param item 任务执行项
     */
    public void addItem(ExecuteMissionItem item) {
        // Equipment takes priority when both equipment and location are set. An item with neither
        // is dropped without any notify call.
        if (item.equipment != null) {
            addEquipmentItem(item);
        } else if (item.location != null) {
            addLocationItem(item);
        }
    }

    /**
     * 往执行列表中添加设备项
     * @param item 任务执行项
     */
    public void addEquipmentItem(ExecuteMissionItem item) {
        // 先检查是否存在同一个类菜单/任务类型下的设备项, 如果存在, 用新项替换旧的项
        for (int i=0; i<items.size(); i++) {
            ExecuteMissionItem pItem = items.get(i);
            // A match needs a type 0 row with the same equipment id, relation type and mission id.
            // Every type 0 row must have a non-null equipment, because it is dereferenced before
            // the other tests.
            if (pItem.type == 0 && pItem.equipment.getEquipmentId().equals(item.equipment.getEquipmentId())
                    && item.relationType == pItem.relationType
                    && item.missionId == pItem.missionId) {
                // Removing and re-adding at the same index keeps the row in place, so one
                // notifyItemChanged is enough. For example, a match at index 3 is swapped and only
                // row 3 redraws.
                items.remove(items.get(i));
                items.add(i, item);
                notifyItemChanged(i);
                return;
            }
        }

        // 往列表顶部插入一条item
        items.add(0, item);
        notifyItemInserted(0);
    }

    /**
     * 往执行列表中添加位置项
     * @param item 任务执行项
     */
    public void addLocationItem(ExecuteMissionItem item) {
        // 先检查是否存在同一个类菜单/任务类型下的位置项, 如果存在, 用新项替换旧的项
        for (int i=0; i<items.size(); i++) {
            ExecuteMissionItem pItem = items.get(i);
            // Same rule as for equipment, keyed on location id instead. Every type 3 row must
            // carry a location for this comparison to work.
            if (pItem.type == 3 && pItem.location.getLocationId().equals(item.location.getLocationId())
                    && item.relationType== pItem.relationType
                    && item.missionId == pItem.missionId) {
                // Replacing in place keeps the location row at the same position, so only that row
                // is refreshed.
                items.remove(items.get(i));
                items.add(i, item);
                notifyItemChanged(i);
                return;
            }
        }

        // 往列表顶部插入一条item
        items.add(0, item);
        notifyItemInserted(0);
    }

    /**
     * 全选执行列表里的所有任务项
     */
    public void checkAll() {
        // Marks every row, including menus and the panel, then rebinds all rows. Unlike the
        // relation type methods, it posts no event, so callers that need counts must ask for them.
        for (int i=0; i<items.size(); i++) {
            items.get(i).check = true;
        }
        notifyDataSetChanged();
    }

    /**
     * 取消执行列表里的所有任务项的选中状态
     */
    public void uncheckAll() {
        // Clears every flag, including menu flags, so menu checkboxes also show unchecked after
        // the rebind. No event is posted.
        for (int i=0; i<items.size(); i++) {
            items.get(i).check = false;
        }
        notifyDataSetChanged();
    }

    /**
     * 根据任务类型选中执行列表中的相关项
     * @param relationType int
     */
    public void selectByRelationType(int relationType) {
        // Records the first matching index and the span to the last match, so a single range
        // refresh covers every changed row.
        int firstCheckedIndex = -1;
        int cnt = 0;
        for (int i=0; i<items.size(); i++) {
            ExecuteMissionItem executeMissionItem = items.get(i);
            // menu == null leaves out menu header rows. The menu whose checkbox triggered this
            // call keeps its own flag, and only its child rows change.
            if (executeMissionItem.relationType == relationType && executeMissionItem.menu == null) {
                executeMissionItem.check = true;
                if (firstCheckedIndex == -1) {
                    firstCheckedIndex = i;
                }
                // For example, matches at 2, 5 and 6 give first = 2 and cnt = 6 - 2 + 1 = 5. Rows
                // 2 to 6 are refreshed, including the non-matching rows 3 and 4.
                cnt = i - firstCheckedIndex + 1;
            }
        }

        // cnt spans from the first to the last match, and the refresh covers those rows.
        if (firstCheckedIndex >= 0) {
            notifyItemRangeChanged(firstCheckedIndex, cnt);
        }
        // Posted even when no row matched, so listeners always get a chance to recount.
        EventBus.getDefault().post(new ExecuteEquipmentsEvent(10092));
    }

    /**
     * 根据任务类型取消执行列表中的相关项的选中状态
     * @param relationType int
     */
    public void deselectByRelationType(int relationType) {
        // Mirrors selectByRelationType, but clears the flags. The same first-to-last span sets the
        // refresh range.
        int firstUncheckedIndex = -1;
        int cnt = 0;
        for (int i = 0; i < items.size(); i++) {
            ExecuteMissionItem executeMissionItem = items.get(i);
            if (executeMissionItem.relationType == relationType && executeMissionItem.menu == null) {
                executeMissionItem.check = false;
                if (firstUncheckedIndex == -1) {
                    firstUncheckedIndex = i;
                }
                cnt = i - firstUncheckedIndex + 1;
            }
        }

        if (firstUncheckedIndex >= 0) {
            notifyItemRangeChanged(firstUncheckedIndex, cnt);
        }
        // Posted whether or not any row changed.
        EventBus.getDefault().post(new ExecuteEquipmentsEvent(10092));
    }

    /**
     * 获取项的viewType
     * @param position int
     * @return int
     */
    @Override
    public int getItemViewType(int position) {
        // The item's type is used directly as the view type. So the values 0, 2, 3 and 4 must
        // match the cases in onCreateViewHolder and onBindViewHolder.
        return items.get(position).type;
    }

    /**
     * 创建对应的viewHolder
     * @param parent ViewGroup
     * @param viewType int
     * @return RecyclerView.ViewHolder
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // Any value other than 2, 3 or 4 falls to the equipment layout. For example, type 1
        // inflates an equipment row, but onBindViewHolder has no case for 1, so such a row gets no
        // data.
        switch (viewType) {
            case 0:
            default:
                View equipmentItemView = LayoutInflater.from(activity).inflate(R.layout.list_execute_mission_equipments_item,parent,false);
                return new EquipmentItemViewHolder(equipmentItemView);
            case 2:
                View locationPanelView = LayoutInflater.from(activity).inflate(R.layout.list_execute_equipment_mission_location_panel_item,parent,false);
                return new LocationPanelViewHolder(locationPanelView);
            case 3:
                View locationItemView = LayoutInflater.from(activity).inflate(R.layout.list_execute_mission_locations_item,parent,false);
                return new LocationItemViewHolder(locationItemView);
            case 4:
                View menuItemView = LayoutInflater.from(activity).inflate(R.layout.list_execute_mission_root_menu_item,parent,false);
                return new MenuItemViewHolder(menuItemView);
        }
    }

    /**
     * 绑定数据到对应的viewHolder
     * @param holder RecyclerView.ViewHolder
     * @param position int
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // The view type is read again from the item. The casts below depend on it being the same
        // type that chose the holder class.
        int viewType = getItemViewType(position);
        switch (viewType) {
            case 0:
                EquipmentItemViewHolder executeMissionItemViewHolder = (EquipmentItemViewHolder) holder;
                ExecuteMissionItem executeMissionItem = items.get(position);
                bindEquipmentItem(executeMissionItem, executeMissionItemViewHolder, position);
                break;
            case 2:
                LocationPanelViewHolder locationPanelViewHolder = (LocationPanelViewHolder) holder;
                ExecuteMissionItem panelItem = items.get(position);
                bindLocationPanel(panelItem.location, locationPanelViewHolder);
                break;
            case 3:
                LocationItemViewHolder locationItemViewHolder = (LocationItemViewHolder) holder;
                ExecuteMissionItem locationItem = items.get(position);
                bindLocationItem(locationItem, locationItemViewHolder);
                break;
            case 4:
                MenuItemViewHolder menuItemViewHolder = (MenuItemViewHolder) holder;
                ExecuteMissionItem menuItem = items.get(position);
                bindMenuItem(menuItem, menuItemViewHolder);
                break;
        }
    }

    /**
     * 返回item的数量
     * @return int
     */
    @Override
    public int getItemCount() {
        // Matches the size of the shared list, so the row count changes as soon as the list
        // changes.
        return items.size();
    }

    /**
     * 绑定列表项数据
     * @param executeMissionItem ExecuteMissionItem
     * @param holder EquipmentItemViewHolder
     * @param position int
     */
    private void bindEquipmentItem(final ExecuteMissionItem executeMissionItem, final EquipmentItemViewHolder holder,final int position){
        // Type 0 rows must have a non-null equipment. The name falls back to a string resource
        // when empty, and the own code falls back to an empty text.
        final Equipment equipment = executeMissionItem.equipment;

        // 显示设备名称
        holder.equipmentNameView.setText(StringUtils.isEmpty(equipment.getEquipmentName()) ? activity.getString(R.string.unknown_equipment) : equipment.getEquipmentName());

        // 显示自编号
        holder.equipmentOwnView.setText(StringUtils.isEmpty(equipment.getOwnCode()) ? "" : equipment.getOwnCode());

        // 恢复操作状态
        if (executeMissionItem.check) {
            // Holders are recycled, so the checkbox is set from the item on every bind. Without
            // this, a reused view would show the tick of whatever row it last displayed.
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }

        // 操作复选框逻辑绑定
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (holder.checkBox.isChecked()) {
                    executeMissionItem.check = true;
                    holder.uncheckLayout.setVisibility(View.GONE);
                } else {
                    executeMissionItem.check = false;
                    holder.uncheckLayout.setVisibility(View.VISIBLE);
                }
                EventBus.getDefault().post(new ExecuteEquipmentsEvent(10092));
            }
        });

        // 显示输入项目
        if (holder.checkBox.isChecked()) {
            // Reads the checkbox state set just above, so this must run after setChecked, or it
            // would follow the previous row's state.
            holder.uncheckLayout.setVisibility(View.GONE);
        } else {
            holder.uncheckLayout.setVisibility(View.VISIBLE);
        }

        // 显示规则项目
        bindRuleStatus(executeMissionItem, holder.ruleLayout, holder.ruleRadio, holder.ruleCountView);

        // 显示字段项目
        bindFieldStatus(executeMissionItem, holder.fieldLayout, holder.fieldRadio, holder.fieldCountView);

        // 显示备注项目
        bindNoteStatus(executeMissionItem, holder.noteRadio);

        // 显示输入按钮
        switch (executeMissionItem.relationType) {
            // Only relation types 1 to 4 set the input label here. Any other value leaves whatever
            // text the view already has.
            case 1:
                holder.inputTextView.setText(String.format(activity.getString(R.string.input_info_format), activity.getString(R.string.inspection)));
                break;
            case 2:
                holder.inputTextView.setText(String.format(activity.getString(R.string.input_info_format), activity.getString(R.string.detection)));
                break;
            case 3:
                holder.inputTextView.setText(String.format(activity.getString(R.string.input_info_format), activity.getString(R.string.upkeep)));
                break;
            case 4:
                holder.inputTextView.setText(String.format(activity.getString(R.string.input_info_format), activity.getString(R.string.repair)));
                break;
        }

        // 记录列表位置
        holder.itemView.setTag(position);

        // 进入设备台账
        holder.ledgerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the maintenance record screen for this equipment without asking for a
                // result. The QR id is added only when present.
                Intent intent = new Intent(activity, EquipmentMaintenanceRecordActivity.class);
                intent.putExtra("equipment_id", equipment.getEquipmentId());
                if (!StringUtils.isEmpty(qrCodeId)) {
                    intent.putExtra("qrcode_id", qrCodeId);
                }
                PageNavigator.startActivitySlide(activity, intent);
            }
        });

        // Repair rows (relation type 4) use request code 110 and other equipment rows use 111.
        // Location rows use 112, so the host can tell which kind of screen returned.
        int req = 111;
        if (executeMissionItem.relationType == 4) {
            req = 110;
        }

        // 进入执行录入页面
        holder.equipmentInfoView.setOnClickListener(createStartListener(executeMissionItem, req));
        // The info area and the input label each get their own listener instance with the same
        // behaviour.
        holder.inputTextView.setOnClickListener(createStartListener(executeMissionItem, req));

        // 周期保养/检测
        if (executeMissionItem.relationType == 3
                || executeMissionItem.relationType == 2) {

            // The cycle area is shown only for relation types 2 and 3 and is hidden for all
            // others.
            holder.selectCycleLayout.setVisibility(View.VISIBLE);
            // A cycle above 0 is shown as the cycle name followed by the record type name, and
            // clearing the listener makes the area non-clickable. A cycle of 0 or less shows the
            // unknown text and enables the picker.
            if (executeMissionItem.missionCycle > 0) {
                holder.missionCycleView.setText(MissionUtils.getCycleOption(executeMissionItem.missionCycle).getName()
                        + RecordTypeHelper.getRecordTypeName(executeMissionItem.relationType, activity));
                holder.switchView.setVisibility(View.GONE);
                holder.selectCycleLayout.setOnClickListener(null);
            } else {
                holder.missionCycleView.setText(R.string.mission_cycle_unknown);
                holder.switchView.setVisibility(View.VISIBLE);
                holder.selectCycleLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Created once and shared by all rows, so each tap reconfigures it for the
                        // tapped item before showing it.
                        if (cycleSelector == null) {
                            cycleSelector = new SelectMaintenanceCycle(activity);
                        }
                        // Configured with the relation type and the equipment type id, and then
                        // shown. The selection listener is attached after show, and toggle
                        // receives this row's switch view.
                        cycleSelector.setCycleType(executeMissionItem.relationType)
                                .setCycleValue(executeMissionItem.equipment.getEquipmentTypeId().intValue())
                                .show()
                                .setCycleSelectionListener(new SelectMaintenanceCycle.CycleSelectionListener() {
                                    @Override
                                    public void onCycleSelected(int cycleVal) {
                                        // Saves the chosen cycle and reloads the rules for this
                                        // equipment type, relation type and cycle. It then updates
                                        // the label and hides the switch. The rule count area is
                                        // left as it is until the row is next bound.
                                        executeMissionItem.missionCycle = cycleVal;
                                        executeMissionItem.rules = RuleManager.getInstance().getRulesByEquipmentType(equipment.getEquipmentTypeId().longValue(), executeMissionItem.relationType, executeMissionItem.missionCycle);
                                        holder.missionCycleView.setText(MissionUtils.getCycleOption(executeMissionItem.missionCycle).getName()
                                                + RecordTypeHelper.getRecordTypeName(executeMissionItem.relationType, activity));
                                        holder.switchView.setVisibility(View.GONE);
                                    }
                                }).toggle(holder.switchView);
                    }
                });
            }
        } else {
            holder.selectCycleLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 绑定菜单项数据
     * @param executeMissionItem ExecuteMissionItem
     * @param holder MenuItemViewHolder
     */
    private void bindMenuItem(final ExecuteMissionItem executeMissionItem, final MenuItemViewHolder holder) {
        // Type 4 rows must carry a menu, because its name is read directly.
        final ExecuteMissionMenu executeMissionMenu = executeMissionItem.menu;

        // 显示菜单名称
        holder.menuNameView.setText(executeMissionMenu.menuName);

        // 清空设备数量
        holder.equipmentCountView.setText("");

        // 恢复操作状态
        if (executeMissionItem.check) {
            // Restores the menu's own flag. The relation type methods do not change this flag, so
            // it changes only through checkAll and uncheckAll.
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }

        // 操作复选框逻辑绑定
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (holder.checkBox.isChecked()) {
                    // Applies the tap to every non-menu row with this menu's relation type. Those
                    // methods refresh the changed rows and post event 10092.
                    selectByRelationType(executeMissionItem.relationType);
                } else {
                    deselectByRelationType(executeMissionItem.relationType);
                }
            }
        });
    }

    /**
     * 绑定位置项数据
     * @param executeMissionItem ExecuteMissionItem
     * @param holder LocationItemViewHolder
     */
    private void bindLocationItem(final ExecuteMissionItem executeMissionItem, final LocationItemViewHolder holder) {
        // The location may be null. In that case the name, the ledger listener and the input
        // listeners below are all skipped.
        final Location location = executeMissionItem.location;

        // 显示线路名称
        holder.lineNameView.setText(executeMissionItem.lineName);

        // 恢复操作状态
        if (executeMissionItem.check) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }

        // 操作复选框逻辑绑定
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (holder.checkBox.isChecked()) {
                    // Behaves like the equipment row checkbox: it flips the flag and the input
                    // area, then posts event 10092 without rebinding.
                    executeMissionItem.check = true;
                    holder.uncheckLayout.setVisibility(View.GONE);
                } else {
                    executeMissionItem.check = false;
                    holder.uncheckLayout.setVisibility(View.VISIBLE);
                }
                EventBus.getDefault().post(new ExecuteEquipmentsEvent(10092));
            }
        });

        // 显示输入项目
        if (holder.checkBox.isChecked()) {
            // Must run after the checkbox is restored above, for the same reason as in the
            // equipment row.
            holder.uncheckLayout.setVisibility(View.GONE);
        } else {
            holder.uncheckLayout.setVisibility(View.VISIBLE);
        }

        // 显示规则项目
        bindRuleStatus(executeMissionItem, holder.ruleLayout, holder.ruleRadio, holder.ruleCountView);

        // 显示备注项目
        bindNoteStatus(executeMissionItem, holder.noteRadio);

        // 显示输入按钮
        switch (executeMissionItem.relationType) {
            // Only relation types 6 and 10 set the input label. Other values leave the existing
            // text.
            case 6:
                holder.inputTextView.setText(String.format(activity.getString(R.string.input_info_format), activity.getString(R.string.keep_watch)));
                break;
            case 10:
                holder.inputTextView.setText(String.format(activity.getString(R.string.input_info_format), activity.getString(R.string.inspection)));
                break;
        }

        if (location != null) {
            // 显示位置信息
            holder.locationNameView.setText(location.getLocationName());

            // 台账入口点击不做处理
            holder.ledgerView.setOnClickListener(new View.OnClickListener() {
                // An empty listener, so a tap on the ledger entry of a location row does nothing.
                @Override
                public void onClick(View view) {
                }
            });

            // 位置信息
            holder.inputTextView.setOnClickListener(createStartListener(executeMissionItem, 112));
            holder.locationInfoView.setOnClickListener(createStartListener(executeMissionItem, 112));
        }
    }

    /**
     * 绑定规则列表
     * @param executeMissionItem 执行项目
     * @param ruleLayout 规则区域布局
     * @param ruleRadio 规则radioButton
     * @param ruleCountView 规则填写计数看板
     */
    private void bindRuleStatus(ExecuteMissionItem executeMissionItem, LinearLayout ruleLayout, RadioButton ruleRadio, TextView ruleCountView) {
        // Repair rows show whether a malfunction record exists instead of a rule count. This
        // branch does not change the rule area's visibility.
        if (executeMissionItem.relationType == 4) {
            if (executeMissionItem.malfunctionRecord == null) {
                ruleRadio.setChecked(false);
                ruleCountView.setText(R.string.repair_info_not_input);
            } else {
                ruleRadio.setChecked(true);
                ruleCountView.setText(R.string.repair_info_input);
            }
        } else {
            if (executeMissionItem.rules != null  && executeMissionItem.rules.size() > 0) {
                ruleLayout.setVisibility(View.VISIBLE);
                // The count is ruleOptionMap entries over rules. For example, 2 answered of 5
                // rules fills the format with 2 and 5 and checks the radio, while a null or empty
                // map gives 0 of 5 and leaves it unchecked. Null or empty rules hide the whole
                // area.
                if (executeMissionItem.ruleOptionMap != null && executeMissionItem.ruleOptionMap.size() > 0) {
                    ruleRadio.setChecked(true);
                    ruleCountView.setText(String.format(activity.getString(R.string.input_rule_count_format), executeMissionItem.ruleOptionMap.size(), executeMissionItem.rules.size()));
                } else {
                    ruleRadio.setChecked(false);
                    ruleCountView.setText(String.format(activity.getString(R.string.input_rule_count_format), 0, executeMissionItem.rules.size()));
                }
            } else {
                ruleLayout.setVisibility(View.GONE);
            }
        }

    }

    /**
     * 绑定字段列表
     * @param executeMissionItem 执行项目
     * @param fieldLayout 字段区域布局
     * @param fieldRadio 字段radioButton
     * @param fieldCountView 字段填写计数看板
     */
    private void bindFieldStatus(ExecuteMissionItem executeMissionItem, LinearLayout fieldLayout, RadioButton fieldRadio, TextView fieldCountView) {
        if (executeMissionItem.fields != null && executeMissionItem.fields.size() > 0) {
            fieldLayout.setVisibility(View.VISIBLE);
            // len counts fieldsResult entries whose value is not empty, without matching them to
            // fields. For example, 4 fields with results "1", "" and "2" give 2 of 4, and the
            // radio is checked.
            int len = 0;
            if (executeMissionItem.fieldsResult != null && executeMissionItem.fieldsResult.size() > 0) {
                for (EquipmentField ef : executeMissionItem.fieldsResult) {
                    if (!StringUtils.isEmpty(ef.getFieldValue())) {
                        len++;
                    }
                }
            }
            if (len > 0) {
                fieldRadio.setChecked(true);
                fieldCountView.setText(String.format(activity.getString(R.string.input_field_count_format), len, executeMissionItem.fields.size()));
            } else {
                fieldRadio.setChecked(false);
                fieldCountView.setText(String.format(activity.getString(R.string.input_field_count_format), 0, executeMissionItem.fields.size()));
            }
        } else {
            fieldLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 绑定备注列表
     * @param executeMissionItem 执行项目
     * @param noteRadio 备注radioButton
     */
    private void bindNoteStatus(ExecuteMissionItem executeMissionItem, RadioButton noteRadio) {
        // The radio is checked when there is a non-empty note or at least one picture, and
        // unchecked only when both are missing.
        if (StringUtils.isEmpty(executeMissionItem.note) && (executeMissionItem.pictures == null || executeMissionItem.pictures.size() <=0)) {
            noteRadio.setChecked(false);
        } else {
            noteRadio.setChecked(true);
        }
    }

    /**
     * 进入对应模块的办法
     * @param executeMissionItem ExecuteMissionItem
     * @param requestCode int
     * @return View.OnClickListener
     */
    private View.OnClickListener createStartListener(final ExecuteMissionItem executeMissionItem, final int requestCode) {
        // The item is read when the tap happens, not when the row is bound. So rules reloaded
        // after a cycle choice are included in the intent.
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 维修
                if (executeMissionItem.relationType == 4) {
                    // Repair rows pass only the item, under "mission". Other rows pass the item as
                    // "equipment" plus rules and fields as separate extras. The Serializable casts
                    // require those lists to be serializable (ArrayList is).
                    Intent intent = new Intent(activity, NewExecuteRepairMissionActivity.class);
                    intent.putExtra("mission", executeMissionItem);
                    PageNavigator.startActivityForResultSlide(activity, intent, requestCode);
                } else {
                    Intent intent = new Intent(activity, ExecuteEquipmentActivity.class);
                    intent.putExtra("equipment", executeMissionItem);
                    intent.putExtra("rules", (Serializable) executeMissionItem.rules);
                    intent.putExtra("fields", (Serializable) executeMissionItem.fields);
                    PageNavigator.startActivityForResultSlide(activity, intent, requestCode);
                }
            }
        };
    }

    /**
     * 绑定位置总览头数据
     * @param location Location
     * @param holder LocationPanelViewHolder
     */
    private void bindLocationPanel(final Location location, LocationPanelViewHolder holder) {
        // 显示位置名称
        holder.locationNameView.setText(BuildingManager.getInstance().getLocationName(location.getLocationId().longValue()));

        // 显示设备数量
        holder.equipmentCountView.setText(String.valueOf(EquipmentManager.getInstance().countEquipmentAtLocation(location.getLocationId().longValue())));

        // 显示二维码数量
        holder.qrcodeCountView.setText(String.valueOf(EquipmentManager.getInstance().countQrcodesAtLocation(location.getLocationId().longValue())));

        // 显示gps定位
        if (!StringUtils.isEmpty(location.getLocationText())) {
            // Set only when not empty. An empty value therefore leaves whatever text the view
            // already shows, including text from an earlier bind of the same view.
            holder.gpsLocationView.setText(location.getLocationText());
        }

        holder.locationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the equipment ledger with a query condition limited to this panel's
                // location id, without asking for a result.
                EquipmentQueryCondition condition = new EquipmentQueryCondition(0, 10);
                condition.setLocationId(location.getLocationId());
                Intent intent = new Intent(activity, EquipmentLedgerByEquipmentTypeActivity.class);
                intent.putExtra("condition", condition);
                PageNavigator.startActivitySlide(activity, intent);
            }
        });
    }

    /**
     * 设备项viewHolder
     */
    private class EquipmentItemViewHolder extends RecyclerView.ViewHolder {
        /**
         * Views are looked up once when the holder is created, so binding does not search the view
         * tree again.
         */
        CheckBox checkBox;

        TextView equipmentNameView;
        TextView equipmentOwnView;
        TextView ruleCountView;
        TextView fieldCountView;

        View ledgerView;

        LinearLayout ruleLayout;
        LinearLayout fieldLayout;
        LinearLayout noteLayout;

        RadioButton ruleRadio;
        RadioButton fieldRadio;
        RadioButton noteRadio;

        TextView inputTextView;

        View equipmentInfoView;

        LinearLayout uncheckLayout;

        LinearLayout selectCycleLayout;
        TextView missionCycleView;
        TextView switchView;

        private EquipmentItemViewHolder(View itemView) {
            // Each id must exist in the equipment row layout. A missing id leaves its field null,
            // and the first bind that uses it throws a NullPointerException.
            super(itemView);

            checkBox = (CheckBox)itemView.findViewById(R.id.select_cb);
            equipmentNameView = (TextView) itemView.findViewById(R.id.equipment_name);
            equipmentOwnView = (TextView) itemView.findViewById(R.id.equipment_own);
            ruleCountView = (TextView) itemView.findViewById(R.id.rule_count);
            fieldCountView = (TextView) itemView.findViewById(R.id.field_count);
            ledgerView = itemView.findViewById(R.id.ledger);

            ruleLayout = (LinearLayout) itemView.findViewById(R.id.rule_ll);
            fieldLayout = (LinearLayout) itemView.findViewById(R.id.field_ll);
            noteLayout = (LinearLayout) itemView.findViewById(R.id.note_ll);

            ruleRadio = (RadioButton) itemView.findViewById(R.id.rule_rb);
            fieldRadio = (RadioButton) itemView.findViewById(R.id.field_rb);
            noteRadio = (RadioButton) itemView.findViewById(R.id.note_rb);

            inputTextView = (TextView) itemView.findViewById(R.id.input_text);
            equipmentInfoView = itemView.findViewById(R.id.equipment_info);

            uncheckLayout = (LinearLayout) itemView.findViewById(R.id.un_check_ll);

            missionCycleView = (TextView) itemView.findViewById(R.id.mission_cycle_tv);
            selectCycleLayout = (LinearLayout) itemView.findViewById(R.id.select_mission_cycle_ll);
            switchView = (TextView) itemView.findViewById(R.id.switch_tv);
        }
    }

    /**
     * 点检位置项viewHolder
     */
    private class LocationItemViewHolder extends RecyclerView.ViewHolder {
        /**
         * Holds the views of a location row. It has the same check, rule and note areas as the
         * equipment row, but no field area and no cycle picker.
         */
        CheckBox checkBox;

        TextView locationNameView;
        TextView lineNameView;
        TextView ruleCountView;

        View ledgerView;

        LinearLayout ruleLayout;
        LinearLayout noteLayout;

        RadioButton ruleRadio;
        RadioButton noteRadio;

        TextView inputTextView;

        View locationInfoView;

        LinearLayout uncheckLayout;

        private LocationItemViewHolder(View itemView) {
            // The ids must exist in the location row layout. Rows without a location still use the
            // checkbox, the rule and note areas and the line name.
            super(itemView);

            checkBox = (CheckBox)itemView.findViewById(R.id.select_cb);
            locationNameView = (TextView) itemView.findViewById(R.id.location_name);
            lineNameView = (TextView) itemView.findViewById(R.id.line_name);
            ruleCountView = (TextView) itemView.findViewById(R.id.rule_count);
            ledgerView = itemView.findViewById(R.id.ledger);

            ruleLayout = (LinearLayout) itemView.findViewById(R.id.rule_ll);
            noteLayout = (LinearLayout) itemView.findViewById(R.id.note_ll);

            ruleRadio = (RadioButton) itemView.findViewById(R.id.rule_rb);
            noteRadio = (RadioButton) itemView.findViewById(R.id.note_rb);

            inputTextView = (TextView) itemView.findViewById(R.id.input_text);
            locationInfoView = itemView.findViewById(R.id.location_info);

            uncheckLayout = (LinearLayout) itemView.findViewById(R.id.un_check_ll);
        }
    }

    /**
     * 点检位置总览viewHolder
     */
    private class LocationPanelViewHolder extends RecyclerView.ViewHolder {

        /**
         * Holds the panel's views: name, equipment and QR code counts, GPS text, and the tappable
         * area that opens the ledger.
         */
        TextView locationNameView;
        TextView equipmentCountView;
        TextView qrcodeCountView;
        View locationLayout;
        TextView gpsLocationView;

        private LocationPanelViewHolder(View itemView) {
            super(itemView);

            locationNameView = (TextView) itemView.findViewById(R.id.location_name);
            equipmentCountView = (TextView) itemView.findViewById(R.id.equipment_count);
            qrcodeCountView = (TextView) itemView.findViewById(R.id.qrcode_count);
            locationLayout = itemView.findViewById(R.id.location_ll);
            gpsLocationView = (TextView) itemView.findViewById(R.id.gps_location);
        }
    }

    /**
     * 父菜单viewHolder
     */
    private class MenuItemViewHolder extends RecyclerView.ViewHolder {
        /**
         * The menu checkbox uses select_all_cb, a different id from the row checkboxes, because
         * the menu layout is a separate one.
         */
        CheckBox checkBox;

        TextView menuNameView;
        TextView equipmentCountView;

        private MenuItemViewHolder(View itemView) {
            super(itemView);

            checkBox = (CheckBox)itemView.findViewById(R.id.select_all_cb);
            menuNameView = (TextView) itemView.findViewById(R.id.menu_name);
            equipmentCountView = (TextView) itemView.findViewById(R.id.equipment_count);
        }
    }

}
