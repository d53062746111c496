/*
 * Dagger factory that creates a new FloatPetListPresenter on every get(), passing in the use case
 * from its provider.
 */
package so.nian.mvp.presenters;

import dagger.internal.Factory;

import javax.inject.Provider;

import so.nian.domain.FloatPetUsecase;

public final class FloatPetListPresenter_Factory implements Factory<FloatPetListPresenter> {
  private final Provider<FloatPetUsecase> usecaseProvider;

  public FloatPetListPresenter_Factory(Provider<FloatPetUsecase> usecaseProvider) {
    this.usecaseProvider = usecaseProvider;
  }

  @Override
  public FloatPetListPresenter get() {
    return new FloatPetListPresenter(usecaseProvider.get());
  }

  public static FloatPetListPresenter_Factory create(Provider<FloatPetUsecase> usecaseProvider) {
    return new FloatPetListPresenter_Factory(usecaseProvider);
  }
}
