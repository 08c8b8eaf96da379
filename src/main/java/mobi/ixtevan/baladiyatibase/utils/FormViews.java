/*
 * Builds the Android views for a dynamic form and submits it. createFieldView picks a layout by
 * field type and hands it to a bind method. Dropdown and selector rows open a choice dialog, a
 * DropDownActivity, a year picker or a date picker, and each writes the choice back into the
 * FormField's answer and answerToShow and into the row's text. Input rows copy every keystroke
 * into the field. FormSubmitListener clones the action's parameters, fills their placeholders from
 * the model JSON and the field answers in fillFormParams, then sends the API request and routes
 * the response by API key.
 */
package mobi.ixtevan.baladiyatibase.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import mobi.ixtevan.baladiyatibase.R;
import mobi.ixtevan.baladiyatibase.activity.BaseMenuActivity;
import mobi.ixtevan.baladiyatibase.activity.DropDownActivity;
import mobi.ixtevan.baladiyatibase.activity.WebViewActivity;
import mobi.ixtevan.baladiyatibase.api.ApiRequests;
import mobi.ixtevan.baladiyatibase.model.Action;
import mobi.ixtevan.baladiyatibase.model.BaseModel;
import mobi.ixtevan.baladiyatibase.model.FieldCondition;
import mobi.ixtevan.baladiyatibase.model.FormField;
import mobi.ixtevan.baladiyatibase.model.response.MenuListResponse;
import mobi.ixtevan.baladiyatibase.model.response.FormPrintResponse;
import mobi.ixtevan.baladiyatibase.base.ErrorHandler;
import mobi.ixtevan.framework.Framework;
import mobi.ixtevan.framework.feature.typeface.TypefaceFeature;
import mobi.ixtevan.http.ApiRequest;
import mobi.ixtevan.http.ResponseListener;
import mobi.ixtevan.http.json.SafeJsonObject;
import mobi.ixtevan.ui.FFEditText;
import mobi.ixtevan.ui.FFImageView;
import mobi.ixtevan.ui.FFLinearLayout;
import mobi.ixtevan.ui.FFTextView;

public class FormViews {
	/**
	 * Chooses the layout from the field type, with "dropdown" and "selector" sharing one; any
	 * unrecognised type falls back to a read-only display row whose value is read from the model's
	 * raw JSON. A null model gives a null JSON string.
	 */
	public static View createFieldView(Context context, android.support.v4.app.Fragment fragment, FormField field, BaseModel model, String objectId, boolean loggedInDropdown, FieldClickCallback clickCallback) {
        String json = null;
        if (model != null) {
            json = model.getRaw();
        }
        View view;
        String type = field.getType();
        LanguageHelper.AppUtils.logDebug(field.toString());
        if (type.equals("dropdown") || type.equals("selector")) {
            view = LayoutInflater.from(context).inflate(R.layout.item_drop_down, null);
            bindDropdownField(view, field, context, fragment, loggedInDropdown);
        } else if (type.equals("input") || type.equals("textarea")) {
            view = LayoutInflater.from(context).inflate(R.layout.item_input_field, null);
            bindInputField(view, field);
        } else if (type.equals("splitdisplay")) {
            view = LayoutInflater.from(context).inflate(R.layout.item_split_display_field, null);
            bindSplitDisplayField(view, field);
        } else if (type.equals("file")) {
            view = LayoutInflater.from(context).inflate(R.layout.item_upload_picture, null);
            bindFileField(view, field, context, clickCallback);
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.item_display, null);
            bindDisplayField(view, field, context, json, "");
        }
		
