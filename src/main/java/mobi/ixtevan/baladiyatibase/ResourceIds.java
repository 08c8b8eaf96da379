/*
 * Re-exports resource ids from this package's R under nested classes named like R's groups, so
 * shared code writes ResourceIds.id.back where it would write R.id.back. Each constant holds the
 * same value as its R entry, and nothing is computed or looked up here. The shared screens,
 * MediaPagerAdapter among them, read their layout, view ids and placeholder drawable through it. A
 * resource the shared code needs is added as a line in the matching nested class, under the same
 * name it has in R.
 */
package mobi.ixtevan.baladiyatibase;

/**
 * Mirror of the R entries the shared screens use, grouped as R groups them.
 */
public final class ResourceIds {
    /**
     * Color resource ids, not color values: a caller still has to resolve them through a Context's
     * Resources to get the ARGB int.
     */
    public static final class color {
        public static final int black = R.color.black;
        public static final int blue = R.color.blue;
        public static final int dark_grey = R.color.dark_grey;
        public static final int light_grey = R.color.light_grey;
        public static final int white = R.color.white;
    }

    /**
     * A dimension resource id; its pixel size depends on screen density and is only known once
     * resolved through Resources.
     */
    public static final class dimen {
        public static final int padding_medium = R.dimen.padding_medium;
    }

    /**
     * Drawable resource ids for shared screens; item_news_banners_placeholder is the one
     * MediaPagerAdapter gives its image options for banner pages.
     */
    public static final class drawable {
        public static final int attached_pic = R.drawable.attached_pic;
        public static final int color_selector_radiobutton = R.drawable.color_selector_radiobutton;
        public static final int delete_pic = R.drawable.delete_pic;
        public static final int emergency_general_icon = R.drawable.emergency_general_icon;
        public static final int item_about_mun_placeholder = R.drawable.item_about_mun_placeholder;
        public static final int item_news_banners_placeholder = R.drawable.item_news_banners_placeholder;
        public static final int item_news_thumbnail_placeholder = R.drawable.item_news_thumbnail_placeholder;
        public static final int main_page_banner_placeholder = R.drawable.main_page_banner_placeholder;
        public static final int pic_attached = R.drawable.pic_attached;
        public static final int selector_radiobutton = R.drawable.selector_radiobutton;
        public static final int star_selected = R.drawable.star_selected;
        public static final int star_unselected = R.drawable.star_unselected;
    }

