/*
 * Collects a property tax dues application: owner name and number, estate, section and block
 * numbers, a phone number and a target municipality. Municipalities come from the preference
 * store, and the stored selection is the starting choice; a list dialog can switch it. On submit,
 * the fields are checked for content and for a leading plus on the phone, then sent with the
 * chosen municipality id; a status of 3 opens OTP verification. A cached notify request sets the
 * header icon, which opens the list of earlier requests.
 */
package mobi.ixtevan.baladiyatibase.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.res.ResourcesCompat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import mobi.ixtevan.baladiyatibase.R;
import mobi.ixtevan.baladiyatibase.api.ApiRequests;
import mobi.ixtevan.baladiyatibase.model.Contact;
import mobi.ixtevan.baladiyatibase.model.Menu;
import mobi.ixtevan.baladiyatibase.model.response.NotifyResponse;
import mobi.ixtevan.baladiyatibase.model.response.ValidateResponse;
import mobi.ixtevan.baladiyatibase.base.BaseActivity;
import mobi.ixtevan.baladiyatibase.base.ErrorHandler;
import mobi.ixtevan.baladiyatibase.utils.LanguageHelper;
import mobi.ixtevan.dialogs.AppAlertDialog;
import mobi.ixtevan.dialogs.ListDialogFragment;
import mobi.ixtevan.http.ApiRequest;
import mobi.ixtevan.ui.FFEditText;
import mobi.ixtevan.ui.FFImageView;
import mobi.ixtevan.ui.FFTextView;

public class DuesActivity extends BaseActivity implements View.OnClickListener, ListDialogFragment.ListCallback {

    private Menu menu;

    View backButton;

    FFEditText ownerNameEdit;
    FFEditText ownerNumberEdit;
    FFEditText estateNumberEdit;
    FFEditText sectionNumberEdit;
    FFEditText blockNumberEdit;

    FFEditText phoneEdit;

    FFTextView submitButton;

    RelativeLayout municipalityLayout;

    FFTextView municipalityText;

    /**
     * The municipality the application goes to; initData sets it from the stored selection and
     * onItemSelected replaces it.
     */
    Contact selectedMunicipality;

    FFImageView headerIcon;
    FFTextView pageTitle;

    ArrayList<String> municipalityNames = new ArrayList<>();

    /**
     * Loaded once when the activity is created; the picker, onItemSelected and
     * findMunicipalityById all index or scan this same list.
     */
    ArrayList<Contact> municipalities = LanguageHelper.PreferenceStore.getMunicipalities();

    Handler handler = new Handler();

    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // The keyboard starts hidden rather than opening on a field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        trackScreen("Tax Dues");
        backButton = findViewById(R.id.back);
        ownerNameEdit = (FFEditText) findViewById(R.id.owner_name);
        ownerNumberEdit = (FFEditText) findViewById(R.id.owner_number);
        estateNumberEdit = (FFEditText) findViewById(R.id.estate_number);
        sectionNumberEdit = (FFEditText) findViewById(R.id.section_number);
        blockNumberEdit = (FFEditText) findViewById(R.id.block_number);

        submitButton = (FFTextView) findViewById(R.id.submit);
        municipalityLayout = (RelativeLayout) findViewById(R.id.activity_dues_select_municipality_rlv);
        municipalityText = (FFTextView) findViewById(R.id.baladiya);

