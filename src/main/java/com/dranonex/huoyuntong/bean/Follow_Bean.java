/*
 * Getter-only entry whose four String fields match JSON keys one-to-one when built through
 * JsonUtil.jsonToBean.
 */
package com.dranonex.huoyuntong.bean;

/**
 * 我的关注（GetAttList.aspx 的 list）
 */
public class Follow_Bean {
	private String username;
	private String name;
	private String headimg;
	private String pf;

	public String getUsername() {
		return username;
	}

	public String getName() {
		return name;
	}

	public String getHeadimg() {
		return headimg;
	}

	public String getPf() {
		return pf;
	}
}
