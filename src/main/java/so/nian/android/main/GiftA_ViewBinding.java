/*
 * Binds the views of a GiftA screen to its fields and routes debounced taps on the coin image, the
 * dismiss button and the outer layout to its onClick, dismiss and outlayout methods. The
 * constructor looks up each view under a root view and fails if one is missing or has the wrong
 * type. It keeps the clickable views so that unbind, which may run only once, can detach their
 * listeners after nulling the screen's fields.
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

public class GiftA_ViewBinding implements Unbinder {
  private GiftA target;

  /**
   * Kept only so unbind can remove the click listener set on this view.
   */
  private View coinImageView;

  private View btnOKView;

  private View outlayoutView;

  @UiThread
  public GiftA_ViewBinding(GiftA target) {
    // Uses the window's decor view as the root, so every bound id must already be somewhere in the
    // window's view tree.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public GiftA_ViewBinding(final GiftA target, View source) {
    this.target = target;

    View view;
    target.title = Utils.findRequiredViewAsType(source, R.id.coin_dialog_title, "field 'title'",
        TextView.class);
    view = Utils.findRequiredView(source, R.id.coin_img, "field 'coinImage' and method 'onClick'");
    target.coinImage = Utils.castView(view, R.id.coin_img, "field 'coinImage'", ImageView.class);
    coinImageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
    target.msg = Utils.findRequiredViewAsType(source, R.id.coin_msg, "field 'msg'", TextView.class);
    view = Utils.findRequiredView(source, R.id.coin_id_dialogdismiss, "field 'btnOK' and method "
        + "'dismiss'");
    target.btnOK = Utils.castView(view, R.id.coin_id_dialogdismiss, "field 'btnOK'", Button.class);
    btnOKView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.dismiss();
      }
    });
    // The outer layout is bound for its click only; no GiftA field receives it.
    view = Utils.findRequiredView(source, R.id.outlayout, "method 'outlayout'");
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
    GiftA target = this.target;
    // A second unbind is rejected, since target is already null after the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.coinImage = null;
    target.msg = null;
    target.btnOK = null;

    coinImageView.setOnClickListener(null);
    coinImageView = null;
    btnOKView.setOnClickListener(null);
    btnOKView = null;
    outlayoutView.setOnClickListener(null);
    outlayoutView = null;
  }
}
