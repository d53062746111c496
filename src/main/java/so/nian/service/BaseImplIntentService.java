/*
 * IntentService base that forwards the worker-thread name upward and ignores every intent unless a
 * subclass overrides onHandleIntent.
 */
package so.nian.service;

import android.app.IntentService;
import android.content.Intent;

/**
 * Base class for intentService.
 */
public class BaseImplIntentService extends IntentService {

    public BaseImplIntentService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

    }
}
