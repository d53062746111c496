/*
 * Connects PetUpdateA's annotated fields and click methods to the views of its layout, and
 * releases them again. The constructor looks up each required view by id, casts it to the field's
 * type and stores it on the target. The four clickable views also get a DebouncingOnClickListener
 * that forwards to yes, yes2, no or outlayout, and each is kept in a field of its own. unbind
 * clears the target's view fields, detaches those listeners and drops the target, so it may be
 * called only once.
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

public class PetUpdateA_ViewBinding implements Unbinder {
  private PetUpdateA target;

  /**
   * Clickable views kept only so unbind can remove their listeners; each holds the view found for
   * one button or for the outer layout.
   */
  private View view2131296778;

  private View view2131296779;

  private View view2131296777;

  private View view2131296763;

  @UiThread
  public PetUpdateA_ViewBinding(PetUpdateA target) {
    // Uses the activity's decor view as the search root, so every id must be somewhere in the
    // window's view tree.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PetUpdateA_ViewBinding(final PetUpdateA target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is absent or the view has a different type; the quoted text
    // names the field in that error.
    target.title = Utils.findRequiredViewAsType(source, R.id.pettitle, "field 'title'", TextView.class);
    target.msg = Utils.findRequiredViewAsType(source, R.id.petmsg, "field 'msg'", TextView.class);
    target.title2 = Utils.findRequiredViewAsType(source, R.id.pettitle2, "field 'title2'", TextView.class);
    target.msg2 = Utils.findRequiredViewAsType(source, R.id.petmsg2, "field 'msg2'", TextView.class);
    view = Utils.findRequiredView(source, R.id.pet_btn_yes, "field 'btnYes' and method 'yes'");
    target.btnYes = Utils.castView(view, R.id.pet_btn_yes, "field 'btnYes'", Button.class);
    view2131296778 = view;
    // The debouncing listener ignores repeat clicks that arrive before it re-enables itself on the
    // main thread, so a quick double tap calls yes once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.yes();
      }
    });
    view = Utils.findRequiredView(source, R.id.pet_btn_yes2, "field 'btnYes2' and method 'yes2'");
    target.btnYes2 = Utils.castView(view, R.id.pet_btn_yes2, "field 'btnYes2'", Button.class);
    view2131296779 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.yes2();
      }
    });
    view = Utils.findRequiredView(source, R.id.pet_btn_no, "field 'btnNo' and method 'no'");
    target.btnNo = Utils.castView(view, R.id.pet_btn_no, "field 'btnNo'", Button.class);
    view2131296777 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.no();
      }
    });
    target.petImg = Utils.findRequiredViewAsType(source, R.id.petimg, "field 'petImg'", ImageView.class);
    target.petUpImg = Utils.findRequiredViewAsType(source, R.id.newpet, "field 'petUpImg'", ImageView.class);
    target.ripple = Utils.findRequiredViewAsType(source, R.id.linearScale, "field 'ripple'", LinearLayout.class);
    target.ripple2 = Utils.findRequiredViewAsType(source, R.id.ripple2, "field 'ripple2'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.outlayout, "field 'outlayout' and method 'outlayout'");
    target.outlayout = Utils.castView(view, R.id.outlayout, "field 'outlayout'", RelativeLayout.class);
    view2131296763 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.outlayout();
      }
    });
    target.layout1 = Utils.findRequiredViewAsType(source, R.id.layout1, "field 'layout1'", RelativeLayout.class);
    target.layout2 = Utils.findRequiredViewAsType(source, R.id.layout2, "field 'layout2'", RelativeLayout.class);
    target.threePet = Utils.findRequiredViewAsType(source, R.id.threepet, "field 'threePet'", LinearLayout.class);
    target.egg_02 = Utils.findRequiredViewAsType(source, R.id.egg_02, "field 'egg_02'", ImageView.class);
    target.pb = Utils.findRequiredViewAsType(source, R.id.pb, "field 'pb'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PetUpdateA target = this.target;
    // A second call throws, because target is set to null just below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.msg = null;
    target.title2 = null;
    target.msg2 = null;
    target.btnYes = null;
    target.btnYes2 = null;
    target.btnNo = null;
    target.petImg = null;
    target.petUpImg = null;
    target.ripple = null;
    target.ripple2 = null;
    target.outlayout = null;
    target.layout1 = null;
    target.layout2 = null;
    target.threePet = null;
    target.egg_02 = null;
    target.pb = null;

    // Listeners are removed so the views no longer keep references back to the activity.
    view2131296778.setOnClickListener(null);
    view2131296778 = null;
    view2131296779.setOnClickListener(null);
    view2131296779 = null;
    view2131296777.setOnClickListener(null);
    view2131296777 = null;
    view2131296763.setOnClickListener(null);
    view2131296763 = null;
  }
}
