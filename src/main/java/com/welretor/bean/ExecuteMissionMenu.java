/*
 * Label, selection flag, item count and relation type for a menu row; the constructor sets all
 * four.
 */
package com.welretor.bean;

public class ExecuteMissionMenu {

	public ExecuteMissionMenu(String name, boolean active, int count, int relationType) {
		this.menuName = name;
		this.checked = active;
		this.count = count;
		this.relationType = relationType;
	}

	public String menuName;
	public boolean checked;
	public int count;
	public int relationType;
}