    /**
     * View ids, matched by findViewById inside an inflated layout. An id only resolves in a layout
     * that declares it; elsewhere findViewById returns null, which MediaPagerAdapter's destroyItem
     * checks for.
     */
    public static final class id {
        public static final int about_municipality_adapter_image = R.id.about_municipality_adapter_image;
        public static final int about_municipality_adapter_title = R.id.about_municipality_adapter_title;
        public static final int actionsLayout = R.id.actionsLayout;
        public static final int activity_dues_select_municipality_rlv = R.id.activity_dues_select_municipality_rlv;
        public static final int activity_login_change_lang = R.id.activity_login_change_lang;
        public static final int activity_pick_favorite_munc_top_layout = R.id.activity_pick_favorite_munc_top_layout;
        public static final int activity_poll_result_gridview = R.id.activity_poll_result_gridview;
        public static final int activity_polls_item_listview = R.id.activity_polls_item_listview;
        public static final int activiy_in_municipality_sections_tabs = R.id.activiy_in_municipality_sections_tabs;
        public static final int activiy_in_municipality_viewpager = R.id.activiy_in_municipality_viewpager;
        public static final int arrowRight = R.id.arrowRight;
        public static final int author = R.id.author;
        /**
         * Same value as R.id.back, which DropDownActivity and ItemDetailActivity use to wire their
         * back buttons.
         */
        public static final int back = R.id.back;
        public static final int baladiya = R.id.baladiya;
        public static final int block_number_view = R.id.block_number_view;
        public static final int buttonsLayout = R.id.buttonsLayout;
        public static final int chart1 = R.id.chart1;
        public static final int date = R.id.date;
        /**
         * id.done and string.done are separate constants with the same name; the nested class
         * decides which R group is meant, as in R itself.
         */
        public static final int done = R.id.done;
        public static final int estate_number = R.id.estate_number;
        public static final int fbLogin = R.id.fbLogin;
        public static final int fb_login_button = R.id.fb_login_button;
        public static final int feature_fonts = R.id.feature_fonts;
        public static final int feature_overlay_loader = R.id.feature_overlay_loader;
        public static final int fieldsLayout = R.id.fieldsLayout;
        public static final int forms_scrollview = R.id.forms_scrollview;
        public static final int fragment_form_description_description = R.id.fragment_form_description_description;
        public static final int fragment_form_description_title = R.id.fragment_form_description_title;
        public static final int header = R.id.header;
        public static final int header_bottom_seperator = R.id.header_bottom_seperator;
        /**
         * The image view of a banner page that receives the media thumbnail.
         */
        public static final int header_image = R.id.header_image;
        public static final int header_title = R.id.header_title;
        public static final int hint = R.id.hint;
        public static final int icon1 = R.id.icon1;
        public static final int imageView_icon = R.id.imageView_icon;
        public static final int imageview_radio_button = R.id.imageview_radio_button;
        public static final int inboxListView = R.id.inboxListView;
        public static final int include_empty = R.id.include_empty;
        public static final int item_dues_date_txt = R.id.item_dues_date_txt;
        public static final int item_dues_fees_txt = R.id.item_dues_fees_txt;
        public static final int item_dues_fees_value_txt = R.id.item_dues_fees_value_txt;
        public static final int item_dues_municipality_name_txt = R.id.item_dues_municipality_name_txt;
        public static final int item_dues_municipality_name_value_txt = R.id.item_dues_municipality_name_value_txt;
        public static final int item_dues_proprety_number_txt = R.id.item_dues_proprety_number_txt;
        public static final int item_dues_proprety_number_value_txt = R.id.item_dues_proprety_number_value_txt;
        public static final int item_dues_request_number_txt = R.id.item_dues_request_number_txt;
        public static final int item_emerg_num_number = R.id.item_emerg_num_number;
        public static final int item_emerg_num_title = R.id.item_emerg_num_title;
        public static final int item_inmunicipality_top_layout = R.id.item_inmunicipality_top_layout;
        public static final int item_list_icon = R.id.item_list_icon;
        /**
         * destroyItem searches each removed banner page for this id to clear its bitmap before the
         * page is removed.
         */
        public static final int item_main_page_banner = R.id.item_main_page_banner;
        public static final int item_news_top_layout = R.id.item_news_top_layout;
        public static final int langSwitchText = R.id.langSwitchText;
        public static final int linear_1 = R.id.linear_1;
        public static final int list = R.id.list;
        public static final int loader = R.id.loader;
        public static final int login_activity_email_edt = R.id.login_activity_email_edt;
        public static final int login_activity_forgotpassword_txt = R.id.login_activity_forgotpassword_txt;
        public static final int login_activity_pass_edt = R.id.login_activity_pass_edt;
        public static final int login_activity_register_btn = R.id.login_activity_register_btn;
        public static final int login_activity_signin_btn = R.id.login_activity_signin_btn;
        public static final int login_activity_skip_btn = R.id.login_activity_skip_btn;
        public static final int logo1 = R.id.logo1;
        public static final int logo_baladiya = R.id.logo_baladiya;
        public static final int municipality_fees = R.id.municipality_fees;
        public static final int municipality_name = R.id.municipality_name;
        public static final int news_image = R.id.news_image;
        public static final int news_list = R.id.news_list;
        public static final int noAvailableMessages = R.id.noAvailableMessages;
        public static final int note = R.id.note;
        public static final int notificationContent = R.id.notificationContent;
        public static final int notificationDate = R.id.notificationDate;
        /**
         * MediaPagerAdapter looks this view up in every banner page and sets it GONE.
         */
        public static final int overlay_img = R.id.overlay_img;
        public static final int owner_name = R.id.owner_name;
        public static final int owner_number = R.id.owner_number;
        /**
         * Same value as R.id.page_title, the header text that DropDownActivity and
         * ItemDetailActivity set.
         */
        public static final int page_title = R.id.page_title;
        public static final int payed_layout = R.id.payed_layout;
        public static final int payed_txt = R.id.payed_txt;
        public static final int pick_fav_mun_adapter_arrow_img = R.id.pick_fav_mun_adapter_arrow_img;
        public static final int pick_fav_mun_adapter_layout = R.id.pick_fav_mun_adapter_layout;
        public static final int pick_fav_mun_adapter_layout1 = R.id.pick_fav_mun_adapter_layout1;
        public static final int pick_fav_mun_adapter_name = R.id.pick_fav_mun_adapter_name;
        public static final int pick_fav_mun_adapter_star = R.id.pick_fav_mun_adapter_star;
        public static final int pick_fav_munc_search_layout = R.id.pick_fav_munc_search_layout;
        public static final int picker_year = R.id.picker_year;
        public static final int pickfavmun_activity_listview = R.id.pickfavmun_activity_listview;
        public static final int pickfavmun_activity_next_btn = R.id.pickfavmun_activity_next_btn;
        public static final int pickfavmun_activity_search_edt = R.id.pickfavmun_activity_search_edt;
        /**
         * Made visible on banner pages for video media and GONE for all other media.
         */
        public static final int play_button = R.id.play_button;
        public static final int poll_title = R.id.poll_title;
        public static final int profile_activity_pick_favorite_munc_search_layout = R.id.profile_activity_pick_favorite_munc_search_layout;
        public static final int rlMain = R.id.rlMain;
        public static final int section_number_view = R.id.section_number_view;
        public static final int seperator = R.id.seperator;
        public static final int short_description = R.id.short_description;
        /**
         * Like done, submit exists both here and in string, with unrelated values.
         */
        public static final int submit = R.id.submit;
        /**
         * swipeContainer, swipeRefreshLayout and swipe_refresh are three distinct ids, so a lookup
         * must use the one the inflated layout declares.
         */
        public static final int swipeContainer = R.id.swipeContainer;
        public static final int swipeRefreshLayout = R.id.swipeRefreshLayout;
        public static final int swipe_refresh = R.id.swipe_refresh;
        public static final int textView_text = R.id.textView_text;
        public static final int text_field = R.id.text_field;
        public static final int textview_pdf_name = R.id.textview_pdf_name;
        public static final int time = R.id.time;
        public static final int title = R.id.title;
        public static final int title_txt = R.id.title_txt;
        public static final int top_layout = R.id.top_layout;
        public static final int videoPlayerWithAdPlayback = R.id.videoPlayerWithAdPlayback;
        public static final int videoplayer = R.id.videoplayer;
        public static final int vote = R.id.vote;
    }

