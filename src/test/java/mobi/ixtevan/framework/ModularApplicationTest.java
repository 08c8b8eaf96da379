/*
 * Checks TestApp's module wiring. Modules are attached in registration order before initialize
 * runs, a module is found by the id it was registered under, and every activity lifecycle step
 * reaches the modules in that same order. The second test writes a migrations.json into a
 * temporary zip and hands it to the app as its assets. It then checks that runMigrations moves the
 * stored session and device id from the old host to the new one.
 */
package mobi.ixtevan.framework;

import android.content.res.AssetManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class ModularApplicationTest {

    @Test
    public void modulesAreCreatedInOrderAndFollowTheActivity() {
        // These events were logged while Robolectric created the application, before this test
        // started; the TestApp constructor emptied the list first.
        assertEquals(Arrays.asList("attach FirstModule", "attach SecondModule", "initialize"), TestApp.events);
        assertTrue(Framework.getModule(ResourceIds.ViewIds.feature_googleanalytics) instanceof TestApp.SecondModule);

        // Cleared so the next check sees only lifecycle events.
        TestApp.events.clear();
        Robolectric.buildActivity(TestActivity.class).setup().pause().stop().destroy();
        // At each step FirstModule comes before SecondModule, as in registerModules.
        assertEquals(Arrays.asList(
                "FirstModule created", "SecondModule created", "FirstModule started", "SecondModule started",
                "FirstModule resumed", "SecondModule resumed", "FirstModule paused", "SecondModule paused",
                "FirstModule stopped", "SecondModule stopped", "FirstModule destroyed", "SecondModule destroyed"),
                TestApp.events);
    }

    @Test
    public void migrationsMoveSessionAndDeviceIdToTheNewHost() throws Exception {
        SessionStore.putSession("old.example", "session-1");
        DeviceInfo.setDeviceIdFor("old.example", "device-1");

        File apk = File.createTempFile("migrations", ".zip");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            // Entries under assets/ in a zip added as an asset path are served as assets, so this
            // entry is read as migrations.json.
            zip.putNextEntry(new ZipEntry("assets/migrations.json"));
            zip.write(("{\"1\": {\"url_from\": \"https://old.example/api/\", \"url_to\": \"https://new.example/api/\"}}")
                    .getBytes(StandardCharsets.UTF_8));
        }
        TestApp app = (TestApp) RuntimeEnvironment.getApplication();
        // Once this field is set, getAssets returns it, so runMigrations reads the zip and not the
        // packaged assets.
        app.assets = AssetManager.class.newInstance();
        app.assets.addAssetPath(apk.getPath());
        app.runMigrations();
        // The file is needed only while runMigrations reads it.
        Files.delete(apk.toPath());

        assertEquals("session-1", SessionStore.getSession("new.example"));
        assertEquals("device-1", DeviceInfo.getDeviceIdFor("new.example"));
    }
}
