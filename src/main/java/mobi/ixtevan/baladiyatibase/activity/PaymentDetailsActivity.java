/*
 * Shows one assessment, passed in the "dues" extra, as read-only fields and lets the user pay it
 * through a web page. On submit it asks the server for a payment URL and opens it in
 * WebViewActivity for a result, passing the three redirect URLs the page may end on. When the web
 * view returns, the "result_url" it reports is compared with those URLs to pick a success or
 * failure dialog, and the cancel URL closes without one. dues is read in initDebugTools and must
 * already be set when initData and showDues dereference it.
 */
package mobi.ixtevan.baladiyatibase.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import mobi.ixtevan.dialogs.ListDialogFragment;
import mobi.ixtevan.baladiyatibase.ResourceIds;
import mobi.ixtevan.baladiyatibase.api.ApiRequests;
import mobi.ixtevan.baladiyatibase.base.BaseActivity;
import mobi.ixtevan.baladiyatibase.base.ErrorHandler;
import mobi.ixtevan.baladiyatibase.model.Assessment;
import mobi.ixtevan.baladiyatibase.model.Contact;
import mobi.ixtevan.baladiyatibase.model.response.UrlResponse;
import mobi.ixtevan.baladiyatibase.utils.LanguageHelper;
import mobi.ixtevan.baladiyatibase.widget.CustomTextField;
import mobi.ixtevan.http.ApiRequest;
import mobi.ixtevan.logging.Logger;
import mobi.ixtevan.ui.FFTextView;

public class PaymentDetailsActivity extends BaseActivity implements View.OnClickListener, ListDialogFragment.ListCallback {

    View backButton;
    CustomTextField ownerNameField, ownerNumberField, estateNumberField, dateField, municipalityFeesField, municipalityNameField, sectionNumberField, blockNumberField;
    FFTextView submitButton, baladiyaText, pageTitle;
    RelativeLayout municipalityLayout;
    Contact selectedMunicipality;
    Assessment dues;
    private final int resultRequestCode = 1;
    /**
     * Read once, when the activity object is built; findMunicipalityById searches this list and
     * onItemSelected indexes into it.
     */
    ArrayList<Contact> municipalities = LanguageHelper.PreferenceStore.getMunicipalities();
    Handler handler = new Handler();
    /**
     * Index 0 is success, 1 is error and 2 is cancel. showResultDialog compares against them with
     * equals, so the returned URL must match one exactly.
     */
    String[] redirectUrls = new String[]{ApiRequests.apiBaseUrl + "success", ApiRequests.apiBaseUrl + "error", ApiRequests.apiBaseUrl + "cancel"};

    @Override
    public void initDebugTools(Bundle savedInstanceState) {
        super.initDebugTools(savedInstanceState);

        // No null check follows: initData calls dues.getId() directly, so a missing extra fails
        // there.
        dues = (Assessment) getIntent().getSerializableExtra("dues");

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        trackScreen("Tax Dues");
        backButton = findViewById(ResourceIds.id.back);
        ownerNameField = (CustomTextField) findViewById(ResourceIds.id.owner_name);
        ownerNumberField = (CustomTextField) findViewById(ResourceIds.id.owner_number);
        estateNumberField = (CustomTextField) findViewById(ResourceIds.id.estate_number);
        submitButton = (FFTextView) findViewById(ResourceIds.id.submit);
        municipalityNameField = (CustomTextField) findViewById(ResourceIds.id.municipality_name);
        dateField = (CustomTextField) findViewById(ResourceIds.id.date);
        municipalityFeesField = (CustomTextField) findViewById(ResourceIds.id.municipality_fees);
        municipalityLayout = (RelativeLayout) findViewById(ResourceIds.id.activity_dues_select_municipality_rlv);

        sectionNumberField = (CustomTextField) findViewById(ResourceIds.id.section_number_view);
        blockNumberField = (CustomTextField) findViewById(ResourceIds.id.block_number_view);

        baladiyaText = (FFTextView) findViewById(ResourceIds.id.baladiya);
        pageTitle = (FFTextView) findViewById(ResourceIds.id.page_title);

        pageTitle.setText(getString(ResourceIds.string.request_number) + " " + dues.getId());
        // The stored id is kept as a string, for example "12", and is parsed here; a non-numeric
        // value throws NumberFormatException. If no loaded municipality has that id, this is null
        // and showDues fails on getName.
        selectedMunicipality = findMunicipalityById(Integer.parseInt(LanguageHelper.PreferenceStore.getSelectedMunicipality(this)));

        submitButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        showDues();
    }

