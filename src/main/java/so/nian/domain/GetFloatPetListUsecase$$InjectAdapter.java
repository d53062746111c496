package so.nian.domain;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import so.nian.model.Repository;

/**
 * This class is an implementation of {@link Binding} for {@link GetFloatPetListUsecase}.
 * Note that this is only possible because {@link GetFloatPetListUsecase}'s
 * constructor is annotated with {@code @Inject}.
 */
public final class GetFloatPetListUsecase$$InjectAdapter extends Binding<GetFloatPetListUsecase>
        implements Provider<GetFloatPetListUsecase> {
    private Binding<Repository> repository;

    public GetFloatPetListUsecase$$InjectAdapter() {
        // The keys are built from the class name. False marks the binding as not a singleton, so
        // each get() builds a new use case.
        super("so.nian.domain.GetFloatPetListUsecase", "members/so.nian.domain.GetFloatPetListUsecase", false, GetFloatPetListUsecase.class);
    }

    @Override
    public void attach(Linker linker) {
        // A Repository binding must exist in the graph under this exact key, or linking fails.
        repository = (Binding<Repository>) linker.requestBinding("so.nian.model.Repository", GetFloatPetListUsecase.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // Declaring the repository here lets the graph check and link it before get() is called.
        getBindings.add(repository);
    }

    @Override
    public GetFloatPetListUsecase get() {
        // This is valid only after attach(), because repository is null until then.
        GetFloatPetListUsecase result = new GetFloatPetListUsecase(repository.get());
        return result;
    }
}
