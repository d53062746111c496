/*
 * Binds FloatPetDetailA's annotated fields to views found under a root view. It wires taps on the
 * yes button and the outer layout to the activity's yes() and outlayout() methods through
 * debouncing click listeners. unbind reverses this by nulling the fields and removing both
 * listeners, and it may be called only once.
 */
package so.nian.views.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import so.nian.android.R;

public class FloatPetDetailA_ViewBinding implements Unbinder {
    private FloatPetDetailA target;

    /**
     * The yes button and the outer layout are kept so unbind can remove their click listeners.
     */
    private View view2131297075;
    private View view2131296763;

    @UiThread
    public FloatPetDetailA_ViewBinding(FloatPetDetailA target) {
        // Uses the window's decor view as the root for all view lookups.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public FloatPetDetailA_ViewBinding(final FloatPetDetailA target, View source) {
        this.target = target;

        View view;
        // Each required lookup throws when the id is missing or the view has the wrong type,
        // naming the field in the message.
        target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
        target.petImg = Utils.findRequiredViewAsType(source, R.id.petimg, "field 'petImg'", ImageView.class);
        target.msg = Utils.findRequiredViewAsType(source, R.id.msg, "field 'msg'", TextView.class);
        view = Utils.findRequiredView(source, R.id.yes, "field 'btnOK' and method 'yes'");
        target.btnOK = Utils.castView(view, R.id.yes, "field 'btnOK'", Button.class);
        view2131297075 = view;
        // The debouncing listener ignores rapid repeat taps, so yes() and quit run once per burst.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.yes();
            }
        });
        view = Utils.findRequiredView(source, R.id.outlayout, "field 'outlayout' and method 'outlayout'");
        target.outlayout = Utils.castView(view, R.id.outlayout, "field 'outlayout'", RelativeLayout.class);
        view2131296763 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.outlayout();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        FloatPetDetailA target = this.target;
        // A second call finds target already cleared and throws instead of unbinding twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.title = null;
        target.petImg = null;
        target.msg = null;
        target.btnOK = null;
        target.outlayout = null;

        view2131297075.setOnClickListener(null);
        view2131297075 = null;
        view2131296763.setOnClickListener(null);
        view2131296763 = null;
    }
}
