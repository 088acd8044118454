/*
 * Shows the locations on one floor in a searchable list and returns the location the user taps, or
 * a newly created one, to the caller. onCreate reads the extras and builds both model lists.
 * initViews sets up the adapter, search box and create button and ends with loadLocations, which
 * wraps each location with pinyin and first-letter search keys. Text edits run filterLocations,
 * which rebuilds filteredModels from searchModels and swaps the adapter's list. Both the tap path
 * and the create path end in returnSelectedLocation, which sends the location back under the
 * "location" extra with RESULT_OK.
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
import com.welretor.adapter.SelectLocationAdapter;
import com.welretor.bean.LocationSearchModel;
import com.welretor.dao.Location;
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
 * 选择位置页面
 * 
 */
public class SelectLocationActivity extends BaseActivity {

    /**
     * All locations with their search keys. loadLocations builds it once, and it is shown again
     * whenever the filter text is empty.
     */
    private List<LocationSearchModel> searchModels;

    /**
     * Current filter matches. It is the same list given to the adapter constructor, so
     * filterLocations clears and refills it in place.
     */
    private List<LocationSearchModel> filteredModels;

    private PinyinHelper pinyinHelper;

    private List<Location> locations;

    /**
     * Because matches() checks the whole string, only text made entirely of ASCII letters takes
     * the pinyin path; "b2" or any Chinese text uses plain substring matching.
     */
    private Pattern letterPattern = Pattern.compile("[a-zA-Z]+");

    private ContainsEmojiEditText filterEditText;

    private ListView locationListView;

    /**
     * Read from is_can_create and true when that extra is absent; it controls only the create
     * button's visibility.
     */
    private boolean canCreate;

    private View createButton;

    private TextView newLocationText;

    private LinearLayout noSearchResultLayout;

    private LinearLayout noDataLayout;

    private Location selectedLocation;

    private SelectLocationAdapter locationAdapter;

    /**
     * Floor that listed locations are loaded from and that new locations are attached to; it is 0
     * if the extra is missing.
     */
    private long floorId;

    /**
     * A non-null list here makes the adapter enable just these locations, and selectedLocations is
     * then never used.
     */
    private List<Location> unDoneLocations;

