/*
 * Per-region project figures, all kept as strings, with plain getters and setters.
 */
package com.zenritro.hezz2.entity;

public class CityProjectInfo {
	private String regionstr;
	private String projectCount;
	private String KG;
	private String WG;

	public String getRegionstr() {
		return this.regionstr;
	}

	public void setRegionstr(String regionstr) {
		this.regionstr = regionstr;
	}

	public String getProjectCount() {
		return this.projectCount;
	}

	public void setProjectCount(String projectCount) {
		this.projectCount = projectCount;
	}

	public String getKG() {
		return this.KG;
	}

	public void setKG(String iD) {
		this.KG = iD;
	}

	public String getWG() {
		return this.WG;
	}

	/**
	 * Named setTG, yet it writes WG, the field getWG returns; no setWG exists.
	 */
	public void setTG(String tG) {
		this.WG = tG;
	}

}
