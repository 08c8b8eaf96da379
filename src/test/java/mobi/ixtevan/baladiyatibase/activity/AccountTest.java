/*
 * Drives the account screens through their views against the server reached through StandInApp,
 * then checks both the screens opened and the server's own records. Helpers type into fields,
 * click and let pending work settle. Because answers arrive after the click, they also poll for
 * the next started activity or a visible dialog. Codes the server sends are read back from its
 * dev/outbox record, and dev/sessions shows whether a sign-in reached it. Each test ends by
 * clearing the Facebook user, so the next one starts signed out there.
 */
package mobi.ixtevan.baladiyatibase.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.facebook.login.LoginManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import mobi.ixtevan.baladiyatibase.Session;
import mobi.ixtevan.baladiyetzoukmosbeh.R;
import mobi.ixtevan.baladiyetzoukmosbeh.StandInApp;
import mobi.ixtevan.baladiyetzoukmosbeh.activity.LoginActivity;
import mobi.ixtevan.baladiyetzoukmosbeh.activity.MainActivity;
import mobi.ixtevan.baladiyetzoukmosbeh.activity.SignUpActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign-in and account screens, driven as a user would, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class)
public class AccountTest {

    @After
    public void signOutOfFacebook() {
        LoginManager.setSignedInUser(null, null);
    }

    /** The last code the server "sent" to an address. */
    static String codeSentTo(String to) throws Exception {
        // Walks the outbox from its end, so after a resend the newest code for that recipient is
        // returned; gives null when none was sent.
        JSONArray outbox = new JSONArray(StandInApp.get("dev/outbox"));
        for (int i = outbox.length() - 1; i >= 0; i--)
            if (outbox.getJSONObject(i).getString("to").equals(to))
                return outbox.getJSONObject(i).getString("code");
        return null;
    }

    static boolean serverAccepts(String user, String password) throws Exception {
        try {
            // True only if the login answer contains the quoted OK token; an I/O failure counts as
            // a refusal, so the check stays a plain yes or no.
            return StandInApp.get("api/v1/auth/Login?username=" + user + "&password=" + password).contains("\"OK\"");
        } catch (java.io.IOException e) {
            return false;
        }
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Called after every click, so the caller's next check sees the answer already handled.
        StandInApp.settle();
    }

    /** The message of the dialog in front, once the answer has come (the server's texts are in Arabic, the default). */
    static String dialogMessage() {
        // Polls for up to ten settle rounds and gives null if no dialog appears. The isShowing
        // check skips a dialog that is still the latest but already closed.
        for (int i = 0; i < 10; i++) {
            Dialog d = ShadowDialog.getLatestDialog();
            if (d != null && d.isShowing())
                return String.valueOf(((TextView) d.findViewById(R.id.alert_dialog_message)).getText());
            StandInApp.settle();
        }
        return null;
    }

    /** The activity the app goes on to, once the answer has come. */
    static Intent next() {
        Intent i = StandInApp.nextStarted();
        // The same bounded wait for a started activity: at most ten extra settle rounds, then
        // null.
        for (int k = 0; k < 10 && i == null; k++) {
            StandInApp.settle();
            i = StandInApp.nextStarted();
        }
        return i;
    }

