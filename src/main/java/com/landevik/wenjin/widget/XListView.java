/*
 * A ListView with a pull-down header for refreshing and a footer for loading more. The header is a
 * container of height 0 added as the first header row; pulling down at the top grows it by the
 * finger movement divided by OFFSET_RADIO, and releasing beyond the content's own height starts a
 * refresh. The footer is added on the first setAdapter; while loading more is enabled, a footer
 * click or an upward pull past that same height at the last row starts a load. The owner receives
 * onRefresh and onLoadMore through IXListViewListener and must call stopRefresh and stopLoadMore,
 * because the busy flags block new starts until then.
 */
package com.landevik.wenjin.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.landevik.qqhr.R;

/**
 * 下拉刷新、上拉(或点击底部)加载更多的 ListView
 */
public class XListView extends ListView {

	/**
	 * 刷新/加载更多的回调
	 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	// 手指移动距离与头部/底部伸展距离之比
	private static final float OFFSET_RADIO = 1.8f;

	private IXListViewListener mListViewListener;
	/**
	 * -1 means no gesture is being tracked; a move that arrives while it is -1 starts from the
	 * current position.
	 */
	private float mLastY = -1;

	// 头部: 外层容器的高度即可见高度
	private View mHeaderContainer;
	private View mHeaderArrow;
	private View mHeaderProgress;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	/**
	 * The header content's layout height from XML, used as the release threshold for both refresh
	 * and load-more pulls.
	 */
	private int mHeaderViewHeight;
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;

	// 底部
	private View mFooterView;
	private View mFooterContent;
	private View mFooterProgress;
	private TextView mFooterHint;
	private boolean mEnablePullLoad = false;
	private boolean mPullLoading = false;
	/**
	 * Prevents adding the footer again on later setAdapter calls.
	 */
	private boolean mIsFooterReady = false;
	/**
	 * Accumulated upward pull at the last row, already divided by OFFSET_RADIO; reset on every
	 * down and release.
	 */
	private float mFooterPull = 0;

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		LinearLayout header = new LinearLayout(context);
		header.setGravity(android.view.Gravity.BOTTOM);
		mHeaderContainer = inflater.inflate(R.layout.xlistview_header, header, false);
		// Height 0 hides the header until a pull; this container's height is the visible height
		// that is read and set below.
		header.addView(mHeaderContainer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
		View headerContent = mHeaderContainer.findViewById(R.id.xlistview_header_content);
		mHeaderArrow = mHeaderContainer.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgress = mHeaderContainer.findViewById(R.id.xlistview_header_progressbar);
		mHeaderHint = (TextView) mHeaderContainer.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) mHeaderContainer.findViewById(R.id.xlistview_header_time);
		mHeaderViewHeight = headerContent.getLayoutParams().height;
		// Added as a non-selectable header row, so it is position 0 and getFirstVisiblePosition()
		// == 0 means it is on screen.
		addHeaderView(header, null, false);

