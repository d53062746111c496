/*
 * Finds the name field by id and stores it in the activity; unbind drops both references, and a
 * second unbind throws.
 */
package so.nian.android.main;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import so.nian.android.R;

/**
 * Binds RegisterNameA's name field.
 */
public class RegisterNameA_ViewBinding implements Unbinder {
  private RegisterNameA target;

  @UiThread
  public RegisterNameA_ViewBinding(RegisterNameA target) {
    // This form searches the activity's whole window, so setContentView must already have run.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RegisterNameA_ViewBinding(RegisterNameA target, View source) {
    this.target = target;

    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RegisterNameA target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.name = null;
  }
}
