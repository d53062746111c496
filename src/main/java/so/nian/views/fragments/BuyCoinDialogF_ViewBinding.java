/*
 * Binds the views of BuyCoinDialogF's layout to its fields and sends their clicks to its methods,
 * in the Butter Knife view-binding pattern. The constructor looks up each view by id under the
 * given root and casts it into the target's field. For the nine clickable views it also keeps the
 * view in a field here and installs a debouncing listener that calls the matching target method.
 * unbind undoes all of this once: it clears the target's view fields, then detaches and drops each
 * stored clickable view.
 */
package so.nian.views.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatRadioButton;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import so.nian.android.R;

public class BuyCoinDialogF_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind. A null value means the bindings are already
   * released, which is how a second unbind call is detected.
   */
  private BuyCoinDialogF target;

  /**
   * Each clickable view is kept here so unbind can still remove its listener after the target's
   * own field has been cleared.
   */
  private View nianb01View;
  private View nianb02View;
  private View nianb03View;
  private View nianb04View;
  private View nianb05View;
  private View changeView;
  private View cancelView;
  private View alipayView;
  private View wxpayView;

  @UiThread
  public BuyCoinDialogF_ViewBinding(final BuyCoinDialogF target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws an exception naming this field and method if the id is absent under
    // source. A layout missing any bound view therefore fails at bind time, not later with a null
    // field.
    view = Utils.findRequiredView(source, R.id.nianb01, "field 'nianb01' and method 'nianb01'");
    // castView checks the found view against the field's type, so nianb01 must be a LinearLayout
    // or binding fails here.
    target.nianb01 = Utils.castView(view, R.id.nianb01, "field 'nianb01'", LinearLayout.class);
    nianb01View = view;
    // The debouncing listener drops any further tap that arrives before its reset runs on the main
    // thread, so a quick double tap calls the target method once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.nianb01();
      }
    });
    view = Utils.findRequiredView(source, R.id.nianb02, "field 'nianb02' and method 'nianb02'");
    target.nianb02 = Utils.castView(view, R.id.nianb02, "field 'nianb02'", LinearLayout.class);
    nianb02View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.nianb02();
      }
    });
    view = Utils.findRequiredView(source, R.id.nianb03, "field 'nianb03' and method 'nianb03'");
    target.nianb03 = Utils.castView(view, R.id.nianb03, "field 'nianb03'", LinearLayout.class);
    nianb03View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.nianb03();
      }
    });
    view = Utils.findRequiredView(source, R.id.nianb04, "field 'nianb04' and method 'nianb04'");
    target.nianb04 = Utils.castView(view, R.id.nianb04, "field 'nianb04'", LinearLayout.class);
    nianb04View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.nianb04();
      }
    });
    view = Utils.findRequiredView(source, R.id.nianb05, "field 'nianb05' and method 'nianb05'");
    target.nianb05 = Utils.castView(view, R.id.nianb05, "field 'nianb05'", LinearLayout.class);
    nianb05View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.nianb05();
      }
    });
    // Display-only and container views need no listener, so findRequiredViewAsType looks them up
    // and casts them in one step, and nothing is kept for unbind.
    target.diaglogtitle = Utils.findRequiredViewAsType(source, R.id.diaglogtitle, "field 'diaglogtitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.change, "field 'change' and method 'change'");
    target.change = Utils.castView(view, R.id.change, "field 'change'", Button.class);
    changeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.change();
      }
    });
    target.playout = Utils.findRequiredViewAsType(source, R.id.playout, "field 'playout'", RelativeLayout.class);
    target.paylayout = Utils.findRequiredViewAsType(source, R.id.paylayout, "field 'paylayout'", LinearLayout.class);
    target.nianbs = Utils.findRequiredViewAsType(source, R.id.nianbs, "field 'nianbs'", LinearLayout.class);
    target.cboxwx = Utils.findRequiredViewAsType(source, R.id.cboxwx, "field 'cboxwx'", AppCompatRadioButton.class);
    target.cboxali = Utils.findRequiredViewAsType(source, R.id.cboxali, "field 'cboxali'", AppCompatRadioButton.class);
    target.pb = Utils.findRequiredViewAsType(source, R.id.pb, "field 'pb'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.cancel, "field 'cancel' and method 'cancel'");
    target.cancel = Utils.castView(view, R.id.cancel, "field 'cancel'", Button.class);
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cancel();
      }
    });
    view = Utils.findRequiredView(source, R.id.alipay, "field 'alipay' and method 'alipay'");
    target.alipay = Utils.castView(view, R.id.alipay, "field 'alipay'", RelativeLayout.class);
    alipayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.alipay();
      }
    });
    view = Utils.findRequiredView(source, R.id.wxpay, "field 'wxpay' and method '怕ywxpay'");
    target.wxpay = Utils.castView(view, R.id.wxpay, "field 'wxpay'", RelativeLayout.class);
    wxpayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The wxpay view's click goes to onWxpayClick, not to a method named after the field.
        target.onWxpayClick();
      }
    });
  }

  /**
   * Subclasses that override this must call it. The target is captured and this.target is nulled
   * before anything else, so a second call throws IllegalStateException instead of clearing twice.
   */
  @Override
  @CallSuper
  public void unbind() {
    BuyCoinDialogF target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the target's fields drops the dialog's references to the view hierarchy while the
    // dialog object itself may live on.
    target.nianb01 = null;
    target.nianb02 = null;
    target.nianb03 = null;
    target.nianb04 = null;
    target.nianb05 = null;
    target.diaglogtitle = null;
    target.change = null;
    target.playout = null;
    target.paylayout = null;
    target.nianbs = null;
    target.cboxwx = null;
    target.cboxali = null;
    target.pb = null;
    target.cancel = null;
    target.alipay = null;
    target.wxpay = null;

    // Each anonymous listener captured the target, so removing the listeners keeps the target from
    // staying reachable through these views.
    nianb01View.setOnClickListener(null);
    nianb01View = null;
    nianb02View.setOnClickListener(null);
    nianb02View = null;
    nianb03View.setOnClickListener(null);
    nianb03View = null;
    nianb04View.setOnClickListener(null);
    nianb04View = null;
    nianb05View.setOnClickListener(null);
    nianb05View = null;
    changeView.setOnClickListener(null);
    changeView = null;
    cancelView.setOnClickListener(null);
    cancelView = null;
    alipayView.setOnClickListener(null);
    alipayView = null;
    wxpayView.setOnClickListener(null);
    wxpayView = null;
  }
}
