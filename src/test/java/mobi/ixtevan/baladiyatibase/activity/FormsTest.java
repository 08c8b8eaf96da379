/*
 * Robolectric tests that drive the services section (section 102) and its forms by tapping real
 * views, then check the intents started, the dialogs shown and the JSON that StandInApp.get
 * returns for "dev/applications" and "dev/uploads". openItem taps a list row and opens the screen
 * that tap started. fields and value reach a form's answer view by row position, tapAction presses
 * an action by its visible title, and fillMandatory answers the rows a submission needs. The row
 * positions are fixed: 0 name, 1 number, 4 free text, 5 inline choice, 6 server choice, 7 date, 8
 * year, 9 photo and 12 a formatted amount. Dialogs are read as "the latest shown", so each one
 * must be fetched right after the click that opens it.
 */
package mobi.ixtevan.baladiyatibase.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;

import mobi.ixtevan.baladiyatibase.R;
import mobi.ixtevan.baladiyatibase.model.Menu;
import mobi.ixtevan.baladiyatibase.model.Notification;
import mobi.ixtevan.baladiyetzoukmosbeh.StandInApp;
import mobi.ixtevan.baladiyetzoukmosbeh.activity.InboxActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class)
public class FormsTest {

    /**
     * Runs everything queued on the main looper, so that work a dialog click leaves queued has run
     * before the next assertion reads the views.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Every menu screen keeps its rows under R.id.list; findViewById gives null on a screen
     * without one.
     */
    private static ListView serviceList(BaseMenuActivity screen) {
        return screen.findViewById(R.id.list);
    }

    /** Opens the services list and taps its row at position. */
    private static BaseMenuActivity openItem(int position) {
        BaseMenuActivity list = Sections.open(102);
        ListView rows = serviceList(list);
        // getView with a null convertView builds a fresh row, and performClick fires that row's
        // own click handler instead of going through the ListView's item click.
        rows.getAdapter().getView(position, null, rows).performClick();
        StandInApp.settle();
        return StandInApp.open(StandInApp.nextStarted());
    }

    private static ViewGroup fields(BaseMenuActivity form) {
        return form.findViewById(R.id.fieldsLayout);
    }

    private static TextView value(BaseMenuActivity form, int row) {
        // The row index is the child index in fieldsLayout, so adding or removing a field shifts
        // every later row; text fields answer in an EditText, and picker fields in a TextView that
        // opens its picker when clicked.
        return fields(form).getChildAt(row).findViewById(R.id.valueText);
    }

    private static void tapAction(BaseMenuActivity form, String title) {
        ViewGroup actions = form.findViewById(R.id.actionsLayout);
        for (int i = 0; i < actions.getChildCount(); i++) {
            TextView text = actions.getChildAt(i).findViewById(R.id.item_action_text);
            // contentEquals compares the character content, so styled text still matches; rows
            // without an item_action_text view are skipped.
            if (text != null && title.contentEquals(text.getText())) {
                actions.getChildAt(i).performClick();
                StandInApp.settle();
                return;
            }
        }
        // Reached only when no action row carries the title, so a renamed action stops the test
        // here rather than at a later assertion.
        throw new AssertionError("no action " + title);
    }

    /**
     * Answers just the rows that must be filled for "إرسال" to go through; sending without them
     * gives the missing_fields toast (see the actions test).
     */
    private static void fillMandatory(BaseMenuActivity form) {
        ((EditText) value(form, 0)).setText("Test User");
        ((EditText) value(form, 1)).setText("1234");
        // Position 1 picks the second of the inline dialog's three options, the same choice that
        // formShowsEveryFieldAndTakesAnswers shows as "تجاري".
        value(form, 5).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getListView().performItemClick(null, 1, 1);
        idle();
        value(form, 7).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // updateDate takes a zero-based month; the date must lie between the picker's minimum and
        // maximum, which come from the field's conditions.
        date.getDatePicker().updateDate(2025, 2, 14);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void listSectionShowsTitlePagesAndOpensByItem() {
        BaseMenuActivity list = Sections.open(102);
        assertEquals("الخدمات والمعاملات", ((TextView) list.findViewById(R.id.page_title)).getText().toString());
        ListView rows = serviceList(list);
        // pages hold two forms: drawing the last row of page 1 has loaded page 2
        assertEquals(4, ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter().getCount());
        assertEquals("رخصة بناء", ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.title)).getText().toString());

