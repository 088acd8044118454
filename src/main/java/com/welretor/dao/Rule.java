/*
 * Holds one row of the RULE table as a mutable Serializable bean: seven column-backed fields that
 * RuleDao maps by position, plus three lists that RuleDao neither stores nor loads.
 */
package com.welretor.dao;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * Entity mapped to table "RULE".
 */
public class Rule implements Serializable {

    /**
     * Primitive key, so it defaults to 0 when a Rule is created without one, and RuleDao always
     * binds it.
     */
    private long ruleId;
    private String title;
    private String content;
    private String topic;
    private Integer maintenanceTypeId;
    /**
     * RuleDao stores these as epoch milliseconds and builds new Date objects when loading, so a
     * loaded Rule does not share Date instances with the one that was saved.
     */
    private Date createTime;
    private Date updateTime;

    /**
     * Not table columns: a Rule loaded through RuleDao has all three lists null until other code
     * fills them, and setting them does not change what RuleDao writes.
     */
    private List<RuleOption> ruleOptions;
    private List<CheckedRuleOption> checkedRuleOptions;
    private List<RuleCycleRel> ruleCycleRels;

    public Rule() {
    }

    public Rule(long ruleId) {
        this.ruleId = ruleId;
    }

    /**
     * Parameters follow the RULE column order, ordinals 0 to 6, so RuleDao can build a Rule from a
     * cursor row in one call; the lists stay null.
     */
    public Rule(long ruleId, String title, String content, String topic, Integer maintenanceTypeId, Date createTime, Date updateTime) {
        this.ruleId = ruleId;
        this.title = title;
        this.content = content;
        this.topic = topic;
        this.maintenanceTypeId = maintenanceTypeId;
        this.createTime = createTime;
        this.updateTime = updateTime;
    }

    public long getRuleId() {
        return ruleId;
    }

    public void setRuleId(long ruleId) {
        this.ruleId = ruleId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public Integer getMaintenanceTypeId() {
        return maintenanceTypeId;
    }

    public void setMaintenanceTypeId(Integer maintenanceTypeId) {
        this.maintenanceTypeId = maintenanceTypeId;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

    public List<RuleOption> getRuleOptions() {
        return ruleOptions;
    }

    public void setRuleOptions(List<RuleOption> ruleOptions) {
        this.ruleOptions = ruleOptions;
    }

    public List<CheckedRuleOption> getCheckedRuleOptions() {
        return checkedRuleOptions;
    }

    public void setCheckedRuleOptions(List<CheckedRuleOption> checkedRuleOptions) {
        this.checkedRuleOptions = checkedRuleOptions;
    }

    public List<RuleCycleRel> getRuleCycleRels() {
        return ruleCycleRels;
    }

    public void setRuleCycleRels(List<RuleCycleRel> ruleCycleRels) {
        this.ruleCycleRels = ruleCycleRels;
    }

}
