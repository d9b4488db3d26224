// Stand-in for the Baidu search SDK's SuggestionSearch: no Baidu server here. A request answers with one suggestion,
// the keyword in the given city (no district); an empty keyword gets none. The answer comes on the main thread, and
// not at all after destroy().
package com.baidu.mapapi.search.sug;

import java.util.ArrayList;
import java.util.List;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.SearchResult;

public class SuggestionSearch {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetSuggestionResultListener listener;

	private SuggestionSearch() {
	}

	public static SuggestionSearch newInstance() {
		return new SuggestionSearch();
	}

	public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener) {
		this.listener = listener;
	}

	public void requestSuggestion(SuggestionSearchOption option) {
		final SuggestionResult result;
		if (option.keyword == null || option.keyword.length() == 0) {
			result = new SuggestionResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, null);
		} else {
			SuggestionResult.SuggestionInfo info = new SuggestionResult.SuggestionInfo();
			info.key = option.keyword;
			info.city = option.city;
			info.district = "";
			List<SuggestionResult.SuggestionInfo> all = new ArrayList<SuggestionResult.SuggestionInfo>();
			all.add(info);
			result = new SuggestionResult(SearchResult.ERRORNO.NO_ERROR, all);
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetSuggestionResult(result);
				}
			}
		});
	}

	public void destroy() {
		listener = null;
	}
}
