package so.nian.test;

import butterknife.internal.DebouncingOnClickListener;

import android.os.Looper;

import com.facebook.soloader.SoLoader;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.Sandbox;
import org.robolectric.shadow.api.Shadow;

import so.nian.inject.application.AppContext;
import so.nian.server.NianServer;

/**
 * Robolectric as the app's host, with the replacement server: the server runs once for the whole
 * test run, and the app's hosts and the UpYun stand-in point at it. Before each test's
 * Application is created, the runner gives SoLoader what the JVM lacks (no native library
 * folder), so that Fresco starts, and it clears the process-wide bus that a device would have
 * fresh in a new process, so that every test's Application builds its own graph. It also
 * re-enables ButterKnife's click debounce, a process-wide flag that a tap clears until the main
 * looper runs next, so that a test that ended right after a tap leaves the next one's taps
 * working. After each test it lets the work the test left running (a request on its way back to
 * the main thread) finish in that test's app, as the process would go on running it, instead of
 * in the next test's set-up.
 */
public class NianTestRunner extends RobolectricTestRunner {

    static {
        String url = NianServer.start(0).url();
        System.setProperty("nian.server", url);
        System.setProperty("upyun.api", url);
    }

    public NianTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    private Sandbox sandbox;

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        this.sandbox = sandbox;
        sandbox.bootstrappedClass(SoLoader.class).getMethod("setInTestMode").invoke(null);
        sandbox.bootstrappedClass(AppContext.class).getField("bus").set(null, null);
        Field debounce = sandbox.bootstrappedClass(DebouncingOnClickListener.class).getDeclaredField("enabled");
        debounce.setAccessible(true);
        debounce.set(null, true);
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }

    @Override
    protected void afterTest(FrameworkMethod method, Method bootstrappedMethod) {
        try {
            Thread.sleep(300);
            Object mainLooper = sandbox.bootstrappedClass(Looper.class).getMethod("getMainLooper").invoke(null);
            Object shadow = sandbox.bootstrappedClass(Shadow.class).getMethod("extract", Object.class).invoke(null, mainLooper);
            shadow.getClass().getMethod("idle").invoke(shadow);
        } catch (Exception leftOver) {
            // what the finished test left running is no part of its result
        }
        super.afterTest(method, bootstrappedMethod);
    }
}
