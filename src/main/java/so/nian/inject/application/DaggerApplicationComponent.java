/*
 * Builds the root component from one ApplicationModule: the builder refuses to build without it,
 * initialize wraps the module's repository and preferences factories in DoubleCheck providers, and
 * each getter reads from those or, for the Application, straight from the module.
 */
package so.nian.inject.application;

import android.app.Application;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import so.nian.model.Repository;
import so.nian.model.local.SPrefsApi;

/**
 * Root component, written in the style of the generated ones; the repository and the preferences
 * are singletons, each made on first use.
 */
public final class DaggerApplicationComponent implements ApplicationComponent {
    private ApplicationModule applicationModule;
    private Provider<Repository> provideRepositoryProvider;
    private Provider<SPrefsApi> provideSPrefsApiProvider;

    private DaggerApplicationComponent(Builder builder) {
        initialize(builder);
    }

    public static Builder builder() {
        return new Builder();
    }

    @SuppressWarnings("unchecked")
    private void initialize(final Builder builder) {
        this.applicationModule = builder.applicationModule;
        // DoubleCheck calls the wrapped factory on the first get only and returns the cached
        // instance afterwards, with locking so two threads racing on first use still share one
        // object.
        this.provideRepositoryProvider = DoubleCheck
                .provider(ApplicationModule_ProvideRepositoryFactory.create(builder.applicationModule));
        this.provideSPrefsApiProvider = DoubleCheck
                .provider(ApplicationModule_ProvideSPrefsApiFactory.create(builder.applicationModule));
    }

    @Override
    public Application getApplication() {
        // The Application is not cached: each call asks the module, which returns the instance it
        // was built with; a null there throws with this message.
        return Preconditions.checkNotNull(
                applicationModule.provideApplication(),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public Repository getRepository() {
        return provideRepositoryProvider.get();
    }

    @Override
    public SPrefsApi getSPrefsApi() {
        return provideSPrefsApiProvider.get();
    }

    public static final class Builder {
        private ApplicationModule applicationModule;

        private Builder() {
        }

        public ApplicationComponent build() {
            if (applicationModule == null) {
                // Building without a module throws here rather than later, when a provider first
                // runs.
                throw new IllegalStateException(ApplicationModule.class.getCanonicalName() + " must be set");
            }
            return new DaggerApplicationComponent(this);
        }

        public Builder applicationModule(ApplicationModule applicationModule) {
            this.applicationModule = Preconditions.checkNotNull(applicationModule);
            return this;
        }
    }
}
