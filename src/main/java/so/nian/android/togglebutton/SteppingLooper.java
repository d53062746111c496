package so.nian.android.togglebutton;

import com.facebook.rebound.SpringLooper;

/**
 * Implementation of the SpringLooper class used to iterate the springs
 * in manual fashion.
 */
public class SteppingLooper extends SpringLooper {

  private boolean mStarted;
  private long mLastTime;

  @Override
  public void start() {
    mStarted = true;
    mLastTime = 0;
  }

  /**
   * Time is driven only by the caller. Returns false without looping when stop() was called,
   * start() was never called, or no spring system is attached.
   */
  public boolean step(long timeDeltaMillis) {
    boolean isIdle = false;
    if (mSpringSystem != null && mStarted) {
      // The loop gets a running total since start(), not the delta. Two steps of 16 ms pass 16,
      // then 32.
      mLastTime += timeDeltaMillis;
      mSpringSystem.loop(mLastTime);
      isIdle = mSpringSystem.getIsIdle();
    }

    return isIdle;
  }

  @Override
  public void stop() {
    mStarted = false;
  }
}
