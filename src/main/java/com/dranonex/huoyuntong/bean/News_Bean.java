/*
 * Getter-only entry with two String fields, filled by name through JsonUtil.jsonToBean.
 */
package com.dranonex.huoyuntong.bean;

/**
 * 消息（GetMessageList.aspx 的 list）
 */
public class News_Bean {
	private String ttime;
	private String message;

	public String getTtime() {
		return ttime;
	}

	public String getMessage() {
		return message;
	}
}