		mFooterView = inflater.inflate(R.layout.xlistview_footer, null);
		mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
		mFooterProgress = mFooterView.findViewById(R.id.xlistview_footer_progressbar);
		mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		// The footer content stays hidden until setPullLoadEnable(true).
		mFooterContent.setVisibility(View.GONE);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// 底部只加一次, 且在设置适配器之前
		if (!mIsFooterReady) {
			mIsFooterReady = true;
			addFooterView(mFooterView, null, false);
		}
		super.setAdapter(adapter);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	/**
	 * 是否允许下拉刷新
	 */
	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		if (!enable) {
			// Collapses any partly pulled header.
			setHeaderVisibleHeight(0);
		}
	}

	/**
	 * 是否允许加载更多: 允许时显示底部, 点击底部或上拉即加载
	 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (!enable) {
			mFooterContent.setVisibility(View.GONE);
			mFooterView.setOnClickListener(null);
		} else {
			// Clears a leftover loading flag so the footer starts in its normal hint state.
			mPullLoading = false;
			mFooterContent.setVisibility(View.VISIBLE);
			setFooterState(false);
			mFooterView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startLoadMore();
				}
			});
		}
	}

	/**
	 * 停止刷新, 收起头部
	 */
	public void stopRefresh() {
		// Does nothing unless a refresh is running, so extra calls leave the header as it is.
		if (mPullRefreshing) {
			mPullRefreshing = false;
			setHeaderState(false);
			setHeaderVisibleHeight(0);
		}
	}

	/**
	 * 停止加载更多
	 */
	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			setFooterState(false);
		}
	}

	/**
	 * 头部显示的上次刷新时间
	 */
	public void setRefreshTime(String time) {
		mHeaderTime.setText(time);
	}

	private void startRefresh() {
		// Set before onRefresh so a listener that calls stopRefresh straight away finds the flag
		// set and collapses the header.
		mPullRefreshing = true;
		mHeaderArrow.setVisibility(View.INVISIBLE);
		mHeaderProgress.setVisibility(View.VISIBLE);
		mHeaderHint.setText(R.string.xlistview_header_hint_loading);
		// Snaps the header to its own height while refreshing, however far it was pulled.
		setHeaderVisibleHeight(mHeaderViewHeight);
		if (mListViewListener != null) {
			mListViewListener.onRefresh();
		}
	}

	private void startLoadMore() {
		// Ignores clicks and pulls while disabled or already loading, so onLoadMore fires once per
		// load until stopLoadMore.
		if (!mEnablePullLoad || mPullLoading) {
			return;
		}
		mPullLoading = true;
		mFooterProgress.setVisibility(View.VISIBLE);
		mFooterHint.setVisibility(View.GONE);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	/**
	 * ready: 已拉过头部高度, 松开即刷新
	 */
	private void setHeaderState(boolean ready) {
		mHeaderProgress.setVisibility(View.GONE);
		mHeaderArrow.setVisibility(View.VISIBLE);
		// The arrow turns 180 degrees once releasing would refresh.
		mHeaderArrow.setRotation(ready ? 180 : 0);
		mHeaderHint.setText(ready ? R.string.xlistview_header_hint_ready : R.string.xlistview_header_hint_normal);
	}

	/**
	 * ready: 已上拉足够距离, 松开即加载
	 */
	private void setFooterState(boolean ready) {
		mFooterProgress.setVisibility(View.GONE);
		mFooterHint.setVisibility(View.VISIBLE);
		mFooterHint.setText(ready ? R.string.xlistview_footer_hint_ready : R.string.xlistview_footer_hint_normal);
	}

	private int getHeaderVisibleHeight() {
		return mHeaderContainer.getLayoutParams().height;
	}

	private void setHeaderVisibleHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderContainer.getLayoutParams();
		// Clamped at 0 so an upward move cannot store a negative height, which layout would read
		// as MATCH_PARENT or WRAP_CONTENT.
		lp.height = Math.max(0, height);
		mHeaderContainer.setLayoutParams(lp);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			mFooterPull = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			// Positive means the finger moved down; raw screen coordinates keep the reference
			// steady while the header grows.
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// Runs at the top when pulling down, or while the header is already open so an upward
			// move shrinks it.
			if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
					&& (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
				// 在顶部下拉: 展开头部
				setHeaderVisibleHeight(getHeaderVisibleHeight() + (int) (deltaY / OFFSET_RADIO));
				setHeaderState(getHeaderVisibleHeight() > mHeaderViewHeight);
				// Keeps the list at the header row so the drag opens the header instead of
				// scrolling the content.
				setSelection(0);
			} else if (mEnablePullLoad && !mPullLoading && getLastVisiblePosition() == getCount() - 1) {
				// 在底部上拉
				mFooterPull = Math.max(0, mFooterPull - deltaY / OFFSET_RADIO);
				setFooterState(mFooterPull > mHeaderViewHeight);
			}
			break;
		// Any action other than down and move ends the gesture and decides between refreshing and
		// collapsing.
		default:
			mLastY = -1;
			if (getHeaderVisibleHeight() > 0 && !mPullRefreshing) {
				// With a header height of 60, a release at 61 or more refreshes; at 60 or less the
				// header collapses.
				if (mEnablePullRefresh && getHeaderVisibleHeight() > mHeaderViewHeight) {
					startRefresh();
				} else {
					setHeaderVisibleHeight(0);
				}
			}
			// startLoadMore itself returns early when loading is disabled or already running.
			if (mFooterPull > mHeaderViewHeight) {
				startLoadMore();
			} else if (!mPullLoading && mEnablePullLoad) {
				setFooterState(false);
			}
			mFooterPull = 0;
			break;
		}
		// The event reaches ListView on every path, so normal scrolling and item clicks still
		// work.
		return super.onTouchEvent(ev);
	}
}