		return view;
	}
	/**
	 * Sets the label, shows the current answer, default or hint, and makes the value text open the
	 * chooser handled by FieldClickListener.
	 */
	public static void bindDropdownField(View view, FormField field, Context context, android.support.v4.app.Fragment fragment, boolean loggedInDropdown) {
		setFieldLabel(field, view);

		FFTextView valueView = (FFTextView) view.findViewById(R.id.valueText);
		bindFieldValue(field, valueView);
		valueView.setGravity(Gravity.RIGHT);

		valueView.setOnClickListener(new FieldClickListener(context, fragment, field, valueView, loggedInDropdown));
	}
	/**
	 * File rows have no label: the hint goes into R.id.hint and the whole row is clickable,
	 * forwarding to the supplied callback.
	 */
	public static void bindFileField(View view, FormField field, Context context, FieldClickCallback clickCallback) {
		FFTextView valueView = (FFTextView) view.findViewById(R.id.hint);
		valueView.setText(field.getHint());

		view.setOnClickListener(new FieldActionListener(context, field, valueView, clickCallback, view));
	}
	public static void bindInputField(View view, FormField field) {
		setFieldLabel(field, view);

		FFEditText text = (FFEditText) view.findViewById(R.id.valueText);

		configureEditText(field, text);
	}
	/**
	 * Shows the field name and description only; no answer is bound or recorded.
	 */
	public static void bindSplitDisplayField(View view, FormField field) {

		FFTextView name = (FFTextView) view.findViewById(R.id.text);
		FFTextView value = (FFTextView) view.findViewById(R.id.value);

		name.setText(field.getName());
		value.setText(field.getDescription());
	}
	public static void bindDisplayField(View view, FormField field, Context context, String json, String objectId) {
		setFieldLabel(field, view);
		formatAndBindValue(context, field, view, json, objectId);
	}
	/**
	 * The asterisk goes on the hint only when the name is empty, because setFieldLabel hides an
	 * empty label and the mandatory marker would otherwise never be seen.
	 */
	private static void configureEditText(final FormField field, FFEditText text) {
		text.setHint(field.getHint());
		if (field.getMandatory() == 1 && field.getName().equals("")) {
			text.setHint(text.getHint().toString().concat("*"));
		}
		if (LanguageHelper.getLanguage().equals("ar")) {
			text.setGravity(Gravity.RIGHT);
		} else {
			text.setGravity(Gravity.RIGHT);
		}

		// Unknown value types keep the layout's own input type, and the focus request is made only
		// when a value type is present and the order is 1.
		if (field.getValueType() != null) {
			switch (field.getValueType()) {
				case ("text"):
					text.setInputType(InputType.TYPE_CLASS_TEXT);
					break;
				case ("number"):
					text.setInputType(InputType.TYPE_CLASS_NUMBER);
					break;
				case ("phone"):
					text.setInputType(InputType.TYPE_CLASS_PHONE);
					break;
				case ("email"):
					text.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
					break;
				case ("textarea"):
					text.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
					break;
			}
			if (field.getOrder() == 1) {
				text.requestFocus();
			}
		}

		// Both answer and answerToShow get the raw text on every change, so the FormField always
		// holds what fillFormParams will later submit.
		text.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				field.setAnswer(s.toString());
				field.setAnswerToShow(s.toString());
			}
			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// The prefill comes after the watcher is attached, so setText runs onTextChanged and the
		// description becomes the initial answer.
		if (field.getDescription() != null && !field.getDescription().isEmpty()) {
			text.setText(field.getDescription());
		}
	}
	/**
	 * Keeps the value view so that whichever chooser opens can write the chosen display text
	 * straight back into the row.
	 */
	private static class FieldClickListener implements View.OnClickListener {
		private FFTextView valueView;
		private FormField field;
		private Context context;
		private android.support.v4.app.Fragment fragment;
		private boolean loggedInDropdown;

		public FieldClickListener(Context context, android.support.v4.app.Fragment fragment, FormField field, FFTextView valueView, boolean loggedInDropdown) {
			this.context = context;
			this.fragment = fragment;
			this.field = field;
			this.valueView = valueView;
			this.loggedInDropdown = loggedInDropdown;
		}

		@Override
		public void onClick(View view) {
			if (field.getType().equals("dropdown")) {
				// Values and display values are parallel arrays indexed by the tapped position:
				// tapping item 2 stores values[2] as the answer and shows displayValues[2].
				if (field.getValues() != null && field.getValues().length != 0 && field.getDisplayValues() != null && field.getDisplayValues().length != 0) {
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setItems(field.getDisplayValues(), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							field.setAnswer(field.getValues()[which]);
							field.setAnswerToShow(field.getDisplayValues()[which]);
							valueView.setText(field.getDisplayValues()[which]);
						}
					});
					builder.create().show();
				} else if (field.getApiBaseObjects() != null && !field.getApiBaseObjects().isEmpty() && field.getApiObjectType() != null && !field.getApiObjectType().isEmpty()) {
					Intent intent = new Intent(context, DropDownActivity.class);
					intent.putExtra("field_to_answer", field);
					intent.putExtra("menu_objects_to_display", field.getApiBaseObjects());
					intent.putExtra("type_menu_objects_to_display", field.getValueType());
					intent.putExtra("logged_in_dropdown", loggedInDropdown);
					// the result is delivered to the hosting fragment
					this.fragment.startActivityForResult(intent, 1452);
				}
			} else if (field.getType().equals("selector")) {
				// For a year selector, the first condition is read as the minimum year and the
				// second as the maximum.
				if (field.getValueType().equals("year")) {
					YearPickerFragment dialog = new YearPickerFragment();
					Bundle bundle = new Bundle();
					ArrayList<FieldCondition> conditions = field.getConditions();
					bundle.putString("min_year", conditions.get(0).getCondition());
					bundle.putString("max_year", conditions.get(1).getCondition());
					dialog.setArguments(bundle);

					dialog.setDateSetListener(new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
							// Calendar.getInstance keeps the current time of day, so picking 2020
							// stores the epoch seconds of 1 January 2020 at the present clock time
							// in the default time zone, while only the localized year is shown.
							Calendar c = Calendar.getInstance();
							c.set(year, Calendar.JANUARY, 1);
							long timestamp = c.getTimeInMillis() / 1000;

							field.setAnswer("" + timestamp);
							String dateText = LanguageHelper.AppUtils.formatNumber(LanguageHelper.getLanguage(), year, false);
							field.setAnswerToShow(dateText);
							valueView.setText(dateText);
						}
					});

					// Without a fragment there is no fragment manager, so the year dialog is not
					// shown.
					if (this.fragment != null) {
						dialog.show(this.fragment.getFragmentManager(), "");
					}
				} else {
					// The date picker opens on today's date.
					SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
					Calendar calendar = Calendar.getInstance();

					ArrayList<FieldCondition> conditions = field.getConditions();
					DatePickerDialog picker = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {

						public long timestamp;

						@Override
						public void onDateSet(DatePicker datePicker, int year, int month, int day) {
							// DatePicker months are zero-based like Calendar's, so they pass
							// straight through; picking 5 March 2021 shows "05/03/2021" and stores
							// epoch seconds, keeping the current time of day.
							calendar.set(year, month, day);
							String dateText = formatter.format(calendar.getTime());
							timestamp = calendar.getTimeInMillis() / 1000;

							field.setAnswer("" + timestamp);
							field.setAnswerToShow(dateText);
							valueView.setText(dateText);
						}
					}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
					// Conditions hold epoch seconds, with the first as the earliest date and the
					// second as the latest; multiplying by 1000 gives the milliseconds the picker
					// expects.
					if (conditions != null && conditions.size() > 0) {
						long minDate = Long.parseLong(conditions.get(0).getCondition()) * 1000;
						long maxDate = Long.parseLong(conditions.get(1).getCondition()) * 1000;
						picker.getDatePicker().setMinDate(minDate);
						picker.getDatePicker().setMaxDate(maxDate);
					}
					picker.show();
				}
			}
		}
	}
	/**
	 * Forwards taps to the callback, always passing the row view stored at bind time.
	 */
	private static class FieldActionListener implements View.OnClickListener {
		private FormField field;
		private FFTextView valueView;
		private Context context;
		private FieldClickCallback listener;
		private View view;

		public FieldActionListener(Context context, FormField field, FFTextView valueView, FieldClickCallback listener, View view) {
			this.context = context;
			this.field = field;
			this.valueView = valueView;
			this.listener = listener;
			this.view = view;
		}

		@Override
		public void onClick(View view) {
			listener.onFieldClick(field, this.view);
		}
	}
	/**
	 * An empty name hides the label; a mandatory field gets a trailing asterisk, so "Phone"
	 * becomes "Phone*".
	 */
	private static void setFieldLabel(FormField field, View view) {
		if (field != null) {
			FFTextView labelText = (FFTextView) view.findViewById(R.id.hint);

			String name = field.getName();
			if (name.equals("")) {
				labelText.setVisibility(View.GONE);
			}
			if (field.getMandatory() == 1) {
				name += "*";
			}
			labelText.setText(name);
		}
	}
	/**
	 * Follows the field key as a dotted path through the JSON: for "owner.address.city" each step
	 * re-parses the previous value and opts the next part. Once a step yields null, the following
	 * steps throw inside the try and the value stays null.
	 */
	private static void formatAndBindValue(Context context, FormField field, View view, String json, String objectId) {
		if (field != null) {
			FFTextView valueText = (FFTextView) view.findViewById(R.id.valueText);
			SafeJsonObject raw = null;
			try {
				raw = new SafeJsonObject(json);
			} catch (Exception e) {
				raw = null;
			}
			// without a key the whole object is shown
			Object value = raw;
			if (field.getKey() != null){
				String[] keys = field.getKey().split("\\.");
				if (keys.length > 0 && value != null) {
					for (String key: keys) {
						try {
							value = new SafeJsonObject(value.toString()).opt(key);
						} catch (Exception e) {
							value = null;
						}
					}
				}
			}
			// Formats by value type. Money and transaction values go through formatPrice and are
			// tagged "bold" before the fonts feature is re-applied to the row. Transactions are
			// green when zero or above and red below. Percentages get " %" appended, so 12.5 shows
			// "12.5 %". Dates are seconds turned into dd/MM/yyyy. Text that fails to parse is
			// shown raw.
			if (value != null) {
				String text = value.toString();
				if (field.getValueType().equals("money")) {
					try {
						double number = Double.parseDouble(text);
						text = LanguageHelper.AppUtils.formatPrice(number, objectId);
						valueText.setTag("bold");
						((TypefaceFeature) Framework.getModule(R.id.feature_fonts)).applyTypeface(view);
					} catch (Exception ignored) {
						text = value.toString();
					}
				} else if (field.getValueType().equals("percentage")) {
					text = "" + value + " %";
				} else if (field.getValueType().equals("transaction")) {
					try {
						double number = Double.parseDouble(text);
						text = LanguageHelper.AppUtils.formatPrice(number, objectId);
						if (number >= 0) {
							valueText.setTextColor(ContextCompat.getColor(context, R.color.green));
						} else {
							valueText.setTextColor(ContextCompat.getColor(context, R.color.red));
						}
						valueText.setTag("bold");
						((TypefaceFeature) Framework.getModule(R.id.feature_fonts)).applyTypeface(view);
					} catch (Exception ignored) {
						text = value.toString();
					}
				} else if (field.getValueType().equals("date")) {
					try {
						text = LanguageHelper.AppUtils.formatDateWithPattern(Long.parseLong(text) * 1000, "dd/MM/yyyy");
					} catch (Exception ignored) {
					}
				}
				// The formatted text also becomes the answer, so display rows contribute to the
				// "<fields>" map on submit.
				field.setAnswer(text);
				valueText.setText(text);
			} else {
				// With no value found, the description is shown and the answer is left as it was.
				valueText.setText(field.getDescription());
			}
		}
	}
	/**
	 * Priority is the shown answer, then an all-digit default, then the hint. A default of "42"
	 * sets the answer to "42" but leaves the visible text empty.
	 */
	private static void bindFieldValue(FormField field, FFTextView valueView) {
		if (field != null) {
			if (field.getAnswerToShow() != null && !field.getAnswerToShow().isEmpty()) {
				valueView.setText(field.getAnswerToShow());
			} else if (field.getDefaultValue() != null && !field.getDefaultValue().isEmpty() && field.getDefaultValue().matches("\\d+")) {
				Integer.parseInt(field.getDefaultValue());
				field.setAnswer(field.getDefaultValue());
				field.setAnswerToShow("");
				valueView.setText("");
			} else {
				valueView.setText(field.getHint());
			}
		}
	}
	/**
	 * Returns the inner layout rather than the inflated root, and that layout carries the click
	 * listener. Colours are hex without a leading '#', so "FF0000" becomes "#FF0000"; a missing or
	 * malformed colour leaves the layout's own colour in place.
	 */
	public static View createActionView(Context context, Action action, View.OnClickListener listener) {
		View view = LayoutInflater.from(context).inflate(R.layout.item_form_action, null);
		FFLinearLayout layout = (FFLinearLayout) view.findViewById(R.id.item_action_inner_layout);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.weight = 1.0f;
		view.findViewById(R.id.item_action_inner_layout).setLayoutParams(params);
		FFTextView title = (FFTextView) view.findViewById(R.id.item_action_text);
		FFImageView image = (FFImageView) view.findViewById(R.id.item_action_image);
		GradientDrawable background = (GradientDrawable) title.getBackground();
		try {
			background.setColor(Color.parseColor("#" + action.getBackgroundColor()));
		} catch (Exception ignored) {
		}
		try {
			title.setTextColor(Color.parseColor("#" + action.getTextColor()));
		} catch (Exception ignored) {
		}
		title.setText(action.getTitle());
		image.setImageUrl(action.getIcon());
		layout.setOnClickListener(listener);
		return layout;
	}
	public static class FormSubmitListener implements View.OnClickListener {
		private Action action;
		private String dataJson;
		private Activity activity;
		private ArrayList<FormField> fields;
		private BaseModel parentObject;
		private String parentObjectType;
		private boolean loggedIn;
		private Context appContext;

		public FormSubmitListener (Action action, String dataJson, Activity activity, ArrayList<FormField> fields, BaseModel parentObject, String parentObjectType, boolean loggedIn, Context appContext) {
			this.action = action;
			this.dataJson = dataJson;
			this.activity = activity;
			this.fields = fields;
			this.parentObject = parentObject;
			this.parentObjectType = parentObjectType;
			this.loggedIn = loggedIn;
			this.appContext = appContext;
		}

		@Override
		public void onClick(View view) {
			// Actions without an API do nothing when tapped.
			if (action.getApi() != null) {
				@SuppressWarnings("unchecked")
				HashMap<String, Object> params = (HashMap<String, Object>)action.getParameters().clone();
				boolean ok = true;
				try {
					// Any exception while filling the parameters is reported to the user as
					// missing fields.
					ok = fillFormParams(dataJson, params, fields, appContext, action);
				} catch (Exception e) {
					ok = false;
					e.printStackTrace();
				}
				if (!ok) {
					Toast.makeText(activity, activity.getResources().getString(R.string.missing_fields), Toast.LENGTH_SHORT).show();
				} else {
					ApiRequest request = ApiRequests.loadContent(activity, action.getApi(), params);

					ResponseListener listener = new ErrorHandler(activity) {
						@Override
						public void onStart() {
						}
						@Override
						public void onSuccess(Object response, boolean offline) {
							// The response is routed by API key: "form_init" opens the first
							// returned menu with the parent object context, "form_apply" closes
							// the form, and "form_print" opens the returned path.
							if (action.getApi().getKey().equals("form_init")) {
								MenuListResponse menuListResponse = (MenuListResponse) response;
								if (menuListResponse.menus != null && !menuListResponse.menus.isEmpty() && menuListResponse.menus.get(0) != null) {
									Intent child = new Intent(activity, BaseMenuActivity.class);
									child.putExtra("original_menu", menuListResponse.menus.get(0));
									child.putExtra("base_menu_activity_logged_in", loggedIn);
									child.putExtra("base_object", parentObject);
									child.putExtra("base_object_type", parentObjectType);
									activity.startActivity(child);
								}
							} else if (action.getApi().getKey().equals("form_apply")) {
								activity.finish();
							} else if (action.getApi().getKey().equals("form_print")) {
								final FormPrintResponse pathResponse = (FormPrintResponse)response;
								String url = pathResponse.getPath();
								// A path ending in ".pdf" is handed to any viewer through
								// ACTION_VIEW; any other path opens in WebViewActivity, which
								// needs NEW_TASK because it is started from the application
								// context.
								if (pathResponse.getPath().endsWith(".pdf")) {
									Intent i = new Intent(Intent.ACTION_VIEW);
									i.setData(Uri.parse(url));
									appContext.startActivity(i);
								} else {
									Intent i = new Intent(appContext, WebViewActivity.class);
									i.putExtra("url", url);
									i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									appContext.startActivity(i);
								}
							}
						}
					};
					request.setListener(listener);
					request.send();
				}
			}
		}

	}

	/**
	 * Resolves only parameters whose whole value looks like "<...>", and only when the JSON
	 * parses; without parsed JSON even "<fields>" and "<municipality_id>" stay literal. Other
	 * values pass through untouched.
	 */
	private static boolean fillFormParams(String json, HashMap<String, Object> params, ArrayList<FormField> fields, Context context, Action action) {
		SafeJsonObject jsonObject = null;
		try {
			jsonObject = new SafeJsonObject(json);
		} catch (Exception e) {
			jsonObject = null;
		}
		if (params != null) {
			// Each put only replaces the value of a key already in the map, which is not a
			// structural change, so iterating the key set stays valid.
			for (String key : params.keySet()) {
				String value = params.get(key).toString();
				if (value.matches("<.+>") && jsonObject != null) {
					if (value.matches("<fields>")) {
						HashMap<String, Object> map = new HashMap<String, Object>();
						if (fields != null) {
							for (FormField field : fields) {
								// The first mandatory field without an answer aborts with false,
								// before any field map is stored.
								if (field.getMandatory() == 1 && (field.getAnswer() == null || field.getAnswer().isEmpty())) {
									return false;
								}
								if (field.getAnswer() != null && !field.getAnswer().isEmpty()) {
									// Fields with no answer are left out of the map rather than
									// sent empty.
									map.put(field.getKey(), LanguageHelper.AppUtils.convertUtf8ToLatin1(field.getAnswer()));
								}
							}
							params.put(key, map);
						}
					} else if (value.matches("<municipality_id>")) {
							params.put(key, LanguageHelper.PreferenceStore.getSelectedMunicipality(context));
					} else {
						// The brackets are stripped and the rest is split on dots, so "<owner.id>"
						// looks up id inside owner.
						String[] keys = value.substring(1, value.length() - 1).split("\\.");
						if (keys != null && keys.length > 0) {
							Object obj = jsonObject;
							for (String part : keys) {
								try {
									obj = new SafeJsonObject(obj.toString()).opt(part);
								} catch (Exception e) {
									obj = null;
								}
							}
							// When the path does not resolve, the literal placeholder string stays
							// in the parameters.
							if (obj != null) {
								params.put(key, obj);
							}
						}
					}
				}
			}
		}
		return true;
	}
}
