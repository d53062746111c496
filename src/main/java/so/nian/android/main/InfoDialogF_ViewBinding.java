/*
 * Binds the title, info text and top-right button of an InfoDialogF to its fields, and calls its
 * righttopClick method on a debounced button tap. Views are looked up under the given source view,
 * and there is no constructor that picks a window root. unbind clears the fields and detaches the
 * listener, and may be called only once.
 */
package so.nian.android.main;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import so.nian.android.R;

public class InfoDialogF_ViewBinding implements Unbinder {
  private InfoDialogF target;

  private View rightTopView;

  @UiThread
  public InfoDialogF_ViewBinding(final InfoDialogF target, View source) {
    this.target = target;

    View view;
    target.title = Utils.findRequiredViewAsType(source, R.id.diaglogtitle, "field 'title'",
        TextView.class);
    view = Utils.findRequiredView(source, R.id.dialogtopbtn, "field 'rightTop' and method "
        + "'righttopClick'");
    target.rightTop = Utils.castView(view, R.id.dialogtopbtn, "field 'rightTop'", Button.class);
    rightTopView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.righttopClick();
      }
    });
    // The info text is looked up last; a missing id here still fails the whole binding with the
    // quoted field name.
    target.info = Utils.findRequiredViewAsType(source, R.id.info, "field 'info'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    InfoDialogF target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.rightTop = null;
    target.info = null;

    rightTopView.setOnClickListener(null);
    rightTopView = null;
  }
}
