/*
 * Takes an email address or phone number for a password reset, asks the API for a reset code, and
 * passes the code and the input on to ChangePasswordAfterRequestActivity. The activity itself
 * handles clicks for both the back and submit views, telling them apart by view id.
 * requestPasswordReset checks the input before sending anything. Blank input shows a toast, and
 * input made only of digits that is not an email shows a dialog. Any other input is sent to the
 * server.
 */
package mobi.ixtevan.baladiyatibase.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import mobi.ixtevan.baladiyatibase.R;
import mobi.ixtevan.baladiyatibase.api.ApiRequests;
import mobi.ixtevan.baladiyatibase.model.response.CodeResponse;
import mobi.ixtevan.baladiyatibase.base.BaseActivity;
import mobi.ixtevan.baladiyatibase.base.ErrorHandler;
import mobi.ixtevan.baladiyatibase.utils.LanguageHelper;
import mobi.ixtevan.dialogs.AppAlertDialog;
import mobi.ixtevan.http.ApiRequest;
import mobi.ixtevan.ui.FFEditText;
import mobi.ixtevan.ui.FFTextView;

public class ForgotPasswordActivity extends BaseActivity implements View.OnClickListener{

    FFEditText emailInput;
    View backButton;
    FFTextView submitButton;

    FFTextView titleView;


    @Override
    public int getLayoutResId(Bundle savedInstanceState) {
        return R.layout.activity_forgot_password;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);

        trackScreen("Forgot Password");

        // The keyboard stays hidden until the user taps the field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);


        backButton = findViewById(R.id.back);
        emailInput = (FFEditText) findViewById(R.id.forgot_password_edittext);
        titleView = (FFTextView) findViewById(R.id.page_title);
        titleView.setText(getString(R.string.forgot) + " " + getString(R.string.password));
        submitButton = (FFTextView) findViewById(R.id.forgot_password_button);
        submitButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        // For Arabic, the input is right-aligned and centred vertically.
        if(LanguageHelper.getLanguage().equals("ar")){
            emailInput.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        }

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.back) {
            // Back closes the screen directly, without calling onBackPressed.
            finish();
        }else if(view.getId() == R.id.forgot_password_button){
            requestPasswordReset();
        }
    }

    public void requestPasswordReset(){
        String email = emailInput.getText().toString();
        // The input is trimmed for this check only, so input made only of spaces counts as
        // missing.
        if(email.trim().length() == 0){
            LanguageHelper.AppUtils.showToast(hostContext,getString(R.string.missing_fields));

        } else if (!email.isEmpty() && !LanguageHelper.AppUtils.isValidEmail(email) && email.matches("[0-9]+") && !email.startsWith("+")) {
            // a phone number entered without its international prefix

            AppAlertDialog alertDialog = new AppAlertDialog.Builder(this).create();
            // Example: "12345" is only digits and not an email, so this dialog appears and no
            // request is sent. "+12345" fails the digits-only pattern and goes on to the request.
            alertDialog.setMessage(getString(R.string.error_missing_plus_sign));
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            alertDialog.show();

        }else{
            // The untrimmed input is sent as it is, including mixed text that is neither an email
            // nor only digits.
            ApiRequest request = ApiRequests.requestCode(this,email);
            request.setListener(new ErrorHandler<CodeResponse>(this) {
                @Override
                public void onSuccess(CodeResponse result, boolean retrievedFromCache) {
                    Intent i = new Intent(hostContext, ChangePasswordAfterRequestActivity.class);
                    // The next screen gets the returned code and the same input string under the
                    // "email" key.
                    i.putExtra("request_code", result.getCode());
                    i.putExtra("email",email);
                    startActivity(i);

                }

                @Override
                public void onFailure() {
                }
            });
            request.send();
        }
    }
}
