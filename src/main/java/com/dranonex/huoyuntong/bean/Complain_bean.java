/*
 * Getter-only entry whose three String fields are set by name through field-based deserialization
 * such as JsonUtil.jsonToBean.
 */
package com.dranonex.huoyuntong.bean;

/**
 * 申诉（AppealList.aspx 的 list）
 */
public class Complain_bean {
	private String ttime;
	private String content;
	private String result;

	public String getTtime() {
		return ttime;
	}

	public String getContent() {
		return content;
	}

	public String getResult() {
		return result;
	}
}
