/*
 * Builds ready-to-send ApiRequest objects for the municipality backend, one static factory per
 * endpoint. Each factory first calls init(context), then forms the URL from buildUrl and a folder
 * helper, or takes it from the caller. It creates the request through createGetRequest,
 * createPostRequest or createPutRequest, which also add unique_municipality_id, then adds its own
 * params and returns the request without sending it. The static subdomain and pushBaseUrl are
 * shared state: setSubdomain fills both and registerPushSubscription reads them. loadContent picks
 * a response type and cache key from an ApiSource key.
 */
package mobi.ixtevan.baladiyatibase.api;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import mobi.ixtevan.session.SessionManager;
import mobi.ixtevan.baladiyatibase.base.ErrorHandler;
import mobi.ixtevan.baladiyatibase.model.ApiSource;
import mobi.ixtevan.baladiyatibase.model.Contact;
import mobi.ixtevan.baladiyatibase.model.response.AdvertisementResponse;
import mobi.ixtevan.baladiyatibase.model.response.CategoryListResponse;
import mobi.ixtevan.baladiyatibase.model.response.CodeResponse;
import mobi.ixtevan.baladiyatibase.model.response.FormsResponse;
import mobi.ixtevan.baladiyatibase.model.response.HomeBannersResponse;
import mobi.ixtevan.baladiyatibase.model.response.InfoResponse;
import mobi.ixtevan.baladiyatibase.model.response.MenuListResponse;
import mobi.ixtevan.baladiyatibase.model.response.MenuResponse;
import mobi.ixtevan.baladiyatibase.model.response.MetaResponse;
import mobi.ixtevan.baladiyatibase.model.response.MunicipalitiesResponse;
import mobi.ixtevan.baladiyatibase.model.response.MunicipalityGroupsResponse;
import mobi.ixtevan.baladiyatibase.model.response.NewsDetailResponse;
import mobi.ixtevan.baladiyatibase.model.response.NewsFeedResponse;
import mobi.ixtevan.baladiyatibase.model.response.NotifyResponse;
import mobi.ixtevan.baladiyatibase.model.response.PathResponse;
import mobi.ixtevan.baladiyatibase.model.response.FormPrintResponse;
import mobi.ixtevan.baladiyatibase.model.response.PaymentListResponse;
import mobi.ixtevan.baladiyatibase.model.response.ProductListResponse;
import mobi.ixtevan.baladiyatibase.model.response.PushMessagesResponse;
import mobi.ixtevan.baladiyatibase.model.response.ServicesResponse;
import mobi.ixtevan.baladiyatibase.model.response.StarResponse;
import mobi.ixtevan.baladiyatibase.model.response.UrlResponse;
import mobi.ixtevan.baladiyatibase.model.response.UserResponse;
import mobi.ixtevan.baladiyatibase.model.response.ValidateResponse;
import mobi.ixtevan.baladiyatibase.utils.AppConfig;
import mobi.ixtevan.baladiyatibase.utils.LanguageHelper;
import mobi.ixtevan.baladiyatibase.utils.LanguageHelper.AppUtils;
import mobi.ixtevan.baladiyatibase.utils.LanguageHelper.PreferenceStore;
import mobi.ixtevan.framework.ModularApplication;
import mobi.ixtevan.framework.feature.push.PushFeature;
import mobi.ixtevan.framework.feature.push.register.RegisterResponse;
import mobi.ixtevan.http.ApiRequest;
import mobi.ixtevan.http.RequestResult;
import mobi.ixtevan.http.api.ApiResponse;

import org.json.JSONArray;

public class ApiRequests extends ApiRequest {

	public static String apiBaseUrl = "https://api.municipality-app.example/";
	public static String privacyUrl = "https://municipality-app.example/privacy.html";

	/**
	 * Null until setSubdomain runs. registerPushSubscription sends it as "application", so with no
	 * setSubdomain call that value is null.
	 */
	private static String subdomain;
	/**
	 * Base of the push server, set from the subdomain at start; a setting may point it elsewhere
	 * afterwards. It must end in "/".
	 */
	public static String pushBaseUrl;


	/**
	 * Passes the flag to applyProgress, so with an ErrorHandler listener it reaches applyPaused;
	 * the result is this same instance.
	 */
	@Override
	public ApiRequest setCachingEnabled(boolean cachingEnabled) {
		return applyProgress(cachingEnabled);
	}

