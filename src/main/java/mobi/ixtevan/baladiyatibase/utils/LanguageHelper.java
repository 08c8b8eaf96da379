/*
 * Gives static access to the app language, kept by the module that Framework.getModule returns for
 * R.id.feature_multilanguage, plus two nested helper classes. AppUtils formats dates, numbers and
 * relative times, substitutes placeholder values in request parameters, and opens the menu screen
 * from a cached API response or a fresh request. PreferenceStore persists settings in two places:
 * a private SharedPreferences file for the municipality id, section lists and the notification
 * flag, and SessionManager for municipalities, banners, user and the refresh flag. The current
 * language feeds into date patterns, the cache key of API responses and the key of stored section
 * lists, so changing it switches which stored data is read.
 */
package mobi.ixtevan.baladiyatibase.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.util.Log;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.View;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import mobi.ixtevan.baladiyatibase.R;
import mobi.ixtevan.baladiyatibase.activity.BaseMenuActivity;
import mobi.ixtevan.baladiyatibase.api.ApiRequests;
import mobi.ixtevan.baladiyatibase.model.ApiSource;
import mobi.ixtevan.baladiyatibase.model.BaseModel;
import mobi.ixtevan.baladiyatibase.model.Contact;
import mobi.ixtevan.baladiyatibase.model.Menu;
import mobi.ixtevan.baladiyatibase.model.User;
import mobi.ixtevan.baladiyatibase.model.response.MenuListResponse;
import mobi.ixtevan.baladiyatibase.base.ErrorHandler;
import mobi.ixtevan.framework.Framework;
import mobi.ixtevan.framework.ModularApplication;
import mobi.ixtevan.logging.Logger;
import mobi.ixtevan.http.ApiRequest;
import mobi.ixtevan.http.json.SafeJsonObject;
import mobi.ixtevan.session.SessionManager;
import mobi.ixtevan.session.DeviceIdProvider;

/**
 * Handles language settings.
 */
public class LanguageHelper
{
	/**
	 * Compares the multilanguage module's current language with "ar", ignoring case, so "AR" also
	 * counts as Arabic.
	 */
	public static final boolean isArabic(String loc)
	{
		MunicipalitySettings muni = (MunicipalitySettings) Framework.getModule(R.id.feature_multilanguage);
		return "ar".equalsIgnoreCase(muni.getLanguage());
	}

	/**
	 * True while a right-to-left language (Arabic) is applied.
	 */
	public static final boolean isRtl()
	{
		MunicipalitySettings muni = (MunicipalitySettings) Framework.getModule(R.id.feature_multilanguage);
		return muni.isRtl();
	}

	/**
	 * Changes the app language.
	 * 
	 * @param language
	 */
	public static void setLanguage(String language)
	{
		MunicipalitySettings muni = (MunicipalitySettings) Framework.getModule(R.id.feature_multilanguage);
		muni.setLanguage(language);
	}

	/**
	 * @return The currently selected language
	 */
	public static String getLanguage()
	{
		MunicipalitySettings muni = (MunicipalitySettings) Framework.getModule(R.id.feature_multilanguage);
		return muni.getLanguage();
	}

	public static Locale getLocale()
	{
		MunicipalitySettings muni = (MunicipalitySettings) Framework.getModule(R.id.feature_multilanguage);
		return muni.locale;
	}