    /**
     * Layout resource ids, passed to LayoutInflater or used as an activity's content view.
     */
    public static final class layout {
        public static final int activity_in_municipality = R.layout.activity_in_municipality;
        public static final int activity_inbox = R.layout.activity_inbox;
        public static final int activity_inbox_details = R.layout.activity_inbox_details;
        public static final int activity_login = R.layout.activity_login;
        public static final int activity_my = R.layout.activity_my;
        public static final int activity_payment_details = R.layout.activity_payment_details;
        public static final int activity_pick_favorite_municipality = R.layout.activity_pick_favorite_municipality;
        public static final int activity_poll_item = R.layout.activity_poll_item;
        public static final int activity_poll_results = R.layout.activity_poll_results;
        public static final int dialog_year_picker = R.layout.dialog_year_picker;
        public static final int empty = R.layout.empty;
        public static final int fragment_form = R.layout.fragment_form;
        public static final int fragment_form_description = R.layout.fragment_form_description;
        public static final int fragment_inner_tab = R.layout.fragment_inner_tab;
        public static final int fragment_list = R.layout.fragment_list;
        public static final int fragment_news = R.layout.fragment_news;
        public static final int fragment_video = R.layout.fragment_video;
        public static final int item_about_municipality = R.layout.item_about_municipality;
        public static final int item_dues_requests = R.layout.item_dues_requests;
        public static final int item_emergency_numbers_listview = R.layout.item_emergency_numbers_listview;
        public static final int item_in_municipality = R.layout.item_in_municipality;
        public static final int item_inbox = R.layout.item_inbox;
        public static final int item_list = R.layout.item_list;
        public static final int item_load_more = R.layout.item_load_more;
        public static final int item_main_page_banners = R.layout.item_main_page_banners;
        public static final int item_news = R.layout.item_news;
        /**
         * Inflated for every MediaPagerAdapter page. It has to contain play_button, header_image
         * and overlay_img, because createBannerView uses them without null checks.
         */
        public static final int item_news_list_header = R.layout.item_news_list_header;
        public static final int item_pdf = R.layout.item_pdf;
        public static final int item_pick_fav_municipality = R.layout.item_pick_fav_municipality;
        public static final int item_radio_button = R.layout.item_radio_button;
        public static final int item_vote_button = R.layout.item_vote_button;
        public static final int layout_custom_textfield = R.layout.layout_custom_textfield;
    }

