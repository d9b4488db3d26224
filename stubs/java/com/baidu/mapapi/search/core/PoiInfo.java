// Stand-in for the Baidu search SDK's PoiInfo: one place found by a POI search.
package com.baidu.mapapi.search.core;

public class PoiInfo {

	public String name;
	public String address;
}