	/**
	 * The municipality id is added through addMunicipalityId, once the superclass has added its
	 * device fields.
	 */
	@Override
	public void addDeviceInfo(Context context) {
		super.addDeviceInfo(context);
		addMunicipalityId(this);
	}

	/**
	 * Rebuilds pushBaseUrl from the new value each time, using the subdomain as the first host
	 * label of a fixed push host and ending in "/push/" so "subscriptions.php" can be appended
	 * directly. A later call replaces any pushBaseUrl assigned since.
	 */
	public static void setSubdomain(String subdomain) {
		ApiRequests.subdomain = subdomain;
		ApiRequests.pushBaseUrl = "https://" + ApiRequests.subdomain + ".push-apps.example/push/";
	}

	/**
	 * Debug builds put debugApiUrl in front of the path, other builds apiUrl. The section helpers
	 * below add a folder, so authUrl("Login") gives that prefix plus "auth/Login".
	 */
	protected static String buildUrl(String urlEnd) {
		return ModularApplication.debugEnabled ? debugApiUrl + urlEnd : apiUrl + urlEnd;
	}

	/**
	 * Each folder helper appends its folder name with the exact case written here ("auth/",
	 * "Municipalities/", "Media/" and so on), so these strings fix the server path casing for
	 * every factory that uses them.
	 */
	protected static String authUrl(String urlEnd) {
		return buildUrl("auth/") + urlEnd;
	}

	protected static String municipalityUrl(String urlEnd) {
		return buildUrl("Municipalities/") + urlEnd;
	}

	protected static String mediaUrl(String urlEnd) {
		return buildUrl("Media/") + urlEnd;
	}

	protected static String formsUrl(String urlEnd) {
		return buildUrl("forms/") + urlEnd;
	}

	protected static String menuUrl(String urlEnd) {
		return buildUrl("Menu/") + urlEnd;
	}

	protected static String pollsUrl(String urlEnd) {
		return buildUrl("Polls/") + urlEnd;
	}

	protected static String newsUrl(String urlEnd) {
		return buildUrl("news/") + urlEnd;
	}

	protected static String taxesUrl(String urlEnd) {
		return buildUrl("taxes/") + urlEnd;
	}

	/**
	 * email is sent as "username". Optional fields are sent only when their trimmed text is
	 * non-empty, so an optional argument that is null throws NullPointerException at trim().
	 * loginType is added with no check.
	 */
	public static ApiRequest register(Context context, String firstName, String lastName, String legalNumber, String profession, String address1, String address2, String address3, String telephone, String email, String password, String loginType) {
		init(context);
		ApiRequest request = createPostRequest(authUrl("Register"), new UserResponse(), false);
		request.addParam("fname", firstName);
		request.addParam("lname", lastName);
		request.addParam("username", email);
		request.addParam("password", password);
		request.addParam("address1", address1);
		// Example: legalNumber "  " trims to "" with length 0, so legal_number is left out of the
		// request.
		if (legalNumber.trim().length() > 0) {
			request.addParam("legal_number", legalNumber);
		}
		if (profession.trim().length() > 0) {
			request.addParam("profession", profession);
		}
		if (address2.trim().length() > 0) {
			request.addParam("adress2", address2);
		}
		if (address3.trim().length() > 0) {
			request.addParam("address3", address3);
		}
		if (telephone.trim().length() > 0) {
			request.addParam("phone", telephone);
		}
		request.addParam("loginType", loginType);
		return request;
	}

	public static ApiRequest login(Context context, String email, String password) {
		init(context);
		ApiRequest request = createPostRequest(authUrl("Login"), new UserResponse(), false);
		request.addParam("username", email);
		request.addParam("password", password);
		return request;
	}

	public static ApiRequest logout(Context context) {
		init(context);
		return createGetRequest(authUrl("logout"), new ApiResponse(), false);
	}

