/*
 * Collects a feedback message with optional contact details and an optional photo, then submits it
 * to the API named by the Menu extra. A captured or picked photo arrives in onResult, where it is
 * shrunk, written back over its own file and stored in imageFile. Sending checks the fields and
 * the terms flag first. If a photo is attached, it is uploaded first, the returned path goes into
 * uploadedImageUrl, and only then is the feedback sent; success closes the screen. The anonymous
 * and terms toggles are boolean fields copied into the switch views' selected state. The form text
 * is saved and restored across recreation.
 */
package mobi.ixtevan.baladiyatibase.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.File;
import java.io.FileOutputStream;

import mobi.ixtevan.baladiyatibase.R;
import mobi.ixtevan.baladiyatibase.api.ApiRequests;
import mobi.ixtevan.baladiyatibase.model.Menu;
import mobi.ixtevan.baladiyatibase.model.response.MetaResponse;
import mobi.ixtevan.baladiyatibase.model.response.PathResponse;
import mobi.ixtevan.baladiyatibase.base.BaseActivity;
import mobi.ixtevan.baladiyatibase.base.ErrorHandler;
import mobi.ixtevan.baladiyatibase.utils.AppConfig;
import mobi.ixtevan.baladiyatibase.utils.LanguageHelper;
import mobi.ixtevan.http.ApiRequest;
import mobi.ixtevan.media.MediaCapture;
import mobi.ixtevan.media.TempFileCreator;
import mobi.ixtevan.ui.FFEditText;
import mobi.ixtevan.ui.FFTextView;
import mobi.ixtevan.ui.FFImageView;

public class FeedBackActivity extends BaseActivity implements MediaCapture.ResultListener {

    FFImageView chosenImage;
    /**
     * Stays null until a photo has been processed and rewritten; sendFeedback checks it to decide
     * whether an upload comes first.
     */
    File imageFile;
    View anonSwitch;
    FFEditText emailInput;
    FFEditText mobileInput;
    boolean imageAttached = false;
    FFEditText nameInput;
    FFEditText suggestionInput;
    boolean isAnonymous = false;
    private android.widget.ImageView editIcon;
    private FFTextView titleView;
    FFTextView editImageText;
    private LinearLayout overlayLayout;


    MediaCapture imagePicker;
    View sendButton;
    ProgressBar uploadProgress;
    View backButton;
    View termsSwitch;
    FFTextView termsLink;
    boolean termsAccepted = false;
    private Menu menu;
    View uploadImageButton;
    /**
     * Holds the server path of the uploaded photo, or an empty string when there is none;
     * submitFeedback sends it as it is.
     */
    String uploadedImageUrl = "";
    /**
     * Nothing in this class assigns the coordinates, so every submission sends 0 and 0.
     */
    double latitude = 0.0;
    double longitude = 0;

    @Override
    public int getLayoutResId(Bundle savedInstanceState) {
        return R.layout.activity_feedback;
    }


