/*
 * Builds a fillable form from the inherited menu: one view per field, action buttons with
 * dividers, and an optional note. Fields with an API source get options from a stored response at
 * once and again from a network request, and refreshField rebinds the existing view each time,
 * found through fieldIndexes. When a field view reports a click, onFieldClick records the field
 * and its view and offers camera or gallery; MediaCapture answers through onResult, which shrinks,
 * rewrites and uploads the file, and the returned path becomes the field's answer. Answers chosen
 * on another screen return through onActivityResult.
 */
package mobi.ixtevan.baladiyatibase.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import mobi.ixtevan.baladiyatibase.ResourceIds;
import mobi.ixtevan.baladiyatibase.api.ApiRequests;
import mobi.ixtevan.baladiyatibase.base.DismissibleErrorHandler;
import mobi.ixtevan.baladiyatibase.model.Action;
import mobi.ixtevan.baladiyatibase.model.BaseModel;
import mobi.ixtevan.baladiyatibase.model.Form;
import mobi.ixtevan.baladiyatibase.model.FormField;
import mobi.ixtevan.baladiyatibase.model.ServiceItem;
import mobi.ixtevan.baladiyatibase.model.response.FormsResponse;
import mobi.ixtevan.baladiyatibase.model.response.PathResponse;
import mobi.ixtevan.baladiyatibase.utils.AppConfig;
import mobi.ixtevan.baladiyatibase.utils.FieldClickCallback;
import mobi.ixtevan.baladiyatibase.utils.FormViews;
import mobi.ixtevan.baladiyatibase.utils.LanguageHelper.AppUtils;
import mobi.ixtevan.http.ApiRequest;
import mobi.ixtevan.http.CachingRequestTask;
import mobi.ixtevan.http.RequestResult;
import mobi.ixtevan.media.MediaCapture;
import mobi.ixtevan.media.TempFileCreator;
import mobi.ixtevan.ui.FFLinearLayout;
import mobi.ixtevan.ui.FFTextView;

public class FormFragment extends InnerTabFragment implements FieldClickCallback, MediaCapture.ResultListener {
    protected FFLinearLayout fieldsLayout;
    protected FFLinearLayout actionsLayout;
    private FFTextView titleView;
    private String formJson;
    /**
     * Maps a field's key to its position in menu's field list. That number also serves as the
     * child index in fieldsLayout, so the two line up only while no earlier entry in the list was
     * null and skipped.
     */
    private HashMap<String, Integer> fieldIndexes;
    private String objectType;
    private String parentId;
    private BaseModel formObject;
    /**
     * selectedField and selectedFieldView are set by onFieldClick. They are read later, when the
     * capture result and the upload response arrive.
     */
    private FormField selectedField;
    private View selectedFieldView;
    private ScrollView scrollView;
    /**
     * Built in initViews only when menu is set; onSaveState skips it while it is null.
     */
    private MediaCapture photoUploader;
    private FFTextView noteView;

    public static FormFragment newInstance(BaseModel baseForm, String objectType) {
        FormFragment fragment = new FormFragment();
        Bundle extras = new Bundle();
        extras.putSerializable("base_object_form", baseForm);
        extras.putString("base_object_type_form", objectType);
        fragment.setArguments(extras);
        return fragment;
    }

    @Override
    public void onFragmentCreated(Bundle savedInstanceState) {
        // Unlike DescriptionFragment, the arguments are read whether or not menu is set.
        super.onFragmentCreated(savedInstanceState);
        if (getArguments() != null) {
            formObject = (BaseModel) getArguments().getSerializable("base_object_form");
            objectType = getArguments().getString("base_object_type_form");
        }
        if (formObject != null)
            formJson = formObject.getRaw();
    }

