/*
 * Dagger component scoped to one activity, built on ApplicationComponent and ActivityModule. It
 * fills injected fields of four activity types and exposes the scoped float-pet list.
 */
package so.nian.inject.activity;

import dagger.Component;

import java.util.List;

import so.nian.android.main.PetA;
import so.nian.android.main.PetShowA;
import so.nian.android.ui.NewStepA;
import so.nian.inject.application.ApplicationComponent;
import so.nian.model.FloatPet;
import so.nian.views.activities.FloatPetA;

@ActivityScope
@Component(
        dependencies = ApplicationComponent.class,
        modules = {ActivityModule.class}
)
public interface ActivityComponent {
    // Each inject method returns the same instance it was given, once its fields are set.
    PetA inject(PetA baseActivity);
    PetShowA inject(PetShowA baseActivity);
    NewStepA inject(NewStepA newStepA);
    FloatPetA inject(FloatPetA floatPetA);
    List<FloatPet> getFloatPets();
 }
