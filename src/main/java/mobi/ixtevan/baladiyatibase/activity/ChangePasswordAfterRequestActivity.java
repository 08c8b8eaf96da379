/*
 * Completes a password reset. The caller passes the email and request code as intent extras; the
 * code is prefilled in its field, and the user types the new password twice. On submit, the email
 * and both password fields must be non-empty and the passwords must match before a submitCode
 * request is sent. On success the app restarts at the main activity in a fresh task.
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
import mobi.ixtevan.baladiyatibase.utils.LanguageHelper;
import mobi.ixtevan.http.ApiRequest;
import mobi.ixtevan.ui.FFEditText;
import mobi.ixtevan.ui.FFTextView;

public class ChangePasswordAfterRequestActivity extends BaseActivity implements View.OnClickListener {

    View backButton;

    FFEditText requestCodeEdit;
    FFEditText newPasswordEdit;
    FFEditText confirmPasswordEdit;

    FFTextView submitButton;

    FFTextView pageTitle;

    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);

        trackScreen("Code Recovery");

        backButton = findViewById(R.id.back);
        requestCodeEdit = (FFEditText) findViewById(R.id.change_password_requestcode_edt);
        newPasswordEdit = (FFEditText) findViewById(R.id.change_password_new_password_edt);
        confirmPasswordEdit = (FFEditText) findViewById(R.id.change_password_confirm_password_edt);
        submitButton = (FFTextView) findViewById(R.id.forgot_password_button);

        // The code field is prefilled from the request_code extra but stays editable, and its
        // current text is what gets sent.
        requestCodeEdit.setText(getIntent().getStringExtra("request_code"));

        submitButton.setOnClickListener(ChangePasswordAfterRequestActivity.this);
        backButton.setOnClickListener(ChangePasswordAfterRequestActivity.this);

        pageTitle = (FFTextView) findViewById(R.id.page_title);
        pageTitle.setText(getString(R.string.forgot).concat(" ").concat(getString(R.string.password)));

        if (LanguageHelper.getLanguage().equals("ar")) {
            confirmPasswordEdit.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            newPasswordEdit.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            requestCodeEdit.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        }
    }

    @Override
    public int getLayoutResId(Bundle savedInstanceState) {
        return R.layout.activity_change_password_after_request;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            finish();
        } else if (v.getId() == R.id.forgot_password_button) {
            submitNewPassword();
        }
    }

    private void submitNewPassword() {

        // The email comes from the intent rather than a field, so the email extra must be present,
        // since length is called on it.
        String email = getIntent().getStringExtra("email");
        String newPassword = newPasswordEdit.getText().toString();
        String confirmPassword = confirmPasswordEdit.getText().toString();

        // Example: both password fields and the email are filled, but the passwords are abc and
        // abd; the mismatch toast shows and no request is made.
        if (newPassword.length() == 0 || confirmPassword.length() == 0 || email.length() == 0) {
            LanguageHelper.AppUtils.showToast(this, getString(R.string.missing_fields));
        } else if (newPassword.equals(confirmPassword)) {
            ApiRequest apiRequest = ApiRequests.submitCode(this, email, requestCodeEdit.getText().toString(), newPassword);
            apiRequest.setListener(new ErrorHandler(this) {
                @Override
                public void onSuccess(Object parsedResponse, boolean isCache) {
                    // start main activity
                    Intent i = new Intent(hostContext, ActivityRegistry.mainActivity);
                    // NEW_TASK with CLEAR_TASK drops this screen and every other activity in the
                    // task, so back does not lead into the reset flow.
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(i);
                }

                // On failure the screen stays open so the user can correct the code or passwords.
                @Override
                public void onFailure() {
                }
            });
            apiRequest.send();
        } else {
            LanguageHelper.AppUtils.showToast(hostContext, getString(R.string.passwords_mismatch));
        }
    }
}
