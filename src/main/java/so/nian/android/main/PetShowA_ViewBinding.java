/*
 * Binds PetShowA's views and click handlers for ButterKnife.bind. The constructor looks up each id
 * under the source view, stores it in the activity's fields and attaches debounced listeners that
 * call update, energy and floatpet. The three clickable views are kept here so unbind can detach
 * their listeners and clear every field.
 */
package so.nian.android.main;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import so.nian.android.R;

public class PetShowA_ViewBinding implements Unbinder {
  private PetShowA target;

  private View view2131297044;

  private View view2131296482;

  private View view2131296507;

  @UiThread
  public PetShowA_ViewBinding(PetShowA target) {
    // Uses the window's decor view as the root, so every id must exist somewhere in the activity's
    // content.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PetShowA_ViewBinding(final PetShowA target, View source) {
    this.target = target;

    View view;
    // The required lookups throw IllegalStateException when an id is missing or the view has the
    // wrong type, so a layout change fails at bind time.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'recyclerView'", RecyclerView.class);
    target.petshowimg = Utils.findRequiredViewAsType(source, R.id.petshowimg, "field 'petshowimg'", ImageView.class);
    target.petshowimgOld = Utils.findRequiredViewAsType(source, R.id.petshowimgold, "field 'petshowimgOld'", ImageView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    target.level = Utils.findRequiredViewAsType(source, R.id.level, "field 'level'", TextView.class);
    target.energy = Utils.findRequiredViewAsType(source, R.id.energy, "field 'energy'", TextView.class);
    // The update button is both a field and a click target, so it is looked up once, cast, and
    // reused for the listener.
    view = Utils.findRequiredView(source, R.id.update, "field 'update' and method 'update'");
    target.update = Utils.castView(view, R.id.update, "field 'update'", Button.class);
    view2131297044 = view;
    // DebouncingOnClickListener drops clicks that arrive before the previous one has been handled,
    // so a double tap runs update once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.update();
      }
    });
    target.floatpetNum = Utils.findRequiredViewAsType(source, R.id.floatpetnum, "field 'floatpetNum'", TextView.class);
    view = Utils.findRequiredView(source, R.id.energylayout, "method 'energy'");
    view2131296482 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.energy();
      }
    });
    view = Utils.findRequiredView(source, R.id.floatpetlayout, "method 'floatpet'");
    view2131296507 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.floatpet();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PetShowA target = this.target;
    // A second unbind throws, because the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.petshowimg = null;
    target.petshowimgOld = null;
    target.name = null;
    target.level = null;
    target.energy = null;
    target.update = null;
    target.floatpetNum = null;

    // Listeners are removed before the view references are dropped, so the views no longer hold
    // the activity.
    view2131297044.setOnClickListener(null);
    view2131297044 = null;
    view2131296482.setOnClickListener(null);
    view2131296482 = null;
    view2131296507.setOnClickListener(null);
    view2131296507 = null;
  }
}
