/*
 * Holds process-wide static values: payment constants, the current province, city, district and
 * street, and a numeric string, each with a static getter and setter. The public fields can also
 * be written directly. Every value read before a setter runs is "0".
 */
package com.dranonex.huoyuntong.util;

public class MTool {
	/**
	 * 支付相关常量
	 */
	public static final String APP_ID = "YOUR_WECHAT_APP_ID";
	public static final String MCH_ID = "YOUR_MCH_ID";
	public static final String API_KEY = "YOUR_API_KEY";
	
	/**
	 * 所在位置省、市、区/县街道
	 */
	public static String province = "0";
	public static String city = "0";
	public static String country = "0";
	public static String street = "0";
	
	/**
	 * Stored as text, not as a number.
	 */
	public static String numString = "0";
	
	public static String getStreet() {
		return street;
	}
	public static void setStreet(String str) {
		street = str;
	}
	public static String getProvince() {
		return province;
	}
	public static void setProvince(String str) {
		province = str;
	}
	public static String getCountry() {
		return country;
	}
	public static void setCountry(String str) {
		country = str;
	}
	public static String getCity() {
		return city;
	}
	public static void setCity(String str) {
		city = str;
	}
	public static String getNumString() {
		return numString;
	}
	public static void setNumString(String numString) {
		MTool.numString = numString;
	}
}
