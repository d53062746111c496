package so.nian.android.togglebutton;

import com.facebook.rebound.Spring;

/**
 * A listener used to receive callbacks when a {@link Spring} advances through its simulation.
 */
public interface SpringListener {

  /**
   * Same as {@link #onSpringUpdate(Spring)} except it is only invoked during
   * the next simulation loop after the Spring beings animating.
   */
  void onSpringActivate(Spring spring);

  /**
   * Called whenever the spring changes its configured end state.
   *
   */
  void onSpringEndStateChange(Spring spring);

  /**
   * Called whenever the Spring reports a new intermediate value in its
   * simulation loop. Into this method gets the spring for which the callback
   * is happening.
   *
   */
  void onSpringUpdate(Spring spring);

  /**
   * Called when the spring esimtates it has reached its endpoint and can be at
   * rest.
   *
   */
  void onSpringAtRest(Spring spring);
}
