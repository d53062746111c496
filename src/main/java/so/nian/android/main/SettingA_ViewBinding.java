/*
 * Binds SettingA's views and click handlers from a root view, and releases them again in unbind.
 * The one-argument constructor uses the activity window's decor view as that root. The
 * two-argument constructor finds each required view by id and stores typed views in the activity's
 * fields. For clickable rows it attaches a debouncing listener that calls the matching activity
 * method. Views with listeners are also kept in private fields so unbind can detach them. unbind
 * works once; a second call throws.
 */
package so.nian.android.main;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import so.nian.android.R;

public class SettingA_ViewBinding implements Unbinder {
  /**
   * The bound activity until unbind; a non-null value marks the bindings as still live.
   */
  private SettingA target;

  /**
   * Each of these keeps a view that got a click listener, so unbind can remove the listener even
   * when the activity has no field for that view.
   */
  private View headLayoutView;
  private View headbgLayoutView;
  private View lablayoutView;
  private View blacklayoutView;
  private View namelayoutView;
  private View phonelayoutView;
  private View modelayoutView;
  private View emaillayoutView;
  private View emailsetlayoutView;
  private View updatelayoutView;
  private View nianlayoutView;
  private View privatelayoutView;
  private View logoutlayoutView;
  private View versionlayoutView;
  private View notifylayoutView;

