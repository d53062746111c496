package so.nian.domain;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import so.nian.model.Repository;

/**
 * This class is an implementation of {@link Binding} for {@link SetFloatPetUsecaseMulti}.
 * Note that this is only possible because {@link SetFloatPetUsecaseMulti}'s
 * constructor is annotated with {@code @Inject}.
 */
public final class SetFloatPetUsecaseMulti$$InjectAdapter extends Binding<SetFloatPetUsecaseMulti>
        implements Provider<SetFloatPetUsecaseMulti> {
    private Binding<Repository> repository;

    public SetFloatPetUsecaseMulti$$InjectAdapter() {
        // The keys are built from the class name. False marks the binding as not a singleton, so
        // each get() returns a new use case.
        super("so.nian.domain.SetFloatPetUsecaseMulti", "members/so.nian.domain.SetFloatPetUsecaseMulti", false, SetFloatPetUsecaseMulti.class);
    }

    @Override
    public void attach(Linker linker) {
        // A Repository binding must exist in the graph under this exact key, or linking fails.
        repository = (Binding<Repository>) linker.requestBinding("so.nian.model.Repository", SetFloatPetUsecaseMulti.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // Declaring the repository here lets the graph link it before get() is called.
        getBindings.add(repository);
    }

    @Override
    public SetFloatPetUsecaseMulti get() {
        // This depends on attach() having run first; until then repository is null.
        SetFloatPetUsecaseMulti result = new SetFloatPetUsecaseMulti(repository.get());
        return result;
    }
}
