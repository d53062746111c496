/*
 * Dagger factory for the float-pet list. Each get() calls provideFloatPets on the module it was
 * built with and rejects a null result. DaggerActivityComponent wraps this factory in DoubleCheck,
 * and that wrapper is what makes the list single-instance.
 */
package so.nian.inject.activity;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.util.List;

import so.nian.model.FloatPet;

public final class ActivityModule_ProvideFloatPetsFactory implements Factory<List<FloatPet>> {
    private final ActivityModule module;

    public ActivityModule_ProvideFloatPetsFactory(ActivityModule module) {
        this.module = module;
    }

    @Override
    public List<FloatPet> get() {
        // checkNotNull throws NullPointerException with this message if the module returns null.
        return Preconditions.checkNotNull(
                module.provideFloatPets(),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static ActivityModule_ProvideFloatPetsFactory create(ActivityModule module) {
        return new ActivityModule_ProvideFloatPetsFactory(module);
    }

    /**
     * Proxies {@link ActivityModule#provideFloatPets()}.
     */
    public static List<FloatPet> proxyProvideFloatPets(ActivityModule instance) {
        // Same null check, but against a module instance supplied by the caller rather than the
        // stored one.
        return Preconditions.checkNotNull(
                instance.provideFloatPets(),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
