/*
 * Builds the home screen and opens the section whose menu id matches by calling the screen's own
 * openSectionItem, then starting the intent that call queues; an id missing from municipality 19's
 * sections fails the test.
 */
package mobi.ixtevan.baladiyatibase.activity;

import android.app.Activity;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import mobi.ixtevan.baladiyatibase.model.Menu;
import mobi.ixtevan.baladiyatibase.utils.LanguageHelper.PreferenceStore;
import mobi.ixtevan.baladiyetzoukmosbeh.StandInApp;
import mobi.ixtevan.baladiyetzoukmosbeh.activity.MainActivity;

import static org.robolectric.Shadows.shadowOf;

/** Opens a home-grid section the way a tap on its cell does, from the home screen's own menu. */
final class Sections {
    static <T extends Activity> T open(int menuId) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        StandInApp.settle();
        // Drops what the home screen started by itself so the next intent taken is the section's.
        while (StandInApp.nextStarted() != null) { }
        for (Menu menu : PreferenceStore.getSections(RuntimeEnvironment.getApplication(), 19))
            if (menu.getId() == menuId) {
                main.openSectionItem(menu);
                T screen = StandInApp.open(StandInApp.nextStarted());
                StandInApp.settle(); // the home screen's own requests run first on the same queue
                // Drains the for-result starts the section made while opening.
                while (shadowOf(screen).getNextStartedActivityForResult() != null) { }
                return screen;
            }
        throw new AssertionError("no section " + menuId);
    }
}
