/*
 * Dagger factory that builds a new GetUserInfoUsecase on every get(), pulling the Repository from
 * its provider at that point; nothing is cached.
 */
package so.nian.domain;

import dagger.internal.Factory;

import javax.inject.Provider;

import so.nian.model.Repository;

public final class GetUserInfoUsecase_Factory implements Factory<GetUserInfoUsecase> {
    private final Provider<Repository> repositoryProvider;

    public GetUserInfoUsecase_Factory(Provider<Repository> repositoryProvider) {
        this.repositoryProvider = repositoryProvider;
    }

    @Override
    public GetUserInfoUsecase get() {
        return new GetUserInfoUsecase(repositoryProvider.get());
    }

    /**
     * Static entry point that only captures the provider; the Repository is fetched later, in
     * get().
     */
    public static GetUserInfoUsecase_Factory create(Provider<Repository> repositoryProvider) {
        return new GetUserInfoUsecase_Factory(repositoryProvider);
    }

}
