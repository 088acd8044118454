/*
 * Filters a list of users by typed text for search screens, matching the literal name, its pinyin
 * spelling or its first letters, and records the matched range on a copy of each hit. Subclasses
 * supply the users through queryUsers and render through showResults. buildSortModels must run
 * before filter, since filter reads only the sortModels list it fills. Subclasses also assign
 * searchEdit, noResultView and the inherited selection fields before these helpers are used, and
 * the keyboard helpers act on searchEdit.
 */
package com.welretor.activity.contact;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.welretor.bean.SortModel;
import com.welretor.dao.User;
import com.welretor.util.FirstLetterUtils;
import com.welretor.util.PinyinHelper;
import com.welretor.util.StringUtils;
import com.welretor.view.ContainsEmojiEditText;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public abstract class BaseSearchUserActivity extends BaseSelectUserActivity {
    protected ContainsEmojiEditText searchEdit;
    protected ListView resultList;
    protected LinearLayout noResultView;
    protected PinyinHelper pinyinHelper;
    /**
     * Full candidate list built by buildSortModels; filter never edits it and passes this same
     * instance to showResults when the keyword is empty.
     */
    protected List<SortModel> sortModels = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pinyinHelper = PinyinHelper.getInstance();
    }

    /**
     * Called from the subclasses' onStart, so the field regains focus and the keyboard is toggled
     * each time the screen comes back.
     */
    protected void focusSearchEdit() {
        searchEdit.requestFocus();
        searchEdit.setInputType(InputType.TYPE_CLASS_TEXT);
        showKeyboardDelayed();
    }

    protected void filter(String filterStr) {
        String keyword;
        keyword = filterStr;

        List<SortModel> filteredList = new ArrayList<>();

        // An empty keyword restores the whole list and hides the no-result view; the substring(0,
        // 1) calls below rely on this branch, because it guarantees the keyword has at least one
        // character there.
        if (TextUtils.isEmpty(keyword)) {
            showResults(sortModels);
            noResultView.setVisibility(View.GONE);
        } else {
            filteredList.clear();
            // Each model gets at most one hit: a literal name match wins and skips the pinyin
            // checks, the pinyin branch is tried next, and the first-letter branch runs only when
            // the pinyin condition is false.
            for (SortModel sortModel : sortModels) {
                String name = sortModel.getName();
                if (name.contains(keyword)) {
                    // Hits are copies, so the stored models keep no range from earlier searches;
                    // for example, name "Anna" with keyword "nn" gets start 1 and end 3.
                    SortModel model = copySortModel(sortModel);
                    model.setStart(name.indexOf(keyword));
                    model.setEnd(name.indexOf(keyword) + keyword.length());
                    filteredList.add(model);
                    continue;
                }
                String mFirstLetter = FirstLetterUtils.getFirstLetters(name);
                String pinyin = pinyinHelper.toPinyin(name);
                int[] lengthArray = pinyinHelper.getSpellLengths(name);
                // Needs the keyword's first character among the name's first letters and the whole
                // keyword inside the full pinyin; start is then where that first letter sits, used
                // as a character index into name.
                if (mFirstLetter.contains(keyword.substring(0, 1)) && pinyin.contains(keyword)) {
                    int start = mFirstLetter.indexOf(keyword.substring(0, 1));
                    int strLen = keyword.length();
                    // Worked example, taking lengthArray as one spelling length per character:
                    // lengths {5, 3}, start 0 and a six-letter keyword give a sum of 5, then 8, so
                    // the range is 0 to 2. If the sum never reaches the keyword length, no hit is
                    // added for this name.
                    int pinyinSum = 0;

                    // advance until the summed pinyin lengths cover the keyword
                    for(int index = start; index < name.length(); index++) {
                        pinyinSum += lengthArray[index];
                        if(pinyinSum >= strLen) {
                            SortModel model = copySortModel(sortModel);
                            model.setStart(start);
                            model.setEnd(index + 1);
                            filteredList.add(model);
                            break;
                        }
                    }
                } else if (mFirstLetter.contains(keyword)) {
                    // Keyword matched as a run of first letters when the pinyin condition failed;
                    // for example, first letters "zsf" and keyword "sf" give start 1 and end 3.
                    SortModel model = copySortModel(sortModel);
                    model.setStart(mFirstLetter.indexOf(keyword));
                    model.setEnd(mFirstLetter.indexOf(keyword) + keyword.length());
                    filteredList.add(model);
                }
            }

            // The no-result view is set from the filtered size, and an empty result still reaches
            // showResults as an empty list.
            if(filteredList.size() == 0) {
                noResultView.setVisibility(View.VISIBLE);
            } else {
                noResultView.setVisibility(View.GONE);
            }

            showResults(filteredList);
        }
    }

    /**
     * Copies identity, display and section fields but not start and end, which callers set on the
     * copy right after.
     */
    private SortModel copySortModel(SortModel sortModel) {
        SortModel model = new SortModel();
        model.setServerId(sortModel.getServerId());
        model.setName(sortModel.getName());
        model.setPhone(sortModel.getPhone());
        model.setImage(sortModel.getImage());
        model.setSortLetters(sortModel.getSortLetters());
        return model;
    }

    /**
     * Rebuilds sortModels in place from queryUsers, leaving out users already in selectedUsers (by
     * List.contains, so User equality decides) and users with an empty name. The section letter is
     * the uppercased first pinyin character when it is A to Z, otherwise "#"; for example, a name
     * spelled "li..." gets "L" and one starting with a digit gets "#". Returns the same list
     * object held in sortModels.
     */
    @SuppressLint("DefaultLocale")
    protected List<SortModel> buildSortModels() {
        sortModels.clear();
        List<com.welretor.dao.User> users = queryUsers();
        for (int i = 0; i < users.size(); i++) {
            if (!selectedUsers.contains(users.get(i))) {
                String userName = users.get(i).getUserName();
                if (StringUtils.isEmpty(userName)) {
                    continue;
                }
                SortModel sortModel = new SortModel();
                sortModel.setServerId(users.get(i).getUniqueId());
                sortModel.setName(userName);

                // substring(0, 1) needs a non-empty pinyin string for the name.
                String sortString = pinyinHelper.toPinyin(userName).substring(0, 1).toUpperCase();
                // 正则表达式，判断首字母是否是英文字母
                if (sortString.matches("[A-Z]")) {
                    sortModel.setSortLetters(sortString.toUpperCase());
                } else {
                    sortModel.setSortLetters("#");
                }

                sortModel.setImage(users.get(i).getHeadIcon());
                sortModel.setPhone(users.get(i).getMobile());
                sortModels.add(sortModel);
            }
        }
        return sortModels;
    }

    protected abstract List<com.welretor.dao.User> queryUsers();
    protected abstract void showResults(List<SortModel> sortModels);

    /**
     * Each call creates a new Timer and toggles the soft keyboard 300 ms later from the Timer's
     * background thread; because it is a toggle, running it while the keyboard is already shown
     * would hide it.
     */
    protected void showKeyboardDelayed() {
        Timer keyboardTimer = new Timer();
        keyboardTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputMethodManager = (InputMethodManager) (getApplicationContext()).getSystemService(INPUT_METHOD_SERVICE);
                inputMethodManager.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 300);
    }

    /**
     * Focus is cleared before hiding, the hide request uses searchEdit's window token, and it is
     * skipped when the input method manager reports no active input.
     */
    protected void hideKeyboard() {
        searchEdit.clearFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) (getApplicationContext()).getSystemService(INPUT_METHOD_SERVICE);
        if (inputMethodManager.isActive()) {
            inputMethodManager.hideSoftInputFromWindow(
                    searchEdit.getWindowToken(), 0);
        }
    }
}
