/*
 * Binds a PetShareCardA to its layout. The two images, the footer name and the title are stored in
 * its fields, and the share and cancel buttons get click listeners that call shareYes() and
 * shareNo(). unbind() works only once, clearing the four fields and removing both listeners.
 */
package so.nian.android.main;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import so.nian.android.R;

public class PetShareCardA_ViewBinding implements Unbinder {
  private PetShareCardA target;

  private View shareYesView;
  private View shareNoView;

  @UiThread
  public PetShareCardA_ViewBinding(PetShareCardA target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PetShareCardA_ViewBinding(final PetShareCardA target, View source) {
    this.target = target;

    View view;
    target.petImage = Utils.findRequiredViewAsType(source, R.id.petimage, "field 'petImage'", ImageView.class);
    target.petImageBg = Utils.findRequiredViewAsType(source, R.id.imagebg, "field 'petImageBg'", ImageView.class);
    target.footName = Utils.findRequiredViewAsType(source, R.id.footname, "field 'footName'", TextView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    // These two buttons have no field on the target; the binding keeps their views only so that
    // unbind() can remove the listeners.
    view = Utils.findRequiredView(source, R.id.shareyes, "method 'shareYes'");
    shareYesView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.shareYes();
      }
    });
    view = Utils.findRequiredView(source, R.id.shareno, "method 'shareNo'");
    shareNoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.shareNo();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PetShareCardA target = this.target;
    // target becomes null on the first unbind(), so a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.petImage = null;
    target.petImageBg = null;
    target.footName = null;
    target.title = null;

    shareYesView.setOnClickListener(null);
    shareYesView = null;
    shareNoView.setOnClickListener(null);
    shareNoView = null;
  }
}
