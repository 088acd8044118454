/*
 * Shows a list of equipment as tabs, one per equipment type id, each tab a SelectEquipmentFragment
 * in a pager under a sliding tab strip. A non-empty setEquipments call regroups the list by type
 * id, builds one fragment per group, and hands each fragment the stored done, special, filter
 * type, current equipment and listener values. It then marks which equipments start selected. The
 * other setters store their value for the next rebuild and also push it straight into the existing
 * fragments. Update, add and remove calls are routed by type id to the matching tab, and the pager
 * only gets an adapter when a FragmentManager was set before the rebuild.
 */
package com.welretor.view;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.welretor.R;
import com.welretor.adapter.SelectEquipmentFragmentAdapter;
import com.welretor.callback.EquipmentListener;
import com.welretor.dao.Equipment;
import com.welretor.dao.EquipmentType;
import com.welretor.fragment.SelectEquipmentFragment;
import com.welretor.manager.EquipmentTypeManager;
import com.welretor.widget.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 分类设备展示控件
 *
 */
public class NewSelectEquipmentView extends LinearLayout {

    private Context context;
    private PagerSlidingTabStrip tabStrip;
    private CustomViewPager viewPager;
    /**
     * Fragments of the current tabs, keyed by equipment type id and replaced on each
     * populateFragments call.
     */
    private SparseArray<SelectEquipmentFragment> fragments;
    /**
     * Grouping cache that is cleared and rebuilt on each populateFragments call.
     */
    private SparseArray<List<Equipment>> equipmentsByTypeId;
    /**
     * Source list as given to setEquipments; it starts empty, so the first rebuild from the
     * constructors yields no tabs.
     */
    private List<Equipment> equipmentsByType;
    /**
     * Passed to fragments as allowed equipments and, when non-empty, also used as the initial
     * selection in refreshFragments.
     */
    private List<Equipment> specialEquipments;
    private List<Equipment> doneEquipments;
    private Equipment currentEquipment;
    /**
     * Type id filter for refreshFragments, where 0 means no filter.
     */
    private int equipmentType;
    /**
     * Must be set before setEquipments, because populateFragments skips the adapter and tab strip
     * setup while this is null.
     */
    private FragmentManager fragmentManager;
    private EquipmentListener changeEquipmentListener;

