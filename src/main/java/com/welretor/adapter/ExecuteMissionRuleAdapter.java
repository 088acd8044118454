/*
 * Feeds a RecyclerView with one row per rule, where each row lets the user pick one of up to eight
 * answer symbols shown as radio buttons. A rule's option count becomes the row's view type, and
 * that type picks both the inflated layout and which option views the holder looks up. Binding a
 * row shows a topic header when the topic changes from the row above, the rule text, and a help
 * button. It then restores the chosen symbol from a shared rule-to-symbol map, or else falls back
 * to the option flagged as default. Option taps write to that map and, while the mission's check
 * flag is still false, set the flag and post an event on the default EventBus.
 */
package com.welretor.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.util.LongSparseArray;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welretor.R;
import com.welretor.activity.common.RuleDetailForTransparentActivity;
import com.welretor.bean.ExecuteMissionItem;
import com.welretor.dao.CheckedRuleOption;
import com.welretor.dao.Rule;
import com.welretor.event.ExecuteEquipmentsEvent;
import com.welretor.util.PageNavigator;
import com.welretor.util.StringUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

/**
 * Adapter whose rows mirror the rules list by index. Selection state lives in selectedSymbolIds
 * rather than in the views, so recycled holders can be rebound to any rule of the same option
 * count without keeping stale choices.
 */
public class ExecuteMissionRuleAdapter extends RecyclerView.Adapter<ExecuteMissionRuleAdapter.RuleViewHolder> {
    /**
     * Each view type constant equals the number of options it stands for, from one to eight. Zero
     * covers both "no options" and "more than eight options", and onCreateViewHolder and
     * onBindViewHolder switch on these same literal values.
     */
    private final int viewType0 = 0;
    private final int viewType1 = 1;
    private final int viewType2 = 2;
    private final int viewType3 = 3;
    private final int viewType4 = 4;
    private final int viewType5 = 5;
    private final int viewType6 = 6;
    private final int viewType7 = 7;
    private final int viewType8 = 8;

    /**
     * Used as the context for inflating rows, for resolving the title color, and as the starting
     * activity when the help screen is opened.
     */
    private Activity activity;
    /**
     * The list is stored as given, not copied. Positions index straight into it, and the header
     * logic in onBindViewHolder reads the entry at position - 1, so callers that change it must
     * notify the adapter.
     */
    private List<Rule> rules;//检查项
    /**
     * The check flag on this item is read and set only in postMissionChangedEvent; it is also the
     * payload of the posted event.
     */
    private ExecuteMissionItem mission;
    /**
     * Keyed by rule id; the value is the chosen symbol id. A missing key or a stored 0 both count
     * as "nothing chosen yet". The bind methods write default choices into this map as well as
     * user taps.
     */
    private LongSparseArray<Long> selectedSymbolIds;//已选择的选项 rule_id:symbol_id

    /**
     * Returns the live map, not a copy, so the caller sees every later write. Entries appear only
     * for rows that have been bound at least once or tapped, because defaults are recorded during
     * binding.
     */
    public LongSparseArray<Long> getSelectedSymbolIds() {
        return this.selectedSymbolIds;
    }

    @Override
    public int getItemViewType(int position) {
        // Reads the rule's option list on every call, so changing a rule's options without
        // notifying the adapter can make a rebind use a different type than the holder was built
        // for.
        Rule rule = rules.get(position);
        List<CheckedRuleOption> options = rule.getCheckedRuleOptions();

        // Rows with a null or empty option list get type 0, whose layout has no option views wired
        // up.
        if (options == null || options.size() == 0) {
            return viewType0;
        }

        // Maps a count of 1 to 8 straight onto the type of the same number. Any larger count falls
        // to default and is shown as type 0, so a rule with, say, nine options appears with no
        // selectable options.
        switch (options.size()) {
            case 1:
                return viewType1;
            case 2:
                return viewType2;
            case 3:
                return viewType3;
            case 4:
                return viewType4;
            case 5:
                return viewType5;
            case 6:
                return viewType6;
            case 7:
                return viewType7;
            case 8:
                return viewType8;
            default:
                return viewType0;
        }
    }

    /**
     * If the caller passes its own map, the adapter shares it and writes into it directly. A null
     * map is replaced by a fresh empty one, so the field is never null afterwards.
     */
    public ExecuteMissionRuleAdapter(Activity activity, List<Rule> rules, LongSparseArray<Long> selectedSymbolIds, ExecuteMissionItem mission) {
        this.activity = activity;
        this.rules = rules;
        this.mission = mission;
        // Without this fallback, every bind and click would hit a null map on the first get or
        // put.
        if (selectedSymbolIds == null) {
            this.selectedSymbolIds = new LongSparseArray<>();
        } else {
            this.selectedSymbolIds = selectedSymbolIds;
        }
    }

    /**
     * Inflates the layout matching the view type and passes the type on, because the holder needs
     * it to know which option ids exist in that layout.
     */
    @Override
    public RuleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;

