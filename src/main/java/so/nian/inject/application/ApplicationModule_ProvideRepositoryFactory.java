/*
 * Dagger factory that supplies a Repository by calling ApplicationModule.provideRepository() on
 * each get(). A null result becomes a NullPointerException with a fixed message instead of being
 * injected.
 */
package so.nian.inject.application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import so.nian.model.Repository;

public final class ApplicationModule_ProvideRepositoryFactory
        implements Factory<Repository> {
  private final ApplicationModule module;

  public ApplicationModule_ProvideRepositoryFactory(ApplicationModule module) {
    this.module = module;
  }

  @Override
  public Repository get() {
    return Preconditions.checkNotNull(
            module.provideRepository(),
            "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ApplicationModule_ProvideRepositoryFactory create(ApplicationModule module) {
    return new ApplicationModule_ProvideRepositoryFactory(module);
  }

  /** Proxies {@link ApplicationModule#provideRepository()}. */
  public static Repository proxyProvideRepository(ApplicationModule instance) {
    // Static path for code that already holds a module instance; it applies the same null check
    // without creating a factory.
    return Preconditions.checkNotNull(
            instance.provideRepository(),
            "Cannot return null from a non-@Nullable @Provides method");
  }
}