    /**
     * String resource ids; the text for the current locale is picked only when the id is resolved.
     */
    public static final class string {
        public static final int alert_delete_message = R.string.alert_delete_message;
        public static final int cancel = R.string.cancel;
        public static final int choose_photo = R.string.choose_photo;
        public static final int close = R.string.close;
        public static final int delete = R.string.delete;
        public static final int done = R.string.done;
        public static final int error_missing_plus_sign = R.string.error_missing_plus_sign;
        public static final int image_uploader = R.string.image_uploader;
        public static final int inbox = R.string.inbox;
        public static final int lebanese_currency = R.string.lebanese_currency;
        public static final int missing_fields = R.string.missing_fields;
        public static final int no = R.string.no;
        public static final int ok = R.string.ok;
        public static final int payment_fail_message = R.string.payment_fail_message;
        public static final int payment_success_message = R.string.payment_success_message;
        public static final int polls = R.string.polls;
        public static final int polls_pick_choose_answer = R.string.polls_pick_choose_answer;
        public static final int request_number = R.string.request_number;
        public static final int submit = R.string.submit;
        public static final int take_photo = R.string.take_photo;
        public static final int view = R.string.view;
        public static final int yes = R.string.yes;
        public static final int yourfavorite_municipalities = R.string.yourfavorite_municipalities;
    }

    /**
     * Attribute arrays and indexes for custom views. Each int[] field holds the same array object
     * as R, so final fixes only the reference; writing into the array would change R's array too.
     */
    public static final class styleable {
        /**
         * Passed to obtainStyledAttributes as the set of attributes to read for
         * BaldiyatiRadioButton.
         */
        public static final int[] BaldiyatiRadioButton = R.styleable.BaldiyatiRadioButton;
        /**
         * Each BaldiyatiRadioButton_ constant is an index into the TypedArray obtained with the
         * array above.
         */
        public static final int BaldiyatiRadioButton_icon = R.styleable.BaldiyatiRadioButton_icon;
        public static final int BaldiyatiRadioButton_text = R.styleable.BaldiyatiRadioButton_text;
        public static final int BaldiyatiRadioButton_text_color = R.styleable.BaldiyatiRadioButton_text_color;
        /**
         * Attribute array for CustomTextField; the CustomTextField_ constants below index the
         * TypedArray it yields.
         */
        public static final int[] CustomTextField = R.styleable.CustomTextField;
        public static final int CustomTextField_custom_background = R.styleable.CustomTextField_custom_background;
        public static final int CustomTextField_disable = R.styleable.CustomTextField_disable;
        public static final int CustomTextField_hide_seperator = R.styleable.CustomTextField_hide_seperator;
        public static final int CustomTextField_hint = R.styleable.CustomTextField_hint;
        public static final int CustomTextField_text = R.styleable.CustomTextField_text;
        public static final int CustomTextField_title = R.styleable.CustomTextField_title;
        /**
         * Attribute array for RoundedCornerLayout; corner_radius below is its only index here.
         */
        public static final int[] RoundedCornerLayout = R.styleable.RoundedCornerLayout;
        public static final int RoundedCornerLayout_corner_radius = R.styleable.RoundedCornerLayout_corner_radius;
    }
}