	public static final class AppUtils
	{
		/**
		 * Returns null when the package lookup throws, so callers need a null check.
		 */
		public static PackageInfo getPackageInfo(Context context)
		{
			PackageInfo pInfo = null;
			try
			{
				pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			return pInfo;
		}

		/**
		 * The same drawable is shown while loading, on failure and for an empty URI; images are
		 * cached on disk but not in memory.
		 */
		public static DisplayImageOptions createImageOptions(int defResId)
		{
			return new DisplayImageOptions.Builder().resetViewBeforeLoading(false).cacheInMemory(false).cacheOnDisk(true).considerExifParams(false).showImageOnFail(defResId).showImageOnLoading(defResId).showImageForEmptyUri(defResId).build();
		}

		/**
		 * Copies params into a new map, putting the stored selected municipality id in place of
		 * any value whose string form is exactly "<municipality_id>"; other values pass through
		 * unchanged. A null params gives an empty map, and a null value inside params throws
		 * NullPointerException from toString.
		 */
		public static HashMap<String, Object> replaceMunicipalityPlaceholder(Context context, HashMap<String, Object> params)
		{
			HashMap newParams = new HashMap();
			if (params != null)
			{
				Iterator i = params.keySet().iterator();
				do
				{
					if (!i.hasNext())
					{
						break;
					}
					String key = (String) i.next();
					if (params.get(key).toString().equals("<municipality_id>"))
					{
						newParams.put(key, PreferenceStore.getSelectedMunicipality(context));
					} else
					{
						newParams.put(key, params.get(key));
					}
				} while (true);
			}
			Iterator it = newParams.keySet().iterator();
			do
			{
				if (!it.hasNext())
				{
					break;
				}
				Object key = it.next();
				key.toString();
				newParams.get(key).toString();
			} while (true);
			return newParams;
		}

		/**
		 * Resolves values written as "<path>" against jsonString: the brackets are stripped and
		 * the path is split on dots, each segment stepping one level into the JSON. With
		 * {"data":{"id":5}}, a value "<data.id>" becomes 5. Values not in angle brackets, and
		 * every value when jsonString fails to parse, are copied unchanged. A path that does not
		 * resolve leaves its key out of the result.
		 */
		public static HashMap<String, Object> resolveJsonParams(String jsonString, HashMap<String, Object> responseParams)
		{
			HashMap params = new HashMap();
			SafeJsonObject jo = null;
			try
			{
				jo = new SafeJsonObject(jsonString);
			} catch (Exception exception)
			{
			}
			if (responseParams != null)
			{
				String key;
				for (Iterator it = responseParams.keySet().iterator(); it.hasNext();)
				{
					key = (String) it.next();
					String value = responseParams.get(key).toString();
					// "<>" does not match <.+>, so an empty placeholder is copied literally.
					if (!value.matches("<.+>") || jo == null)
					{
						params.put(key, responseParams.get(key));
						continue;
					}
					value = value.substring(1, value.length() - 1);
					String values[] = value.split("\\.");
					if (values.length > 0)
					{
						Object obj = jo;
						int count = values.length;
						for (int index = 0; index < count; index++)
						{
							String v = values[index];
							try
							{
								// Each step re-parses the current value's text as an object; when
								// that text is not an object, the exception sets obj to null, and
								// every later step then stays null.
								obj = (new SafeJsonObject(obj.toString())).opt(v);
							} catch (Exception exception1)
							{
								obj = null;
							}
						}

						if (obj != null)
						{
							params.put(key, obj);
						}
					}
				}

			}
			return params;
		}

		/**
		 * Opens BaseMenuActivity with the first menu of a MenuListResponse. With a cached response
		 * for the same api, language and params, the screen opens at once from the cache and a
		 * request with caching enabled is still sent, but its onSuccess is empty, so the fresh
		 * result does not open a second screen. Without a cache entry, the screen opens only when
		 * the request succeeds with a non-empty menu list.
		 */
		public static void openMenu(Activity activity, ApiSource api, HashMap<String, Object> params, BaseModel baseModel,
				String baseObjectType)
		{
			ApiRequest request;
			String cached = getCachedResponse(api, params);
			if (cached != null)
			{
				MenuListResponse cachedResponse = new MenuListResponse();
				try
				{
					cachedResponse.parse(cached);
				} catch (Exception e)
				{
					e.printStackTrace();
				}
				// A cache entry that fails to parse or holds no menus opens nothing here, but the
				// request below is still sent.
				if (cachedResponse.menus != null && !cachedResponse.menus.isEmpty() && cachedResponse.menus.get(0) != null)
				{
					Intent intent = new Intent(activity, BaseMenuActivity.class);
					intent.putExtra("original_menu", (cachedResponse.menus).get(0));
					intent.putExtra("base_menu_activity_logged_in", false);
					intent.putExtra("base_object", baseModel);
					intent.putExtra("base_object_type", baseObjectType);
					activity.startActivity(intent);
				} 
				
				request = ApiRequests.loadContent(activity, api, params);
				request.setListener(new ErrorHandler(activity) {

					@Override
					public void onSuccess(Object response,boolean cached)
					{
					}

					@Override
					public void onStart()
					{
					}

					
				});
				request.setCachingEnabled(true);
				request.send();
			} else
			{
				request = ApiRequests.loadContent(activity, api, params);
				request.setListener(new ErrorHandler(activity) {

					@Override
					public void onSuccess(Object response,boolean cached)
					{
						MenuListResponse res = (MenuListResponse) response;
						if (res.menus != null && !res.menus.isEmpty() && res.menus.get(0) != null)
						{
							Intent intent = new Intent(activity, BaseMenuActivity.class);
							intent.putExtra("original_menu", (res.menus).get(0));
							intent.putExtra("base_object", baseModel);
							intent.putExtra("base_object_type", baseObjectType);
							activity.startActivity(intent);
						}
					}

					@Override
					public void onStart()
					{
					}

				});
				request.send();
			}
		}

		public static int dpToPx(Context c, float dp)
		{
			Resources r = c.getResources();
			// At density 2.0, 16dp gives 32px. The result is truncated, so 1.5px gives 1.
			float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
			return (int) px;
		}

		/**
		 * Every value is stored as its optString text, so nested objects and numbers arrive as
		 * strings; an exception stops the copy and returns the keys read so far.
		 */
		public static HashMap<String, Object> jsonToMap(SafeJsonObject json)
		{
			HashMap params = new HashMap();
			try
			{
				String key;
				for (Iterator it = json.keys(); it.hasNext(); params.put(key, json.optString(key)))
				{
					key = (String) it.next();
				}

			} catch (Exception e)
			{
				e.printStackTrace();
			}
			return params;
		}

		/**
		 * The multiplier turns the stored unit into milliseconds: "1500" with multiplier 1000
		 * gives 1,500,000 ms. A non-numeric timestamp returns an empty string.
		 */
		public static String formatTimestamp(String timestamp, long multiplier, String fomate)
		{
			try
			{
				return formatDate(Long.parseLong(timestamp) * multiplier, fomate);
			} catch (Exception e)
			{
			}
			return "";
		}

		public static String formatTimestampDefault(String timestamp, long multiplier)
		{
			try
			{
				return formatDateDefault(Long.parseLong(timestamp) * multiplier);
			} catch (Exception e)
			{}
			return "";
		}

		public static String formatDate(long time, String fomate)
		{
			return formatDateWithPattern(time, fomate);
		}

		public static String formatDateDefault(long time)
		{
			// Language decides field order: Arabic gets year first, other languages day first.
			String pattern = LanguageHelper.isArabic("") ? "yyyy/MM/dd" : "dd/MM/yyyy";
			return formatDateWithPattern(time, pattern);
		}

		public static String formatDateWithPattern(long time, String pattern)
		{
			// "xx" is returned when SimpleDateFormat rejects the pattern; formatting uses the
			// default locale and time zone.
			String string = "xx";
			try
			{
				SimpleDateFormat fmt = new SimpleDateFormat(pattern);
				string = fmt.format(new Date(time));
			} catch (Exception e)
			{
			}
			return string;
		}

		/**
		 * Each digit character is parsed and formatted on its own with the output locale's
		 * NumberFormat, and every other character is copied, so separators such as ':' or '/' stay
		 * in place.
		 */
		public static String localizeDigits(Locale outputLocale, String originalString, boolean grouping)
		{
			NumberFormat digitFormat = NumberFormat.getInstance(outputLocale);
			digitFormat.setGroupingUsed(grouping);

			String newString = "";
			for (int i = 0; i < originalString.length(); i++)
			{
				char c = originalString.charAt(i);
				if (!Character.isDigit(c))
				{
					newString += c;
				} else
				{
					newString += digitFormat.format(Double.parseDouble(c + ""));
				}
			}
			return newString;
		}

		public static String convertUtf8ToLatin1(String s)
		{
			String ret;
			try
			{
				// Encodes to UTF-8 bytes and reads each byte back as one Latin-1 character: ASCII
				// text is unchanged, while "é", two bytes in UTF-8, becomes two characters.
				ret = new String(s.getBytes("UTF-8"), "ISO-8859-1");
			} catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
				ret = "";
			}
			return ret;
		}

