/*
 * Setter-only request data; the three fields leave the object only through field-based
 * serialization such as JsonUtil.beanToJson, which writes the field names as keys.
 */
package com.dranonex.huoyuntong.bean;

/**
 * 设备绑定/解绑/当前位置的请求数据
 */
public class BindCar_Bean {
	private String userid;
	private String tboxid;
	private String cph;

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public void setTboxid(String tboxid) {
		this.tboxid = tboxid;
	}

	public void setCph(String cph) {
		this.cph = cph;
	}
}
