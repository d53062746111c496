/*
 * Wraps a ListView in the PullToRefresh base so that pulling past the top or bottom shows a header
 * or footer with a spinning image and a status label. As the list's own scroll listener, onScroll
 * records in headerState and footerState whether the list rests exactly at its top or bottom edge.
 * isHeaderPullable and isFooterPullable hand those flags to the base. onStateChange then updates
 * the header and footer views, which onCreateHeader and onCreateFooter inflate once and reuse.
 */
package so.nian.android.component;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.vizee.lib.PullToRefresh;

import so.nian.android.R;
import so.nian.util.Util;

public class PullableListView extends PullToRefresh implements AbsListView.OnScrollListener {

	private ListView _listView;
	private ImageView headerBar;
	private ImageView footerBar;
	private TextView textHeader;
	private TextView textFooter;
	private View headView;
	private View footerView;
	/**
	 * These flags stay false, so neither edge can be pulled, until onScroll or a caller's setter
	 * changes them.
	 */
	private boolean headerState = false;
	private boolean footerState = false;
	/**
	 * When false, the header still appears while pulling, but its lv_head content is hidden on a
	 * white background; the footer branch of onStateChange is skipped entirely.
	 */
	private boolean isHeaderVisible = true;
	private boolean isFooterVisible = true;

	public PullableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setHeaderVisible(boolean visible) {
		this.isHeaderVisible = visible;
	}

	public void setFooterVisible(boolean visible) {
		this.isFooterVisible = visible;
	}

	public boolean isHeaderState() {
		return headerState;
	}

	public void setHeaderState(boolean headerState) {
		this.headerState = headerState;
	}

	public boolean isFooterState() {
		return footerState;
	}

	public void setFooterState(boolean footerState) {
		this.footerState = footerState;
	}

	/**
	 * Builds a new full-turn spin about the view's centre that lasts one second and repeats
	 * forever (-1 is Animation.INFINITE); each Refresh gets a fresh instance.
	 */
	private RotateAnimation getRotating() {
		RotateAnimation rotate = new RotateAnimation(0, 359,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		rotate.setDuration(1000);
		rotate.setRepeatCount(-1);
		return rotate;
	}

	@Override
	protected View onCreateContent() {
		_listView = new ListView(getContext());
		_listView.setOverScrollMode(OVER_SCROLL_NEVER);
		_listView.setSelector(new ColorDrawable(0));
		// Registering this object as the scroll listener is what keeps headerState and footerState
		// current; without it neither edge would ever become pullable.
		_listView.setOnScrollListener(this);
		_listView.setDivider(new ColorDrawable(0xFFFAFAFA));
		_listView
				.setDividerHeight(Util.dip2px(getContext(), 7.0F));

		return _listView;
	}

	@Override
	protected void onStateChange(Pulling pulling, PullState state) {
		// The null check covers state changes that arrive before onCreateHeader has inflated the
		// header. During Refresh only the spinning image shows, and in every other state only the
		// label shows.
		if (pulling == Pulling.Header && headView != null) {
			// Once hidden here, lv_head is not made visible again by this method, even if
			// setHeaderVisible(true) is called later.
			if(!isHeaderVisible){
				// 隐藏头部内容
				headView.setBackgroundColor(Color.WHITE);
				View view=headView.findViewById(R.id.lv_head);
				view.setVisibility(View.INVISIBLE);
			}
			headerBar.setVisibility(state == PullState.Refresh ? View.VISIBLE
					: View.INVISIBLE);
			textHeader.setVisibility(state == PullState.Refresh ? View.INVISIBLE
					: View.VISIBLE);
			switch (state) {
			case None:
			case Origin:
			case Pull:
				textHeader.setText("下拉刷新");
				break;
			case Tense:
				textHeader.setText("松开刷新");
				break;
			case Refresh:
				headerBar.setAnimation(getRotating());
				break;
			// Contract stops the spinner and blanks the label.
			case Contract:
				headerBar.clearAnimation();
				textHeader.setText("");
				break;
			}
		} else if (pulling == Pulling.Footer && footerView != null&&isFooterVisible) {
			footerBar.setVisibility(state == PullState.Refresh ? View.VISIBLE
					: View.INVISIBLE);
			textFooter.setVisibility(state == PullState.Refresh ? View.INVISIBLE
					: View.VISIBLE);
			switch (state) {
			case None:
			case Origin:
			case Pull:
				textFooter.setText("上拉加载");
				break;
			case Tense:
				textFooter.setText("松开加载");
				break;
			case Refresh:
				footerBar.setAnimation(getRotating());
				break;
			case Contract:
				footerBar.clearAnimation();
				textFooter.setText("");
				break;
			}
		}
	}

	@Override
	protected View onCreateHeader() {
		if (headView == null) {
			headView = View.inflate(getContext(),
					R.layout.refresh_listview_header, null);
			headerBar = (ImageView) headView
					.findViewById(R.id.iv_refresh_listview_header);
			textHeader = (TextView) headView
					.findViewById(R.id.tv_refresh_listview_header_state);
		}
		return headView;
	}

	@Override
	protected int onUpdateHeaderHeight() {
		return 200;
	}

	@Override
	protected boolean isHeaderPullable() {
		// Returns false until onCreateContent has built the list, whatever headerState holds.
		return _listView != null ? headerState : false;
	}

	@Override
	protected View onCreateFooter() {
		if (footerView == null) {
			footerView = View.inflate(getContext(),
					R.layout.refresh_listview_footer, null);
			footerBar = (ImageView) footerView
					.findViewById(R.id.iv_refresh_listview_footer);
			textFooter = (TextView) footerView
					.findViewById(R.id.tv_refresh_listview_footer_state);
		}
		return footerView;
	}

	@Override
	protected int onUpdateFooterHeight() {
		return 200;
	}

	@Override
	protected boolean isFooterPullable() {
		return _listView != null ? footerState : false;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		// With children present, the list counts as at the top only when item 0 is first and its
		// top sits exactly on the top padding. It counts as at the bottom only when the last item
		// is visible, its bottom meets the bottom padding, and not all items fit on screen. For
		// example, with 10 items, first visible 4 and 6 visible, 4 + 6 = 10, so the footer becomes
		// pullable; with 6 items all visible it does not.
		if (view.getChildCount() > 0) {

			// An empty list lets the header be pulled for a refresh but never the footer.
			if (visibleItemCount == 0) {
				// 没有内容
				setHeaderState(true);
				setFooterState(false);
				return;
			} else {

				if (firstVisibleItem == 0
						&& view.getChildAt(0).getTop() == view.getPaddingTop()) {
					// 滚动视图在顶部
					setHeaderState(true);
					setFooterState(false);
				} else if (firstVisibleItem + visibleItemCount == totalItemCount
						&& view.getChildAt(view.getChildCount() - 1)
								.getBottom() == view.getHeight()
								- view.getPaddingBottom()
						&& visibleItemCount != totalItemCount) {
					// 滚动视图在底部
					setFooterState(true);
					setHeaderState(false);
				} else {
					// Anywhere between the two edges, neither edge is pullable.
					setFooterState(false);
					setHeaderState(false);
				}
			}
		} else if (visibleItemCount == 0) {
			// 没有内容
			setHeaderState(true);
			setFooterState(false);
		}
	}

	@Override
	public void footerEndRefresh() {
		super.footerEndRefresh();
	}

}
