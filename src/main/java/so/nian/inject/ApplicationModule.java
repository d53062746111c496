package so.nian.inject;

import android.app.Application;
import android.content.Context;

import com.squareup.sqlbrite.BriteDatabase;
import com.squareup.sqlbrite.SqlBrite;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

import rx.schedulers.Schedulers;

import so.nian.android.component.MainThreadBus;
import so.nian.model.Repository;
import so.nian.model.db.FloatPetDbOpenHelper;
import so.nian.model.local.SharedPreferencesApi;
import so.nian.model.rest.RestRepository;

/**
 * Provide application-level dependencies. Mainly singleton object that can be injected from
 * anywhere in the app.
 */
@Module(
        library = true
)
public class ApplicationModule {
    private final Application app;

    public ApplicationModule(Application app) {
        this.app = app;
    }

    @Provides @Singleton @ForApplication Context provideApplicationContext() {
        return app;
    }

    /**
     * Callers depend on the Repository interface; swapping the implementation only requires
     * changing this parameter type.
     */
    @Provides @Singleton Repository provideDataRepository(RestRepository restRepository) {
        return restRepository;
    }

    @Provides @Singleton public MainThreadBus provideMainThreadBus() {
        return new MainThreadBus();
    }

    @Provides @Singleton public SharedPreferencesApi provideSharedPreferencesApi() {
        // Built on the Application, not an Activity, so the singleton cannot hold an Activity
        // alive.
        return new SharedPreferencesApi(app);
    }

    //-----------------------------------数据库-----------------------------------

    @Provides @Singleton FloatPetDbOpenHelper provideFloatPetDbOpenHelper() {
        return new FloatPetDbOpenHelper(app);
    }

    @Provides @Singleton SqlBrite provideSqlBrite() {
        return SqlBrite.create();
    }

    /**
     * The "floatpet" qualifier must match exactly at every injection site, or the binding key
     * differs and lookup fails.
     */
    @Provides @Singleton @ForTyped("floatpet")
    BriteDatabase provideBriteDatabase(SqlBrite sqlBrite, FloatPetDbOpenHelper helper) {
        // Wraps the singleton helper, so all queries share one database connection and change
        // notifications; queries run on the io scheduler.
        return sqlBrite.wrapDatabaseHelper(helper, Schedulers.io());
    }
}
