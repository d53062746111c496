/*
 * Dagger members injector that sets the presenter field of a StepPostIntentService, taking the
 * value from the held provider on each injectMembers call. The static injectPresenter does the
 * same assignment with a presenter the caller supplies.
 */
package so.nian.service;

import dagger.MembersInjector;

import javax.inject.Provider;

import so.nian.mvp.presenters.DraftStepListPresenter;

public final class StepPostIntentService_MembersInjector
    implements MembersInjector<StepPostIntentService> {
  @Override
  public void injectMembers(StepPostIntentService instance) {
    // The provider is asked again on every call, so whether two services share a presenter depends
    // only on that provider's scope.
    injectPresenter(instance, presenterProvider.get());
  }

  private final Provider<DraftStepListPresenter> presenterProvider;

  public StepPostIntentService_MembersInjector(Provider<DraftStepListPresenter> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<StepPostIntentService> create(
      Provider<DraftStepListPresenter> presenterProvider) {
    return new StepPostIntentService_MembersInjector(presenterProvider);
  }

  public static void injectPresenter(
      StepPostIntentService instance, DraftStepListPresenter presenter) {
    instance.presenter = presenter;
  }
}
