/*
 * Dagger members injector that assigns the SPrefsApi dependency to RestRepository's
 * package-private field. It does this from its own provider in injectMembers, or from a given
 * value through the static helper that RestRepository_Factory calls.
 */
package so.nian.model.rest;

import dagger.MembersInjector;

import javax.inject.Provider;

import so.nian.model.local.SPrefsApi;

public final class RestRepository_MembersInjector implements MembersInjector<RestRepository> {
  private final Provider<SPrefsApi> sharedPreferencesApiProvider;

  public RestRepository_MembersInjector(Provider<SPrefsApi> sharedPreferencesApiProvider) {
    this.sharedPreferencesApiProvider = sharedPreferencesApiProvider;
  }

  public static MembersInjector<RestRepository> create(Provider<SPrefsApi> sharedPreferencesApiProvider) {
    return new RestRepository_MembersInjector(sharedPreferencesApiProvider);
  }

  @Override
  public void injectMembers(RestRepository instance) {
    injectSharedPreferencesApi(instance, sharedPreferencesApiProvider.get());
  }

  public static void injectSharedPreferencesApi(RestRepository instance, SPrefsApi sharedPreferencesApi) {
    // Direct assignment works only because the field is not private and this class is in the same
    // package.
    instance.sharedPreferencesApi = sharedPreferencesApi;
  }
}
