/*
 * Dagger factory that builds a new DraftStepUsecase on each get(), asking the provider for a
 * Repository at that moment; nothing is cached here.
 */
package so.nian.domain;

import dagger.internal.Factory;

import javax.inject.Provider;

import so.nian.model.Repository;

public final class DraftStepUsecase_Factory implements Factory<DraftStepUsecase> {
    private final Provider<Repository> repositoryProvider;

    public DraftStepUsecase_Factory(Provider<Repository> repositoryProvider) {
        this.repositoryProvider = repositoryProvider;
    }

    @Override
    public DraftStepUsecase get() {
        return new DraftStepUsecase(repositoryProvider.get());
    }

    /**
     * Static entry point that only wraps the provider; it does not call it.
     */
    public static DraftStepUsecase_Factory create(Provider<Repository> repositoryProvider) {
        return new DraftStepUsecase_Factory(repositoryProvider);
    }

}
