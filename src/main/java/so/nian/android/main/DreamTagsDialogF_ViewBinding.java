/*
 * Links the annotated fields of DreamTagsDialogF to views in its layout, and connects the top
 * button's click to righttopClick through a debouncing listener. unbind releases those view
 * references and removes the listener.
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

public class DreamTagsDialogF_ViewBinding implements Unbinder {
  private DreamTagsDialogF target;

  private View rightTopView;

  @UiThread
  public DreamTagsDialogF_ViewBinding(final DreamTagsDialogF target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws if its id is missing from the layout, and the error names the
    // field.
    target.title = Utils.findRequiredViewAsType(source, R.id.diaglogtitle, "field 'title'", TextView.class);
    view = Utils.findRequiredView(source, R.id.dialogtopbtn, "field 'rightTop' and method 'righttopClick'");
    target.rightTop = Utils.castView(view, R.id.dialogtopbtn, "field 'rightTop'", Button.class);
    // The button is kept so that unbind can remove its click listener later.
    rightTopView = view;
    // DebouncingOnClickListener filters out rapid repeat clicks before they reach righttopClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.righttopClick();
      }
    });
    target.tagGroupEdit = Utils.findRequiredViewAsType(source, R.id.dialogtagedit, "field 'tagGroupEdit'", TagGroup.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DreamTagsDialogF target = this.target;
    // target is cleared on the first unbind, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.rightTop = null;
    target.tagGroupEdit = null;

    // Removing the listener keeps the button from calling back into a dialog whose bindings are
    // cleared.
    rightTopView.setOnClickListener(null);
    rightTopView = null;
  }
}
