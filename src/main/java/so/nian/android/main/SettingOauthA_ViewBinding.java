/*
 * Connects SettingOauthA's fields and row click handlers to its inflated layout, and disconnects
 * them again. The constructor looks up each required view by id, assigns it to the activity's
 * field, and attaches debouncing listeners that call wxLayout, qqLayout, xlLayout and emailLayout.
 * unbind reverses all of this and can run only once.
 */
package so.nian.android.main;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import so.nian.android.R;

public class SettingOauthA_ViewBinding implements Unbinder {
  private SettingOauthA target;

  /**
   * Each clicked view is kept so unbind can remove its listener.
   */
  private View view2131297071;
  private View view2131296814;
  private View view2131297074;
  private View view2131296458;

  @UiThread
  public SettingOauthA_ViewBinding(SettingOauthA target) {
    // With no explicit root, the activity's window decor view is searched.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SettingOauthA_ViewBinding(final SettingOauthA target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws when the id is missing or the view has another type, naming
    // the field in the message.
    target.email = Utils.findRequiredViewAsType(source, R.id.email, "field 'email'", TextView.class);
    target.wxSwitch = Utils.findRequiredViewAsType(source, R.id.wx_switch, "field 'wxSwitch'", SwitchCompat.class);
    target.qqSwitch = Utils.findRequiredViewAsType(source, R.id.qq_switch, "field 'qqSwitch'", SwitchCompat.class);
    target.xlSwitch = Utils.findRequiredViewAsType(source, R.id.xl_switch, "field 'xlSwitch'", SwitchCompat.class);
    target.subtitle_wx = Utils.findRequiredViewAsType(source, R.id.subtitle_wx, "field 'subtitle_wx'", TextView.class);
    target.subtitle_xl = Utils.findRequiredViewAsType(source, R.id.subtitle_xl, "field 'subtitle_xl'", TextView.class);
    target.subtitle_qq = Utils.findRequiredViewAsType(source, R.id.subtitle_qq, "field 'subtitle_qq'", TextView.class);
    target.emailUpdate = Utils.findRequiredViewAsType(source, R.id.emailupdate, "field 'emailUpdate'", TextView.class);
    target.swipeLayout = Utils.findRequiredViewAsType(source, R.id.swipe_container, "field 'swipeLayout'", SwipeRefreshLayout.class);
    view = Utils.findRequiredView(source, R.id.wxlayout, "method 'wxLayout'");
    view2131297071 = view;
    // DebouncingOnClickListener ignores a further click that arrives before the previous one has
    // been handled, so a quick double tap starts one flow.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.wxLayout();
      }
    });
    view = Utils.findRequiredView(source, R.id.qqlayout, "method 'qqLayout'");
    view2131296814 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.qqLayout();
      }
    });
    view = Utils.findRequiredView(source, R.id.xllayout, "method 'xlLayout'");
    view2131297074 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.xlLayout();
      }
    });
    view = Utils.findRequiredView(source, R.id.emaillayout, "method 'emailLayout'");
    view2131296458 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.emailLayout();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SettingOauthA target = this.target;
    // A second call throws, because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After unbind the activity holds no view references through these fields.
    target.email = null;
    target.wxSwitch = null;
    target.qqSwitch = null;
    target.xlSwitch = null;
    target.subtitle_wx = null;
    target.subtitle_xl = null;
    target.subtitle_qq = null;
    target.emailUpdate = null;
    target.swipeLayout = null;

    // Removing the listeners stops the views from reaching the activity through the captured
    // target.
    view2131297071.setOnClickListener(null);
    view2131297071 = null;
    view2131296814.setOnClickListener(null);
    view2131296814 = null;
    view2131297074.setOnClickListener(null);
    view2131297074 = null;
    view2131296458.setOnClickListener(null);
    view2131296458 = null;
  }
}
