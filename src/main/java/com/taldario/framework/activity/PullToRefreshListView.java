/*
 * A ListView with a pull-to-refresh header. onTouchEvent turns a downward drag at the top into a
 * pull distance. changeHeaderView moves through four states, DONE, PULL_TO_REFRESH,
 * RELEASE_TO_REFRESH and REFRESHING, and sets the header's top padding to show it. Releasing past
 * the header height calls OnRefreshListener. The header stays in REFRESHING, ignoring drags, until
 * onRefreshComplete returns it to DONE. Scroll callbacks record the first visible item, so a pull
 * starts only when the header row is at the top.
 */
package com.taldario.framework.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.taldario.android.compatible.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 下拉刷新列表: 列表顶部加一个头部(pull_to_refresh_header),在顶部下拉超过头部高度后松开即刷新。
 * 头部是列表的第一项,所以数据行的位置从1开始。
 */
public class PullToRefreshListView extends ListView implements OnScrollListener {
	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;
	/** 手指移动距离与头部拉出距离之比 */
	private static final int RATIO = 3;

	public interface OnRefreshListener {
		void onRefresh();
	}

	private View headView;
	private ImageView arrowImageView;
	private ProgressBar progressBar;
	private TextView tipsTextView;
	private TextView lastUpdatedTextView;
	private RotateAnimation animation;
	private RotateAnimation reverseAnimation;
	/**
	 * Measured once in init; it is the pull distance at which releasing starts a refresh.
	 */
	private int headContentHeight;
	/**
	 * Updated by onScroll; 0 means the header row is the first visible item.
	 */
	private int firstItemIndex;
	/**
	 * True once a start point is set for the current gesture; reset on up or cancel.
	 */
	private boolean isRecored;
	private int startY;
	private int state = DONE;
	private OnRefreshListener refreshListener;

	public PullToRefreshListView(Context context) {
		super(context);
		init(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		headView = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, this, false);
		arrowImageView = (ImageView) headView.findViewById(R.id.head_arrowImageView);
		progressBar = (ProgressBar) headView.findViewById(R.id.head_progressBar);
		tipsTextView = (TextView) headView.findViewById(R.id.head_tipsTextView);
		lastUpdatedTextView = (TextView) headView.findViewById(R.id.head_lastUpdatedTextView);

		// Measured with UNSPECIFIED before any layout pass, so the header's natural height is
		// known.
		headView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headContentHeight = headView.getMeasuredHeight();
		// Added as a header that can't be selected, so adapter positions in the list are shifted
		// by one.
		addHeaderView(headView, null, false);
		// Registered through super; any later setOnScrollListener call replaces it, and
		// firstItemIndex then stops updating.
		super.setOnScrollListener(this);

		animation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		animation.setInterpolator(new LinearInterpolator());
		animation.setDuration(250);
		// fillAfter keeps the arrow at its end angle after the animation; the reverse animation
		// turns it back.
		animation.setFillAfter(true);
		reverseAnimation = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		reverseAnimation.setInterpolator(new LinearInterpolator());
		reverseAnimation.setDuration(200);
		reverseAnimation.setFillAfter(true);

		changeHeaderView(DONE);
	}

	public void setonRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	/**
	 * 刷新完成,收起头部
	 */
	public void onRefreshComplete() {
		if (lastUpdatedTextView != null) {
			lastUpdatedTextView.setText("最近更新: " + new SimpleDateFormat("MM-dd HH:mm").format(new Date()));
		}
		changeHeaderView(DONE);
	}

	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		firstItemIndex = firstVisibleItem;
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int y = (int) event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The start point is set only when the list is already at the top.
			if (firstItemIndex == 0 && !isRecored) {
				isRecored = true;
				startY = y;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// If the list reaches the top during a drag, the start point is taken then, so the
			// pull is measured from that point.
			if (!isRecored && firstItemIndex == 0) {
				isRecored = true;
				startY = y;
			}
			if (state != REFRESHING && isRecored) {
				// Integer division: a 480 px drag gives a pull of 160, and with a 150 px header
				// that is enough to release.
				int pull = (y - startY) / RATIO;
				if (state == RELEASE_TO_REFRESH) {
					// Keeps the list pinned at its top while the header is pulled.
					setSelection(0);
					if (pull <= 0) {
						changeHeaderView(DONE);
					} else if (pull < headContentHeight) {
						changeHeaderView(PULL_TO_REFRESH);
					}
				} else if (state == PULL_TO_REFRESH) {
					setSelection(0);
					if (pull <= 0) {
						changeHeaderView(DONE);
					} else if (pull >= headContentHeight) {
						changeHeaderView(RELEASE_TO_REFRESH);
					}
				} else if (pull > 0) {
					changeHeaderView(PULL_TO_REFRESH);
				}
				if (state == PULL_TO_REFRESH || state == RELEASE_TO_REFRESH) {
					// The top padding grows from -height to 0 and beyond: with a 150 px header, a
					// pull of 100 gives -50 and a pull of 160 gives 10.
					headView.setPadding(0, pull - headContentHeight, 0, 0);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A release short of the threshold snaps the header back without refreshing.
			if (state == PULL_TO_REFRESH) {
				changeHeaderView(DONE);
			} else if (state == RELEASE_TO_REFRESH) {
				changeHeaderView(REFRESHING);
				if (refreshListener != null) {
					refreshListener.onRefresh();
				}
			}
			isRecored = false;
			break;
		}
		// Every event also reaches ListView, so ordinary scrolling and clicks still work.
		return super.onTouchEvent(event);
	}

	private void changeHeaderView(int newState) {
		// The old state is kept so the arrow reverses only when returning from RELEASE_TO_REFRESH.
		int oldState = state;
		state = newState;
		switch (newState) {
		case RELEASE_TO_REFRESH:
			arrowImageView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			arrowImageView.clearAnimation();
			arrowImageView.startAnimation(animation);
			tipsTextView.setText(R.string.pull_to_refresh_release_label);
			break;
		case PULL_TO_REFRESH:
			arrowImageView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			if (oldState == RELEASE_TO_REFRESH) {
				arrowImageView.clearAnimation();
				arrowImageView.startAnimation(reverseAnimation);
			}
			tipsTextView.setText(R.string.pull_to_refresh_pull_label);
			break;
		case REFRESHING:
			// Zero padding shows the whole header while the refresh runs.
			headView.setPadding(0, 0, 0, 0);
			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			tipsTextView.setText(R.string.pull_to_refresh_refreshing_label);
			break;
		default:
			// A negative padding equal to the header height hides it above the list; DONE and any
			// unknown state end here.
			headView.setPadding(0, -headContentHeight, 0, 0);
			arrowImageView.clearAnimation();
			arrowImageView.setImageResource(R.drawable.arrow);
			arrowImageView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			tipsTextView.setText(R.string.pull_to_refresh_pull_label);
			break;
		}
	}
}
