/*
 * Gathers Android resource ids from the generated R class of this package into three static nested
 * holders, for views, strings and animations, so other classes reach every id through one named
 * path. Each field takes the value of the R field with the same name and type, so a resource that
 * is renamed or removed breaks compilation here until the matching line changes. BaseActivity
 * reads several of these ids: two view ids serve as keys passed to Framework.getModule, the
 * container id is the fragment host, and four animation ids drive fragment transitions. Nothing
 * here holds state beyond these int values.
 */
package mobi.ixtevan.framework;

/**
 * Holds only static nested classes and no instance state, so callers refer to members as
 * ResourceIds.ViewIds.x, ResourceIds.StringIds.x or ResourceIds.AnimIds.x.
 */
public final class ResourceIds {

    /**
     * View ids mirror R.id, and each value is whatever the resource build assigns, so code must
     * compare ids through these fields and not through a written number. Some entries, such as two
     * of the feature_ group, serve BaseActivity as plain int keys rather than as ids of inflated
     * views.
     */
    public static final class ViewIds {
        /**
         * Copies R.id.textView1; if the R field is a final constant this is a compile-time
         * constant, otherwise it is set when ViewIds is initialized on first use.
         */
        public static final int textView1 = R.id.textView1;

        /**
         * The feature_ ids form a group; in BaseActivity, feature_multilanguage and
         * feature_overlay_loader are passed to Framework.getModule to fetch the module registered
         * under that id, so the id value, not any view, selects the module.
         */
        public static final int feature_errorreporting = R.id.feature_errorreporting;
        public static final int feature_fonts = R.id.feature_fonts;
        public static final int feature_googleanalytics = R.id.feature_googleanalytics;
        public static final int feature_imageloading = R.id.feature_imageloading;
        /**
         * Key for the locale module: BaseActivity.attachBaseContext casts the module found under
         * this id to LocaleFeature and wraps the new base context with it, but only when
         * Build.VERSION.SDK_INT is 17 or higher; on lower levels attachBaseContext does not read
         * this id.
         */
        public static final int feature_multilanguage = R.id.feature_multilanguage;
        /**
         * Key for the loading overlay module: showLoadingOverlay and hideLoadingOverlay both fetch
         * the module under this id, cast it to LoadingOverlayFeature and pass the activity to show
         * or hide, so both calls resolve to the same registered module.
         */
        public static final int feature_overlay_loader = R.id.feature_overlay_loader;
        public static final int feature_overlay_retry = R.id.feature_overlay_retry;
        public static final int feature_push = R.id.feature_push;
        public static final int feature_security = R.id.feature_security;
        public static final int feature_custom_alert_dialog = R.id.feature_custom_alert_dialog;

        /**
         * The alert_dialog_ ids come as a message id, a title id, and positive, negative and
         * neutral ids that each have a _txt twin; keep each entry and its _txt twin together when
         * adding one.
         */
        public static final int alert_dialog_message = R.id.alert_dialog_message;
        public static final int alert_dialog_positive = R.id.alert_dialog_positive;
        public static final int alert_dialog_positive_txt = R.id.alert_dialog_positive_txt;
        public static final int alert_dialog_negative = R.id.alert_dialog_negative;
        public static final int alert_dialog_negative_txt = R.id.alert_dialog_negative_txt;
        public static final int alert_dialog_neutral = R.id.alert_dialog_neutral;
        public static final int alert_dialog_neutral_txt = R.id.alert_dialog_neutral_txt;
        public static final int alert_dialog_title = R.id.alert_dialog_title;

        /**
         * Target of BaseActivity.showFragment: the new fragment replaces whatever sits in the view
         * with this id and is tagged with its class name, so an activity that calls showFragment
         * needs a view with this id in its layout, or the transaction cannot place the fragment.
         */
        public static final int container = R.id.container;

