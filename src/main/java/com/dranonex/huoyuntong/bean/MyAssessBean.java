/*
 * Getter-only entry; Gson in JsonUtil.jsonToBean fills its fields by name and leaves any field
 * whose key is absent as null.
 */
package com.dranonex.huoyuntong.bean;

/**
 * 评价（GetPJ.aspx 的 list）
 */
public class MyAssessBean {
	private String name;
	private String ttime;
	private String ms;
	private String pf;

	public String getName() {
		return name;
	}

	public String getTtime() {
		return ttime;
	}

	public String getMs() {
		return ms;
	}

	public String getPf() {
		return pf;
	}
}
