/*
 * Registration screen that collects name, address, contact and password fields, checks them
 * locally, and sends either a register request or, after a Facebook login, a profile-update
 * request. Facebook names and email arrive as intent extras in initDebugTools and are copied into
 * the fields at the end of initData. Two radio buttons set signUpType, which decides whether email
 * or phone is required and moves the '*' required marker between their hints. A successful
 * response stores the user and routes to municipality picking or OTP verification. The skip button
 * bypasses validation and the network call and goes straight to the main activity.
 */
package mobi.ixtevan.baladiyatibase.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import java.util.ArrayList;

import mobi.ixtevan.dialogs.ListDialogFragment;
import mobi.ixtevan.baladiyatibase.R;
import mobi.ixtevan.baladiyatibase.Session;
import mobi.ixtevan.baladiyatibase.api.ApiRequests;
import mobi.ixtevan.baladiyatibase.base.BaseActivity;
import mobi.ixtevan.baladiyatibase.base.ErrorHandler;
import mobi.ixtevan.baladiyatibase.model.response.UserResponse;
import mobi.ixtevan.baladiyatibase.utils.ActivityRegistry;
import mobi.ixtevan.baladiyatibase.utils.LanguageHelper;
import mobi.ixtevan.baladiyatibase.widget.BaldiyatiRadioButton;
import mobi.ixtevan.http.ApiRequest;
import mobi.ixtevan.ui.FFEditText;
import mobi.ixtevan.ui.FFImageView;
import mobi.ixtevan.ui.FFTextView;

/**
 * Also serves as the callback for the language list dialog through onItemSelected.
 */
public class SignUpActivityBase extends BaseActivity implements View.OnClickListener, ListDialogFragment.ListCallback {

    View languageView;
    FFTextView baladiyaLabel;
    FFEditText firstNameEdit, lastNameEdit, passwordEdit, confirmPasswordEdit, regNumEdit, addressEdit,address1Edit,address2Edit;
    FFEditText countryCodeEdit, phoneEdit, emailEdit, professionEdit;
    View signUpButton;
    FFImageView profileImageView;
    String fbFirstName;
    String fbLastName;
    String fbEmail;
    BaldiyatiRadioButton emailRadio;
    BaldiyatiRadioButton phoneRadio;
    private FFTextView skipButton;

    /**
     * Set only by the skip button; submitRegistration checks it first to bypass validation and the
     * request.
     */
    boolean skipRequested = false;

    /**
     * When true, the password fields are hidden, the password checks are skipped, and
     * updateProfile is sent instead of register.
     */
    private boolean facebookLogin = false;

