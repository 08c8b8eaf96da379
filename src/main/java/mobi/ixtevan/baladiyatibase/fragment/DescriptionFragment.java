/*
 * Shows a form's title and description above a row of action buttons, one per action in the
 * inherited menu. newInstance packs the model and its object type into the arguments;
 * onFragmentCreated unpacks them only when menu is set, and takes the raw JSON and the description
 * from them; initViews then fills the views and builds the buttons from those fields. Every button
 * gets a FormViews.FormSubmitListener with the same raw JSON, menu's fields, model, object type
 * and login flag, so the buttons differ only by their action.
 */
package mobi.ixtevan.baladiyatibase.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;

import mobi.ixtevan.baladiyatibase.ResourceIds;
import mobi.ixtevan.baladiyatibase.model.Action;
import mobi.ixtevan.baladiyatibase.model.BaseModel;
import mobi.ixtevan.baladiyatibase.model.Form;
import mobi.ixtevan.baladiyatibase.utils.FormViews;
import mobi.ixtevan.baladiyatibase.utils.LanguageHelper.AppUtils;
import mobi.ixtevan.ui.FFLinearLayout;
import mobi.ixtevan.ui.FFTextView;

public class DescriptionFragment extends InnerTabFragment {

    FFTextView titleView;
    FFTextView descriptionView;
    private BaseModel formObject;
    private String objectType;
    private String formJson;
    private String description;
    private FFLinearLayout buttonsLayout;

    /**
     * The keys written here are the ones onFragmentCreated reads back; changing one side without
     * the other leaves formObject and objectType null.
     */
    public static DescriptionFragment newInstance(BaseModel baseForm, String objectType) {
        DescriptionFragment fragment = new DescriptionFragment();
        Bundle extras = new Bundle();
        extras.putSerializable("base_object_form", baseForm);
        extras.putString("base_object_type_form", objectType);
        fragment.setArguments(extras);
        return fragment;
    }

    @Override
    public void onFragmentCreated(Bundle savedInstanceState) {
        super.onFragmentCreated(savedInstanceState);
        // Arguments are read only when menu is set. Otherwise formObject, formJson and description
        // stay null.
        if (menu != null) {
            if (getArguments() != null) {
                formObject = (BaseModel) getArguments().getSerializable("base_object_form");
                objectType = getArguments().getString("base_object_type_form");
            }
            // formJson is whatever getRaw returns, passed unchanged to each submit listener; it
            // stays null when no model was passed.
            if (formObject != null)
                formJson = formObject.getRaw();
            // description is read from a Form, whatever the object type.
            if (formObject instanceof Form)
                description = ((Form) formObject).getDescription();
        }
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        trackScreen("Service");
        descriptionView = (FFTextView) findViewInRoot(ResourceIds.id.fragment_form_description_description);
        buttonsLayout = (FFLinearLayout) findViewInRoot(ResourceIds.id.buttonsLayout);
        titleView = (FFTextView) findViewInRoot(ResourceIds.id.fragment_form_description_title);
        // Without a Form (a menu opened on its own) the title and description stay empty.
        if (formObject instanceof Form)
            titleView.setText(((Form) formObject).getTitle());
        // An empty description is treated like a missing one, so the view is left untouched.
        if (description != null && description.length() > 0)
            descriptionView.setText(description);

        if (menu.getActions() != null) {
            ArrayList<Action> actions = menu.getActions();
            // The weight sum is the action count, e.g. 3 for three actions; separators are added
            // with weightless params, so they do not count against it.
            buttonsLayout.setWeightSum(actions.size());
            // for 1 button
            if (menu.getActions().size() == 1) {
                View button = FormViews.createActionView(context, actions.get(0), new FormViews.FormSubmitListener(actions.get(0),
                        formJson, getActivity(), menu.getFields(), formObject, objectType, loggedIn, getContext()));
                buttonsLayout.addView(button);
            } else {//for 2 buttons
                // Handles any count other than one: a separator follows every button but the last,
                // so 3 actions give 5 children (button, line, button, line, button), and an empty
                // list adds nothing.
                for (int i = 0; i < actions.size(); i++) {
                    View button = FormViews.createActionView(context, actions.get(i), new FormViews.FormSubmitListener(actions.get(i),
                            formJson, getActivity(), menu.getFields(), formObject, objectType, loggedIn, getContext()));
                    buttonsLayout.addView(button);
                    if (i != actions.size() - 1)
                        addSeparator(buttonsLayout);
                }
            }
        }
    }

    /**
     * Adds a vertical divider 1dp wide that fills the row's height less 10dp at top and bottom, in
     * dark grey; FormFragment's divider is the same but white.
     */
    public void addSeparator(FFLinearLayout buttonsLayout) {
        LinearLayout separator = new LinearLayout(getContext());
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(AppUtils.dpToPx(context, 1), LinearLayout.LayoutParams.MATCH_PARENT);
        param.setMargins(0, AppUtils.dpToPx(getContext(), 10), 0, AppUtils.dpToPx(getContext(), 10));
        separator.setBackgroundColor(getResources().getColor(ResourceIds.color.dark_grey));

        buttonsLayout.addView(separator, param);
    }

    @Override
    public int getLayoutResId(Bundle savedInstanceState) {
        return ResourceIds.layout.fragment_form_description;
    }
}
