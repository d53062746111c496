/*
 * Connects GameOverA's layout to its fields and listeners. Four views are only looked up and
 * type-checked. The yes button, the outer layout and the no button get debouncing listeners. The
 * no button has no field on the target, so it is reachable only through the noView kept here.
 * unbind nulls the six target fields, detaches all three listeners and refuses a second call.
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
 * Binds GameOverA's views and routes the two buttons to yes (keep hard mode) and dismiss (switch
 * to easy mode), and the outer area to outlayout.
 */
public class GameOverA_ViewBinding implements Unbinder {
  private GameOverA target;

  private View yesView;
  private View outLayoutView;
  private View noView;

  @UiThread
  public GameOverA_ViewBinding(GameOverA target) {
    // With no explicit root, the decor view is searched, so setContentView must have run before
    // binding.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public GameOverA_ViewBinding(final GameOverA target, View source) {
    this.target = target;

    View view;
    // These are plain lookups with a type check; a missing id or a wrong view class throws while
    // the screen is being bound.
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.pb = Utils.findRequiredViewAsType(source, R.id.pb, "field 'pb'", ProgressBar.class);
    target.msg = Utils.findRequiredViewAsType(source, R.id.msg, "field 'msg'", TextView.class);
    target.imageHead = Utils.findRequiredViewAsType(source, R.id.imagehead, "field 'imageHead'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.btn_yes, "field 'yes' and method 'yes'");
    target.yes = Utils.castView(view, R.id.btn_yes, "field 'yes'", Button.class);
    yesView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.yes();
      }
    });
    view = Utils.findRequiredView(source, R.id.outlayout, "field 'outLayout' and method 'outlayout'");
    target.outLayout = Utils.castView(view, R.id.outlayout, "field 'outLayout'", RelativeLayout.class);
    outLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.outlayout();
      }
    });
    // The description carries only the method name because this button is bound for its click
    // alone.
    view = Utils.findRequiredView(source, R.id.btn_no, "method 'dismiss'");
    noView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.dismiss();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    GameOverA target = this.target;
    // A second unbind throws instead of touching views that were already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.pb = null;
    target.msg = null;
    target.imageHead = null;
    target.yes = null;
    target.outLayout = null;

    yesView.setOnClickListener(null);
    yesView = null;
    outLayoutView.setOnClickListener(null);
    outLayoutView = null;
    // noView is cleared like the other views even though the target never held it.
    noView.setOnClickListener(null);
    noView = null;
  }
}
