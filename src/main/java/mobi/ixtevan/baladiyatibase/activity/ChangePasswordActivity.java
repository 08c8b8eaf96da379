/*
 * Lets the user change the password. On submit, the three fields are read and checked for content
 * and for a matching confirmation, and only then is a changePassword request sent; its success
 * closes the screen. The keyboard stays hidden on entry, and the fields are right-aligned for
 * Arabic.
 */
package mobi.ixtevan.baladiyatibase.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import mobi.ixtevan.baladiyatibase.R;
import mobi.ixtevan.baladiyatibase.api.ApiRequests;
import mobi.ixtevan.baladiyatibase.base.BaseActivity;
import mobi.ixtevan.baladiyatibase.base.ErrorHandler;
import mobi.ixtevan.baladiyatibase.utils.LanguageHelper;
import mobi.ixtevan.http.ApiRequest;
import mobi.ixtevan.ui.FFEditText;
import mobi.ixtevan.ui.FFTextView;

public class ChangePasswordActivity extends BaseActivity implements View.OnClickListener {

    View backButton;

    FFEditText oldPasswordEdit;
    FFEditText newPasswordEdit;
    FFEditText confirmPasswordEdit;

    FFTextView submitButton;

    FFTextView pageTitle;

    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        trackScreen("Change Password");

        backButton = findViewById(R.id.back);
        oldPasswordEdit = (FFEditText) findViewById(R.id.change_password_old_password_edt);
        newPasswordEdit = (FFEditText) findViewById(R.id.change_password_new_password_edt);
        submitButton = (FFTextView) findViewById(R.id.forgot_password_button);
        confirmPasswordEdit = (FFEditText) findViewById(R.id.confirm_new_password_edt);

        submitButton.setOnClickListener(ChangePasswordActivity.this);
        backButton.setOnClickListener(ChangePasswordActivity.this);

        pageTitle = (FFTextView) findViewById(R.id.page_title);
        pageTitle.setText(getString(R.string.change_password));

        // Arabic reads right to left, so the input text aligns right while staying centered
        // vertically.
        if (LanguageHelper.getLanguage().equals("ar")) {
            oldPasswordEdit.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            newPasswordEdit.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            confirmPasswordEdit.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        }
    }

    @Override
    public int getLayoutResId(Bundle savedInstanceState) {
        return R.layout.activity_change_password;
    }

    @Override
    public void onClick(View v) {
        // Back and submit share this listener, so the view id picks the action; the submit button
        // uses the forgot_password_button id.
        if (v.getId() == R.id.back) {
            finish();
        } else if (v.getId() == R.id.forgot_password_button) {
            submitPasswordChange();
        }
    }

    private void submitPasswordChange() {

        // Values are read at tap time, so edits made after a failed attempt are used on the next
        // submit.
        String oldPassword = oldPasswordEdit.getText().toString();
        String newPassword = newPasswordEdit.getText().toString();
        String confirmPassword = confirmPasswordEdit.getText().toString();

        // Any empty field shows a toast and sends nothing.
        if (oldPassword.length() == 0 || newPasswordEdit.length() == 0 || confirmPassword.length() == 0) {
            LanguageHelper.AppUtils.showToast(this, getString(R.string.missing_fields));
        } else if (newPassword.equals(confirmPassword)) {
            ApiRequest apiRequest = ApiRequests.changePassword(this, oldPassword, newPassword);
            apiRequest.setListener(new ErrorHandler(this) {
                @Override
                public void onSuccess(Object parsedResponse, boolean isCache) {
                    // Success closes this screen and returns to the one below it.
                    finish();
                }

                // On failure the screen stays open with the values still entered.
                @Override
                public void onFailure() {
                }
            });
            apiRequest.send();
        } else {
            LanguageHelper.AppUtils.showToast(this, getString(R.string.passwords_mismatch));
        }
    }
}
