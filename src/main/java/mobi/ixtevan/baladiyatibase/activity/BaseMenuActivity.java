/*
 * Hosts a menu screen driven by intent extras: a menu, an optional base object and a type string
 * for that object. initDebugTools reads the extras and works out the header title. initData then
 * shows that title, embeds an InnerTabFragment for list, form and service content, and fills the
 * header action slot with at most one widget. Header taps either open the action's API menu or go
 * to the single ToggleListener that callers set. A plain menu screen also saves its title in the
 * session store under landing_title, where later screens read it.
 */
package mobi.ixtevan.baladiyatibase.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import mobi.ixtevan.baladiyatibase.R;
import mobi.ixtevan.baladiyatibase.model.Action;
import mobi.ixtevan.baladiyatibase.model.BaseModel;
import mobi.ixtevan.baladiyatibase.model.Form;
import mobi.ixtevan.baladiyatibase.model.Menu;
import mobi.ixtevan.baladiyatibase.model.Poll;
import mobi.ixtevan.baladiyatibase.model.ServiceItem;
import mobi.ixtevan.baladiyatibase.base.BaseActivity;
import mobi.ixtevan.baladiyatibase.fragment.InnerTabFragment;
import mobi.ixtevan.baladiyatibase.utils.LanguageHelper;
import mobi.ixtevan.session.DeviceIdProvider;
import mobi.ixtevan.session.SessionManager;
import mobi.ixtevan.ui.FFImageView;
import mobi.ixtevan.ui.FFLinearLayout;
import mobi.ixtevan.ui.FFTextView;

public class BaseMenuActivity extends BaseActivity {

    View backButton;
    private String title;
    private Menu originalMenu;
    /**
     * The model this screen carries, together with the type string that tells loadTitle which
     * class to cast it to; both are passed on to the fragment and to header actions.
     */
    private BaseModel baseObject;
    private String baseObjectType;
    private FFTextView pageTitle;
    private FFLinearLayout actionContainer;
    private FFTextView editButton;
    /**
     * The value the next tap of the edit button reports: true while the label reads edit, false
     * while it reads done.
     */
    private boolean editing;
    private ToggleListener toggleListener;

    @Override
    public void initDebugTools(Bundle savedInstanceState) {
        super.initDebugTools(savedInstanceState);
        // initData shows the title computed here, so this hook must run before initData.
        originalMenu = (Menu) getIntent().getSerializableExtra("original_menu");
        baseObject = (BaseModel) getIntent().getSerializableExtra("base_object");
        baseObjectType = getIntent().getStringExtra("base_object_type");
        loadTitle();
    }


