// Stand-in for the Baidu search SDK's ReverseGeoCodeResult: only used as a type here (nothing asks for reverse geocoding).
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {
}
