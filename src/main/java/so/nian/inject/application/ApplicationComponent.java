/*
 * Singleton-scoped Dagger component built from ApplicationModule; it exposes the Application,
 * Repository and SPrefsApi to dependent components such as IntentServiceComponent.
 */
package so.nian.inject.application;

import android.app.Application;

import dagger.Component;

import javax.inject.Singleton;

import so.nian.model.Repository;
import so.nian.model.local.SPrefsApi;

@Singleton
@Component(modules = ApplicationModule.class)
public interface ApplicationComponent {

    Application getApplication();
    Repository getRepository();
    SPrefsApi getSPrefsApi();
}