    private void loadTitle() {
        LanguageHelper.AppUtils.logDebug("menu title:" + (originalMenu == null ? null : originalMenu.getTitle()) + "-->base object type:" + baseObjectType);
        // A typed base object takes priority over the menu, and in that case landing_title is only
        // read, never written.
        if (baseObjectType != null && baseObject != null) {
            if (baseObjectType.equals("type_account_data") || baseObjectType.equals("type_card_data") || baseObjectType.equals("type_loan_data")) {
                // account, card and loan data leave the title unset
            } else if (baseObjectType.equals("polls")) {
                title = ((Poll) baseObject).getTitle();
            } else if(baseObjectType.equals("list")) {
                // The cast requires a Form, but the title is the landing_title value stored in the
                // session for this device, that is, the municipality title an earlier plain menu
                // screen saved.
                Form form = (Form) baseObject;
                title = SessionManager.getInstance().getString("landing_title", DeviceIdProvider.getDeviceId());
            }else if(baseObjectType.equals("service")) {
                Form form = (Form) baseObject;
                title = SessionManager.getInstance().getString("landing_title", DeviceIdProvider.getDeviceId());
            } else if (baseObjectType.equals("products") || baseObjectType.equals("catproducts")) {
                title = ((ServiceItem) baseObject).getName();
            } else {
                title = "";
            }
        } else if (originalMenu != null) {
            // A plain menu screen is titled after its municipality and stores that title so later
            // list and service screens can show it.
            title = originalMenu.getMunicipality().getTitle();
            SessionManager.getInstance().putString("landing_title", title);
        } else {
            title = "";
        }
    }


    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        pageTitle = (FFTextView) findViewById(R.id.page_title);
        pageTitle.setText(title);
        actionContainer = (FFLinearLayout) findViewById(R.id.header_actions_layout);
        backButton = findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        if (originalMenu != null) {
            // The content type must not be null, since equals is called on it. Only list, form and
            // service embed the fragment, all with the same arguments; other types show just the
            // header.
            String listType = originalMenu.getContentType();
            if (listType.equals("list")) { showFragment(InnerTabFragment.create(originalMenu, false, baseObject, baseObjectType), false, false); }
            if(listType.equals("form")){ showFragment(InnerTabFragment.create(originalMenu,false,baseObject,baseObjectType),false,false); }
            if(listType.equals("service")){ showFragment(InnerTabFragment.create(originalMenu,false,baseObject,baseObjectType),false,false); }
            // The checks run in order and only the first match shows a widget: a first submenu of
            // type myaccounts gives the edit toggle, alertsettings gives save, and otherwise a
            // first action of type headerbutton gives a generic button.
            if (originalMenu.getSubmenu() != null && !originalMenu.getSubmenu().isEmpty() && originalMenu.getSubmenu().get(0) != null && ((Menu) originalMenu.getSubmenu().get(0)).getContentType().equals("myaccounts")) { showEditButton(); }
            else if (listType.equals("alertsettings")) { showSaveButton(); }
            else if (originalMenu.getActions() != null && !originalMenu.getActions().isEmpty() && originalMenu.getActions().get(0) != null) {
                final Action action = (Action) originalMenu.getActions().get(0);
                if (action.getType().equals("headerbutton")) {
                    showHeaderButton(action);
                }
            }
        }
    }

    private void showHeaderButton(final Action action) {

        // Clearing first keeps a single widget in the container if the header is set again.
        actionContainer.removeAllViews();
        View actionView;
        if (action.getIcon() != null && !action.getIcon().isEmpty() ) {
            actionView = LayoutInflater.from(hostContext).inflate(R.layout.item_icon, null);
            ((FFImageView) actionView).setImageUrl(action.getIcon());
        } else {
            actionView = LayoutInflater.from(hostContext).inflate(R.layout.item_bold_text, null);
            ((FFTextView) actionView).setText(action.getTitle());
        }
        actionContainer.addView(actionView);
        actionContainer.setVisibility(View.VISIBLE);
        // The listener sits on the container, so a tap anywhere in it counts; an action without an
        // API does nothing, and with one the base object and type are passed on.
        actionContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (action.getApi() != null) LanguageHelper.AppUtils.openMenu(BaseMenuActivity.this, action.getApi(), action.getParameters(), baseObject, baseObjectType);
            }

        });
    }


    /**
     * Shows an edit/done toggle in the header and reports the state to the toggle listener.
     */
    private void showEditButton() {

        editButton = (FFTextView) LayoutInflater.from(hostContext).inflate(R.layout.item_bold_text, null);
        editButton.setText(getResources().getString(R.string.edit));
        actionContainer.removeAllViews();
        actionContainer.addView(editButton);
        editing = true;
        actionContainer.setVisibility(View.VISIBLE);
        actionContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While no listener is set the tap is ignored and the label stays. Trace: the
                // first tap reports true and shows done; the second reports false and shows edit.
                if (toggleListener != null) {
                    toggleListener.onToggled(editing);
                    if (editing) {
                        editButton.setText(getResources().getString(R.string.done));
                        editing = false;
                    } else {
                        editButton.setText(getResources().getString(R.string.edit));
                        editing = true;
                    }
                }
            }

        });
    }


    private void showSaveButton() {

        final FFTextView saveButton = (FFTextView) LayoutInflater.from(hostContext).inflate(R.layout.item_bold_text, null);
        saveButton.setText(getResources().getString(R.string.save));
        actionContainer.removeAllViews();
        actionContainer.addView(saveButton);
        actionContainer.setVisibility(View.VISIBLE);
        // Save reuses the toggle listener, always reports true and leaves the label unchanged.
        actionContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (toggleListener != null) {
                    toggleListener.onToggled(true);
                }
            }
        });
    }


    @Override
    public int getLayoutResId(Bundle savedInstanceState) {
        return R.layout.activity_base_fragment;
    }


    /**
     * Receives the taps of the edit and save header buttons.
     */
    public void setToggleListener(ToggleListener toggleListener) { this.toggleListener = toggleListener; }


    public void onBackClicked(View view) { onBackPressed(); }


    /**
     * The value passed is the mode being entered for the edit button, and always true for save.
     */
    public interface ToggleListener { void onToggled(boolean editing); }

}