    private void showDues() {

        // When the default formatting of the creation time gives an empty string the field shows
        // "--"; otherwise the same timestamp and factor are formatted as "dd MMM yyyy".
        dateField.setText(LanguageHelper.AppUtils.formatTimestampDefault(dues.getCreatedAt(), 1000).equals("") ? "--" : LanguageHelper.AppUtils.formatTimestamp(dues.getCreatedAt(), 1000, "dd MMM yyyy"));
        municipalityNameField.setText(selectedMunicipality.getName());
        ownerNameField.setText(dues.getUserName());
        estateNumberField.setText(dues.getPropertyNumber());
        municipalityFeesField.setText(LanguageHelper.AppUtils.formatDecimal(dues.getEstimate()).concat(" ").concat(getString(ResourceIds.string.lebanese_currency)));
        // The block and section fields are only made visible for a value that is neither empty nor
        // "0". Otherwise they keep whatever visibility the layout gives them.
        if (!dues.getBlockNumber().isEmpty() && !dues.getBlockNumber().equals("0")) {
            blockNumberField.setVisibility(View.VISIBLE);
            blockNumberField.setText(dues.getBlockNumber());
        }
        if (!dues.getSectionNumber().isEmpty() && !dues.getSectionNumber().equals("0")) {
            sectionNumberField.setVisibility(View.VISIBLE);
            sectionNumberField.setText(dues.getSectionNumber());
        }

    }

    /**
     * Linear search that returns the first contact with a matching id, or null when none matches
     * or the list is empty.
     */
    public Contact findMunicipalityById(int id) {
        for (Contact municipality : municipalities) {
            if (municipality.getId() == id) {
                return municipality;
            }
        }
        return null;
    }

    @Override
    public int getLayoutResId(Bundle savedInstanceState) {
        return ResourceIds.layout.activity_payment_details;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceIds.id.back) {
            onBackPressed();
        } else if (v.getId() == ResourceIds.id.submit) {
            submitPayment();
        }
    }

    private void submitPayment() {

        ApiRequest req = ApiRequests.payTax(this, dues.getId());
        // onFailure is empty, so a failed request leaves the screen unchanged apart from whatever
        // ErrorHandler does.
        req.setListener(new ErrorHandler(this) {
            @Override
            public void onFailure() {
            }

            @Override
            public void onSuccess(Object response, boolean isCachedResponse) {

                UrlResponse resp = (UrlResponse) response;
                Intent intent = new Intent(PaymentDetailsActivity.this, WebViewActivity.class);
                intent.putExtra("url", resp.getUrl());
                intent.putExtra("redirect_url", redirectUrls);
                intent.putExtra("multiple_redirect", true);
                // resultRequestCode (1) is what onActivityResult checks to recognise this web
                // view's result.
                startActivityForResult(intent, resultRequestCode);
            }
        });

        req.send();
    }

    private void showResultDialog(String resultUrl) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);


        builder.setPositiveButton(getString(ResourceIds.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The same OK handler is used for both the success and the failure
                        // message, so either ends the activity with RESULT_OK.
                        setResult(RESULT_OK);
                        finish();

                    }
                });

        // the cancel redirect closes silently without a dialog
        if (resultUrl.equals(redirectUrls[0]))
            builder.setMessage(getString(ResourceIds.string.payment_success_message));
        else if (resultUrl.equals(redirectUrls[1]))
            builder.setMessage(getString(ResourceIds.string.payment_fail_message));
        else if (resultUrl.equals(redirectUrls[2])) return;
        // A URL that matches none of the three still shows the dialog, with only the OK button and
        // no message.
        builder.create().show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with another request code or a non-OK result code are ignored, so no dialog
        // appears.
        if (resultCode == RESULT_OK && requestCode == resultRequestCode) {
            final String responseUrl = data.getStringExtra("result_url");
            showResultDialog(responseUrl);
            Logger.debug("sam----->" + responseUrl);
        }
    }

    @Override
    public void onNeutral(int id) {

    }

    @Override
    public void onItemSelected(int position, int callbackId) {
        // position indexes municipalities; it is not a Contact id.
        selectedMunicipality = municipalities.get(position);

        // The selected contact's name is shown in baladiyaText, not in municipalityNameField.
        baladiyaText.setText(selectedMunicipality.getName());
    }

}
