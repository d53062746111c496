/*
 * Sets the presenter field of NewStepA from a provider. create wraps the provider, and
 * injectMembers takes one presenter from it per call and passes it to injectPresenter, which
 * assigns the field directly, so that field cannot be private.
 */
package so.nian.android.ui;

import dagger.MembersInjector;

import javax.inject.Provider;

import so.nian.mvp.presenters.DraftStepListPresenter;

public final class NewStepA_MembersInjector implements MembersInjector<NewStepA> {
    private final Provider<DraftStepListPresenter> presenterProvider;

    public NewStepA_MembersInjector(Provider<DraftStepListPresenter> presenterProvider) {
        this.presenterProvider = presenterProvider;
    }

    public static MembersInjector<NewStepA> create(Provider<DraftStepListPresenter> presenterProvider) {
        return new NewStepA_MembersInjector(presenterProvider);
    }

    @Override
    public void injectMembers(NewStepA instance) {
        // Calls get() once per injection; whether instances are shared is up to the provider.
        injectPresenter(instance, presenterProvider.get());
    }

    public static void injectPresenter(NewStepA instance, DraftStepListPresenter presenter) {
        instance.presenter = presenter;
    }
}
