/*
 * Dagger implementation of ActivityComponent. The Builder must receive both an ActivityModule and
 * an ApplicationComponent. initialize then stores the application component and wraps the
 * float-pet factory in DoubleCheck, so the list is built once per component. Each inject call
 * creates fresh presenters, each with a fresh use case and a Repository fetched from the
 * application component. It sets them on the activity through that activity's members injector and
 * returns the same activity.
 */
package so.nian.inject.activity;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import java.util.List;

import javax.inject.Provider;

import so.nian.android.main.PetA;
import so.nian.android.main.PetA_MembersInjector;
import so.nian.android.main.PetShowA;
import so.nian.android.main.PetShowA_MembersInjector;
import so.nian.android.ui.NewStepA;
import so.nian.android.ui.NewStepA_MembersInjector;
import so.nian.domain.DraftStepUsecase;
import so.nian.domain.FloatPetUsecase;
import so.nian.inject.application.ApplicationComponent;
import so.nian.model.FloatPet;
import so.nian.mvp.presenters.DraftStepListPresenter;
import so.nian.mvp.presenters.FloatPetListPresenter;
import so.nian.views.activities.FloatPetA;
import so.nian.views.activities.FloatPetA_MembersInjector;

public final class DaggerActivityComponent implements ActivityComponent {
    /**
     * DoubleCheck-wrapped: the first get() builds the list, and later calls return that same list
     * for this component's lifetime.
     */
    private Provider<List<FloatPet>> provideFloatPetsProvider;
    /**
     * Source of the Repository; it is read again every time a use case is constructed, not cached
     * here.
     */
    private ApplicationComponent applicationComponent;

    /**
     * Private, so instances come only from Builder.build(), which has already checked both
     * dependencies.
     */
    private DaggerActivityComponent(Builder builder) {
        initialize(builder);
    }

    public static Builder builder() {
        return new Builder();
    }

    @SuppressWarnings("unchecked")
    private FloatPetUsecase getFloatPetUsecase() {
        // getRepository must not return null; checkNotNull throws NullPointerException with this
        // message if it does.
        return new FloatPetUsecase(Preconditions
                .checkNotNull(
                        applicationComponent.getRepository(),
                        "Cannot return null from a non-@Nullable component method"));
    }

    @SuppressWarnings("unchecked")
    private FloatPetListPresenter getFloatPetListPresenter() {
        // Unscoped: every call yields a new presenter wrapping a new FloatPetUsecase, so each
        // injection gets its own.
        return new FloatPetListPresenter(getFloatPetUsecase());
    }

    @SuppressWarnings("unchecked")
    private DraftStepUsecase getDraftStepUsecase() {
        return new DraftStepUsecase(Preconditions
                .checkNotNull(
                        applicationComponent.getRepository(),
                        "Cannot return null from a non-@Nullable component method"));
    }

    @SuppressWarnings("unchecked")
    private DraftStepListPresenter getDraftStepListPresenter() {
        // Same pattern for draft steps; only NewStepA receives this presenter.
        return new DraftStepListPresenter(getDraftStepUsecase());
    }

    @SuppressWarnings("unchecked")
    private void initialize(final Builder builder) {
        this.applicationComponent = builder.applicationComponent;
        // DoubleCheck gives thread-safe lazy single-instance behaviour around the factory, which
        // would otherwise rebuild the list on every get().
        this.provideFloatPetsProvider = DoubleCheck
                .provider(ActivityModule_ProvideFloatPetsFactory.create(builder.activityModule));
    }

    @Override
    public PetA inject(PetA baseActivity) {
        return injectPetA(baseActivity);
    }

    @Override
    public PetShowA inject(PetShowA baseActivity) {
        return injectPetShowA(baseActivity);
    }

    @Override
    public NewStepA inject(NewStepA baseActivity) {
        return injectNewStepA(baseActivity);
    }

    @Override
    public FloatPetA inject(FloatPetA baseActivity) {
        return injectFloatPetA(baseActivity);
    }

    @Override
    public List<FloatPet> getFloatPets() {
        // Returns the cached list, the same object that injectPetA hands to PetA.
        return this.provideFloatPetsProvider.get();
    }

    @SuppressWarnings("unchecked")
    private PetA injectPetA(PetA instance) {
        // PetA receives both a new presenter and the shared float-pet list; PetShowA and FloatPetA
        // receive only a presenter.
        PetA_MembersInjector.injectFloatPetListPresenter(instance, getFloatPetListPresenter());
        PetA_MembersInjector.injectFloatPets(instance, provideFloatPetsProvider.get());
        return instance;
    }

    @SuppressWarnings("unchecked")
    private PetShowA injectPetShowA(PetShowA instance) {
        PetShowA_MembersInjector.injectFloatPetListPresenter(instance, getFloatPetListPresenter());
        return instance;
    }

    @SuppressWarnings("unchecked")
    private NewStepA injectNewStepA(NewStepA instance) {
        NewStepA_MembersInjector.injectPresenter(instance, getDraftStepListPresenter());
        return instance;
    }

    @SuppressWarnings("unchecked")
    private FloatPetA injectFloatPetA(FloatPetA instance) {
        FloatPetA_MembersInjector.injectFloatPetListPresenter(instance, getFloatPetListPresenter());
        return instance;
    }

    public static final class Builder {
        private ActivityModule activityModule;
        private ApplicationComponent applicationComponent;

        private Builder() {
        }

        public ActivityComponent build() {
            // Fails fast, naming the missing dependency. For example, if ActivityModule is never
            // set, the message is "so.nian.inject.activity.ActivityModule must be set".
            if (activityModule == null) {
                throw new IllegalStateException(ActivityModule.class.getCanonicalName() + " must be set");
            }
            if (applicationComponent == null) {
                throw new IllegalStateException(ApplicationComponent.class.getCanonicalName() + " must be set");
            }
            return new DaggerActivityComponent(this);
        }

        public Builder activityModule(ActivityModule activityModule) {
            // Passing null throws NullPointerException here, so build() sees null only when a
            // setter was never called.
            this.activityModule = Preconditions.checkNotNull(activityModule);
            return this;
        }

        public Builder applicationComponent(ApplicationComponent applicationComponent) {
            this.applicationComponent = Preconditions.checkNotNull(applicationComponent);
            return this;
        }
    }
}
