/*
 * Shows the rules of an ExecuteMissionItem in a RecyclerView and tracks which option symbol is
 * chosen for each rule, keyed by rule id. The first choices come from the mission's ruleOptionMap
 * when it has entries, and otherwise from options flagged as default; after that the adapter holds
 * the selection. setMission must be called before the view is created, because initRecycler reads
 * mission fields directly. When the view is destroyed, the current selection goes to the
 * OptionsCallback if one is set.
 */
package com.welretor.fragment;

import android.os.Bundle;
import android.support.v4.util.LongSparseArray;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welretor.R;
import com.welretor.adapter.ExecuteMissionRuleAdapter;
import com.welretor.bean.ExecuteMissionItem;
import com.welretor.dao.CheckedRuleOption;
import com.welretor.dao.Rule;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RuleFragment extends BaseFragment {
    private View rootView;
    RecyclerView recyclerView;
    private LinearLayout emptyLayout;
    private ExecuteMissionItem mission;
    private ExecuteMissionRuleAdapter adapter;
    private TextView emptyText;
    /**
     * Receives the rule-id to symbol-id selection each time the view is destroyed.
     */
    private RuleFragment.OptionsCallback optionsListener;


    public void setMission(ExecuteMissionItem mission) {
        this.mission = mission;
    }

    public void setOptionsListener(RuleFragment.OptionsCallback optionsListener) {
        this.optionsListener = optionsListener;
    }

    /**
     * Before the view has built the adapter this returns an empty map rather than null.
     */
    public LongSparseArray<Long> getCheckedOptions () {
        if (adapter != null) {
            return adapter.getSelectedSymbolIds();
        } else {
            return new LongSparseArray<>();
        }
    }

    @Override
    public void onDestroyView() {
        // Runs on every view teardown, so the caller gets the latest selection even when the
        // fragment object is kept.
        if (optionsListener != null) {
            optionsListener.onOptionsChecked(getCheckedOptions());
        }

        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false, because the fragment framework adds the view to
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_execute_mission_equipment_field, container, false);
        initRecycler();
        return rootView;
    }

    private void initRecycler() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        emptyLayout = (LinearLayout) rootView.findViewById(R.id.no_data_ll);
        emptyText = (TextView) rootView.findViewById(R.id.no_data_text);
        emptyText.setText(R.string.no_rules);
        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(llm);

        // Maps rule id to the chosen option's symbol id.
        LongSparseArray<Long> checkSymbols = new LongSparseArray<>(); //选中的符号
        //添加数据
        if(mission.rules != null && mission.rules.size() > 0){
            emptyLayout.setVisibility(View.GONE); //隐藏空文案

            if(mission.ruleOptionMap != null && mission.ruleOptionMap.size() > 0){
                // A saved selection is copied in as it is, so earlier choices win over the rules'
                // defaults.
                for (Map.Entry<Long, Long> entry: mission.ruleOptionMap.entrySet()){
                    checkSymbols.put(entry.getKey(), entry.getValue());
                }
            }else {
                // 看规则中有没有默认值，若有则选中
                checkSymbols = defaultCheckedOptions();
            }

            adapter = new ExecuteMissionRuleAdapter(getActivity(), mission.rules, checkSymbols, mission);
        }else{
            emptyLayout.setVisibility(View.VISIBLE); //显示空文案
            // An empty rule list and an empty selection still give getCheckedOptions an adapter to
            // read.
            adapter = new ExecuteMissionRuleAdapter(getActivity(), new ArrayList<Rule>(), new LongSparseArray<Long>(), mission);
        }

        recyclerView.setAdapter(adapter);
    }

    /**
     * Each rule's options are scanned for isDefault == 1, and that option's symbol id is stored
     * under the rule id. If two options are default, the later one wins because put overwrites the
     * key, and rules with no default get no entry.
     */
    private LongSparseArray<Long> defaultCheckedOptions() {
        LongSparseArray<Long> defaultChecked = new LongSparseArray<>();

        if (mission.rules != null && mission.rules.size() > 0) {
            for (Rule rule : mission.rules) {
                List<CheckedRuleOption> options = rule.getCheckedRuleOptions();  //规则选项
                // Each rule must return a non-null option list.
                int size = options.size();
                for(int i=0; i < size; i++){
                    if(options.get(i).getIsDefault()==1){
                        defaultChecked.put(rule.getRuleId(), options.get(i).getSymbolId());
                    }
                }
            }
        }

        return defaultChecked;
    }

    public interface OptionsCallback {
        public void onOptionsChecked(LongSparseArray<Long> checkedOptions);
    }
}
