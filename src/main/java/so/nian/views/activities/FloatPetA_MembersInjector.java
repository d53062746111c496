/*
 * Fills FloatPetA's floatPetListPresenter field for Dagger. injectMembers takes a presenter from
 * the provider on every call and assigns it through the static helper, which can also be called
 * directly with a ready instance.
 */
package so.nian.views.activities;

import dagger.MembersInjector;

import javax.inject.Provider;

import so.nian.mvp.presenters.FloatPetListPresenter;

public final class FloatPetA_MembersInjector implements MembersInjector<FloatPetA> {
    private final Provider<FloatPetListPresenter> floatPetListPresenterProvider;

    public FloatPetA_MembersInjector(Provider<FloatPetListPresenter> floatPetListPresenterProvider) {
        this.floatPetListPresenterProvider = floatPetListPresenterProvider;
    }

    public static MembersInjector<FloatPetA> create(Provider<FloatPetListPresenter> floatPetListPresenterProvider) {
        return new FloatPetA_MembersInjector(floatPetListPresenterProvider);
    }

    @Override
    public void injectMembers(FloatPetA instance) {
        // A fresh get() is made for each injection. Whether it returns a shared presenter depends
        // on the provider's binding.
        injectFloatPetListPresenter(instance, floatPetListPresenterProvider.get());
    }

    public static void injectFloatPetListPresenter(FloatPetA instance, FloatPetListPresenter floatPetListPresenter) {
        instance.floatPetListPresenter = floatPetListPresenter;
    }
}
