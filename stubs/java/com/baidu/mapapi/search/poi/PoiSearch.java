// Stand-in for the Baidu search SDK's PoiSearch: no Baidu server here. A search answers with one place named by the
// keyword, in the given city; an empty keyword finds nothing. The answer comes on the main thread.
package com.baidu.mapapi.search.poi;

import java.util.ArrayList;
import java.util.List;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

public class PoiSearch {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetPoiSearchResultListener listener;

	private PoiSearch() {
	}

	public static PoiSearch newInstance() {
		return new PoiSearch();
	}

	public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
		this.listener = listener;
	}

	public void searchInCity(PoiCitySearchOption option) {
		final PoiResult result;
		if (option.keyword == null || option.keyword.length() == 0) {
			result = new PoiResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, null);
		} else {
			PoiInfo info = new PoiInfo();
			info.name = option.keyword;
			info.address = option.city + option.keyword;
			List<PoiInfo> all = new ArrayList<PoiInfo>();
			all.add(info);
			result = new PoiResult(SearchResult.ERRORNO.NO_ERROR, all);
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetPoiResult(result);
				}
			}
		});
	}
}
