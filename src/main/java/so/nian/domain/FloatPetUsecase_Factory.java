/*
 * Dagger factory that builds a new FloatPetUsecase on each get(), taking a Repository from the
 * provider at call time; no instance is kept.
 */
package so.nian.domain;

import dagger.internal.Factory;

import javax.inject.Provider;

import so.nian.model.Repository;

public final class FloatPetUsecase_Factory implements Factory<FloatPetUsecase> {
    private final Provider<Repository> repositoryProvider;

    public FloatPetUsecase_Factory(Provider<Repository> repositoryProvider) {
        this.repositoryProvider = repositoryProvider;
    }

    @Override
    public FloatPetUsecase get() {
        return new FloatPetUsecase(repositoryProvider.get());
    }

    /**
     * Static entry point that stores the provider without calling it.
     */
    public static FloatPetUsecase_Factory create(Provider<Repository> repositoryProvider) {
        return new FloatPetUsecase_Factory(repositoryProvider);
    }

}
