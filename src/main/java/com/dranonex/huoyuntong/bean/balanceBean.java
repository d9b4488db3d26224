/*
 * Getter-only entry; je is kept as a String, so any arithmetic on it needs parsing first.
 */
package com.dranonex.huoyuntong.bean;

/**
 * 余额明细（GetAmountList.aspx 的 list）
 */
public class balanceBean {
	private String name;
	private String ttime;
	private String je;

	public String getName() {
		return name;
	}

	public String getTtime() {
		return ttime;
	}

	public String getJe() {
		return je;
	}
}