    @Override
    public void onSaveState(Bundle outState) {
        super.onSaveState(outState);
        // Writes the capture state into the same bundle that initViews later hands back to the
        // builder.
        if (photoUploader != null)
            photoUploader.saveState(outState);
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        trackScreen("Form");
        if (menu != null) {
            // savedInstanceState goes to the builder so the state written by onSaveState can be
            // picked up again; the file factory makes "jpg" temp files and the file provider
            // authority comes from AppConfig.
            photoUploader = new MediaCapture.Builder(getActivity(), savedInstanceState)
                    .setFileFactory(new TempFileCreator("jpg"))
                    .setResultListener(this)
                    .setAuthority(AppConfig.getInstance().getFileProviderAuthority())
                    .build();
            scrollView = (ScrollView) findViewInRoot(ResourceIds.id.forms_scrollview);
            // Keeps the soft keyboard hidden when the form's window gets focus.
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            titleView = (FFTextView) findViewInRoot(ResourceIds.id.fragment_form_description_title);
            // Without a Form (a menu opened on its own) the title stays empty.
            if (formObject instanceof Form)
                titleView.setText(((Form) formObject).getTitle());
            fieldsLayout = (FFLinearLayout) findViewInRoot(ResourceIds.id.fieldsLayout);
            actionsLayout = (FFLinearLayout) findViewInRoot(ResourceIds.id.actionsLayout);
            noteView = (FFTextView) findViewInRoot(ResourceIds.id.note);
            // Clearing both layouts first means a second run of initViews rebuilds the form
            // instead of stacking another copy, and keeps child positions in step with
            // fieldIndexes.
            fieldsLayout.removeAllViews();
            actionsLayout.removeAllViews();
            if (menu.getFields() != null) {
                if (!menu.getFields().isEmpty()) {
                    addFields(fieldsLayout);
                }
            }
            if (menu.getActions() != null) {
                if (!menu.getActions().isEmpty()) {
                    addActions(actionsLayout, getContext());
                }
            }
            if (menu.getNote() != null) {
                if (!menu.getNote().isEmpty()) {
                    noteView.setText(menu.getNote());
                }
            }

        }
    }

    @Override
    public int getLayoutResId(Bundle savedInstanceState) {
        return ResourceIds.layout.fragment_form;
    }

    protected void addFields(FFLinearLayout fieldsLayout) {
        if(menu!=null){
            if(menu.getFields()!=null){
               if(!menu.getFields().isEmpty()){
                   // The map is rebuilt on every call; null fields get neither a view nor an
                   // entry.
                   fieldIndexes = new HashMap<>();
                   for (int i = 0; i < menu.getFields().size(); i++) {
                       FormField field = menu.getFields().get(i);
                       View fieldView;
                       if (field != null) {
                           fieldView = FormViews.createFieldView(context, this, field, formObject, objectType, loggedIn, this);
                           fieldsLayout.addView(fieldView);
                           fieldIndexes.put(field.getKey(), i);
                       }
                   }

                   // Option loading runs only after every view exists and every key is indexed,
                   // because loadFieldOptions can call refreshField at once from a stored
                   // response, and refreshField needs the view and index of the field, or of its
                   // linked field, which may sit later in the list.
                   for (int i = 0; i < menu.getFields().size(); i++) {
                       FormField field = menu.getFields().get(i);
                       if (field != null && field.getApi() != null) {
                           loadFieldOptions(field);
                       }
                   }
               }
            }
        }
    }

