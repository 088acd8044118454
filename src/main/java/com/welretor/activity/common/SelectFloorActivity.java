/*
 * Shows the floors of one apartment in a searchable list and returns the floor the user picks, or
 * a newly created one, to the calling screen. onCreate reads the caller's extras and builds both
 * model lists. initViews then wires the list, search box and create button and ends by calling
 * loadFloors, which wraps each floor in a FloorSearchModel with pinyin and first-letter keys. Each
 * edit to the search box runs filterFloors, which rebuilds filteredModels from searchModels and
 * gives the adapter the list to show. A row tap or a confirmed new name sets selectedFloor and
 * ends in returnSelectedFloor.
 */
package com.welretor.activity.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welretor.EwinApplication;
import com.welretor.R;
import com.welretor.adapter.SubscriptionLocationAdapter;
import com.welretor.bean.FloorSearchModel;
import com.welretor.dao.Floor;
import com.welretor.manager.BuildingManager;
import com.welretor.util.FirstLetterUtils;
import com.welretor.util.PageNavigator;
import com.welretor.util.PinyinHelper;
import com.welretor.util.StringUtils;
import com.welretor.view.CommonTitleView;
import com.welretor.view.ContainsEmojiEditText;
import com.welretor.view.dialog.EditTextConfirmDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

/**
 *
 * 选择楼层页面
 * 
 */
public class SelectFloorActivity extends BaseActivity {

    /**
     * Every floor wrapped with its search keys. loadFloors fills it once, and it is the list shown
     * whenever the search box is empty.
     */
    private List<FloorSearchModel> searchModels;

    /**
     * Rows matching the current filter. This is the list passed to the adapter constructor, and
     * filterFloors clears and refills it rather than replacing it.
     */
    private List<FloorSearchModel> filteredModels;

    private PinyinHelper pinyinHelper;

    private List<Floor> floors;

    /**
     * matches() needs the whole input to fit, so "ab" counts as letters while "a1" and an empty
     * string do not.
     */
    private Pattern letterPattern = Pattern.compile("[a-zA-Z]+");

    private ContainsEmojiEditText filterEditText;

    private ListView floorListView;

    /**
     * Comes from the is_can_create extra and defaults to true; it decides whether the create
     * button is shown.
     */
    private boolean canCreate;

    private View createButton;

    private TextView newFloorText;

    private LinearLayout noSearchResultLayout;

    private LinearLayout noDataLayout;

    private Floor selectedFloor;

    private SubscriptionLocationAdapter floorAdapter;

    /**
     * Owner of both the listed floors and any floor created here; it is 0 when the extra is
     * absent.
     */
    private long apartmentId;

    /**
     * When this list is non-null it is handed to the adapter as the enabled floors, and
     * selectedFloors is then ignored.
     */
    private List<Floor> unDoneFloors;

