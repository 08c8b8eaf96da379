/*
 * Exercises the dues section as a signed-in user: applying for an assessment, confirming it with a
 * code, choosing the municipality it goes to, listing requests and paying one. Checks read both
 * the screens and the server's dev/taxes and dev/outbox records, so each test confirms what was
 * actually sent. Results that come back through startActivityForResult are delivered by hand with
 * receiveResult.
 */
package mobi.ixtevan.baladiyatibase.activity;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;

import mobi.ixtevan.baladiyatibase.R;
import mobi.ixtevan.baladiyatibase.model.Assessment;
import mobi.ixtevan.baladiyatibase.widget.CustomTextField;
import mobi.ixtevan.baladiyetzoukmosbeh.StandInApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The dues section (menu 106, private) for the seeded account: requests 801 (payable) and 802 (paid). */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class)
public class DuesTest {

    @Before
    public void signIn() {
        StandInApp.signIn();
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** My requests, opened from the dues screen's header icon. */
    static ListView requests() {
        // The list is measured and laid out by hand at 480 by 4000 pixels because no window does
        // it here, and getChildAt returns only rows that were laid out; the height leaves room for
        // every row.
        Sections.open(106).findViewById(R.id.icon_header).performClick();
        DuesRequestsActivity list = StandInApp.open(StandInApp.nextStarted());
        ListView rows = list.findViewById(R.id.activity_dues_requests_lv);
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 4000);
        return rows;
    }

    @Test
    public void duesScreenAsksWhetherTheUserHasRequests() {
        DuesActivity dues = Sections.open(106);
        // The full-file icon shows that the user already has requests, and tapping it opens the
        // list.
        assertEquals(R.drawable.file_full, shadowOf(((android.widget.ImageView) dues.findViewById(R.id.icon_header)).getDrawable()).getCreatedFromResId());
        dues.findViewById(R.id.icon_header).performClick();
        assertEquals(DuesRequestsActivity.class.getName(), StandInApp.nextStarted().getComponent().getClassName());
    }

    @Test
    public void applySendsTheFormAndTheRightCodeCompletesIt() throws Exception {
        DuesActivity dues = Sections.open(106);
        type(dues, R.id.owner_name, "Test User");
        type(dues, R.id.owner_number, "A-2002");
        type(dues, R.id.estate_number, "42");
        type(dues, R.id.section_number, "3");
        // Block number and phone are still empty, so submit is refused with a toast.
        dues.findViewById(R.id.submit).performClick();
        assertEquals(dues.getString(R.string.missing_fields), ShadowToast.getTextOfLatestToast());

        type(dues, R.id.block_number, "9");
        type(dues, R.id.editText_phone, "+96170000009");
        dues.findViewById(R.id.submit).performClick();
        StandInApp.settle();
        // The form opens code verification for a result, with type 2, and the newest dev/taxes
        // entry carries the typed property, owner code and block.
        Intent otp = shadowOf(dues).getNextStartedActivityForResult().intent;
        assertEquals(VerifyOtpActivity.class.getName(), otp.getComponent().getClassName());
        assertEquals(2, otp.getIntExtra("type", 0));
        JSONArray taxes = new JSONArray(StandInApp.get("dev/taxes"));
        String sent = taxes.getJSONObject(taxes.length() - 1).toString();
        assertTrue(sent, sent.contains("\"property_nbre\":\"42\"") && sent.contains("\"user_code\":\"A-2002\"") && sent.contains("\"block_nbre\":\"9\""));

        // The last outbox entry holds the code that this application triggered.
        JSONArray outbox = new JSONArray(StandInApp.get("dev/outbox"));
        VerifyOtpActivity verify = StandInApp.open(otp);
        type(verify, R.id.activity_verify_email_code_edt, outbox.getJSONObject(outbox.length() - 1).getString("code"));
        verify.findViewById(R.id.activity_verify_email_submit_btn).performClick();
        StandInApp.settle();
        // The right code closes verification with RESULT_OK, and the list then holds three
        // requests: the two seeded ones plus this one.
        assertEquals(Activity.RESULT_OK, shadowOf(verify).getResultCode());
        assertTrue(StandInApp.get("dev/taxes").contains("\"property_nbre\":\"42\""));
        assertEquals(3, requests().getAdapter().getCount());
    }

