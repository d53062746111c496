/*
 * Checks, under the project's test runner, that the started application exposes a component
 * holding this application and a repository, plus an event bus and an initialized Fresco image
 * pipeline.
 */
package so.nian.test;

import com.facebook.drawee.backends.pipeline.Fresco;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import so.nian.inject.application.AppContext;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(NianTestRunner.class)
public class AppContextTest {

    @Test
    public void applicationStartsWithGraphBusAndImagePipeline() {
        AppContext app = (AppContext) RuntimeEnvironment.getApplication();

        assertNotNull(app.getAppComponent());
        // Identity, not equality: the component must hold this very application instance.
        assertTrue(app.getAppComponent().getApplication() == app);
        assertNotNull(app.getAppComponent().getRepository());
        assertNotNull(AppContext.bus(app));
        assertNotNull(Fresco.getImagePipeline());
    }
}
