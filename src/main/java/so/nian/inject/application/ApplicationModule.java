package so.nian.inject.application;

import android.app.Application;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

import so.nian.model.Repository;
import so.nian.model.local.SPrefsApi;
import so.nian.model.rest.RestRepository_Factory;

/**
 * Application-wide objects for ApplicationComponent: the Application itself, the repository and
 * the preferences.
 */
@Module
public class ApplicationModule {
    private final Application application;

    public ApplicationModule(Application application) {
        this.application = application;
    }

    @Provides @Singleton
    Application provideApplication() {
        return application;
    }

    /**
     * Built through its factory, so the repository gets its preferences field injected too.
     */
    @Provides @Singleton
    Repository provideRepository() {
        return RestRepository_Factory.create(this::provideApplication, this::provideSPrefsApi).get();
    }

    @Provides @Singleton
    SPrefsApi provideSPrefsApi() {
        return new SPrefsApi(application);
    }
}
