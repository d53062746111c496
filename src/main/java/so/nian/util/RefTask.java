/*
 * Base for AsyncTask subclasses that hold their target weakly, so a running task won't keep it
 * alive.
 */
package so.nian.util;

import android.os.AsyncTask;

import java.lang.ref.WeakReference;

public abstract class RefTask<Params, Progress, Result, Target> extends AsyncTask<Params, Progress, Result> {
    private WeakReference<Target> mTarget;

    public RefTask(Target target) {
        mTarget = new WeakReference<Target>(target);
    }

    /**
     * Returns null once the target is garbage collected, so callers must check.
     */
    public Target getTarget() {
        return mTarget.get();
    }
}
