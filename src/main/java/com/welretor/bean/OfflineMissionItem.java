/*
 * One row of an offline mission list, either a section header or an item; the final itemType tells
 * the two apart.
 */
package com.welretor.bean;

public class OfflineMissionItem {

	public static final int SECTION = 0;
	public static final int ITEM = 1;
	public final int itemType;
	
	public int missionType;// 任务类型
	public int listPosition;// 当前调用时item所在离线任务总容器的位置
    public int sectionPosition;// 列表中item的间隔组位置
    public int count;
    public int anim;// 列表项的展开/收起动画状态,取值见Anim
    public Record record;
	
	public OfflineMissionItem(int type, int missionType, Record record){
		this.missionType = missionType;
		itemType = type;
		this.record = record;
	}
	
	/**
	 * The argument order differs from the record constructor: count comes second and missionType
	 * third. Record is left null.
	 */
	public OfflineMissionItem(int type, int count, int missionType) {
		itemType = type;
		this.count = count;
		this.missionType = missionType;
	}
	
	public interface Anim {
		int Init = 0;
		int Close_to_Open = 1;
		int Open_to_Close = 2;
		int Close = 3;
		int Open = 4;
	}
	
}
