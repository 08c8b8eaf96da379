/*
 * Round-trips a string and a HashMap through the two FileStore kinds on temporary files, then
 * checks that a value put into SessionManager reads back.
 */
package mobi.ixtevan.serial;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.HashMap;

import mobi.ixtevan.framework.TestApp;
import mobi.ixtevan.session.DeviceIdProvider;
import mobi.ixtevan.session.SessionManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class FileStoreTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void storesWriteAndReadBackAValue() throws Exception {
        // TemporaryFolder gives a new empty file and deletes it after the test.
        File text = folder.newFile();
        FileStore strings = StringFileStore.create();
        // A non-ASCII value checks that characters survive the write and read encoding.
        assertTrue(strings.write(text, "بلدية"));
        assertEquals("بلدية", strings.read(text));

        HashMap<String, Integer> votes = new HashMap<>();
        votes.put("poll-1", 3);
        File object = folder.newFile();
        assertTrue(SerializableFileStore.create().write(object, votes));
        // A second create() instance does the read, so the value must come from the file; HashMap
        // equality compares entries, so the deserialized copy matches.
        assertEquals(votes, SerializableFileStore.create().read(object));

        // The app keeps its session objects through the same store.
        assertTrue(SessionManager.getInstance().put("landing_title", "Home"));
        assertEquals("Home", SessionManager.getInstance().get("landing_title", DeviceIdProvider.getDeviceId()));
    }
}
