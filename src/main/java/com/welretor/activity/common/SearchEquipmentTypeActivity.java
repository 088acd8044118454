/*
 * Lets the user search the stored equipment types by name text, full pinyin spelling or pinyin
 * initials and pick one. When the intent carries add_equipment_type true, the user can also create
 * a new type. onCreate reads the mode and sets up the title and views; loadEquipmentTypes then
 * fills each type's spell and first-letter fields and shows the full list. Every text change runs
 * filterEquipmentTypes over that list. Tapping a grid item, or getting a new type back from the
 * creation screen, posts the same three EventBus events and closes this screen, so callers learn
 * the choice through the bus rather than through a result Intent.
 */
package com.welretor.activity.common;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;

import com.welretor.R;
import com.welretor.activity.infoget.AddEquipmentTypeActivity;
import com.welretor.adapter.SelectEquipmentTypeAdapter;
import com.welretor.dao.EquipmentType;
import com.welretor.event.AddEquipmentEvent;
import com.welretor.event.SelectEquipmentTypeEvent;
import com.welretor.event.SelectInspectionEquipmentEvent;
import com.welretor.manager.EquipmentTypeManager;
import com.welretor.util.FirstLetterUtils;
import com.welretor.util.KeyboardUtil;
import com.welretor.util.PageNavigator;
import com.welretor.util.PinyinHelper;
import com.welretor.util.StringUtils;
import com.welretor.view.CommonTitleView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;