	/**
	 * Same field rules as register, except that email is sent under "email" and no password is
	 * sent. loginType is added only when TextUtils.isEmpty is false, which drops both null and "".
	 */
	public static ApiRequest updateProfile(Context context, String firstName, String lastName, String legalNumber, String profession, String address1, String address2, String address3, String telephone, String email, String loginType) {
		init(context);
		ApiRequest request = createPostRequest(authUrl("Profile"), new UserResponse(), false);
		request.addParam("fname", firstName);
		request.addParam("lname", lastName);
		request.addParam("email", email);
		request.addParam("address1", address1);
		if (legalNumber.trim().length() > 0) {
			request.addParam("legal_number", legalNumber);
		}
		if (profession.trim().length() > 0) {
			request.addParam("profession", profession);
		}
		if (address2.trim().length() > 0) {
			request.addParam("adress2", address2);
		}
		if (address3.trim().length() > 0) {
			request.addParam("address3", address3);
		}
		if (telephone.trim().length() > 0) {
			request.addParam("phone", telephone);
		}
		if (!TextUtils.isEmpty(loginType)) {
			request.addParam("loginType", loginType);
		}
		return request;
	}

	/**
	 * email is skipped when null. The JSONArray of ids is passed to addParam as the array object
	 * itself, and pushApp goes under push_app_id.
	 */
	public static ApiRequest facebookLogin(Context context, String email, String id, String token, JSONArray ids, String pushApp) {
		init(context);
		ApiRequest request = createPutRequest(authUrl("fblogin"), new UserResponse(), false);
		if (email != null) {
			request.addParam("email", email);
		}
		request.addParam("fbid", id);
		request.addParam("fbtoken", token);
		request.addParam("fb_user_ids", ids);
		request.addParam("push_app_id", pushApp);
		return request;
	}

	public static ApiRequest getProfile(Context context) {
		init(context);
		return createGetRequest(authUrl("GetProfile"), new UserResponse(), false);
	}

	/**
	 * The username argument is sent under the key "email".
	 */
	public static ApiRequest requestCode(Context context, String username) {
		init(context);
		ApiRequest request = createGetRequest(authUrl("RequestCode"), new CodeResponse(), false);
		request.addParam("email", username);
		return request;
	}

	public static ApiRequest changePassword(Context context, String oldPass, String newPass) {
		init(context);
		ApiRequest request = createPostRequest(authUrl("change-password"), new ApiResponse(), false);
		request.addParam("old", oldPass);
		request.addParam("new", newPass);
		return request;
	}

	/**
	 * Sends the address, the code and the new password together in one request.
	 */
	public static ApiRequest submitCode(Context context, String email, String code, String newPassword) {
		init(context);
		ApiRequest request = createPostRequest(authUrl("SubmitCode"), new ApiResponse(), false);
		request.addParam("email", email);
		request.addParam("code", code);
		request.addParam("password", newPassword);
		return request;
	}

	public static ApiRequest requestEmailCode(Context context) {
		init(context);
		return createGetRequest(authUrl("request-email-code"), new ApiResponse(), false);
	}

	public static ApiRequest submitEmailCode(Context context, String code) {
		init(context);
		ApiRequest request = createGetRequest(authUrl("SubmitEmailCode"), new ApiResponse(), false);
		request.addParam("code", code);
		return request;
	}

	public static ApiRequest submitOtp(Context context, String code) {
		init(context);
		ApiRequest request = createGetRequest(authUrl("SubmitOTP"), new ApiResponse(), false);
		request.addParam("otp", code);
		return request;
	}

	/**
	 * No params are added here beyond the municipality id step. The favorite flag goes only into
	 * the ProductListResponse, so it affects how the reply is handled and not what is sent.
	 */
	public static ApiRequest getMunicipalities(Context context, boolean favorite) {
		init(context);
		return createPostRequest(municipalityUrl("List"), new ProductListResponse(favorite), false);
	}

	/**
	 * Copies the contact ids into an int array in list order and logs its text. Example: ids 3 and
	 * 7 log "[3, 7]". An empty list sends an empty array.
	 */
	public static ApiRequest saveFavorites(Context context, ArrayList<Contact> favorites) {
		init(context);
		ApiRequest request = createPutRequest(municipalityUrl("Favorite"), new MunicipalitiesResponse(), false);
		int[] ids = new int[favorites.size()];
		for (int i = 0; i < favorites.size(); i++) {
			ids[i] = favorites.get(i).getId();
		}
		AppUtils.logDebug(Arrays.toString(ids));
		request.addParam("favorite_ids", ids);
		return request;
	}

