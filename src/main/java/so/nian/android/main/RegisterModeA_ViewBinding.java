/*
 * Connects RegisterModeA's easymode and hardmode layouts to its fields and click methods, and
 * undoes this on unbind. The one-argument constructor binds against the activity's decor view.
 * Each view is looked up as required, cast to LinearLayout, stored in its field and given a
 * debouncing click listener; the view is kept so that unbind can remove the listener later.
 */
package so.nian.android.main;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import so.nian.android.R;

public class RegisterModeA_ViewBinding implements Unbinder {
  private RegisterModeA target;

  private View easyModeView;
  private View hardModeView;

  @UiThread
  public RegisterModeA_ViewBinding(RegisterModeA target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RegisterModeA_ViewBinding(final RegisterModeA target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws with this description if the id is missing from source.
    view = Utils.findRequiredView(source, R.id.easymode, "field 'easyLayout' and method 'easyMode'");
    target.easyLayout = Utils.castView(view, R.id.easymode, "field 'easyLayout'", LinearLayout.class);
    easyModeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.easyMode();
      }
    });
    view = Utils.findRequiredView(source, R.id.hardmode, "field 'hardLayout' and method 'hardMode'");
    target.hardLayout = Utils.castView(view, R.id.hardmode, "field 'hardLayout'", LinearLayout.class);
    hardModeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.hardMode();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    RegisterModeA target = this.target;
    // Unbinding works only once, because a second call finds target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.easyLayout = null;
    target.hardLayout = null;

    easyModeView.setOnClickListener(null);
    easyModeView = null;
    hardModeView.setOnClickListener(null);
    hardModeView = null;
  }
}