        // Row 1 is a service item: it starts a screen whose original_menu has the content type
        // "service" and shows a description view.
        rows.getAdapter().getView(1, null, rows).performClick();
        StandInApp.settle();
        Intent service = StandInApp.nextStarted();
        assertEquals("service", ((Menu) service.getSerializableExtra("original_menu")).getContentType());
        BaseMenuActivity description = StandInApp.open(service);
        assertTrue(description.findViewById(R.id.fragment_form_description_description) != null);
    }

    @Test
    public void serviceAndFormMenusOpenForAServiceItemAndWithoutAnItem() {
        BaseMenuActivity list = Sections.open(102);
        ListView rows = serviceList(list);
        rows.getAdapter().getView(1, null, rows).performClick();
        StandInApp.settle();
        Intent service = StandInApp.nextStarted();
        // Copies the started intent and adds base_object_type "service", so the same menu opens as
        // a service and shows that item's description text.
        BaseMenuActivity asService = StandInApp.open(new Intent(service).putExtra("base_object_type", "service"));
        assertEquals("إفادة بأنك تسكن في البلدة. أحضر الهوية عند الاستلام.",
                ((TextView) asService.findViewById(R.id.fragment_form_description_description)).getText().toString());
        // a home section of this content type sends the menu alone
        BaseMenuActivity alone = StandInApp.open(new Intent(list, BaseMenuActivity.class).putExtra("original_menu", service.getSerializableExtra("original_menu")));
        // Opened with the menu alone, the description screen has exactly one button in
        // buttonsLayout.
        assertEquals(1, ((ViewGroup) alone.findViewById(R.id.buttonsLayout)).getChildCount());

        rows.getAdapter().getView(0, null, rows).performClick();
        StandInApp.settle();
        // Row 0's menu opened without an item still builds all thirteen field rows, the same count
        // as when the row is tapped.
        BaseMenuActivity form = StandInApp.open(new Intent(list, BaseMenuActivity.class).putExtra("original_menu", StandInApp.nextStarted().getSerializableExtra("original_menu")));
        assertEquals(13, fields(form).getChildCount());
    }

    @Test
    public void itemWithListMenuOpensSubMenu() {
        // Row 3 is a menu of content type "list", so tapping it opens another list screen, which
        // holds a single row.
        BaseMenuActivity sub = openItem(3);
        assertEquals("list", ((Menu) sub.getIntent().getSerializableExtra("original_menu")).getContentType());
        ListView rows = serviceList(sub);
        assertEquals(1, ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter().getCount());
        assertEquals("تصريح وقوف للمقيمين", ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void itemOfListWithoutItemApiOpensDetail() {
        // The sub-list's only row starts ItemDetailActivity, which shows that row's title and
        // description.
        ListView rows = serviceList(openItem(3));
        rows.getAdapter().getView(0, null, rows).performClick();
        ItemDetailActivity detail = StandInApp.open(StandInApp.nextStarted());
        assertEquals("تصريح وقوف للمقيمين", ((TextView) detail.findViewById(R.id.item_detail_title)).getText().toString());
        assertEquals("سيارة واحدة لكل منزل، تُطلب من مكتب البلدية.", ((TextView) detail.findViewById(R.id.item_detail_description)).getText().toString());
    }

    @Test
    public void formShowsEveryFieldAndTakesAnswers() {
        BaseMenuActivity form = openItem(0);
        assertEquals(13, fields(form).getChildCount());
        ((EditText) value(form, 0)).setText("Test User");
        ((EditText) value(form, 4)).setText("Two floors");

        value(form, 5).performClick(); // inline dropdown
        AlertDialog inline = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(3, inline.getListView().getAdapter().getCount());
        // The inline choice shows its label in the row, while the submission sends its key: the
        // same pick appears here as "تجاري" and reaches the server as
        // "building_type":"commercial".
        inline.getListView().performItemClick(null, 1, 1);
        idle();
        assertEquals("تجاري", value(form, 5).getText().toString());

        value(form, 6).performClick(); // options from the server: the drop-down screen
        // The server-option field starts DropDownActivity for a result instead of showing a
        // dialog.
        Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
        DropDownActivity dropDown = StandInApp.open(pick);
        ListView options = dropDown.findViewById(R.id.drop_down_list);
        assertEquals(3, options.getAdapter().getCount());
        options.performItemClick(null, 1, 1);
        // Picking an option finishes the drop-down screen at once; receiveResult then hands its
        // result intent back to the form, as onActivityResult would.
        assertTrue(dropDown.isFinishing());
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, shadowOf(dropDown).getResultIntent());
        assertEquals("الساحل", value(form, 6).getText().toString());

        value(form, 7).performClick(); // date within the field's conditions
        DatePicker date = ((DatePickerDialog) ShadowDialog.getLatestDialog()).getDatePicker();
        // The exact millisecond bounds are the field's date conditions as the form data sends
        // them.
        assertEquals(1704067200000L, date.getMinDate());
        assertEquals(1893456000000L, date.getMaxDate());

        value(form, 8).performClick(); // year within the field's conditions
        idle();
        AlertDialog yearDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        NumberPicker year = yearDialog.findViewById(R.id.picker_year);
        assertEquals(1950, year.getMinValue());
        assertEquals(2030, year.getMaxValue());
        year.setValue(1999);
        yearDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The year may be drawn in Western or Arabic-Indic digits depending on the formatting
        // locale, so either is accepted; the message argument shows the actual text on failure.
        assertTrue(value(form, 8).getText().toString(), value(form, 8).getText().toString().contains("1999") || value(form, 8).getText().toString().contains("١٩٩٩"));

        // Row 12 shows an amount grouped with a separator and written in Arabic-Indic digits.
        assertTrue(value(form, 12).getText().toString(), value(form, 12).getText().toString().startsWith("٢٥٠,٠٠٠"));
    }

    @Test
    public void actionsRefuseMissingAnswersThenReviewPrintAndApply() throws Exception {
        // The taps run in order on one form: the first send, with nothing filled in, is refused
        // and the form stays open; then review, print and the final send follow on the filled
        // form.
        BaseMenuActivity form = openItem(0);
        tapAction(form, "إرسال");
        assertEquals(form.getString(R.string.missing_fields), ShadowToast.getTextOfLatestToast());
        assertTrue(!form.isFinishing());
        fillMandatory(form);
        ((EditText) value(form, 4)).setText("طابقان"); // sent as UTF-8 read as Latin-1, like every answer

        tapAction(form, "مراجعة"); // form_init: the next menu
        // Review starts another BaseMenuActivity on the next menu, of content type "form", without
        // closing this one.
        Intent review = StandInApp.nextStarted();
        assertEquals(BaseMenuActivity.class.getName(), review.getComponent().getClassName());
        assertEquals("form", ((Menu) review.getSerializableExtra("original_menu")).getContentType());

        tapAction(form, "طباعة"); // form_print: the returned page
        Intent print = StandInApp.nextStarted();
        assertEquals(WebViewActivity.class.getName(), print.getComponent().getClassName());
        // Print starts WebViewActivity on a print/ page under the server's base URL.
        assertTrue(print.getStringExtra("url").startsWith(StandInApp.server.getBaseUrl() + "print/"));
        // Fetches the print page by its path relative to the base URL and checks that it holds the
        // Arabic answer.
        assertTrue(StandInApp.get(print.getStringExtra("url").substring(StandInApp.server.getBaseUrl().length())).contains("طابقان"));

        tapAction(form, "إرسال"); // form_apply: sent and closed
        assertTrue(form.isFinishing());
        // The server's stored applications, read back as JSON text, must hold the plain answers
        // and the inline choice's key.
        String applications = StandInApp.get("dev/applications");
        assertTrue(applications, applications.contains("\"applicant_name\":\"Test User\"") && applications.contains("\"building_type\":\"commercial\"")
                && applications.contains("طابقان"));
    }

    @Test
    public void fileFieldUploadsPhotoAndSendsItsPath() throws Exception {
        BaseMenuActivity form = openItem(0);
        // The positive button of the photo dialog starts a camera capture.
        Intent capture = choosePhoto(form, DialogInterface.BUTTON_POSITIVE);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The test takes the last file listFiles returns from the app-private "media" folder as
        // the capture target and writes the JPEG bytes from FeedbackTest.jpeg into it, as a camera
        // would.
        File[] files = form.getDir("media", Activity.MODE_PRIVATE).listFiles();
        try (FileOutputStream out = new FileOutputStream(files[files.length - 1])) {
            out.write(FeedbackTest.jpeg());
        }
        // RESULT_OK with no data intent, as a camera that wrote straight to the given output would
        // return; settle lets the upload finish before the form is sent.
        shadowOf(form).receiveResult(capture, Activity.RESULT_OK, null);
        StandInApp.settle();
        fillMandatory(form);
        tapAction(form, "إرسال");
        String applications = StandInApp.get("dev/applications");
        // The photo field is sent as the uploaded file's URL under uploads/img-, not as a local
        // path.
        assertTrue(applications, applications.contains("\"plan_image\":\"" + StandInApp.server.getBaseUrl() + "uploads/img-"));
    }

    @Test
    public void menuScreenWithoutMenuOpensAndEditToggleReportsItsState() throws Exception {
        // Built without extras, so the screen has no menu and its page title stays empty.
        BaseMenuActivity bare = Robolectric.buildActivity(BaseMenuActivity.class).setup().get();
        assertEquals("", ((TextView) bare.findViewById(R.id.page_title)).getText().toString());

        // A menu of content type "accounts" with one "myaccounts" submenu, built from JSON.
        Menu accounts = new Menu(new mobi.ixtevan.http.json.SafeJsonObject("{\"content_type\":\"accounts\",\"submenu\":[{\"content_type\":\"myaccounts\"}]}"));
        BaseMenuActivity menu = Robolectric.buildActivity(BaseMenuActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BaseMenuActivity.class).putExtra("original_menu", accounts)).setup().get();
        final StringBuilder reported = new StringBuilder();
        // Records each state the header toggle reports, so two clicks give "true,false,".
        menu.setToggleListener(new BaseMenuActivity.ToggleListener() {
            @Override
            public void onToggled(boolean editing) {
                reported.append(editing).append(',');
            }
        });
        ViewGroup header = menu.findViewById(R.id.header_actions_layout);
        header.performClick();
        // The header label reads "done" while editing and "edit" otherwise.
        assertEquals(menu.getString(R.string.done), ((TextView) header.getChildAt(0)).getText().toString());
        header.performClick();
        assertEquals(menu.getString(R.string.edit), ((TextView) header.getChildAt(0)).getText().toString());
        assertEquals("true,false,", reported.toString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // where a file that is no image decodes to nothing
    public void pickedFileThatIsNoImageUploadsNothing() throws Exception {
        BaseMenuActivity form = openItem(0);
        // The neutral button of the photo dialog starts a file pick rather than a camera capture.
        Intent pick = choosePhoto(form, DialogInterface.BUTTON_NEUTRAL);
        Uri picked = Uri.parse("content://files.example/notes/3");
        // The content resolver returns plain text for the picked URI, so decoding it as a bitmap
        // gives nothing.
        shadowOf(form.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream("not an image".getBytes()));
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        StandInApp.settle();
        // "{}" from dev/uploads means no upload reached the server.
        assertEquals("{}", StandInApp.get("dev/uploads"));
    }

    /** Taps the form's photo field, answers its dialog with a button and hands back the intent it starts. */
    private static Intent choosePhoto(BaseMenuActivity form, int button) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Child 9 is the photo field; the button the caller passes picks the source in its dialog.
        fields(form).getChildAt(9).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(button).performClick();
        idle();
        return shadowOf(form).getNextStartedActivityForResult().intent;
    }

    /**
     * Expects three tracked documents, with at least one showing the "ready" status and one
     * "pending"; the joined statuses become the failure message.
     */
    private static void assertApplications(TrackFormsActivity screen) {
        ListView documents = screen.findViewById(R.id.documents);
        assertEquals(3, documents.getAdapter().getCount());
        String statuses = "";
        for (int i = 0; i < 3; i++)
            statuses += ((TextView) documents.getAdapter().getView(i, null, documents).findViewById(R.id.status)).getText() + ",";
        assertTrue(statuses, statuses.contains(screen.getString(R.string.ready)) && statuses.contains(screen.getString(R.string.pending)));
    }

    @Test
    public void trackedFormsFromSectionAndFromInbox() {
        // Signs in first, then opens the tracked forms from section 105 and again from an inbox
        // message.
        StandInApp.signIn();
        assertApplications(Sections.<TrackFormsActivity>open(105));
        InboxActivity inbox = Robolectric.buildActivity(InboxActivity.class).setup().get();
        StandInApp.settle();
        ListView messages = inbox.findViewById(R.id.inboxListView);
        int i = 0;
        while (!"2".equals(((Notification) messages.getAdapter().getItem(i)).type)) i++; // a form's message
        messages.performItemClick(null, i, i);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        TrackFormsActivity screen = StandInApp.open(StandInApp.nextStarted());
        StandInApp.settle();
        assertApplications(screen);
    }
}
