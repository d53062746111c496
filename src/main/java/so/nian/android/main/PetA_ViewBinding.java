/*
 * Connects a PetA screen to the views of its layout and later disconnects it. The constructor
 * looks up each id in the source view, casts it to the field's type and stores it in the matching
 * PetA field. For the yes button, the no button and the outer layout it also installs click
 * listeners that call the target's yes(), no() and outlayout(). unbind() undoes this once: it
 * clears every field it set, then removes the three listeners it added.
 */
package so.nian.android.main;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import so.nian.android.R;

public class PetA_ViewBinding implements Unbinder {
  private PetA target;

  /**
   * The three clickable views are kept here so that unbind() can detach the listeners from the
   * same instances they were attached to.
   */
  private View btnYesView;
  private View btnNoView;
  private View outlayoutView;

  @UiThread
  public PetA_ViewBinding(PetA target) {
    // For an Activity the decor view is the root of the whole window, so every id in the content
    // layout can be found from it.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PetA_ViewBinding(final PetA target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws if the id is absent from source or the view has another type,
    // and the quoted text names the field in that error. A layout missing any of these ids
    // therefore fails here, not later with a null field.
    target.title = Utils.findRequiredViewAsType(source, R.id.pettitle, "field 'title'", TextView.class);
    target.msg = Utils.findRequiredViewAsType(source, R.id.petmsg, "field 'msg'", TextView.class);
    target.title2 = Utils.findRequiredViewAsType(source, R.id.pettitle2, "field 'title2'", TextView.class);
    target.msg2 = Utils.findRequiredViewAsType(source, R.id.petmsg2, "field 'msg2'", TextView.class);
    // This view is fetched once as a plain View, cast for the field and kept in btnYesView. It
    // serves both the btnYes field and the yes() handler.
    view = Utils.findRequiredView(source, R.id.pet_btn_yes, "field 'btnYes' and method 'yes'");
    target.btnYes = Utils.castView(view, R.id.pet_btn_yes, "field 'btnYes'", Button.class);
    btnYesView = view;
    // The debouncing listener filters rapid repeat taps, so a quick double tap reaches yes() only
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.yes();
      }
    });
    view = Utils.findRequiredView(source, R.id.pet_btn_no, "field 'btnNo' and method 'no'");
    target.btnNo = Utils.castView(view, R.id.pet_btn_no, "field 'btnNo'", Button.class);
    btnNoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.no();
      }
    });
    target.petImg = Utils.findRequiredViewAsType(source, R.id.petimg, "field 'petImg'", ImageView.class);
    target.ripple = Utils.findRequiredViewAsType(source, R.id.linearScale, "field 'ripple'", LinearLayout.class);
    // The outer layout is both a field and a click target; tapping it calls outlayout() on the
    // target.
    view = Utils.findRequiredView(source, R.id.outlayout, "field 'outlayout' and method 'outlayout'");
    target.outlayout = Utils.castView(view, R.id.outlayout, "field 'outlayout'", RelativeLayout.class);
    outlayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.outlayout();
      }
    });
    target.layout1 = Utils.findRequiredViewAsType(source, R.id.layout1, "field 'layout1'", RelativeLayout.class);
    target.layout2 = Utils.findRequiredViewAsType(source, R.id.layout2, "field 'layout2'", RelativeLayout.class);
    target.threePet = Utils.findRequiredViewAsType(source, R.id.threepet, "field 'threePet'", LinearLayout.class);
    target.egg01 = Utils.findRequiredViewAsType(source, R.id.egg_01_btn, "field 'egg01'", LinearLayout.class);
    target.egg02 = Utils.findRequiredViewAsType(source, R.id.egg_02_btn, "field 'egg02'", LinearLayout.class);
    target.egg03 = Utils.findRequiredViewAsType(source, R.id.egg_03_btn, "field 'egg03'", LinearLayout.class);
    target.egg_01 = Utils.findRequiredViewAsType(source, R.id.egg_01, "field 'egg_01'", ImageView.class);
    target.egg_02 = Utils.findRequiredViewAsType(source, R.id.egg_02, "field 'egg_02'", ImageView.class);
    target.egg_03 = Utils.findRequiredViewAsType(source, R.id.egg_03, "field 'egg_03'", ImageView.class);
    target.pb = Utils.findRequiredViewAsType(source, R.id.pb, "field 'pb'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PetA target = this.target;
    // The first unbind() sets target to null, so any later call fails at this check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.msg = null;
    target.title2 = null;
    target.msg2 = null;
    target.btnYes = null;
    target.btnNo = null;
    target.petImg = null;
    target.ripple = null;
    target.outlayout = null;
    target.layout1 = null;
    target.layout2 = null;
    target.threePet = null;
    target.egg01 = null;
    target.egg02 = null;
    target.egg03 = null;
    target.egg_01 = null;
    target.egg_02 = null;
    target.egg_03 = null;
    target.pb = null;

    // The anonymous listeners hold the target captured at bind time. Removing them drops that
    // reference from views that may outlive the activity.
    btnYesView.setOnClickListener(null);
    btnYesView = null;
    btnNoView.setOnClickListener(null);
    btnNoView = null;
    outlayoutView.setOnClickListener(null);
    outlayoutView = null;
  }
}
