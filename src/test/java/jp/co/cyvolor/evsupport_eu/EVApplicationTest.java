/*
 * Checks that Robolectric's application is the manifest's EVApplication and that creating it boots
 * EVService with the production server and EVResource with its mapping from names such as
 * "langs.json" and "Layout.FilterActivity" to generated R ids.
 */
package jp.co.cyvolor.evsupport_eu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.cyvolor.evsupport_eu.models.EVResource;
import jp.co.cyvolor.evsupport_eu.models.EVService;

@RunWith(RobolectricTestRunner.class)
public class EVApplicationTest {

    @After
    public void tearDown() {
        ProcessReset.singletons();
    }

    @Test
    public void manifestApplicationBootsServiceAndResources() {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric instantiates the application class named in the manifest.
        assertTrue(app instanceof EVApplication);
        assertNotNull(EVService.getInstance());
        assertEquals("https://api.production.example", EVService.getInstance().getServer());
        assertEquals(R.raw.langs, EVResource.getInstance().getResourceId("langs.json"));
        assertEquals(R.layout.activity_filter, EVResource.getInstance().getResourceId("Layout.FilterActivity"));
    }
}
