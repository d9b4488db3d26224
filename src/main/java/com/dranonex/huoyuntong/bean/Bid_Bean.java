/*
 * All eight fields are Strings exposed only through getters, so they can be filled only by
 * field-based deserialization such as Gson in JsonUtil.jsonToBean, where each JSON key must equal
 * a field name.
 */
package com.dranonex.huoyuntong.bean;

/**
 * 应标司机（GetTbUser.aspx 的 list）
 */
public class Bid_Bean {
	private String orderid;
	private String username;
	private String name;
	private String headimg;
	private String je;
	private String pf;
	private String cjfs;
	private String iszb;

	public String getOrderid() {
		return orderid;
	}

	public String getUsername() {
		return username;
	}

	public String getName() {
		return name;
	}

	public String getHeadimg() {
		return headimg;
	}

	public String getJe() {
		return je;
	}

	public String getPf() {
		return pf;
	}

	public String getCjfs() {
		return cjfs;
	}

	public String getIszb() {
		return iszb;
	}
}