    /**
     * Options can arrive twice for one field, once from the stored response and once when the
     * request succeeds; the second set replaces the first. The request is sent even when a stored
     * response was used.
     */
    private void loadFieldOptions(final FormField field) {
        field.getApi().getObjectType();
        String cachedResponse = AppUtils.getCachedResponse(field.getApi(),field.getApiParameters());
        // When a stored response exists, the field gets its options and is rebound right away,
        // before the request is sent.
        if(cachedResponse!=null){
            FormsResponse cached = new FormsResponse("services", field.getApi().getKey());
            // A parse failure is only printed; if it leaves forms null, toOptionMap yields an
            // empty map and the field is rebound with no options.
            try {
                cached.parse(cachedResponse);
            } catch (Exception e) {
                e.printStackTrace();
            }
            field.setApiBaseObjects(toOptionMap(cached));
            field.setApiObjectType(field.getApi().getObjectType());
            refreshField(field);
        }
        ApiRequest request = ApiRequests.loadContent(context, field.getApi(), field.getApiParameters());
        request.setListener(new DismissibleErrorHandler(getActivity()) {
            @Override
            public void onSuccess(Object result, boolean fromCache) {
                // The server's options replace any stored ones, then the field, or its linked
                // field, is rebound.
                field.setApiBaseObjects(toOptionMap(result));
                field.setApiObjectType(field.getApi().getObjectType());
                refreshField(field);
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onResult(CachingRequestTask<String> task, RequestResult<String> response, boolean fromCache) {
                // only deliver the result while the fragment is still attached
                if (FormFragment.this.isAdded()){
                    super.onResult(task, response, fromCache);
                }
            }
        });
        request.send();
    }

    /**
     * The options by id, taken from the items of a "forms" response. Any other response gives no
     * options.
     */
    private HashMap<Integer, BaseModel> toOptionMap(Object response) {
        // Items sharing an id collapse into one entry with the later item winning: ids 4, 7, 4
        // give two entries, and 4 maps to the third item.
        HashMap<Integer, BaseModel> resultMap = new HashMap<Integer, BaseModel>();
        if (response instanceof FormsResponse && ((FormsResponse) response).forms != null) {
            for (ServiceItem item : ((FormsResponse) response).forms) {
                resultMap.put(item.getId(), item);
            }
        }
        return resultMap;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1452 with RESULT_OK is handled here; every result still reaches the
        // base class afterwards. The returned field key picks the field through fieldIndexes, and
        // a missing selected_answer becomes the answer "-1".
        if (requestCode == 1452 && resultCode == Activity.RESULT_OK) {
            String fieldKeyAnswered = data.getStringExtra("field_key_to_answer");
            int answeredId = data.getIntExtra("selected_answer", -1);
            String answerText = data.getStringExtra("selected_answer_to_show");
            FormField field = menu.getFields().get(fieldIndexes.get(fieldKeyAnswered));
            field.setAnswer(answeredId + "");
            field.setAnswerToShow(answerText);
            refreshField(field);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    private void refreshField(FormField field) {
        // When the field names a linked key that is on the form, the linked field's view is
        // rebound instead of this one.
        if (field.getLinkedKey() != null && fieldIndexes.get(field.getLinkedKey()) != null)
            field = menu.getFields().get(fieldIndexes.get(field.getLinkedKey()));
        // A field with no index, or with no child at that index, is skipped without a message.
        if (fieldIndexes != null && fieldIndexes.get(field.getKey()) != null
                && fieldsLayout.getChildAt(fieldIndexes.get(field.getKey())) != null) {
            View fieldView = fieldsLayout.getChildAt(fieldIndexes.get(field.getKey()));
            String fieldType = field.getType();
            // The type string picks the binder: "dropdown" and "selector" share one, "input" and
            // "splitdisplay" have their own, and any other type is bound as a display field with
            // formJson and parentId.
            if (fieldType.equals("dropdown") || fieldType.equals("selector"))
                FormViews.bindDropdownField(fieldView, field, context, this, loggedIn);
            else if (fieldType.equals("input"))
                FormViews.bindInputField(fieldView, field);
            else if (fieldType.equals("splitdisplay"))
                FormViews.bindSplitDisplayField(fieldView, field);
            else
                FormViews.bindDisplayField(fieldView, field, context, formJson, parentId);
        }
    }

    /**
     * Same layout as DescriptionFragment's buttons: weight sum set to the action count, one view
     * per action, and a divider between neighbours, so 2 actions give button, divider, button. The
     * views are built with the fragment's context, while the submit listeners get the context
     * passed in.
     */
    protected void addActions(FFLinearLayout actionsLayout, Context context) {
        if (menu.getActions() != null) {
            ArrayList<Action> actions = menu.getActions();
            actionsLayout.setWeightSum(actions.size());
            // for 1 button
            if (menu.getActions().size() == 1)
                actionsLayout.addView(FormViews.createActionView(this.context, actions.get(0),
                        new FormViews.FormSubmitListener(actions.get(0), formJson, getActivity(), menu.getFields(), formObject, objectType, loggedIn, context)));
            else {//for 2 buttons
                for (int i = 0; i < actions.size(); i++) {
                    View button = FormViews.createActionView(this.context, actions.get(i), new FormViews.FormSubmitListener(actions.get(i), formJson, getActivity(), menu.getFields(), formObject, objectType, loggedIn, context));
                    actionsLayout.addView(button);
                    if (i != actions.size()-1) {
                        addSeparator(actionsLayout);
                    }
                }
            }
        }
    }


    /**
     * Vertical divider 1dp wide spanning the row's height less 10dp at each end, in white.
     */
    public void addSeparator(FFLinearLayout actionsLayout) {
        LinearLayout separator = new LinearLayout(getContext());
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(AppUtils.dpToPx(context, 1), LinearLayout.LayoutParams.MATCH_PARENT);
        param.setMargins(0, AppUtils.dpToPx(getContext(), 10), 0, AppUtils.dpToPx(getContext(), 10));
        separator.setBackgroundColor(getResources().getColor(ResourceIds.color.white));

        actionsLayout.addView(separator, param);
    }

    /**
     * Shrinks the image twice. inSampleSize 4 decodes at a quarter of each side, then the result
     * is halved again. A 4000x3000 photo becomes 1000x750, then 500x375. A file that is not an
     * image gives null.
     */
    private Bitmap decodeScaledBitmap(String fPath) {
        BitmapFactory.Options bmpOpts = new BitmapFactory.Options();
        bmpOpts.inDither = false;
        bmpOpts.outHeight = 320;
        bmpOpts.outWidth = 640;
        bmpOpts.inSampleSize = 4;
        Bitmap bm = BitmapFactory.decodeFile(fPath, bmpOpts);
        if (bm != null)
            bm = Bitmap.createScaledBitmap(bm, bm.getWidth() / 2, bm.getHeight() / 2, true);
        return bm;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posting defers requestFocus until the main thread's queue reaches it, after onResume has
        // returned.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.requestFocus();
            }
        });
    }

