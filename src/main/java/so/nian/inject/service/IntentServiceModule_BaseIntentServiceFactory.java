/*
 * Dagger factory that supplies the BaseIntentService held by an IntentServiceModule, calling the
 * module on each get(). It returns the same instance the module was built with. If that is null, a
 * NullPointerException with a fixed message is thrown instead.
 */
package so.nian.inject.service;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import so.nian.service.BaseIntentService;

public final class IntentServiceModule_BaseIntentServiceFactory
        implements Factory<BaseIntentService> {
  private final IntentServiceModule module;

  public IntentServiceModule_BaseIntentServiceFactory(IntentServiceModule module) {
    this.module = module;
  }

  @Override
  public BaseIntentService get() {
    return Preconditions.checkNotNull(
            module.baseIntentService(),
            "Cannot return null from a non-@Nullable @Provides method");
  }

  public static IntentServiceModule_BaseIntentServiceFactory create(IntentServiceModule module) {
    return new IntentServiceModule_BaseIntentServiceFactory(module);
  }

  /** Proxies {@link IntentServiceModule#baseIntentService()}. */
  public static BaseIntentService proxyBaseIntentService(IntentServiceModule instance) {
    // Static path for code that already holds a module instance; it applies the same null check
    // without creating a factory.
    return Preconditions.checkNotNull(
            instance.baseIntentService(),
            "Cannot return null from a non-@Nullable @Provides method");
  }
}
