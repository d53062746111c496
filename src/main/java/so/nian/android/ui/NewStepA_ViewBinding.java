/*
 * Binds the checkin image and the photo divider of NewStepA from a root view and sends checkin
 * clicks to checkIn through a debouncing listener. unbind clears both fields and the click
 * listener, and it can run only once per binding.
 */
package so.nian.android.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import so.nian.android.R;

public class NewStepA_ViewBinding implements Unbinder {
    private NewStepA target;

    private View view2131296365;

    @UiThread
    public NewStepA_ViewBinding(NewStepA target) {
        // Uses the window's decor view as the root, so the layout must already be set.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public NewStepA_ViewBinding(final NewStepA target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws if the layout lacks the view, with a message naming the field
        // and method.
        view = Utils.findRequiredView(source, R.id.checkin, "field 'checkin' and method 'checkIn'");
        target.checkin = Utils.castView(view, R.id.checkin, "field 'checkin'", ImageView.class);
        view2131296365 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.checkIn();
            }
        });
        target.multi_photo_divide = Utils.findRequiredView(source, R.id.multi_photo_divide, "field 'multi_photo_divide'");
    }

    @Override
    @CallSuper
    public void unbind() {
        NewStepA target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.checkin = null;
        target.multi_photo_divide = null;

        // The stored view lets unbind detach the click listener after the fields are cleared.
        view2131296365.setOnClickListener(null);
        view2131296365 = null;
    }
}
