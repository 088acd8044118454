/*
 * Shows one mission equipment in three tabs and collects what the user enters into a single
 * ExecuteMissionItem. The item comes from the intent, and its rules and fields arrive as separate
 * extras. The same item object is handed to all three fragments, and their callbacks keep writing
 * edits back into it. save reads each fragment directly, so the result is complete even if a
 * callback never fired. Photos taken for the note tab return through onActivityResult and are
 * passed to the note fragment over the event bus.
 */
package com.welretor.activity.common;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.util.LongSparseArray;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.welretor.R;
import com.welretor.adapter.SelectEquipmentFragmentAdapter;
import com.welretor.bean.ExecuteMissionItem;
import com.welretor.dao.EquipmentField;
import com.welretor.dao.Picture;
import com.welretor.dao.Rule;
import com.welretor.event.EquipmentNoteFragmentEvent;
import com.welretor.event.ExecuteEquipmentsEvent;
import com.welretor.fragment.EquipmentFieldFragment;
import com.welretor.fragment.EquipmentNoteFragment;
import com.welretor.fragment.RuleFragment;
import com.welretor.util.PageNavigator;
import com.welretor.util.StringUtils;
import com.welretor.view.CommonTitleView;
import com.welretor.widget.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Records one equipment of a mission being executed: the rule options on the first tab, the
 * equipment field values on the second and a note with pictures on the third. Save returns the
 * filled item under "equipment" with RESULT_OK; the caller puts the item under "equipment" and its
 * rules and fields under "rules" and "fields".
 */
public class ExecuteEquipmentActivity extends BaseFragmentActivity {
    /**
     * Request code that PageNavigator.openCameraOrBrowse uses for a new photo.
     */
    private static final int REQUEST_CODE_PHOTO = 2321;

    /**
     * Shared by all three fragments and serialized whole into the result intent, so any change
     * made here is what the caller receives.
     */
    private ExecuteMissionItem missionItem;
    private RuleFragment ruleFragment;
    private EquipmentFieldFragment fieldFragment;
    private EquipmentNoteFragment noteFragment;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_execute_equipment);
        // Without an "equipment" extra this is null and the next line throws. Rules and fields are
        // attached before any fragment receives the item.
        missionItem = (ExecuteMissionItem) getIntent().getSerializableExtra("equipment");
        missionItem.rules = (List<Rule>) getIntent().getSerializableExtra("rules");
        missionItem.fields = (List<EquipmentField>) getIntent().getSerializableExtra("fields");
        initTitleBar();
        initPages();
    }

    private void initTitleBar() {
        CommonTitleView titleView = (CommonTitleView) findViewById(R.id.title);
        // Falls back to the generic mission title when there is no equipment or its name is empty.
        if (missionItem.equipment != null && !StringUtils.isEmpty(missionItem.equipment.getEquipmentName())) {
            titleView.setTitleText(missionItem.equipment.getEquipmentName());
        } else {
            titleView.setTitleText(R.string.mission_execute);
        }
        titleView.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back sets no result, so the caller receives RESULT_CANCELED and none of the
                // edits.
                PageNavigator.finishActivitySlide(ExecuteEquipmentActivity.this);
            }
        });
        titleView.setRightText(R.string.save);
        titleView.setRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    private void initPages() {
        ruleFragment = new RuleFragment();
        ruleFragment.setMission(missionItem);
        ruleFragment.setOptionsListener(new RuleFragment.OptionsCallback() {
            @Override
            public void onOptionsChecked(LongSparseArray<Long> checkedOptions) {
                // Keeps the item current while the user edits; save overwrites this with a fresh
                // read anyway.
                missionItem.ruleOptionMap = toMap(checkedOptions);
            }
        });
        fieldFragment = new EquipmentFieldFragment();
        fieldFragment.setMissionItem(missionItem);
        fieldFragment.setListener(new EquipmentFieldFragment.OnFieldsChangedListener() {
            @Override
            public void onFieldsChanged(List<EquipmentField> holderValues) {
                missionItem.fieldsResult = holderValues;
            }
        });
        noteFragment = new EquipmentNoteFragment();
        noteFragment.setMission(missionItem);
        noteFragment.setCallback(new EquipmentNoteFragment.NoteCallback() {
            @Override
            public void onNoteSaved(String note, List<Picture> pictures) {
                missionItem.note = note;
                missionItem.pictures = pictures;
            }
        });

        List<Map<String, Object>> pages = new ArrayList<>();
        pages.add(page("\u89c4\u5219", ruleFragment));
        pages.add(page("\u6570\u636e", fieldFragment));
        pages.add(page("\u5907\u6ce8", noteFragment));
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        // All three pages stay alive, so save can read every one of them.
        pager.setOffscreenPageLimit(pages.size() - 1);
        pager.setAdapter(new SelectEquipmentFragmentAdapter(getSupportFragmentManager(), pages));
        PagerSlidingTabStrip tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        tabStrip.setIndicatorHeight(4);
        tabStrip.setIndicatorColor(R.color.red);
        tabStrip.setUnderlineHeight(0);
        tabStrip.setIndicatorTextColor(R.color.red);
        tabStrip.setDividerColor(R.color.transparent);
        tabStrip.setShouldExpand(true);
        tabStrip.setViewPager(pager);
    }

    /**
     * Each page is a two-entry map with "title" and "content"; this is the shape handed to
     * SelectEquipmentFragmentAdapter.
     */
    private static Map<String, Object> page(String title, Fragment fragment) {
        Map<String, Object> page = new HashMap<>(2);
        page.put("title", title);
        page.put("content", fragment);
        return page;
    }

    /**
     * Copies every key/value pair into a HashMap, so the map travels with the serializable item.
     * For example, a sparse array {5→12, 7→30} becomes a map with the same two pairs, and an empty
     * one becomes an empty map.
     */
    private static HashMap<Long, Long> toMap(LongSparseArray<Long> options) {
        HashMap<Long, Long> map = new HashMap<>();
        for (int i = 0; i < options.size(); i++) {
            map.put(options.keyAt(i), options.valueAt(i));
        }
        return map;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reacts only to a successful photo request that carries data; cancelled shots and other
        // request codes are ignored.
        if (requestCode == REQUEST_CODE_PHOTO && resultCode == RESULT_OK && data != null) {
            String path = data.getStringExtra("path");
            if (!StringUtils.isEmpty(path)) {
                // The path goes to the note fragment as event 10001 instead of being stored on the
                // item here.
                EventBus.getDefault().post(new EquipmentNoteFragmentEvent(10001, path));
            }
        }
    }

    /**
     * Takes the rule options, field values, note and pictures from the pages into the item and
     * hands it back.
     */
    private void save() {
        missionItem.ruleOptionMap = toMap(ruleFragment.getCheckedOptions());
        missionItem.fieldsResult = fieldFragment.collectFields();
        missionItem.note = noteFragment.getNote();
        missionItem.pictures = noteFragment.getPictures();
        // The ExecuteEquipmentsEvent is posted only on the item's first save. Later saves still
        // return the result but post nothing.
        if (!missionItem.check) {
            missionItem.check = true;
            EventBus.getDefault().post(new ExecuteEquipmentsEvent(10086, missionItem));
        }
        Intent intent = new Intent();
        // The whole item goes back, including the rules and fields attached in onCreate.
        intent.putExtra("equipment", missionItem);
        setResult(RESULT_OK, intent);
        PageNavigator.finishActivitySlide(this);
    }
}
