/*
 * Dagger factory that creates a new SetOfflineUserInfoUsecase on each get(). Because the use case
 * holds a mutable user, each injection point gets its own instance and its own pending user.
 */
package so.nian.domain;

import dagger.internal.Factory;

import javax.inject.Provider;

import so.nian.model.Repository;

public final class SetOfflineUserInfoUsecase_Factory implements Factory<SetOfflineUserInfoUsecase> {
    private final Provider<Repository> repositoryProvider;

    public SetOfflineUserInfoUsecase_Factory(Provider<Repository> repositoryProvider) {
        this.repositoryProvider = repositoryProvider;
    }

    @Override
    public SetOfflineUserInfoUsecase get() {
        return new SetOfflineUserInfoUsecase(repositoryProvider.get());
    }

    /**
     * Static entry point that captures the provider without resolving it.
     */
    public static SetOfflineUserInfoUsecase_Factory create(Provider<Repository> repositoryProvider) {
        return new SetOfflineUserInfoUsecase_Factory(repositoryProvider);
    }

}