public class SearchEquipmentTypeActivity extends BaseActivity {
    private SelectEquipmentTypeAdapter adapter;
    private EditText searchEdit;
    private View noTypeView;
    private PinyinHelper pinyinHelper;
    private List<EquipmentType> allEquipmentTypes;
    private List<EquipmentType> filteredEquipmentTypes;
    /**
     * Request code used when opening the creation screen; onActivityResult only handles results
     * that carry this same code.
     */
    private int requestCode = 10002;
    /**
     * Set once from the intent in onCreate; when false the in-page add button is hidden and the
     * title gets no create action.
     */
    private boolean addMode = false;
    /**
     * Matches keys made only of ASCII letters, which are treated as pinyin input; any other key,
     * including mixed input such as "a1", is matched against the raw name instead.
     */
    private Pattern letterPattern = Pattern.compile("[a-zA-Z]+");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_equipment_type);
        // The screen starts in plain search mode unless the caller explicitly passes true.
        addMode = getIntent().getBooleanExtra("add_equipment_type", false);
        initTitle();
        initViews();
        // Runs after initViews because it hands the list to the adapter created there.
        loadEquipmentTypes();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Focus and keyboard are requested on every resume, so coming back from the creation
        // screen puts the cursor in the search box again.
        searchEdit.requestFocus();
        KeyboardUtil.showKeyboard(getApplicationContext(), searchEdit);
        // Paired with onPageEnd in onPause, so the analytics page time covers only the span while
        // this screen is in front.
        MobclickAgent.onPageStart(SearchEquipmentTypeActivity.class.getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(SearchEquipmentTypeActivity.class.getSimpleName());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == this.requestCode) {
            if (resultCode == RESULT_OK) {
                EquipmentType newType = (EquipmentType) data.getSerializableExtra("equipment_type");
                // A cancelled creation or a result without a type leaves this screen open for
                // another search.
                if (newType != null) {
                    // Posts the same three events as a grid tap, so listeners receive a newly
                    // created type exactly as if it had been picked from the list, then closes
                    // this screen.
                    EventBus.getDefault().post(new AddEquipmentEvent(8815, newType));
                    EventBus.getDefault().post(new SelectInspectionEquipmentEvent(SelectInspectionEquipmentEvent.SelectEquipmentType, newType));
                    EventBus.getDefault().post(new SelectEquipmentTypeEvent(100));
                    PageNavigator.finishActivitySlide(this);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initTitle() {
        CommonTitleView titleView = (CommonTitleView) findViewById(R.id.title);
        titleView.setTitleText(R.string.search);
        // The title's right action and the in-page button both call openCreateEquipmentType, and
        // both are wired only in add mode.
        if (addMode) {
            titleView.setRightText(R.string.create_new_equipment_type);
            titleView.setRightOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    openCreateEquipmentType();
                }
            });
        }

        titleView.setLeftOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PageNavigator.finishActivitySlide(SearchEquipmentTypeActivity.this);
            }
        });
    }

    private void initViews() {
        // Created once and reused: each search clears and refills this same list instance before
        // handing it to the adapter.
        filteredEquipmentTypes = new ArrayList<>();
        searchEdit = (EditText) findViewById(R.id.search);
        Button addNewTypeButton = (Button) findViewById(R.id.add_equipment_type);
        GridView gridView = (GridView) findViewById(R.id.equipment_type_grid);
        noTypeView = findViewById(R.id.no_type);

        adapter = new SelectEquipmentTypeAdapter(getApplicationContext());
        gridView.setAdapter(adapter);

        searchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String key = s.toString();
                filterEquipmentTypes(key);
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is read from the adapter, so the position refers to whatever list the
                // adapter currently shows, full or filtered.
                EquipmentType newType = (EquipmentType) adapter.getItem(position);
                EventBus.getDefault().post(new AddEquipmentEvent(8815, newType));
                EventBus.getDefault().post(new SelectInspectionEquipmentEvent(SelectInspectionEquipmentEvent.SelectEquipmentType, newType));
                EventBus.getDefault().post(new SelectEquipmentTypeEvent(100));
                PageNavigator.finishActivitySlide(SearchEquipmentTypeActivity.this);
            }
        });

        if (addMode) {
            addNewTypeButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    openCreateEquipmentType();
                }
            });
        } else {
            addNewTypeButton.setVisibility(View.GONE);
        }
    }

    /**
     * The created type comes back through onActivityResult under requestCode.
     */
    private void openCreateEquipmentType() {
        Intent intent = new Intent(getApplicationContext(), AddEquipmentTypeActivity.class);
        PageNavigator.startActivityForResultSlide(this, intent, requestCode);
    }

    /**
     * Precomputes each type's full pinyin and initials once, so filtering only needs substring
     * checks. filterEquipmentTypes relies on both the pinyinHelper created here and the fields set
     * here.
     */
    private void loadEquipmentTypes() {
        pinyinHelper = new PinyinHelper();
        allEquipmentTypes = EquipmentTypeManager.getInstance().getAllEquipmentTypes();

        for (int i = 0; i < allEquipmentTypes.size(); i++) {
            String spell = "";
            String firstLetter = "";
            // A type with an empty name gets the pinyin of an empty string and an empty initials
            // string, so no non-empty key can be found in its initials.
            if (StringUtils.isEmpty(allEquipmentTypes.get(i).getEquipmentTypeName())) {
                spell = pinyinHelper.toPinyin("");
            } else {
                spell = pinyinHelper.toPinyin(allEquipmentTypes.get(i).getEquipmentTypeName());
                firstLetter = FirstLetterUtils.getFirstLetters(allEquipmentTypes.get(i).getEquipmentTypeName());
            }
            // These setters write onto the objects in the list the manager returned, and the
            // adapter is then given that same list.
            allEquipmentTypes.get(i).setEquipmentTypeNameSpell(spell);
            allEquipmentTypes.get(i).setEquipmentTypeNameFirstLetter(firstLetter);
        }
        adapter.setTypes(allEquipmentTypes);
    }

    /**
     * For a letters-only key, the initials are checked first; the full spelling is checked only
     * when the key has two or more letters. For example, "z" matches only types whose initials
     * contain the converted key, while "zh" can also match a full spelling that contains it. Any
     * other key must appear as a plain substring of the name.
     */
    private void filterEquipmentTypes(String key) {
        // 正则表达式规则
        boolean isLetter = letterPattern.matcher(key).matches();
        // An empty key skips filtering: the adapter gets the full list back and the no-result view
        // is hidden.
        if (!TextUtils.isEmpty(key)) {
            filteredEquipmentTypes.clear();
            // The key goes through the same pinyin conversion as the stored spellings, so both
            // sides are compared in one form.
            String spellKey = pinyinHelper.toPinyin(key);
            for (EquipmentType equipmentType : allEquipmentTypes) {
                String name = equipmentType.getEquipmentTypeName();
                if (isLetter) {
                    if (equipmentType.getEquipmentTypeNameFirstLetter().contains(spellKey)) {
                        filteredEquipmentTypes.add(equipmentType);
                    } else {
                        if (key.length() > 1) {
                            if (equipmentType.getEquipmentTypeNameSpell().contains(spellKey)) {
                                filteredEquipmentTypes.add(equipmentType);
                            }
                        }
                    }
                } else {
                    if (name.contains(key)) {
                        filteredEquipmentTypes.add(equipmentType);
                    }
                }
            }
            // The no-result view reflects only the latest non-empty search, and it is shown
            // whenever nothing matched.
            if (filteredEquipmentTypes.size() == 0) {
                noTypeView.setVisibility(View.VISIBLE);
            } else {
                noTypeView.setVisibility(View.GONE);
            }
            adapter.setTypes(filteredEquipmentTypes);
        } else {
            adapter.setTypes(allEquipmentTypes);
            noTypeView.setVisibility(View.GONE);
        }
    }
}
