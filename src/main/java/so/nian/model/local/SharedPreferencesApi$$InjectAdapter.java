package so.nian.model.local;

import android.content.Context;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding<SharedPreferencesApi>} that depends on {@code Context}.
 */
public final class SharedPreferencesApi$$InjectAdapter extends Binding<SharedPreferencesApi> implements Provider<SharedPreferencesApi> {
    /**
     * Binding for the constructor's Context; it is filled by attach and must be linked before get
     * is called.
     */
    private Binding<Context> context;

    /** Constructs a new {@code InjectAdapter}. */
    public SharedPreferencesApi$$InjectAdapter() {
        super("so.nian.model.local.SharedPreferencesApi", "members/so.nian.model.local.SharedPreferencesApi", false, SharedPreferencesApi.class);
    }

    /**
	 * Links {@code Context}.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void attach(Linker linker) {
		// Looks up Context by its class-name key; this must match the key under which a module
		// provides Context.
		context = (Binding<Context>) linker.requestBinding("android.content.Context", SharedPreferencesApi.class, getClass().getClassLoader());
	}

	/**
	 * Adds {@code Context} to {@code getBindings}.
	 */
	@Override
	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
		getBindings.add(context);
	}

	/**
	 * Returns a new {@code SharedPreferencesApi}.
	 */
	@Override
	public SharedPreferencesApi get() {
		// Builds a new instance on every call; this binding adds no caching of its own.
		SharedPreferencesApi result = new SharedPreferencesApi(context.get());
		return result;
	}
}