    static Activity open(Class<? extends Activity> cls) {
        return StandInApp.open(new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    /** Signs in with the seeded account on the login screen. */
    static Intent signIn(String user, String password) {
        Activity login = open(LoginActivity.class);
        type(login, R.id.login_activity_email_edt, user);
        type(login, R.id.login_activity_pass_edt, password);
        click(login, R.id.login_activity_signin_btn);
        // A wrong password starts nothing, so the result is read once instead of waiting all ten
        // rounds for an intent that never comes.
        return password.equals("wrong") ? StandInApp.nextStarted() : next();
    }

    static String started(Intent i) {
        // The class name of the started screen, or null when nothing started, so a missing start
        // fails as a plain mismatch.
        return i == null ? null : i.getComponent().getClassName();
    }

    @Test
    public void signInStoresSessionAndOpensHome() throws Exception {
        Activity login = open(LoginActivity.class);
        // An empty form is refused with a toast before any request is made.
        click(login, R.id.login_activity_signin_btn);
        assertEquals(login.getString(R.string.missing_fields), ShadowToast.getTextOfLatestToast());
        // A number without its leading plus sign gets a dialog, and the empty sessions record
        // shows that the request never reached the server.
        type(login, R.id.login_activity_email_edt, "96170123456");
        type(login, R.id.login_activity_pass_edt, "secret123");
        click(login, R.id.login_activity_signin_btn);
        assertEquals(login.getString(R.string.error_missing_plus_sign), dialogMessage());
        assertEquals("{}", StandInApp.get("dev/sessions"));

        // A wrong password opens nothing, shows the server's refusal text and leaves the session
        // signed out.
        assertNull(signIn("test@example.com", "wrong"));
        assertEquals("اسم المستخدم أو كلمة المرور غير صحيحة.", dialogMessage());
        assertFalse(Session.getCurrent().isLoggedInFlag());

        // A password sign-in leaves remembered false; only skip sets it, as the next test shows.
        assertEquals(MainActivity.class.getName(), started(signIn("test@example.com", "secret123")));
        assertTrue(Session.getCurrent().isLoggedInFlag() && Session.getCurrent().isActiveFlag());
        assertFalse(Session.getCurrent().isRemembered());
    }

    @Test
    public void skipEntersGuestModeAndOpensHome() {
        // Skip needs no account: it sets remembered, opens home and finishes the login screen.
        Activity login = open(LoginActivity.class);
        click(login, R.id.login_activity_skip_btn);
        assertTrue(Session.getCurrent().isRemembered());
        assertEquals(MainActivity.class.getName(), started(next()));
        assertTrue(login.isFinishing());
    }

    static JSONObject facebookUser(String id, String email) throws Exception {
        // Builds the profile LoginManager hands back: an id, an email, the names and one business
        // id formed as "b" plus the id, so "fb1" gives "bfb1".
        return new JSONObject().put("id", id).put("email", email).put("first_name", "Rita").put("last_name", "Haddad")
                .put("ids_for_business", new JSONObject().put("data", new JSONArray().put(new JSONObject().put("id", "b" + id))));
    }

    @Test
    public void facebookLoginOfAccountWithPhoneOpensHome() throws Exception {
        // This email belongs to the seeded account, which has a phone, so the app goes straight
        // home and the server records exactly one session.
        LoginManager.setSignedInUser("tok-1", facebookUser("fb1", "test@example.com"));
        click(open(LoginActivity.class), R.id.fbLogin);
        assertEquals(MainActivity.class.getName(), started(next()));
        assertTrue(Session.getCurrent().isLoggedInFlag());
        assertEquals(1, new JSONObject(StandInApp.get("dev/sessions")).length());
    }

    @Test
    public void facebookLoginWithoutPhoneGoesToPrefilledSignUpThenFavourites() throws Exception {
        // An email the server does not know sends the user to sign-up with the profile filled in;
        // adding an address and a phone completes it, and the favourite municipality picker
        // follows.
        LoginManager.setSignedInUser("tok-2", facebookUser("fb2", "rita@example.com"));
        click(open(LoginActivity.class), R.id.fbLogin);
        Intent next = next();
        assertEquals(SignUpActivity.class.getName(), started(next));
        assertEquals("rita@example.com", next.getStringExtra("email"));

        Activity signUp = StandInApp.open(next);
        assertEquals("Rita", ((TextView) signUp.findViewById(R.id.first_name)).getText().toString());
        type(signUp, R.id.address, "Main street");
        type(signUp, R.id.phone, "70123456");
        click(signUp, R.id.sign_up);
        assertEquals(PickFavoriteMunicipalityActivity.class.getName(), started(next()));
    }

    /**
     * Fills the sign-up form and submits it. A value starting with '+' goes in as a phone: its
     * first four characters are the country code and the rest is the number, so "+961" followed by
     * eight digits gives "+961" and those eight digits. Any other value selects the email option
     * first.
     */
    static Activity fillSignUp(String email, String password, String confirm) {
        Activity signUp = open(SignUpActivity.class);
        type(signUp, R.id.first_name, "Sami");
        type(signUp, R.id.last_name, "Khoury");
        type(signUp, R.id.address, "Zouk");
        type(signUp, R.id.password, password);
        type(signUp, R.id.confirm_password, confirm);
        if (email.startsWith("+")) {
            type(signUp, R.id.country_code, "+961");
            type(signUp, R.id.phone, email.substring(4));
        } else {
            signUp.findViewById(R.id.radioButton_email).performClick();
            type(signUp, R.id.signup_activity_email_edt, email);
        }
        click(signUp, R.id.sign_up);
        return signUp;
    }

    @Test
    public void registerThenVerifyEmailCodeWithResendAndWrongCode() throws Exception {
        // Mismatched passwords are refused with a toast and start nothing.
        Activity refused = fillSignUp("sami@example.com", "abcdef", "abcdeg");
        assertEquals(refused.getString(R.string.passwords_mismatch), ShadowToast.getTextOfLatestToast());
        assertNull(StandInApp.nextStarted());

        // A valid email sign-up opens verification with type 0 and already creates the account,
        // since the server accepts the password before any code is entered.
        fillSignUp("sami@example.com", "abcdef", "abcdef");
        Intent next = next();
        assertEquals(VerifyOtpActivity.class.getName(), started(next));
        assertEquals(0, next.getIntExtra("type", -1));
        assertTrue(serverAccepts("sami@example.com", "abcdef"));

        Activity verify = StandInApp.open(next);
        // A resend must issue a new code. The first code is then refused with the server's
        // message, and the screen stays put.
        String first = codeSentTo("sami@example.com");
        click(verify, R.id.activity_verify_email_resend_btn);
        String code = codeSentTo("sami@example.com");
        assertFalse(code.equals(first));
        type(verify, R.id.activity_verify_email_code_edt, first);
        click(verify, R.id.activity_verify_email_submit_btn);
        assertEquals("الرمز غير صحيح أو منتهي الصلاحية.", dialogMessage());
        assertNull(StandInApp.nextStarted());

        // The latest code signs the user in and opens home.
        type(verify, R.id.activity_verify_email_code_edt, code);
        click(verify, R.id.activity_verify_email_submit_btn);
        assertEquals(MainActivity.class.getName(), started(next()));
        assertTrue(Session.getCurrent().isLoggedInFlag());

        // a second email sign-up without a phone (sent as the bare dial code) is taken; a used email is not
        fillSignUp("nada@example.com", "abcdef", "abcdef");
        assertEquals(VerifyOtpActivity.class.getName(), started(next()));
        assertTrue(codeSentTo("nada@example.com") != null);
        fillSignUp("sami@example.com", "abcdef", "abcdef");
        assertEquals("يوجد حساب بهذا البريد أو الهاتف.", dialogMessage());
    }

    @Test
    public void registerByPhoneThenVerifyOtp() throws Exception {
        // A phone sign-up opens the same verification screen with type 1, and it is fed the code
        // sent to that number.
        fillSignUp("+96171222333", "abcdef", "abcdef");
        Intent next = next();
        assertEquals(1, next.getIntExtra("type", -1));
        Activity verify = StandInApp.open(next);
        type(verify, R.id.activity_verify_email_code_edt, codeSentTo("+96171222333"));
        click(verify, R.id.activity_verify_email_submit_btn);
        assertEquals(MainActivity.class.getName(), started(next()));

        // Signing up again with the same number is refused by the server.
        fillSignUp("+96171222333", "abcdef", "abcdef");
        assertEquals("يوجد حساب بهذا البريد أو الهاتف.", dialogMessage());
    }

    @Test
    public void forgotPasswordResetsItWithTheCode() throws Exception {
        // The reset code sent to the email, with a matching new password, opens home, and the new
        // password then signs in.
        Activity forgot = open(ForgotPasswordActivity.class);
        type(forgot, R.id.forgot_password_edittext, "test@example.com");
        click(forgot, R.id.forgot_password_button);
        Intent next = next();
        assertEquals(ChangePasswordAfterRequestActivity.class.getName(), started(next));

        Activity reset = StandInApp.open(next);
        type(reset, R.id.change_password_requestcode_edt, codeSentTo("test@example.com"));
        type(reset, R.id.change_password_new_password_edt, "newpass1");
        type(reset, R.id.change_password_confirm_password_edt, "newpass1");
        click(reset, R.id.forgot_password_button);
        assertEquals(MainActivity.class.getName(), started(next()));
        assertEquals(MainActivity.class.getName(), started(signIn("test@example.com", "newpass1")));
    }

    @Test
    public void changePasswordChecksTheOldOne() throws Exception {
        // A wrong old password shows the server's message and keeps the screen open. With the
        // right one, the screen finishes and the server accepts the new password.
        signIn("test@example.com", "secret123");
        Activity change = open(ChangePasswordActivity.class);
        type(change, R.id.change_password_old_password_edt, "nope12");
        type(change, R.id.change_password_new_password_edt, "changed1");
        type(change, R.id.confirm_new_password_edt, "changed1");
        click(change, R.id.forgot_password_button);
        assertEquals("كلمة المرور الحالية غير صحيحة.", dialogMessage());
        assertFalse(change.isFinishing());

        type(change, R.id.change_password_old_password_edt, "secret123");
        click(change, R.id.forgot_password_button);
        assertTrue(change.isFinishing());
        assertTrue(serverAccepts("test@example.com", "changed1"));
    }

    @Test
    public void languageChosenOnLoginScreenReloadsIt() {
        // The dialog's third item, index 2, must switch both the label and the first locale of the
        // screen's configuration to French.
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        StandInApp.settle();
        controller.get().findViewById(R.id.activity_login_change_lang).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(2);
        StandInApp.settle();
        Activity shown = controller.get();
        assertEquals("Français", ((TextView) shown.findViewById(R.id.langSwitchText)).getText().toString());
        assertEquals("fr", shown.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }
}
