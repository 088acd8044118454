/*
 * Pairs a location text with a coordinate array. The array is stored as passed, so later changes
 * to it show here too.
 */
package com.welretor.bean;

public class MapLocation {
	String locatinText;
	double[] coord;
	
	public MapLocation(String locationText, double[] coord) {
		this.locatinText = locationText;
		this.coord = coord;
	}
	
	public MapLocation() {
	}

	public String getLocatinText() {
		return locatinText;
	}
	public void setLocatinText(String locatinText) {
		this.locatinText = locatinText;
	}
	public double[] getCoord() {
		return coord;
	}
	public void setCoord(double[] coord) {
		this.coord = coord;
	}
	
}