        /**
         * From here on the ids are sorted by character code, which puts the capitalized names
         * first and, for example, action0 before action_bar; add new entries at their sorted
         * position.
         */
        public static final int ALT = R.id.ALT;
        public static final int CTRL = R.id.CTRL;
        public static final int FUNCTION = R.id.FUNCTION;
        public static final int META = R.id.META;
        public static final int SHIFT = R.id.SHIFT;
        public static final int SYM = R.id.SYM;
        public static final int action0 = R.id.action0;
        public static final int action_bar = R.id.action_bar;
        public static final int action_bar_activity_content = R.id.action_bar_activity_content;
        public static final int action_bar_container = R.id.action_bar_container;
        public static final int action_bar_root = R.id.action_bar_root;
        public static final int action_bar_spinner = R.id.action_bar_spinner;
        public static final int action_bar_subtitle = R.id.action_bar_subtitle;
        public static final int action_bar_title = R.id.action_bar_title;
        public static final int action_container = R.id.action_container;
        public static final int action_context_bar = R.id.action_context_bar;
        public static final int action_divider = R.id.action_divider;
        public static final int action_image = R.id.action_image;
        public static final int action_menu_divider = R.id.action_menu_divider;
        public static final int action_menu_presenter = R.id.action_menu_presenter;
        public static final int action_mode_bar = R.id.action_mode_bar;
        public static final int action_mode_bar_stub = R.id.action_mode_bar_stub;
        public static final int action_mode_close_button = R.id.action_mode_close_button;
        public static final int action_text = R.id.action_text;
        public static final int actions = R.id.actions;
        public static final int activity_chooser_view_content = R.id.activity_chooser_view_content;
        public static final int add = R.id.add;
        public static final int adjust_height = R.id.adjust_height;
        public static final int adjust_width = R.id.adjust_width;
        public static final int alertTitle = R.id.alertTitle;
        public static final int always = R.id.always;
        public static final int async = R.id.async;
        public static final int auto = R.id.auto;
        public static final int beginning = R.id.beginning;
        public static final int blocking = R.id.blocking;
        public static final int bottom = R.id.bottom;
        public static final int buttonPanel = R.id.buttonPanel;
        public static final int buttonretry = R.id.buttonretry;
        public static final int cancel_action = R.id.cancel_action;
        public static final int checkbox = R.id.checkbox;
        public static final int chronometer = R.id.chronometer;
        public static final int collapseActionView = R.id.collapseActionView;
        public static final int contentPanel = R.id.contentPanel;
        public static final int custom = R.id.custom;
        public static final int customPanel = R.id.customPanel;
        public static final int dark = R.id.dark;
        public static final int decor_content_parent = R.id.decor_content_parent;
        public static final int default_activity_button = R.id.default_activity_button;
        public static final int disableHome = R.id.disableHome;
        public static final int edit_query = R.id.edit_query;
        public static final int end = R.id.end;
        public static final int end_padder = R.id.end_padder;
        public static final int expand_activities_button = R.id.expand_activities_button;
        public static final int expanded_menu = R.id.expanded_menu;
        public static final int forever = R.id.forever;
        public static final int home = R.id.home;
        public static final int homeAsUp = R.id.homeAsUp;
        public static final int icon = R.id.icon;
        public static final int icon_group = R.id.icon_group;
        public static final int icon_only = R.id.icon_only;
        public static final int ifRoom = R.id.ifRoom;
        public static final int image = R.id.image;
        public static final int info = R.id.info;
        public static final int italic = R.id.italic;
        public static final int light = R.id.light;
        public static final int line1 = R.id.line1;
        public static final int line3 = R.id.line3;
        public static final int listMode = R.id.listMode;
        public static final int list_item = R.id.list_item;
        public static final int media_actions = R.id.media_actions;
        public static final int message = R.id.message;
        public static final int middle = R.id.middle;
        public static final int multiply = R.id.multiply;
        public static final int never = R.id.never;
        public static final int none = R.id.none;
        public static final int normal = R.id.normal;
        public static final int notification_background = R.id.notification_background;
        public static final int notification_main_column = R.id.notification_main_column;
        public static final int notification_main_column_container = R.id.notification_main_column_container;
        public static final int parentPanel = R.id.parentPanel;
        /**
         * progressBar1 and textView1 keep their numeric suffixes because the suffix is part of the
         * R field name; dropping it would point at a field that does not exist.
         */
        public static final int progressBar1 = R.id.progressBar1;
        public static final int progress_circular = R.id.progress_circular;
        public static final int progress_horizontal = R.id.progress_horizontal;
        public static final int radio = R.id.radio;
        public static final int right_icon = R.id.right_icon;
        public static final int right_side = R.id.right_side;
        public static final int screen = R.id.screen;
        public static final int scrollIndicatorDown = R.id.scrollIndicatorDown;
        public static final int scrollIndicatorUp = R.id.scrollIndicatorUp;
        public static final int scrollView = R.id.scrollView;
        public static final int search_badge = R.id.search_badge;
        public static final int search_bar = R.id.search_bar;
        public static final int search_button = R.id.search_button;
        public static final int search_close_btn = R.id.search_close_btn;
        public static final int search_edit_frame = R.id.search_edit_frame;
        public static final int search_go_btn = R.id.search_go_btn;
        public static final int search_mag_icon = R.id.search_mag_icon;
        public static final int search_plate = R.id.search_plate;
        public static final int search_src_text = R.id.search_src_text;
        public static final int search_voice_btn = R.id.search_voice_btn;
        public static final int section_label = R.id.section_label;
        public static final int select_dialog_listview = R.id.select_dialog_listview;
        public static final int shortcut = R.id.shortcut;
        public static final int showCustom = R.id.showCustom;
        public static final int showHome = R.id.showHome;
        public static final int showTitle = R.id.showTitle;
        public static final int spacer = R.id.spacer;
        public static final int split_action_bar = R.id.split_action_bar;
        public static final int src_atop = R.id.src_atop;
        public static final int src_in = R.id.src_in;
        public static final int src_over = R.id.src_over;
        public static final int standard = R.id.standard;
        public static final int status_bar_latest_event_content = R.id.status_bar_latest_event_content;
        public static final int submenuarrow = R.id.submenuarrow;
        public static final int submit_area = R.id.submit_area;
        public static final int tabMode = R.id.tabMode;
        public static final int text = R.id.text;
        public static final int text2 = R.id.text2;
        public static final int textSpacerNoButtons = R.id.textSpacerNoButtons;
        public static final int textSpacerNoTitle = R.id.textSpacerNoTitle;
        public static final int time = R.id.time;
        public static final int title = R.id.title;
        public static final int titleDividerNoCustom = R.id.titleDividerNoCustom;
        public static final int title_template = R.id.title_template;
        public static final int top = R.id.top;
        public static final int topPanel = R.id.topPanel;
        public static final int uniform = R.id.uniform;
        public static final int up = R.id.up;
        public static final int useLogo = R.id.useLogo;
        public static final int wide = R.id.wide;
        public static final int withText = R.id.withText;
        public static final int wrap_content = R.id.wrap_content;
    }

