/*
 * Binds LoginActivity's views: it looks up the required view R.id.find_pswd and gives it a
 * debounced click listener that calls target.findPswd(). The method description is passed for the
 * lookup's error message, and unbind does nothing.
 */
package so.nian.android.ui;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import so.nian.android.R;

// Generated code from Butter Knife. Do not modify!
public class LoginActivity$$ViewBinder<T extends so.nian.android.ui.LoginActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.find_pswd, "method 'findPswd'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.findPswd();
      }
    });
  }

  @Override public void unbind(T target) {
  }
}
