/*
 * Carries downloaded rule data as a plain bean: equipment-type and location rule lists, symbols
 * and a zip result. It also offers static helpers that save and load download bookkeeping through
 * SharedPreferencesUtil, using the application instance. Two helper pairs pass the fixed name
 * "ewin_data"; the third passes the current account's company key.
 */
package com.welretor.bean;

import com.welretor.EwinApplication;
import com.welretor.dao.Symbol;
import com.welretor.util.SharedPreferencesUtil;

import java.util.List;

public class RuleInfo {

	private List<EquipmentRuleInfo> mrEquipmentTypeRels;
	private List<LocationRuleInfo> mrLocationRels;
	private List<Symbol> symbols;
	private ZipResultInfo zipResult;

	public ZipResultInfo getZipResult() {
		return zipResult;
	}

	public void setZipResult(ZipResultInfo zipResult) {
		this.zipResult = zipResult;
	}

	public List<EquipmentRuleInfo> getMrEquipmentTypeRels() {
		return mrEquipmentTypeRels;
	}

	public void setMrEquipmentTypeRels(List<EquipmentRuleInfo> mrEquipmentTypeRels) {
		this.mrEquipmentTypeRels = mrEquipmentTypeRels;
	}

	public List<LocationRuleInfo> getMrLocationRels() {
		return mrLocationRels;
	}

	public void setMrLocationRels(List<LocationRuleInfo> mrLocationRels) {
		this.mrLocationRels = mrLocationRels;
	}

	public List<Symbol> getSymbols() {
		return symbols;
	}

	public void setSymbols(List<Symbol> symbols) {
		this.symbols = symbols;
	}

	/**
	 * @Description
	 *       最近一次下载的基础数据json文件的url
	 */
	public static void setLastJsonUrl(String jsonUrl) {
		// Paired with getLastJsonUrl, which reads the same key under the same name, so the two
		// must be changed together.
		SharedPreferencesUtil.putString(EwinApplication.getInstance(), "last_rule_json_url", jsonUrl, "ewin_data");
	}

	public static String getLastJsonUrl() {
		return SharedPreferencesUtil.getString(EwinApplication.getInstance(), "last_rule_json_url", "ewin_data");
	}

	/**
	 * @Description
	 *       最近一次下载的json文件的时间戳
	 */
	public static void setRuleJsonFileUpdateTime(long updateTime) {
		SharedPreferencesUtil.putLong(EwinApplication.getInstance(), "rule_data_update_time", updateTime, "ewin_data");
	}

	public static long getRuleJsonFileUpdateTime() {
		return SharedPreferencesUtil.getLong(EwinApplication.getInstance(), "rule_data_update_time", "ewin_data");
	}

	/** 按当前账号的公司key获取和设置基础数据更新的时间戳 */
	public static long getRuleDataByUserUpdateTime() {
		// Uses the same "rule_data_update_time" key as getRuleJsonFileUpdateTime but passes the
		// account company key instead of "ewin_data". Its value therefore follows whichever
		// account is current at the time of the call.
		return SharedPreferencesUtil.getLong(EwinApplication.getInstance(), "rule_data_update_time", EwinApplication.getAccountCompanyKey());
	}

	public static void setRuleDataByUserUpdateTime(long updateTime) {
		SharedPreferencesUtil.putLong(EwinApplication.getInstance(), "rule_data_update_time", updateTime, EwinApplication.getAccountCompanyKey());
	}
}
