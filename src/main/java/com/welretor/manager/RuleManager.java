/*
 * Local store for rules and their child rows, as a lazily created singleton over RuleQuery.
 * saveRules writes the rules and then replaces the options and cycle relations of each rule that
 * brought new ones. saveEquipmentRules and saveLocationRules replace checked options per rule id
 * and then replace the relation rows. Every delete by rule id is split into batches of at most 500
 * ids. The rule reads attach each rule's checked options with one extra query per rule.
 */
package com.welretor.manager;

import android.util.Log;

import com.welretor.bean.EquipmentRuleInfo;
import com.welretor.bean.LocationRuleInfo;
import com.welretor.dao.CheckedRuleOption;
import com.welretor.dao.Rule;
import com.welretor.dao.RuleCycleRel;
import com.welretor.dao.RuleEquipmentRel;
import com.welretor.dao.RuleLocationRel;
import com.welretor.dao.RuleOption;
import com.welretor.dao.RuleRecord;
import com.welretor.dao.Symbol;
import com.welretor.repository.RepositoryHolder;
import com.welretor.repository.RuleQuery;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * @classname: RuleManager
 * @description: 提醒规则本地manager
 **/
public class RuleManager {

    private static RuleManager instance = null;
    private RuleQuery ruleDao;
    /**
     * The first call builds the instance and reads RuleQuery once; later calls reuse both.
     */
    public static RuleManager getInstance() {
        if (instance == null) {
            instance = new RuleManager();
        }
        return instance;
    }

    private RuleManager(){
        ruleDao= RepositoryHolder.getRuleQuery();
    }

    /**
     * A rule's cycle relations or options are replaced only when the incoming rule carries a
     * non-empty list; a null or empty list leaves its stored rows alone. Example: rule 1 with two
     * cycle relations and no options, and rule 2 with neither. Only rule 1's cycle relations are
     * deleted and the two new ones inserted, and no options are touched.
     */
    public void saveRules(List<Rule> rules) {
        if( rules == null || rules.size() == 0){
            return;
        }
        ruleDao.saveRules(rules);
        List<Long> needDeleteCycleRule = new ArrayList();
        List<Long> needDeleteOptionsRule = new ArrayList();
        List<RuleOption> allOptions = new ArrayList<>();
        List<RuleCycleRel> allCycleRels = new ArrayList<>();
        for(Rule rule: rules){
            if(rule.getRuleCycleRels()!=null&&rule.getRuleCycleRels().size()>0){
                needDeleteCycleRule.add(rule.getRuleId());
                allCycleRels.addAll(rule.getRuleCycleRels());
            }
            if(rule.getRuleOptions()!=null&&rule.getRuleOptions().size()>0){
                needDeleteOptionsRule.add(rule.getRuleId());
                allOptions.addAll(rule.getRuleOptions());
            }
        }
        // Deletes run before the inserts; in the reverse order the old-row delete would also
        // remove the rows just saved for the same rule ids.
        deleteRuleCycleRels(needDeleteCycleRule);
        deleteRuleOptions(needDeleteOptionsRule);
        saveRuleOptions(allOptions);
        saveRuleCycleRels(allCycleRels);
    }

    public void saveRuleOptions(List<RuleOption> allOptions) {
        if(allOptions!=null&&allOptions.size()>0){
            ruleDao.saveRuleOptions(allOptions);
        }
    }

    public void saveRuleCycleRels(List<RuleCycleRel> allCycleRels) {
        if(allCycleRels!=null&&allCycleRels.size()>0){
            ruleDao.saveCycleRels(allCycleRels);
        }
    }

    /**
     * ruleIds must not be null. A list of up to 500 ids goes out in one call; a longer one is sent
     * in chunks of 500 plus the remainder. Example: 1203 ids become deletes of 500, 500 and 203.
     */
    public void deleteRuleCycleRels(List<Long> ruleIds){
        if(ruleIds.size()>500){
            List<Long> calList = new ArrayList<>();
            for(Long item:ruleIds){
                calList.add(item);
                if(calList.size()>=500){
                    ruleDao.deleteCycleRelsByRuleIds(calList);
                    // The same calList object is cleared and refilled after each delete call.
                    calList.clear();
                }
            }
            if(calList.size()>0){
                ruleDao.deleteCycleRelsByRuleIds(calList);
            }

        }else{
            ruleDao.deleteCycleRelsByRuleIds(ruleIds);
        }
    }

    /**
     * Batches option deletes 500 rule ids at a time, the same way as deleteRuleCycleRels.
     */
    public void deleteRuleOptions(List<Long> ruleIds){
        if(ruleIds.size()>500){
            List<Long> calList = new ArrayList<>();
            for(Long item:ruleIds){
                calList.add(item);
                if(calList.size()>=500){
                    ruleDao.deleteRuleOptionsByRuleIds(calList);
                    calList.clear();
                }
            }
            if(calList.size()>0){
                ruleDao.deleteRuleOptionsByRuleIds(calList);
            }

        }else{
            ruleDao.deleteRuleOptionsByRuleIds(ruleIds);
        }
    }

