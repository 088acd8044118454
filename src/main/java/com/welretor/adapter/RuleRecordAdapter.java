/*
 * Shows rule records grouped under topic headers. Each row prints a rule's content, led by a
 * coloured title when there is one, together with its result symbol and a help icon that opens the
 * rule's detail screen. Whether a row draws the topic header depends on the previous row's rule,
 * so each row is bound using its neighbour in the list rather than on its own. Rows are read
 * directly from the list passed at construction.
 */
package com.welretor.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welretor.R;
import com.welretor.activity.common.RuleDetailForTransparentActivity;
import com.welretor.dao.Rule;
import com.welretor.dao.RuleRecord;
import com.welretor.util.PageNavigator;
import com.welretor.util.StringUtils;

import java.util.List;

public class RuleRecordAdapter extends BaseListAdapter<RuleRecord> {
    /**
     * Same list given to the base adapter; getView indexes into it and also reads the previous
     * position for topic grouping.
     */
    private List<RuleRecord> rules;
    /**
     * Cast to Activity when the help icon starts the detail screen, so it must be one.
     */
    private Context context;

    public RuleRecordAdapter(Context context,List<RuleRecord> rules){
        super(rules);
        this.context = context;
        this.rules = rules;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows whose rule is null (not in the local store) are bound empty: no topic header, no
        // text, no result and no help click, so a recycled view keeps nothing of its last row.
        final RuleRecord ruleRecord = rules.get(position);
        final Rule rule = ruleRecord.getRule();
        RuleViewHolder ruleViewHolder;
        if(convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.list_record_rule_item, parent, false);
            ruleViewHolder = new RuleViewHolder();
            ruleViewHolder.intervalView = convertView.findViewById(R.id.interval_view);
            ruleViewHolder.themeView = (TextView)convertView.findViewById(R.id.theme);
            ruleViewHolder.contentView = (TextView)convertView.findViewById(R.id.content);
            ruleViewHolder.resultView = (TextView)convertView.findViewById(R.id.result);
            ruleViewHolder.resultLayout = (LinearLayout)convertView.findViewById(R.id.result_ll);
            ruleViewHolder.helpView = (ImageView)convertView.findViewById(R.id.help);
            convertView.setTag(ruleViewHolder);
        }else{
            ruleViewHolder = (RuleViewHolder)convertView.getTag();
        }

        if(rule != null){
            // The first row always shows its topic, or the no-topic text, and has no interval
            // spacer above it.
            if(position == 0) {
                ruleViewHolder.intervalView.setVisibility(View.GONE);
                ruleViewHolder.themeView.setVisibility(View.VISIBLE);
                if(StringUtils.isEmpty(rule.getTopic())){
                    ruleViewHolder.themeView.setText(R.string.no_topic);
                }else {
                    ruleViewHolder.themeView.setText(rule.getTopic());
                }
            }else {
                // show the topic header only where the topic changes from the previous rule (a
                // previous row with no rule counts as an empty topic)
                Rule previousRule = rules.get(position - 1).getRule();
                String previousTopic = previousRule == null ? null : previousRule.getTopic();
                // Example: previous topic Fire and current topic Fire hide the header. Previous
                // Fire and current empty show it with the no-topic text. Previous empty and
                // current empty hide it, so consecutive topicless rules share one header.
                if(StringUtils.isEmpty(previousTopic) ? !StringUtils.isEmpty(rule.getTopic())
                        : (StringUtils.isEmpty(rule.getTopic())
                        || !previousTopic.equals(rule.getTopic()))){
                    ruleViewHolder.themeView.setVisibility(View.VISIBLE);
                    ruleViewHolder.intervalView.setVisibility(View.VISIBLE);
                    if(StringUtils.isEmpty(rule.getTopic())){
                        ruleViewHolder.themeView.setText(R.string.no_topic);
                    }else {
                        ruleViewHolder.themeView.setVisibility(View.VISIBLE);
                        ruleViewHolder.themeView.setText(rule.getTopic());
                    }
                }else {
                    ruleViewHolder.intervalView.setVisibility(View.GONE);
                    ruleViewHolder.themeView.setVisibility(View.GONE);
                }

            }
            if(!StringUtils.isEmpty(rule.getTitle())){
                // The content follows a colon after the title; a null content would print as the
                // text null.
                SpannableStringBuilder stringBuilder = new SpannableStringBuilder(rule.getTitle()+":"+rule.getContent());

                ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.content_text));
                // 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE. The colour covers only the title
                // characters, so the colon and the content keep the view's default colour.
                stringBuilder.setSpan(foregroundColorSpan, 0, rule.getTitle().length(), 33);

                ruleViewHolder.contentView.setText(stringBuilder);
            }else {
                ruleViewHolder.contentView.setText(rule.getContent());
            }

            // Cleared explicitly so a recycled row never shows the previous row's symbol.
            if(StringUtils.isEmpty(ruleRecord.getSymbol())){
                ruleViewHolder.resultView.setText("");
            }else {
                ruleViewHolder.resultView.setText(ruleRecord.getSymbol());
            }
            // A new listener is set on every bind and captures this row's rule and record, so a
            // recycled row opens the current rule, not the one it last showed.
            ruleViewHolder.helpView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, RuleDetailForTransparentActivity.class);
                    intent.putExtra("rule", rule);
                    intent.putExtra("symbol_id", ruleRecord.getSymbolId());
                    // The cast fails with ClassCastException if the adapter was built with a
                    // context that is not an Activity.
                    PageNavigator.startActivityWithTransition((Activity) context, intent, R.anim.zoomin, R.anim.zoomout);
                }
            });
        }else {
            ruleViewHolder.intervalView.setVisibility(View.GONE);
            ruleViewHolder.themeView.setVisibility(View.GONE);
            ruleViewHolder.contentView.setText("");
            ruleViewHolder.resultView.setText("");
            ruleViewHolder.helpView.setOnClickListener(null);
        }
        return convertView;
    }

    /**
     * Cached in the row's tag so getView looks up child views only when a row is inflated.
     */
    class RuleViewHolder{
        View intervalView;
        TextView themeView;
        TextView contentView;
        TextView resultView;
        LinearLayout resultLayout;
        ImageView helpView;
    }
}
