/*
 * Runs the login screen. It supports email or phone with a password, Facebook sign-in, a guest
 * skip and a language picker. initData binds the views and wires the buttons, the Facebook login
 * button and its CallbackManager, and onActivityResult hands activity results back to that
 * manager. Both login paths send an ApiRequest. On success they store the session, the user and
 * the preference flags, register push, and then route to OTP verification, sign-up, the main
 * screen or the municipality picker. The openedFromMain flag steers the skip button and the
 * routing; initData reads it, but only initDebugTools sets it from the launching intent.
 */
package mobi.ixtevan.baladiyatibase.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.facebook.FacebookSdk;

import java.util.Arrays;

import app.language.switcher.LanguageSwitcher;
import mobi.ixtevan.baladiyatibase.AppPreferences;
import mobi.ixtevan.baladiyatibase.ResourceIds;
import mobi.ixtevan.baladiyatibase.api.ApiRequests;
import mobi.ixtevan.baladiyatibase.model.response.UserResponse;
import mobi.ixtevan.baladiyatibase.base.BaseActivity;
import mobi.ixtevan.baladiyatibase.base.ErrorHandler;
import mobi.ixtevan.baladiyatibase.utils.ActivityRegistry;
import mobi.ixtevan.baladiyatibase.utils.AppConfig;
import mobi.ixtevan.baladiyatibase.utils.LanguageHelper;
import mobi.ixtevan.baladiyatibase.utils.LanguageHelper.AppUtils;
import mobi.ixtevan.baladiyatibase.utils.LanguageHelper.PreferenceStore;
import mobi.ixtevan.dialogs.AppAlertDialog;
import mobi.ixtevan.framework.feature.push.PushFeature;
import mobi.ixtevan.http.ApiRequest;
import mobi.ixtevan.session.SessionManager;
import mobi.ixtevan.ui.FFEditText;
import mobi.ixtevan.ui.FFImageView;
import mobi.ixtevan.ui.FFRelativeLayout;
import mobi.ixtevan.ui.FFTextView;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginActivityBase extends BaseActivity implements View.OnClickListener {

    private FFTextView signInButton;
    private FFTextView registerButton;
    private FFTextView forgotPasswordText;
    private FFEditText passwordEdit;
    private FFEditText emailEdit;
    private String password;
    private String email;
    /**
     * Intent extra key. A caller passing true marks the screen as opened from the main screen,
     * which changes the skip button's label and action and makes a successful login broadcast and
     * restart the main screen.
     */
    public static String MAIN_ACTIVITY_TAG = "tag_main_actiity";
    /**
     * Set to true only by the skip button handler. Each success handler copies it into guest mode.
     */
    boolean skipped = false;
    private FFTextView skipButton;
    public FFRelativeLayout languageLayout;
    public FFImageView logoImage;
    private FFTextView facebookLoginText;
    LoginButton facebookLoginButton;
    /**
     * Created in initData and fed by onActivityResult; it delivers the Facebook login result to
     * the callback registered on facebookLoginButton.
     */
    private CallbackManager callbackManager;
    /**
     * Filled only when the Graph response contains an email key, so without that permission it
     * stays null, or keeps the value from an earlier attempt.
     */
    private String userEmail;
    private String userId;
    private String firstName;
    private String lastName;
    private String accessToken;
    private JSONObject idsForBusiness;
    /**
     * Plain JSON array of the id strings pulled out of ids_for_business.data, sent with the
     * Facebook login request.
     */
    JSONArray businessIds;
    private boolean openedFromMain = false;

    @Override
    public void initDebugTools(Bundle savedInstanceState) {
        super.initDebugTools(savedInstanceState);

        // Initializes the Facebook SDK with hostContext; initData later uses it to set up the
        // login button and callback manager.
        FacebookSdk.sdkInitialize(hostContext);
        // A missing extra leaves openedFromMain false.
        if (getIntent() != null)
            openedFromMain = getIntent().getBooleanExtra(MAIN_ACTIVITY_TAG, false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding, the Facebook login that returns through an activity result
        // never reaches the registered FacebookCallback, so onSuccess would not run.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        trackScreen("Login");

        // Keeps the soft keyboard hidden when the screen opens, even though the email field
        // exists.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        signInButton = (FFTextView) findViewById(ResourceIds.id.login_activity_signin_btn);
        registerButton = (FFTextView) findViewById(ResourceIds.id.login_activity_register_btn);
        forgotPasswordText = (FFTextView) findViewById(ResourceIds.id.login_activity_forgotpassword_txt);
        emailEdit = (FFEditText) findViewById(ResourceIds.id.login_activity_email_edt);
        languageLayout = (FFRelativeLayout) findViewById(ResourceIds.id.activity_login_change_lang);
        logoImage = (FFImageView) findViewById(ResourceIds.id.logo_baladiya);
        passwordEdit = (FFEditText) findViewById(ResourceIds.id.login_activity_pass_edt);
        skipButton = (FFTextView) findViewById(ResourceIds.id.login_activity_skip_btn);
        facebookLoginText = (FFTextView) findViewById(ResourceIds.id.fbLogin);


        signInButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        forgotPasswordText.setOnClickListener(this);
        skipButton.setOnClickListener(this);

        // Opened from the main screen, the skip button reads as close, and its handler then just
        // finishes instead of starting the main activity.
        if (openedFromMain)
            skipButton.setText(getString(ResourceIds.string.close));
        // ORs in the underline flag so the existing paint flags are kept.
        forgotPasswordText.setPaintFlags(forgotPasswordText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        // For Arabic, both inputs are aligned right and vertically centered.
        if(LanguageHelper.getLanguage().equals("ar")) {

            passwordEdit.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            emailEdit.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        }

        setupLanguageSwitcher();


        facebookLoginButton = (LoginButton) this.findViewById(ResourceIds.id.fb_login_button);
        facebookLoginButton.setReadPermissions(Arrays.asList("basic_info", "email", "user_birthday", "user_friends", "public_profile"));

       final Bundle fbParams = new Bundle();
        // Field list for the Graph me request. onCompleted reads email, id, first_name, last_name
        // and ids_for_business from the response; gender and token_for_business are requested but
        // not read.
        fbParams.putString("fields", "id,email,first_name,last_name,gender,token_for_business,ids_for_business");

        callbackManager = CallbackManager.Factory.create();



        // The visible Facebook text forwards its click to the SDK LoginButton, so both start the
        // same flow and reach the same callback.
        facebookLoginText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                facebookLoginButton.performClick();
            }
        });



        facebookLoginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {

            @Override
            public void onSuccess(LoginResult loginResult) {
                // Asks Graph for the profile using the token of the login that just succeeded. The
                // reply arrives later, in onCompleted.
                GraphRequest meRequest = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        // The profile is read only when response.getError() is null. Otherwise the
                        // callback does nothing and no login request is sent.
                        if (response.getError() == null) {
                            try {


                                String.valueOf(object);

                                // Only email is optional. getString and getJSONObject throw a
                                // JSONException when id, first_name, last_name or ids_for_business
                                // is absent, which skips completeFacebookLogin.
                                if(object.has("email"))
                                userEmail = object.getString("email");
                                userId = object.getString("id");
                                firstName = object.getString("first_name");
                                lastName = object.getString("last_name");
                                accessToken = loginResult.getAccessToken().getToken();
                                // The expected shape is {"data":[{"id":...}, ...]}; for example,
                                // data [{"id":"11"},{"id":"22"}] yields businessIds ["11","22"].
                                idsForBusiness = object.getJSONObject("ids_for_business");


                                JSONArray dataArray = idsForBusiness.getJSONArray("data");
                                // A fresh array on each response, so ids from an earlier attempt
                                // are not carried over.
                                businessIds = new JSONArray();


                                    for(int i = 0 ; i < dataArray.length(); i++) {
                                        JSONObject entry = dataArray.getJSONObject(i);
                                        businessIds.put(entry.getString("id"));

                                    }



                                // Reached only when every read above succeeded, so all the fields
                                // completeFacebookLogin sends are set.
                                completeFacebookLogin();

                            } catch (Exception ex) {
                                // Any failure while parsing is only printed; the user stays on
                                // this screen with no message.
                                ex.printStackTrace();
                            }
                        }

                    }
                });
                // Parameters must be attached before executeAsync, or Graph returns only its
                // default fields.
                meRequest.setParameters(fbParams);
                meRequest.executeAsync();
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException exception) {

            }
        });


        LanguageSwitcher.bind((TextView) findViewById(ResourceIds.id.langSwitchText));
    }

    @Override
    public int getLayoutResId(Bundle savedInstanceState) {
        // Layout inflated for this screen.
        return ResourceIds.layout.activity_login;
    }


    @Override
    public void onClick(View view) {
        // Dispatches by view id for the four views that use this activity as their listener. The
        // Facebook text has its own listener.
        if (view.getId() == ResourceIds.id.login_activity_signin_btn) {
            login();
        } else if (view.getId() == ResourceIds.id.login_activity_register_btn) {
            startActivity(new Intent(this, ActivityRegistry.signUpActivity));
        } else if (view.getId() == ResourceIds.id.login_activity_forgotpassword_txt) {
            startActivity(new Intent(hostContext, ForgotPasswordActivity.class));
        } else if(view.getId() == ResourceIds.id.login_activity_skip_btn) {

            // Both branches store guest mode. From the main screen the activity just closes back
            // to it; otherwise the main activity is started first.
            if(openedFromMain) {
                skipped = true;
                AppPreferences.getInstance().setGuestMode(true);
                finish();
            } else {
                skipped = true;
                AppPreferences.getInstance().setGuestMode(true);
                startActivity(new Intent(hostContext, ActivityRegistry.mainActivity));
                finish();
            }


        }

    }



    @Override
    protected void onResume() {

        super.onResume();

    }

    /**
     * Handles the sign-in button. It validates the two fields, rejects a phone number typed
     * without its plus sign, sends the login request and routes according to the response.
     */
    private void login() {
        // Municipality picker intent, used by the skipped path and by a successful login when the
        // config does not require login.
        Intent mainIntent = new Intent(hostContext, PickFavoriteMunicipalityActivity.class);

        // With skipped set, no credentials are read: guest mode is stored and the picker opens.
        if(skipped) {
            AppPreferences.getInstance().setGuestMode(true);
            AppUtils.logDebug(skipped + "");
            startActivity(mainIntent);
            finish();
        } else {

            AppUtils.logDebug("else");


            email = emailEdit.getText().toString();
            password = passwordEdit.getText().toString();


            // Both fields must be non-empty; otherwise the missing-fields toast below is shown and
            // nothing is sent.
            if (password.length() != 0 && email.length() != 0) {


                // Of the inputs that are not valid emails, only all-digit ones are stopped here.
                // "70123456" matches [0-9]+ and shows the dialog, then returns without a request.
                // "+96170123456" fails the match because '+' is not a digit, so it is sent to the
                // server unchanged.
                if (email != null && !email.isEmpty() && !AppUtils.isValidEmail(email)) {


                    // Digits-only input is a phone number missing its leading '+'
                    if (email.matches("[0-9]+") && !email.startsWith("+")) {
                        AppAlertDialog alert = new AppAlertDialog.Builder(this).create();
                        alert.setMessage(getString(ResourceIds.string.error_missing_plus_sign));
                        alert.setButton(DialogInterface.BUTTON_POSITIVE, getString(ResourceIds.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        alert.show();

                        return;
                    }
                }


                // The request carries the raw text of both fields. The ErrorHandler subclass
                // handles failures, and only onSuccess is customized here.
                ApiRequest request = ApiRequests.login(this, email, password);
                request.setListener(new ErrorHandler(this) {
                    @Override
                    public void onStart() {


                    }

                    @Override
                    public void onSuccess(Object object, boolean isCached) {
                        // skipped is false on this path, so this clears any earlier guest mode.
                        AppPreferences.getInstance().setGuestMode(skipped);
                        UserResponse userResponse = (UserResponse) object;
                        SessionManager sessionManager = SessionManager.getInstance();
                        // The session, the stored user, the logged-in flag and the push
                        // registration are all set before routing, so the next screen finds them.
                        sessionManager.onLoggedIn();
                        PreferenceStore.setUser(userResponse.getUser());
                        AppPreferences.getInstance().setLoggedIn(true);

                        PushFeature.register(hostContext);
                        AppUtils.logDebug(userResponse.shouldValidate + "---> ");
                        // Values 1 and 3 require OTP verification, and 3 also passes type 1 to the
                        // verify screen. The logged-in flag set just above is reverted to false
                        // and pending verification is stored, so the user counts as logged in only
                        // once verified.
                        if (userResponse.shouldValidate == 1 || userResponse.shouldValidate == 3) {

                            AppPreferences.getInstance().setLoggedIn(false);
                            AppPreferences.getInstance().setPendingVerification(true);

                            Intent verify =  new Intent(hostContext, VerifyOtpActivity.class);
                            if(userResponse.shouldValidate == 3)
                            verify.putExtra("type", 1);


                            // Finishes every activity in this task's affinity before starting
                            // verification, so back cannot return to the login flow.
                            ActivityCompat.finishAffinity(LoginActivityBase.this);
                            startActivity(verify);

                            finish();
                        } else {

                            // Opened from the main screen: a local broadcast with action
                            // main_activity_broadcast is sent, a refresh is flagged, and the main
                            // activity is restarted in a fresh task that replaces the old stack.
                            if (openedFromMain) {

                                final Intent intent = new Intent();
                                intent.setAction("main_activity_broadcast");
                                intent.addCategory(Intent.CATEGORY_DEFAULT);
                                LocalBroadcastManager.getInstance(LoginActivityBase.this).sendBroadcast(intent);
                                AppPreferences.getInstance().setRefreshRequired(true);
                                Intent mainActivityScreen = new Intent(hostContext,
                                        ActivityRegistry.mainActivity);
                                mainActivityScreen.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(mainActivityScreen);
                                finish();

                            } else {
                                // When the config requires login, the main screen opens in a
                                // cleared task; otherwise the user goes on to pick a municipality.
                                if (AppConfig.getInstance().getLoginRequired()) {

                                    Intent i = new Intent(LoginActivityBase.this, ActivityRegistry.mainActivity);
                                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(i);
                                    finish();
                                } else {
                                    startActivity(mainIntent);
                                    finish();
                                }
                            }
                        }
                    }
                });
                request.send();
            } else {
                // Shown when either field is empty.
                AppUtils.showToast(hostContext, getString(ResourceIds.string.missing_fields));
            }

        }
    }

    /**
     * Sends the Facebook identity gathered in onCompleted to the server and routes on the result.
     * It relies on userEmail, userId, accessToken and businessIds already being set, since it is
     * called only after they are parsed.
     */
    public void completeFacebookLogin() {

        // Picker intent, used only when the account has a phone, the screen was not opened from
        // main and the config does not require login.
        Intent mainIntent = new Intent(hostContext, PickFavoriteMunicipalityActivity.class);
        ApiRequest request = ApiRequests.facebookLogin(hostContext, userEmail, userId, accessToken, businessIds, AppConfig.getInstance().getPushApp());
        request.setListener(new ErrorHandler(this) {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(Object object, boolean isCached) {
                // skipped is false unless the skip button ran, so this normally clears guest mode.
                AppPreferences.getInstance().setGuestMode(skipped);
                UserResponse userResponse = (UserResponse) object;
                SessionManager sessionManager = SessionManager.getInstance();
                sessionManager.onLoggedIn();
                PreferenceStore.setUser(userResponse.getUser());
                // Records that this session came from Facebook, in addition to the logged-in flag
                // that email login also sets.
                AppPreferences.getInstance().setFacebookLogin(true);
                AppPreferences.getInstance().setLoggedIn(true);

                PushFeature.register(hostContext);

                // A null profile is passed to TextUtils.isEmpty as null, which counts as empty, so
                // accounts with no profile or no phone are sent to sign-up.
                if(TextUtils.isEmpty(userResponse.getUser().getProfile() == null ? null : userResponse.getUser().getProfile().getPhone())) {

                    // Sign-up is prefilled with the Graph first and last name and email and
                    // flagged as a Facebook login; the flags replace the whole task.
                    Intent intent = new Intent(LoginActivityBase.this, ActivityRegistry.signUpActivity);
                    intent.putExtra("fname", firstName);
                    intent.putExtra("lname", lastName);
                    intent.putExtra("email", userEmail);
                    intent.putExtra("facebook_login", true);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                } else {

                    // Accounts that already have a phone follow the same routing as a successful
                    // email login.
                    if( openedFromMain) {

                        final Intent intent = new Intent();
                        intent.setAction("main_activity_broadcast");
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        LocalBroadcastManager.getInstance(LoginActivityBase.this).sendBroadcast(intent);
                        AppPreferences.getInstance().setRefreshRequired(true);
                        Intent mainActivityScreen = new Intent(hostContext,
                                ActivityRegistry.mainActivity);
                        mainActivityScreen.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(mainActivityScreen);
                        finish();
                    } else {
                        if (AppConfig.getInstance().getLoginRequired()) {

                            Intent i = new Intent(LoginActivityBase.this, ActivityRegistry.mainActivity);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(i);
                            finish();
                        } else {
                            startActivity(mainIntent);
                            finish();
                        }
                    }

                }
            }
        });
        request.send();

    }

    protected void setupLanguageSwitcher() {
        // The display order must match the switch cases below: index 0 is English, 1 is Arabic and
        // 2 is French.
        final String[] languages = {"English" , "Arabic" , "French"};
        languageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                AlertDialog.Builder builder=
                        new AlertDialog.Builder(hostContext);

                builder.setItems(
                        languages,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // which is the index into languages, so reordering that array
                                // requires reordering these cases. The screen is then recreated
                                // in the chosen language.
                                switch (which){
                                    case 0:
                                        LanguageHelper.setLanguage("en");
                                        break;
                                    case 1:
                                        LanguageHelper.setLanguage("ar");
                                        break;
                                    case 2:
                                        LanguageHelper.setLanguage("fr");
                                        break;



                                }
                                // Recreating reruns initData, so the texts and the Arabic right
                                // alignment are reapplied for the chosen language.
                                recreate();
                            }
                        }
                );

                AlertDialog dialog=builder.create();

                dialog.show();

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }


    /**
     * Works only after initData has assigned logoImage; earlier calls find the field null.
     */
    public void setLogoResource(int id) {

        logoImage.setImageResource(id);


    }

}
