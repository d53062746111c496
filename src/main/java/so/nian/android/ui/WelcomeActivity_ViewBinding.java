/*
 * Fills the activity's logo field from the view with id iv_welcome, searched in the whole window
 * by default, and empties it on unbind.
 */
package so.nian.android.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import so.nian.android.R;

/**
 * Binds WelcomeActivity's logo, the view its fade animates.
 */
public class WelcomeActivity_ViewBinding implements Unbinder {
  private WelcomeActivity target;

  @UiThread
  public WelcomeActivity_ViewBinding(WelcomeActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public WelcomeActivity_ViewBinding(WelcomeActivity target, View source) {
    this.target = target;

    // This fails at once when the layout lacks iv_welcome or it is not an ImageView, rather than
    // leaving logo null.
    target.logo = Utils.findRequiredViewAsType(source, R.id.iv_welcome, "field 'logo'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WelcomeActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target before the field makes a repeated unbind hit the check above and throw.
    this.target = null;

    target.logo = null;
  }
}
