/*
 * Connects CoinBuyA's layout to its fields and click handlers. The constructor looks up each view
 * by id, checks it against the field's type and attaches debouncing click listeners. unbind
 * reverses all of this. The binding keeps the target and the three clickable views so that unbind
 * can clear the fields and detach the listeners. unbind may run only once; afterwards the target's
 * view fields are null.
 */
package so.nian.android.main;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import so.nian.android.R;

/**
 * Binds CoinBuyA's views and routes the yes button to yes, the head image to dismiss and the
 * outer area to outlayout.
 */
public class CoinBuyA_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and cleared by unbind. A null value marks the binding as already
   * released.
   */
  private CoinBuyA target;

  /**
   * These views are kept so unbind can remove their listeners after the target's fields have been
   * nulled.
   */
  private View imageHeadView;
  private View yesView;
  private View outLayoutView;

  @UiThread
  public CoinBuyA_ViewBinding(CoinBuyA target) {
    // With no explicit root, the whole window's decor view is searched, so the activity's content
    // view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CoinBuyA_ViewBinding(final CoinBuyA target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent, and castView throws if the view has the wrong
    // class. The description string names the field and method in that error.
    view = Utils.findRequiredView(source, R.id.imagehead, "field 'imageHead' and method 'dismiss'");
    target.imageHead = Utils.castView(view, R.id.imagehead, "field 'imageHead'", ImageView.class);
    imageHeadView = view;
    // DebouncingOnClickListener drops a repeat click that arrives before it has reset, so a quick
    // double tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.dismiss();
      }
    });
    target.msg = Utils.findRequiredViewAsType(source, R.id.msg, "field 'msg'", TextView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_yes, "field 'yes' and method 'yes'");
    target.yes = Utils.castView(view, R.id.btn_yes, "field 'yes'", Button.class);
    yesView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.yes();
      }
    });
    // The no button and the progress bar only get fields. No listener is attached to them here, so
    // unbind just nulls them.
    target.no = Utils.findRequiredViewAsType(source, R.id.btn_no, "field 'no'", Button.class);
    target.pb = Utils.findRequiredViewAsType(source, R.id.pb, "field 'pb'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.outlayout, "field 'outLayout' and method 'outlayout'");
    target.outLayout = Utils.castView(view, R.id.outlayout, "field 'outLayout'", RelativeLayout.class);
    outLayoutView = view;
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
    CoinBuyA target = this.target;
    // A second call throws instead of running the cleanup twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageHead = null;
    target.msg = null;
    target.title = null;
    target.yes = null;
    target.no = null;
    target.pb = null;
    target.outLayout = null;

    // Removing the listeners stops the views from holding the anonymous classes that capture the
    // activity.
    imageHeadView.setOnClickListener(null);
    imageHeadView = null;
    yesView.setOnClickListener(null);
    yesView = null;
    outLayoutView.setOnClickListener(null);
    outLayoutView = null;
  }
}
