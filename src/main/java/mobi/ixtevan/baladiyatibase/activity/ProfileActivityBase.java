/*
 * Shows the signed-in user's profile, with the edit button switching the form between locked and
 * editable. initData finds the views, right-aligns them for Arabic, starts the profile request and
 * locks the fields. When the response arrives, loadProfile fills the form and keeps the user in
 * userProfile. saveProfile reads the form, while area and city still come from that loaded user.
 * On success it stores the returned user with PreferenceStore. The favourite-municipality row
 * opens the municipality picker in profile mode.
 */
package mobi.ixtevan.baladiyatibase.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import mobi.ixtevan.baladiyatibase.R;
import mobi.ixtevan.baladiyatibase.api.ApiRequests;
import mobi.ixtevan.baladiyatibase.model.User;
import mobi.ixtevan.baladiyatibase.model.response.UserResponse;
import mobi.ixtevan.baladiyatibase.base.BaseActivity;
import mobi.ixtevan.baladiyatibase.base.ErrorHandler;
import mobi.ixtevan.baladiyatibase.utils.LanguageHelper;
import mobi.ixtevan.baladiyatibase.utils.LanguageHelper.AppUtils;
import mobi.ixtevan.baladiyatibase.utils.LanguageHelper.PreferenceStore;
import mobi.ixtevan.http.ApiRequest;
import mobi.ixtevan.ui.FFEditText;
import mobi.ixtevan.ui.FFTextView;

/**
 * Shows the current user's profile read-only. The edit button unlocks the fields, and pressing it
 * again saves them through the profile update request.
 */
public class ProfileActivityBase extends BaseActivity implements View.OnClickListener {
    /**
     * The confirmPassword field is looked up but is never enabled, coloured or read anywhere in
     * this class.
     */
    FFEditText email, firstName, lastName, regNum, address, phone, password, confirmPassword, profession;
    FFTextView pageTitle, editButton;
    FFTextView firstNameLabel, lastNameLabel, regNumLabel, professionLabel, addressLabel, phoneLabel, emailLabel;
    View backButton;
    protected RelativeLayout favoriteLayout;
    /**
     * Null until loadProfile succeeds. onClick checks it so that saveProfile is never reached
     * before it is set.
     */
    private User userProfile;
    /**
     * True while the button reads Save and the fields are unlocked. onClick flips it on each edit
     * tap.
     */
    private boolean editing = false;

    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        trackScreen("Profile");
        // Keeps the soft keyboard closed when the screen opens, even though the form is made of
        // edit fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        backButton = findViewById(R.id.back);
        editButton = (FFTextView) findViewById(R.id.edit_profile);
        editButton.setVisibility(View.VISIBLE);
        editButton.setText(R.string.edit);
        firstName = (FFEditText) findViewById(R.id.first_name);
        lastName = (FFEditText) findViewById(R.id.last_name);
        password = (FFEditText) findViewById(R.id.password);
        confirmPassword = (FFEditText) findViewById(R.id.confirm_password);
        regNum = (FFEditText) findViewById(R.id.reg_num);
        address = (FFEditText) findViewById(R.id.address);
        phone = (FFEditText) findViewById(R.id.phone);
        email = (FFEditText) findViewById(R.id.signup_activity_email_edt);
        pageTitle = (FFTextView)findViewById(R.id.page_title);
        favoriteLayout = (RelativeLayout)findViewById(R.id.profile_activity_pick_favorite_munc_layout);
        profession = (FFEditText)findViewById(R.id.profession);

        firstNameLabel = (FFTextView)findViewById(R.id.activity_profile_txt_fname);
        lastNameLabel = (FFTextView)findViewById(R.id.activity_profile_txt_lname);
        regNumLabel = (FFTextView)findViewById(R.id.activity_profile_txt_regnum);
        professionLabel = (FFTextView)findViewById(R.id.activity_profile_txt_profession);
        addressLabel = (FFTextView)findViewById(R.id.activity_profile_txt_address);
        phoneLabel = (FFTextView)findViewById(R.id.activity_profile_txt_phone);
        emailLabel = (FFTextView)findViewById(R.id.activity_profile_txt_email);