    @Override
    public void initDebugTools(Bundle savedInstanceState) {
        super.initDebugTools(savedInstanceState);
        // The picker gets the saved state here and stores its own state in onSaveInstanceState.
        // Captures go to temporary .jpg files shared through the app's file provider authority,
        // and results come back through onResult.
        imagePicker = new MediaCapture.Builder(this, savedInstanceState)
                .setFileFactory(new TempFileCreator("jpg"))
                .setAuthority(AppConfig.getInstance().getFileProviderAuthority())
                .build();

        // menu is assigned only when the extra exists; the title and the feedback endpoint both
        // read it later.
        if (this.getIntent().getSerializableExtra("api") != null) {
            menu = (Menu) this.getIntent().getSerializableExtra("api");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the four text fields and the picker's own state are saved. The toggles, the chosen
        // image and the uploaded path are not stored here.
        outState.putString("suggestion", suggestionInput.getText().toString());
        outState.putString("name", nameInput.getText().toString());
        outState.putString("email", emailInput.getText().toString());
        outState.putString("mobile", mobileInput.getText().toString());
        imagePicker.saveState(outState);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);

        trackScreen("Feedback");

        // The keyboard stays hidden when the screen opens, until the user taps a field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);


        backButton = findViewById(R.id.back);
        titleView = (FFTextView) findViewById(R.id.page_title);
        titleView.setText(menu.getMunicipality().getTitle());
        suggestionInput = (FFEditText) findViewById(R.id.suggestion_edittext);
        nameInput = (FFEditText) findViewById(R.id.full_name_edittext);
        emailInput = (FFEditText) findViewById(R.id.email_edittext);
        mobileInput = (FFEditText) findViewById(R.id.mobile_edittext);
        overlayLayout = (LinearLayout) findViewById(R.id.activity_feedback_overlay_layout);
        editIcon = (android.widget.ImageView) findViewById(R.id.activity_feedback_edit_con);
        editImageText = (FFTextView) findViewById(R.id.activity_feedback_text);

        // For Arabic, the input text is right-aligned.
        if (LanguageHelper.getLanguage().equals("ar")) {
            suggestionInput.setGravity(Gravity.RIGHT);
            nameInput.setGravity(Gravity.RIGHT);
            emailInput.setGravity(Gravity.RIGHT);
            mobileInput.setGravity(Gravity.RIGHT);
        }

        anonSwitch = findViewById(R.id.anon_switch);
        termsSwitch = findViewById(R.id.terms_switch);
        termsLink = (FFTextView) findViewById(R.id.terms);
        // The existing paint flags are kept, and underline is added so the terms text reads as a
        // link.
        termsLink.setPaintFlags(termsLink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);


        uploadImageButton = findViewById(R.id.upload_image);
        sendButton = findViewById(R.id.send);
        chosenImage = (FFImageView) findViewById(R.id.chosen_image);
        uploadProgress = (ProgressBar) findViewById(R.id.progressBar);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        anonSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turning anonymous mode on clears the contact fields, disables them and greys
                // their hints. Turning it off enables them again and turns the hints black, but
                // the cleared text stays empty.
                isAnonymous = !isAnonymous;
                v.setSelected(isAnonymous);
                if (isAnonymous) {

                    nameInput.setText("");
                    nameInput.setEnabled(false);
                    nameInput.setHintTextColor(ContextCompat.getColor(hostContext, R.color.dark_grey));
                    emailInput.setText("");
                    emailInput.setEnabled(false);
                    emailInput.setHintTextColor(ContextCompat.getColor(hostContext, R.color.dark_grey));
                    mobileInput.setText("");
                    mobileInput.setEnabled(false);
                    mobileInput.setHintTextColor(ContextCompat.getColor(hostContext, R.color.dark_grey));

                } else {
                    nameInput.setEnabled(true);
                    emailInput.setEnabled(true);
                    mobileInput.setEnabled(true);
                    nameInput.setHintTextColor(ContextCompat.getColor(hostContext, R.color.black));
                    emailInput.setHintTextColor(ContextCompat.getColor(hostContext, R.color.black));
                    mobileInput.setHintTextColor(ContextCompat.getColor(hostContext, R.color.black));
                }

            }
        });

        termsSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only this flag is checked at send time; the selected state of the view just
                // mirrors it.
                termsAccepted = !termsAccepted;
                v.setSelected(termsAccepted);
            }
        });

        termsLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = ApiRequests.privacyUrl;
                // Opens the privacy URL in whatever app handles ACTION_VIEW for it.
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });

        uploadImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog offers the camera (positive button) or the gallery (neutral button);
                // both report back through onResult.
                AlertDialog.Builder builder = new AlertDialog.Builder(hostContext);
                builder.setMessage(R.string.image_uploader);
                builder.setPositiveButton(R.string.take_photo, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        imagePicker.captureImage();
                    }
                });
                builder.setNeutralButton(R.string.choose_photo, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        imagePicker.pickImage();
                    }
                });

                AlertDialog dialog = builder.show();
            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the current imageFile, which is null when no photo has been processed.
                sendFeedback(imageFile);
            }
        });
    }


    private void submitFeedback(String suggestionText, String name, String mail, String mobileNumber) {
        // Expects uploadedImageUrl to already hold the upload path or an empty string; both
        // callers set it just before calling. The endpoint comes from the menu's content API.
        ApiRequest feedbackRequest = ApiRequests.sendFeedback(hostContext, "asd", suggestionText, "0", isAnonymous, name, mail, mobileNumber, uploadedImageUrl, latitude, longitude,menu.getContentApi().getApi());
        feedbackRequest.setListener(new ErrorHandler<MetaResponse>(this) {
            @Override
            public void onSuccess(MetaResponse result, boolean retrievedFromCache) {
                // The screen closes only on success; after a failure the form stays filled in,
                // ready to send again.
                finish();
            }

            @Override
            public void onFailure() {
            }
        });
        feedbackRequest.send();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // A missing key restores as an empty field.
        suggestionInput.setText(savedInstanceState.getString("suggestion", ""));
        nameInput.setText(savedInstanceState.getString("name", ""));
        emailInput.setText(savedInstanceState.getString("email", ""));
        mobileInput.setText(savedInstanceState.getString("mobile", ""));

    }


    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void onResult(MediaCapture capture, MediaCapture.CaptureResult result) {
        // A failed result with no error object shows nothing.
        if (result.isFailed()) {
            if (result.getError() != null) {
                Toast.makeText(hostContext, "Error: " + result.getError().getMessage(), Toast.LENGTH_SHORT).show();
            }
        } else {

            DisplayImageOptions.Builder displayOptions = new DisplayImageOptions.Builder();
            displayOptions.cacheInMemory(false).cacheOnDisk(false);
            DisplayImageOptions displayImageOptions = displayOptions.considerExifParams(true).bitmapConfig(Bitmap.Config.ARGB_8888).build();


            // A cancelled capture or pick ends here, and the form is not changed.
            if (!result.isFailed() && !result.isCancelled()) {

                uploadProgress.setVisibility(View.VISIBLE);


                String mediaPath = "";
                try {
                    // If the path lookup throws, mediaPath stays empty and the image step is
                    // skipped.
                    mediaPath = result.getPath();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!TextUtils.isEmpty(mediaPath)) {
                    // overwrite the picked file with the downscaled JPEG
                    File upload = new File(mediaPath);
                    try {
                        // The shrunk bitmap is written as JPEG at quality 85 over the same file
                        // the picker produced.
                        Bitmap bmap = decodeScaledBitmap(mediaPath);
                        FileOutputStream out = new FileOutputStream(upload);
                        bmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
                        out.flush();
                        out.close();
                        // imageFile changes only after the write has finished, so a failure keeps
                        // the previous image, or null.
                        imageFile = upload;

                        // The overlay, icon and label switch to the edit look, showing that an
                        // image is attached.
                        overlayLayout.setBackgroundColor((ContextCompat.getColor(hostContext, R.color.overlay)));
                        editIcon.setImageDrawable(ContextCompat.getDrawable(hostContext, R.drawable.edit_icon));
                        editImageText.setText(getString(R.string.edit));
                        editImageText.setTextColor(ContextCompat.getColor(hostContext, R.color.white));

                        uploadProgress.setVisibility(View.GONE);
                        chosenImage.setImageBitmap(bmap);
                    } catch (Exception e) {
                        // A file that is no picture, or a failed write, attaches nothing.
                        uploadProgress.setVisibility(View.GONE);
                        Toast.makeText(hostContext, "Error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }

                }
            }


    }

    private void sendFeedback(File image) {
        String suggestionText = suggestionInput.getText().toString();
        String name = nameInput.getText().toString();
        String email = emailInput.getText().toString();
        String mobileNumber = mobileInput.getText().toString();
        // The checks run in order: message, then contact fields unless anonymous, then terms. Only
        // the first failure is reported. Example: an anonymous message with terms unchecked shows
        // the terms toast. Text is compared exactly with "", so text made only of spaces passes.
        if (suggestionText.equals("")) {
            String message = getString(R.string.missing_fields);
            Toast.makeText(hostContext, message, Toast.LENGTH_SHORT).show();
        } else if (!isAnonymous && (name.equals("") || email.equals("") || mobileNumber.equals(""))) {
            String message = getString(R.string.missing_fields);
            Toast.makeText(hostContext, message, Toast.LENGTH_SHORT).show();
        } else if (!termsAccepted) {
            String message = getString(R.string.terms_and_conditions);
            Toast.makeText(hostContext, message, Toast.LENGTH_SHORT).show();
        } else {
            // With an image, the feedback waits for the upload to succeed; a failed upload sends
            // no feedback.
            if (image != null) {
                ApiRequest imageRequest = ApiRequests.uploadImage(hostContext, image);
                imageRequest.setListener(new ErrorHandler<PathResponse>(this) {
                    @Override
                    public void onSuccess(PathResponse result, boolean retrievedFromCache) {
                        // The path goes into the field because submitFeedback reads it from there.
                        uploadedImageUrl = result.getPath();
                        submitFeedback(suggestionText, name, email, mobileNumber);
                    }

                    @Override
                    public void onFailure() {
                    }
                });
                imageRequest.send();
            } else {
                // Reset so that a path from an earlier upload is not sent with feedback that has
                // no image.
                uploadedImageUrl = "";
                submitFeedback(suggestionText, name, email, mobileNumber);
            }
        }
    }

    /**
     * The decoder keeps every 4th pixel in each direction, and the result is then halved. For
     * example, a 4000x3000 photo decodes to 1000x750 and returns as 500x375. A file the decoder
     * cannot read throws.
     */
    private Bitmap decodeScaledBitmap(String path) {


        final int pivot = 2;

        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inDither = false;
        options.outHeight = 320;
        options.outWidth= 640;

        options.inSampleSize = (pivot * pivot);

        Bitmap sampled;

        sampled = BitmapFactory.decodeFile(path, options);
        // decodeFile returns null for data it cannot decode instead of throwing, so the check
        // turns that case into an exception, which onResult's catch shows as a toast.
        if (sampled == null) throw new IllegalArgumentException("The file is not a picture");

        // Integer division rounds down: a 1001-pixel-wide sample gives 500. A 1-pixel side gives
        // 0, which createScaledBitmap rejects with an exception that onResult also catches.
        return Bitmap.createScaledBitmap(sampled, sampled.getWidth() / pivot, (sampled.getHeight() / pivot), true);


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The picker is released after the default teardown, once the activity is going away.
        imagePicker.release();
    }


}