	/**
	 * The fixed values here (levels 2, type "main", with_items 0, only_private 0) are repeated in
	 * getMenuItem, so a change to one should be matched in the other.
	 */
	public static ApiRequest getMenu(Context context, int selectedId) {
		init(context);
		ApiRequest request = createGetRequest(menuUrl("get"), new MenuResponse(), false);
		request.addParam("municipality_id", selectedId);
		request.addParam("levels", 2);
		request.addParam("type", "main");
		request.addParam("with_items", 0);
		request.addParam("only_private", 0);
		return request;
	}

	/**
	 * Same params as getMenu plus "id", which selects one menu entry.
	 */
	public static ApiRequest getMenuItem(Context context, int selectedId, int menuId) {
		init(context);
		ApiRequest request = createGetRequest(menuUrl("get"), new MenuResponse(), false);
		request.addParam("municipality_id", selectedId);
		request.addParam("levels", 2);
		request.addParam("type", "main");
		request.addParam("with_items", 0);
		request.addParam("only_private", 0);
		request.addParam("id", menuId);
		return request;
	}

	/**
	 * The caller supplies the municipality id as a String, while several factories below read it
	 * from PreferenceStore.
	 */
	public static ApiRequest getNewsDetails(Context context, int id, String municipalityId) {
		init(context);
		ApiRequest request = createGetRequest(newsUrl("Details"), new NewsDetailResponse(), false);
		request.addParam("news_id", id);
		request.addParam("municipality_id", municipalityId);
		return request;
	}

	public static ApiRequest getPollResults(Context context, int id) {
		init(context);
		ApiRequest request = createGetRequest(pollsUrl("Results"), new CategoryListResponse(), false);
		request.addParam("poll_id", id);
		return request;
	}

	/**
	 * The municipality comes from PreferenceStore and not from an argument. The reply uses the
	 * same response type as getPollResults.
	 */
	public static ApiRequest submitPollAnswer(Context context, int id, int optionId) {
		init(context);
		ApiRequest request = createGetRequest(pollsUrl("Answer"), new CategoryListResponse(), false);
		request.addParam("poll_id", id);
		request.addParam("option_id", optionId);
		request.addParam("municipality_id", PreferenceStore.getSelectedMunicipality(context));
		return request;
	}

	/**
	 * All values are sent as given, with no trimming or empty check. Here too the municipality
	 * comes from the stored selection.
	 */
	public static ApiRequest submitTaxApplication(Context context, String userCode, String userName, String propertyNum, String blockNumber, String sectionNumber, String phoneNumber) {
		init(context);
		ApiRequest request = createPostRequest(taxesUrl("apply"), new ValidateResponse(), false);
		request.addParam("user_code", userCode);
		request.addParam("user_name", userName);
		request.addParam("property_nbre", propertyNum);
		request.addParam("block_nbre", blockNumber);
		request.addParam("section_nbre", sectionNumber);
		request.addParam("municipality_id", PreferenceStore.getSelectedMunicipality(context));
		request.addParam("phone_number", phoneNumber);
		return request;
	}

	public static ApiRequest requestTaxNotify(Context context) {
		init(context);
		ApiRequest request = createPostRequest(taxesUrl("notify"), new NotifyResponse(), false);
		request.addParam("municipality_id", PreferenceStore.getSelectedMunicipality(context));
		return request;
	}

	public static ApiRequest validateOtp(Context context, String text) {
		init(context);
		ApiRequest request = createPostRequest(taxesUrl("ValidateOTP"), new ApiResponse(), false);
		request.addParam("otp", text);
		return request;
	}

	public static ApiRequest registerPushSubscription(Context context) {
		init(context);
		// The push server is the one registration uses (pref "pushurl", ending in "/"), else the
		// subdomain's; with neither set this URL starts with "null".
		ApiRequest request = createGetRequest(SessionManager.getPreferences(PushFeature.class).getString("pushurl", pushBaseUrl) + "subscriptions.php", new RegisterResponse(), false);
		request.addParam("osversion", Build.VERSION.RELEASE);
		request.addParam("format", "json");
		// The raw subdomain string, not the full push URL.
		request.addParam("application", subdomain);
		// The current language from LanguageHelper is sent as the subscriptions value.
		request.addParam("subscriptions", LanguageHelper.getLanguage());
		// Callers send this only once registration has stored a device id ("registered"); a null
		// one would fail the request before it goes out.
		request.addParam("deviceid", SessionManager.getPreferences(PushFeature.class).getString("deviceid", null));
		return request;
	}