    public NewSelectEquipmentView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public NewSelectEquipmentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public NewSelectEquipmentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    /**
     * Runs from every constructor; the fragment manager is still null here, so the closing
     * populateFragments only clears the empty caches and sets no adapter.
     */
    private void initViews() {
        LayoutInflater.from(context).inflate(R.layout.view_new_select_equipment, this);
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.pagerSlider);
        viewPager = (CustomViewPager) findViewById(R.id.page);
        fragments = new SparseArray<>();
        equipmentsByTypeId = new SparseArray<>();
        equipmentsByType = new ArrayList<>();
        populateFragments();
    }

    public void populateFragments(){

        //regroup equipments
        equipmentsByTypeId.clear();
        fragments.clear();
        for (Equipment eq : equipmentsByType){
            if (equipmentsByTypeId.get(eq.getEquipmentTypeId().intValue()) == null){
                List<Equipment> eqs = new ArrayList<>();
                eqs.add(eq);
                equipmentsByTypeId.put(eq.getEquipmentTypeId().intValue(),eqs);
            }else{
                equipmentsByTypeId.get(eq.getEquipmentTypeId().intValue()).add(eq);
            }
        }

        //build adapter
        List<Map<String, Object>> ds = new ArrayList<Map<String, Object>>();

        for (int i=0;i< equipmentsByTypeId.size();i++){
            List<Equipment> eqs = equipmentsByTypeId.get(equipmentsByTypeId.keyAt(i));
            // Each fragment gets the current value of every stored setting, so settings made
            // before setEquipments still reach the new tabs.
            SelectEquipmentFragment fragment = new SelectEquipmentFragment();
            fragment.setEquipments(eqs);
            fragment.setCompletedEquipments(doneEquipments);
            fragment.setAllowedEquipments(specialEquipments);
            fragment.setEquipmentTypeId(equipmentType);
            fragment.setTabTypeId(equipmentsByTypeId.keyAt(i));
            fragment.setSelected(currentEquipment);
            fragment.setListener(changeEquipmentListener);
            fragments.put(equipmentsByTypeId.keyAt(i),fragment);

            Map<String, Object> m = new HashMap<>();
            EquipmentType eqType = EquipmentTypeManager.getInstance().getEquipmentType(Long.valueOf(equipmentsByTypeId.keyAt(i)));
            String name =  eqType != null ? eqType.getEquipmentTypeName() : context.getString(R.string.unknown_equipment_type);
            // The title is the type name plus the group size, so three equipments of one type give
            // name(3); a type the manager doesn't know uses the unknown type string.
            m.put("title", name +"(" + eqs.size() + ")");
            m.put("content", fragment);
            ds.add(m);
        }

        // Fills in each new fragment's selected equipments from the stored lists before the
        // adapter is attached.
        refreshFragments();

        if (fragmentManager != null){
            SelectEquipmentFragmentAdapter adapter = new SelectEquipmentFragmentAdapter(fragmentManager,ds);
            viewPager.setAdapter(adapter);
            tabStrip.setViewPager(viewPager);
            tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrollStateChanged(int i) {

                }

                @Override
                public void onPageScrolled(int i, float v, int i2) {

                }

                @Override
                public void onPageSelected(int i) {

                }
            });
            // Opens on the current equipment's tab; indexOfKey gives its position because the
            // adapter list was built in key order, and it is negative when no tab has that type
            // id.
            int index = 0;
            if (currentEquipment != null && currentEquipment.getEquipmentTypeId() != null){
                index = equipmentsByTypeId.indexOfKey(currentEquipment.getEquipmentTypeId().intValue());
            }
            viewPager.setCurrentItem(index);

            tabStrip.setIndicatorHeight(4);
            tabStrip.setIndicatorColor(R.color.red);
            tabStrip.setUnderlineHeight(0);
            tabStrip.setIndicatorTextColor(R.color.red);
            tabStrip.setDividerColor(R.color.transparent);
        }

    }

    /**
     * Builds the initial selection. With no special equipments and no type filter, every equipment
     * is selected; non-empty special equipments are always included; a non-zero filter adds the
     * equipments of that type, so filter 5 with no specials selects only the type-5 equipments. An
     * equipment that is both special and of the filtered type is added twice. The result is
     * regrouped by type id, and each group replaces the selection of the tab with the same key.
     * Groups with no tab are dropped, and tabs with no group are left unchanged.
     */
    private void refreshFragments() {
        List<Equipment> totalEquipment = new ArrayList<>();

        if ((specialEquipments == null || specialEquipments.size() == 0) && equipmentType == 0){
            totalEquipment.addAll(equipmentsByType);
        }
        if (specialEquipments != null && specialEquipments.size() > 0){
            totalEquipment.addAll(specialEquipments);
        }

        if (equipmentType != 0 && equipmentsByType.size() > 0){
            List<Equipment> eqTemps = new ArrayList<>();
            for (Equipment or : equipmentsByType) {
                if (or.getEquipmentTypeId() != null && or.getEquipmentTypeId().longValue() == equipmentType) {
                    eqTemps.add(or);
                }
            }
            if (eqTemps.size() > 0){
                totalEquipment.addAll(eqTemps);
            }
        }

        SparseArray<List<Equipment>> eqs = new SparseArray<>();
        for (Equipment or : totalEquipment){
            if (eqs.get(or.getEquipmentTypeId().intValue()) == null){
                List<Equipment> equipments = new ArrayList<>();
                equipments.add(or);
                eqs.put(or.getEquipmentTypeId().intValue(),equipments);
            }else{
                eqs.get(or.getEquipmentTypeId().intValue()).add(or);
            }
        }

        for (int i=0;i<eqs.size();i++){
            List<Equipment> eqTemps = eqs.get(eqs.keyAt(i));
            SelectEquipmentFragment fragment = fragments.get(eqs.keyAt(i));
            if (fragment != null){
                fragment.setSelectedEquipments(eqTemps);
            }
        }
    }

    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    /**
     * 设置源设备
     * @param equipmentsByType 设备
     */
    public void setEquipments(List<Equipment> equipmentsByType){
        // A null or empty list is stored but triggers no rebuild, so the existing tabs stay on
        // screen.
        this.equipmentsByType = equipmentsByType;
        if (equipmentsByType != null && equipmentsByType.size() > 0){
            populateFragments();
        }
    }

    /**
     * Updates only the allowed equipments; the selection that refreshFragments derives from
     * special equipments changes only on the next rebuild.
     */
    public void setSpecialEquipments(List<Equipment> specialEquipments){
        this.specialEquipments = specialEquipments;
        if (fragments.size() > 0){
            for (int i=0;i<fragments.size();i++){
                fragments.get(fragments.keyAt(i)).setAllowedEquipments(specialEquipments);
            }
        }
    }

    public void setDoneEquipments(List<Equipment> doneEquipments) {
        this.doneEquipments = doneEquipments;
        if (fragments.size() > 0){
            for (int i=0;i<fragments.size();i++){
                fragments.get(fragments.keyAt(i)).setCompletedEquipments(doneEquipments);
            }
        }
    }

    /**
     * The new filter reaches existing fragments now, but it affects the initial selection only on
     * the next rebuild.
     */
    public void setEquipmentType(int eqType){
        equipmentType = eqType;
        if (fragments.size() > 0){
            for (int i=0;i<fragments.size();i++){
                fragments.get(fragments.keyAt(i)).setEquipmentTypeId(equipmentType);
            }
        }
    }

    /**
     * A null equipment clears the stored value, so the next rebuild opens on the first tab, while
     * existing fragments keep their previous selection.
     */
    public void setCurrentEquipment(Equipment equipment){
        currentEquipment = equipment;
        if (currentEquipment != null){
            for (int i=0;i<fragments.size();i++){
                fragments.get(fragments.keyAt(i)).setSelected(currentEquipment);
            }
        }
    }

    public void setChangeEquipmentListener(EquipmentListener changeEquipmentListener) {
        this.changeEquipmentListener = changeEquipmentListener;
        if (fragments.size() > 0){
            for (int i=0;i<fragments.size();i++){
                fragments.get(fragments.keyAt(i)).setListener(changeEquipmentListener);
            }
        }
    }

    /**
     * Replaces the selection of each tab whose type id appears in the list; tabs with nothing in
     * the list keep their selection, and equipments of types without a tab are ignored.
     */
    public void updateFragmentEquipments(List<Equipment> equipmentList){
        //regroup equipments
        SparseArray<List<Equipment>> eqTypes = new SparseArray<>();
        for (Equipment eq : equipmentList){
            if (eqTypes.get(eq.getEquipmentTypeId().intValue()) == null){
                List<Equipment> eqs = new ArrayList<>();
                eqs.add(eq);
                eqTypes.put(eq.getEquipmentTypeId().intValue(),eqs);
            }else{
                eqTypes.get(eq.getEquipmentTypeId().intValue()).add(eq);
            }
        }

        for (int i=0;i<eqTypes.size();i++){
            List<Equipment> eqs = eqTypes.get(eqTypes.keyAt(i));
            SelectEquipmentFragment fragment = fragments.get(eqTypes.keyAt(i));
            if (fragment != null){
                fragment.setSelectedEquipments(eqs);
            }
        }
    }

    /**
     * Routed by type id to that tab's fragment, and does nothing when no tab exists for the type.
     */
    public void addEquipment(Equipment equipment){
        SelectEquipmentFragment fragment = fragments.get(equipment.getEquipmentTypeId().intValue());
        if (fragment != null){
            fragment.addEquipment(equipment);
        }
    }

    /**
     * Same routing as addEquipment: a type without a tab is a no-op.
     */
    public void removeEquipment(Equipment equipment){
        SelectEquipmentFragment fragment = fragments.get(equipment.getEquipmentTypeId().intValue());
        if (fragment != null){
            fragment.removeEquipment(equipment);
        }
    }
}
