/*
 * Starts a support loader under loaderId with args whose "action" holds the same id. The loader is
 * created the first time and restarted later so the new args replace the old ones, and forceLoad
 * makes it load at once.
 */
package so.nian.util;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;

public class LoaderUtils {
    public static void runLoader(int loaderId, LoaderManager manager, LoaderManager.LoaderCallbacks callback) {
        Bundle args = new Bundle();
        args.putInt("action", loaderId);
        if (manager.getLoader(loaderId) == null)
            manager.initLoader(loaderId, args, callback).forceLoad();
        else
            manager.restartLoader(loaderId, args, callback).forceLoad();
    }
}
