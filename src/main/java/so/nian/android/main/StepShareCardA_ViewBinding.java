/*
 * Wires the views of a StepShareCardA activity into its fields and sends clicks on the shareyes
 * and shareno views to its shareYes and shareNo methods, then undoes all of that in unbind. The
 * one-argument constructor looks the views up in the activity's window decor view, while the
 * two-argument one accepts any root view. Each lookup goes through Utils.findRequiredView or
 * findRequiredViewAsType, which throw at bind time if an id is absent or has the wrong type, so
 * the layout must contain every listed id. unbind may run only once, because it clears target and
 * a second call throws.
 */
package so.nian.android.main;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatSeekBar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import so.nian.android.R;
import so.nian.android.component.PlumbTextView;

public class StepShareCardA_ViewBinding implements Unbinder {
  private StepShareCardA target;

  /**
   * Kept only so unbind can detach the shareYes listener; the next field does the same for
   * shareNo.
   */
  private View view2131296887;

  private View view2131296880;

  @UiThread
  public StepShareCardA_ViewBinding(StepShareCardA target) {
    // Binds against the decor view, so the activity's content view must already be set, or the
    // required lookups throw.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public StepShareCardA_ViewBinding(final StepShareCardA target, View source) {
    this.target = target;

    View view;
    // Strings such as "field 'vcontent'" only name the member in the exception raised when the
    // view is missing.
    target.vcontent = Utils.findRequiredViewAsType(source, R.id.vcontent, "field 'vcontent'", PlumbTextView.class);
    target.content = Utils.findRequiredViewAsType(source, R.id.content, "field 'content'", TextView.class);
    target.btnRight = Utils.findRequiredViewAsType(source, R.id.btn_right, "field 'btnRight'", TextView.class);
    target.btnLeft = Utils.findRequiredViewAsType(source, R.id.btn_left, "field 'btnLeft'", TextView.class);
    target.divide = Utils.findRequiredView(source, R.id.dividemiddle, "field 'divide'");
    target.imgLeft = Utils.findRequiredViewAsType(source, R.id.img_left, "field 'imgLeft'", ImageView.class);
    target.imgRight = Utils.findRequiredViewAsType(source, R.id.img_right, "field 'imgRight'", ImageView.class);
    target.divideBottom = Utils.findRequiredView(source, R.id.dividebottom, "field 'divideBottom'");
    target.divideTop = Utils.findRequiredView(source, R.id.dividetop, "field 'divideTop'");
    target.cardBackgroundImage = Utils.findRequiredViewAsType(source, R.id.cardBackgroundImage, "field 'cardBackgroundImage'", ImageView.class);
    target.cardBackgroundLayout = Utils.findRequiredViewAsType(source, R.id.cardBackgroundLayout, "field 'cardBackgroundLayout'", LinearLayout.class);
    target.cardNianLogo = Utils.findRequiredView(source, R.id.cardNianLogo, "field 'cardNianLogo'");
    target.backgroundAlphaChange = Utils.findRequiredViewAsType(source, R.id.backgroundAlphaChange, "field 'backgroundAlphaChange'", AppCompatSeekBar.class);
    // The local view is reused for each click target, and the copy in the field keeps it for
    // unbind.
    view = Utils.findRequiredView(source, R.id.shareyes, "method 'shareYes'");
    view2131296887 = view;
    // DebouncingOnClickListener ignores a click that arrives while an earlier debounced click is
    // still pending, so a quick double tap calls shareYes once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.shareYes();
      }
    });
    view = Utils.findRequiredView(source, R.id.shareno, "method 'shareNo'");
    view2131296880 = view;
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
    StepShareCardA target = this.target;
    // Clearing target before anything else makes a repeated unbind throw instead of clearing the
    // fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each field drops the activity's references to views that belong to the old layout.
    target.vcontent = null;
    target.content = null;
    target.btnRight = null;
    target.btnLeft = null;
    target.divide = null;
    target.imgLeft = null;
    target.imgRight = null;
    target.divideBottom = null;
    target.divideTop = null;
    target.cardBackgroundImage = null;
    target.cardBackgroundLayout = null;
    target.cardNianLogo = null;
    target.backgroundAlphaChange = null;

    // The anonymous listeners capture target, so removing them stops the views from keeping the
    // activity reachable.
    view2131296887.setOnClickListener(null);
    view2131296887 = null;
    view2131296880.setOnClickListener(null);
    view2131296880 = null;
  }
}
