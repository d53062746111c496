/*
 * Binds TagsDialogF's view fields to the dialog layout and sends clicks on bluetv, dialogcancel,
 * dialogok and dialogtopbtn to blueClick, dialogCancel, dialogOK and righttopClick. Four of the
 * views are both a field and a click target, so each is looked up once with findRequiredView and
 * then cast to its field type with Utils.castView. The four View fields hold those views only so
 * unbind can remove their listeners. unbind clears the fragment's fields and listeners and may be
 * called only once.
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
import so.nian.android.component.TagGroup;

public class TagsDialogF_ViewBinding implements Unbinder {
  private TagsDialogF target;

  private View view2131296317;

  private View view2131296416;

  private View view2131296417;

  private View view2131296420;

  @UiThread
  public TagsDialogF_ViewBinding(final TagsDialogF target, View source) {
    this.target = target;

    View view;
    target.title = Utils.findRequiredViewAsType(source, R.id.diaglogtitle, "field 'title'", TextView.class);
    target.or = Utils.findRequiredViewAsType(source, R.id.ortv, "field 'or'", TextView.class);
    // The label names both the field and the method, so the exception for a missing bluetv reports
    // both uses.
    view = Utils.findRequiredView(source, R.id.bluetv, "field 'blue' and method 'blueClick'");
    // castView throws if bluetv is not a TextView; the uncast view is the one that gets the
    // listener.
    target.blue = Utils.castView(view, R.id.bluetv, "field 'blue'", TextView.class);
    view2131296317 = view;
    // Debounced: a click that arrives before the previous click's pending reset is ignored.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.blueClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.dialogcancel, "field 'cancel' and method 'dialogCancel'");
    target.cancel = Utils.castView(view, R.id.dialogcancel, "field 'cancel'", Button.class);
    view2131296416 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.dialogCancel();
      }
    });
    view = Utils.findRequiredView(source, R.id.dialogok, "field 'ok' and method 'dialogOK'");
    target.ok = Utils.castView(view, R.id.dialogok, "field 'ok'", Button.class);
    view2131296417 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.dialogOK();
      }
    });
    view = Utils.findRequiredView(source, R.id.dialogtopbtn, "field 'rightTop' and method 'righttopClick'");
    target.rightTop = Utils.castView(view, R.id.dialogtopbtn, "field 'rightTop'", Button.class);
    view2131296420 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.righttopClick();
      }
    });
    // The tag groups get no listener here; TagsDialogF sets the shown group's tag listener itself.
    target.tagGroupShow = Utils.findRequiredViewAsType(source, R.id.dialogtagshow, "field 'tagGroupShow'", TagGroup.class);
    target.tagGroupEdit = Utils.findRequiredViewAsType(source, R.id.dialogtagedit, "field 'tagGroupEdit'", TagGroup.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TagsDialogF target = this.target;
    // A second unbind throws because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.or = null;
    target.blue = null;
    target.cancel = null;
    target.ok = null;
    target.rightTop = null;
    target.tagGroupShow = null;
    target.tagGroupEdit = null;

    // The anonymous listeners capture the dialog fragment, so removing them lets it be released.
    view2131296317.setOnClickListener(null);
    view2131296317 = null;
    view2131296416.setOnClickListener(null);
    view2131296416 = null;
    view2131296417.setOnClickListener(null);
    view2131296417 = null;
    view2131296420.setOnClickListener(null);
    view2131296420 = null;
  }
}
