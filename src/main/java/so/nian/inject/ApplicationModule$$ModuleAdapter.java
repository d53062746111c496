/*
 * Connects ApplicationModule to Dagger's object graph. getBindings registers one provider binding
 * per module method, each under a string key made of the bound type's name, with the qualifier in
 * front where the method has one. During linking, attach asks the Linker for the bindings that a
 * provider method takes as parameters, and getDependencies reports them so the graph can be
 * checked. get then calls the module method with the values those bindings produce. Bindings whose
 * methods take no parameters skip both steps and call the module directly.
 */
package so.nian.inject;

import android.content.Context;

import com.squareup.sqlbrite.BriteDatabase;
import com.squareup.sqlbrite.SqlBrite;

import dagger.internal.Binding;
import dagger.internal.BindingsGroup;
import dagger.internal.Linker;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import java.util.Set;

import javax.inject.Provider;

import so.nian.android.component.MainThreadBus;
import so.nian.model.Repository;
import so.nian.model.db.FloatPetDbOpenHelper;
import so.nian.model.local.SharedPreferencesApi;
import so.nian.model.rest.RestRepository;

public final class ApplicationModule$$ModuleAdapter extends ModuleAdapter<so.nian.inject.ApplicationModule> {
  /**
   * No entry-point types or static injections are listed and no other modules are included, so the
   * module only contributes bindings.
   */
  private static final String[] INJECTS = { };
  private static final Class<?>[] STATIC_INJECTIONS = { };
  private static final Class<?>[] INCLUDES = { };

  public ApplicationModule$$ModuleAdapter() {
    // The last two flags mark the module complete and a library, matching library = true on
    // ApplicationModule; false says its bindings do not override others.
    super(so.nian.inject.ApplicationModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, true, true);
  }

  /**
   * Consumers are looked up by these key strings. A qualified key is the annotation text, a slash,
   * then the type name, so renaming a type or changing a qualifier value means changing the key
   * both here and in the matching adapter constructor.
   */
  @Override public void getBindings(BindingsGroup map, ApplicationModule module) {
    map.contributeProvidesBinding("@so.nian.inject.ForApplication()/android.content.Context", new ProvideApplicationContextProvidesAdapter(module));
    map.contributeProvidesBinding("so.nian.model.Repository", new ProvideDataRepositoryProvidesAdapter(module));
    map.contributeProvidesBinding("so.nian.android.component.MainThreadBus", new ProvideMainThreadBusProvidesAdapter(module));
    map.contributeProvidesBinding("so.nian.model.local.SharedPreferencesApi", new ProvideSharedPreferencesApiProvidesAdapter(module));
    map.contributeProvidesBinding("so.nian.model.db.FloatPetDbOpenHelper", new ProvideFloatPetDbOpenHelperProvidesAdapter(module));
    map.contributeProvidesBinding("com.squareup.sqlbrite.SqlBrite", new ProvideSqlBriteProvidesAdapter(module));
    // The ForTyped value is part of the key, so an injection point must ask for
    // @ForTyped("floatpet") BriteDatabase to match.
    map.contributeProvidesBinding("@so.nian.inject.ForTyped(value=floatpet)/com.squareup.sqlbrite.BriteDatabase", new ProvideBriteDatabaseProvidesAdapter(module));
  }

  /**
   * Depends on the SqlBrite and FloatPetDbOpenHelper bindings that this module also registers,
   * both marked singleton.
   */
  public static final class ProvideBriteDatabaseProvidesAdapter extends ProvidesBinding<BriteDatabase> implements Provider<BriteDatabase> {
    private final ApplicationModule module;
    private Binding<SqlBrite> sqlBrite;
    private Binding<FloatPetDbOpenHelper> helper;

    public ProvideBriteDatabaseProvidesAdapter(ApplicationModule module) {
      // true marks the binding a singleton, mirroring @Singleton on provideBriteDatabase; the last
      // two strings identify the module method.
      super("@so.nian.inject.ForTyped(value=floatpet)/com.squareup.sqlbrite.BriteDatabase", true, "so.nian.inject.ApplicationModule", "provideBriteDatabase");
      this.module = module;
      // Library bindings are not reported as unused when nothing in the graph injects them.
      setLibrary(true);
    }

    /**
     * Runs during linking, before any get call; until then both fields are null and get would
     * throw.
     */
    @Override public void attach(Linker linker) {
      // This key must equal the one registered in getBindings, or the linker cannot resolve the
      // dependency.
      sqlBrite = (Binding<SqlBrite>) linker.requestBinding("com.squareup.sqlbrite.SqlBrite", ApplicationModule.class, getClass().getClassLoader());
      helper = (Binding<FloatPetDbOpenHelper>) linker.requestBinding("so.nian.model.db.FloatPetDbOpenHelper", ApplicationModule.class, getClass().getClassLoader());
    }