  @UiThread
  public SettingA_ViewBinding(SettingA target) {
    // The decor view is the lookup root, so every required id must already be in the activity's
    // content, or the lookups below throw.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SettingA_ViewBinding(final SettingA target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is absent, using the description text to name the field
    // and method in the message. castView then requires the view to be a RelativeLayout.
    view =
        Utils.findRequiredView(source, R.id.headlayout, "field 'headLayout' and method 'headLayout'");
    target.headLayout = Utils.castView(view, R.id.headlayout, "field 'headLayout'",
        RelativeLayout.class);
    headLayoutView = view;
    // DebouncingOnClickListener drops clicks arriving before the next main-loop pass after one is
    // handled, so a burst of taps calls headLayout once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.headLayout();
      }
    });
    view = Utils.findRequiredView(source, R.id.headbglayout,
        "field 'headbgLayout' and method 'headbgLayout'");
    target.headbgLayout = Utils.castView(view, R.id.headbglayout, "field 'headbgLayout'",
        RelativeLayout.class);
    headbgLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.headbgLayout();
      }
    });
    // These views are only assigned to activity fields; they get no listener, so no private copy
    // is kept for unbind.
    target.version = Utils.findRequiredViewAsType(source, R.id.version, "field 'version'", TextView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    target.email = Utils.findRequiredViewAsType(source, R.id.email, "field 'email'", TextView.class);
    target.head = Utils.findRequiredViewAsType(source, R.id.head, "field 'head'", ImageView.class);
    target.headbg = Utils.findRequiredViewAsType(source, R.id.headbg, "field 'headbg'", ImageView.class);
    target.modeSwitch = Utils.findRequiredViewAsType(source, R.id.update_switch, "field 'modeSwitch'", SwitchCompat.class);
    target.pbHeadbg = Utils.findRequiredViewAsType(source, R.id.pb_headbg, "field 'pbHeadbg'", ProgressBar.class);
    target.pbHead = Utils.findRequiredViewAsType(source, R.id.pb_head, "field 'pbHead'", ProgressBar.class);
    target.outLayout = Utils.findRequiredViewAsType(source, R.id.outlayout, "field 'outLayout'", LinearLayout.class);
    target.mode = Utils.findRequiredViewAsType(source, R.id.mode, "field 'mode'", TextView.class);
    // This row both fills a field and gets a handler; its click calls lab, not a method named
    // after the field.
    view = Utils.findRequiredView(source, R.id.lablayout, "field 'lablayout' and method 'lab'");
    target.lablayout = Utils.castView(view, R.id.lablayout, "field 'lablayout'", RelativeLayout.class);
    lablayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.lab();
      }
    });
    target.phone = Utils.findRequiredViewAsType(source, R.id.phone, "field 'phone'", TextView.class);
    // From here on each view is found only to attach a handler. The activity gets no field for it,
    // so the private field is the only reference unbind can use.
    view = Utils.findRequiredView(source, R.id.blacklayout, "method 'blackLayout'");
    blacklayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.blackLayout();
      }
    });
    view = Utils.findRequiredView(source, R.id.namelayout, "method 'nameLayout'");
    namelayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.nameLayout();
      }
    });
    view = Utils.findRequiredView(source, R.id.phonelayout, "method 'phoneLayout'");
    phonelayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.phoneLayout();
      }
    });
    view = Utils.findRequiredView(source, R.id.modelayout, "method 'modeLayout'");
    modelayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.modeLayout();
      }
    });
    view = Utils.findRequiredView(source, R.id.emaillayout, "method 'emailLayout'");
    emaillayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.emailLayout();
      }
    });
    view = Utils.findRequiredView(source, R.id.emailsetlayout, "method 'emailsetLayout'");
    emailsetlayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.emailsetLayout();
      }
    });
    view = Utils.findRequiredView(source, R.id.updatelayout, "method 'updateLayout'");
    updatelayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.updateLayout();
      }
    });
    view = Utils.findRequiredView(source, R.id.nianlayout, "method 'nianLayout'");
    nianlayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.nianLayout();
      }
    });
    view = Utils.findRequiredView(source, R.id.privatelayout, "method 'privateLayout'");
    privatelayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.privateLayout();
      }
    });
    view = Utils.findRequiredView(source, R.id.logoutlayout, "method 'logoutLayout'");
    logoutlayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.logoutLayout();
      }
    });
    view = Utils.findRequiredView(source, R.id.versionlayout, "method 'versionLayout'");
    versionlayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.versionLayout();
      }
    });
    view = Utils.findRequiredView(source, R.id.notifylayout, "method 'notifyLayout'");
    notifylayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.notifyLayout();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Target is read and then cleared first, so a second unbind sees null and throws instead of
    // clearing twice.
    SettingA target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clears every activity field set in the constructor, so the activity holds no views after
    // unbind.
    target.headLayout = null;
    target.headbgLayout = null;
    target.version = null;
    target.name = null;
    target.email = null;
    target.head = null;
    target.headbg = null;
    target.modeSwitch = null;
    target.pbHeadbg = null;
    target.pbHead = null;
    target.outLayout = null;
    target.mode = null;
    target.lablayout = null;
    target.phone = null;

    // Each stored view loses its listener, whose captured target would otherwise keep the activity
    // reachable from the view.
    headLayoutView.setOnClickListener(null);
    headLayoutView = null;
    headbgLayoutView.setOnClickListener(null);
    headbgLayoutView = null;
    lablayoutView.setOnClickListener(null);
    lablayoutView = null;
    blacklayoutView.setOnClickListener(null);
    blacklayoutView = null;
    namelayoutView.setOnClickListener(null);
    namelayoutView = null;
    phonelayoutView.setOnClickListener(null);
    phonelayoutView = null;
    modelayoutView.setOnClickListener(null);
    modelayoutView = null;
    emaillayoutView.setOnClickListener(null);
    emaillayoutView = null;
    emailsetlayoutView.setOnClickListener(null);
    emailsetlayoutView = null;
    updatelayoutView.setOnClickListener(null);
    updatelayoutView = null;
    nianlayoutView.setOnClickListener(null);
    nianlayoutView = null;
    privatelayoutView.setOnClickListener(null);
    privatelayoutView = null;
    logoutlayoutView.setOnClickListener(null);
    logoutlayoutView = null;
    versionlayoutView.setOnClickListener(null);
    versionlayoutView = null;
    notifylayoutView.setOnClickListener(null);
    notifylayoutView = null;
  }
}
