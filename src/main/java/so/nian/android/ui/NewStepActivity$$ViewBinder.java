/*
 * Binds NewStepActivity's view fields to the views with matching ids in the given source and
 * attaches click handlers to two of them, then clears those fields on unbind. bind must run after
 * the layout holding these ids is in place. Each lookup is required, so a missing id fails the
 * bind instead of leaving a null field. The delete and check-in views forward taps to the
 * activity's deleteImage and checkIn methods.
 */
package so.nian.android.ui;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import so.nian.android.R;

public class NewStepActivity$$ViewBinder<T extends NewStepActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.stepimage, "field 'stepImage'");
    target.stepImage = finder.castView(view, R.id.stepimage, "field 'stepImage'");
    view = finder.findRequiredView(source, R.id.imagelayout, "field 'imageLayout'");
    target.imageLayout = finder.castView(view, R.id.imagelayout, "field 'imageLayout'");
    view = finder.findRequiredView(source, R.id.pbimage, "field 'pbImage'");
    target.pbImage = finder.castView(view, R.id.pbimage, "field 'pbImage'");
    // imageCover is declared as a plain View, so the found view is assigned without a cast.
    view = finder.findRequiredView(source, R.id.stepimagecover, "field 'imageCover'");
    target.imageCover = view;
    view = finder.findRequiredView(source, R.id.deleteimage, "field 'deleteBtn' and method 'deleteImage'");
    target.deleteBtn = finder.castView(view, R.id.deleteimage, "field 'deleteBtn'");
    // The debouncing base class filters rapid repeat taps before doClick forwards to the activity.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.deleteImage();
      }
    });
    view = finder.findRequiredView(source, R.id.checkin, "field 'checkin' and method 'checkIn'");
    target.checkin = finder.castView(view, R.id.checkin, "field 'checkin'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.checkIn();
      }
    });
  }

  /**
   * Drops the references set in bind so the views can be released; the click listeners stay
   * attached to the views.
   */
  @Override public void unbind(T target) {
    target.stepImage = null;
    target.imageLayout = null;
    target.pbImage = null;
    target.imageCover = null;
    target.deleteBtn = null;
    target.checkin = null;
  }
}
