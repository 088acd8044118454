/*
 * Local store for maintenance rules and their related tables: options, cycle relations,
 * equipment-type and location relations, checked options, symbols and rule records. Writes are
 * either insert-or-replace batches or deletes. For rule options, cycles and checked options, a
 * delete-by-rule-ids method pairs with a save method that the caller runs after it. For equipment
 * relations, location relations and rule records, one method deletes and then inserts. Rule lists
 * and checked options are read with raw SQL joins and mapped by column position in readRule and
 * readCheckedOption. Single lookups use query builders. Methods that check the session return
 * empty or null results when it is absent.
 */
package com.welretor.repository;

import android.database.Cursor;

import com.welretor.EwinApplication;
import com.welretor.dao.CheckedRuleOption;
import com.welretor.dao.CheckedRuleOptionDao;
import com.welretor.dao.DaoSession;
import com.welretor.dao.Rule;
import com.welretor.dao.RuleCycleRel;
import com.welretor.dao.RuleCycleRelDao;
import com.welretor.dao.RuleDao;
import com.welretor.dao.RuleEquipmentRel;
import com.welretor.dao.RuleEquipmentRelDao;
import com.welretor.dao.RuleLocationRel;
import com.welretor.dao.RuleLocationRelDao;
import com.welretor.dao.RuleOption;
import com.welretor.dao.RuleOptionDao;
import com.welretor.dao.RuleRecord;
import com.welretor.dao.RuleRecordDao;
import com.welretor.dao.Symbol;
import com.welretor.dao.SymbolDao;
import com.welretor.util.DateUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.query.QueryBuilder;

public class RuleQuery {

    /**
     * 保存保养规则
     *
     * @param rules
     */
    public void saveRules(List<Rule> rules) {
        // Rules are written in one transaction and replace stored rows with the same key. Unlike
        // most methods here, it does not check the session for null first.
        EwinApplication.getInstance().getDaoSession().getRuleDao().insertOrReplaceInTx(rules);
    }

    /**
     * 删除保养项
     *
     * @param ruleIds
     */
    public void deleteRuleOptionsByRuleIds(List<Long> ruleIds) {
        if (EwinApplication.getInstance().getDaoSession() != null) {
            QueryBuilder<RuleOption> builder = EwinApplication.getInstance().getDaoSession().getRuleOptionDao().queryBuilder();
            // Removes options for every rule id in the list. Running this before saveRuleOptions
            // replaces a rule's options instead of adding to stale ones.
            builder.where(RuleOptionDao.Properties.RuleId.in(ruleIds));
            builder.buildDelete().executeDeleteWithoutDetachingEntities();
        }
    }

    /**
     * 删除保养周期
     *
     * @param ruleIds
     */
    public void deleteCycleRelsByRuleIds(List<Long> ruleIds) {
        if (EwinApplication.getInstance().getDaoSession() != null) {
            QueryBuilder<RuleCycleRel> builder = EwinApplication.getInstance().getDaoSession().getRuleCycleRelDao().queryBuilder();
            // Same pattern as the option delete, for the rule-to-cycle links.
            builder.where(RuleCycleRelDao.Properties.RuleId.in(ruleIds));
            builder.buildDelete().executeDeleteWithoutDetachingEntities();
        }
    }

    /**
     * 保存保养周期
     *
     * @param ruleCycleRels
     */
    public void saveCycleRels(List<RuleCycleRel> ruleCycleRels) {
        if (EwinApplication.getInstance().getDaoSession() != null) {
            EwinApplication.getInstance().getDaoSession().getRuleCycleRelDao().insertOrReplaceInTx(ruleCycleRels);
        }
    }

    /**
     * 保存规则、设备类型关系
     *
     * @param results
     */
    public void replaceEquipmentRels(List<RuleEquipmentRel> results) {
        if (EwinApplication.getInstance().getDaoSession() != null) {
            RuleEquipmentRelDao daoSession = EwinApplication.getInstance().getDaoSession().getRuleEquipmentRelDao();
            // Clears the whole equipment relation table, not only rows for the given rules. The
            // list passed in becomes the complete set, and an empty list leaves the table empty.
            daoSession.queryBuilder().buildDelete().executeDeleteWithoutDetachingEntities();
            daoSession.insertOrReplaceInTx(results);
        }
    }

