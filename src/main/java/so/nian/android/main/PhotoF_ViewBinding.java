/*
 * Looks the spinner up in the fragment's view by id when built; unbind nulls the stored target and
 * then that field.
 */
package so.nian.android.main;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import so.nian.android.R;

/**
 * Binds PhotoF's loading spinner and clears it again on unbind.
 */
public class PhotoF_ViewBinding implements Unbinder {
  private PhotoF target;

  @UiThread
  public PhotoF_ViewBinding(PhotoF target, View source) {
    this.target = target;

    target.loading = Utils.findRequiredViewAsType(source, R.id.loading, "field 'loading'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PhotoF target = this.target;
    // Clearing target first makes unbind one-shot: a second call throws here instead of writing to
    // the fragment again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.loading = null;
  }
}
