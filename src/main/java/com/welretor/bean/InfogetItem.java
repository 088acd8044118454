/*
 * Holds a building and five counts beside it: equipment, QR codes, apartments, floors and
 * locations. Either all six values go to the full constructor, or an empty instance starts with a
 * null building and zero counts and is filled through setters.
 */
package com.welretor.bean;

import com.welretor.dao.Building;

public class InfogetItem {
	private Building building;
	private int equipmentCount;
	private int qrcodeCount;
	private int apartmentCount;
	private int floorCount;
	private int locationCount;

	public InfogetItem() {
	}

	/**
	 * Argument order is equipment, QR code, apartment, floor, location. All five are int, so
	 * swapping two still compiles without error.
	 */
	public InfogetItem(Building building, int equipmentCount, int qrcodeCount, int apartmentCount, int floorCount, int locationCount) {
		this.building = building;
		this.equipmentCount = equipmentCount;
		this.qrcodeCount = qrcodeCount;
		this.apartmentCount = apartmentCount;
		this.floorCount = floorCount;
		this.locationCount = locationCount;
	}

	/**
	 * Returns null when the instance was built with the empty constructor and the building was
	 * never set.
	 */
	public Building getBuilding() {
		return building;
	}

	public void setBuilding(Building building) {
		this.building = building;
	}

	public int getEquipmentCount() {
		return equipmentCount;
	}

	public void setEquipmentCount(int equipmentCount) {
		this.equipmentCount = equipmentCount;
	}

	public int getQrcodeCount() {
		return qrcodeCount;
	}

	public void setQrcodeCount(int qrcodeCount) {
		this.qrcodeCount = qrcodeCount;
	}

	public int getApartmentCount() {
		return apartmentCount;
	}

	public void setApartmentCount(int apartmentCount) {
		this.apartmentCount = apartmentCount;
	}

	public int getFloorCount() {
		return floorCount;
	}

	public void setFloorCount(int floorCount) {
		this.floorCount = floorCount;
	}

	public int getLocationCount() {
		return locationCount;
	}

	public void setLocationCount(int locationCount) {
		this.locationCount = locationCount;
	}

}
