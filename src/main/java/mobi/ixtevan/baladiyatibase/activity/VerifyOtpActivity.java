/*
 * Takes a verification code typed by the user and submits it to one of three endpoints chosen by
 * the 'type' extra: 0 for email, and 1 or 2 for phone. On success it either returns RESULT_OK to a
 * caller that asked for a result, or marks the session active and logged in and moves on to the
 * main screen or municipality picking, depending on AppConfig. A skip button leaves without
 * verifying. A resend button, shown only for email, requests a new email code.
 */
package mobi.ixtevan.baladiyatibase.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import mobi.ixtevan.baladiyatibase.R;
import mobi.ixtevan.baladiyatibase.api.ApiRequests;
import mobi.ixtevan.baladiyatibase.base.BaseActivity;
import mobi.ixtevan.baladiyatibase.base.ErrorHandler;
import mobi.ixtevan.baladiyatibase.utils.ActivityRegistry;
import mobi.ixtevan.baladiyatibase.utils.AppConfig;
import mobi.ixtevan.baladiyatibase.utils.LanguageHelper;
import mobi.ixtevan.http.ApiRequest;
import mobi.ixtevan.ui.FFEditText;
import mobi.ixtevan.ui.FFTextView;

public class VerifyOtpActivity extends BaseActivity implements View.OnClickListener {
    View backButton;
    FFTextView submitButton, resendButton, skipButton, pageTitle;
    FFEditText codeEdit;

    String enteredCode;
    /**
     * Overwritten in initDebugTools, where a missing 'type' extra yields 0, the email flow.
     */
    int verificationType = 1;

    @Override
    public void initDebugTools(Bundle savedInstanceState) {
        super.initDebugTools(savedInstanceState);
        verificationType = getIntent().getIntExtra("type", 0);
        // returnResult decides both whether skip is shown and where a successful submit goes.
        returnResult = getIntent().getBooleanExtra("return_result", false);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        backButton = findViewById(R.id.back);
        codeEdit = (FFEditText) findViewById(R.id.activity_verify_email_code_edt);
        submitButton = (FFTextView) findViewById(R.id.activity_verify_email_submit_btn);
        resendButton = (FFTextView) findViewById(R.id.activity_verify_email_resend_btn);
        // The view with id edit_profile is reused here as the skip button.
        skipButton = (FFTextView) findViewById(R.id.edit_profile);
        skipButton.setText(getString(R.string.skip));
        skipButton.setVisibility(View.VISIBLE);

        submitButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        resendButton.setOnClickListener(this);
        skipButton.setOnClickListener(this);
        pageTitle = (FFTextView) findViewById(R.id.page_title);

        if (LanguageHelper.getLanguage().equals("ar")) {
            codeEdit.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        }

        if (returnResult) {
            skipButton.setVisibility(View.GONE);
        }

        // Resend only requests an email code, so it stays visible only for type 0.
        if (verificationType == 1) {
            resendButton.setVisibility(View.GONE);
            pageTitle.setText(getString(R.string.verify_phone_number));
        } else if (verificationType == 0) {
            pageTitle.setText(getString(R.string.verify_email));
        } else if (verificationType == 2) {
            resendButton.setVisibility(View.GONE);
            pageTitle.setText(getString(R.string.verify_phone_number));
        }
    }

    @Override
    public int getLayoutResId(Bundle savedInstanceState) {
        return R.layout.activity_verify_email;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            finish();
        } else if (v.getId() == R.id.activity_verify_email_submit_btn) {
            submitCode();
        } else if (v.getId() == R.id.activity_verify_email_resend_btn) {
            resendCode();
        } else if (v.getId() == R.id.edit_profile) {
            // Skipping sets the remembered flag but clears SessionManager before returning to the
            // main activity.
            mobi.ixtevan.baladiyatibase.Session.getCurrent().setRemembered(true);
            mobi.ixtevan.session.SessionManager.getInstance().clear();
            startActivity(new Intent(context, ActivityRegistry.mainActivity));
            finish();
        }
    }

    /**
     * Asks the server for a new email code and confirms with a toast on success.
     */
    public void resendCode() {
        ApiRequest request = ApiRequests.requestEmailCode(context);
        request.setListener(new ErrorHandler(this) {

            @Override
            public void onSuccess(Object response, boolean cachedContent) {
                LanguageHelper.AppUtils.showToast(VerifyOtpActivity.this.context, getString(R.string.verify_email));
            }

            @Override
            public void onFailure() {

            }
        });
        request.send();
    }

    public void submitCode() {
        enteredCode = codeEdit.getText().toString();
        // Empty input is rejected locally, and no request is made.
        if (enteredCode.equals("")) {
            LanguageHelper.AppUtils.showToast(context, getString(R.string.missing_fields));
        } else {
            ApiRequest reqVerification = null;
            if (verificationType == 0) {
                reqVerification = ApiRequests.submitEmailCode(context, enteredCode);
            } else if (verificationType == 1) {
                reqVerification = ApiRequests.submitOtp(context, enteredCode);
            } else if (verificationType == 2) {
                reqVerification = ApiRequests.validateOtp(context, enteredCode);
            } else {
                // Any type other than 0, 1 or 2 sends nothing.
                return;
            }
            reqVerification.setListener(new ErrorHandler(this) {

                @Override
                public void onSuccess(Object response, boolean cachedContent) {
                    if (returnResult) {
                        // The caller receives RESULT_OK with no data and decides what follows.
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        // Both branches set the same session flags; only the next screen differs,
                        // and only the login-required branch clears the task.
                        if (AppConfig.getInstance().getLoginRequired()) {
                            mobi.ixtevan.baladiyatibase.Session.getCurrent().setActive(true);
                            mobi.ixtevan.baladiyatibase.Session.getCurrent().setLoggedIn(true);
                            Intent intent = new Intent(VerifyOtpActivity.this, ActivityRegistry.mainActivity);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            finish();
                        } else {
                            mobi.ixtevan.baladiyatibase.Session.getCurrent().setActive(true);
                            mobi.ixtevan.baladiyatibase.Session.getCurrent().setLoggedIn(true);
                            Intent intent = new Intent(VerifyOtpActivity.this, PickFavoriteMunicipalityActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }
                }

                @Override
                public void onFailure() {

                }
            });
            reqVerification.send();
        }

    }

    /**
     * Set from the 'return_result' extra; true when this screen was started for a result.
     */
    protected boolean returnResult = false;
}