    /**
     * detail must not be null. Every item's relation is queued for replacement, but only items
     * that have symbols add their rule id and checked options. Both lists are deduplicated with
     * contains(), which relies on equals. Example: two items for rule 7, each with symbols, delete
     * rule 7's checked options once and then insert the distinct options of both items. The stored
     * options for that rule become the union of the two.
     */
    public void saveEquipmentRules(List<EquipmentRuleInfo> detail) {
        List<RuleEquipmentRel> temp = new ArrayList<>();
        List<Long> delRules = new ArrayList<>();
        List<CheckedRuleOption> options = new ArrayList<>();
        for(EquipmentRuleInfo item:detail){
            temp.add(item.getEquipmentRel());
            if(item.getSymbols()!=null&&item.getSymbols().size()>0){
                if(!delRules.contains(item.getEquipmentRel().getRuleId())) {
                    delRules.add(item.getEquipmentRel().getRuleId());
                }
                for(CheckedRuleOption option:item.getSymbols()){
                    if(!options.contains(option)) {
                        options.add(option);
                    }
                }
            }
        }
        // Old checked options are deleted before the new ones are saved, so the fresh rows
        // survive; relation rows are replaced last.
        deleteSymbolOptions(delRules);
        Log.d("RULE","delete equipment symbols options,size:"+delRules.size());
        ruleDao.saveCheckedOptions(options);
        Log.d("RULE","insert equipment symbols options,size:"+options.size());
        ruleDao.replaceEquipmentRels(temp);
        Log.d("RULE","insert rule equipment relation inTX");
    }

    /**
     * Same flow as saveEquipmentRules, using location relations in place of equipment relations.
     */
    public void saveLocationRules(List<LocationRuleInfo> detail) {
        List<RuleLocationRel> temp = new ArrayList<>();
        List<Long> delRules = new ArrayList<>();
        List<CheckedRuleOption> options = new ArrayList<>();
        for(LocationRuleInfo item:detail){
            temp.add(item.getRuleLocationRel());
            if(item.getSymbols()!=null&&item.getSymbols().size()>0){
                if(!delRules.contains(item.getRuleLocationRel().getRuleId())) {
                    delRules.add(item.getRuleLocationRel().getRuleId());
                }
                for(CheckedRuleOption option:item.getSymbols()){
                    if(!options.contains(option)) {
                        options.add(option);
                    }
                }
            }
        }
        deleteSymbolOptions(delRules);
        Log.d("RULE","delete location symbols options,size:"+delRules.size());
        ruleDao.saveCheckedOptions(options);
        Log.d("RULE","insert location symbols options,size:"+options.size());
        ruleDao.replaceLocationRels(temp);
        Log.d("RULE","insert rule location relation inTX");
    }

    /**
     * Same batching as deleteRuleCycleRels. Checking for exactly 500 is enough here because temp
     * is cleared whenever it reaches 500. Example: 750 ids become deletes of 500 and 250.
     */
    private void deleteSymbolOptions(List<Long> delRules) {
        if(delRules.size()>500){
            List<Long> temp = new ArrayList<>();
            for(Long id:delRules){
                temp.add(id);
                if(temp.size()==500){
                    ruleDao.deleteCheckedOptionsByRuleIds(temp);
                    temp.clear();
                }
            }
            if(temp.size()>0){
                ruleDao.deleteCheckedOptionsByRuleIds(temp);
            }
        }else{
            ruleDao.deleteCheckedOptionsByRuleIds(delRules);
        }
    }

    /**
     * The list is passed to the repository with no null or empty check, unlike the other save
     * methods.
     */
    public void saveSymbols(List<Symbol> detail) {
        ruleDao.saveSymbols(detail);
        Log.d("RULE","insert symbols");
    }

    /**
     * Every rule found gets its own checked options.
     */
    public List<Rule> getRulesByEquipmentType(long equipmentTypeId, int maintenanceTypeId, int cycle) {
        List<Rule> result = ruleDao.listRulesByEquipment(equipmentTypeId,maintenanceTypeId,cycle);
        // result must be non-null, since size() is called on it.
        if(result.size()>0){
            for(Rule item : result){
                // Each rule costs one options query, so N rules cost N+1 queries in total.
                List<CheckedRuleOption> options  = ruleDao.listCheckedOptions(item.getRuleId());
                item.setCheckedRuleOptions(options);
            }
        }
        return result;
    }

    /**
     * Like getRulesByEquipmentType, this loads checked options separately for each rule.
     */
    public List<Rule> getRulesByLocation(long locationId, int maintenanceTypeId) {
        // result must be non-null. An empty list skips the loop and comes back as is.
        List<Rule> result = ruleDao.listRulesByLocation(locationId,maintenanceTypeId);
        for(Rule item : result){
            item.setCheckedRuleOptions(ruleDao.listCheckedOptions(item.getRuleId()));
        }
        return result;
    }

    public void saveRuleRecords(List<RuleRecord> records) {
        if(records==null||records.size()==0){
            return;
        }
        ruleDao.replaceRuleRecords(records);
    }

    public List<RuleRecord> getRuleRecords(String uniqueTag, int maintenanceTypeId) {
        return ruleDao.listRuleRecords(uniqueTag,maintenanceTypeId);
    }

    /**
     * A null or zero id returns null without any query. A found rule gets its checked options
     * attached; a missing rule comes back as null.
     */
    public Rule getRule(Long ruleId) {
        if(ruleId==null||ruleId==0){
            return null;
        }
        Rule rule = ruleDao.findRule(ruleId);
        if(rule!=null){
            rule.setCheckedRuleOptions(ruleDao.listCheckedOptions(rule.getRuleId()));
        }
        return rule;
    }

    public Symbol getSymbol(Long symbolId) {
        // A null or zero id returns null without a repository call.
        if(symbolId==null||symbolId==0){
            return null;
        }
        return ruleDao.findSymbol(symbolId);
    }

    /**
     * Both ids go through unchecked, so any null handling is left to the repository.
     */
    public RuleOption getRuleOption(Long ruleId, Long optionId) {
        return ruleDao.findRuleOption(ruleId,optionId);
    }

    /**
     * The map comes straight from countRulesByCycle, with the two type ids passed in the same
     * order.
     */
    public Map<Integer,Integer> getRuleStatistics(int maintenanceTypeId, int equipmentTypeId) {
        return ruleDao.countRulesByCycle(maintenanceTypeId, equipmentTypeId);
    }
}
