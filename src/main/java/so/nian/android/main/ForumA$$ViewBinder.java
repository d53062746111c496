/*
 * Connects ForumA's annotated fields to the views with the matching ids. It gives the dream, img
 * and taggroup views debounced click listeners that call the activity methods of the same names.
 * unbind clears every field again.
 */
package so.nian.android.main;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import so.nian.android.R;

public class ForumA$$ViewBinder<T extends ForumA> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails when an id is missing from the layout, and the description string names
   * the field in that error. castView converts the view to the field's type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.edit, "field 'edit'");
    target.edit = finder.castView(view, R.id.edit, "field 'edit'");
    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = finder.castView(view, R.id.title, "field 'title'");
    view = finder.findRequiredView(source, R.id.dream, "field 'dream' and method 'dream'");
    target.dream = finder.castView(view, R.id.dream, "field 'dream'");
    // DebouncingOnClickListener ignores clicks that come too quickly after another one, so a
    // double tap does not open two dialogs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.dream();
      }
    });
    view = finder.findRequiredView(source, R.id.img, "field 'img' and method 'img'");
    target.img = finder.castView(view, R.id.img, "field 'img'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.img();
      }
    });
    view = finder.findRequiredView(source, R.id.taggroup, "field 'taggroup' and method 'taggroup'");
    target.taggroup = finder.castView(view, R.id.taggroup, "field 'taggroup'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.taggroup();
      }
    });
    view = finder.findRequiredView(source, R.id.tagrecycler, "field 'tagsRecycler'");
    target.tagsRecycler = finder.castView(view, R.id.tagrecycler, "field 'tagsRecycler'");
    view = finder.findRequiredView(source, R.id.taglayout, "field 'taglayout'");
    target.taglayout = finder.castView(view, R.id.taglayout, "field 'taglayout'");
    view = finder.findRequiredView(source, R.id.taghint, "field 'taghint'");
    target.taghint = finder.castView(view, R.id.taghint, "field 'taghint'");
  }

  /**
   * Only the field references are cleared; the click listeners stay attached to the views.
   */
  @Override public void unbind(T target) {
    target.edit = null;
    target.title = null;
    target.dream = null;
    target.img = null;
    target.taggroup = null;
    target.tagsRecycler = null;
    target.taglayout = null;
    target.taghint = null;
  }
}
