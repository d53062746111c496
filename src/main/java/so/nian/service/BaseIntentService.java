package so.nian.service;

import android.app.IntentService;

import so.nian.inject.application.AppContext;
import so.nian.inject.application.ApplicationComponent;

/**
 * IntentService base that lets a subclass set up its injection from the application component
 * when the service is created, as the current BaseActivity does for activities.
 */
public abstract class BaseIntentService extends IntentService {

    public BaseIntentService(String name) {
        super(name);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        setupActivityComponent(AppContext.get(this).getAppComponent());
    }

    protected abstract void setupActivityComponent(ApplicationComponent appComponent);
}