    @Test
    public void municipalityRowPicksTheMunicipalityTheApplicationGoesTo() throws Exception {
        DuesActivity dues = Sections.open(106);
        TextView municipality = dues.findViewById(R.id.baladiya);
        String home = municipality.getText().toString();
        // Opens the municipality dialog and idles the main looper so that it shows. other picks
        // the first name unless it is the home one: if item 0 equals home, other is 1, otherwise
        // 0.
        dues.findViewById(R.id.activity_dues_select_municipality_rlv).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ListView names = ShadowDialog.getLatestDialog().findViewById(android.R.id.list);
        int other = home.equals(names.getAdapter().getItem(0)) ? 1 : 0;
        String picked = String.valueOf(names.getAdapter().getItem(other));
        names.performItemClick(null, other, other);
        assertEquals(picked, municipality.getText().toString());

        type(dues, R.id.owner_name, "Test User");
        type(dues, R.id.owner_number, "A-2003");
        type(dues, R.id.estate_number, "43");
        type(dues, R.id.section_number, "3");
        type(dues, R.id.block_number, "9");
        dues.findViewById(R.id.submit).performClick();
        StandInApp.settle();
        JSONArray taxes = new JSONArray(StandInApp.get("dev/taxes"));
        assertEquals(7, taxes.getJSONObject(taxes.length() - 1).getInt("municipality_id")); // Jounieh, not the home municipality 19
    }

    @Test
    public void myRequestsListStatusAndEstimateAndOpenPayment() {
        ListView rows = requests();
        // There are two seeded requests. The first row shows its estimate in Arabic-Indic digits,
        // and the second, paid, shows its paid layout.
        assertEquals(2, rows.getAdapter().getCount());
        View first = rows.getChildAt(0);
        assertTrue(((TextView) first.findViewById(R.id.item_dues_fees_value_txt)).getText().toString().startsWith("٤٠٠٬٠٠٠"));
        assertEquals(View.VISIBLE, rows.getChildAt(1).findViewById(R.id.payed_layout).getVisibility());
        // The paid row is tapped first, yet the next started intent is the details for 801, so
        // only the payable row opens payment details.
        rows.performItemClick(rows.getChildAt(1), 1, 0);
        rows.performItemClick(first, 0, 0);
        Intent details = StandInApp.nextStarted();
        assertEquals(PaymentDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(801, ((Assessment) details.getSerializableExtra("dues")).getId());
    }

    @Test
    public void paymentFieldWithOnlyAHintHasNoText() {
        // A field given only a hint attribute has empty text and passes the hint to its inner text
        // field.
        CustomTextField field = new CustomTextField(Sections.open(106), Robolectric.buildAttributeSet()
                .addAttribute(R.attr.hint, "Owner").build());
        assertEquals("", field.getText());
        assertEquals("Owner", field.getTextField().getHint().toString());
    }

    /** Follows a link of the payment page as a browser would and hands the redirect to the web page screen. */
    static void follow(WebViewActivity page, String link) throws Exception {
        // Turning off redirects keeps the 3xx answer, whose Location is the URL the page screen
        // must judge; getHeaderField makes the request.
        HttpURLConnection c = (HttpURLConnection) new URL(link).openConnection();
        c.setInstanceFollowRedirects(false);
        String location = c.getHeaderField("Location");
        WebView web = page.findViewById(R.id.webview);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, location);
    }

    static String message() {
        // Reads the platform message view of the latest dialog, so a dialog must have been shown
        // first.
        Dialog d = ShadowDialog.getLatestDialog();
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void payOpensThePaymentPageAndReportsTheOutcome() throws Exception {
        // Paying request 801 starts the web page for a result, on a URL under the server's pay/
        // path, and the page loads exactly that URL.
        ListView rows = requests();
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        PaymentDetailsActivity details = StandInApp.open(StandInApp.nextStarted());
        details.findViewById(R.id.submit).performClick();
        StandInApp.settle();
        Intent pageIntent = shadowOf(details).getNextStartedActivityForResult().intent;
        String url = pageIntent.getStringExtra("url");
        assertTrue(url.startsWith(StandInApp.server.getBaseUrl() + "pay/"));
        WebViewActivity page = StandInApp.open(pageIntent);
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());

        // A cancel link finishes the page, and handing its result back shows no dialog.
        follow(page, url + "/cancel");
        assertTrue(page.isFinishing());
        shadowOf(details).receiveResult(pageIntent, Activity.RESULT_OK, shadowOf(page).getResultIntent());
        assertEquals(null, ShadowDialog.getLatestDialog());

        page = StandInApp.open(pageIntent);
        // A confirm link brings the success message, and the server records status 1 for the
        // request.
        follow(page, url + "/confirm");
        shadowOf(details).receiveResult(pageIntent, Activity.RESULT_OK, shadowOf(page).getResultIntent());
        assertEquals(details.getString(R.string.payment_success_message), message());
        assertTrue(StandInApp.get("dev/taxes").contains("\"status\":\"1\""));

        // Confirming the same payment again brings the failure message, and pressing OK finishes
        // the details screen with RESULT_OK.
        page = StandInApp.open(pageIntent);
        follow(page, url + "/confirm");
        shadowOf(details).receiveResult(pageIntent, Activity.RESULT_OK, shadowOf(page).getResultIntent());
        assertEquals(details.getString(R.string.payment_fail_message), message());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StandInApp.settle();
        assertEquals(Activity.RESULT_OK, shadowOf(details).getResultCode());
        assertTrue(details.isFinishing());
    }
}