	public static ApiRequest getTaxInfo(Context context, String municipality_id) {
		init(context);
		ApiRequest request = createPostRequest(taxesUrl("Get"), new PaymentListResponse(), false);
		request.addParam("municipality_id", municipality_id);
		return request;
	}

	/**
	 * Unlike the other factories, the URL comes whole from the ApiSource and does not pass through
	 * buildUrl, so the debug base URL switch does not apply to it.
	 */
	public static ApiRequest loadContent(Context context, ApiSource apiSource, HashMap<String, Object> params) {
		init(context);
		String key = apiSource.getKey();
		AppUtils.logDebug(key);
		String apiUrl = apiSource.getApi();
		ApiResponse response;
		// The cache key is the source key followed by the hash code of api URL, language and
		// params text (as LanguageHelper.getCachedResponse reads it). Key "news" with hash -512 gives "news-512". A change of language or params
		// gives a new entry, and equal params in a different map order may too.
		String cacheKey = apiSource.getKey() + (apiUrl + LanguageHelper.getLanguage() + (params == null ? "" : params.toString()))
				.hashCode();
		// A null key throws NullPointerException here. "news"/"explore" share one response type,
		// and so do "menu"/"form_init". "form_print" and unknown keys get responses built without
		// cacheKey or the source's cache flag.
		switch (key) {
			case "news":
			case "explore":
				response = new NewsFeedResponse(cacheKey, apiSource.isShouldCache());
				break;
			case "polls":
				response = new CategoryListResponse(cacheKey, apiSource.isShouldCache());
				break;
			case "emergency_numbers":
				response = new MunicipalityGroupsResponse(cacheKey, apiSource.isShouldCache());
				break;
			case "forms":
				response = new FormsResponse(cacheKey, apiSource.isShouldCache(), "services", "forms");
				break;
			case "track_form":
				response = new ServicesResponse(cacheKey, apiSource.isShouldCache());
				break;
			case "about_municipalities":
				response = new InfoResponse(cacheKey, apiSource.isShouldCache());
				break;
			case "menu":
				response = new MenuListResponse(cacheKey, apiSource.isShouldCache());
				break;
			case "form_init":
				response = new MenuListResponse(cacheKey, apiSource.isShouldCache());
				break;
			case "form_print":
				response = new FormPrintResponse();
				break;
			default:
				response = new ApiResponse();
				break;
		}
		// Every source, whatever its key, is sent through createPutRequest.
		ApiRequest request = createPutRequest(apiUrl, response, false);

		// With null params, the only param added is the one from createPutRequest. Otherwise each
		// map entry is copied in the map's iteration order.
		if (params != null) {
			for (String paramKey : params.keySet()) {
				request.addParam(paramKey, params.get(paramKey));
			}
		}
		return request;
	}

	public static ApiRequest getBanner(Context context, int municipalityId) {
		init(context);
		ApiRequest request = createGetRequest(municipalityUrl("banner"), new HomeBannersResponse(), false);
		request.addParam("municipality_id", municipalityId);
		return request;
	}

	/**
	 * The target URL is the api argument. feedback, name, email, telephone and imageUrl must be
	 * non-null because each is trimmed. anonymous true sends "1" and false sends "0". image_url is
	 * sent only when the trimmed text is non-empty.
	 */
	public static ApiRequest sendFeedback(Context context, String municipalityId, String feedback, String municipalityName, boolean anonymous, String name, String email, String telephone, String imageUrl, double latitude, double longitude, String api) {
		init(context);
		ApiRequest request = createGetRequest(api, new MetaResponse(), false);
		request.addParam("feedback", feedback.trim());
		request.addParam("is_anonymous", anonymous ? "1" : "0");
		request.addParam("full_name", name.trim());
		request.addParam("email", email.trim());
		request.addParam("telephone", telephone.trim());
		if (!imageUrl.trim().equals("")) {
			request.addParam("image_url", imageUrl.trim());
		}
		request.addParam("municipality_id", PreferenceStore.getSelectedMunicipality(context));
		return request;
	}