    private List<Location> selectedLocations;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_apartment);

        // A previous pick, if the caller passes one, so the adapter can highlight it.
        selectedLocation = (Location)getIntent().getSerializableExtra("location");

        floorId = getIntent().getLongExtra("floor_id", 0);
        canCreate = getIntent().getBooleanExtra("is_can_create", true);
        locations = (List<Location>)getIntent().getSerializableExtra("locations");
        unDoneLocations = (List<Location>)getIntent().getSerializableExtra("un_done_locations");
        selectedLocations = (List<Location>)getIntent().getSerializableExtra("selected_locations");

        // The lists are created before initViews, because the adapter is built on filteredModels
        // and loadLocations fills searchModels.
        searchModels = new ArrayList<LocationSearchModel>();
        filteredModels = new ArrayList<LocationSearchModel>();

        pinyinHelper = new PinyinHelper();

        initTitle();
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(SelectLocationActivity.class.getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(SelectLocationActivity.class.getSimpleName());
    }

    private void initTitle() {
        CommonTitleView titleView = (CommonTitleView)findViewById(R.id.title);

        if (StringUtils.isEmpty(EwinApplication.getLocationShowName())) {
            titleView.setTitleText(getString(R.string.select_location));
        } else {
            titleView.setTitleText(String.format(getString(R.string.select_format), EwinApplication.getLocationShowName()));
        }

        titleView.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PageNavigator.finishActivitySlide(SelectLocationActivity.this);
            }
        });
    }

    private void initViews() {
        newLocationText = (TextView)findViewById(R.id.new_apartment);
        createButton = findViewById(R.id.create_apartment);
        noSearchResultLayout = (LinearLayout)findViewById(R.id.no_search_user);
        noDataLayout = (LinearLayout)findViewById(R.id.no_data_ll);

        TextView noDataText = (TextView)findViewById(R.id.no_data_text);

        locationListView = (ListView)findViewById(R.id.apartment_list);

        // The create label and the no-data text are set whether or not creation is allowed. A
        // configured location name replaces the default strings through the format resources.
        if (StringUtils.isEmpty(EwinApplication.getLocationShowName())) {
            newLocationText.setText(R.string.new_location);
            noDataText.setText(getString(R.string.no_location));
        } else {
            newLocationText.setText(String.format(getString(R.string.new_format), EwinApplication.getLocationShowName()));
            noDataText.setText(String.format(getString(R.string.no_select_data), EwinApplication.getLocationShowName()));
        }

        if (canCreate) {
            createButton.setVisibility(View.VISIBLE);
        } else {
            createButton.setVisibility(View.GONE);
        }

        locationAdapter = new SelectLocationAdapter(getApplicationContext(), filteredModels);

        // The enabled list takes priority even when it is empty. The disabled list is applied only
        // without it, and only if it is non-empty.
        if (unDoneLocations != null){
            //标记未完成的位置
            locationAdapter.setEnabledLocations(unDoneLocations);
        } else {
            //标记已选择的位置
            if (selectedLocations != null && selectedLocations.size()>0){
                locationAdapter.setDisabledLocations(selectedLocations);
            }
        }

        if (selectedLocation != null) {
            locationAdapter.setSelectedLocation(selectedLocation);
        }

        locationListView.setAdapter(locationAdapter);
        locationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped row's item is cast to Location and sent back straight away.
                selectedLocation = (Location)locationAdapter.getItem(position);
                returnSelectedLocation();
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
                // Each change, including one that empties the box, reruns the filter so the list
                // always matches the current text.
                filterLocations(s.toString());
            }
        });

        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditTextConfirmDialog dialog = new EditTextConfirmDialog(
                        SelectLocationActivity.this,
                        R.style.listview_AlertDialog_style,
                        new EditTextConfirmDialog.EditTextListener() {
                            @Override
                            public void onConfirm(String text) {
                                Location location = new Location();
                                // Negating the current millisecond time gives a negative id, so a
                                // getTime() of 7000 yields -7000. The location is stored through
                                // BuildingManager before it is returned.
                                location.setLocationId(0 - new Date().getTime());
                                location.setLocationName(text);
                                location.setFloorId(floorId);
                                location.setStatus(-11);
                                BuildingManager.getInstance().updateLocation(location);
                                selectedLocation = location;
                                returnSelectedLocation();
                            }

                            @Override
                            public void onCancel() {
                            }
                        }
                );

                // The dialog can be closed with back but not by touching outside it.
                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(false);

                // The title choice checks getApartmentShowName, but the custom title text comes from
                // getLocationShowName.
                if (StringUtils.isEmpty(EwinApplication.getApartmentShowName())) {
                    dialog.setTitle(getString(R.string.create_new_location_dialog_title));
                } else {
                    dialog.setTitle(EwinApplication.getLocationShowName());
                }

                dialog.show();
            }
        });

        loadLocations();
    }

    private void loadLocations() {
        // Intent-supplied locations are used as they are. Only a null or empty list triggers a
        // lookup by floorId.
        if (locations == null || locations.size() == 0) {
            locations = BuildingManager.getInstance().getLocationsByFloorId(floorId);
        }

        for (Location location : locations) {
            LocationSearchModel searchModel = new LocationSearchModel();
            searchModel.setLocation(location);

            String nameLetter = "";
            String firstLetter = "";
            // An unnamed location gets the pinyin of the unknown-location string but an empty
            // first-letter key, so a single typed letter never matches it.
            if (StringUtils.isEmpty(searchModel.getLocationName())) {
                nameLetter = pinyinHelper.toPinyin(getString(R.string.unknown_location));
            } else {
                nameLetter = pinyinHelper.toPinyin(searchModel.getLocationName());
                firstLetter = FirstLetterUtils.getFirstLetters(searchModel.getLocationName());
            }
            searchModel.setNameLetter(nameLetter);
            searchModel.setFirstLetter(firstLetter);

            searchModels.add(searchModel);
        }

        // This shows the no-data state only when the floor has no locations at all; the search
        // never changes it.
        if (searchModels.size() == 0) {
            noDataLayout.setVisibility(View.VISIBLE);
        } else {
            noDataLayout.setVisibility(View.GONE);
        }

        locationAdapter.setLocationSearchModels(searchModels);
    }

    private void filterLocations(String filterText) {
        // Worked out before the empty check; with empty text the else branch ignores it.
        boolean isLetter = letterPattern.matcher(filterText).matches();

        if (!TextUtils.isEmpty(filterText)) {
            filteredModels.clear();

            String filterLetter = pinyinHelper.toPinyin(filterText);

            for (LocationSearchModel locationSearchModel : searchModels) {
                // Letters are matched against the first-letter key at any length and against the
                // full pinyin key only from two letters up. A one-letter query therefore matches
                // only on first letters.
                if (isLetter) {
                    if (locationSearchModel.getFirstLetter().contains(filterLetter)) {
                        filteredModels.add(locationSearchModel);
                    } else if (filterText.length() > 1 && locationSearchModel.getNameLetter().contains(filterLetter)) {
                        filteredModels.add(locationSearchModel);
                    }
                } else {
                    // A location with a null name is skipped on this branch.
                    if (locationSearchModel.getLocationName() != null
                            && locationSearchModel.getLocationName().contains(filterText)) {
                        filteredModels.add(locationSearchModel);
                    }
                }
            }

            // The no-result layout is updated only when there is something to search, so it never
            // appears next to the no-data layout.
            if (searchModels.size() > 0) {
                if (filteredModels.size() == 0) {
                    noSearchResultLayout.setVisibility(View.VISIBLE);
                } else {
                    noSearchResultLayout.setVisibility(View.GONE);
                }
            }

            locationAdapter.setLocationSearchModels(filteredModels);
        } else {
            // Clearing the text shows every location again and hides the no-result layout.
            // filteredModels is left as it was until the next search.
            locationAdapter.setLocationSearchModels(searchModels);

            noSearchResultLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Shared by the row tap and the create dialog, so the caller always reads one "location" extra
     * with RESULT_OK.
     */
    private void returnSelectedLocation() {
        Intent intent = new Intent();
        intent.putExtra("location", selectedLocation);
        setResult(Activity.RESULT_OK, intent);
        PageNavigator.finishActivitySlide(SelectLocationActivity.this);
    }
}