		/**
		 * The timestamp is epoch milliseconds, matching System.currentTimeMillis. Under a day old,
		 * the text comes from minutes or hours: 0, 1 and 2 minutes and 1 and 2 hours have their
		 * own strings, counts of 3 to 10 take the plural-named string and larger counts the
		 * singular-named one; 90 minutes gives hours 1 and the one-hour string. A day or more
		 * falls back to the default date format. A non-numeric timestamp throws
		 * NumberFormatException.
		 */
		public static String timeAgo(String timestamp, Context c)
		{
			Calendar cal = Calendar.getInstance();
			long now = System.currentTimeMillis();
			int diff = (int) ((now - Long.parseLong(timestamp)) / 1000);
			int minutes = diff / 60;
			int hours = minutes / 60;
			int days = minutes / 1440;
			String val = "";
			switch (days)
			{
			case 0:
				switch (hours)
				{
				case 0:
					switch (minutes)
					{
					case 0:
						val = c.getResources().getString(R.string.justnow);
						break;

					case 1:
						val = c.getResources().getString(R.string.onemin);
						break;

					case 2:
						val = c.getResources().getString(R.string.twomin);
						break;

					default:
						if (minutes <= 10)
							val = c.getResources().getString(R.string.monz) + " "
									+ NumberFormat.getIntegerInstance().format(minutes) + " "
									+ c.getResources().getString(R.string.minutes);
						else
							val = c.getResources().getString(R.string.monz) + " "
									+ NumberFormat.getIntegerInstance().format(minutes) + " "
									+ c.getResources().getString(R.string.minute);
						break;
					}
					break;
				case 1:
					val = c.getResources().getString(R.string.onehour);
					break;

				case 2:
					val = c.getResources().getString(R.string.twohour);
					break;

				default:
					if (hours <= 10)
						val = c.getResources().getString(R.string.monz) + " "
								+ NumberFormat.getIntegerInstance().format(hours) + " "
								+ c.getResources().getString(R.string.hours);
					else
						val = c.getResources().getString(R.string.monz) + " "
								+ NumberFormat.getIntegerInstance().format(hours) + " "
								+ c.getResources().getString(R.string.hour);
					break;
				}
				break;
			default:
				// Multiplier 1 because the timestamp is already in milliseconds.
				val = AppUtils.formatTimestampDefault(timestamp, 1);
				break;
			}
			return val;
		}

