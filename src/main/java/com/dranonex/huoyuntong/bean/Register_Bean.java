/*
 * Setter-only request data that carries nothing but the username.
 */
package com.dranonex.huoyuntong.bean;

/**
 * 获取验证码的请求数据
 */
public class Register_Bean {
	private String username;

	public void setUsername(String username) {
		this.username = username;
	}
}
