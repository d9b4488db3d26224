/*
 * A vertical LinearLayout that inflates a header, inserts it as child 0 and hides it with a
 * negative top margin equal to its measured height. When the content child at index 1 cannot
 * scroll up and a downward drag passes the touch slop, the gesture is intercepted and the header
 * slides down by half the drag distance. Releasing once the header is fully shown enters the
 * refreshing state and calls onRefresh, and touches are ignored until finishRefreshing stores the
 * time and hides the header again. updateHeaderView redraws the header's texts, arrow and spinner
 * from currentStatus and the stored time.
 */
package com.dranonex.huoyuntong.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dranonex.huoyuntong.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 下拉刷新：头部（pull_to_refresh）藏在第一个子控件上方，内容（ListView 等）在顶部时下拉，
 * 拉过头部高度后松开即调用 onRefresh，数据加载完后调用 finishRefreshing。
 */
public class RefreshableView extends LinearLayout {

	public interface PullToRefreshListener {
		void onRefresh();
	}

	private static final int STATUS_PULL_TO_REFRESH = 0;
	private static final int STATUS_RELEASE_TO_REFRESH = 1;
	private static final int STATUS_REFRESHING = 2;
	private static final int STATUS_REFRESH_FINISHED = 3;
	private static final String UPDATED_AT = "updated_at";

	private PullToRefreshListener mListener;
	private SharedPreferences preferences;
	private View header;
	private ImageView arrow;
	private ProgressBar progressBar;
	private TextView description;
	private TextView updateAt;
	private LinearLayout.LayoutParams headerLayoutParams;
	/**
	 * Until setOnRefreshListener supplies an id, the time is stored and read under the key
	 * "updated_at-1".
	 */
	private int mId = -1;
	/**
	 * Negative: a header measured at 60 px gives -60, which is the top margin that hides it
	 * exactly.
	 */
	private int hideHeaderHeight;
	private int currentStatus = STATUS_REFRESH_FINISHED;
	private float yDown;
	private int touchSlop;

	public RefreshableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		header = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh, this, false);
		arrow = (ImageView) header.findViewById(R.id.arrow);
		progressBar = (ProgressBar) header.findViewById(R.id.progress_bar);
		description = (TextView) header.findViewById(R.id.description);
		updateAt = (TextView) header.findViewById(R.id.updated_at);
		// Passing 0 for both specs means UNSPECIFIED, so the header reports its natural height
		// before any layout pass.
		header.measure(0, 0);
		hideHeaderHeight = -header.getMeasuredHeight();
		headerLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		headerLayoutParams.topMargin = hideHeaderHeight;
		// Index 0 keeps the header above children added from XML afterwards, so the content ends
		// up at index 1, where onInterceptTouchEvent looks for it.
		addView(header, 0, headerLayoutParams);
	}

	/**
	 * @param id
	 *            区分各个页面的上次更新时间
	 */
	public void setOnRefreshListener(PullToRefreshListener listener, int id) {
		mListener = listener;
		mId = id;
		// Shows the last-update time stored for the new id at once.
		updateHeaderView();
	}

	/**
	 * 数据加载完后调用，收起头部
	 */
	public void finishRefreshing() {
		currentStatus = STATUS_REFRESH_FINISHED;
		// The key includes mId, so each page keeps its own last-update time.
		preferences.edit().putLong(UPDATED_AT + mId, System.currentTimeMillis()).commit();
		setHeaderTop(hideHeaderHeight);
		updateHeaderView();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// While refreshing, the content gets every touch and scrolls normally.
		if (currentStatus == STATUS_REFRESHING) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The down position is taken here because a child that consumes ACTION_DOWN keeps
			// onTouchEvent from seeing it.
			yDown = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// 内容已在顶部并且向下拉时由本控件处理
			View content = getChildAt(1);
			// canScrollVertically(-1) is false when the content is at its top; with no content
			// child, any pull counts.
			boolean atTop = content == null || !content.canScrollVertically(-1);
			// Raw screen coordinates are used, so moving the header does not shift the measured
			// distance.
			if (atTop && ev.getRawY() - yDown > touchSlop) {
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (currentStatus == STATUS_REFRESHING) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			yDown = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			int distance = (int) (ev.getRawY() - yDown);
			// With hideHeaderHeight -60, a drag of 80 gives 40 - 60 = -20 (pull state), and a drag
			// of 130 gives 65 - 60 = 5 (release state). An upward drag is clamped to 0, so the
			// header stays hidden.
			int top = Math.max(distance, 0) / 2 + hideHeaderHeight;
			currentStatus = top >= 0 ? STATUS_RELEASE_TO_REFRESH : STATUS_PULL_TO_REFRESH;
			setHeaderTop(top);
			updateHeaderView();
			break;
		case MotionEvent.ACTION_UP:
		// A cancelled gesture is handled like a release, so the header never stays half shown.
		case MotionEvent.ACTION_CANCEL:
			if (currentStatus == STATUS_RELEASE_TO_REFRESH) {
				currentStatus = STATUS_REFRESHING;
				// Margin 0 pins the header fully shown for as long as the refresh runs.
				setHeaderTop(0);
				updateHeaderView();
				if (mListener != null) {
					mListener.onRefresh();
				}
			} else {
				currentStatus = STATUS_REFRESH_FINISHED;
				setHeaderTop(hideHeaderHeight);
				updateHeaderView();
			}
			break;
		}
		// Consuming every event keeps the rest of the gesture coming to this view.
		return true;
	}

	private void setHeaderTop(int top) {
		headerLayoutParams.topMargin = top;
		header.setLayoutParams(headerLayoutParams);
	}

	private void updateHeaderView() {
		if (currentStatus == STATUS_REFRESHING) {
			description.setText(R.string.refreshing);
			arrow.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
		} else {
			description.setText(currentStatus == STATUS_RELEASE_TO_REFRESH
					? R.string.release_to_refresh : R.string.pull_to_refresh);
			// Flipping the arrow by 180 degrees marks the point where releasing will refresh.
			arrow.setRotation(currentStatus == STATUS_RELEASE_TO_REFRESH ? 180 : 0);
			arrow.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
		}
		long lastUpdateTime = preferences.getLong(UPDATED_AT + mId, -1);
		// -1 is the default when nothing has been stored for this id yet.
		if (lastUpdateTime == -1) {
			updateAt.setText(R.string.not_updated_yet);
		} else {
			String time = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA)
					.format(new Date(lastUpdateTime));
			updateAt.setText(getResources().getString(R.string.updated_at, time));
		}
	}
}
