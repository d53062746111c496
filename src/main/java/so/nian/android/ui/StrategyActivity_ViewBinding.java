/*
 * Connects StrategyActivity's annotated fields and click handlers to views found under a source
 * view. It uses ButterKnife's Utils helpers, which throw when a required view is missing. Each
 * clickable view is kept in its own field, so unbind can later remove its listener. unbind clears
 * the target's view fields and every listener, and it works only once.
 */
package so.nian.android.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import so.nian.android.R;

public class StrategyActivity_ViewBinding implements Unbinder {
  private StrategyActivity target;

  /**
   * Views that received click listeners, kept so unbind can detach them.
   */
  private View view2131297054;
  private View view2131296367;
  private View view2131296800;
  private View view2131297065;
  private View view2131296392;

  @UiThread
  public StrategyActivity_ViewBinding(StrategyActivity target) {
    // Binds against the window's decor view, so lookups cover the whole activity layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public StrategyActivity_ViewBinding(final StrategyActivity target, View source) {
    this.target = target;

    View view;
    target.logo = Utils.findRequiredViewAsType(source, R.id.logo, "field 'logo'", ImageView.class);
    // The version view is both stored in the target's field and wired to version();
    // DebouncingOnClickListener spaces out rapid repeat clicks.
    view = Utils.findRequiredView(source, R.id.version, "field 'version' and method 'version'");
    target.version = Utils.castView(view, R.id.version, "field 'version'", TextView.class);
    view2131297054 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.version();
      }
    });
    view = Utils.findRequiredView(source, R.id.checkversion, "field 'checkversion' and method 'checkversion'");
    target.checkversion = Utils.castView(view, R.id.checkversion, "field 'checkversion'", TextView.class);
    view2131296367 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.checkversion();
      }
    });
    target.pb = Utils.findRequiredViewAsType(source, R.id.pb, "field 'pb'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.privatemsg, "method 'privatemsg'");
    view2131296800 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.privatemsg();
      }
    });
    view = Utils.findRequiredView(source, R.id.what, "method 'what'");
    view2131297065 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.what();
      }
    });
    view = Utils.findRequiredView(source, R.id.copyright, "method 'address'");
    view2131296392 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.address();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    StrategyActivity target = this.target;
    // A second call finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first, so a later call fails at the check above even though field clearing continues
    // below.
    this.target = null;

    target.logo = null;
    target.version = null;
    target.checkversion = null;
    target.pb = null;

    view2131297054.setOnClickListener(null);
    view2131297054 = null;
    view2131296367.setOnClickListener(null);
    view2131296367 = null;
    view2131296800.setOnClickListener(null);
    view2131296800 = null;
    view2131297065.setOnClickListener(null);
    view2131297065 = null;
    view2131296392.setOnClickListener(null);
    view2131296392 = null;
  }
}
