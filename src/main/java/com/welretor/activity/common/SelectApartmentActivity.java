/*
 * Shows a building's apartments so the user can pick one, with live filtering by name, full pinyin
 * or pinyin initials. Unless is_can_create is false, it also offers a dialog to create a new
 * apartment. onCreate reads the candidate lists and the current choice from the intent. initViews
 * then builds the adapter and calls loadApartmentModels, which wraps each apartment in an
 * ApartmentSearchModel with precomputed spellings. filterApartments narrows those models on each
 * text change. A list tap or a confirmed new apartment ends in returnResult, which hands the
 * choice back under the "apartment" extra with RESULT_OK.
 */
package com.welretor.activity.common;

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
import com.welretor.adapter.ApartmentSubscriptionAdapter;
import com.welretor.bean.ApartmentSearchModel;
import com.welretor.dao.Apartment;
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

public class SelectApartmentActivity extends BaseActivity {
    /**
     * Candidate apartments from the intent; when this is absent or empty, loadApartmentModels
     * replaces it with the stored apartments for buildingId.
     */
    private List<Apartment> apartments;
    private List<Apartment> unDoneApartments;
    private List<Apartment> selectedApartments;
    /**
     * Filled once by loadApartmentModels and not changed afterwards; filtering reads from it and
     * writes its matches into filteredApartmentModels.
     */
    private List<ApartmentSearchModel> allApartmentModels;
    private List<ApartmentSearchModel> filteredApartmentModels;
    private LinearLayout noDataLayout;
    private LinearLayout noSearchResultLayout;
    private ListView apartmentList;
    private ContainsEmojiEditText filterEdit;
    /**
     * The current choice: it starts as the apartment passed in and is replaced by a tap or by a
     * newly created apartment just before returnResult.
     */
    private Apartment selectedApartment;
    private String buildingId;
    private ApartmentSubscriptionAdapter apartmentAdapter;
    private boolean canCreate;
    private View createApartmentView;
    private TextView newApartmentText;
    private PinyinHelper pinyinHelper;
    private Pattern letterPattern = Pattern.compile("[a-zA-Z]+");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_apartment);
        selectedApartment = (Apartment) getIntent().getSerializableExtra("apartment");
        buildingId = getIntent().getStringExtra("building_id");
        apartments = (List<Apartment>) getIntent().getSerializableExtra("apartments");
        unDoneApartments = (List<Apartment>) getIntent().getSerializableExtra("un_done_apartments");
        selectedApartments = (List<Apartment>) getIntent().getSerializableExtra("selected_apartments");
        // Creation is allowed unless the caller explicitly passes false.
        canCreate = getIntent().getBooleanExtra("is_can_create", true);

        // These lists and pinyinHelper must exist before initViews, which builds the adapter
        // around filteredApartmentModels and ends by calling loadApartmentModels.
        allApartmentModels = new ArrayList<ApartmentSearchModel>();
        filteredApartmentModels = new ArrayList<ApartmentSearchModel>();
        pinyinHelper = new PinyinHelper();

        initTitle();
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(SelectApartmentActivity.class.getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(SelectApartmentActivity.class.getSimpleName());
    }

    private void initTitle() {
        CommonTitleView titleView = (CommonTitleView) findViewById(R.id.title);
        // An empty custom display name falls back to the default title; otherwise the name fills
        // the select format.
        if (StringUtils.isEmpty(EwinApplication.getApartmentShowName())){
            titleView.setTitleText(R.string.select_apartment);
        }else{
            titleView.setTitleText(String.format(getString(R.string.select_format),EwinApplication.getApartmentShowName()));
        }

        titleView.setLeftOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PageNavigator.finishActivitySlide(SelectApartmentActivity.this);
            }
        });
    }

    private void initViews() {
        newApartmentText = (TextView) findViewById(R.id.new_apartment);
        createApartmentView = findViewById(R.id.create_apartment);

        noSearchResultLayout = (LinearLayout) findViewById(R.id.no_search_user);
        noDataLayout = (LinearLayout) findViewById(R.id.no_data_ll);
        TextView noDataText = (TextView) findViewById(R.id.no_data_text);

        apartmentList = (ListView) findViewById(R.id.apartment_list);
        // The no-data text is set only when creation is allowed; otherwise the layout keeps
        // whatever text it defines.
        if (canCreate) {
            createApartmentView.setVisibility(View.VISIBLE);
            if (StringUtils.isEmpty(EwinApplication.getApartmentShowName())) {
                newApartmentText.setText(R.string.new_apartment);
                noDataText.setText(getString(R.string.no_apartment));
            } else {
                newApartmentText.setText(String.format(getString(R.string.new_format), EwinApplication.getApartmentShowName()));
                noDataText.setText(String.format(getString(R.string.no_select_data), EwinApplication.getApartmentShowName()));
            }
        } else {
            createApartmentView.setVisibility(View.GONE);
        }

        apartmentAdapter = new ApartmentSubscriptionAdapter(getApplicationContext(), filteredApartmentModels);
        // A non-null un_done_apartments list is handed over as the allowed set, and
        // selected_apartments is then ignored; only when it is null is a non-empty
        // selected_apartments handed over as the excluded set.
        if (unDoneApartments != null) {
            apartmentAdapter.setAllowedApartments(unDoneApartments);
        } else {
            if (selectedApartments != null && selectedApartments.size() > 0) {
                apartmentAdapter.setExcludedApartments(selectedApartments);
            }
        }
        // The incoming choice is handed to the adapter only when the caller supplied one.
        if (selectedApartment != null) {
            apartmentAdapter.setSelectedApartment(selectedApartment);
        }
        apartmentList.setAdapter(apartmentAdapter);
        apartmentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The position indexes the adapter's current contents, which may be filtered
                // results, so the item is read from the adapter and not from apartments.
                Apartment apartment = (Apartment) apartmentAdapter.getItem(position);
                selectedApartment = apartment;
                returnResult();
            }
        });


        filterEdit = (ContainsEmojiEditText) findViewById(R.id.filter_search_edit);
        filterEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String key = s.toString();
                filterApartments(key);
            }
        });

        createApartmentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On confirm, the typed name becomes a new apartment in this building; it is saved
                // through BuildingManager and returned at once, which closes this screen.
                EditTextConfirmDialog dialog = new EditTextConfirmDialog(SelectApartmentActivity.this, R.style.listview_AlertDialog_style, new EditTextConfirmDialog.EditTextListener() {
                    @Override
                    public void onConfirm(String content) {
                        Apartment newApartment = new Apartment();
                        // a negative id marks an apartment created locally
                        newApartment.setApartmentId(0L - new Date().getTime());
                        newApartment.setApartmentName(content);
                        newApartment.setBuildingId(buildingId);
                        newApartment.setStatus(-11);
                        BuildingManager.getInstance().updateApartment(newApartment);
                        selectedApartment = newApartment;
                        returnResult();
                    }

                    @Override
                    public void onCancel() {
                    }
                });
                // Back dismisses the dialog, but a touch outside it does not, so a stray tap keeps
                // the typed text.
                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(false);
                // Uses the custom apartment display name when set, otherwise the default apartment
                // word, inside the new-title format.
                dialog.setTitle(String.format(getString(R.string.new_title_format),StringUtils.isEmpty(EwinApplication.getApartmentShowName())?getString(R.string.apartment):EwinApplication.getApartmentShowName()));
                dialog.show();
            }
        });

        loadApartmentModels();
    }

    /**
     * Called once from initViews. Because it appends to allApartmentModels, a second call would
     * list each apartment twice.
     */
    private void loadApartmentModels(){
        if (apartments == null || apartments.size() == 0) {
            apartments = BuildingManager.getInstance().getApartmentsByBuildingId(buildingId);
        }
        for (Apartment apartment : apartments) {
            ApartmentSearchModel model = new ApartmentSearchModel();
            model.setApartment(apartment);
            String spell = "";
            String firstLetter = "";
            // An apartment with an empty name gets the pinyin of an empty string and empty
            // initials, so letter searches through initials never match it.
            if (StringUtils.isEmpty(model.getApartmentName())) {
                spell = pinyinHelper.toPinyin("");
            } else {
                spell = pinyinHelper.toPinyin(model.getApartmentName());
                firstLetter = FirstLetterUtils.getFirstLetters(model.getApartmentName());
            }
            model.setNameLetter(spell);
            model.setFirstLetter(firstLetter);
            allApartmentModels.add(model);
        }
        // The no-data layout depends only on the unfiltered set, so it is decided here and never
        // changed by filtering.
        if (allApartmentModels.size() == 0) {
            noDataLayout.setVisibility(View.VISIBLE);
        } else {
            noDataLayout.setVisibility(View.GONE);
        }

        apartmentAdapter.setSearchResults(allApartmentModels);
    }

    /**
     * Same rules as the equipment-type search. A letters-only key such as "ab" is checked against
     * the initials first, then against the full spelling because it has more than one letter. A
     * key such as "12" or "a1" must appear as a plain substring of the apartment name.
     */
    private void filterApartments(String key) {

        // 正则表达式规则
        boolean isLetter = letterPattern.matcher(key).matches();
        if (!TextUtils.isEmpty(key)) {
            filteredApartmentModels.clear();
            String spellKey = pinyinHelper.toPinyin(key);
            for (ApartmentSearchModel apartment : allApartmentModels) {
                if (isLetter) {
                    if (apartment.getFirstLetter().contains(spellKey)) {
                        filteredApartmentModels.add(apartment);
                    } else {
                        if (key.length() > 1) {
                            if (apartment.getNameLetter().contains(spellKey)) {
                                filteredApartmentModels.add(apartment);
                            }
                        }
                    }
                } else {
                    if (apartment.getApartmentName().contains(key)) {
                        filteredApartmentModels.add(apartment);
                    }
                }
            }

            // With no apartments at all, only the no-data layout shows, and the no-result layout
            // is left untouched.
            if (allApartmentModels.size() > 0) {
                if (filteredApartmentModels.size() == 0) {
                    noSearchResultLayout.setVisibility(View.VISIBLE);
                } else {
                    noSearchResultLayout.setVisibility(View.GONE);
                }
            }
            apartmentAdapter.setSearchResults(filteredApartmentModels);
        } else {
            // An empty key restores the full model list and hides the no-result layout.
            apartmentAdapter.setSearchResults(allApartmentModels);
            noSearchResultLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The caller reads the choice from the "apartment" extra; an apartment created here carries
     * the negative id set in the dialog.
     */
    private void returnResult() {
        Intent intent = new Intent();
        intent.putExtra("apartment", selectedApartment);

        setResult(RESULT_OK, intent);
        PageNavigator.finishActivitySlide(SelectApartmentActivity.this);
    }
}