		/**
		 * Switches only on minutes, with no hour or day fallback: 120 minutes gives the monz
		 * prefix, 120 and the minute string.
		 */
		public static String timeAgoShort(String timestamp, Context c)
		{
			Calendar cal = Calendar.getInstance();
			long now = System.currentTimeMillis();
			int diff = (int) ((now - Long.parseLong(timestamp)) / 1000);
			int minutes = diff / 60;
			int hours = minutes / 60;
			int days = minutes / 1440;
			String val = "";
			switch (minutes)
			{
			case 0:
				val = c.getResources().getString(R.string.justnow);
				break;

			case 1:
				val = c.getResources().getString(R.string.onemin);
				break;

			case 2:
				val = c.getResources().getString(R.string.twomin);
				break;

			default:
				if (minutes <= 10)
					val = c.getResources().getString(R.string.monz) + " "
							+ NumberFormat.getIntegerInstance().format(minutes) + " "
							+ c.getResources().getString(R.string.minutes);
				else
					val = c.getResources().getString(R.string.monz) + " "
							+ NumberFormat.getIntegerInstance().format(minutes) + " "
							+ c.getResources().getString(R.string.minute);

				break;
			}
			return val;
		}

		public static void showToast(Context context, String message)
		{
			Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
		}

		public static void setPaddingDp(Context c, View view, int top, int bottom, int left,
				int right)
		{
			// View.setPadding takes left, top, right, bottom, so the converted values are
			// reordered from this method's top, bottom, left, right order.
			view.setPadding(dpToPx(c, left), dpToPx(c, top), dpToPx(c, right), dpToPx(c, bottom));
		}

		public static String formatPrice(double price, String currency)
		{
			NumberFormat formatter;
			DecimalFormatSymbols symbols;
			// Separators are fixed to '.' and ',' whatever the device locale, and at most two
			// decimals print: 1234.5 with "USD" gives "1,234.5 USD".
			formatter = new DecimalFormat("#,###.## " + currency);
			symbols = new DecimalFormatSymbols();
			symbols.setDecimalSeparator('.');

			symbols.setGroupingSeparator(',');
			((DecimalFormat) formatter).setDecimalFormatSymbols(symbols);
			return formatter.format(price);
		}

		public static <T> String formatNumber(String lang, T number, boolean groupingUsed)
		{
			NumberFormat fmt;
			Locale locale;
			// lang is used as a bare language code, so that language's separators apply; 1234 with
			// grouping on prints 1,234 for "en" and 1234 without grouping.
			locale = new Locale(lang);
			fmt = NumberFormat.getInstance(locale);
			fmt.setGroupingUsed(groupingUsed);
			return fmt.format(number);
		}

