/*
 * Connects SharesA to its layout. The constructor looks up the inlayout panel and six clickable
 * views, keeps each clickable view and gives it a debouncing listener that calls the matching
 * SharesA handler. unbind undoes this once: it clears the panel field and every listener so
 * nothing still refers to the activity.
 */
package so.nian.android.main;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import so.nian.android.R;

public class SharesA_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and nulled by unbind; null means the bindings are already cleared.
   */
  private SharesA target;

  private View view2131296763;

  private View view2131296885;

  private View view2131296886;

  private View view2131296883;

  private View view2131296884;

  private View view2131296882;

  @UiThread
  public SharesA_ViewBinding(SharesA target) {
    // The decor view is used as the root, so ids are searched across the whole activity window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SharesA_ViewBinding(final SharesA target, View source) {
    this.target = target;

    View view;
    // The required lookups throw when an id is absent from the layout, and they name the field or
    // method in the message.
    target.inlayout = Utils.findRequiredViewAsType(source, R.id.inlayout, "field 'inlayout'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.outlayout, "method 'outlayout'");
    // Each view is kept only so unbind can remove its listener later.
    view2131296763 = view;
    // DebouncingOnClickListener drops a click that arrives right after one it has just handled, so
    // a double tap reaches the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.outlayout();
      }
    });
    view = Utils.findRequiredView(source, R.id.shares_wb, "method 'shares_wb'");
    view2131296885 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.shares_wb();
      }
    });
    view = Utils.findRequiredView(source, R.id.shares_wx, "method 'shares_wx'");
    view2131296886 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.shares_wx();
      }
    });
    view = Utils.findRequiredView(source, R.id.shares_pyq, "method 'shares_pyq'");
    view2131296883 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.shares_pyq();
      }
    });
    view = Utils.findRequiredView(source, R.id.shares_qq, "method 'shares_qq'");
    view2131296884 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.shares_qq();
      }
    });
    view = Utils.findRequiredView(source, R.id.shares_more, "method 'shares_more'");
    view2131296882 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.shares_more();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SharesA target = this.target;
    // A second unbind fails here before any view is touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.inlayout = null;

    // Each listener captures the activity as target, so removing it releases that reference.
    view2131296763.setOnClickListener(null);
    view2131296763 = null;
    view2131296885.setOnClickListener(null);
    view2131296885 = null;
    view2131296886.setOnClickListener(null);
    view2131296886 = null;
    view2131296883.setOnClickListener(null);
    view2131296883 = null;
    view2131296884.setOnClickListener(null);
    view2131296884 = null;
    view2131296882.setOnClickListener(null);
    view2131296882 = null;
  }
}
