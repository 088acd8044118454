/*
 * Reads maintenance-rule JSON into Rule, RuleOption and RuleCycleRel objects, plus rule–equipment
 * and rule–location relation beans. On-disk rule files go through readRuleFile and readRule.
 * importAllRules gathers every file in the rule directory and hands the combined list once to
 * RuleManager. The static readers work on a JsonReader the caller owns and has placed on an array.
 * After each object is read, child rows receive the parent's rule id, because that id sits at the
 * parent level of the JSON and may appear after the children.
 */
package com.welretor.parser;

import android.annotation.TargetApi;
import android.os.Build;
import android.util.JsonReader;
import android.util.Log;

import com.welretor.bean.EquipmentRuleInfo;
import com.welretor.bean.LocationRuleInfo;
import com.welretor.config.StoragePaths;
import com.welretor.dao.CheckedRuleOption;
import com.welretor.dao.Rule;
import com.welretor.dao.RuleCycleRel;
import com.welretor.dao.RuleEquipmentRel;
import com.welretor.dao.RuleLocationRel;
import com.welretor.dao.RuleOption;
import com.welretor.dao.Symbol;
import com.welretor.manager.RuleManager;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RuleParser {

	/**
	 * These per-instance keys are used only by readRule; the static keys below are also shared by
	 * the static readers.
	 */
	private final String TOPIC_KEY = "topic";
	private final String TITLE_KEY = "title";
	private final String MAINTENANCE_TYPE_KEY = "maintenanceType";
	private final String RESULTS_KEY = "results";
	private final String MAINTENANCE_TYPE_ID_KEY = "maintenanceTypeId";
	private final String MAINTENANCE_CYCLES_KEY = "maintenanceCycles";
	private final String CREATE_TIME_KEY = "createTime";
	private final String UPDATE_TIME_KEY = "updateTime";
	private final String CONTENT_KEY = "content";
	private final String MAINTENANCE_CYCLE_ID_KEY = "maintenanceCycleId";
	
	private static final String KEY_RULE_ID = "ruleId";
	private static final String KEY_EQUIPMENT_TYPE_ID = "equipmentTypeId";
	private static final String KEY_LOCATION_ID = "locationId";
	
	private static final String KEY_SYMBOLS = "symbols";
	private static final String KEY_SYMBOL = "symbol";
	
	private static final String KEY_MR_SYMBOL_RELS = "mrSymbolRels";
	
	private static final String KEY_SYMBOL_MEANING = "symbolMeaning";
	private static final String KEY_SYMBOL_ID = "symbolId";
	private static final String KEY_SYMBOL_NOTE = "symbolNote";
	
	private static final String KEY_IS_DEFAULT = "isDefault";
	
	
	/**
	 * readRuleFile swallows IOExceptions, so a malformed file still leads to saving whatever rules
	 * were read before the error, possibly none.
	 */
	public void importRules(String filePath) throws Exception {
		List<Rule> rules = readRuleFile(filePath);
		saveRules(rules);
	}
	
	/**
	 * The file must hold a top-level JSON array of rule objects. On an IOException the stack trace
	 * is printed and the rules parsed so far are returned.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public List<Rule> readRuleFile(String ruleFilePath) {
		List<Rule> rules = new ArrayList<Rule>();
		JsonReader reader;
		try {

			reader = new JsonReader(new FileReader(new File(ruleFilePath)));
			reader.beginArray();

			while (reader.hasNext()) {
				rules.add(readRule(reader));
			}
			reader.endArray();

			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return rules;
	}

	/**
	 * IOExceptions are caught here, so the caller gets a partly filled Rule instead of an
	 * exception.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private Rule readRule(JsonReader reader) {
		Rule rule = new Rule();
		try {
			reader.beginObject();
			while (reader.hasNext()) {
				String key = reader.nextName();
				if (key.equals(KEY_RULE_ID)) {
					rule.setRuleId(reader.nextLong());
				} else if (key.equals(TOPIC_KEY)) {
					rule.setTopic(reader.nextString());
				} else if (key.equals(TITLE_KEY)) {
					rule.setTitle(reader.nextString());
				} else if (key.equals(CONTENT_KEY)) {
					rule.setContent(reader.nextString());
				} else if (key.equals(MAINTENANCE_TYPE_KEY)) {
					// maintenanceType is a nested object; only its maintenanceTypeId is kept and
					// all sibling fields are skipped.
					reader.beginObject();
					while (reader.hasNext()) {
						String k = reader.nextName();
						if (k.equals(MAINTENANCE_TYPE_ID_KEY)) {
							rule.setMaintenanceTypeId(reader.nextInt());
						} else {
							reader.skipValue();
						}
					}
					reader.endObject();
				} else if (key.equals(RESULTS_KEY)) {
					rule.setRuleOptions(readRuleOptions(reader));
				}  else if (key.equals(MAINTENANCE_CYCLES_KEY)) {
					// Each element of maintenanceCycles becomes one RuleCycleRel that carries only
					// its cycle id. The rule id is added after the object ends.
					List<RuleCycleRel> ruleCycleRels = new ArrayList<RuleCycleRel>();
					reader.beginArray();
					while (reader.hasNext()) {
						RuleCycleRel cycleRel = new RuleCycleRel();
						reader.beginObject();
						while (reader.hasNext()) {
							String k = reader.nextName();
							if (k.equals(MAINTENANCE_CYCLE_ID_KEY)) {
								cycleRel.setCycle(reader.nextInt());
							} else {
								reader.skipValue();
							}
						}
						reader.endObject();
						ruleCycleRels.add(cycleRel);
					}
					reader.endArray();
					
					rule.setRuleCycleRels(ruleCycleRels);
				} else if(key.equals(CREATE_TIME_KEY)){
					// Times arrive as epoch-millisecond longs and are wrapped in Date.
					rule.setCreateTime(new Date(reader.nextLong()));
				} else if(key.equals(UPDATE_TIME_KEY)){
					rule.setUpdateTime(new Date(reader.nextLong()));
				} else {
					reader.skipValue();
				}
			}
			reader.endObject();

			// The rule id is copied only after the whole object is read because ruleId may follow
			// the arrays. For {"results":[…],"ruleId":7}, every option and cycle still ends up
			// with rule id 7.
			if(rule.getRuleCycleRels() != null && rule.getRuleCycleRels().size() > 0){
				for (RuleCycleRel ruleCycleRel : rule.getRuleCycleRels()) {
					ruleCycleRel.setRuleId(rule.getRuleId());
				}
			}
			
			if(rule.getRuleOptions() != null && rule.getRuleOptions().size() > 0){
				for (RuleOption ruleOption : rule.getRuleOptions()) {
					ruleOption.setRuleId(rule.getRuleId());
				}
			}
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		return rule;
	}

	/**
	 * The whole list goes to the RuleManager singleton in one call.
	 */
	public void saveRules(List<Rule> rules) {
		RuleManager.getInstance().saveRules(rules);
	}

	
	/**
	 * Each array element yields one EquipmentRuleInfo that pairs a RuleEquipmentRel with the
	 * checked options read from mrSymbolRels.
	 */
	public static List<EquipmentRuleInfo> readEquipmentRules(JsonReader reader) throws IOException {	
		List<EquipmentRuleInfo> equipmentRuleInfos = new ArrayList<EquipmentRuleInfo>();
		
		reader.beginArray();
		while (reader.hasNext()) {
			EquipmentRuleInfo info = new EquipmentRuleInfo();
			RuleEquipmentRel equipmentRel = new RuleEquipmentRel();
			reader.beginObject();
			while (reader.hasNext()) {
				String key = reader.nextName();
				if (key.equals(KEY_EQUIPMENT_TYPE_ID)) {
					equipmentRel.setEquipmentTypeId(reader.nextLong());
				} else if (key.equals(KEY_RULE_ID)) {
					equipmentRel.setRuleId(reader.nextLong());
				}  else if (key.equals(KEY_MR_SYMBOL_RELS)) {
					info.setSymbols(readCheckedRuleOptions(reader));
				} else {
					reader.skipValue();
				}
			}
			reader.endObject();
			
			info.setEquipmentRel(equipmentRel);
			
			// Options receive the relation's rule id only when a ruleId was read; otherwise they
			// are left as parsed.
			if(equipmentRel.getRuleId() != null && info.getSymbols() != null && info.getSymbols().size() > 0){
				for (CheckedRuleOption checkedRuleOption : info.getSymbols()) {
					checkedRuleOption.setRuleId(equipmentRel.getRuleId());
				}
			}
			
			equipmentRuleInfos.add(info);
		}
		reader.endArray();
		return equipmentRuleInfos;
	}
	
	/**
	 * Works the same way as readEquipmentRules, but with a RuleLocationRel keyed by locationId.
	 */
	public static List<LocationRuleInfo> readLocationRules(JsonReader reader) throws IOException {
		List<LocationRuleInfo> locationRuleInfos = new ArrayList<LocationRuleInfo>();
		reader.beginArray();
		while (reader.hasNext()) {
			LocationRuleInfo info = new LocationRuleInfo();
			RuleLocationRel ruleLocationRel = new RuleLocationRel();
			reader.beginObject();
			while (reader.hasNext()) {
				String key = reader.nextName();
				if (key.equals(KEY_LOCATION_ID)) {
					ruleLocationRel.setLocationId(reader.nextLong());
				} else if (key.equals(KEY_RULE_ID)) {
					ruleLocationRel.setRuleId(reader.nextLong());
				}  else if (key.equals(KEY_MR_SYMBOL_RELS)) {
					info.setSymbols(readCheckedRuleOptions(reader));
				} else {
					reader.skipValue();
				}
			}
			reader.endObject();
			
			info.setRuleLocationRel(ruleLocationRel);
			
			// This block runs when a locationId was read and options exist. Each option receives
			// whatever rule id the relation holds.
			if(ruleLocationRel.getLocationId() != null && info.getSymbols() != null && info.getSymbols().size() > 0){
				for (CheckedRuleOption checkedRuleOption : info.getSymbols()) {
					checkedRuleOption.setRuleId(ruleLocationRel.getRuleId());
				}
			}
			
			
			locationRuleInfos.add(info);
		}
		reader.endArray();
		return locationRuleInfos;
	}
	
	/**
	 * Each element becomes a Symbol with its id, text and meaning; other keys are skipped.
	 */
	public static List<Symbol> readSymbols(JsonReader reader) throws IOException {
		List<Symbol> symbols = new ArrayList<Symbol>();
		reader.beginArray();
		while (reader.hasNext()) {
			
			Symbol symbol = new Symbol();
			reader.beginObject();
			while (reader.hasNext()) {
				String key = reader.nextName();
				if (key.equals(KEY_SYMBOL_ID)) {
					symbol.setSymbolId(reader.nextLong());
				} else if(key.equals(KEY_SYMBOL)){
					symbol.setSymbol(reader.nextString());
				} else if (key.equals(KEY_SYMBOL_MEANING)) {
					symbol.setSymbolMeaning(reader.nextString());
				} else {
					reader.skipValue();
				}
			}
			reader.endObject();
			
			symbols.add(symbol);
		}
		reader.endArray();
		return symbols;
	}
	
	/**
	 * [{"symbolId":"50444208818262528","symbolNote":"sdfsdfdsf"}]
	 */
	private static List<RuleOption> readRuleOptions(JsonReader reader) throws IOException {
		// Android's JsonReader.nextLong also parses quoted numbers, which is how the string
		// symbolId in the sample above becomes a long. Rule ids are filled in afterwards by
		// readRule.
		List<RuleOption> ruleOptions = new ArrayList<RuleOption>();
		reader.beginArray();
		while (reader.hasNext()) {
			RuleOption ruleOption = new RuleOption();
			reader.beginObject();
			while (reader.hasNext()) {
				String key = reader.nextName();
				if (key.equals(KEY_SYMBOL_ID)) {
					ruleOption.setSymbolId(reader.nextLong());
				} else if (key.equals(KEY_SYMBOL_NOTE)) {
					ruleOption.setSymbolNote(reader.nextString());
				} else {
					reader.skipValue();
				}
			}
			reader.endObject();
			
			ruleOptions.add(ruleOption);
		}
		reader.endArray();
		return ruleOptions;
	}
	
	/**
	 * [{"symbolId":"50444190059290624","isDefault":0},{"symbolId":"50444195453935616","isDefault":1}]
	 */
	private static List<CheckedRuleOption> readCheckedRuleOptions(JsonReader reader) throws IOException {		
		// isDefault is read as an int; the sample uses 0 and 1. The caller fills in the rule id
		// afterwards.
		List<CheckedRuleOption> checkedRuleOptions = new ArrayList<CheckedRuleOption>();
		reader.beginArray();
		while (reader.hasNext()) {
			CheckedRuleOption checkedRuleOption = new CheckedRuleOption();
			
			reader.beginObject();
			while (reader.hasNext()) {
				String key = reader.nextName();
				if (key.equals(KEY_SYMBOL_ID)) {
					checkedRuleOption.setSymbolId(reader.nextLong());
				} else if (key.equals(KEY_IS_DEFAULT)) {
					checkedRuleOption.setIsDefault(reader.nextInt());
				} else {
					reader.skipValue();
				}
			}
			reader.endObject();
			
			checkedRuleOptions.add(checkedRuleOption);
		}
		reader.endArray();
		return checkedRuleOptions;
	}

	/**
	 * Rules from every file are merged and saved in one call. A missing directory is logged and
	 * nothing is saved. File paths are built by plain concatenation, so getRuleDirectory must end
	 * with a path separator.
	 */
	public void importAllRules() {
		try {
			Log.d("parse rule file", "start to parse file 【Rule】 data");
			File f = new File(StoragePaths.getRuleDirectory());
			if (f.exists() && f.isDirectory()) {
				List<Rule> rules = new ArrayList<Rule>();
				String[] ruleFiles = f.list();
				for (String file : ruleFiles) {
					rules.addAll(readRuleFile(StoragePaths.getRuleDirectory() + file));
				}
				saveRules(rules);
				Log.d("parse Rule file", "parse file 【Rule】 success");
			} else {
				Log.d("parse Rule file", "parse file 【Rule】 data,file non exists");
				return;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		// This is reached after success and also after a caught exception, but not when the
		// directory was missing.
		Log.d("parse Rule file", "parse Rule json file and parse success");
	}
	
	
}
