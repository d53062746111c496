/*
 * Binds the views of a MultiPhotoF from a source view and releases them again. The constructor
 * sets gridLayout and fills the images list. Each lookup fails if its view is missing or has the
 * wrong type. unbind clears both fields.
 */
package so.nian.android.main;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.GridLayout;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import so.nian.android.R;

public class MultiPhotoF_ViewBinding implements Unbinder {
  private MultiPhotoF target;

  @UiThread
  public MultiPhotoF_ViewBinding(MultiPhotoF target, View source) {
    this.target = target;

    target.gridLayout = Utils.findRequiredViewAsType(source, R.id.gridlayout, "field 'gridLayout'", GridLayout.class);
    // The list keeps the nine ImageViews in id order, so images.get(0) is g0 and images.get(8) is
    // g8.
    target.images = Utils.listOf(
        Utils.<ImageView>findRequiredViewAsType(source, R.id.g0, "field 'images'", ImageView.class),
        Utils.<ImageView>findRequiredViewAsType(source, R.id.g1, "field 'images'", ImageView.class),
        Utils.<ImageView>findRequiredViewAsType(source, R.id.g2, "field 'images'", ImageView.class),
        Utils.<ImageView>findRequiredViewAsType(source, R.id.g3, "field 'images'", ImageView.class),
        Utils.<ImageView>findRequiredViewAsType(source, R.id.g4, "field 'images'", ImageView.class),
        Utils.<ImageView>findRequiredViewAsType(source, R.id.g5, "field 'images'", ImageView.class),
        Utils.<ImageView>findRequiredViewAsType(source, R.id.g6, "field 'images'", ImageView.class),
        Utils.<ImageView>findRequiredViewAsType(source, R.id.g7, "field 'images'", ImageView.class),
        Utils.<ImageView>findRequiredViewAsType(source, R.id.g8, "field 'images'", ImageView.class));
  }

  @Override
  @CallSuper
  public void unbind() {
    MultiPhotoF target = this.target;
    // A second unbind finds target null and throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target reference is dropped before the fields are nulled, so this call already marks the
    // binding as cleared.
    this.target = null;

    target.gridLayout = null;
    target.images = null;
  }
}