    private List<Floor> selectedFloors;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_apartment);

        // The floor picked earlier, if any, so the adapter can mark it in the list.
        selectedFloor = (Floor)getIntent().getSerializableExtra("floor");

        apartmentId = getIntent().getLongExtra("apartment_id", 0);
        canCreate = getIntent().getBooleanExtra("is_can_create", true);
        floors = (List<Floor>) getIntent().getSerializableExtra("floors");
        unDoneFloors = (List<Floor>) getIntent().getSerializableExtra("un_done_floors");
        selectedFloors = (List<Floor>)getIntent().getSerializableExtra("selected_floors");

        // Both lists must exist before initViews, which hands filteredModels to the adapter and
        // ends by calling loadFloors to fill searchModels.
        searchModels = new ArrayList<FloorSearchModel>();
        filteredModels = new ArrayList<FloorSearchModel>();

        pinyinHelper = new PinyinHelper();

        initTitle();
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(SelectFloorActivity.class.getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(SelectFloorActivity.class.getSimpleName());
    }

    private void initTitle() {
        CommonTitleView titleView = (CommonTitleView)findViewById(R.id.title);

        if (StringUtils.isEmpty(EwinApplication.getApartmentShowName())) {
            titleView.setTitleText(getString(R.string.select_floor));
        } else {
            titleView.setTitleText(String.format(getString(R.string.select_format), EwinApplication.getFloorShowName()));
        }

        titleView.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PageNavigator.finishActivitySlide(SelectFloorActivity.this);
            }
        });
    }

    private void initViews() {
        newFloorText = (TextView)findViewById(R.id.new_apartment);
        createButton = findViewById(R.id.create_apartment);
        noSearchResultLayout = (LinearLayout)findViewById(R.id.no_search_user);
        noDataLayout = (LinearLayout)findViewById(R.id.no_data_ll);

        TextView noDataText = (TextView)findViewById(R.id.no_data_text);

        floorListView = (ListView)findViewById(R.id.apartment_list);

        if (canCreate) {
            createButton.setVisibility(View.VISIBLE);
            if (StringUtils.isEmpty(EwinApplication.getFloorShowName())) {
                newFloorText.setText(R.string.new_floor);
                noDataText.setText(getString(R.string.no_floor));
            } else {
                newFloorText.setText(String.format(getString(R.string.new_format), EwinApplication.getFloorShowName()));
                noDataText.setText(String.format(getString(R.string.no_select_data), EwinApplication.getFloorShowName()));
            }
        } else {
            createButton.setVisibility(View.GONE);
        }

        floorAdapter = new SubscriptionLocationAdapter(getApplicationContext(), filteredModels);

        // unDoneFloors wins even when it is empty. selectedFloors is applied only when
        // unDoneFloors is null and selectedFloors holds at least one floor.
        if (unDoneFloors != null){
            //标记未完成的楼层
            floorAdapter.setEnabledFloors(unDoneFloors);
        } else {
            //标记已选择的楼层
            if (selectedFloors != null && selectedFloors.size()>0){
                floorAdapter.setExcludedFloors(selectedFloors);
            }
        }

        if (selectedFloor != null) {
            floorAdapter.setSelectedFloor(selectedFloor);
        }

        floorListView.setAdapter(floorAdapter);
        floorListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter's item at the tapped position is cast to Floor and returned at once,
                // with no confirm step.
                selectedFloor = (Floor)floorAdapter.getItem(position);
                returnSelectedFloor();
            }
        });

        filterEditText =(ContainsEmojiEditText)findViewById(R.id.filter_search_edit);
        filterEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // This runs on every edit, including clearing the box, which filterFloors treats
                // as a request to show all floors.
                filterFloors(s.toString());
            }
        });

        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditTextConfirmDialog dialog = new EditTextConfirmDialog(
                        SelectFloorActivity.this,
                        R.style.listview_AlertDialog_style,
                        new EditTextConfirmDialog.EditTextListener() {
                            @Override
                            public void onConfirm(String text) {
                                Floor floor = new Floor();
                                // The new floor's id is the negated current time in milliseconds,
                                // so it is always negative; a getTime() of 5000 gives -5000. The
                                // floor is saved through BuildingManager and then returned just
                                // like a tapped row.
                                floor.setFloorId(0 - new Date().getTime());
                                floor.setFloorName(text);
                                floor.setApartmentId(apartmentId);
                                floor.setStatus(-11);
                                BuildingManager.getInstance().updateFloor(floor);
                                selectedFloor = floor;
                                returnSelectedFloor();
                            }

                            @Override
                            public void onCancel() {
                            }
                        }
                );

                // Back dismisses the dialog, but a touch outside it does not.
                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(false);

                if (StringUtils.isEmpty(EwinApplication.getApartmentShowName())) {
                    dialog.setTitle(R.string.create_new_floor_dialog_title);
                } else {
                    dialog.setTitle(EwinApplication.getFloorShowName());
                }

                dialog.show();
            }
        });

        loadFloors();
    }

    private void loadFloors() {
        // Floors passed in the intent are used as given. Only a null or empty list falls back to
        // the floors stored for apartmentId.
        if (floors == null || floors.size() == 0) {
            floors = BuildingManager.getInstance().getFloorsByApartmentId(apartmentId);
        }

        for (Floor floor : floors) {
            FloorSearchModel searchModel = new FloorSearchModel();
            searchModel.setFloor(floor);

            String nameLetter = "";
            String firstLetter = "";
            // A floor with no name can still be found through the pinyin of the unknown-floor
            // string. Its first-letter key stays empty, so it is reached only through the
            // full-pinyin check in filterFloors.
            if (StringUtils.isEmpty(searchModel.getFloorName())) {
                nameLetter = pinyinHelper.toPinyin(getString(R.string.unknown_floor));
            } else {
                nameLetter = pinyinHelper.toPinyin(searchModel.getFloorName());
                firstLetter = FirstLetterUtils.getFirstLetters(searchModel.getFloorName());
            }
            searchModel.setNameLetter(nameLetter);
            searchModel.setFirstLetter(firstLetter);

            searchModels.add(searchModel);
        }

        // noDataLayout reflects only whether any floor exists; filtering never changes it.
        if (searchModels.size() == 0) {
            noDataLayout.setVisibility(View.VISIBLE);
        } else {
            noDataLayout.setVisibility(View.GONE);
        }

        floorAdapter.setSearchModels(searchModels);
    }

    private void filterFloors(String filterText) {
        // isLetter is worked out before the empty check, and the empty branch ignores it.
        boolean isLetter = letterPattern.matcher(filterText).matches();

        if (!TextUtils.isEmpty(filterText)) {
            filteredModels.clear();

            String filterLetter = pinyinHelper.toPinyin(filterText);

            for (FloorSearchModel searchModel : searchModels) {
                // Letter input searches the pinyin keys. The first-letter key is always checked,
                // but the full-pinyin key is checked only once two or more letters are typed. With
                // "a", only first-letter keys containing filterLetter match; with "ab", a
                // full-pinyin key containing it matches too.
                if (isLetter) {
                    if (searchModel.getFirstLetter().contains(filterLetter)) {
                        filteredModels.add(searchModel);
                    } else if (filterText.length() > 1 && searchModel.getNameLetter().contains(filterLetter)) {
                        filteredModels.add(searchModel);
                    }
                } else {
                    // A floor with a null name is skipped here, because it has no name to
                    // match against.
                    if (searchModel.getFloorName() != null && searchModel.getFloorName().contains(filterText)) {
                        filteredModels.add(searchModel);
                    }
                }
            }

            // The no-result layout is changed only when floors exist, which leaves the empty state
            // to noDataLayout.
            if (searchModels.size() > 0) {
                if (filteredModels.size() == 0) {
                    noSearchResultLayout.setVisibility(View.VISIBLE);
                } else {
                    noSearchResultLayout.setVisibility(View.GONE);
                }
            }

            floorAdapter.setSearchModels(filteredModels);
        } else {
            // Empty text restores the full list and hides the no-result layout. filteredModels
            // keeps its old rows until the next non-empty filter clears it.
            floorAdapter.setSearchModels(searchModels);

            noSearchResultLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The row tap and the create dialog both end here, so the caller reads the same "floor" extra
     * whether the floor is an existing one or a new one.
     */
    private void returnSelectedFloor() {
        Intent intent = new Intent();
        intent.putExtra("floor", selectedFloor);
        setResult(Activity.RESULT_OK, intent);
        PageNavigator.finishActivitySlide(SelectFloorActivity.this);
    }
}