        // The cases mirror getItemViewType. Any other value, including 0, gets the option-less
        // item_0 layout.
        switch (viewType) {
            case 1:
                view = LayoutInflater.from(activity).inflate(R.layout.list_execute_mission_by_rule_option_item_1, parent, false);
                break;
            case 2:
                view = LayoutInflater.from(activity).inflate(R.layout.list_execute_mission_by_rule_option_item_2, parent, false);
                break;
            case 3:
                view = LayoutInflater.from(activity).inflate(R.layout.list_execute_mission_by_rule_option_item_3, parent, false);
                break;
            case 4:
                view = LayoutInflater.from(activity).inflate(R.layout.list_execute_mission_by_rule_option_item_4, parent, false);
                break;
            case 5:
                view = LayoutInflater.from(activity).inflate(R.layout.list_execute_mission_by_rule_option_item_5, parent, false);
                break;
            case 6:
                view = LayoutInflater.from(activity).inflate(R.layout.list_execute_mission_by_rule_option_item_6, parent, false);
                break;
            case 7:
                view = LayoutInflater.from(activity).inflate(R.layout.list_execute_mission_by_rule_option_item_7, parent, false);
                break;
            case 8:
                view = LayoutInflater.from(activity).inflate(R.layout.list_execute_mission_by_rule_option_item_8, parent, false);
                break;
            default:
                view = LayoutInflater.from(activity).inflate(R.layout.list_execute_mission_by_rule_option_item_0, parent, false);
                break;
        }
        // The same viewType is passed to the holder so that the option fields it fills match
        // exactly the views present in the chosen layout.
        RuleViewHolder holder = new RuleViewHolder(view, viewType);
        return holder;
    }

    /**
     * Binds in a fixed order: header, rule text, help click, then a reset of every radio, then the
     * per-count option binding. The reset must come before the option binding, or a recycled
     * holder could keep a check mark from its previous rule.
     */
    @Override
    public void onBindViewHolder(RuleViewHolder holder, int position) {

        final Rule rule = rules.get(position);

        // Recomputed from the rule rather than read from the holder. This is safe only while it
        // equals the type the holder was created with, which RecyclerView ensures as long as the
        // list was not changed without notification.
        int viewType = getItemViewType(position);

        // The first row always shows a header, because there is no previous row to compare with.
        if (position == 0) {
            holder.themeText.setVisibility(View.VISIBLE);
            // An empty topic is shown as the no_topic string instead of a blank header.
            if (StringUtils.isEmpty(rule.getTopic())) {
                holder.themeText.setText(R.string.no_topic);
            } else {
                holder.themeText.setText(rule.getTopic());
            }

        } else {
            // A header is shown only when the previous rule has a non-empty topic and this rule's
            // topic is empty or differs. If the previous topic is empty the header is shown only
            // when this rule has a topic; for example topics "A", "A", "" give headers on
            // rows 0 and 2 only.
            if ((!StringUtils.isEmpty(this.rules.get(position - 1).getTopic()) &&
                    (StringUtils.isEmpty(rule.getTopic()) || (!this.rules.get(position - 1).getTopic().equals(rule.getTopic()))))
                    || (StringUtils.isEmpty(this.rules.get(position - 1).getTopic()) && !StringUtils.isEmpty(rule.getTopic()))) {
                holder.themeText.setVisibility(View.VISIBLE);
                // This branch can be reached with an empty topic when the previous row had one.
                // For example, previous "A" and current "" shows the no_topic text as the header.
                if (StringUtils.isEmpty(rule.getTopic())) {
                    holder.themeText.setText(R.string.no_topic);
                } else {
                    holder.themeText.setText(rule.getTopic());
                }
            } else {
                // Hiding must be explicit, because a recycled holder may still show the header it
                // had for another position.
                holder.themeText.setVisibility(View.GONE);
            }
        }

        // When a title exists, the row text becomes "title:content" with only the title part
        // colored.
        if (!StringUtils.isEmpty(rule.getTitle())) {
            // Example: title "Fan" and content "clean" build "Fan:clean", which is nine
            // characters.
            SpannableStringBuilder builder = new SpannableStringBuilder(rule.getTitle() + ":" + rule.getContent());
            // The color comes from the content_text resource and is resolved through the
            // activity's resources on each bind.
            ForegroundColorSpan blueSpan = new ForegroundColorSpan(activity.getResources().getColor(R.color.content_text));
            // The span covers characters 0 up to the title length with exclusive ends. For
            // "Fan:clean" that is indexes 0 to 2, so the colon and the content keep the TextView's
            // own color.
            builder.setSpan(blueSpan, 0, rule.getTitle().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.contentText.setText(builder);
        } else {
            // Without a title, only the content is shown, with no colon and no span.
            holder.contentText.setText(rule.getContent());
        }

        // A new listener replaces the old one on each bind, so a recycled holder always opens the
        // rule it currently shows. The listener captures the final local rule.
        holder.helpLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, RuleDetailForTransparentActivity.class);

                // The Rule object itself is passed under the key "rule". That only compiles if
                // Rule is Parcelable or Serializable, so changing that type affects this screen.
                intent.putExtra("rule", rule);
                // Opens the help activity through PageNavigator with the zoomin and zoomout
                // animations.
                PageNavigator.startActivityWithTransition(activity, intent, R.anim.zoomin, R.anim.zoomout);
            }
        });

        // Unchecks every radio that exists in this holder before the option binding runs. When a
        // rule has no stored choice and no default option, nothing gets checked afterwards, so
        // this reset is what keeps the row blank.
        clearOptionRadios(holder);

        // Dispatches on the option count. Type 0 rows take the default branch and get no option
        // binding, no option listeners and no map entry.
        switch (viewType) {
            case 1:
                bindOneOption(holder, rule);
                break;

            case 2:
                bindTwoOptions(holder, rule);
                break;

            case 3:
                bindThreeOptions(holder, rule);
                break;

            case 4:
                bindFourOptions(holder, rule);
                break;

            case 5:
                bindFiveOptions(holder, rule);
                break;

            case 6:
                bindSixOptions(holder, rule);
                break;

            case 7:
                bindSevenOptions(holder, rule);
                break;

            case 8:
                bindEightOptions(holder, rule);
                break;


            default:
                break;
        }
    }

    /**
     * Single-option rules are treated as answered: the only radio is checked and its symbol id is
     * stored. Any previous value in the map for this rule is replaced. No click listener is set,
     * so tapping never posts the mission event.
     */
    private void bindOneOption(RuleViewHolder holder, Rule rule) {
        List<CheckedRuleOption> options = rule.getCheckedRuleOptions();

        holder.option1Text.setText(options.get(0).getSymbol());
        holder.option1Radio.setChecked(true);
        // Written on every bind. This means getSelectedSymbolIds reports the single option for
        // such a rule as soon as its row has been shown.
        selectedSymbolIds.put(rule.getRuleId(), options.get(0).getSymbolId());
    }

    /**
     * Sets the two labels, restores or defaults the selection, and then attaches one click
     * listener per option. Every bindXOptions method below follows this same pattern; only the
     * number of labels, listeners and radios changes.
     */
    private void bindTwoOptions(RuleViewHolder holder, Rule rule) {
        List<CheckedRuleOption> options = rule.getCheckedRuleOptions();

        holder.option1Text.setText(options.get(0).getSymbol());
        holder.option2Text.setText(options.get(1).getSymbol());

        // Short-circuit order matters here: the null check runs first, so the unboxing in "== 0"
        // never sees null. A stored 0 is treated the same as no entry.
        if (selectedSymbolIds.get(rule.getRuleId()) == null || selectedSymbolIds.get(rule.getRuleId()) == 0) {
            // The loop does not stop at the first default. If several options have isDefault == 1,
            // each one is selected and stored in turn, so the last one wins. For example, defaults
            // at indexes 0 and 1 leave option 2 checked and its id stored. If no option is a
            // default, nothing is stored and no radio is checked.
            for (int i = 0; i < options.size(); i++) {
                if (options.get(i).getIsDefault() == 1) {
                    selectTwoOption(holder, i);
                    selectedSymbolIds.put(rule.getRuleId(), options.get(i).getSymbolId());
                }
            }
        } else {
            // A stored id that matches none of the options leaves every radio unchecked, because
            // no select call is made.
            for (int i = 0; i < options.size(); i++) {
                // Comparing longValue() values avoids the identity comparison that "==" would do
                // on two boxed Long objects. The loop stops at the first option whose id matches.
                if (options.get(i).getSymbolId().longValue() == selectedSymbolIds.get(rule.getRuleId()).longValue()) {
                    selectTwoOption(holder, i);
                    break;
                }
            }
        }

        // Each listener captures this holder, this rule and its option list. Because bind replaces
        // the listeners, a recycled holder always updates the rule it currently shows.
        holder.option1Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Updates the radios first, then stores the choice, then posts the event. The
                // view, the map and the mission flag all change within the same tap.
                selectTwoOption(holder, 0);
                selectedSymbolIds.put(rule.getRuleId(), options.get(0).getSymbolId());
                postMissionChangedEvent();
            }
        });

        holder.option2Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTwoOption(holder, 1);
                selectedSymbolIds.put(rule.getRuleId(), options.get(1).getSymbolId());
                postMissionChangedEvent();
            }
        });
    }

    /**
     * The same restore-or-default-then-listen flow as bindTwoOptions, over three options. The
     * radios are driven by selectThreeOption.
     */
    private void bindThreeOptions(RuleViewHolder holder, Rule rule) {
        List<CheckedRuleOption> options = rule.getCheckedRuleOptions();

        holder.option1Text.setText(options.get(0).getSymbol());
        holder.option2Text.setText(options.get(1).getSymbol());
        holder.option3Text.setText(options.get(2).getSymbol());

        // A missing entry or a stored 0 falls to the default-option scan; any other stored id is
        // looked up among the three options.
        if (selectedSymbolIds.get(rule.getRuleId()) == null || selectedSymbolIds.get(rule.getRuleId()) == 0) {
            for (int i = 0; i < options.size(); i++) {
                if (options.get(i).getIsDefault() == 1) {
                    // When more than one option is a default, later ones overwrite both the radio
                    // state and the stored id.
                    selectThreeOption(holder, i);
                    selectedSymbolIds.put(rule.getRuleId(), options.get(i).getSymbolId());
                }

            }
        } else {
            for (int i = 0; i < options.size(); i++) {
                // If the stored id matches none of the three options, no radio is checked, because
                // clearOptionRadios already reset them.
                if (options.get(i).getSymbolId().longValue() == selectedSymbolIds.get(rule.getRuleId()).longValue()) {
                    selectThreeOption(holder, i);
                    break;
                }
            }
        }

        // Tapping the first option row stores options.get(0)'s symbol id under this rule's id and
        // may post the mission event.
        holder.option1Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectThreeOption(holder, 0);
                selectedSymbolIds.put(rule.getRuleId(), options.get(0).getSymbolId());
                postMissionChangedEvent();
            }
        });

        holder.option2Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectThreeOption(holder, 1);
                selectedSymbolIds.put(rule.getRuleId(), options.get(1).getSymbolId());
                postMissionChangedEvent();
            }
        });

        holder.option3Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectThreeOption(holder, 2);
                selectedSymbolIds.put(rule.getRuleId(), options.get(2).getSymbolId());
                postMissionChangedEvent();
            }
        });
    }

    /**
     * The same pattern over four options, using selectFourOption. The label and listener indexes 0
     * to 3 correspond to the holder fields option1 to option4.
     */
    private void bindFourOptions(RuleViewHolder holder, Rule rule) {
        List<CheckedRuleOption> options = rule.getCheckedRuleOptions();

        holder.option1Text.setText(options.get(0).getSymbol());
        holder.option2Text.setText(options.get(1).getSymbol());
        holder.option3Text.setText(options.get(2).getSymbol());
        holder.option4Text.setText(options.get(3).getSymbol());

        // Default scan when nothing valid is stored; a stored 0 counts as nothing stored.
        if (selectedSymbolIds.get(rule.getRuleId()) == null || selectedSymbolIds.get(rule.getRuleId()) == 0) {
            for (int i = 0; i < options.size(); i++) {
                if (options.get(i).getIsDefault() == 1) {
                    selectFourOption(holder, i);
                    selectedSymbolIds.put(rule.getRuleId(), options.get(i).getSymbolId());
                }
            }
        } else {
            for (int i = 0; i < options.size(); i++) {
                // Matches by value through longValue(), and stops at the first matching option.
                if (options.get(i).getSymbolId().longValue() == selectedSymbolIds.get(rule.getRuleId()).longValue()) {
                    selectFourOption(holder, i);
                    break;
                }
            }
        }

        // Each of the four listeners writes its own fixed option index into the map, so the list
        // order of options decides which symbol a tap records.
        holder.option1Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectFourOption(holder, 0);
                selectedSymbolIds.put(rule.getRuleId(), options.get(0).getSymbolId());
                postMissionChangedEvent();
            }
        });

        holder.option2Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectFourOption(holder, 1);
                selectedSymbolIds.put(rule.getRuleId(), options.get(1).getSymbolId());
                postMissionChangedEvent();
            }
        });

        holder.option3Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectFourOption(holder, 2);
                selectedSymbolIds.put(rule.getRuleId(), options.get(2).getSymbolId());
                postMissionChangedEvent();
            }
        });

        holder.option4Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectFourOption(holder, 3);
                selectedSymbolIds.put(rule.getRuleId(), options.get(3).getSymbolId());
                postMissionChangedEvent();
            }
        });

    }

    /**
     * The same pattern over five options, using selectFiveOption. Index i in the option list maps
     * to holder field option(i+1).
     */
    private void bindFiveOptions(RuleViewHolder holder, Rule rule) {
        List<CheckedRuleOption> options = rule.getCheckedRuleOptions();

        holder.option1Text.setText(options.get(0).getSymbol());
        holder.option2Text.setText(options.get(1).getSymbol());
        holder.option3Text.setText(options.get(2).getSymbol());
        holder.option4Text.setText(options.get(3).getSymbol());
        holder.option5Text.setText(options.get(4).getSymbol());

        // A stored 0 is treated like a missing entry, so the default option is applied again on
        // every bind until a non-zero id is stored.
        if (selectedSymbolIds.get(rule.getRuleId()) == null || selectedSymbolIds.get(rule.getRuleId()) == 0) {
            for (int i = 0; i < options.size(); i++) {
                if (options.get(i).getIsDefault() == 1) {
                    selectFiveOption(holder, i);
                    selectedSymbolIds.put(rule.getRuleId(), options.get(i).getSymbolId());
                }
            }
        } else {
            for (int i = 0; i < options.size(); i++) {
                // The first option whose symbol id equals the stored value is checked; later
                // duplicates of the same id are ignored.
                if (options.get(i).getSymbolId().longValue() == selectedSymbolIds.get(rule.getRuleId()).longValue()) {
                    selectFiveOption(holder, i);
                    break;
                }
            }
        }

        holder.option1Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectFiveOption(holder, 0);
                selectedSymbolIds.put(rule.getRuleId(), options.get(0).getSymbolId());
                postMissionChangedEvent();
            }
        });

        holder.option2Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectFiveOption(holder, 1);
                selectedSymbolIds.put(rule.getRuleId(), options.get(1).getSymbolId());
                postMissionChangedEvent();
            }
        });

        holder.option3Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectFiveOption(holder, 2);
                selectedSymbolIds.put(rule.getRuleId(), options.get(2).getSymbolId());
                postMissionChangedEvent();
            }
        });

        holder.option4Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectFiveOption(holder, 3);
                selectedSymbolIds.put(rule.getRuleId(), options.get(3).getSymbolId());
                postMissionChangedEvent();
            }
        });

        // The fifth row's listener uses index 4, the last valid index for a five-option rule.
        holder.option5Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectFiveOption(holder, 4);
                selectedSymbolIds.put(rule.getRuleId(), options.get(4).getSymbolId());
                postMissionChangedEvent();
            }
        });

    }

    /**
     * The same pattern over six options, using selectSixOption.
     */
    private void bindSixOptions(RuleViewHolder holder, Rule rule) {
        List<CheckedRuleOption> options = rule.getCheckedRuleOptions();

        holder.option1Text.setText(options.get(0).getSymbol());
        holder.option2Text.setText(options.get(1).getSymbol());
        holder.option3Text.setText(options.get(2).getSymbol());
        holder.option4Text.setText(options.get(3).getSymbol());
        holder.option5Text.setText(options.get(4).getSymbol());
        holder.option6Text.setText(options.get(5).getSymbol());

        // Restores the default option when the map holds no entry or 0 for this rule.
        if (selectedSymbolIds.get(rule.getRuleId()) == null || selectedSymbolIds.get(rule.getRuleId()) == 0) {
            for (int i = 0; i < options.size(); i++) {
                if (options.get(i).getIsDefault() == 1) {
                    selectSixOption(holder, i);
                    selectedSymbolIds.put(rule.getRuleId(), options.get(i).getSymbolId());
                }
            }
        } else {
            for (int i = 0; i < options.size(); i++) {
                // Value comparison of symbol ids; a stored id that matches none of the options
                // leaves all six radios unchecked.
                if (options.get(i).getSymbolId().longValue() == selectedSymbolIds.get(rule.getRuleId()).longValue()) {
                    selectSixOption(holder, i);
                    break;
                }
            }
        }

        holder.option1Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectSixOption(holder, 0);
                selectedSymbolIds.put(rule.getRuleId(), options.get(0).getSymbolId());
                postMissionChangedEvent();
            }
        });

        holder.option2Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectSixOption(holder, 1);
                selectedSymbolIds.put(rule.getRuleId(), options.get(1).getSymbolId());
                postMissionChangedEvent();
            }
        });

        holder.option3Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectSixOption(holder, 2);
                selectedSymbolIds.put(rule.getRuleId(), options.get(2).getSymbolId());
                postMissionChangedEvent();
            }
        });

        holder.option4Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectSixOption(holder, 3);
                selectedSymbolIds.put(rule.getRuleId(), options.get(3).getSymbolId());
                postMissionChangedEvent();
            }
        });

        holder.option5Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectSixOption(holder, 4);
                selectedSymbolIds.put(rule.getRuleId(), options.get(4).getSymbolId());
                postMissionChangedEvent();
            }
        });

        // The sixth listener uses index 5; like the others, it calls postMissionChangedEvent,
        // which posts at most once while the mission's flag stays set.
        holder.option6Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectSixOption(holder, 5);
                selectedSymbolIds.put(rule.getRuleId(), options.get(5).getSymbolId());
                postMissionChangedEvent();
            }
        });
    }

    /**
     * The same pattern over seven options, using selectSevenOption.
     */
    private void bindSevenOptions(RuleViewHolder holder, Rule rule) {
        List<CheckedRuleOption> options = rule.getCheckedRuleOptions();

        holder.option1Text.setText(options.get(0).getSymbol());
        holder.option2Text.setText(options.get(1).getSymbol());
        holder.option3Text.setText(options.get(2).getSymbol());
        holder.option4Text.setText(options.get(3).getSymbol());
        holder.option5Text.setText(options.get(4).getSymbol());
        holder.option6Text.setText(options.get(5).getSymbol());
        holder.option7Text.setText(options.get(6).getSymbol());

        // Missing entry or 0 leads to the default scan, where the last default option wins.
        if (selectedSymbolIds.get(rule.getRuleId()) == null || selectedSymbolIds.get(rule.getRuleId()) == 0) {
            for (int i = 0; i < options.size(); i++) {
                if (options.get(i).getIsDefault() == 1) {
                    selectSevenOption(holder, i);
                    selectedSymbolIds.put(rule.getRuleId(), options.get(i).getSymbolId());
                }
            }
        } else {
            for (int i = 0; i < options.size(); i++) {
                // Stops at the first option whose id equals the stored one.
                if (options.get(i).getSymbolId().longValue() == selectedSymbolIds.get(rule.getRuleId()).longValue()) {
                    selectSevenOption(holder, i);
                    break;
                }
            }
        }

        holder.option1Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectSevenOption(holder, 0);
                selectedSymbolIds.put(rule.getRuleId(), options.get(0).getSymbolId());
                postMissionChangedEvent();
            }
        });

        holder.option2Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectSevenOption(holder, 1);
                selectedSymbolIds.put(rule.getRuleId(), options.get(1).getSymbolId());
                postMissionChangedEvent();
            }
        });

        holder.option3Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectSevenOption(holder, 2);
                selectedSymbolIds.put(rule.getRuleId(), options.get(2).getSymbolId());
                postMissionChangedEvent();
            }
        });

        holder.option4Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectSevenOption(holder, 3);
                selectedSymbolIds.put(rule.getRuleId(), options.get(3).getSymbolId());
                postMissionChangedEvent();
            }
        });

        holder.option5Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectSevenOption(holder, 4);
                selectedSymbolIds.put(rule.getRuleId(), options.get(4).getSymbolId());
                postMissionChangedEvent();
            }
        });

        holder.option6Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectSevenOption(holder, 5);
                selectedSymbolIds.put(rule.getRuleId(), options.get(5).getSymbolId());
                postMissionChangedEvent();
            }
        });

        // The seventh listener uses index 6, matching the holder's option7 fields.
        holder.option7Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectSevenOption(holder, 6);
                selectedSymbolIds.put(rule.getRuleId(), options.get(6).getSymbolId());
                postMissionChangedEvent();
            }
        });
    }

    /**
     * The same pattern over eight options, the largest count with its own layout; larger counts
     * are shown as type 0 and never reach this method.
     */
    private void bindEightOptions(RuleViewHolder holder, Rule rule) {
        List<CheckedRuleOption> options = rule.getCheckedRuleOptions();

        holder.option1Text.setText(options.get(0).getSymbol());
        holder.option2Text.setText(options.get(1).getSymbol());
        holder.option3Text.setText(options.get(2).getSymbol());
        holder.option4Text.setText(options.get(3).getSymbol());
        holder.option5Text.setText(options.get(4).getSymbol());
        holder.option6Text.setText(options.get(5).getSymbol());
        holder.option7Text.setText(options.get(6).getSymbol());
        holder.option8Text.setText(options.get(7).getSymbol());

        // Missing entry or 0 leads to the default scan.
        if (selectedSymbolIds.get(rule.getRuleId()) == null || selectedSymbolIds.get(rule.getRuleId()) == 0) {
            for (int i = 0; i < options.size(); i++) {
                if (options.get(i).getIsDefault() == 1) {
                    selectEightOption(holder, i);
                    selectedSymbolIds.put(rule.getRuleId(), options.get(i).getSymbolId());
                }
            }
        } else {
            for (int i = 0; i < options.size(); i++) {
                // Value match through longValue(), so two distinct Long objects with the same id
                // still match.
                if (options.get(i).getSymbolId().longValue() == selectedSymbolIds.get(rule.getRuleId()).longValue()) {
                    selectEightOption(holder, i);
                    break;
                }
            }
        }

        holder.option1Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectEightOption(holder, 0);
                selectedSymbolIds.put(rule.getRuleId(), options.get(0).getSymbolId());
                postMissionChangedEvent();
            }
        });

        holder.option2Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectEightOption(holder, 1);
                selectedSymbolIds.put(rule.getRuleId(), options.get(1).getSymbolId());
                postMissionChangedEvent();
            }
        });

        holder.option3Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectEightOption(holder, 2);
                selectedSymbolIds.put(rule.getRuleId(), options.get(2).getSymbolId());
                postMissionChangedEvent();
            }
        });

        holder.option4Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectEightOption(holder, 3);
                selectedSymbolIds.put(rule.getRuleId(), options.get(3).getSymbolId());
                postMissionChangedEvent();
            }
        });

        holder.option5Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectEightOption(holder, 4);
                selectedSymbolIds.put(rule.getRuleId(), options.get(4).getSymbolId());
                postMissionChangedEvent();
            }
        });

        holder.option6Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectEightOption(holder, 5);
                selectedSymbolIds.put(rule.getRuleId(), options.get(5).getSymbolId());
                postMissionChangedEvent();
            }
        });

        holder.option7Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectEightOption(holder, 6);
                selectedSymbolIds.put(rule.getRuleId(), options.get(6).getSymbolId());
                postMissionChangedEvent();
            }
        });

        // The eighth listener uses index 7, the last option a row can show.
        holder.option8Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectEightOption(holder, 7);
                selectedSymbolIds.put(rule.getRuleId(), options.get(7).getSymbolId());
                postMissionChangedEvent();
            }
        });
    }


    /**
     * Checks the radio at the given index and unchecks the other, so only one radio is on at a
     * time. Indexes other than 0 and 1 match no case and leave the radios as they were. Each
     * selectXOption method below works the same way, with its own count of cases and radios.
     */
    private void selectTwoOption(RuleViewHolder holder, int index) {
        switch (index) {
            case 0:
                holder.option1Radio.setChecked(true);
                holder.option2Radio.setChecked(false);
                break;
            case 1:
                holder.option1Radio.setChecked(false);
                holder.option2Radio.setChecked(true);
                break;
        }
    }

    /**
     * Exactly one of three radios is checked for index 0 to 2; any other index changes nothing.
     */
    private void selectThreeOption(RuleViewHolder holder, int index) {
        switch (index) {
            case 0:
                holder.option1Radio.setChecked(true);
                holder.option2Radio.setChecked(false);
                holder.option3Radio.setChecked(false);
                break;
            case 1:
                holder.option1Radio.setChecked(false);
                holder.option2Radio.setChecked(true);
                holder.option3Radio.setChecked(false);
                break;
            case 2:
                holder.option1Radio.setChecked(false);
                holder.option2Radio.setChecked(false);
                holder.option3Radio.setChecked(true);
                break;
        }
    }

    /**
     * Exactly one of four radios is checked for index 0 to 3; any other index changes nothing.
     */
    private void selectFourOption(RuleViewHolder holder, int index) {
        switch (index) {
            case 0:
                holder.option1Radio.setChecked(true);
                holder.option2Radio.setChecked(false);
                holder.option3Radio.setChecked(false);
                holder.option4Radio.setChecked(false);
                break;
            case 1:
                holder.option1Radio.setChecked(false);
                holder.option2Radio.setChecked(true);
                holder.option3Radio.setChecked(false);
                holder.option4Radio.setChecked(false);
                break;
            case 2:
                holder.option1Radio.setChecked(false);
                holder.option2Radio.setChecked(false);
                holder.option3Radio.setChecked(true);
                holder.option4Radio.setChecked(false);
                break;
            case 3:
                holder.option1Radio.setChecked(false);
                holder.option2Radio.setChecked(false);
                holder.option3Radio.setChecked(false);
                holder.option4Radio.setChecked(true);
                break;
        }
    }

    /**
     * Exactly one of five radios is checked for index 0 to 4. Every case sets all five, so the
     * previous selection is always cleared.
     */
    private void selectFiveOption(RuleViewHolder holder, int index) {
        switch (index) {
            case 0:
                holder.option1Radio.setChecked(true);
                holder.option2Radio.setChecked(false);
                holder.option3Radio.setChecked(false);
                holder.option4Radio.setChecked(false);
                holder.option5Radio.setChecked(false);
                break;
            case 1:
                holder.option1Radio.setChecked(false);
                holder.option2Radio.setChecked(true);
                holder.option3Radio.setChecked(false);
                holder.option4Radio.setChecked(false);
                holder.option5Radio.setChecked(false);
                break;
            case 2:
                holder.option1Radio.setChecked(false);
                holder.option2Radio.setChecked(false);
                holder.option3Radio.setChecked(true);
                holder.option4Radio.setChecked(false);
                holder.option5Radio.setChecked(false);
                break;
            case 3:
                holder.option1Radio.setChecked(false);
                holder.option2Radio.setChecked(false);
                holder.option3Radio.setChecked(false);
                holder.option4Radio.setChecked(true);
                holder.option5Radio.setChecked(false);
                break;
            case 4:
                holder.option1Radio.setChecked(false);
                holder.option2Radio.setChecked(false);
                holder.option3Radio.setChecked(false);
                holder.option4Radio.setChecked(false);
                holder.option5Radio.setChecked(true);
                break;
        }
    }

    /**
     * Exactly one of six radios is checked for index 0 to 5; any other index changes nothing.
     */
    private void selectSixOption(RuleViewHolder holder, int index) {
        switch (index) {
            case 0:
                holder.option1Radio.setChecked(true);
                holder.option2Radio.setChecked(false);
                holder.option3Radio.setChecked(false);
                holder.option4Radio.setChecked(false);
                holder.option5Radio.setChecked(false);
                holder.option6Radio.setChecked(false);
                break;
            case 1:
                holder.option1Radio.setChecked(false);
                holder.option2Radio.setChecked(true);
                holder.option3Radio.setChecked(false);
                holder.option4Radio.setChecked(false);
                holder.option5Radio.setChecked(false);
                holder.option6Radio.setChecked(false);
                break;
            case 2:
                holder.option1Radio.setChecked(false);
                holder.option2Radio.setChecked(false);
                holder.option3Radio.setChecked(true);
                holder.option4Radio.setChecked(false);
                holder.option5Radio.setChecked(false);
                holder.option6Radio.setChecked(false);
                break;
            case 3:
                holder.option1Radio.setChecked(false);
                holder.option2Radio.setChecked(false);
                holder.option3Radio.setChecked(false);
                holder.option4Radio.setChecked(true);
                holder.option5Radio.setChecked(false);
                holder.option6Radio.setChecked(false);
                break;
            case 4:
                holder.option1Radio.setChecked(false);
                holder.option2Radio.setChecked(false);
                holder.option3Radio.setChecked(false);
                holder.option4Radio.setChecked(false);
                holder.option5Radio.setChecked(true);
                holder.option6Radio.setChecked(false);
                break;
            case 5:
                holder.option1Radio.setChecked(false);
                holder.option2Radio.setChecked(false);
                holder.option3Radio.setChecked(false);
                holder.option4Radio.setChecked(false);
                holder.option5Radio.setChecked(false);
                holder.option6Radio.setChecked(true);
                break;
        }
    }

    /**
     * Exactly one of seven radios is checked for index 0 to 6; any other index changes nothing.
     */
    private void selectSevenOption(RuleViewHolder holder, int index) {
        switch (index) {
            case 0:
                holder.option1Radio.setChecked(true);
                holder.option2Radio.setChecked(false);
                holder.option3Radio.setChecked(false);
                holder.option4Radio.setChecked(false);
                holder.option5Radio.setChecked(false);
                holder.option6Radio.setChecked(false);
                holder.option7Radio.setChecked(false);
                break;
            case 1:
                holder.option1Radio.setChecked(false);
                holder.option2Radio.setChecked(true);
                holder.option3Radio.setChecked(false);
                holder.option4Radio.setChecked(false);
                holder.option5Radio.setChecked(false);
                holder.option6Radio.setChecked(false);
                holder.option7Radio.setChecked(false);
                break;
            case 2:
                holder.option1Radio.setChecked(false);
                holder.option2Radio.setChecked(false);
                holder.option3Radio.setChecked(true);
                holder.option4Radio.setChecked(false);
                holder.option5Radio.setChecked(false);
                holder.option6Radio.setChecked(false);
                holder.option7Radio.setChecked(false);
                break;
            case 3:
                holder.option1Radio.setChecked(false);
                holder.option2Radio.setChecked(false);
                holder.option3Radio.setChecked(false);
                holder.option4Radio.setChecked(true);
                holder.option5Radio.setChecked(false);
                holder.option6Radio.setChecked(false);
                holder.option7Radio.setChecked(false);
                break;
            case 4:
                holder.option1Radio.setChecked(false);
                holder.option2Radio.setChecked(false);
                holder.option3Radio.setChecked(false);
                holder.option4Radio.setChecked(false);
                holder.option5Radio.setChecked(true);
                holder.option6Radio.setChecked(false);
                holder.option7Radio.setChecked(false);
                break;
            case 5:
                holder.option1Radio.setChecked(false);
                holder.option2Radio.setChecked(false);
                holder.option3Radio.setChecked(false);
                holder.option4Radio.setChecked(false);
                holder.option5Radio.setChecked(false);
                holder.option6Radio.setChecked(true);
                holder.option7Radio.setChecked(false);
                break;
            case 6:
                holder.option1Radio.setChecked(false);
                holder.option2Radio.setChecked(false);
                holder.option3Radio.setChecked(false);
                holder.option4Radio.setChecked(false);
                holder.option5Radio.setChecked(false);
                holder.option6Radio.setChecked(false);
                holder.option7Radio.setChecked(true);
                break;
        }
    }

    /**
     * Exactly one of eight radios is checked for index 0 to 7; any other index changes nothing.
     * This method is only called from bindEightOptions, where all eight radio fields were looked
     * up.
     */
    private void selectEightOption(RuleViewHolder holder, int index) {
        switch (index) {
            case 0:
                holder.option1Radio.setChecked(true);
                holder.option2Radio.setChecked(false);
                holder.option3Radio.setChecked(false);
                holder.option4Radio.setChecked(false);
                holder.option5Radio.setChecked(false);
                holder.option6Radio.setChecked(false);
                holder.option7Radio.setChecked(false);
                holder.option8Radio.setChecked(false);
                break;
            case 1:
                holder.option1Radio.setChecked(false);
                holder.option2Radio.setChecked(true);
                holder.option3Radio.setChecked(false);
                holder.option4Radio.setChecked(false);
                holder.option5Radio.setChecked(false);
                holder.option6Radio.setChecked(false);
                holder.option7Radio.setChecked(false);
                holder.option8Radio.setChecked(false);
                break;
            case 2:
                holder.option1Radio.setChecked(false);
                holder.option2Radio.setChecked(false);
                holder.option3Radio.setChecked(true);
                holder.option4Radio.setChecked(false);
                holder.option5Radio.setChecked(false);
                holder.option6Radio.setChecked(false);
                holder.option7Radio.setChecked(false);
                holder.option8Radio.setChecked(false);
                break;
            case 3:
                holder.option1Radio.setChecked(false);
                holder.option2Radio.setChecked(false);
                holder.option3Radio.setChecked(false);
                holder.option4Radio.setChecked(true);
                holder.option5Radio.setChecked(false);
                holder.option6Radio.setChecked(false);
                holder.option7Radio.setChecked(false);
                holder.option8Radio.setChecked(false);
                break;
            case 4:
                holder.option1Radio.setChecked(false);
                holder.option2Radio.setChecked(false);
                holder.option3Radio.setChecked(false);
                holder.option4Radio.setChecked(false);
                holder.option5Radio.setChecked(true);
                holder.option6Radio.setChecked(false);
                holder.option7Radio.setChecked(false);
                holder.option8Radio.setChecked(false);
                break;
            case 5:
                holder.option1Radio.setChecked(false);
                holder.option2Radio.setChecked(false);
                holder.option3Radio.setChecked(false);
                holder.option4Radio.setChecked(false);
                holder.option5Radio.setChecked(false);
                holder.option6Radio.setChecked(true);
                holder.option7Radio.setChecked(false);
                holder.option8Radio.setChecked(false);
                break;
            case 6:
                holder.option1Radio.setChecked(false);
                holder.option2Radio.setChecked(false);
                holder.option3Radio.setChecked(false);
                holder.option4Radio.setChecked(false);
                holder.option5Radio.setChecked(false);
                holder.option6Radio.setChecked(false);
                holder.option7Radio.setChecked(true);
                holder.option8Radio.setChecked(false);
                break;
            case 7:
                holder.option1Radio.setChecked(false);
                holder.option2Radio.setChecked(false);
                holder.option3Radio.setChecked(false);
                holder.option4Radio.setChecked(false);
                holder.option5Radio.setChecked(false);
                holder.option6Radio.setChecked(false);
                holder.option7Radio.setChecked(false);
                holder.option8Radio.setChecked(true);
                break;
        }
    }

    /**
     * Holds the views of one row. The set of option fields that get filled depends on the view
     * type given at creation, and it never changes when the holder is later rebound.
     */
    class RuleViewHolder extends RecyclerView.ViewHolder {
        /**
         * The header view. onBindViewHolder toggles it between VISIBLE and GONE on every bind.
         */
        TextView themeText;
        TextView contentText;
        RelativeLayout helpLayout;

        /**
         * The option fields are left null for options the row's layout does not have. For example,
         * a type-3 holder has option4 to option8 null, which is why clearOptionRadios checks for
         * null.
         */
        LinearLayout option1Layout;
        RadioButton option1Radio;
        TextView option1Text;

        LinearLayout option2Layout;
        RadioButton option2Radio;
        TextView option2Text;

        LinearLayout option3Layout;
        RadioButton option3Radio;
        TextView option3Text;

        LinearLayout option4Layout;
        RadioButton option4Radio;
        TextView option4Text;

        LinearLayout option5Layout;
        RadioButton option5Radio;
        TextView option5Text;

        LinearLayout option6Layout;
        RadioButton option6Radio;
        TextView option6Text;

        LinearLayout option7Layout;
        RadioButton option7Radio;
        TextView option7Text;

        LinearLayout option8Layout;
        RadioButton option8Radio;
        TextView option8Text;

        /**
         * The view type must match the layout that was inflated, because each case looks up ids
         * that exist only in the layouts for that many options or more.
         */
        RuleViewHolder(View itemView, int viewType) {
            super(itemView);

            // These three views are looked up for every type, including 0, so every row layout
            // must contain the theme, content and help ids.
            themeText = (TextView) itemView.findViewById(R.id.theme);
            contentText = (TextView) itemView.findViewById(R.id.content);
            helpLayout = (RelativeLayout) itemView.findViewById(R.id.help);

            // Each case fills options 1 to N for N equal to the type, and every case repeats the
            // lookups of the cases before it.
            switch (viewType) {
                case 1:
                    option1Layout = (LinearLayout) itemView.findViewById(R.id.option1);
                    option1Radio = (RadioButton) itemView.findViewById(R.id.tick1);
                    option1Text = (TextView) itemView.findViewById(R.id.symbol1);
                    break;

                case 2:
                    option1Layout = (LinearLayout) itemView.findViewById(R.id.option1);
                    option1Radio = (RadioButton) itemView.findViewById(R.id.tick1);
                    option1Text = (TextView) itemView.findViewById(R.id.symbol1);

                    option2Layout = (LinearLayout) itemView.findViewById(R.id.option2);
                    option2Radio = (RadioButton) itemView.findViewById(R.id.tick2);
                    option2Text = (TextView) itemView.findViewById(R.id.symbol2);
                    break;

                case 3:
                    option1Layout = (LinearLayout) itemView.findViewById(R.id.option1);
                    option1Radio = (RadioButton) itemView.findViewById(R.id.tick1);
                    option1Text = (TextView) itemView.findViewById(R.id.symbol1);

                    option2Layout = (LinearLayout) itemView.findViewById(R.id.option2);
                    option2Radio = (RadioButton) itemView.findViewById(R.id.tick2);
                    option2Text = (TextView) itemView.findViewById(R.id.symbol2);

                    option3Layout = (LinearLayout) itemView.findViewById(R.id.option3);
                    option3Radio = (RadioButton) itemView.findViewById(R.id.tick3);
                    option3Text = (TextView) itemView.findViewById(R.id.symbol3);
                    break;

                case 4:
                    option1Layout = (LinearLayout) itemView.findViewById(R.id.option1);
                    option1Radio = (RadioButton) itemView.findViewById(R.id.tick1);
                    option1Text = (TextView) itemView.findViewById(R.id.symbol1);

                    option2Layout = (LinearLayout) itemView.findViewById(R.id.option2);
                    option2Radio = (RadioButton) itemView.findViewById(R.id.tick2);
                    option2Text = (TextView) itemView.findViewById(R.id.symbol2);

                    option3Layout = (LinearLayout) itemView.findViewById(R.id.option3);
                    option3Radio = (RadioButton) itemView.findViewById(R.id.tick3);
                    option3Text = (TextView) itemView.findViewById(R.id.symbol3);

                    option4Layout = (LinearLayout) itemView.findViewById(R.id.option4);
                    option4Radio = (RadioButton) itemView.findViewById(R.id.tick4);
                    option4Text = (TextView) itemView.findViewById(R.id.symbol4);
                    break;

                case 5:
                    option1Layout = (LinearLayout) itemView.findViewById(R.id.option1);
                    option1Radio = (RadioButton) itemView.findViewById(R.id.tick1);
                    option1Text = (TextView) itemView.findViewById(R.id.symbol1);

                    option2Layout = (LinearLayout) itemView.findViewById(R.id.option2);
                    option2Radio = (RadioButton) itemView.findViewById(R.id.tick2);
                    option2Text = (TextView) itemView.findViewById(R.id.symbol2);

                    option3Layout = (LinearLayout) itemView.findViewById(R.id.option3);
                    option3Radio = (RadioButton) itemView.findViewById(R.id.tick3);
                    option3Text = (TextView) itemView.findViewById(R.id.symbol3);

                    option4Layout = (LinearLayout) itemView.findViewById(R.id.option4);
                    option4Radio = (RadioButton) itemView.findViewById(R.id.tick4);
                    option4Text = (TextView) itemView.findViewById(R.id.symbol4);

                    option5Layout = (LinearLayout) itemView.findViewById(R.id.option5);
                    option5Radio = (RadioButton) itemView.findViewById(R.id.tick5);
                    option5Text = (TextView) itemView.findViewById(R.id.symbol5);
                    break;

                case 6:
                    option1Layout = (LinearLayout) itemView.findViewById(R.id.option1);
                    option1Radio = (RadioButton) itemView.findViewById(R.id.tick1);
                    option1Text = (TextView) itemView.findViewById(R.id.symbol1);

                    option2Layout = (LinearLayout) itemView.findViewById(R.id.option2);
                    option2Radio = (RadioButton) itemView.findViewById(R.id.tick2);
                    option2Text = (TextView) itemView.findViewById(R.id.symbol2);

                    option3Layout = (LinearLayout) itemView.findViewById(R.id.option3);
                    option3Radio = (RadioButton) itemView.findViewById(R.id.tick3);
                    option3Text = (TextView) itemView.findViewById(R.id.symbol3);

                    option4Layout = (LinearLayout) itemView.findViewById(R.id.option4);
                    option4Radio = (RadioButton) itemView.findViewById(R.id.tick4);
                    option4Text = (TextView) itemView.findViewById(R.id.symbol4);

                    option5Layout = (LinearLayout) itemView.findViewById(R.id.option5);
                    option5Radio = (RadioButton) itemView.findViewById(R.id.tick5);
                    option5Text = (TextView) itemView.findViewById(R.id.symbol5);

                    option6Layout = (LinearLayout) itemView.findViewById(R.id.option6);
                    option6Radio = (RadioButton) itemView.findViewById(R.id.tick6);
                    option6Text = (TextView) itemView.findViewById(R.id.symbol6);
                    break;

                case 7:
                    option1Layout = (LinearLayout) itemView.findViewById(R.id.option1);
                    option1Radio = (RadioButton) itemView.findViewById(R.id.tick1);
                    option1Text = (TextView) itemView.findViewById(R.id.symbol1);

                    option2Layout = (LinearLayout) itemView.findViewById(R.id.option2);
                    option2Radio = (RadioButton) itemView.findViewById(R.id.tick2);
                    option2Text = (TextView) itemView.findViewById(R.id.symbol2);

                    option3Layout = (LinearLayout) itemView.findViewById(R.id.option3);
                    option3Radio = (RadioButton) itemView.findViewById(R.id.tick3);
                    option3Text = (TextView) itemView.findViewById(R.id.symbol3);

                    option4Layout = (LinearLayout) itemView.findViewById(R.id.option4);
                    option4Radio = (RadioButton) itemView.findViewById(R.id.tick4);
                    option4Text = (TextView) itemView.findViewById(R.id.symbol4);

                    option5Layout = (LinearLayout) itemView.findViewById(R.id.option5);
                    option5Radio = (RadioButton) itemView.findViewById(R.id.tick5);
                    option5Text = (TextView) itemView.findViewById(R.id.symbol5);

                    option6Layout = (LinearLayout) itemView.findViewById(R.id.option6);
                    option6Radio = (RadioButton) itemView.findViewById(R.id.tick6);
                    option6Text = (TextView) itemView.findViewById(R.id.symbol6);

                    option7Layout = (LinearLayout) itemView.findViewById(R.id.option7);
                    option7Radio = (RadioButton) itemView.findViewById(R.id.tick7);
                    option7Text = (TextView) itemView.findViewById(R.id.symbol7);
                    break;

                case 8:
                    option1Layout = (LinearLayout) itemView.findViewById(R.id.option1);
                    option1Radio = (RadioButton) itemView.findViewById(R.id.tick1);
                    option1Text = (TextView) itemView.findViewById(R.id.symbol1);

                    option2Layout = (LinearLayout) itemView.findViewById(R.id.option2);
                    option2Radio = (RadioButton) itemView.findViewById(R.id.tick2);
                    option2Text = (TextView) itemView.findViewById(R.id.symbol2);

                    option3Layout = (LinearLayout) itemView.findViewById(R.id.option3);
                    option3Radio = (RadioButton) itemView.findViewById(R.id.tick3);
                    option3Text = (TextView) itemView.findViewById(R.id.symbol3);

                    option4Layout = (LinearLayout) itemView.findViewById(R.id.option4);
                    option4Radio = (RadioButton) itemView.findViewById(R.id.tick4);
                    option4Text = (TextView) itemView.findViewById(R.id.symbol4);

                    option5Layout = (LinearLayout) itemView.findViewById(R.id.option5);
                    option5Radio = (RadioButton) itemView.findViewById(R.id.tick5);
                    option5Text = (TextView) itemView.findViewById(R.id.symbol5);

                    option6Layout = (LinearLayout) itemView.findViewById(R.id.option6);
                    option6Radio = (RadioButton) itemView.findViewById(R.id.tick6);
                    option6Text = (TextView) itemView.findViewById(R.id.symbol6);

                    option7Layout = (LinearLayout) itemView.findViewById(R.id.option7);
                    option7Radio = (RadioButton) itemView.findViewById(R.id.tick7);
                    option7Text = (TextView) itemView.findViewById(R.id.symbol7);

                    option8Layout = (LinearLayout) itemView.findViewById(R.id.option8);
                    option8Radio = (RadioButton) itemView.findViewById(R.id.tick8);
                    option8Text = (TextView) itemView.findViewById(R.id.symbol8);
                    break;

                // Type 0 rows get no option fields, so all the option Layout, Radio and Text
                // references stay null.
                default:
                    break;

            }
        }
    }

    @Override
    public int getItemCount() {
        // One row per rule, read from the live list on each call.
        return rules.size();
    }

    /**
     * Unchecks every radio that this holder actually has. The array gathers all eight fields so
     * one loop can serve every view type.
     */
    private void clearOptionRadios(RuleViewHolder holder) {
        RadioButton[] radios = {holder.option1Radio, holder.option2Radio, holder.option3Radio, holder.option4Radio,
                holder.option5Radio, holder.option6Radio, holder.option7Radio, holder.option8Radio};
        for (RadioButton radio : radios) {
            // Skips the null fields left by layouts with fewer than eight options; a type-0 holder
            // has only nulls here, so nothing changes.
            if (radio != null) {
                radio.setChecked(false);
            }
        }
    }

    //首次修改选项时标记任务并发送通知
    private void postMissionChangedEvent() {
        // Posts only while the flag is false. After the first tap on any option the flag stays
        // true, so later taps in any row store their choice silently, unless other code resets the
        // flag.
        if (!mission.check) {
            mission.check = true;
            // Sets the flag before posting and passes code 10086 together with the same mission
            // object, so subscribers see the updated flag.
            EventBus.getDefault().post(new ExecuteEquipmentsEvent(10086, mission));
        }
    }
}