    /**
     * String ids mirror R.string and are grouped by prefix: a few unprefixed ones, the
     * errorreporting_ pair, then the abc_ and common_ groups, then unprefixed ones again; since
     * the list is not one sorted run, search by name before adding an entry so the same resource
     * does not get a second field.
     */
    public static final class StringIds {
        /**
         * error, search_menu_title and the overflow id sit apart from the sorted groups further
         * down; these are plain ints, so a caller passes them to a lookup such as
         * Context.getString to obtain the text.
         */
        public static final int error = R.string.error;
        public static final int search_menu_title = R.string.search_menu_title;
        public static final int status_bar_notification_info_overflow = R.string.status_bar_notification_info_overflow;

        /**
         * The errorreporting_ pair holds a message id and a title id, listed message first.
         */
        public static final int errorreporting_message = R.string.errorreporting_message;
        public static final int errorreporting_title = R.string.errorreporting_title;

        public static final int abc_action_bar_home_description = R.string.abc_action_bar_home_description;
        public static final int abc_action_bar_home_description_format = R.string.abc_action_bar_home_description_format;
        public static final int abc_action_bar_home_subtitle_description_format = R.string.abc_action_bar_home_subtitle_description_format;
        public static final int abc_action_bar_up_description = R.string.abc_action_bar_up_description;
        public static final int abc_action_menu_overflow_description = R.string.abc_action_menu_overflow_description;
        public static final int abc_action_mode_done = R.string.abc_action_mode_done;
        public static final int abc_activity_chooser_view_see_all = R.string.abc_activity_chooser_view_see_all;
        public static final int abc_activitychooserview_choose_application = R.string.abc_activitychooserview_choose_application;
        public static final int abc_capital_off = R.string.abc_capital_off;
        public static final int abc_capital_on = R.string.abc_capital_on;
        public static final int abc_search_hint = R.string.abc_search_hint;
        public static final int abc_searchview_description_clear = R.string.abc_searchview_description_clear;
        public static final int abc_searchview_description_query = R.string.abc_searchview_description_query;
        public static final int abc_searchview_description_search = R.string.abc_searchview_description_search;
        public static final int abc_searchview_description_submit = R.string.abc_searchview_description_submit;
        public static final int abc_searchview_description_voice = R.string.abc_searchview_description_voice;
        public static final int abc_shareactionprovider_share_with = R.string.abc_shareactionprovider_share_with;
        public static final int abc_shareactionprovider_share_with_application = R.string.abc_shareactionprovider_share_with_application;
        public static final int abc_toolbar_collapse_description = R.string.abc_toolbar_collapse_description;
        /**
         * The common_ group starts here and runs in sorted order to
         * common_signin_button_text_long; the abc_font_family_ group after it resumes the abc_
         * prefix, so the abc_ ids are split across two runs.
         */
        public static final int common_google_play_services_enable_button = R.string.common_google_play_services_enable_button;
        public static final int common_google_play_services_enable_text = R.string.common_google_play_services_enable_text;
        public static final int common_google_play_services_enable_title = R.string.common_google_play_services_enable_title;
        public static final int common_google_play_services_install_button = R.string.common_google_play_services_install_button;
        public static final int common_google_play_services_install_text = R.string.common_google_play_services_install_text;
        public static final int common_google_play_services_install_title = R.string.common_google_play_services_install_title;
        public static final int common_google_play_services_notification_ticker = R.string.common_google_play_services_notification_ticker;
        public static final int common_google_play_services_unknown_issue = R.string.common_google_play_services_unknown_issue;
        public static final int common_google_play_services_unsupported_text = R.string.common_google_play_services_unsupported_text;
        public static final int common_google_play_services_update_button = R.string.common_google_play_services_update_button;
        public static final int common_google_play_services_update_text = R.string.common_google_play_services_update_text;
        public static final int common_google_play_services_update_title = R.string.common_google_play_services_update_title;
        public static final int common_google_play_services_updating_text = R.string.common_google_play_services_updating_text;
        public static final int common_google_play_services_wear_update_text = R.string.common_google_play_services_wear_update_text;
        public static final int common_open_on_phone = R.string.common_open_on_phone;
        public static final int common_signin_button_text = R.string.common_signin_button_text;
        public static final int common_signin_button_text_long = R.string.common_signin_button_text_long;
        /**
         * abc_font_family_ ids continue the abc_ prefix after the common_ group; they are string
         * resources, so each one resolves to text and not to a font file.
         */
        public static final int abc_font_family_body_1_material = R.string.abc_font_family_body_1_material;
        public static final int abc_font_family_body_2_material = R.string.abc_font_family_body_2_material;
        public static final int abc_font_family_button_material = R.string.abc_font_family_button_material;
        public static final int abc_font_family_caption_material = R.string.abc_font_family_caption_material;
        public static final int abc_font_family_display_1_material = R.string.abc_font_family_display_1_material;
        public static final int abc_font_family_display_2_material = R.string.abc_font_family_display_2_material;
        public static final int abc_font_family_display_3_material = R.string.abc_font_family_display_3_material;
        public static final int abc_font_family_display_4_material = R.string.abc_font_family_display_4_material;
        public static final int abc_font_family_headline_material = R.string.abc_font_family_headline_material;
        public static final int abc_font_family_menu_material = R.string.abc_font_family_menu_material;
        public static final int abc_font_family_subhead_material = R.string.abc_font_family_subhead_material;
        public static final int abc_font_family_title_material = R.string.abc_font_family_title_material;
        /**
         * The remaining string ids are unprefixed and sorted; three of them pair a short id with a
         * _message id, as error_connection with error_connection_message, loading with
         * loading_message and server_error with server_error_message.
         */
        public static final int error_connection = R.string.error_connection;
        public static final int error_connection_message = R.string.error_connection_message;
        public static final int loading = R.string.loading;
        public static final int loading_message = R.string.loading_message;
        public static final int notifications = R.string.notifications;
        public static final int ok = R.string.ok;
        public static final int server_error = R.string.server_error;
        public static final int server_error_message = R.string.server_error_message;
    }