    /**
     * Only provision dependencies are added; nothing here needs member injection.
     */
    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(sqlBrite);
      getBindings.add(helper);
    }

    @Override public BriteDatabase get() {
      // Resolves both dependencies and then wraps the helper. Instance reuse comes from the
      // singleton flag, not from this method.
      return module.provideBriteDatabase(sqlBrite.get(), helper.get());
    }
  }

  /**
   * Takes no parameters, so there is nothing to attach and get calls the module directly.
   */
  public static final class ProvideSqlBriteProvidesAdapter extends ProvidesBinding<SqlBrite> implements Provider<SqlBrite> {
    private final ApplicationModule module;

    public ProvideSqlBriteProvidesAdapter(ApplicationModule module) {
      super("com.squareup.sqlbrite.SqlBrite", true, "so.nian.inject.ApplicationModule", "provideSqlBrite");
      this.module = module;
      setLibrary(true);
    }

    @Override public SqlBrite get() {
      return module.provideSqlBrite();
    }
  }

  public static final class ProvideFloatPetDbOpenHelperProvidesAdapter extends ProvidesBinding<FloatPetDbOpenHelper> implements Provider<FloatPetDbOpenHelper> {
    private final ApplicationModule module;

    public ProvideFloatPetDbOpenHelperProvidesAdapter(ApplicationModule module) {
      super("so.nian.model.db.FloatPetDbOpenHelper", true, "so.nian.inject.ApplicationModule", "provideFloatPetDbOpenHelper");
      this.module = module;
      setLibrary(true);
    }

    @Override public FloatPetDbOpenHelper get() {
      return module.provideFloatPetDbOpenHelper();
    }
  }

  public static final class ProvideSharedPreferencesApiProvidesAdapter extends ProvidesBinding<SharedPreferencesApi> implements Provider<SharedPreferencesApi> {
    private final ApplicationModule module;

    public ProvideSharedPreferencesApiProvidesAdapter(ApplicationModule module) {
      super("so.nian.model.local.SharedPreferencesApi", true, "so.nian.inject.ApplicationModule", "provideSharedPreferencesApi");
      this.module = module;
      setLibrary(true);
    }

    @Override public SharedPreferencesApi get() {
      return module.provideSharedPreferencesApi();
    }
  }

  public static final class ProvideMainThreadBusProvidesAdapter extends ProvidesBinding<MainThreadBus> implements Provider<MainThreadBus> {
    private final ApplicationModule module;

    public ProvideMainThreadBusProvidesAdapter(ApplicationModule module) {
      super("so.nian.android.component.MainThreadBus", true, "so.nian.inject.ApplicationModule", "provideMainThreadBus");
      this.module = module;
      setLibrary(true);
    }

    @Override public MainThreadBus get() {
      return module.provideMainThreadBus();
    }
  }

  /**
   * Builds nothing of its own: get hands back the RestRepository instance the linker supplies, so
   * callers asking for Repository receive that implementation.
   */
  public static final class ProvideDataRepositoryProvidesAdapter extends ProvidesBinding<Repository> implements Provider<Repository> {
    private final ApplicationModule module;
    private Binding<RestRepository> restRepository;

    public ProvideDataRepositoryProvidesAdapter(ApplicationModule module) {
      super("so.nian.model.Repository", true, "so.nian.inject.ApplicationModule", "provideDataRepository");
      this.module = module;
      setLibrary(true);
    }

    @Override public void attach(Linker linker) {
      // The RestRepository key is only requested here, so a binding for it must exist in the graph
      // when this module links.
      restRepository = (Binding<RestRepository>) linker.requestBinding("so.nian.model.rest.RestRepository", ApplicationModule.class, getClass().getClassLoader());
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(restRepository);
    }

    @Override public Repository get() {
      return module.provideDataRepository(restRepository.get());
    }
  }

  /**
   * The ForApplication qualifier keeps this Context key apart from any unqualified Context
   * binding; get returns the Application passed to ApplicationModule.
   */
  public static final class ProvideApplicationContextProvidesAdapter extends ProvidesBinding<Context> implements Provider<Context> {
    private final ApplicationModule module;

    public ProvideApplicationContextProvidesAdapter(ApplicationModule module) {
      super("@so.nian.inject.ForApplication()/android.content.Context", true, "so.nian.inject.ApplicationModule", "provideApplicationContext");
      this.module = module;
      setLibrary(true);
    }

    @Override public Context get() {
      return module.provideApplicationContext();
    }
  }
}