		public static String formatDecimal(double number)
		{
			DecimalFormat formatter;
			// Up to nine fraction digits and no trailing zeros, using the default locale's
			// symbols; 2.50 prints as 2.5.
			formatter = new DecimalFormat("#,###,###.#########");
			return formatter.format(number);
		}

		public static void logDebug(String msg)
		{
			// Debug lines are written only when the application's debugEnabled flag is set.
			if (ModularApplication.debugEnabled)
			{
				Log.d("devlog", msg);
			}
		}

		public static boolean isValidEmail(String target)
		{
			return Patterns.EMAIL_ADDRESS.matcher(target).matches();
		}

		public static CharSequence trimTrailingWhitespace(CharSequence source)
		{

			if (source == null)
				return "";

			int i = source.length();

			// loop back to the last non-whitespace character
			while (--i >= 0 && Character.isWhitespace(source.charAt(i)))
			{
			}

			// When every character is whitespace, i ends at -1 and the result is empty; "ab  "
			// gives "ab".
			return source.subSequence(0, i + 1);
		}

		/**
		 * The cache key is api.getKey() followed by the hash of the API, the current language and
		 * params.toString(), so each language and parameter set has its own entry. Any exception
		 * is printed and yields null, which openMenu treats as no cache.
		 */
		public static String getCachedResponse(ApiSource api, HashMap<String, Object> params)
		{
			String cached = null;
			try
			{
				String id = api.getApi() + getLanguage() + (params == null ? "" : params.toString());
				cached = (String) SessionManager.getInstance().get(api.getKey() + id.hashCode(), DeviceIdProvider.getDeviceId());

			} catch (Exception e)
			{
				e.printStackTrace();
			}
			return cached;
		}

		public static void openUrl(Context context, String url)
		{
			try
			{
				// A URL that no installed app can handle makes startActivity throw; the exception
				// is logged rather than rethrown.
				Intent intent = new Intent("android.intent.action.VIEW");
				intent.setData(Uri.parse(url));
				context.startActivity(intent);
			} catch (Exception e)
			{
				Logger.error(e.toString());
			}
		}
	}

	public static final class PreferenceStore
	{
		/**
		 * Holds lists by preference key after their first save or load, so later reads return the
		 * same list object without deserializing.
		 */
		private static Map<String, ArrayList<?>> cache;

		/**
		 * Updates the multilanguage module first, then stores the id under "selectedMunicipality";
		 * the return value is only the commit result.
		 */
		public static boolean saveSelectedMunicipality(Context context, String municiaplityId,
				boolean firstTime)
		{
			MunicipalitySettings muni = (MunicipalitySettings) Framework.getModule(R.id.feature_multilanguage);
			muni.setMunicipality(firstTime, municiaplityId);
			return saveStringToPrefs(context, "selectedMunicipality", municiaplityId);
		}

		public static String getSelectedMunicipality(Context context)
		{
			return getStringFromPrefs(context, "selectedMunicipality", "");
		}

		public static boolean saveSections(Context context, ArrayList<Menu> sections, int startLevel)
		{
			boolean res = false;
			try
			{
				// Keys combine language and level, such as "sectionsar1" for Arabic at level 1, so
				// each pair keeps its own list.
				res = saveListToPrefs(context, (new StringBuilder("sections")).append(getLanguage())
						.append(startLevel).toString(), sections);
			} catch (IOException e)
			{
			}
			return res;
		}

		public static ArrayList<Menu> getSections(Context context, int startLevel)
		{
			Object res = null;
			try
			{
				// When nothing is stored, the serialized empty list is the default; an IOException
				// also gives an empty list.
				res = getListFromPrefs(context, (new StringBuilder("sections"))
						.append(getLanguage()).append(startLevel).toString(), new ArrayList());
			} catch (IOException e)
			{
				res = new ArrayList();
			}
			return (ArrayList<Menu>) res;
		}

		public static boolean isNotificationEnabled(Context context)
		{
			return getBooleanFromPrefs(context, "notificationenabled", true);
		}

		public static boolean setNotificationEnabled(Context context, boolean enabled)
		{
			// putBooleanPref writes the value and returns the commit result.
			return putBooleanPref(context, "notificationenabled", enabled);
		}

