/*
 * Builds and runs the landing screen of the municipality app: a banner carousel, a three-column
 * grid of section tiles, a weather summary, a call button, and a slide-down settings panel with
 * language, notification, inbox, profile and login/logout controls. initData wires the views and
 * listeners, then loadMunicipalities draws from cached preferences and requests fresh data. Each
 * municipality result passes through updateMunicipality, which starts the menu, banner and weather
 * fetches. The menu, banner and municipality fetches each draw from PreferenceStore first, enable
 * request caching only when that cache had entries, and redraw when the network answer arrives.
 * Arabic is handled by reversing the menu and banner lists and walking them from the end, so the
 * menu list is cached and compared in that reversed order. Confirm-dialog results return through
 * onPositive keyed by dialog mode, and a local broadcast, registered between onResume and onStop,
 * can close the screen.
 */
package mobi.ixtevan.baladiyatibase.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import zh.wang.android.apis.yweathergetter4a.WeatherInfo;
import zh.wang.android.apis.yweathergetter4a.YahooWeather;
import zh.wang.android.apis.yweathergetter4a.YahooWeatherExceptionListener;
import zh.wang.android.apis.yweathergetter4a.YahooWeatherInfoListener;

import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.Collections;

import mobi.ixtevan.dialogs.ConfirmDialogFragment;
import mobi.ixtevan.dialogs.ListDialogFragment;
import mobi.ixtevan.baladiyatibase.R;
import mobi.ixtevan.baladiyatibase.Session;
import mobi.ixtevan.baladiyatibase.adapter.BannerPagerAdapter;
import mobi.ixtevan.baladiyatibase.api.ApiRequests;
import mobi.ixtevan.baladiyatibase.model.Banner;
import mobi.ixtevan.baladiyatibase.model.Contact;
import mobi.ixtevan.baladiyatibase.model.Menu;
import mobi.ixtevan.baladiyatibase.model.MunicipalityInfo;
import mobi.ixtevan.baladiyatibase.model.response.HomeBannersResponse;
import mobi.ixtevan.baladiyatibase.model.response.MenuResponse;
import mobi.ixtevan.baladiyatibase.model.response.ProductListResponse;
import mobi.ixtevan.baladiyatibase.model.response.StarResponse;
import mobi.ixtevan.baladiyatibase.base.BaseActivity;
import mobi.ixtevan.baladiyatibase.base.DismissibleErrorHandler;
import mobi.ixtevan.baladiyatibase.base.ErrorHandler;
import mobi.ixtevan.baladiyatibase.fragment.PickFavoriteMunicipalityFragment;
import mobi.ixtevan.baladiyatibase.utils.ActivityRegistry;
import mobi.ixtevan.baladiyatibase.utils.AppConfig;
import mobi.ixtevan.baladiyatibase.utils.AutoScroller;
import mobi.ixtevan.baladiyatibase.utils.LanguageHelper;
import mobi.ixtevan.baladiyatibase.utils.LanguageHelper.AppUtils;
import mobi.ixtevan.baladiyatibase.utils.LanguageHelper.PreferenceStore;
import mobi.ixtevan.baladiyatibase.widget.SlidingDownPanelLayout;
import mobi.ixtevan.session.SessionManager;
import mobi.ixtevan.framework.Framework;
import mobi.ixtevan.framework.SessionStore;
import mobi.ixtevan.framework.feature.push.PushFeature;
import mobi.ixtevan.framework.feature.typeface.TypefaceFeature;
import mobi.ixtevan.http.ApiRequest;
import mobi.ixtevan.ui.FFImageView;
import mobi.ixtevan.ui.FFTextView;

/**
 * Acts as its own listener for the weather client (the result callback and both failure
 * callbacks), for list dialogs, and for confirm dialogs whose mode number onPositive uses to tell
 * logout from coming-soon.
 */
public class MainActivityBase extends BaseActivity implements YahooWeatherInfoListener, YahooWeatherExceptionListener, ListDialogFragment.ListCallback, ConfirmDialogFragment.ConfirmCallback {

    /**
     * Passed as both timeout arguments when the shared weather client field below is created.
     */
    private final int WEATHER_TIMEOUT = 5000;
    /**
     * Dialog mode of the logout confirmation. onPositive treats every mode other than
     * DIALOG_COMING_SOON as logout.
     */
    private final int DIALOG_LOGOUT = 0;
    /**
     * Mode of the informational dialog raised for coming-soon sections, so onPositive can
     * recognise it and do nothing.
     */
    private final int DIALOG_COMING_SOON = 1;
    /**
     * Built while the activity is constructed, so it posts to the main thread; used for the 1000
     * ms delays that re-enable the picker and settings buttons.
     */
    Handler handler = new Handler();
    /**
     * Auto-pager for the banner carousel; stays null until a non-null banner list is first shown,
     * which is why every start and stop call checks it.
     */
    protected AutoScroller bannerPageHelper;
    /**
     * Single weather client reused by every requestWeather call.
     */
    private YahooWeather weatherClient = YahooWeather.getInstance(WEATHER_TIMEOUT, WEATHER_TIMEOUT, true);
    private FinishReceiver finishReceiver;
    /**
     * Municipality list, first read from PreferenceStore and then replaced by each network
     * response; updateMunicipality does nothing while it is null.
     */
    private ArrayList<Contact> municipalities;
    ViewPager bannerPager;
    CirclePageIndicator bannerIndicator;
    ImageView weatherIcon;
    SlidingDownPanelLayout slidingPanel;
    /**
     * Banners most recently shown; in Arabic, showBanners has already reversed this list in place.
     */
    ArrayList<Banner> bannerItems;
    LinearLayout mainPageLayout;
    /**
     * Menu tiles to render. In Arabic the list is kept reversed, both in memory and in what
     * saveSections stores, and renderSectionItems and isSameItemList depend on that order.
     */
    ArrayList<Menu> sectionItems = new ArrayList<>();
    private MenuResponse sectionResponse;
    /**
     * Set once the cached menu has been drawn; later fetches, even for another municipality, skip
     * the cache and wait for the network answer.
     */
    private boolean sectionsLoaded;
    /**
     * Holds whichever of the menu or municipality request was assigned last; onDestroy cancels
     * only that one.
     */
    private ApiRequest pendingRequest;
    /**
     * Created on the first banner display; later displays only swap its items.
     */
    private BannerPagerAdapter bannerAdapter = null;
    private NestedScrollView scrollView;
    private int scrollY;
    /**
     * Scratch result written by isSameItemList.
     */
    private boolean sameItems;
    /**
     * Reused rectangle holding the scroll view's bounds, handed to the sliding panel as the area
     * whose touches it ignores.
     */
    Rect hitRect = new Rect();
    protected View inboxButton;
    protected FFImageView arrowUpDown;
    TextView logoutText;
    protected View changeLangButton;
    protected FFTextView langSwitchText;
    protected View notificationsButton;
    protected View logoutButton;
    protected View viewProfileButton;
    protected View changePasswordButton;
    protected View aboutAppButton;
    private boolean weatherShown = false;
    int selectedIndex = 0;
    public View municipalityButton;
    FFImageView municipalityLogo;
    FFTextView municipalityName;
    View callButton;
    View settingsButton;
    /**
     * Current municipality. updateMunicipality never resets it, so an id with no match keeps the
     * previous choice.
     */
    Contact selectedMunicipality = null;
    ImageView asterixIcon;
    /**
     * Number dialled by the call button, refreshed each time a municipality is selected.
     */
    String phoneNumber = "";

