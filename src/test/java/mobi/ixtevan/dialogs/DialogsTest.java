/*
 * Exercises the dialog helpers with a Robolectric TestActivity as host. The loading overlay keeps
 * a count, so each showLoadingOverlay call needs its own hide before the view goes back to GONE.
 * AppAlertDialog is checked through its own title, message and button views, and pressing a button
 * both reports the button constant to the listener and dismisses the dialog. The confirm and list
 * fragments are shown through their builders and answered through the platform AlertDialog they
 * produce. They report to the host activity's callbacks with the request code given to the
 * builder, which the test reads back from TestActivity.answers.
 */
package mobi.ixtevan.dialogs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mobi.ixtevan.framework.Framework;
import mobi.ixtevan.framework.ResourceIds;
import mobi.ixtevan.framework.TestActivity;
import mobi.ixtevan.framework.TestApp;
import mobi.ixtevan.framework.feature.loadingoverlay.LoadingOverlayFeature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class DialogsTest {

    @Test
    public void loadingOverlayShowsUntilEveryShowIsHidden() {
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        View overlay = ((LoadingOverlayFeature) Framework.getModule(ResourceIds.ViewIds.feature_overlay_loader))
                .getOverlayView(activity);
        // The overlay starts hidden, before any show.
        assertEquals(View.GONE, overlay.getVisibility());
        // Two shows and then two hides move the count through 2, 1 and 0, and the view returns to
        // GONE only at 0.
        activity.showLoadingOverlay();
        activity.showLoadingOverlay();
        assertEquals(View.VISIBLE, overlay.getVisibility());
        activity.hideLoadingOverlay();
        assertEquals(View.VISIBLE, overlay.getVisibility());
        activity.hideLoadingOverlay();
        assertEquals(View.GONE, overlay.getVisibility());
    }

    @Test
    public void alertDialogShowsItsTextsAndReportsTheButton() {
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        final List<Integer> clicked = new ArrayList<>();
        AppAlertDialog dialog = new AppAlertDialog.Builder(activity).create();
        dialog.setTitle("Server error");
        dialog.setMessage("Try again later");
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                clicked.add(which);
            }
        });
        dialog.show();

        assertEquals("Server error", text(dialog.findViewById(ResourceIds.ViewIds.alert_dialog_title)));
        assertNull(dialog.findViewById(android.support.v7.appcompat.R.id.title)); // no window title: the title shows once
        assertEquals("Try again later", text(dialog.findViewById(ResourceIds.ViewIds.alert_dialog_message)));
        assertEquals("OK", text(dialog.findViewById(ResourceIds.ViewIds.alert_dialog_positive_txt)));
        // No negative button was set, so its view stays in the layout but hidden.
        assertEquals(View.GONE, dialog.findViewById(ResourceIds.ViewIds.alert_dialog_negative).getVisibility());
        // Clicking the dialog's own button view, not a platform button, must still call the
        // listener with BUTTON_POSITIVE and close the dialog.
        dialog.findViewById(ResourceIds.ViewIds.alert_dialog_positive).performClick();
        assertEquals(Arrays.asList(DialogInterface.BUTTON_POSITIVE), clicked);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void confirmAndListDialogsReportTheChoiceToTheActivity() {
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        // The 7 is the request code that comes back as "positive 7".
        ConfirmDialogFragment.ConfirmBuilder confirm = new ConfirmDialogFragment.ConfirmBuilder(true, 7);
        confirm.setNegativeText("No");
        confirm.setTitle("Logout");
        confirm.setMessage("Are you sure?");
        confirm.setPositiveText("Yes");
        confirm.show(activity.getSupportFragmentManager());
        // Showing commits a fragment transaction, so the main looper is drained before the dialog
        // exists.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Logout", shadowOf(shown).getTitle().toString());
        assertEquals("Are you sure?", shadowOf(shown).getMessage().toString());
        shown.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Draining again lets the click's callback and the dismissal run before the next dialog is
        // shown, so getLatestAlertDialog later returns the list dialog.
        shadowOf(Looper.getMainLooper()).idle();

        ListDialogFragment.ListBuilder list = new ListDialogFragment.ListBuilder(true, 3);
        list.setItems(new ArrayList<>(Arrays.asList("English", "Français", "عربي")));
        list.show(activity.getSupportFragmentManager());
        shadowOf(Looper.getMainLooper()).idle();
        ListView items = (ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.list);
        assertEquals("Français", items.getAdapter().getItem(1));
        // Clicking position 1 with request code 3 yields "item 1 3".
        shadowOf(items).performItemClick(1);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("positive 7", "item 1 3"), activity.answers);
        // Both fragments must have removed themselves after answering.
        assertTrue(activity.getSupportFragmentManager().getFragments().isEmpty());
    }

    /**
     * Throws ClassCastException if the view is not a TextView, and NullPointerException if the id
     * was not found.
     */
    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
