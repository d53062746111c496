/*
 * Application subclass that prepares process-wide objects before any component runs.
 * attachBaseContext installs MultiDex first. onCreate then initializes TransformationSet and,
 * while the static bus is still null, creates the MainThreadBus, initializes Fresco and builds the
 * Dagger ApplicationComponent from an ApplicationModule over this instance. Other code reaches the
 * bus, the component and the auth key through static or instance getters on this class.
 */
package so.nian.inject.application;

import android.content.Context;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import com.facebook.drawee.backends.pipeline.Fresco;

import java.util.HashMap;

import so.nian.android.component.MainThreadBus;
import so.nian.android.model.AuthKey;
import so.nian.android.model.TransformationSet;
import so.nian.util.MyLogger;

public class AppContext extends MultiDexApplication {

    public static final MyLogger log = MyLogger.yLog();

    public static MainThreadBus bus;
    private ApplicationComponent applicationComponent;
    /**
     * Values that QuerySuccessReceiver adds up when it is told to.
     */
    private final HashMap<String, String> map = new HashMap<>();
    private static AuthKey authKey;

    @Override
    public void onCreate() {
        super.onCreate();
        // Any exception during setup is printed and rethrown, so the process fails at startup
        // rather than running with a null applicationComponent.
        try {
            TransformationSet.INSTANCE.init(this);

            // bus is static, so this block runs once per process, and its non-null value marks
            // that setup has happened.
            if (bus == null) {
                bus = new MainThreadBus();

                Fresco.initialize(this);

                applicationComponent = DaggerApplicationComponent.builder()
                        .applicationModule(new ApplicationModule(this))
                        .build();

            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    /**
     * Works from any Context of this app, since its application context is this class; for any
     * other object the cast throws ClassCastException.
     */
    public static AppContext get(Context context) {
        return (AppContext) context.getApplicationContext();
    }

    public HashMap<String, String> getMap() {
        return map;
    }

    /**
     * Null until onCreate has built the component.
     */
    public ApplicationComponent getAppComponent() {
        return applicationComponent;
    }

    public static MainThreadBus bus(Context context) {
        return bus;
    }

    public static AuthKey getAuthKey() {
        return authKey;
    }

    /**
     * The key is held only in this static field, so it lasts for the life of the process and is
     * shared by all callers.
     */
    public static void setAuthKey(AuthKey auth) {
        authKey = auth;
    }
}