        pageTitle.setText(getResources().getString(R.string.profile));

        // For Arabic, text is right-aligned and centred vertically. confirmPassword and the label
        // views keep the gravity they have in the layout.
        if(LanguageHelper.getLanguage().equals("ar")){
            password.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            firstName.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            lastName.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            regNum.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            address.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            phone.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            email.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            pageTitle.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            favoriteLayout.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            profession.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        }
        // Protected, so a subclass can change how the favourite row reacts. Here it sends the
        // row's clicks to onClick.
        bindFavoriteClick();

        // The request is asynchronous, so the fields are locked straight away and only get their
        // text when the response arrives.
        loadProfile();
        setFieldsEditable(false);
        backButton.setOnClickListener(this);
        editButton.setOnClickListener(this);
    }

    @Override
    public int getLayoutResId(Bundle savedInstanceState) {
        return R.layout.activity_profile;
    }

    /**
     * Runs only from the second edit tap, after the fields are locked again. The typed values are
     * sent with area and city taken from userProfile.
     */
    private void saveProfile() {
        String fName, lName, regNumText, job, addressText, area, city, passwordText, phoneText, emailText;
        fName = firstName.getText().toString();
        lName = lastName.getText().toString();
        regNumText = regNum.getText().toString();
        addressText = address.getText().toString();
        emailText = email.getText().toString();
        phoneText = phone.getText().toString();
        job = profession.getText().toString();

        // Area and city come from the loaded profile, not from the form. onClick therefore offers
        // editing only once loadProfile has succeeded.
        area = userProfile.getProfile().getAddress2();
        // Calls userProfile without a null check. This relies on the userProfile guard in onClick.
        city = userProfile.getProfile().getRegionId();

        password.getText().toString();
        passwordText = "";

        // drop the leading zero of the phone number
        if (phoneText.startsWith("0"))
            phoneText = phoneText.substring(1);

        // First name, email, last name and address are required, while the registration number,
        // phone and profession may be empty. On a miss only a toast appears and nothing is sent.
        // By then onClick has already locked the form and restored the Edit label, so the user
        // must tap Edit again to correct it.
        if( fName.length() == 0  || emailText.length() == 0 || lName.length() == 0 || addressText.length() == 0 ){
            AppUtils.showToast(hostContext, getString(R.string.missing_fields));
        }else {
            ApiRequest request = ApiRequests.updateProfile(this, fName, lName,
                    regNumText, job, addressText, area, city, phoneText, emailText, "");

            request.setListener(new ErrorHandler(this) {
                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess(Object o, boolean fromCache) {
                    UserResponse response = (UserResponse) o;
                    // Only the stored user is updated. userProfile and the form keep their current
                    // values until loadProfile runs again.
                    PreferenceStore.setUser(response.getUser());
                }
            });
            request.send();
        }
    }

    @Override
    public void onClick(View view) {
        // Dispatches on view id for the back button, the edit button and the favourite row, which
        // all share this listener.
        if (view.getId() == R.id.back)
            onBackPressed();
        else if (view.getId() == R.id.edit_profile && userProfile != null) {
            // The first tap unlocks the form and shows Save. The second locks it before saving,
            // then shows Edit again. Before the profile has loaded there is nothing to edit.
            if (!editing) {
                setFieldsEditable(true);
                editButton.setText(getString(R.string.save));
                editing = true;
            } else {
                setFieldsEditable(false);
                saveProfile();
                editButton.setText(getString(R.string.edit));
                editing = false;
            }
        } else if (view.getId() == R.id.profile_activity_pick_favorite_munc_layout) {
            // Opens the picker with "is_profile" set to true, so that it can tell this caller from
            // others.
            Intent i = new Intent(hostContext, PickFavoriteMunicipalityActivity.class);
            i.putExtra("is_profile", true);
            startActivity(i);
        }
    }

    /**
     * Asks for the current user's profile. On success it sets userProfile before filling the
     * fields, so the edit button works only from that point.
     */
    public void loadProfile() {
        ApiRequest request = ApiRequests.getProfile(hostContext);
        request.setListener(new ErrorHandler(this) {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(Object o, boolean cache) {
                UserResponse profile = (UserResponse) o;
                userProfile = profile.getUser();
                firstName.setText(profile.getUser().getProfile().getFirstName());
                lastName.setText(profile.getUser().getProfile().getLastName());
                address.setText(profile.getUser().getProfile().getAddress1());
                email.setText(profile.getUser().getEmail());
                // Phone, legal number and profession are written only when not null. A null value
                // leaves whatever text the field already had.
                if (profile.getUser().getProfile().getPhone() != null)
                    phone.setText(profile.getUser().getProfile().getPhone());
                if (profile.getUser().getProfile().getLegalNumber() != null)
                    regNum.setText(profile.getUser().getProfile().getLegalNumber());
                if( profile.getUser().getProfile().getProfession() != null )
                    profession.setText(profile.getUser().getProfile().getProfession());
            }
        });
        request.send();
    }

    /**
     * Enabled fields get dark grey text and blue labels, while locked fields and labels are all
     * black. Both branches toggle the same nine views.
     */
    public void setFieldsEditable(boolean editable) {
        if (editable) {
            password.setEnabled(editable);
            firstName.setEnabled(editable);
            lastName.setEnabled(editable);
            regNum.setEnabled(editable);
            address.setEnabled(editable);
            phone.setEnabled(editable);
            email.setEnabled(editable);
            pageTitle.setEnabled(editable);
            profession.setEnabled(editable);

            // pageTitle is enabled and disabled along with the fields, but its colour is not
            // changed in either branch.
            password.setTextColor(getResources().getColor(R.color.dark_grey));
            firstName.setTextColor(getResources().getColor(R.color.dark_grey));
            lastName.setTextColor(getResources().getColor(R.color.dark_grey));
            regNum.setTextColor(getResources().getColor(R.color.dark_grey));
            address.setTextColor(getResources().getColor(R.color.dark_grey));
            phone.setTextColor(getResources().getColor(R.color.dark_grey));
            email.setTextColor(getResources().getColor(R.color.dark_grey));
            profession.setTextColor(getResources().getColor(R.color.dark_grey));

            firstNameLabel.setTextColor(getResources().getColor(R.color.blue));
            lastNameLabel.setTextColor(getResources().getColor(R.color.blue));
            regNumLabel.setTextColor(getResources().getColor(R.color.blue));
            professionLabel.setTextColor(getResources().getColor(R.color.blue));
            addressLabel.setTextColor(getResources().getColor(R.color.blue));
            phoneLabel.setTextColor(getResources().getColor(R.color.blue));
            emailLabel.setTextColor(getResources().getColor(R.color.blue));
        } else {
            password.setEnabled(editable);
            firstName.setEnabled(editable);
            lastName.setEnabled(editable);
            regNum.setEnabled(editable);
            address.setEnabled(editable);
            phone.setEnabled(editable);
            email.setEnabled(editable);
            pageTitle.setEnabled(editable);
            profession.setEnabled(editable);

            firstNameLabel.setTextColor(getResources().getColor(R.color.black));
            lastNameLabel.setTextColor(getResources().getColor(R.color.black));
            regNumLabel.setTextColor(getResources().getColor(R.color.black));
            professionLabel.setTextColor(getResources().getColor(R.color.black));
            addressLabel.setTextColor(getResources().getColor(R.color.black));
            phoneLabel.setTextColor(getResources().getColor(R.color.black));
            emailLabel.setTextColor(getResources().getColor(R.color.black));

            password.setTextColor(getResources().getColor(R.color.black));
            firstName.setTextColor(getResources().getColor(R.color.black));
            lastName.setTextColor(getResources().getColor(R.color.black));
            regNum.setTextColor(getResources().getColor(R.color.black));
            address.setTextColor(getResources().getColor(R.color.black));
            phone.setTextColor(getResources().getColor(R.color.black));
            email.setTextColor(getResources().getColor(R.color.black));
            profession.setTextColor(getResources().getColor(R.color.black));
        }
    }

    /**
     * Registers this activity as the favourite row's click listener.
     */
    protected void bindFavoriteClick() {
        favoriteLayout.setOnClickListener(this);
    }
}
