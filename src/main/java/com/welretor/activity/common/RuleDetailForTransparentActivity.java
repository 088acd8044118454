/*
 * Shows one rule passed in the launching intent as the serializable extra "rule": an optional
 * topic line, the title and content in one text view, and one row per checked option with its
 * symbol, meaning and note. onCreate binds the views and calls loadRule, which closes the screen
 * with a toast when no rule arrived and otherwise calls showRule, which fills the text and then
 * the option rows. A nonzero "symbol_id" extra picks the option row drawn in blue. Back, a tap on
 * the top view and the click listener all close the screen with the same zoom transition.
 */
package com.welretor.activity.common;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welretor.R;
import com.welretor.dao.CheckedRuleOption;
import com.welretor.dao.Rule;
import com.welretor.dao.RuleOption;
import com.welretor.manager.RuleManager;
import com.welretor.util.DensityUtil;
import com.welretor.util.PageNavigator;
import com.welretor.util.StringUtils;
import com.welretor.view.ToastHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class RuleDetailForTransparentActivity extends BaseActivity implements View.OnClickListener {

    private View topView;
    private TextView topicView;
    private TextView contentView;
    private LinearLayout optionLayout;
    private ScrollView scrollView;

    private Rule rule;
    /**
     * Options taken from the rule; when null or empty, no option rows are added.
     */
    private List<CheckedRuleOption> checkedOptions;

    /**
     * Symbol to highlight; 0, the default when the extra is absent, highlights nothing because
     * addOptionViews checks for nonzero first.
     */
    private long symbolId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rule_details_for_transparent);
        rule = (Rule) getIntent().getSerializableExtra("rule");
        symbolId = getIntent().getLongExtra("symbol_id", 0);
        bindViews();
        loadRule();

    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(RuleDetailForTransparentActivity.class.getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(RuleDetailForTransparentActivity.class.getSimpleName());
    }

    /**
     * A missing rule extra yields null, which shows the load-error toast and closes the screen
     * instead of showing an empty page.
     */
    protected void loadRule() {
        rule = (Rule) getIntent().getSerializableExtra("rule");
        bindViews();
        if (rule == null) {
            ToastHelper.showToastDefault(getApplicationContext(), getString(R.string.query_material_apply_error));
            finishWithTransition();
        } else {
            //获得规则选项
            checkedOptions = rule.getCheckedRuleOptions();
            showRule();
        }
    }

    private void bindViews() {
        topicView = (TextView) findViewById(R.id.theme);
        contentView = (TextView) findViewById(R.id.content);
        optionLayout = (LinearLayout) findViewById(R.id.option_ll);
        scrollView = (ScrollView) findViewById(R.id.scroll_view);
        topView = findViewById(R.id.top);
    }

    private void showRule() {
        checkedOptions = rule.getCheckedRuleOptions();
        if (StringUtils.isEmpty(rule.getTopic())) {
            topicView.setVisibility(View.GONE);
        } else {
            topicView.setVisibility(View.VISIBLE);
            topicView.setText(rule.getTopic());
        }

        // The title goes before the content with a colon, and only the title characters get the
        // 16dp size; e.g. title "Scope" and content "all" give "Scope:all" with the span over
        // indices 0 to 5.
        if (!StringUtils.isEmpty(rule.getTitle())) {
            SpannableStringBuilder builder = new SpannableStringBuilder(rule.getTitle()
                    + ":" + rule.getContent());
            builder.setSpan(new AbsoluteSizeSpan(DensityUtil.dpToPx(this, 16.0F)), 0,
                    rule.getTitle().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            contentView.setText(builder);
        } else {
            contentView.setText(rule.getContent());
        }
        addOptionViews();
        // Scrolls back to the top after the rows are added, so the topic and content show first.
        scrollView.smoothScrollTo(0, 0);
        scrollView.setFocusable(true);

        // The top view is the dismiss area: tapping it closes the screen with the zoom animation.
        topView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithTransition();
            }
        });
    }

    /**
     * Rows are appended to whatever optionLayout already holds, so this runs once per screen. An
     * empty symbol shows blank, while an empty meaning or a missing note shows the "none" string.
     */
    private void addOptionViews() {
        if (checkedOptions != null && checkedOptions.size() > 0) {
            for (CheckedRuleOption option : checkedOptions) {
                View optionItem = LayoutInflater.from(getApplicationContext()).
                        inflate(R.layout.list_rule_details_for_transparent_item, null);
                TextView symbolTV = (TextView) optionItem.findViewById(R.id.symbol);
                TextView meaningTV = (TextView) optionItem.findViewById(R.id.meaning);
                TextView notesTV = (TextView) optionItem.findViewById(R.id.note);
                String symbol = option.getSymbol();
                symbolTV.setText(StringUtils.isEmpty(symbol) ? "" : symbol);

                String meaning = option.getSymbolMeaning();
                meaningTV.setText(StringUtils.isEmpty(meaning) ? getString(R.string.none) : meaning);

                // The note does not come from the checked option; it is looked up by rule id and
                // symbol id, and a missing RuleOption falls back to "none".
                RuleOption ruleOption = RuleManager.getInstance().getRuleOption(option.getRuleId(), option.getSymbolId());
                notesTV.setText((ruleOption == null || StringUtils.isEmpty(ruleOption.getSymbolNote())) ? getString(R.string.none) : ruleOption.getSymbolNote());
                if (symbolId != 0 && option.getSymbolId() == symbolId) {
                    symbolTV.setTextColor(getResources().getColor(R.color.blue));
                    meaningTV.setTextColor(getResources().getColor(R.color.blue));
                    notesTV.setTextColor(getResources().getColor(R.color.blue));
                }
                optionLayout.addView(optionItem);
            }
        }
    }

    /**
     * Overridden so the back key uses the same zoom transition as the other exits.
     */
    @Override
    public void onBackPressed() {
        finishWithTransition();
    }

    private void finishWithTransition() {
        PageNavigator.finishActivityWithTransition(this, R.anim.zoomin, R.anim.zoomout);
    }

    @Override
    public void onClick(View v) {
        // Every click that reaches this listener falls into default and closes the screen.
        switch (v.getId()) {
            default:
                finishWithTransition();
                break;
        }
    }
}