		public static ArrayList<Contact> getMunicipalities() {
			return (ArrayList) getObjectPref("municipalities");
		}


        public static void setMunicipalities(ArrayList municipalities) {
            putObjectPref("municipalities", municipalities);
        }

        public static String getBanner(Context context) {
            // The selected municipality id is appended to the key, so switching municipality reads
            // a different banner.
            return (String) getObjectPref("banners"+getSelectedMunicipality(context));
        }


        public static void setBanner(String banner, Context context) {
            putStringPref("banners"+getSelectedMunicipality(context), banner);
        }

        public static boolean isRefreshMunicipalities() {
            // An absent flag counts as false.
            return getObjectPref("refresh_municipalities") != null && (Boolean) getObjectPref("refresh_municipalities");
        }

        public static void setRefreshMunicipalities(Boolean refresh) {
            putObjectPref("refresh_municipalities", refresh);
        }

        public static void setFavoriteMunicipalities(ArrayList fav) {
            putObjectPref("favorite_municipalities", fav);
        }

        public  static  User getUser() {
            return (User) getObjectPref("user");
        }

        public static void setUser(User user) {
            putObjectPref("user", user);
        }


        private static boolean putBooleanPref(Context context, String key, boolean val) {
            boolean res = false;
            // A null context writes nothing and returns false.
            if (context != null) {
                SharedPreferences.Editor editor = context.getSharedPreferences("mobi.ixtevan.generalsecurityprefs",
                        Context.MODE_PRIVATE).edit();
                editor.putBoolean(key, val);
                res = editor.commit();
            }
            return res;
        }

        private static void putObjectPref(String key, Object val) {
            SessionManager.getInstance().putObject(key, (Serializable) val);
        }

        private static void putStringPref(String key, String val) {
            SessionManager.getInstance().putString(key, val);
        }

        /**
         * SessionManager reads pass the device id along with the key, while putObjectPref and
         * putStringPref pass only key and value.
         */
        private static Object getObjectPref(String key) {
            return SessionManager.getInstance().get(key, DeviceIdProvider.getDeviceId());
        }

        private static boolean getBooleanFromPrefs(Context context, String key, boolean deftVal) {
            SharedPreferences prefs = context.getSharedPreferences("mobi.ixtevan.generalsecurityprefs",
                    Context.MODE_PRIVATE);
            return prefs.getBoolean(key, deftVal);
        }

        private static boolean saveStringToPrefs(Context context, String key, String val) {
            SharedPreferences.Editor editor = context.getSharedPreferences("mobi.ixtevan.generalsecurityprefs", Context.MODE_PRIVATE).edit();
            editor.putString(key, val);
            return editor.commit();
        }

        private static String getStringFromPrefs(Context context, String key, String deftVal) {
            SharedPreferences prefs = context.getSharedPreferences("mobi.ixtevan.generalsecurityprefs",
                    Context.MODE_PRIVATE);
            return prefs.getString(key, deftVal);
        }

        private static boolean saveListToPrefs(Context context, String key, ArrayList<?> list) throws IOException {
            boolean res = false;
            if (cache == null)
                cache = new HashMap<>();
            // With a null context nothing is written or cached and false is returned.
            if (context != null) {
                SharedPreferences.Editor editor = context.getSharedPreferences("mobi.ixtevan.generalsecurityprefs",
                        Context.MODE_PRIVATE).edit();
                editor.putString(key, ObjectSerializer.serialize(list));
                // The cache keeps the caller's list object, so later changes to that list show up
                // in getListFromPrefs without a new save.
                cache.put(key, list);
                res = editor.commit();
            }
            return res;
        }

        private static ArrayList<?> getListFromPrefs(Context context, String key, ArrayList<?> defaul) throws IOException {
            if (cache == null)
                cache = new HashMap<>();
            ArrayList<?> list = cache.get(key);
            // Only a cache miss reads and deserializes the preference; the result is then cached,
            // so later edits made straight to the preference file are not seen.
            if (list == null) {
                list = (ArrayList<?>) ObjectSerializer.deserialize(context.getSharedPreferences(
                        "mobi.ixtevan.generalsecurityprefs", Context.MODE_PRIVATE).getString(
                        key, ObjectSerializer.serialize(defaul)));
                cache.put(key, list);
            }
            return list;
        }
	}
}
