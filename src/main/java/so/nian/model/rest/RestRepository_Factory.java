/*
 * Dagger factory that builds RestRepository in two steps: the constructor gets the Application
 * from one provider, then RestRepository_MembersInjector sets the SPrefsApi field from the other.
 * Each get() call creates a new instance.
 */
package so.nian.model.rest;

import android.app.Application;

import dagger.internal.Factory;

import javax.inject.Provider;

import so.nian.model.local.SPrefsApi;

public final class RestRepository_Factory implements Factory<RestRepository> {
  private final Provider<Application> contextProvider;
  private final Provider<SPrefsApi> sharedPreferencesApiProvider;

  public RestRepository_Factory(Provider<Application> contextProvider,
      Provider<SPrefsApi> sharedPreferencesApiProvider) {
    this.contextProvider = contextProvider;
    this.sharedPreferencesApiProvider = sharedPreferencesApiProvider;
  }

  @Override
  public RestRepository get() {
    RestRepository instance = new RestRepository(contextProvider.get());
    // Field injection has to follow construction; methods that read sharedPreferencesApi would
    // otherwise see null.
    RestRepository_MembersInjector.injectSharedPreferencesApi(instance, sharedPreferencesApiProvider.get());
    return instance;
  }

  public static RestRepository_Factory create(Provider<Application> contextProvider,
      Provider<SPrefsApi> sharedPreferencesApiProvider) {
    return new RestRepository_Factory(contextProvider, sharedPreferencesApiProvider);
  }

  /**
   * Builds an instance with no field injection, so sharedPreferencesApi stays null until members
   * are injected.
   */
  public static RestRepository newRestRepository(Application context) {
    return new RestRepository(context);
  }
}
