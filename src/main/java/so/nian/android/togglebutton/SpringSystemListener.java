package so.nian.android.togglebutton;

import com.facebook.rebound.BaseSpringSystem;

/**
 * Listener notified by a BaseSpringSystem around each integration pass.
 */
public interface SpringSystemListener {

  /**
   * Called before the spring system integrates its springs.
   */
  void onBeforeIntegrate(BaseSpringSystem springSystem);

  /**
   * Called after the spring system integrates its springs.
   */
  void onAfterIntegrate(BaseSpringSystem springSystem);
}
