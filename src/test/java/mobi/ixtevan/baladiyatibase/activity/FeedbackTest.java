/*
 * Checks the feedback screen, section 104: sending text, attaching a photo from the camera or the
 * gallery, and handling a picture that cannot be read. Camera and storage permissions are granted
 * before each test, so the photo dialog leads straight to a started activity. Photo tests feed in
 * a small real JPEG, then send the form. Through dev/feedback and the uploads URL, they confirm
 * that the server stored the image bytes themselves.
 */
package mobi.ixtevan.baladiyatibase.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import mobi.ixtevan.baladiyatibase.R;
import mobi.ixtevan.baladiyatibase.api.ApiRequests;
import mobi.ixtevan.baladiyetzoukmosbeh.StandInApp;
import mobi.ixtevan.framework.CallbackDispatcher;
import mobi.ixtevan.ui.FFImageView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class)
public class FeedbackTest {
    /**
     * Replaced by a rebuilt activity in the saved-state test, so every helper reads this field
     * afresh.
     */
    private FeedBackActivity screen;

    @Before
    public void openFeedback() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        screen = Sections.open(104);
    }

    static byte[] jpeg() {
        // A blank 64 by 48 bitmap compressed as JPEG at quality 90, so its first two bytes are the
        // JPEG start marker FF D8 that is checked after upload.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /**
     * Fills every field, accepts the terms and sends, then closes the dialog that follows so the
     * screen can finish.
     */
    private void fillAndSend() {
        ((EditText) screen.findViewById(R.id.suggestion_edittext)).setText("Broken street light");
        ((EditText) screen.findViewById(R.id.full_name_edittext)).setText("Test User");
        ((EditText) screen.findViewById(R.id.email_edittext)).setText("test@example.com");
        ((EditText) screen.findViewById(R.id.mobile_edittext)).setText("+96170000001");
        screen.findViewById(R.id.terms_switch).performClick();
        screen.findViewById(R.id.send).performClick();
        StandInApp.settle();
        ShadowDialog.getLatestDialog().dismiss(); // the server's thank-you dialog
        StandInApp.settle();
    }

    private Intent choosePhoto(int button) {
        // Opens the photo dialog and presses one of its buttons: positive for the camera, neutral
        // for the gallery in these tests. If no activity started, the latest toast becomes the
        // failure message.
        screen.findViewById(R.id.upload_image).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        assertNotNull(ShadowToast.getTextOfLatestToast(), started);
        return started.intent;
    }

    private void photoShownAndSent() throws Exception {
        StandInApp.settle();
        // The chosen photo must be on screen before sending; if the drawable is missing, the
        // latest toast is printed.
        assertNotNull(ShadowToast.getTextOfLatestToast(), ((FFImageView) screen.findViewById(R.id.chosen_image)).getDrawable());
        fillAndSend();
        assertTrue(screen.isFinishing());
        String feedback = StandInApp.get("dev/feedback");
        // The uploaded name is cut from image_url, between the uploads/ prefix and the next quote,
        // and then fetched back from the server.
        String prefix = "\"image_url\":\"" + StandInApp.server.getBaseUrl() + "uploads/";
        assertTrue(feedback, feedback.contains(prefix));
        String name = feedback.substring(feedback.indexOf(prefix) + prefix.length()).split("\"")[0];
        try (InputStream image = new URL(StandInApp.server.getBaseUrl() + "uploads/" + name).openStream()) {
            assertEquals(0xFF, image.read()); // the JPEG itself, not its path
            assertEquals(0xD8, image.read());
        }
    }

    @Test
    public void sendsFeedbackAndRefusesEmptyText() throws Exception {
        // Pressing send with empty fields is refused with a toast.
        screen.findViewById(R.id.send).performClick();
        assertEquals(screen.getString(R.string.missing_fields), ShadowToast.getTextOfLatestToast());
        fillAndSend();
        assertTrue(screen.isFinishing());
        // A form without a photo is sent as not anonymous, with an empty image_url.
        String feedback = StandInApp.get("dev/feedback");
        assertTrue(feedback, feedback.contains("Broken street light") && feedback.contains("\"telephone\":\"+96170000001\"")
                && feedback.contains("\"is_anonymous\":0") && feedback.contains("\"image_url\":\"\""));
    }

    @Test
    public void attachesCameraPhoto() throws Exception {
        // The camera intent carries an output URI under the app's own provider authority.
        Intent capture = choosePhoto(DialogInterface.BUTTON_POSITIVE);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("mobi.ixtevan.baladiyetzoukmosbeh.provider", output.getAuthority());
        // The newest file in the private media folder is the capture target, so the JPEG is
        // written there as a camera would write it. The result then comes back with no data.
        File[] files = screen.getDir("media", Activity.MODE_PRIVATE).listFiles();
        try (FileOutputStream out = new FileOutputStream(files[files.length - 1])) {
            out.write(jpeg());
        }
        shadowOf(screen).receiveResult(capture, Activity.RESULT_OK, null);
        photoShownAndSent();
    }

    @Test
    public void cameraPhotoReachesTheScreenRecreatedFromItsSavedState() throws Exception {
        // State is saved after the camera starts, and the activity is rebuilt from that state. The
        // photo must still arrive when the result is delivered to the new instance with request
        // code 113.
        choosePhoto(DialogInterface.BUTTON_POSITIVE);
        Bundle state = new Bundle();
        screen.onSaveInstanceState(state);
        CallbackDispatcher.getInstance().removeActivityCallbacks(screen.imagePicker); // the old process is gone
        screen = Robolectric.buildActivity(FeedBackActivity.class, screen.getIntent()).setup(state).get();
        StandInApp.settle();
        File[] files = screen.getDir("media", Activity.MODE_PRIVATE).listFiles();
        try (FileOutputStream out = new FileOutputStream(files[files.length - 1])) {
            out.write(jpeg());
        }
        shadowOf(screen).callOnActivityResult(113, Activity.RESULT_OK, null);
        photoShownAndSent();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the start command's mode: the photo is decoded there too
    public void attachesGalleryPhoto() throws Exception {
        Intent pick = choosePhoto(DialogInterface.BUTTON_NEUTRAL);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // The gallery answer is a content URI, and the shadow resolver returns the JPEG as its
        // stream.
        Uri picked = Uri.parse("content://gallery.example/photos/7");
        shadowOf(screen.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(jpeg()));
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        photoShownAndSent();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // a real decoder, which answers null for a file that is no picture
    public void unreadablePictureAttachesNothingAndSaysSo() {
        // Bytes that are not a picture leave no drawable, hide the progress bar and show a toast
        // starting with "Error: ".
        Intent pick = choosePhoto(DialogInterface.BUTTON_NEUTRAL);
        Uri picked = Uri.parse("content://gallery.example/files/3");
        shadowOf(screen.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream("not a picture".getBytes()));
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        StandInApp.settle();
        assertEquals(View.GONE, screen.findViewById(R.id.progressBar).getVisibility());
        assertNull(((FFImageView) screen.findViewById(R.id.chosen_image)).getDrawable());
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Error: "));
    }

    @Test
    public void aGalleryPhotoThatCannotBeReadIsReportedAsAnError() {
        Intent pick = choosePhoto(DialogInterface.BUTTON_NEUTRAL);
        // No stream is registered for this URI, so opening it cannot succeed, and an error toast
        // is expected.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery.example/photos/8")));
        StandInApp.settle();
        String toast = ShadowToast.getTextOfLatestToast();
        assertTrue(String.valueOf(toast), toast != null && toast.startsWith("Error: "));
    }

    @Test
    public void privacyLinkOpens() {
        // The terms link opens a view intent on the privacy URL.
        screen.findViewById(R.id.terms).performClick();
        Intent browser = StandInApp.nextStarted();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(ApiRequests.privacyUrl, browser.getDataString());
    }
}
