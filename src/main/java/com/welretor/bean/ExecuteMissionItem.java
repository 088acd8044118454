/*
 * One row in a mission execution list. The constructor used decides type, which selects which of
 * equipment, report, location or menu is filled. Callers set the other public fields, such as
 * note, pictures, field values, rules and the option map, directly.
 */
package com.welretor.bean;

import com.welretor.dao.Equipment;
import com.welretor.dao.EquipmentField;
import com.welretor.dao.EquipmentFieldRecord;
import com.welretor.dao.Location;
import com.welretor.dao.MalfunctionRecord;
import com.welretor.dao.MalfunctionReport;
import com.welretor.dao.Picture;
import com.welretor.dao.Rule;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public class ExecuteMissionItem implements Serializable {
	public final static int Malfunction = 1;
	public final static int Equipment = 0;

	/**
	 * Malfunction rows leave check false and relationType 0, unlike the other constructors, which
	 * set check true.
	 */
	public ExecuteMissionItem(MalfunctionReport malfunctionReport) {
		type = Malfunction;
		report = malfunctionReport;
	}
	public ExecuteMissionItem(Equipment equipment, int type, long missionId) {
		// Here Equipment names the int constant 0, not the class, because in an expression a field
		// name takes precedence over a type name. The type argument is kept in relationType.
		this.type = Equipment;
		this.equipment = equipment;
		this.relationType = type;
		this.missionId = missionId;
		this.check = true;
	}
	
	public ExecuteMissionItem(Location location, String floorName, int type, long missionId) {
		this.type = LocationItem;
		this.location = location;
		this.relationType = type;
		this.missionId = missionId;
		this.lineName = floorName;
		this.check = true;
	}
	
	public ExecuteMissionItem(ExecuteMissionMenu menu) {
		this.type = Menu;
		this.menu = menu;
		// Takes relationType from the menu, so the row matches the relation the menu was built
		// with.
		this.relationType = menu.relationType;
		this.check = true;
	}
	
	public ExecuteMissionItem(Location location) {
		type = LocationPanel;
		this.location = location;
		this.check = true;
	}
	
	public int type;
	public Equipment equipment;
	public MalfunctionReport report;
	public Location location;
	public ExecuteMissionMenu menu;
	
	public boolean fieldStatus;
	public int relationType;
	public long missionId;
	public String lineName;
	
	public boolean check;
	
	public String note;
	public List<Picture> pictures;
	public List<EquipmentField> fields;
	public List<EquipmentField> fieldsResult;
	public List<EquipmentFieldRecord> fieldRecords;

	public List<Rule> rules;
	public HashMap<Long, Long> ruleOptionMap;
	
	public MalfunctionRecord malfunctionRecord;
	public final static int LocationPanel = 2;
	public final static int LocationItem = 3;
	public final static int Menu = 4;
	
	// 巡检任务所属巡检点所属的巡检循环
	public int missionCycle = -1;

	public BaseMission mission;
}
