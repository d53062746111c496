/*
 * Connects a CoinA instance to its layout: the constructor finds each required view, casts it into
 * the matching field of the activity, and installs click listeners that forward to its onClick,
 * dismiss and outlayout methods. The three clickable views are kept so unbind can detach their
 * listeners and clear every field, after which the binding cannot be used again.
 */
package so.nian.android.main;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import so.nian.android.R;

public class CoinA_ViewBinding implements Unbinder {
  private CoinA target;

  private View view2131296375;
  private View view2131296374;
  private View view2131296763;

  @UiThread
  public CoinA_ViewBinding(CoinA target) {
    // With only the activity given, views are searched from its window's decor view, so
    // setContentView must have run first.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CoinA_ViewBinding(final CoinA target, View source) {
    this.target = target;

    View view;
    // Each lookup raises an error naming the quoted field or method if the view is absent or of
    // another type.
    target.title = Utils.findRequiredViewAsType(source, R.id.coin_dialog_title, "field 'title'", TextView.class);
    view = Utils.findRequiredView(source, R.id.coin_img, "field 'coinImage' and method 'onClick'");
    target.coinImage = Utils.castView(view, R.id.coin_img, "field 'coinImage'", ImageView.class);
    view2131296375 = view;
    // Debouncing listeners drop a second click arriving before the first has been handled, so a
    // quick double tap triggers the method once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
    target.msg = Utils.findRequiredViewAsType(source, R.id.coin_msg, "field 'msg'", TextView.class);
    view = Utils.findRequiredView(source, R.id.coin_id_dialogdismiss, "field 'btnOK' and method 'dismiss'");
    target.btnOK = Utils.castView(view, R.id.coin_id_dialogdismiss, "field 'btnOK'", Button.class);
    view2131296374 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.dismiss();
      }
    });
    view = Utils.findRequiredView(source, R.id.outlayout, "method 'outlayout'");
    view2131296763 = view;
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
    CoinA target = this.target;
    // A second unbind throws, since target has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.coinImage = null;
    target.msg = null;
    target.btnOK = null;

    // Listeners are removed so the views no longer hold callbacks into the activity.
    view2131296375.setOnClickListener(null);
    view2131296375 = null;
    view2131296374.setOnClickListener(null);
    view2131296374 = null;
    view2131296763.setOnClickListener(null);
    view2131296763 = null;
  }
}
