/*
 * Dagger factory that returns a new SPrefsApi on each get call. It reads the Context from the
 * injected provider at that moment, not at construction.
 */
package so.nian.model.local;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SPrefsApi_Factory implements Factory<SPrefsApi> {
  private final Provider<Context> contextProvider;

  public SPrefsApi_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public SPrefsApi get() {
    return new SPrefsApi(contextProvider.get());
  }

  public static SPrefsApi_Factory create(Provider<Context> contextProvider) {
    return new SPrefsApi_Factory(contextProvider);
  }
}
