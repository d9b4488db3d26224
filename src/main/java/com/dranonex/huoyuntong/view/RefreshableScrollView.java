/*
 * Reuses RefreshableView's pull-to-refresh behaviour as it is; the nested listener interface adds
 * no methods of its own.
 */
package com.dranonex.huoyuntong.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 下拉刷新，内容为 ScrollView（订单详情）。用法同 RefreshableView。
 */
public class RefreshableScrollView extends RefreshableView {

	public interface PullToRefreshListener extends RefreshableView.PullToRefreshListener {
	}

	public RefreshableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
