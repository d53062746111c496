/*
 * Grid wrapped in the PullToRefresh container, with a pull-down refresh header and a pull-up load
 * footer. onCreateContent inflates the grid and registers this class as its scroll listener;
 * onScroll sets headerState and footerState from whether the grid sits flush at its top or bottom,
 * and isHeaderPullable and isFooterPullable pass those flags to the base class. onStateChange
 * updates the lazily inflated header or footer to match each pull state.
 */
package so.nian.android.component;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.vizee.lib.PullToRefresh;

import so.nian.android.R;

/**
 * View: android.widget.GridView
 */
public class PullableGridView extends PullToRefresh implements AbsListView.OnScrollListener {

  private View headView;
  private ImageView headerBar;
  private TextView textHeader;
  public boolean headerState = false;

  private View footerView;
  private ImageView footerBar;
  private TextView textFooter;
  public boolean footerState = false;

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
   * Full turn about the view's centre, 1000 ms per turn, repeated until onStateChange clears it on
   * Contract; a new instance is built on each Refresh.
   */
  private RotateAnimation getRotating() {
    RotateAnimation animation = new RotateAnimation(0, 359, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
    animation.setDuration(1000);
    animation.setRepeatCount(RotateAnimation.INFINITE);
    return animation;
  }

  public PullableGridView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  private GridView _gridView;

  @Override
  protected View onCreateContent() {
    // Inflated with a null parent, so layout attributes on the XML root are not applied; the cast
    // needs the root of gridview_home to be a GridView.
    _gridView = (GridView) View.inflate(getContext(), R.layout.gridview_home, null);

    _gridView.setOverScrollMode(View.OVER_SCROLL_NEVER);
    // A transparent drawable as selector, so touched items show no highlight.
    _gridView.setSelector(new ColorDrawable(0));
    // Without this listener the pullable flags stay false unless set directly, so neither end
    // could be pulled.
    _gridView.setOnScrollListener(this);

    return _gridView;
  }

  @Override
  protected void onStateChange(Pulling pulling, PullState state) {
    // The null check skips updates before onCreateHeader has run, when headerBar and textHeader
    // are still null as well.
    if (pulling == Pulling.Header && headView != null) {
        headerBar.setVisibility(state == PullState.Refresh ? View.VISIBLE : View.INVISIBLE);
        textHeader.setVisibility(state == PullState.Refresh ? View.INVISIBLE : View.VISIBLE);
        switch (state) {
          case Contract:
            headerBar.clearAnimation();
            textHeader.setText("");
            break;
          case Pull:
          case Origin:
          case None:
            textHeader.setText("下拉刷新");
            break;

          case Tense:
            textHeader.setText("松开刷新");
            break;

          case Refresh:
            // Attaches a fresh rotation, which repeats until a Contract state clears it.
            headerBar.setAnimation(getRotating());

            break;
        }
    } else if (pulling == Pulling.Footer && footerView != null) {
        footerBar.setVisibility(state == PullState.Refresh ? View.VISIBLE : View.INVISIBLE);
        textFooter.setVisibility(state == PullState.Refresh ? View.INVISIBLE : View.VISIBLE);
        switch (state) {
          case Contract:
            footerBar.clearAnimation();
            textFooter.setText("");
            break;
          case Pull:
          case Origin:
          case None:
            textFooter.setText("上拉加载");
            break;

          case Tense:
            textFooter.setText("松开加载");
            break;

          case Refresh:
            footerBar.setAnimation(getRotating());
            break;
        }
    }
  }

  @Override
  protected View onCreateHeader() {
    // Inflated once; repeated calls return the same view, so headerBar and textHeader keep
    // pointing into it.
    if (this.headView == null) {
      this.headView = View.inflate(getContext(), R.layout.refresh_listview_header, null);
      this.headerBar = (ImageView) this.headView.findViewById(R.id.iv_refresh_listview_header);
      this.textHeader = (TextView) this.headView.findViewById(R.id.tv_refresh_listview_header_state);
    }

    return this.headView;
  }

  @Override
  protected int onUpdateHeaderHeight() {
    return 200;
  }

  @Override
  protected boolean isHeaderPullable() {
    // False until onCreateContent has built the grid, whatever headerState holds.
    return _gridView != null ? headerState : false;
  }

  @Override
  protected View onCreateFooter() {
    if (this.footerView == null) {
      this.footerView = View.inflate(getContext(), R.layout.refresh_listview_footer, null);
      this.footerBar = (ImageView) this.footerView.findViewById(R.id.iv_refresh_listview_footer);
      this.textFooter = (TextView) this.footerView.findViewById(R.id.tv_refresh_listview_footer_state);
    }

    return this.footerView;
  }

  @Override
  protected int onUpdateFooterHeight() {
    return 200;
  }

  @Override
  protected boolean isFooterPullable() {
    return _gridView != null ? footerState : false;
  }

  @Override
  public void onScrollStateChanged(AbsListView view, int scrollState) {
  }

  @Override
  public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    // With no children the flags keep their previous values.
    if (view.getChildCount() > 0) {
      // Example: firstVisibleItem 0 and the first child's top equal to a top padding of 8 means
      // the grid is scrolled fully up, so only the header can be pulled.
      if (firstVisibleItem == 0 //第一个元素可见
              && view.getChildAt(0).getTop() == view.getPaddingTop()) {//第一个子view贴顶
        setHeaderState(true); //设置 header 可以响应滑动刷新
        setFooterState(false);
      } else if (firstVisibleItem + visibleItemCount == totalItemCount //最后一个元素可见
              && view.getChildAt(view.getChildCount() - 1).getBottom() == view.getHeight() - view.getPaddingBottom() //最后一个子view贴底
              && visibleItemCount != totalItemCount) { //内容未占满一屏时不启用
        // Example: firstVisibleItem 10, visibleItemCount 6, totalItemCount 16 with the last child
        // flush at the bottom lands here; with 5 items all visible (0 + 5 == 5) this branch is
        // skipped, so a one-screen grid never enables the footer.
        setFooterState(true); //设置 footer 可以响应滑动刷新
        setHeaderState(false);
      } else {
        // Mid-list, or near an edge but not flush, so neither end can be pulled.
        setFooterState(false);
        setHeaderState(false);
      }
    }
  }
}