	/**
	 * Sends no params beyond the municipality id step.
	 */
	public static ApiRequest getStarredInbox(Context context) {
		init(context);
		return createGetRequest(formsUrl("inboxStar"), new StarResponse(), false);
	}

	/**
	 * The page number is sent unchanged, and the municipality comes from the stored selection.
	 */
	public static ApiRequest getInbox(Context context, int currentInboxPage) {
		init(context);
		ApiRequest request = createGetRequest(formsUrl("inbox"), new PushMessagesResponse(), false);
		request.addParam("current_page", currentInboxPage);
		request.addParam("municipality_id", PreferenceStore.getSelectedMunicipality(context));
		return request;
	}

	/**
	 * Passes true for showError, unlike most factories here.
	 */
	public static ApiRequest deleteMessage(Context context, int itemId) {
		init(context);
		ApiRequest request = createPostRequest(formsUrl("DeleteMessage"), new ApiResponse(), true);
		request.addParam("msg_id", itemId);
		return request;
	}

	/**
	 * The file is attached under the part name "image" through getRequest().addFile, and not
	 * through addParam.
	 */
	public static ApiRequest uploadImage(Context context, File image) {
		init(context);
		ApiRequest request = createPostRequest(mediaUrl("ImageUpload"), new PathResponse(), false);
		request.getRequest().addFile("image", image);
		return request;
	}

	/**
	 * Passes true for showError. The reply is parsed as a UrlResponse.
	 */
	public static ApiRequest payTax(Context context, int id) {
		init(context);
		ApiRequest request = createPostRequest(taxesUrl("pay"), new UrlResponse(), true);
		request.addParam("id", id);
		return request;
	}

	/**
	 * Does nothing unless the listener is an ErrorHandler; otherwise the flag is passed to
	 * applyPaused. Returns this so calls can be chained.
	 */
	public ApiRequests applyProgress(boolean paused) {
		if (getListener() != null && getListener() instanceof ErrorHandler) {
			((ErrorHandler) getListener()).applyPaused(paused);
		}
		return this;
	}


	/**
	 * -1 from getMunicipalityId means no municipality id is added. Any other value is sent as
	 * unique_municipality_id.
	 */
	public static void addMunicipalityId(ApiRequest apiRequest) {
		if (AppConfig.getInstance().getMunicipalityId() != -1) {
			// Writes straight into getRequest().getParams() and reads getMunicipalityId a second
			// time rather than reusing the first result.
			apiRequest.getRequest().getParams().put("unique_municipality_id", AppConfig.getInstance().getMunicipalityId());
		}
	}


	/**
	 * Differs from the other two factories only in the number passed to ApiRequest: 1 here, 2 in
	 * createPostRequest, 3 in createPutRequest. All three call addMunicipalityId right after
	 * construction.
	 */
	protected static ApiRequest createGetRequest(String url, RequestResult<String> listener, boolean showError) {
		ApiRequest request = new ApiRequest(url, listener, 1, showError);
		addMunicipalityId(request);
		return request;
	}

	protected static ApiRequest createPostRequest(String url, RequestResult<String> listener, boolean showError) {
		ApiRequest request = new ApiRequest(url, listener, 2, showError);
		addMunicipalityId(request);
		return request;
	}

	protected static ApiRequest createPutRequest(String url, RequestResult<String> listener, boolean showError) {
		ApiRequest request = new ApiRequest(url, listener, 3, showError);
		addMunicipalityId(request);
		return request;
	}

	/**
	 * String.replace swaps every "Embed" in the endpoint, so a path ending "Embed/5" becomes
	 * "mobilefeed/5". allowmobile is sent as the string "true", and the response gets the context.
	 */
	public static ApiRequest getMobileFeed(Context context, String endpoint) {
		init(context);
		ApiRequest apiRequest = createPostRequest(endpoint.replace("Embed", "mobilefeed"), new AdvertisementResponse(context), false);
		apiRequest.getRequest().getParams().put("allowmobile", "true");
		addMunicipalityId(apiRequest);
		return apiRequest;
	}

	/**
	 * Passes a null URL, a null listener, 0 and false to the superclass. The static factories
	 * return plain ApiRequest objects, so the overrides above act only on instances of this class
	 * or its subclasses.
	 */
	protected ApiRequests() {
		super(null, null, 0, false);
	}

}