    @Override
    public void onResult(final MediaCapture instance, MediaCapture.CaptureResult result) {
        // selectedFieldView must already be set by onFieldClick; the hint view found in it is what
        // both branches below update.
        final FFTextView hintView = (FFTextView) selectedFieldView.findViewById(ResourceIds.id.hint);

        // A failure shows a toast only when an error object comes with it; the hint is left as it
        // was.
        if (result.isFailed()) {
            if (result.getError() != null) {
                Toast.makeText(context, "Error: " + result.getError().getMessage(), Toast.LENGTH_SHORT).show();
            }
        } else {
            // A cancel also arrives as failed, so only a picked or captured image switches the hint
            // to the attached look. Tapping it restores the field's hint text and the blue attach icon, then
            // disables further taps.
            hintView.setCompoundDrawablesWithIntrinsicBounds(ResourceIds.drawable.delete_pic, 0, ResourceIds.drawable.pic_attached, 0);
            hintView.setTextColor(ContextCompat.getColor(getContext(),ResourceIds.color.black));
            hintView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                       hintView.setText(selectedField.getHint());
                    hintView.setCompoundDrawablesWithIntrinsicBounds(0, 0, ResourceIds.drawable.attached_pic,0);
                    hintView.setTextColor(ContextCompat.getColor(getContext(),(ResourceIds.color.blue)));
                    hintView.setClickable(false);
                }
            });
        }
        if (!result.isFailed() && !result.isCancelled()) {
            String path = "";
            // If getPath throws, path stays empty and the result is dropped without a message.
            try {
                path = result.getPath();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!TextUtils.isEmpty(path)) {
                Bitmap bitmap = decodeScaledBitmap(path);
                // A file that is not an image is neither rewritten nor uploaded.
                if (bitmap == null)
                    return;
                // The file is overwritten in place with the shrunken bitmap as JPEG at quality 85,
                // so the upload sends the smaller copy; the hint shows the file's name. Any
                // exception while writing or starting the upload becomes a short error toast.
                try {
                    File file = new File(path);
                    hintView.setText(file.getName());
                    FileOutputStream fos = new FileOutputStream(file);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 85, fos);
                    fos.flush();
                    fos.close();
                    uploadImage(file);
                } catch (Exception e) {
                    Toast.makeText(context, "Error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * On success the server's path, read from a PathResponse, becomes the answer of whatever field
     * selectedField holds when the response arrives, replacing any earlier answer.
     */
    private void uploadImage(File file) {
        ApiRequest request = ApiRequests.uploadImage(context, file);
        request.setListener(new DismissibleErrorHandler(getActivity()) {
            @Override
            public void onStart(CachingRequestTask<String> task) {
                super.onStart(task);
            }

            @Override
            public void onError(CachingRequestTask<String> task) {
                super.onError(task);
            }

            @Override
            public void onResult(CachingRequestTask<String> task, RequestResult<String> response, boolean fromCache) {
                super.onResult(task, response, fromCache);
            }

            @Override
            public void onSuccess(Object result, boolean fromCache) {
                PathResponse response = (PathResponse) result;
                selectedField.setAnswer(response.getPath());
            }

            @Override
            public void onFinish() {
            }
        });
        request.send();
    }

    @Override
    public void onFieldClick(final FormField field, View rootView) {
        this.selectedField = field;
        this.selectedFieldView = rootView;
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(ResourceIds.string.image_uploader);
        builder.setPositiveButton(ResourceIds.string.take_photo, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                photoUploader.captureImage();
            }
        });
        builder.setNeutralButton(ResourceIds.string.choose_photo, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                photoUploader.pickImage();
            }
        });
        builder.show();

    }


}
