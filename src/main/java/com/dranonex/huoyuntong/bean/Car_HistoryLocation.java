/*
 * Setter-only request data; t1 and t2 take seconds as Strings, so millisecond values such as
 * DateTimePickDialogUtil.time returns must be divided by 1000 first.
 */
package com.dranonex.huoyuntong.bean;

/**
 * 行程轨迹的请求数据（t1、t2 为秒）
 */
public class Car_HistoryLocation {
	private String tboxid;
	private String t1;
	private String t2;

	public void setTboxid(String tboxid) {
		this.tboxid = tboxid;
	}

	public void setT1(String t1) {
		this.t1 = t1;
	}

	public void setT2(String t2) {
		this.t2 = t2;
	}
}