    /**
     * Initializes the Facebook SDK, which onPositive later calls to log the Facebook session out.
     */
    @Override
    public void initDebugTools(Bundle savedInstanceState) {
        super.initDebugTools(savedInstanceState);
        com.facebook.FacebookSdk.sdkInitialize(hostContext);
    }

    /**
     * Looks up the views, starts the municipality load, then configures the panel buttons, push
     * re-registration and the municipality picker.
     */
    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        trackScreen("Landing");
        bannerPager = (ViewPager) findViewById(R.id.banner_pager);
        bannerIndicator = (CirclePageIndicator) findViewById(R.id.banner_pager_indicator);
        callButton = findViewById(R.id.call_button);
        settingsButton = findViewById(R.id.settings_button);
        municipalityButton = findViewById(R.id.municipality);
        municipalityLogo = (FFImageView) findViewById(R.id.municipality_logo);
        municipalityName = (FFTextView) findViewById(R.id.municipality_name);
        arrowUpDown = (FFImageView) findViewById(R.id.main_activity_arrow_updown);
        mainPageLayout = (LinearLayout) findViewById(R.id.main_page_layout);
        scrollView = (NestedScrollView) findViewById(R.id.activity_main_scrollview);
        weatherIcon = (ImageView) findViewById(R.id.weathericon);
        slidingPanel = (SlidingDownPanelLayout) findViewById(R.id.sliding_down_panel);
        asterixIcon = (ImageView) findViewById(R.id.asterix);

        // No parallax, and dragging starts enabled because the scroll view begins at the top.
        slidingPanel.setParallaxDistance(0);
        slidingPanel.setShouldDrag(true);

        // Must follow the lookups above, because updateMunicipality immediately writes into the
        // name, logo, call and panel views.
        loadMunicipalities();

        changeLangButton = findViewById(R.id.change_lang);
        notificationsButton = findViewById(R.id.notifications);
        inboxButton = findViewById(R.id.inbox);
        langSwitchText = (FFTextView) findViewById(R.id.langSwitchText);
        viewProfileButton = findViewById(R.id.view_profile);
        logoutButton = findViewById(R.id.logout);
        logoutText = (TextView) findViewById(R.id.logout_txt);
        aboutAppButton = findViewById(R.id.about_app);
        changePasswordButton = findViewById(R.id.change_password);


        // Only a session that is not remembered and is active or verified counts as signed in
        // here. It gets the password and profile entries and a logout label; every other session
        // gets a login label.
        if (!Session.getCurrent().isRemembered() && (Session.getCurrent().isActiveFlag() || Session.getCurrent().isVerifiedFlag())) {
            changePasswordButton.setVisibility(View.VISIBLE);
            viewProfileButton.setVisibility(View.VISIBLE);
            logoutText.setText(getString(R.string.logout)); // change the text of logout
        } else {
            logoutText.setText(getString(R.string.login)); // change the text of login
        }

        changePasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent changePassIntent = new Intent(MainActivityBase.this, ChangePasswordActivity.class);
                startActivity(changePassIntent);
            }
        });

        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label set in initData carries the state. A logout label raises a confirm
                // dialog whose DIALOG_LOGOUT mode comes back to onPositive; any other label opens
                // login, flagged as coming from this screen.
                if (logoutText.getText().toString().equalsIgnoreCase(getResources().getString(R.string.logout))) {
                    ConfirmDialogFragment.ConfirmBuilder builder = new ConfirmDialogFragment.ConfirmBuilder(true, DIALOG_LOGOUT); //Dialog type OK / Confirm
                    Bundle args = new Bundle();
                    builder.setNegativeText(getString(R.string.no)); // Negative
                    builder.setTitle(getString(R.string.logout)); // Title
                    builder.setMessage(getString(R.string.logout_alert));// Confirm text
                    builder.setPositiveText(getString(R.string.yes)); // Positive button
                    builder.show(getSupportFragmentManager()); // Manager
                } else {
                    Intent intent = new Intent(MainActivityBase.this, ActivityRegistry.loginActivity);
                    intent.putExtra(LoginActivityBase.MAIN_ACTIVITY_TAG, true);
                    startActivity(intent);
                }
            }
        });

        viewProfileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent viewIntent = new Intent(MainActivityBase.this, ActivityRegistry.profileActivity);
                startActivity(viewIntent);
            }
        });

        // The selected state mirrors the stored notification preference; each tap flips the
        // preference and then reads it back.
        notificationsButton.setSelected(PreferenceStore.isNotificationEnabled(hostContext));
        // Runs before setupInbox because it forces the inbox visible; setupInbox then hides it
        // again for sessions that are neither verified nor active.
        setupLanguageSwitch();
        notificationsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferenceStore.setNotificationEnabled(hostContext, !PreferenceStore.isNotificationEnabled(hostContext));
                notificationsButton.setSelected(PreferenceStore.isNotificationEnabled(hostContext));
            }
        });

        aboutAppButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(MainActivityBase.this, ActivityRegistry.aboutActivity);
                startActivity(i);
            }
        });
        setupInbox();
        aboutAppButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A long press shows the version code and the stored push device id. If the
                // package lookup throws, the build part stays empty.
                String deviceId = "";
                String build = "";
                deviceId = SessionManager.getPreferences(PushFeature.class).getString("deviceid", "");
                try {
                    build = String.valueOf(getPackageManager().getPackageInfo(getPackageName(), 0).versionCode);
                } catch (PackageManager.NameNotFoundException e) {
                }
                Toast.makeText(hostContext, "Build: " + build + "\nDevice ID: " + deviceId, Toast.LENGTH_SHORT).show();
                return true;
            }
        });
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the panel; drag is re-enabled whenever it opens.
                if (slidingPanel.isOpen())
                    slidingPanel.close();
                else {
                    slidingPanel.open();
                    slidingPanel.setShouldDrag(true);
                }
            }
        });

        // The panel can be dragged only while the content sits at the very top. A downward swipe
        // inside scrolled content then scrolls instead of pulling the panel.
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                MainActivityBase.this.scrollY = scrollY;
                if (scrollY == 0) {
                    slidingPanel.setShouldDrag(true);
                } else {
                    slidingPanel.setShouldDrag(false);
                }
            }
        });
        // Deferred through post so the hit rectangle is read on a later pass of the UI queue,
        // after the view has been laid out. The panel then ignores touches that fall in that area.
        scrollView.post(new Runnable() {
            public void run() {
                scrollView.getHitRect(hitRect);
                slidingPanel.setIgnoreRect(hitRect);
            }
        });

        // A device already registered for push re-sends its subscription every time this screen is
        // created.
        if (SessionManager.getPreferences(PushFeature.class).getBoolean("registered", false)) { //register with the backend
            ApiRequests.registerPushSubscription(this).send();
        }

        // Hooks up the municipality header only when the config does not fix the municipality.
        setupMunicipalityPicker();
    }

    /**
     * Verified or active sessions get the star status and an inbox link; all other sessions have
     * the inbox hidden.
     */
    public void setupInbox() {
        if (Session.getCurrent().isVerifiedFlag() || Session.getCurrent().isActiveFlag()) {
            loadAlertStatus();
            inboxButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(MainActivityBase.this, ActivityRegistry.inboxActivity);
                    startActivity(i);
                }
            });
        } else
            inboxButton.setVisibility(View.GONE);
    }

    /**
     * Offers three languages, and the array order must match switch cases 0, 1 and 2, which set
     * en, ar and fr. Each choice stops banner auto-scroll first, sets the language, and re-sends
     * the push subscription when the device is registered.
     */
    public void setupLanguageSwitch() {
        final String[] languages = {"English", "Arabic", "French"};
        arrowUpDown.setVisibility(View.VISIBLE);
        langSwitchText.setVisibility(View.VISIBLE);
        inboxButton.setVisibility(View.VISIBLE);
        changeLangButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog.Builder builder = new AlertDialog.Builder(hostContext);
                builder.setItems(languages, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int selection) {
                        // A selection index outside 0 to 2 matches no case, so nothing changes.
                        switch (selection) {
                            case 0:
                                if (bannerPageHelper != null)
                                    bannerPageHelper.stop();
                                LanguageHelper.setLanguage("en");
                                if (SessionManager.getPreferences(PushFeature.class).getBoolean("registered", false)) { //register with the backend
                                    ApiRequests.registerPushSubscription(MainActivityBase.this).send();
                                }
                                break;
                            case 1:
                                if (bannerPageHelper != null)
                                    bannerPageHelper.stop();
                                LanguageHelper.setLanguage("ar");
                                if (SessionManager.getPreferences(PushFeature.class).getBoolean("registered", false)) { //register with the backend
                                    ApiRequests.registerPushSubscription(MainActivityBase.this).send();
                                }
                                break;
                            case 2:
                                if (bannerPageHelper != null)
                                    bannerPageHelper.stop();
                                LanguageHelper.setLanguage("fr");
                                if (SessionManager.getPreferences(PushFeature.class).getBoolean("registered", false)) { //register with the backend
                                    ApiRequests.registerPushSubscription(MainActivityBase.this).send();
                                }
                                break;
                        }
                    }
                });
                builder.create().show();
            }
        });
    }

    /**
     * Asks for the starred-inbox status and shows the asterisk only when showStar is set; a
     * failure leaves the icon as it is.
     */
    public void loadAlertStatus() {
        ApiRequest request = ApiRequests.getStarredInbox(hostContext);
        request.setListener(new DismissibleErrorHandler(this) {
            @Override
            public void onResponse(Object response, boolean isCached) {
                StarResponse starResponse = ((StarResponse) response);

                if (starResponse.showStar)
                    asterixIcon.setVisibility(View.VISIBLE);
                else
                    asterixIcon.setVisibility(View.GONE);
            }

            @Override
            public void onFailure() {

            }
        });
        request.send();
    }

    /**
     * Chooses which municipality to show. With login required the id comes from AppConfig;
     * otherwise it comes from the saved selection.
     */
    public void updateMunicipality() {
        String municipalityId = "";
        if (AppConfig.getInstance().getLoginRequired())
            municipalityId = AppConfig.getInstance().getMunicipalityId() + "";
        else
            municipalityId = PreferenceStore.getSelectedMunicipality(MainActivityBase.this);

        // Needs a non-null list, a non-empty stored list and a non-null id. An empty id selects
        // the first entry; otherwise the stored list is scanned and the last entry with a matching
        // id wins, so the id must be numeric or parseInt throws.
        if (municipalities != null && PreferenceStore.getMunicipalities().size() > 0
                && municipalityId != null) {
            if (municipalityId.equals("")) {
                selectedMunicipality = municipalities.get(0);
            } else {
                for (Contact muni : PreferenceStore.getMunicipalities()) {
                    //select the municipality with id == selected id
                    if (muni.getId() == Integer.parseInt(municipalityId))
                        selectedMunicipality = muni;
                }
            }
            // No match and no earlier selection, so nothing is drawn or fetched.
            if (selectedMunicipality == null)
                return;
            municipalityName.setText(selectedMunicipality.getName());

            // Keeps the previous logo when the icon URL is null or empty.
            if (selectedMunicipality.getIconUrl() != null
                    && !selectedMunicipality.getIconUrl().equals("")) {
                municipalityLogo.setImageUrl(selectedMunicipality.getIconUrl());
            }

            // The listener reads the phoneNumber field at click time, so it dials the latest
            // selection.
            phoneNumber = selectedMunicipality.getPhone();
            callButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:".concat(phoneNumber)));
                    startActivity(intent);
                }
            });
            // Saves the choice only when it differs from what is stored, for example after an
            // empty id defaulted to the first entry.
            if (!PreferenceStore.getSelectedMunicipality(MainActivityBase.this).equals("" + selectedMunicipality.getId()))
                PreferenceStore.saveSelectedMunicipality(MainActivityBase.this, "" + selectedMunicipality.getId(), false);
            // Every selection refreshes the menu, the banners and the weather; the weather is
            // looked up by the municipality's name.
            fetchSectionItems(selectedMunicipality.getId());
            fetchBanners(selectedMunicipality);
            requestWeather(selectedMunicipality.getName());
        }
    }

    /**
     * Parses the banner JSON that fetchBanners saved and shows it at once. A parse failure is only
     * printed and leaves bannerItems unchanged.
     */
    private void loadCachedBanners() {
        String cachedBanners = PreferenceStore.getBanner(this);
        if (cachedBanners != null && cachedBanners.length() > 0) {
            HomeBannersResponse response = new HomeBannersResponse();
            try {
                response.parse(cachedBanners);
                bannerItems = response.getBanners();
                showBanners(selectedMunicipality, bannerItems);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * In Arabic the list is reversed in place and the pager opens on its last page, so it starts
     * on the first original banner: A,B,C becomes C,B,A with page 2 (A) showing. Only the first
     * call builds the adapter, the indicator and the auto-scroller and starts scrolling; later
     * calls replace the items and keep the current page.
     */
    private void showBanners(final Contact municipality, ArrayList<Banner> bannerItems) {
        if (bannerItems != null) {
            int selectedIndex = 0;
            if (LanguageHelper.isArabic("")) {
                Collections.reverse(bannerItems);
                selectedIndex = bannerItems.size() - 1;
            }
            if (bannerAdapter == null) {
                bannerAdapter = new BannerPagerAdapter(this, getLayoutInflater(), bannerItems);
                bannerPager.setAdapter(bannerAdapter);
                bannerIndicator.setViewPager(bannerPager);
                bannerPageHelper = new AutoScroller(bannerPager, 5);
                bannerIndicator.setOnPageChangeListener(bannerPageHelper.getPageListener());
                bannerPager.setCurrentItem(selectedIndex);
                startBannerAutoScroll();
            } else {
                bannerAdapter.setItems(bannerItems);
            }
        }
    }

    /**
     * Cached banners are shown before the request is sent, and response caching is enabled only
     * when the cache produced at least one banner. Each response is saved as raw text for the next
     * start and then shown; a failure leaves the cached view in place.
     */
    private void fetchBanners(final Contact municipality) {
        final ApiRequest request = ApiRequests.getBanner(this, municipality.getId());
        loadCachedBanners();
        final boolean isCachedAvailable = bannerItems != null && bannerItems.size() > 0;
        request.setListener(new ErrorHandler(this) {

            @Override
            public void onResponse(Object response, boolean isCached) {
                HomeBannersResponse bannerResponse = (HomeBannersResponse) response;
                bannerItems = bannerResponse.getBanners();
                PreferenceStore.setBanner(bannerResponse.getResponse().toString(), MainActivityBase.this);
                showBanners(municipality, bannerItems);

            }

            @Override
            public void onFailure() {

            }
        });
        request.setCachingEnabled(isCachedAvailable);
        request.send();
    }

    /**
     * Loads the menu saved for this id only once. An empty cache returns without drawing and
     * without setting the flag, so the next call tries again.
     */
    private void loadSectionItems(int id) {
        if (!sectionsLoaded) {
            sectionItems = PreferenceStore.getSections(hostContext, id);
            if (sectionItems.size() == 0)
                return;
            else {
                renderSectionItems();
                sectionsLoaded = true;
            }
        }
    }

    /**
     * Draws the cached menu, then requests the live one, with caching enabled only if a cached
     * list existed. The response replaces the grid only when its ids differ from what is shown,
     * and in Arabic it is reversed before being saved and drawn, so cache and memory keep the same
     * order.
     */
    private void fetchSectionItems(final int id) {
        loadSectionItems(id);
        final boolean isCachedAvailable = sectionItems != null && sectionItems.size() > 0;
        pendingRequest = ApiRequests.getMenu(hostContext, id);
        pendingRequest.setListener(new ErrorHandler(this) {
            @Override
            public void onResponse(Object response, boolean isCached) {
                sectionResponse = (MenuResponse) response;
                // isSameItemList receives the list as stored, reversed in Arabic, and the response
                // in server order.
                if (!isSameItemList(sectionItems, sectionResponse.getMenus())) {
                    sectionItems = sectionResponse.getMenus();
                    if (LanguageHelper.getLanguage().equals("ar"))
                        Collections.reverse(sectionItems);

                    PreferenceStore.saveSections(hostContext, sectionItems, id);
                    renderSectionItems();
                }
            }

            @Override
            public void onFailure() {

            }
        });
        pendingRequest.setCachingEnabled(isCachedAvailable);
        pendingRequest.send();
    }


    /**
     * Rebuilds the tile grid from sectionItems: size/3 full rows of three weighted cells, then one
     * shorter row for any remainder. Outside Arabic, index counts up from 0. In Arabic it starts
     * at the end and counts down, and the first and third cells of each row take index-2 and
     * index+2, so each row lays out its three positions in ascending order.
     */
    private void renderSectionItems() {
        int columnNum = 3;
        int index = 0;
        final int separatorSize = (int) getResources().getDimension(R.dimen.separator);
        LinearLayout.LayoutParams cellParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        cellParams.gravity = Gravity.CENTER;
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mainPageLayout.removeAllViews();
        if (LanguageHelper.getLanguage().equals("ar"))
            index = sectionItems.size() - 1;
        // Integer division: 7 items give two full rows, and 2 items give none.
        for (int i = 0; i < sectionItems.size() / 3; i++) {
            LinearLayout container = new LinearLayout(hostContext);
            container.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            container.setOrientation(LinearLayout.HORIZONTAL);
            container.setWeightSum(3.0f);
            for (int j = 0; j < columnNum; j++) {
                // Equals index for the middle cell and for every cell outside Arabic.
                int tempIndex = index;
                RelativeLayout cell = new RelativeLayout(hostContext);
                cell.setLayoutParams(cellParams);
                if (LanguageHelper.getLanguage().equals("ar")) {
                    if (j == 0)
                        tempIndex = index - 2;
                    else if (j == 2)
                        tempIndex = index + 2;
                }
                final Menu menu = sectionItems.get(tempIndex);
                LinearLayout innerLayout = new LinearLayout(hostContext);
                innerLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                ((RelativeLayout.LayoutParams) innerLayout.getLayoutParams()).addRule(RelativeLayout.CENTER_IN_PARENT);
                innerLayout.setOrientation(LinearLayout.VERTICAL);
                innerLayout.setGravity(Gravity.CENTER);
                //circle
                final LinearLayout circle = new LinearLayout(hostContext);
                circle.setLayoutParams(new LinearLayout.LayoutParams(dpToPx(50), dpToPx(50)));
                circle.setOrientation(LinearLayout.VERTICAL);
                circle.setGravity(Gravity.CENTER);
                final FFImageView icon = new FFImageView(hostContext);
                icon.setLayoutParams(new LinearLayout.LayoutParams(dpToPx(25), dpToPx(25)));
                icon.setImageUrl(menu.getIcon());
                ((LinearLayout.LayoutParams) icon.getLayoutParams()).gravity = Gravity.CENTER_HORIZONTAL;
                circle.setBackgroundResource(R.drawable.rounded_corners);
                // Tints a mutated copy of the circle drawable, so one tile's color does not spread
                // to the others that share the resource.
                if (menu.getMunicipality() != null)
                    ((GradientDrawable) circle.getBackground().mutate()).setColor(Color.parseColor(menu.getMunicipality().getColor()));
                circle.addView(icon);
                innerLayout.addView(circle);
                //text
                FFTextView textView = new FFTextView(hostContext);
                textView.setLayoutParams(textParams);
                ((LinearLayout.LayoutParams) textView.getLayoutParams()).gravity = Gravity.CENTER_HORIZONTAL;
                textView.setTag(getString(R.string.font_regular));
                ((TypefaceFeature) Framework.getModule(R.id.feature_fonts)).applyTypeface(textView);
                textView.setGravity(Gravity.CENTER);
                // An empty text color falls back to black; any other value goes to
                // Color.parseColor.
                if (!menu.getTextColor().equals(""))
                    textView.setTextColor(Color.parseColor(menu.getTextColor()));
                else
                    textView.setTextColor(getResources().getColor(R.color.black));

                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_main_section));
                // The label comes from the menu's MunicipalityInfo title and is set only when the
                // menu's own title is non-null.
                if (menu.getTitle() != null)
                    textView.setText(menu.getMunicipality().getTitle());
                // Fixed at three lines so tiles with short and long labels keep the same height.
                textView.setMaxLines(3);
                textView.setMinLines(3);
                innerLayout.addView(textView);
                cell.addView(innerLayout);
                cell.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openCheckedSectionItem(menu);
                    }
                });
                container.addView(cell);
                if (j == 0) {
                    final ImageView line = new ImageView(hostContext);
                    line.setLayoutParams(new LinearLayout.LayoutParams(separatorSize, ViewGroup.LayoutParams.MATCH_PARENT));
                    line.setBackgroundColor(Color.parseColor("#80ffffff"));
                    ((LinearLayout.LayoutParams) line.getLayoutParams()).setMargins(0, 100, 0, 100);
                }
                if (LanguageHelper.getLanguage().equals("ar"))
                    index--;
                else
                    index++;

            }
            mainPageLayout.addView(container);
            final ImageView line = new ImageView(hostContext);
            line.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, separatorSize));
            line.setBackgroundColor(Color.parseColor("#80ffffff"));
            ((LinearLayout.LayoutParams) line.getLayoutParams()).setMargins(50, 0, 50, 0);
            ((LinearLayout.LayoutParams) line.getLayoutParams()).gravity = Gravity.BOTTOM;
        }

        AppUtils.logDebug("" + index);
        // Outside Arabic, items remain while index is below size; in Arabic, while index is still
        // 0 or more. With 7 items that is 7 - 6 = 1 leftover, or 0 + 1 = 1 in Arabic.
        if ((!LanguageHelper.getLanguage().equals("ar") && sectionItems.size() > index)
                || (LanguageHelper.getLanguage().equals("ar") && index + 1 > 0)) { //remaining items that do not fill a full row
            LinearLayout layout = new LinearLayout(hostContext);

            layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.main_section_height)));
            ((LinearLayout.LayoutParams) layout.getLayoutParams()).gravity = Gravity.CENTER_HORIZONTAL;
            layout.setOrientation(LinearLayout.HORIZONTAL);
            int noOfItems = 0;
            if ((!LanguageHelper.getLanguage().equals("ar")))
                noOfItems = sectionItems.size() - index;
            else
                noOfItems = index + 1;

            // The weight sum equals the leftover count, so the remaining cells split the row width
            // evenly.
            layout.setWeightSum(noOfItems);
            Menu sectionItem = null;
            for (int i = 0; i < noOfItems; i++) {
                AppUtils.logDebug("" + noOfItems);
                // Guards the Arabic count by stopping once index has dropped below zero.
                if (index < 0)
                    break;
                // In Arabic the leftovers are the lowest positions of the reversed list, taken
                // from 0 upward; otherwise they follow index upward. With 8 Arabic items the rows
                // end at index 1, giving get(0) and then get(1).
                if (LanguageHelper.getLanguage().equals("ar"))
                    sectionItem = sectionItems.get(i);
                else
                    sectionItem = sectionItems.get(index);
                AppUtils.logDebug(sectionItem.getTitle());
                LinearLayout cell = new LinearLayout(hostContext);
                cell.setLayoutParams(cellParams);
                cell.setOrientation(LinearLayout.VERTICAL);
                cell.setGravity(Gravity.CENTER);
                //circle
                LinearLayout circle = new LinearLayout(hostContext);
                circle.setLayoutParams(new LinearLayout.LayoutParams(dpToPx(50), dpToPx(50)));
                circle.setOrientation(LinearLayout.VERTICAL);
                circle.setGravity(Gravity.CENTER);
                FFImageView icon = new FFImageView(hostContext);
                icon.setLayoutParams(new LinearLayout.LayoutParams(dpToPx(25), dpToPx(25)));
                icon.setImageUrl(sectionItem.getIcon());
                ((LinearLayout.LayoutParams) icon.getLayoutParams()).gravity = Gravity.CENTER_HORIZONTAL;
                circle.setBackgroundResource(R.drawable.rounded_corners);
                if (sectionItem.getMunicipality() != null)
                    ((GradientDrawable) circle.getBackground().mutate()).setColor(Color.parseColor(sectionItem.getMunicipality().getColor()));
                circle.addView(icon);
                cell.addView(circle);
                //text
                FFTextView textView = new FFTextView(hostContext);
                textView.setLayoutParams(textParams);
                ((LinearLayout.LayoutParams) textView.getLayoutParams()).gravity = Gravity.CENTER_HORIZONTAL;
                textView.setTag(getString(R.string.font_regular));
                ((TypefaceFeature) Framework.getModule(R.id.feature_fonts)).applyTypeface(textView);
                textView.setGravity(Gravity.CENTER);

                // Leftover tiles always use black text, while full-row tiles use the menu's text
                // color.
                textView.setTextColor(getResources().getColor(R.color.black));

                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_main_section));
                if (sectionItem.getTitle() != null)
                    textView.setText(sectionItem.getMunicipality().getTitle());
                textView.setMaxLines(3);
                textView.setMinLines(3);
                cell.addView(textView);
                layout.addView(cell);
                final Menu menu = sectionItem;
                cell.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openCheckedSectionItem(menu);
                    }
                });
                if (LanguageHelper.getLanguage().equals("ar"))
                    index--;
                else
                    index++;
            }
            mainPageLayout.addView(layout);
        }


    }

    /**
     * Rounds to the nearest pixel: at density 1.5, 25 dp gives 37.5 + 0.5 = 38 px, and 50 dp gives
     * 75 px.
     */
    private int dpToPx(int dp) {
        float density = getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    public void startBannerAutoScroll() {
        if (bannerPageHelper != null)
            bannerPageHelper.start();
    }

    @Override
    public int getLayoutResId(Bundle savedInstanceState) {
        return R.layout.activity_main;
    }

    @Override
    public void onItemSelected(int number, int position) {
    }

    @Override
    public void onNeutral(int number) {

    }

    /**
     * While the municipality picker is on the back stack, back closes it and restores the arrow,
     * the panel flag and the settings button instead of leaving the screen.
     */
    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            arrowUpDown.animate().rotation(0.5f).start();
            getSupportFragmentManager().popBackStack();
            slidingPanel.setPickFavOpen(false);
            settingsButton.setClickable(true);
        } else
            super.onBackPressed();
    }

    /**
     * Draws from the cached list right away, then requests a fresh list, with caching enabled only
     * when the cache had entries. Each response is saved and runs updateMunicipality again, which
     * refetches the menu, banners and weather.
     */
    public void loadMunicipalities() {
        municipalities = PreferenceStore.getMunicipalities();
        updateMunicipality();
        // Assigned after updateMunicipality, so this request replaces the menu request that call
        // stored in pendingRequest.
        pendingRequest = ApiRequests.getMunicipalities(hostContext, false);
        boolean isCachedAvailable = municipalities != null && municipalities.size() > 0;
        pendingRequest.setListener(new ErrorHandler(this) {
            @Override
            public void onResponse(Object response, boolean isCachedResponse) {
                ProductListResponse products = (ProductListResponse) response;
                municipalities = products.getItems();
                PreferenceStore.setMunicipalities(municipalities);
                updateMunicipality();
            }

            @Override
            public void onFailure() {

            }
        });

        pendingRequest.setCachingEnabled(isCachedAvailable);
        pendingRequest.send();
    }

    /**
     * Finishes the activity when the local main_activity_broadcast action arrives; onResume
     * registers a new instance and onStop removes it.
     */
    public class FinishReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    }

    /**
     * Stops banner paging while the screen is hidden; onResume starts it again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        stopBannerAutoScroll();

    }

    private void stopBannerAutoScroll() {
        if (bannerPageHelper != null)
            bannerPageHelper.stop();
    }

    @Override
    protected void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(finishReceiver);
    }

    /**
     * Refreshes the inbox star for verified or active sessions and reloads municipalities once
     * when the refresh flag is set, then clears the flag. It also restarts banner paging and
     * registers a fresh finish receiver.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (Session.getCurrent().isVerifiedFlag() || Session.getCurrent().isActiveFlag())
            loadAlertStatus();
        if (PreferenceStore.isRefreshMunicipalities()) {
            loadMunicipalities();
            PreferenceStore.setRefreshMunicipalities(false);
        }
        if (bannerPageHelper != null)
            bannerPageHelper.start();
        IntentFilter localIntentFilter = new IntentFilter();
        localIntentFilter.addCategory("android.intent.category.DEFAULT");
        localIntentFilter.addAction("main_activity_broadcast");
        finishReceiver = new MainActivityBase.FinishReceiver();
        LocalBroadcastManager.getInstance(this).registerReceiver(finishReceiver, localIntentFilter);
    }

    /**
     * The grid cells' tap, full rows and the partial last row alike.
     */
    private void openCheckedSectionItem(Menu menu) {
        MunicipalityInfo municipality = menu.getMunicipality();

        // Coming-soon items show their message with mode DIALOG_COMING_SOON, whose positive button
        // does nothing. Private items need an active session and open login
        // otherwise.
        if (municipality.isComingSoon() == 1) {
            ConfirmDialogFragment.ConfirmBuilder builder = new ConfirmDialogFragment.ConfirmBuilder(true, DIALOG_COMING_SOON); //Dialog type OK / Confirm
            Bundle args = new Bundle();
            builder.setNegativeText(""); // Negative
            builder.setTitle(""); // Title
            builder.setMessage(municipality.getComingSoonMessage());// Confirm text
            builder.setPositiveText(getString(R.string.yes)); // Positive button
            builder.show(getSupportFragmentManager()); // Manager
        } else if (menu.isPrivate() == 1 && !Session.getCurrent().isActiveFlag()) {
            Intent i = new Intent(MainActivityBase.this, ActivityRegistry.loginActivity);
            i.putExtra(LoginActivityBase.MAIN_ACTIVITY_TAG, true);
            startActivity(i);
        } else
            openSectionItem(menu);
    }

    /**
     * Maps the content type to a screen. Most types pass the menu as api plus the stored
     * municipality id. The list type and any unknown type open BaseMenuActivity with the menu as
     * original_menu, about and emergency_numbers pass no municipality id, and an empty type starts
     * nothing.
     */
    public void openSectionItem(Menu menu) {
        Intent intent = null;
        if (!menu.getContentType().equals(""))
            switch (menu.getContentType()) {
                case "news":
                    intent = new Intent(MainActivityBase.this, NewsActivity.class);
                    intent.putExtra("api", menu);
                    intent.putExtra("municipality_id", PreferenceStore.getSelectedMunicipality(MainActivityBase.this));
                    break;
                case "list":
                    intent = new Intent(MainActivityBase.this, BaseMenuActivity.class);
                    intent.putExtra("municipality_id", PreferenceStore.getSelectedMunicipality(MainActivityBase.this));
                    intent.putExtra("original_menu", menu);
                    break;
                case "polls":
                    intent = new Intent(MainActivityBase.this, PollsListActivity.class);
                    intent.putExtra("municipality_id", PreferenceStore.getSelectedMunicipality(MainActivityBase.this));
                    intent.putExtra("api", menu);
                    break;
                case "feedback":
                    intent = new Intent(MainActivityBase.this, FeedBackActivity.class);
                    intent.putExtra("municipality_id", PreferenceStore.getSelectedMunicipality(MainActivityBase.this));
                    intent.putExtra("api", menu);
                    break;
                case "track_form":
                    intent = new Intent(MainActivityBase.this, TrackFormsActivity.class);
                    intent.putExtra("municipality_id", PreferenceStore.getSelectedMunicipality(MainActivityBase.this));
                    intent.putExtra("api", menu);
                    break;
                case "taxes":
                    intent = new Intent(MainActivityBase.this, DuesActivity.class);
                    intent.putExtra("municipality_id", PreferenceStore.getSelectedMunicipality(MainActivityBase.this));
                    intent.putExtra("api", menu);
                    break;
                case "about":
                    intent = new Intent(MainActivityBase.this, AboutMunicipality.class);
                    intent.putExtra("api", menu);
                    break;
                case "in_the_municipality":
                    intent = new Intent(MainActivityBase.this, InMunicipalityActivity.class);
                    intent.putExtra("municipality_id", PreferenceStore.getSelectedMunicipality(MainActivityBase.this));
                    intent.putExtra("api", menu);
                    break;
                case "emergency_numbers":
                    intent = new Intent(MainActivityBase.this, EmergencyNumbersActivity.class);
                    intent.putExtra("api", menu);
                    break;
                default:
                    intent = new Intent(MainActivityBase.this, BaseMenuActivity.class);
                    intent.putExtra("municipality_id", PreferenceStore.getSelectedMunicipality(MainActivityBase.this));
                    intent.putExtra("original_menu", menu);
            }

        if (intent != null)
            startActivity(intent);
    }

    /**
     * Compares ids position by position and returns true when no language is set; a size mismatch
     * always counts as different. In Arabic the stored list is read from its end, so stored C,B,A
     * matches the response A,B,C.
     */
    public boolean isSameItemList(ArrayList<Menu> sectionItemsList, ArrayList<Menu> sectionResponseList) {
        boolean status = true;
        if (LanguageHelper.getLanguage() != null) {
            sameItems = true;
            if (LanguageHelper.getLanguage().equals("ar")) {
                if (sectionItemsList.size() != sectionResponseList.size())
                    sameItems = false;
                else {
                    for (int i = 0; i < sectionItemsList.size(); i++) {
                        if (sectionItemsList.get(sectionItemsList.size() - i - 1).getId() != sectionResponseList.get(i).getId()) {
                            sameItems = false;
                        }
                    }
                }
            } else {
                if (sectionItemsList.size() != sectionResponseList.size())
                    sameItems = false;
                else {
                    for (int i = 0; i < sectionItemsList.size(); i++) {
                        if (sectionItemsList.get(i).getId() != sectionResponseList.get(i).getId()) {
                            sameItems = false;
                        }
                    }
                }
            }
            status = sameItems;
        }
        return status;
    }

    @Override
    protected void onDestroy() {
        // Cancels the request assigned last before the base teardown runs.
        pendingRequest.cancel(true);
        pendingRequest = null;
        super.onDestroy();
    }

    /**
     * Any mode except DIALOG_COMING_SOON sends the logout request, and local sign-out waits for
     * the server's answer. On success the Facebook session is logged out, then Session.logout
     * runs. When it reports true, login starts in a fresh task that clears this one, the stored
     * user id and push registration are cleared, and the screen finishes. On failure only the
     * no-connection toast appears.
     */
    @Override
    public void onPositive(int mode) {
        switch (mode) {
            case DIALOG_COMING_SOON: //For coming soon
                break;
            default: //log out
                ApiRequest logoutRequest = ApiRequests.logout(this);
                logoutRequest.setListener(new ErrorHandler(this) {
                    @Override
                    public void onResponse(Object response, boolean isCachedResponse) {
                        com.facebook.login.LoginManager.getInstance().logOut();
                        if (Boolean.valueOf(Session.getCurrent().logout(MainActivityBase.this))) {
                            Intent launchIntent = new Intent(MainActivityBase.this, ActivityRegistry.loginActivity);
                            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(launchIntent);
                            SessionStore.setUserId(null);
                            PushFeature.clearRegistration(MainActivityBase.this);
                            finish();
                        }
                    }

                    @Override
                    public void onFailure() {
                        AppUtils.showToast(MainActivityBase.this, getString(R.string.no_connection_alert));
                        return;
                    }
                });
                logoutRequest.send();
                break;
        }
    }


    @Override
    public void onNegative(int mode) {

    }

    /**
     * Weather connection errors are ignored, so the weather block keeps whatever it showed.
     */
    @Override
    public void onFailConnection(Exception e) {

    }

    /**
     * Weather parse errors are ignored as well.
     */
    @Override
    public void onFailParsing(Exception e) {

    }

    /**
     * Null results are dropped.
     */
    @Override
    public void gotWeatherInfo(WeatherInfo weather) {
        if (weather != null)
            showWeather(weather);
    }


    /**
     * Skips drawing once the activity is destroyed, since the callback can arrive late. Shows the
     * first forecast's low (dimmed to 30% alpha) and high, each with a degree sign and digits
     * localized for the current locale, then picks the icon from the current condition code.
     */
    private void showWeather(WeatherInfo weather) {
        if (!destroyed) {
            findViewById(R.id.weather).setVisibility(View.VISIBLE);
            FFTextView low = (FFTextView) findViewById(R.id.weatherlow);
            FFTextView high = (FFTextView) findViewById(R.id.weatherhigh);
            low.setAlpha(.3f);
            WeatherInfo.ForecastInfo temperatureObject = weather.getForecastInfo1();
            low.setText(AppUtils.localizeDigits(LanguageHelper.getLocale(), temperatureObject.getForecastTempLow() + "\u00B0", false));
            high.setText(AppUtils.localizeDigits(LanguageHelper.getLocale(), temperatureObject.getForecastTempHigh() + "\u00B0", false));
            setWeatherIcon(weather.getCurrentCode());
        }

    }

    /**
     * Maps condition codes to bundled icons. Code -1 hides the whole weather block. Code 3200
     * falls through into default, so it and any unlisted code show not_available. Several codes
     * share an icon; for example, 8 through 12 all use rain.
     */
    private void setWeatherIcon(int actualId) {
        switch (actualId) {
            case -1: {
                findViewById(R.id.weather).setVisibility(View.GONE);
                break;
            }
            case 3200:
                weatherIcon.setImageResource(R.drawable.not_available);
            default:
                weatherIcon.setImageResource(R.drawable.not_available);
                break;
            case 0:
                weatherIcon.setImageResource(R.drawable.clouds_rain_thunder);
                break;
            case 1:
                weatherIcon.setImageResource(R.drawable.clouds_rain_thunder);
                break;
            case 2:
                weatherIcon.setImageResource(R.drawable.clouds_rain_thunder);
                break;
            case 3:
                weatherIcon.setImageResource(R.drawable.thunder);
                break;
            case 4:
                weatherIcon.setImageResource(R.drawable.thunder);
                break;
            case 5:
                weatherIcon.setImageResource(R.drawable.snow_clouds_rain);
                break;
            case 6:
                weatherIcon.setImageResource(R.drawable.snow_clouds_rain);
                break;
            case 7:
                weatherIcon.setImageResource(R.drawable.snow);
                break;
            case 8:
                weatherIcon.setImageResource(R.drawable.rain);
                break;
            case 9:
                weatherIcon.setImageResource(R.drawable.rain);
                break;
            case 10:
                weatherIcon.setImageResource(R.drawable.rain);
                break;
            case 11:
                weatherIcon.setImageResource(R.drawable.rain);
                break;
            case 12:
                weatherIcon.setImageResource(R.drawable.rain);
                break;
            case 13:
                weatherIcon.setImageResource(R.drawable.snow);
                break;
            case 14:
                weatherIcon.setImageResource(R.drawable.snow_clouds_rain);
                break;
            case 15:
                weatherIcon.setImageResource(R.drawable.snow);
                break;
            case 16:
                weatherIcon.setImageResource(R.drawable.snow);
                break;
            case 17:
                weatherIcon.setImageResource(R.drawable.snow);
                break;
            case 18:
                weatherIcon.setImageResource(R.drawable.snow);
                break;
            case 19:
                weatherIcon.setImageResource(R.drawable.clouds);
                break;
            case 20:
                weatherIcon.setImageResource(R.drawable.clouds);
                break;
            case 21:
                weatherIcon.setImageResource(R.drawable.clouds);
                break;
            case 22:
                weatherIcon.setImageResource(R.drawable.clouds);
                break;
            case 23:
                weatherIcon.setImageResource(R.drawable.clouds);
                break;
            case 24:
                weatherIcon.setImageResource(R.drawable.clouds);
                break;
            case 25:
                weatherIcon.setImageResource(R.drawable.clouds);
                break;
            case 26:
                weatherIcon.setImageResource(R.drawable.clouds);
                break;
            case 27:
                weatherIcon.setImageResource(R.drawable.clouds);
                break;
            case 28:
                weatherIcon.setImageResource(R.drawable.clouds);
                break;
            case 29:
                weatherIcon.setImageResource(R.drawable.clouds);
                break;
            case 30:
                weatherIcon.setImageResource(R.drawable.clouds);
                break;
            case 31:
                weatherIcon.setImageResource(R.drawable.night);
                break;
            case 32:
                weatherIcon.setImageResource(R.drawable.sunny);
                break;
            case 33:
                weatherIcon.setImageResource(R.drawable.night);
                break;
            case 34:
                weatherIcon.setImageResource(R.drawable.sunny);
                break;
            case 35:
                weatherIcon.setImageResource(R.drawable.snow_clouds_rain);
                break;
            case 36:
                weatherIcon.setImageResource(R.drawable.sunny);
                break;
            case 37:
                weatherIcon.setImageResource(R.drawable.thunder);
                break;
            case 38:
                weatherIcon.setImageResource(R.drawable.thunder);
                break;
            case 39:
                weatherIcon.setImageResource(R.drawable.thunder);
                break;
            case 40:
                weatherIcon.setImageResource(R.drawable.rain);
                break;
            case 41:
                weatherIcon.setImageResource(R.drawable.snow);
                break;
            case 42:
                weatherIcon.setImageResource(R.drawable.snow);
                break;
            case 43:
                weatherIcon.setImageResource(R.drawable.snow);
                break;
            case 44:
                weatherIcon.setImageResource(R.drawable.clouds);
                break;
            case 45:
                weatherIcon.setImageResource(R.drawable.snow);
                break;
            case 46:
                weatherIcon.setImageResource(R.drawable.snow);
                break;
            case 47:
                weatherIcon.setImageResource(R.drawable.thunder);
                break;
        }
    }

    /**
     * Sets the shared client to Celsius, no icon download and lookup by place name, then queries
     * by the municipality name. The answer arrives in gotWeatherInfo or in one of the two failure
     * callbacks.
     */
    protected void requestWeather(String location) {
        weatherClient.setNeedDownloadIcons(false);
        weatherClient.setUnit(YahooWeather.UNIT.CELSIUS);
        weatherClient.setSearchMode(YahooWeather.SEARCH_MODE.PLACE_NAME);
        YahooWeather.getInstance(60000, 60000);
        weatherClient.queryYahooWeatherByPlaceName(this, location, this);
    }

    /**
     * With login required, the config fixes the municipality, so the arrow is hidden and no picker
     * is attached.
     */
    protected void setupMunicipalityPicker() {
        if (AppConfig.getInstance().getLoginRequired()) {
            arrowUpDown.setVisibility(View.GONE);
        } else {
            municipalityButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Disabled for the 1000 ms animation window so repeated taps cannot stack
                    // fragment transactions.
                    municipalityButton.setClickable(false);
                    if (slidingPanel.isOpen())
                        slidingPanel.close();
                    slidingPanel.setPickFavOpen(true);
                    settingsButton.setClickable(false);
                    // A back-stack entry means the picker is open, so this tap closes it. After 1
                    // s it re-enables the header, clears the panel flag and turns settings back
                    // on.
                    if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                        arrowUpDown.animate().rotation(0.5f).start();
                        getSupportFragmentManager().popBackStack();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                municipalityButton.setClickable(true);
                                slidingPanel.setPickFavOpen(false);
                                settingsButton.setClickable(true);
                            }
                        }, 1000);
                    } else {
                        // Opening the picker turns the arrow 180 degrees, and only the header is
                        // re-enabled after 1 s. Settings stays disabled and the panel flag stays
                        // set until the picker is closed here or by back.
                        arrowUpDown.animate().rotation(180).start();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                municipalityButton.setClickable(true);
                            }
                        }, 1000);
                        PickFavoriteMunicipalityFragment fragment = new PickFavoriteMunicipalityFragment();
                        // Brings the fragment container above sibling views before the picker
                        // slides in; the transaction goes on the back stack so back or a second
                        // tap can pop it.
                        findViewById(R.id.container).bringToFront();
                        getSupportFragmentManager().beginTransaction()
                                .setCustomAnimations(R.anim.slide_down, R.anim.slide_up, R.anim.slide_down, R.anim.slide_up)
                                .replace(R.id.container, fragment,
                                        fragment.getClass().getName())
                                .addToBackStack(fragment.getClass().getName()).commit();
                    }
                }
            });
        }
    }
}
