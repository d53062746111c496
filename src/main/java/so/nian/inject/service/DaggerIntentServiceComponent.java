/*
 * Dagger-generated implementation of IntentServiceComponent. The Builder must receive an
 * ApplicationComponent before build(). inject() then makes a new DraftStepUsecase over that
 * component's Repository and wraps it in a new DraftStepListPresenter. It hands the presenter to
 * StepPostIntentService_MembersInjector, which sets it on the service. No presenter is cached, so
 * each inject call yields a fresh one.
 */
package so.nian.inject.service;

import dagger.internal.Preconditions;

import so.nian.domain.DraftStepUsecase;
import so.nian.inject.application.ApplicationComponent;
import so.nian.mvp.presenters.DraftStepListPresenter;
import so.nian.service.StepPostIntentService;
import so.nian.service.StepPostIntentService_MembersInjector;

public final class DaggerIntentServiceComponent implements IntentServiceComponent {
  private ApplicationComponent applicationComponent;

  private DaggerIntentServiceComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Fails with NullPointerException if the application component returns a null Repository.
   */
  private DraftStepUsecase getDraftStepUsecase() {
    return new DraftStepUsecase(
            Preconditions.checkNotNull(
                    applicationComponent.getRepository(),
                    "Cannot return null from a non-@Nullable component method"));
  }

  private DraftStepListPresenter getDraftStepListPresenter() {
    return new DraftStepListPresenter(getDraftStepUsecase());
  }

  private void initialize(final Builder builder) {
    this.applicationComponent = builder.applicationComponent;
  }

  @Override
  public StepPostIntentService inject(StepPostIntentService mainActivity) {
    return injectStepPostIntentService(mainActivity);
  }

  private StepPostIntentService injectStepPostIntentService(StepPostIntentService instance) {
    StepPostIntentService_MembersInjector.injectPresenter(instance, getDraftStepListPresenter());
    return instance;
  }

  public static final class Builder {
    private ApplicationComponent applicationComponent;

    private Builder() {}

    public IntentServiceComponent build() {
      // applicationComponent is the one required input; calling builder().build() without setting
      // it throws IllegalStateException.
      if (applicationComponent == null) {
        throw new IllegalStateException(
                ApplicationComponent.class.getCanonicalName() + " must be set");
      }
      return new DaggerIntentServiceComponent(this);
    }

    /**
     * @deprecated This module is declared, but an instance is not used in the component. This method
     * is safe to remove without changing the object graph.
     */
    @Deprecated
    public Builder intentServiceModule(IntentServiceModule intentServiceModule) {
      Preconditions.checkNotNull(intentServiceModule);
      return this;
    }

    public Builder applicationComponent(ApplicationComponent applicationComponent) {
      // Rejects null at once, so a built component always holds a non-null ApplicationComponent.
      this.applicationComponent = Preconditions.checkNotNull(applicationComponent);
      return this;
    }
  }
}
