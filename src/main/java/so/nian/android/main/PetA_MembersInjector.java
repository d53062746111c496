/*
 * Dagger members injector that fills PetA's two injected fields from providers: injectMembers
 * takes the presenter first, then the float pet list. The static inject methods assign the fields
 * directly, which works because those fields are package-visible and this class shares PetA's
 * package.
 */
package so.nian.android.main;

import dagger.MembersInjector;

import java.util.List;

import javax.inject.Provider;

import so.nian.model.FloatPet;
import so.nian.mvp.presenters.FloatPetListPresenter;

public final class PetA_MembersInjector implements MembersInjector<PetA> {
  private final Provider<FloatPetListPresenter> floatPetListPresenterProvider;

  private final Provider<List<FloatPet>> floatPetsProvider;

  public PetA_MembersInjector(
      Provider<FloatPetListPresenter> floatPetListPresenterProvider,
      Provider<List<FloatPet>> floatPetsProvider) {
    this.floatPetListPresenterProvider = floatPetListPresenterProvider;
    this.floatPetsProvider = floatPetsProvider;
  }

  public static MembersInjector<PetA> create(
      Provider<FloatPetListPresenter> floatPetListPresenterProvider,
      Provider<List<FloatPet>> floatPetsProvider) {
    return new PetA_MembersInjector(floatPetListPresenterProvider, floatPetsProvider);
  }

  /**
   * Each provider's get() is called again every time an instance is injected, so each injection
   * takes whatever value the provider returns at that moment.
   */
  @Override
  public void injectMembers(PetA instance) {
    injectFloatPetListPresenter(instance, floatPetListPresenterProvider.get());
    injectFloatPets(instance, floatPetsProvider.get());
  }

  public static void injectFloatPetListPresenter(
      PetA instance, FloatPetListPresenter floatPetListPresenter) {
    instance.floatPetListPresenter = floatPetListPresenter;
  }

  public static void injectFloatPets(
      PetA instance, List<FloatPet> floatPets) {
    instance.floatPets = floatPets;
  }
}
