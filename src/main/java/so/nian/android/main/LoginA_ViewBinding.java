/*
 * Connects a LoginA activity to its layout. Thirteen views are assigned to its fields, and six of
 * them get debounced click listeners that call onExit, findPswd, onSubmit, easyMode, hardMode and
 * privatemsg. Lookups run under a root view and fail fast with the quoted field name if an id is
 * missing or the view has another type. Each clickable view is also held here so that unbind,
 * which may run only once, can remove its listener after nulling the activity's fields.
 */
package so.nian.android.main;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import so.nian.android.R;

public class LoginA_ViewBinding implements Unbinder {
  private LoginA target;

  /**
   * One reference per clickable view; each is nulled in unbind after its listener is removed.
   */
  private View exitView;

  private View findPswdView;

  private View submitView;

  private View easyLayoutView;

  private View hardLayoutView;

  private View privatemsgView;

  @UiThread
  public LoginA_ViewBinding(LoginA target) {
    // Activity form: binds against the whole window through its decor view, so the layout must
    // already be in the window or the first lookup fails.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoginA_ViewBinding(final LoginA target, View source) {
    this.target = target;

    View view;
    // The lookup and the cast are split here because the same view is both stored in a field and
    // given a listener; the description names both uses, so a failure message points to each.
    view = Utils.findRequiredView(source, R.id.exit, "field 'exit' and method 'onExit'");
    target.exit = Utils.castView(view, R.id.exit, "field 'exit'", ImageButton.class);
    exitView = view;
    // The debouncing listener drops rapid repeat taps, so a quick double tap reaches onExit once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onExit();
      }
    });
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'",
        Toolbar.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", EditText.class);
    // The email field is bound as an AutoCompleteTextView; a view of any other type under this id
    // makes the lookup throw.
    target.email = Utils.findRequiredViewAsType(source, R.id.loginEmail, "field 'email'", AutoCompleteTextView.class);
    target.pswd = Utils.findRequiredViewAsType(source, R.id.pswd, "field 'pswd'", EditText.class);
    view = Utils.findRequiredView(source, R.id.find_pswd, "field 'findPswd' and method "
        + "'findPswd'");
    target.findPswd = Utils.castView(view, R.id.find_pswd, "field 'findPswd'", TextView.class);
    findPswdView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.findPswd();
      }
    });
    view = Utils.findRequiredView(source, R.id.submit, "field 'submit' and method 'onSubmit'");
    target.submit = Utils.castView(view, R.id.submit, "field 'submit'", Button.class);
    submitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSubmit();
      }
    });
    // modeLayout gets no listener; only the easymode and hardmode views react to taps.
    target.modeLayout = Utils.findRequiredViewAsType(source, R.id.modelayout, "field 'modeLayout'",
        LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.easymode, "field 'easyLayout' and method "
        + "'easyMode'");
    target.easyLayout = Utils.castView(view, R.id.easymode, "field 'easyLayout'", LinearLayout.class);
    easyLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.easyMode();
      }
    });
    view = Utils.findRequiredView(source, R.id.hardmode, "field 'hardLayout' and method "
        + "'hardMode'");
    target.hardLayout = Utils.castView(view, R.id.hardmode, "field 'hardLayout'", LinearLayout.class);
    hardLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.hardMode();
      }
    });
    target.pbar = Utils.findRequiredViewAsType(source, R.id.pbar, "field 'pbar'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.privatemsg, "field 'privatemsg' and method "
        + "'privatemsg'");
    target.privatemsg = Utils.castView(view, R.id.privatemsg, "field 'privatemsg'", TextView.class);
    privatemsgView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.privatemsg();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginA target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the fields, so a failure partway through still leaves this binding
    // marked as used.
    this.target = null;

    target.exit = null;
    target.toolbar = null;
    target.title = null;
    target.name = null;
    target.email = null;
    target.pswd = null;
    target.findPswd = null;
    target.submit = null;
    target.modeLayout = null;
    target.easyLayout = null;
    target.hardLayout = null;
    target.pbar = null;
    target.privatemsg = null;

    // Listeners are removed from the stored views rather than from the activity's fields, which
    // were nulled just above.
    exitView.setOnClickListener(null);
    exitView = null;
    findPswdView.setOnClickListener(null);
    findPswdView = null;
    submitView.setOnClickListener(null);
    submitView = null;
    easyLayoutView.setOnClickListener(null);
    easyLayoutView = null;
    hardLayoutView.setOnClickListener(null);
    hardLayoutView = null;
    privatemsgView.setOnClickListener(null);
    privatemsgView = null;
  }
}
