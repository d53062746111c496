/*
 * Binds the three provider icons of GuideActivity to wxClick, wbClick and qqClick, and clears
 * those bindings again. The one-argument constructor searches from the window's decor view, and
 * findRequiredView throws if an id is missing from the layout. Each view is kept in a field so
 * that unbind can remove its listener. Clicks go through ButterKnife's DebouncingOnClickListener,
 * which ignores rapid repeat clicks.
 */
package so.nian.android.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import so.nian.android.R;

public class GuideActivity_ViewBinding implements Unbinder {
  private GuideActivity target;

  private View view2131297069;
  private View view2131297061;
  private View view2131296812;

  /**
   * Must run after setContentView, or the decor view holds none of the required ids.
   */
  @UiThread public GuideActivity_ViewBinding(GuideActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread public GuideActivity_ViewBinding(final GuideActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.wx, "method 'wxClick'");
    view2131297069 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.wxClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.wb, "method 'wbClick'");
    view2131297061 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.wbClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.qq, "method 'qqClick'");
    view2131296812 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.qqClick();
      }
    });
  }

  @CallSuper @Override public void unbind() {
    // Unbinding works only once: target is cleared first, so a second call throws instead of
    // touching views already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    view2131297069.setOnClickListener(null);
    view2131297069 = null;
    view2131297061.setOnClickListener(null);
    view2131297061 = null;
    view2131296812.setOnClickListener(null);
    view2131296812 = null;
  }
}
