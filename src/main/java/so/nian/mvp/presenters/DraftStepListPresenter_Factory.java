/*
 * Dagger factory that creates a new DraftStepListPresenter on every get(), passing in the use case
 * from its provider.
 */
package so.nian.mvp.presenters;

import dagger.internal.Factory;

import javax.inject.Provider;

import so.nian.domain.DraftStepUsecase;

public final class DraftStepListPresenter_Factory implements Factory<DraftStepListPresenter> {
  private final Provider<DraftStepUsecase> usecaseProvider;

  public DraftStepListPresenter_Factory(Provider<DraftStepUsecase> usecaseProvider) {
    this.usecaseProvider = usecaseProvider;
  }

  @Override
  public DraftStepListPresenter get() {
    return new DraftStepListPresenter(usecaseProvider.get());
  }

  public static DraftStepListPresenter_Factory create(Provider<DraftStepUsecase> usecaseProvider) {
    return new DraftStepListPresenter_Factory(usecaseProvider);
  }
}
