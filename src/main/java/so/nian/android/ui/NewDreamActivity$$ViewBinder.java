/*
 * Binds a NewDreamActivity's views to its fields and click methods. bind looks up each required
 * view by id in source and casts it into the matching field, and gives the taggroup and dreamlock
 * views debounced click listeners that call the target's methods. unbind nulls the four fields.
 */
package so.nian.android.ui;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import so.nian.android.R;

public class NewDreamActivity$$ViewBinder<T extends NewDreamActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.taghint, "field 'taghint'");
    target.taghint = finder.castView(view, R.id.taghint, "field 'taghint'");
    view = finder.findRequiredView(source, R.id.dreamlockswitch, "field 'lock'");
    target.lock = finder.castView(view, R.id.dreamlockswitch, "field 'lock'");
    // The taggroup view fills a field and also gets a listener, so one lookup serves both.
    view = finder.findRequiredView(source, R.id.taggroup, "field 'taggroup' and method 'taggroup'");
    target.taggroup = finder.castView(view, R.id.taggroup, "field 'taggroup'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.taggroup();
      }
    });
    view = finder.findRequiredView(source, R.id.tagrecycler, "field 'tagsRecycler'");
    target.tagsRecycler = finder.castView(view, R.id.tagrecycler, "field 'tagsRecycler'");
    // The dreamlock view only gets a listener; no field keeps it.
    view = finder.findRequiredView(source, R.id.dreamlock, "method 'dreamlock'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.dreamlock();
      }
    });
  }

  /**
   * Listeners set in bind stay on their views; only the field references are cleared.
   */
  @Override public void unbind(T target) {
    target.taghint = null;
    target.lock = null;
    target.taggroup = null;
    target.tagsRecycler = null;
  }
}
