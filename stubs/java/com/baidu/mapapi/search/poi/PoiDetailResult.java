// Stand-in for the Baidu search SDK's PoiDetailResult: only used as a type here (nothing asks for POI details).
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailResult extends SearchResult {
}