    @Override
    public void initDebugTools(Bundle savedInstanceState) {
        super.initDebugTools(savedInstanceState);

        // The Facebook extras are read only when facebook_login is true; otherwise the fb fields
        // stay null and initData prefills nothing.
        facebookLogin = getIntent().getBooleanExtra("facebook_login", false);
        if (facebookLogin) {
            fbFirstName = getIntent().getStringExtra("fname");
            fbLastName = getIntent().getStringExtra("lname");
            fbEmail = getIntent().getStringExtra("email");
        }
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        trackScreen("Register");

        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        languageView = findViewById(R.id.language);
        baladiyaLabel = (FFTextView) findViewById(R.id.baladiya);

        firstNameEdit = (FFEditText) findViewById(R.id.first_name);
        lastNameEdit = (FFEditText) findViewById(R.id.last_name);
        passwordEdit = (FFEditText) findViewById(R.id.password);
        confirmPasswordEdit = (FFEditText) findViewById(R.id.confirm_password);
        regNumEdit = (FFEditText) findViewById(R.id.reg_num);
        addressEdit = (FFEditText) findViewById(R.id.address);
        address1Edit = (FFEditText) findViewById(R.id.address1);
        address2Edit = (FFEditText) findViewById(R.id.address2);
        countryCodeEdit = (FFEditText) findViewById(R.id.country_code);
        phoneEdit = (FFEditText) findViewById(R.id.phone);
        emailEdit = (FFEditText) findViewById(R.id.signup_activity_email_edt);
        professionEdit = (FFEditText) findViewById(R.id.profession);
        signUpButton = findViewById(R.id.sign_up);
        profileImageView = (FFImageView) findViewById(R.id.imageView);
        skipButton = (FFTextView) findViewById(R.id.signup_activity_skip_btn);

        emailRadio = (BaldiyatiRadioButton) findViewById(R.id.radioButton_email);
        phoneRadio = (BaldiyatiRadioButton) findViewById(R.id.radioButton_phone);

        emailRadio.setListener(radioListener);
        phoneRadio.setListener(radioListener);
        // Neither radio can be cleared by tapping it again, so one contact method stays selected.
        emailRadio.setCanUnselectButton(false);
        phoneRadio.setCanUnselectButton(false);
        phoneRadio.performClick();

        skipButton.setOnClickListener(this);

        // For Arabic, text in the edit fields is aligned to the right.
        if (LanguageHelper.getLanguage().equals("ar")) {
            passwordEdit.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            confirmPasswordEdit.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            countryCodeEdit.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            firstNameEdit.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            lastNameEdit.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            passwordEdit.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            confirmPasswordEdit.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            regNumEdit.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            addressEdit.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            address1Edit.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            address2Edit.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            phoneEdit.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            emailEdit.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            professionEdit.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        }

        // Facebook sign-ups send no password, so both password fields are hidden.
        if (facebookLogin) {
            passwordEdit.setVisibility(View.GONE);
            confirmPasswordEdit.setVisibility(View.GONE);
        }

        // Each call appends another '*' to the four hints, so this must run only once per view
        // setup.
        applyRequiredHints();
        signUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitRegistration();
            }
        });
        languageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ArrayList<String> languages = new ArrayList<>();
                languages.add("English");
                languages.add("عربي");
                // The chosen entry comes back through this activity's onItemSelected.
                ListDialogFragment.ListBuilder builder = new ListDialogFragment.ListBuilder(true, 1);
                builder.setItems(languages);
                builder.show(getSupportFragmentManager());
            }
        });

        // Only non-empty Facebook values are prefilled, and the user can still edit them.
        if (fbFirstName != null && !fbFirstName.isEmpty()) {
            firstNameEdit.setText(fbFirstName);
        }
        if (fbLastName != null && !fbLastName.isEmpty()) {
            lastNameEdit.setText(fbLastName);
        }
        if (fbEmail != null && !fbEmail.isEmpty()) {
            emailEdit.setText(fbEmail);
        }
    }

    /**
     * Either exits to the main screen when skip was requested, or reads the fields, normalises the
     * phone number, validates, and sends the request only when no error message was set.
     */
    private void submitRegistration() {
        if (skipRequested) {
            mobi.ixtevan.baladiyatibase.Session.getCurrent().setRemembered(skipRequested);
            Intent intent = new Intent(context, ActivityRegistry.mainActivity);
            // NEW_TASK with CLEAR_TASK empties the back stack, so Back cannot return to sign-up.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        } else {
            String firstName = firstNameEdit.getText().toString();
            String lastName = lastNameEdit.getText().toString();
            String regNum = regNumEdit.getText().toString();
            String address = addressEdit.getText().toString();
            String address1 = address1Edit.getText().toString();
            String address2 = address2Edit.getText().toString();
            String email = emailEdit.getText().toString();
            String phone = phoneEdit.getText().toString();
            String enteredPassword = passwordEdit.getText().toString();
            String confirmedPassword = confirmPasswordEdit.getText().toString();
            String profession = professionEdit.getText().toString();

            String countryCode = countryCodeEdit.getText().toString();
            // Ensures a leading '+': '44' becomes '+44', while '+44' is left as is.
            if (!countryCode.startsWith("+"))
                countryCode = "+".concat(countryCode);

            // Drops one leading zero before joining. For example, code '+44' with phone '07123'
            // gives fullPhone '+447123'.
            if (phone.startsWith("0"))
                phone = phone.substring(1);
            String fullPhone = countryCode + phone;

            // Each failed check overwrites msg, so the last failing check is the one shown. For
            // example, password 'abc' with an empty confirmation first sets passwords_mismatch,
            // and then missing_fields replaces it.
            String msg = "";
            // First name, last name and address are required for every sign-up type.
            if (!((firstName.length() != 0) && (lastName.length() != 0) && (address.length() != 0)))
                msg = getString(R.string.missing_fields);

            // Email is required only for the 'email' type. The phone check below sees the number
            // after the zero was stripped, so an entry of just '0' counts as empty.
            if (TextUtils.isEmpty(email) && signUpType.equals("email"))
                msg = getString(R.string.missing_fields);

            if (TextUtils.isEmpty(phone) && signUpType.equals("phone"))
                msg = getString(R.string.missing_fields);

            // The password checks apply only to non-Facebook sign-ups.
            if (!enteredPassword.equals(confirmedPassword) && !facebookLogin)
                msg = getString(R.string.passwords_mismatch);

            if ((enteredPassword.isEmpty() || confirmedPassword.isEmpty()) && !facebookLogin)
                msg = getString(R.string.missing_fields);

            // The request is built and given its listener even when validation failed; the msg
            // check at the end decides whether it is sent.
            ApiRequest request;
            if (facebookLogin)
                request = ApiRequests.updateProfile(this, firstName, lastName, regNum, profession, address, address1, address2,fullPhone, email, signUpType);
            else
                request = ApiRequests.register(this, firstName, lastName, regNum, profession, address, address1, address2, fullPhone, email, enteredPassword, signUpType);

            request.setListener(new ErrorHandler(this) {
                @Override
                public void onSuccess(Object response, boolean cachedContent) {
                    mobi.ixtevan.baladiyatibase.Session.getCurrent().setRemembered(skipRequested);
                    UserResponse userResponse = (UserResponse) response;
                    mobi.ixtevan.baladiyatibase.utils.LanguageHelper.PreferenceStore.setUser(userResponse.getUser());
                    // 0 goes straight to municipality picking and marks the session active. 1
                    // opens VerifyOtpActivity with type 0, the email-code flow. Any other value
                    // opens it with type 1, the phone-code flow.
                    int shouldValidate = userResponse.shouldValidate;

                    if (shouldValidate == 0) {
                        Intent i = new Intent(SignUpActivityBase.this.context, PickFavoriteMunicipalityActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(i);
                        Session.getCurrent().setActive(true);
                        finish();
                    } else {
                        Intent intent = new Intent(SignUpActivityBase.this.context, VerifyOtpActivity.class);
                        intent.putExtra("type", shouldValidate == 1 ? 0 : 1);
                        startActivity(intent);
                        finish();
                    }
                }

                @Override
                public void onFailure() {

                }
            });

            // A toast with the last error replaces the send when any check failed.
            if (msg.isEmpty()) {
                request.send();
            } else {
                LanguageHelper.AppUtils.showToast(SignUpActivityBase.this, msg);
            }
        }
    }

    @Override
    public void onItemSelected(int menuIndex, int buttonIndex) {
        // menuIndex is the position in the language list built above: English, then Arabic.
        switch (menuIndex) {
            case 0:
                LanguageHelper.setLanguage("en");
                break;
            case 1:
                LanguageHelper.setLanguage("ar");
                break;
        }
        // Rebuilds the activity after the language change.
        recreate();
    }

    @Override
    public void onNeutral(int menuIndex) {
    }

    @Override
    public int getLayoutResId(Bundle savedInstanceState) {
        return R.layout.activity_sign_up;
    }

    @Override
    public void onClick(View view) {
        // Only the skip button is registered with this listener.
        if (view.getId() == R.id.signup_activity_skip_btn) {
            skipRequested = true;
            submitRegistration();
        }
    }

    /**
     * Marks the fields that are always required by appending '*' to their layout hints. Each of
     * these hints must be non-null, or toString fails.
     */
    public void applyRequiredHints() {
        firstNameEdit.setHint(firstNameEdit.getHint().toString().concat("*"));
        lastNameEdit.setHint(lastNameEdit.getHint().toString().concat("*"));
        passwordEdit.setHint(passwordEdit.getHint().toString().concat("*"));
        confirmPasswordEdit.setHint(confirmPasswordEdit.getHint().toString().concat("*"));
    }

    /**
     * Holds 'email' or 'phone'. It is sent with the request and decides which contact field
     * validation requires.
     */
    protected String signUpType = "email";
    protected BaldiyatiRadioButton.OnSelectionListener radioListener = new BaldiyatiRadioButton.OnSelectionListener() {

        @Override
        public void onSelectionChanged(View v, boolean isChecked) {
            // Selecting one radio deselects the other and moves the marker: replace strips every
            // '*' from the deselected hint, and concat adds one '*' to the selected hint.
            if (v.getId() == emailRadio.getId()) {
                emailRadio.setSelected(true);
                phoneRadio.setSelected(false);

                phoneEdit.setHint(phoneEdit.getHint().toString().replace("*", ""));
                emailEdit.setHint(emailEdit.getHint().toString().concat("*"));

                signUpType = "email";
            } else {
                if (v.getId() == phoneRadio.getId()) {
                    emailRadio.setSelected(false);
                    phoneRadio.setSelected(true);

                    emailEdit.setHint(emailEdit.getHint().toString().replace("*", ""));
                    phoneEdit.setHint(phoneEdit.getHint().toString().concat("*"));

                    signUpType = "phone";
                }
            }
        }
    };

    public void setProfileImage(int resId) {
        profileImageView.setImageResource(resId);
    }
}
