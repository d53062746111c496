/*
 * Copies a FloatPetListPresenter from a Dagger Provider into PetShowA's floatPetListPresenter
 * field. create and the constructor only store the provider. injectMembers asks the provider for
 * an instance on each call and assigns it directly, so that field cannot be private.
 */
package so.nian.android.main;

import dagger.MembersInjector;

import javax.inject.Provider;

import so.nian.mvp.presenters.FloatPetListPresenter;

public final class PetShowA_MembersInjector implements MembersInjector<PetShowA> {
  private final Provider<FloatPetListPresenter> floatPetListPresenterProvider;

  public PetShowA_MembersInjector(Provider<FloatPetListPresenter> floatPetListPresenterProvider) {
    this.floatPetListPresenterProvider = floatPetListPresenterProvider;
  }

  public static MembersInjector<PetShowA> create(
      Provider<FloatPetListPresenter> floatPetListPresenterProvider) {
    return new PetShowA_MembersInjector(floatPetListPresenterProvider);
  }

  @Override
  public void injectMembers(PetShowA instance) {
    injectFloatPetListPresenter(instance, floatPetListPresenterProvider.get());
  }

  public static void injectFloatPetListPresenter(PetShowA instance,
      FloatPetListPresenter floatPetListPresenter) {
    // Plain assignment with no null check; whatever the provider returns replaces the field.
    instance.floatPetListPresenter = floatPetListPresenter;
  }
}