    /**
     * 保存规则、业务区域关系
     */
    public void replaceLocationRels(List<RuleLocationRel> results) {
        if (EwinApplication.getInstance().getDaoSession() != null) {
            RuleLocationRelDao daoSession = EwinApplication.getInstance().getDaoSession().getRuleLocationRelDao();
            // Same full-table replace as replaceEquipmentRels, applied to rule-location links.
            daoSession.queryBuilder().buildDelete().executeDeleteWithoutDetachingEntities();
            daoSession.insertOrReplaceInTx(results);
        }
    }

    /**
     * 保存保养项
     */
    public void saveRuleOptions(List<RuleOption> ruleOptions) {
        if (EwinApplication.getInstance().getDaoSession() != null) {
            EwinApplication.getInstance().getDaoSession().getRuleOptionDao().insertOrReplaceInTx(ruleOptions);
        }
    }

    /**
     * 删除选中保养项
     */
    public void deleteCheckedOptionsByRuleIds(List<Long> ruleIds) {
        if (EwinApplication.getInstance().getDaoSession() != null) {
            QueryBuilder<CheckedRuleOption> builder = EwinApplication.getInstance().getDaoSession().getCheckedRuleOptionDao().queryBuilder();
            // Clears checked options for the given rules so a following saveCheckedOptions stores
            // only the new selection.
            builder.where(CheckedRuleOptionDao.Properties.RuleId.in(ruleIds));
            builder.buildDelete().executeDeleteWithoutDetachingEntities();
        }
    }

    /**
     * 保存选中保养项
     */
    public void saveCheckedOptions(List<CheckedRuleOption> checkedOptions) {
        if (EwinApplication.getInstance().getDaoSession() != null) {
            EwinApplication.getInstance().getDaoSession().getCheckedRuleOptionDao().insertOrReplaceInTx(checkedOptions);
        }
    }

    /**
     * 保存symbol
     */
    public void saveSymbols(List<Symbol> symbols) {
        // Like saveRules, this writes without a null check on the session.
        EwinApplication.getInstance().getDaoSession().getSymbolDao().insertOrReplaceInTx(symbols);
    }