        pageTitle = (FFTextView) findViewById(R.id.page_title);
        phoneEdit= (FFEditText) findViewById(R.id.editText_phone);
        // Prefilled with a value that starts with +, so the plus check in submitDues passes unless
        // the user removes it.
        phoneEdit.setText("+961");
        blockNumberEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);

        headerIcon = (FFImageView) findViewById(R.id.icon_header);
        // Starts with the empty-file icon; loadHeaderIcon may swap in the full one when its
        // response arrives.
        headerIcon.setImageDrawable(getResources().getDrawable(R.drawable.file_empty));
        headerIcon.setVisibility(View.VISIBLE);
        headerIcon.setOnClickListener(this);
        loadHeaderIcon();

        // menu comes from the "api" extra read in initDebugTools and must be set by this
        // point.
        pageTitle.setText(menu.getMunicipality().getTitle());

        // The stored selection is parsed as an int, so it must be numeric, and it must match a
        // listed municipality, since getName is called on the result.
        selectedMunicipality = findMunicipalityById(Integer.parseInt(LanguageHelper.PreferenceStore.getSelectedMunicipality(this)));
        municipalityText.setText(selectedMunicipality.getName());

        if (LanguageHelper.getLanguage().equals("ar")) {
            ownerNameEdit.setGravity(Gravity.RIGHT);
            ownerNumberEdit.setGravity(Gravity.RIGHT);
            estateNumberEdit.setGravity(Gravity.RIGHT);
            sectionNumberEdit.setGravity(Gravity.RIGHT);
            blockNumberEdit.setGravity(Gravity.RIGHT);
            phoneEdit.setGravity(Gravity.RIGHT);
        }


        submitButton.setOnClickListener(DuesActivity.this);
        backButton.setOnClickListener(DuesActivity.this);
        municipalityLayout.setOnClickListener(DuesActivity.this);

        // This runs only here, so the line reflects the starting municipality and later picks do
        // not update it.
        updateDuesLine();
    }

    private void updateDuesLine() {
        // The id is compared as text, so only id 1 shows the bottom line; other ids leave the
        // visibility the layout gives it.
        if ("1".equals(""+selectedMunicipality.getId())) {
            findViewById(R.id.duesBottomLine).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getLayoutResId(Bundle savedInstanceState) {
        return R.layout.activity_dues;
    }

    @Override
    public void initDebugTools(Bundle savedInstanceState) {
        super.initDebugTools(savedInstanceState);
        menu = (Menu) getIntent().getSerializableExtra("api");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            onBackPressed();
        } else if(v.getId() == R.id.submit) {
            submitDues();
        } else if(v.getId() == R.id.icon_header) {
            // The header icon opens the list of dues requests.
            startActivity(new Intent(this, DuesRequestsActivity.class));
        } else if(v.getId() == R.id.activity_dues_select_municipality_rlv) {
            // The names are listed in the order of municipalities, which onItemSelected indexes.
            municipalityNames.clear();
            for (Contact municipality : municipalities) municipalityNames.add(municipality.getName());
            // The names were cleared and rebuilt just above, so opening the dialog again does not
            // add duplicates.
            ListDialogFragment.ListBuilder builder = new ListDialogFragment.ListBuilder(true, 1);
            builder.setItems(municipalityNames);
            builder.show(getSupportFragmentManager());
        }
    }
    private void loadHeaderIcon() {
        // Sent during initData; the response affects only the header icon.
        ApiRequest apiRequest = ApiRequests.requestTaxNotify(this);
        apiRequest.setListener(new ErrorHandler(this) {
            @Override
            public void onSuccess(Object parsedResponse, boolean isCache) {
                NotifyResponse notifyResponse = (NotifyResponse) parsedResponse;
                // Only a true notify flag changes the icon; false leaves the empty one.
                if (notifyResponse.isNotify()) { headerIcon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.file_full, null)); }
            }

            @Override
            public void onFailure() {

            }
        });
        // With caching, a stored response can set the icon too; onSuccess treats cached and fresh
        // results the same.
        apiRequest.setCachingEnabled(true);
        apiRequest.send();
    }



    private void submitDues() {

        String ownerNameString = ownerNameEdit.getText().toString();
        String ownerNumberString = ownerNumberEdit.getText().toString();
        String estateNumberString = estateNumberEdit.getText().toString();
        String sectionNumberString = sectionNumberEdit.getText().toString();
        String blockNumberString = blockNumberEdit.getText().toString();
        String phoneString = phoneEdit.getText().toString();

        // All six fields must be non-empty, and the prefilled phone counts.
        if (phoneString.length() == 0 || ownerNameString.length() == 0 || ownerNumberString.length() == 0 || estateNumberString.length() == 0 || sectionNumberString.length() == 0 || blockNumberString.length() == 0) {
            LanguageHelper.AppUtils.showToast(this, getString(R.string.missing_fields));
        } else if(!phoneString.isEmpty() && !phoneString.startsWith("+")){
            AppAlertDialog alertDialog = new AppAlertDialog.Builder(this).create();
            alertDialog.setMessage(getString(R.string.error_missing_plus_sign));
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alertDialog.show();
        } else {
            ApiRequest apiRequest = ApiRequests.submitTaxApplication(this, ownerNumberString, ownerNameString, estateNumberString, blockNumberString, sectionNumberString,phoneString);
            // The application goes to the municipality picked on this form.
            apiRequest.addParam("municipality_id", "" + selectedMunicipality.getId());
            apiRequest.setListener(new ErrorHandler(this) {
                @Override
                public void onSuccess(Object parsedResponse, boolean isCache) {
                    ValidateResponse apiResponse = (ValidateResponse) parsedResponse;
                    // The five owner and property fields are cleared after success; the phone is
                    // kept for the next application.
                    ownerNameEdit.setText("");
                    ownerNumberEdit.setText("");
                    estateNumberEdit.setText("");
                    sectionNumberEdit.setText("");
                    blockNumberEdit.setText("");
                    // status 3 asks for OTP verification
                    if (apiResponse.shouldValidate == 3) {
                        Intent i = new Intent(hostContext, VerifyOtpActivity.class);
                        i.putExtra("return_result", true);
                        i.putExtra("type", 2);
                        // VerifyOtpActivity is asked to return a result, with type 2, under
                        // request code 1.
                        startActivityForResult(i, 1);
                    }
                }

                @Override
                public void onFailure() {
                }
            });
            apiRequest.send();
        }
    }

    public Contact findMunicipalityById(int id) {
        Contact municipality = null;
        // A linear scan that returns the first municipality with the id, or null when none
        // matches.
        for(Contact municip : municipalities) { if (municip.getId() == id) { municipality = municip; break; }
        }
        return municipality;
    }

    @Override
    public void onItemSelected(int position, int resId) {
        // resId is not checked, so every list dialog result here is taken as a municipality pick.
        selectedMunicipality = municipalities.get(position);
        municipalityText.setText(selectedMunicipality.getName());
    }

    @Override
    public void onNeutral(int resId) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

}
