/*
 * Exposes the push-message permission name as a string constant inside a nested permission class.
 */
package so.nian.android;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="so.nian.android.permission.JPUSH_MESSAGE";
    }
}