    /**
     * 查询规则
     *
     * @param equipmentTypeId
     * @param maintenanceTypeId
     * @return
     */
    public List<Rule> listRulesByEquipment(long equipmentTypeId, int maintenanceTypeId, int cycle) {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        List<Rule> results = new ArrayList<>();
        if (daoSession != null) {
            Cursor cursor = null;
            try {
                Database database = daoSession.getDatabase();
                StringBuilder sb = new StringBuilder();
                sb.append("select r.* from rule r ");
                sb.append(" LEFT JOIN rule_equipment_rel e ON e.rule_id = r.rule_id ");
                // Maintenance type 1 ignores the cycle: no cycle join, no cycle filter and no
                // cycle argument. For example, equipment type 5, maintenance type 2 and cycle 3
                // bind "5","2","3", while maintenance type 1 binds only "5","1".
                if (maintenanceTypeId != 1)
                    sb.append(" LEFT JOIN rule_cycle_rel c ON c.rule_id = r.rule_id ");
                // Filtering on e.equipment_type_id drops rules that have no equipment relation
                // row, so the left join acts as an inner join here.
                sb.append(" where e.equipment_type_id =? and r.maintenance_type_id=? ");
                if (maintenanceTypeId != 1)
                    sb.append("  and c.cycle=? ");

                sb.append(" order by r.topic desc ");

                // The argument array must match the number of "?" placeholders built above. That
                // is why the branch repeats the maintenanceTypeId != 1 test.
                if (maintenanceTypeId != 1)
                    cursor = database.rawQuery(sb.toString(), new String[]{String.valueOf(equipmentTypeId)
                            , String.valueOf(maintenanceTypeId), String.valueOf(cycle)});
                else
                    cursor = database.rawQuery(sb.toString(), new String[]{String.valueOf(equipmentTypeId)
                            , String.valueOf(maintenanceTypeId)});
                while (cursor.moveToNext()) {
                    results.add(readRule(cursor));
                }
            } catch (Exception e) {
                // On failure the stack trace is printed and the method returns whatever rules were
                // read before the error, possibly none.
                e.printStackTrace();
            } finally {
                // The cursor is still null if rawQuery itself threw.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return results;
    }

    /**
     * 查询规则
     *
     * @param locationId
     * @param maintenanceTypeId
     * @return
     */
    public List<Rule> listRulesByLocation(long locationId, int maintenanceTypeId) {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        List<Rule> results = new ArrayList<>();
        if (daoSession != null) {
            Cursor cursor = null;
            try {
                Database database = daoSession.getDatabase();
                StringBuilder sb = new StringBuilder();
                sb.append("select r.* from rule r ");
                sb.append(" LEFT JOIN rule_location_rel l ON l.rule_id = r.rule_id ");
                // As in the equipment query, the location filter excludes rules without a location
                // relation. No cycle filter applies to this lookup.
                sb.append(" where l.location_id =? and r.maintenance_type_id=? ");
                sb.append("order by r.topic desc ");
                cursor = database.rawQuery(sb.toString(), new String[]{String.valueOf(locationId)
                        , String.valueOf(maintenanceTypeId)});
                while (cursor.moveToNext()) {
                    results.add(readRule(cursor));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return results;
    }

    /**
     * 查询已经检查选项
     *
     * @param ruleId
     * @return
     */
    public List<CheckedRuleOption> listCheckedOptions(long ruleId) {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        List<CheckedRuleOption> results = new ArrayList<>();
        if (daoSession != null) {
            Cursor cursor = null;
            try {
                Database database = daoSession.getDatabase();
                StringBuilder sb = new StringBuilder();
                // readCheckedOption reads c.* from indexes 0 to 2, the symbol from 3 and its
                // meaning from 4. The query assumes the checked option table has exactly three
                // columns. An option whose symbol is not cached gets null symbol text through the
                // left join.
                sb.append("select c.*,s.symbol,s.symbol_meaning from checked_rule_option c ");
                sb.append(" LEFT JOIN symbol s ON s.symbol_id = c.symbol_id ");
                sb.append(" where c.rule_id =? ");
                cursor = database.rawQuery(sb.toString(), new String[]{String.valueOf(ruleId)});
                while (cursor.moveToNext()) {
                    results.add(readCheckedOption(cursor));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return results;
    }

    /**
     * 查询某个条目的规则详细
     *
     * @return
     */
    public List<RuleRecord> listRuleRecords(String uniqueTag, int maintenanceTypeId) {
        if (EwinApplication.getInstance().getDaoSession() != null) {
            QueryBuilder<RuleRecord> builder = EwinApplication.getInstance().getDaoSession().getRuleRecordDao().queryBuilder();
            // A record is selected only when both its unique tag and its maintenance type match.
            builder.where(RuleRecordDao.Properties.UniqueTag.eq(uniqueTag), RuleRecordDao.Properties.MaintenanceTypeId.eq(maintenanceTypeId));
            return builder.list();
        }
        return new ArrayList<>();
    }

    /**
     * Replaces the records for one unique tag and maintenance type. Both keys are taken from the
     * first element, so the list should hold records for a single entry. An empty list throws
     * IndexOutOfBoundsException at get(0).
     */
    public void replaceRuleRecords(List<RuleRecord> ruleRecords) {
        if (EwinApplication.getInstance().getDaoSession() != null) {
            RuleRecordDao daoSession = EwinApplication.getInstance().getDaoSession().getRuleRecordDao();
            QueryBuilder<RuleRecord> builder = daoSession.queryBuilder();
            builder.where(RuleRecordDao.Properties.UniqueTag.eq(ruleRecords.get(0).getUniqueTag()),
                    RuleRecordDao.Properties.MaintenanceTypeId.eq(ruleRecords.get(0).getMaintenanceTypeId()));
            builder.buildDelete().executeDeleteWithoutDetachingEntities();
            // Any record in the list whose tag or type differs from the first is inserted without
            // its older rows having been deleted.
            daoSession.insertOrReplaceInTx(ruleRecords);
        }
    }

    public Rule findRule(Long ruleId) {
        if (EwinApplication.getInstance().getDaoSession() != null) {
            QueryBuilder<Rule> builder = EwinApplication.getInstance().getDaoSession().getRuleDao().queryBuilder();
            builder.where(RuleDao.Properties.RuleId.eq(ruleId));
            // Null when the rule is not cached. greenDAO throws if more than one row has this rule
            // id.
            return builder.unique();
        }
        return null;
    }

    public Symbol findSymbol(Long symbolId) {
        if (EwinApplication.getInstance().getDaoSession() != null) {
            QueryBuilder<Symbol> builder = EwinApplication.getInstance().getDaoSession().getSymbolDao().queryBuilder();
            builder.where(SymbolDao.Properties.SymbolId.eq(symbolId));
            return builder.unique();
        }
        return null;
    }

    public RuleOption findRuleOption(long ruleId, long symbolId) {
        if (EwinApplication.getInstance().getDaoSession() != null) {
            QueryBuilder<RuleOption> builder = EwinApplication.getInstance().getDaoSession().getRuleOptionDao().queryBuilder();
            // An option is identified by its rule and symbol together.
            builder.where(RuleOptionDao.Properties.SymbolId.eq(symbolId), RuleOptionDao.Properties.RuleId.eq(ruleId));
            try {
                // If more than one option matches, unique() throws. The exception is caught, so
                // null here means either no match or an ambiguous one.
                return builder.unique();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 查询设备类型，保养类型任务周期key-value
     *
     * @param maintenanceTypeId
     * @param equipmentTypeId
     */
    public Map<Integer, Integer> countRulesByCycle(int maintenanceTypeId, int equipmentTypeId) {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        Map<Integer, Integer> map = new HashMap<>();
        if (daoSession != null) {
            Database database = daoSession.getDatabase();
            if (database != null) {
                // Counts rule relations per cycle for one equipment type and maintenance type. The
                // bound arguments follow the SQL order (equipment type, then maintenance type),
                // not the method's parameter order. For example, three matching rules with cycle 1
                // and one with cycle 2 give the map {1=3, 2=1}.
                String sql = "select r.cycle, count(*) from rule_equipment_rel e " +
                        " left join rule_cycle_rel r on e.rule_id = r.rule_id " +
                        " left join rule _r on _r.rule_id = e.RULE_ID" +
                        " where e.equipment_type_id = ? and _r.maintenance_type_id = ?" + " group by r.CYCLE;";
                Cursor cursor = null;
                try {
                    cursor = database.rawQuery(sql, new String[]{String.valueOf(equipmentTypeId), String.valueOf(maintenanceTypeId)});
                    while (cursor.moveToNext()) {
                        // A rule with no cycle relation has a null cycle, which getInt reads as 0,
                        // so it is counted under key 0.
                        map.put(cursor.getInt(0), cursor.getInt(1));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        }
        return map;
    }

    /**
     * Maps the seven rule columns by position, matching the select r.* queries above. A stored 0
     * in either time column becomes a null Date instead of being converted by DateUtils.toDate.
     */
    private Rule readRule(Cursor cursor) {
        return new Rule(
                cursor.getLong(0),
                cursor.getString(1),
                cursor.getString(2),
                cursor.getString(3),
                cursor.getInt(4),
                cursor.getLong(5) == 0 ? null : DateUtils.toDate(cursor.getLong(5)),
                cursor.getLong(6) == 0 ? null : DateUtils.toDate(cursor.getLong(6))
        );
    }

    /**
     * Indexes 0 to 2 are the checked option's own columns. Indexes 3 and 4 are the symbol and
     * meaning appended by the join in listCheckedOptions.
     */
    private CheckedRuleOption readCheckedOption(Cursor cursor) {
        CheckedRuleOption ruleOption = new CheckedRuleOption(
                cursor.getLong(0),
                cursor.getLong(1),
                cursor.getInt(2)
        );
        ruleOption.setSymbol(cursor.getString(3));
        ruleOption.setSymbolMeaning(cursor.getString(4));
        return ruleOption;
    }

}
