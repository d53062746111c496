/*
 * Binds a PetDetailA to its layout. Four display views are looked up by id and stored in its
 * fields, and the yes button and the outer layout also get click listeners that call yes() and
 * outlayout(). unbind() can run only once; it clears the six fields and removes both listeners.
 */
package so.nian.android.main;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import so.nian.android.R;

public class PetDetailA_ViewBinding implements Unbinder {
  private PetDetailA target;

  private View yesView;
  private View outlayoutView;

  @UiThread
  public PetDetailA_ViewBinding(PetDetailA target) {
    // The decor view spans the activity's whole window, so it serves as the search root for every
    // id.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PetDetailA_ViewBinding(final PetDetailA target, View source) {
    this.target = target;

    View view;
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.petImg = Utils.findRequiredViewAsType(source, R.id.petimg, "field 'petImg'", ImageView.class);
    target.msg = Utils.findRequiredViewAsType(source, R.id.msg, "field 'msg'", TextView.class);
    target.levelMsg = Utils.findRequiredViewAsType(source, R.id.levelmsg, "field 'levelMsg'", TextView.class);
    // The view with id yes feeds both the btnOK field and the yes() handler. It is kept in yesView
    // so that unbind() can remove that listener.
    view = Utils.findRequiredView(source, R.id.yes, "field 'btnOK' and method 'yes'");
    target.btnOK = Utils.castView(view, R.id.yes, "field 'btnOK'", Button.class);
    yesView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.yes();
      }
    });
    view = Utils.findRequiredView(source, R.id.outlayout, "field 'outlayout' and method 'outlayout'");
    target.outlayout = Utils.castView(view, R.id.outlayout, "field 'outlayout'", RelativeLayout.class);
    outlayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.outlayout();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PetDetailA target = this.target;
    // target is nulled on the first unbind(), so a repeated call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.petImg = null;
    target.msg = null;
    target.levelMsg = null;
    target.btnOK = null;
    target.outlayout = null;

    yesView.setOnClickListener(null);
    yesView = null;
    outlayoutView.setOnClickListener(null);
    outlayoutView = null;
  }
}
