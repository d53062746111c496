/*
 * Dagger factory that supplies an SPrefsApi by calling ApplicationModule.provideSPrefsApi() on
 * each get(). A null result becomes a NullPointerException with a fixed message instead of being
 * injected.
 */
package so.nian.inject.application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import so.nian.model.local.SPrefsApi;

public final class ApplicationModule_ProvideSPrefsApiFactory
        implements Factory<SPrefsApi> {
  private final ApplicationModule module;

  public ApplicationModule_ProvideSPrefsApiFactory(ApplicationModule module) {
    this.module = module;
  }

  @Override
  public SPrefsApi get() {
    return Preconditions.checkNotNull(
            module.provideSPrefsApi(),
            "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ApplicationModule_ProvideSPrefsApiFactory create(ApplicationModule module) {
    return new ApplicationModule_ProvideSPrefsApiFactory(module);
  }

  /** Proxies {@link ApplicationModule#provideSPrefsApi()}. */
  public static SPrefsApi proxyProvideSPrefsApi(ApplicationModule instance) {
    // Static path for code that already holds a module instance; it applies the same null check
    // without creating a factory.
    return Preconditions.checkNotNull(
            instance.provideSPrefsApi(),
            "Cannot return null from a non-@Nullable @Provides method");
  }
}