    /**
     * Animation ids mirror R.anim; BaseActivity passes four of them to
     * FragmentTransaction.setCustomAnimations only when showFragment is called with animate set to
     * true, so with animate false none of them is read there.
     */
    public static final class AnimIds {
        /**
         * The abc_ animations come first in sorted order; the four unprefixed fragment animations
         * follow, then the tooltip_ pair closes the list.
         */
        public static final int abc_fade_in = R.anim.abc_fade_in;
        public static final int abc_fade_out = R.anim.abc_fade_out;
        public static final int abc_grow_fade_in_from_bottom = R.anim.abc_grow_fade_in_from_bottom;
        public static final int abc_popup_enter = R.anim.abc_popup_enter;
        public static final int abc_popup_exit = R.anim.abc_popup_exit;
        public static final int abc_shrink_fade_out_from_bottom = R.anim.abc_shrink_fade_out_from_bottom;
        public static final int abc_slide_in_bottom = R.anim.abc_slide_in_bottom;
        public static final int abc_slide_in_top = R.anim.abc_slide_in_top;
        public static final int abc_slide_out_bottom = R.anim.abc_slide_out_bottom;
        public static final int abc_slide_out_top = R.anim.abc_slide_out_top;
        /**
         * Third argument to setCustomAnimations, so it plays for the fragment that re-enters when
         * the transaction is popped from the back stack, which happens only if showFragment also
         * added it with addToBackStack true.
         */
        public static final int back_slide_in_left = R.anim.back_slide_in_left;
        /**
         * Fourth argument, the pop exit animation for the fragment leaving on back navigation;
         * changing the argument order in beginFragmentTransaction would swap which pair runs
         * forward and which runs backward.
         */
        public static final int back_slide_out_right = R.anim.back_slide_out_right;
        /**
         * First argument, the enter animation for the fragment that showFragment places in the
         * container.
         */
        public static final int slide_in_left = R.anim.slide_in_left;
        /**
         * Second argument, the exit animation for the fragment being replaced in the container.
         */
        public static final int slide_out_right = R.anim.slide_out_right;
        public static final int tooltip_enter = R.anim.tooltip_enter;
        public static final int tooltip_exit = R.anim.tooltip_exit;
    }
}
