/*
 * Holds one water-quality reading: a date, four measured values each paired with an int level and
 * a String judgement, plus pH, water level and an overall judgement. It is Serializable with a
 * fixed serialVersionUID. Its toString prints the date, the four values, their levels and pH, but
 * leaves out every judgement string and waterLevel.
 */
package com.zenritro.hezz2.entity;

import java.io.Serializable;
import java.util.Date;

public class WaterQuality implements Serializable {

	/**
	 * Fixed at 1L; changing it makes instances serialized under the old value fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Date is mutable, and the getter and setter share the reference, so changing it elsewhere
	 * alters this reading.
	 */
	private Date date;
	/**
	 * The trailing underscore keeps the name clear of the Java keyword do; its accessors are getDo
	 * and setDo.
	 */
	private double do_;
	private int doLevel;
	private double tp;
	private int tpLevel;
	private double an;
	private int anLevel;
	private double pp;
	private int ppLevel;
	private double ph;
	private String doPd;
	/**
	 * 总磷
	 */
	private String tpPd;
	/**
	 * 氨氮
	 */
	private String anPd;
	/**
	 * 磷酸盐
	 */
	private String ppPd;
	/**
	 * 水位
	 */
	private double waterLevel;
	/**
	 * 水质总评
	 */
	private String totalPd;


	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public double getDo() {
		return do_;
	}

	public void setDo(double do_) {
		this.do_ = do_;
	}

	public int getDoLevel() {
		return doLevel;
	}

	public void setDoLevel(int doLevel) {
		this.doLevel = doLevel;
	}

	public double getTp() {
		return tp;
	}

	public void setTp(double tp) {
		this.tp = tp;
	}

	public int getTpLevel() {
		return tpLevel;
	}

	public void setTpLevel(int tpLevel) {
		this.tpLevel = tpLevel;
	}

	public double getAn() {
		return an;
	}

	public void setAn(double an) {
		this.an = an;
	}

	public int getAnLevel() {
		return anLevel;
	}

	public void setAnLevel(int anLevel) {
		this.anLevel = anLevel;
	}

	public double getPp() {
		return pp;
	}

	public void setPp(double pp) {
		this.pp = pp;
	}

	public int getPpLevel() {
		return ppLevel;
	}

	public void setPpLevel(int ppLevel) {
		this.ppLevel = ppLevel;
	}

	public double getPh() {
		return ph;
	}

	public void setPh(double ph) {
		this.ph = ph;
	}

	/**
	 * Only the numeric fields and date are printed, so log output will not show doPd, tpPd, anPd,
	 * ppPd, totalPd or waterLevel.
	 */
	@Override
	public String toString() {
		return "WaterQuality{" +
				"date=" + date +
				", do_=" + do_ +
				", doLevel=" + doLevel +
				", tp=" + tp +
				", tpLevel=" + tpLevel +
				", an=" + an +
				", anLevel=" + anLevel +
				", pp=" + pp +
				", ppLevel=" + ppLevel +
				", ph=" + ph +
				'}';
	}

	public String getDoPd() {
		return doPd;
	}

	public void setDoPd(String doPd) {
		this.doPd = doPd;
	}

	public String getTpPd() {
		return tpPd;
	}

	public void setTpPd(String tpPd) {
		this.tpPd = tpPd;
	}

	public String getAnPd() {
		return anPd;
	}

	public void setAnPd(String anPd) {
		this.anPd = anPd;
	}

	public String getPpPd() {
		return ppPd;
	}

	public void setPpPd(String ppPd) {
		this.ppPd = ppPd;
	}

	/**
	 * Primitive double, so an unset water level reads as 0.0.
	 */
	public double getWaterLevel() {
		return waterLevel;
	}

	public void setWaterLevel(double waterLevel) {
		this.waterLevel = waterLevel;
	}

	public String getTotalPd() {
		return totalPd;
	}

	public void setTotalPd(String totalPd) {
		this.totalPd = totalPd;
	}


}
