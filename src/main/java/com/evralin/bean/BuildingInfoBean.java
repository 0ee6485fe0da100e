/*
 * Mutable description of a building: its name and how many floors lie below and above ground. The
 * fields are boxed Integers, so the no-argument constructor leaves all three null, and each getter
 * can return null until its setter runs.
 */
package com.evralin.bean;

public class BuildingInfoBean {
	private Integer floorNumUnderground;
	private Integer floorNumAboveground;
	private String buildingname;

	public BuildingInfoBean() {
	}

	/**
	 * Stores the values as given, with no range check, so negative or null floor counts pass
	 * through.
	 */
	public BuildingInfoBean(Integer floorNumUnderground, Integer floorNumAboveground, String buildingname) {
		this.floorNumUnderground = floorNumUnderground;
		this.floorNumAboveground = floorNumAboveground;
		this.buildingname = buildingname;
	}

	public Integer getFloorNumUnderground() {
		return floorNumUnderground;
	}

	public void setFloorNumUnderground(Integer floorNumUnderground) {
		this.floorNumUnderground = floorNumUnderground;
	}

	public Integer getFloorNumAboveground() {
		return floorNumAboveground;
	}

	public void setFloorNumAboveground(Integer floorNumAboveground) {
		this.floorNumAboveground = floorNumAboveground;
	}

	public String getBuildingname() {
		return buildingname;
	}

	public void setBuildingname(String buildingname) {
		this.buildingname = buildingname;
	}

	@Override
	public String toString() {
		return "BuildingInfoBean [floorNumUnderground=" + floorNumUnderground + ", floorNumAboveground=" + floorNumAboveground + ", buildingname="
				+ buildingname + "]";
	}

}
