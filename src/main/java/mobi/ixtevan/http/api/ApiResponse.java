/*
 * Turns a JSON response body into a status, message, exception and optional action and update
 * dialog data, then hands off to handleSuccess or handleError, which are empty here so that
 * subclasses can override them. onResponse first stores the X-Session and X-Device header values
 * under the request's host, then parses the body. parse does the same body parsing from a raw
 * string, without headers and without the action type lookup. A status inside "meta" takes
 * precedence over one inside "response".
 */
package mobi.ixtevan.http.api;

import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.TreeMap;

import mobi.ixtevan.framework.DeviceInfo;
import mobi.ixtevan.framework.SessionStore;
import mobi.ixtevan.http.RequestBuilder;
import mobi.ixtevan.http.ResponseData;
import mobi.ixtevan.http.RequestResult;
import mobi.ixtevan.http.json.SafeJsonObject;
import mobi.ixtevan.http.json.dialog.ConfirmDialogData;
import mobi.ixtevan.http.json.dialog.ErrorDialogData;

import org.json.JSONException;

public class ApiResponse implements RequestResult<String>
{
	
	/**
	 * Maps a meta action "type" to the class that onResponse builds through its SafeJsonObject
	 * constructor; any type not in the map falls back to a plain ErrorDialogData.
	 */
	public static HashMap<String, Class<ErrorDialogData>> actionClasses = new HashMap<String, Class<ErrorDialogData>>();
	static
	{
		actionClasses.put("dialog", ErrorDialogData.class);
	}
	
	private String status;
	private String message;
	private String exception;

	//updates inside the meta
	private ConfirmDialogData update;
	//action inside the meta
	private ErrorDialogData action;
	//the meta and response objects of the body
	public SafeJsonObject meta;
	public SafeJsonObject response;
	
	private String body;
	public boolean dirty = false;
	public int version = 1;

	public ApiResponse()
	{
	}

	@Override
	public boolean isOk()
	{
		// Exact, case-sensitive match, so a null status (neither meta nor response present) counts
		// as not OK.
		return "OK".equals(status);
	}

	@Override
	public String getBody()
	{
		return body;
	}

	public String getMessage()
	{
		return message;
	}

	public String getException()
	{
		return exception;
	}

	public boolean hasUpdate()
	{
		return update != null;
	}

	public ConfirmDialogData getUpdate()
	{
		return update;
	}

	public boolean hasAction()
	{
		return action != null;
	}

	public ErrorDialogData getAction()
	{
		return action;
	}

	public void handleSuccess(SafeJsonObject json) throws JSONException
	{

	}

	public void handleError(SafeJsonObject json, String message, String exception)
	{

	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
    @Override
	public void onResponse(RequestBuilder<String> request, ResponseData<String> data) throws IllegalAccessException,
	        InstantiationException, NoSuchMethodException, InvocationTargetException,
	        MalformedURLException, JSONException
	{
		// Only the host part is used, so stored session and device values are kept per server
		// rather than per path.
		URL url = new URL(request.getUrl());

		TreeMap<String, String> headers = data.headers;
		if (headers.containsKey("X-Session"))
		{
			SessionStore.putSession(url.getHost(), headers.get("X-Session"));
		}
		if (headers.containsKey("X-Device"))
		{
			DeviceInfo.setDeviceIdFor(url.getHost(), headers.get("X-Device"));
		}

		body = data.body;
		SafeJsonObject json = new SafeJsonObject(data.body);
		meta = json.optSafeObject("meta");
		if (meta != null)
		{
			// Unlike the opt calls, getString throws JSONException when meta exists but has no
			// status.
			this.status = meta.getString("status");

			SafeJsonObject action = meta.optSafeObject("action");
			if (action != null)
			{
				String type = action.optString("type");
				// Example: type "dialog" finds ErrorDialogData.class; an absent type gives "" from
				// optString, finds nothing, and the else branch builds ErrorDialogData directly.
				Class<ErrorDialogData> actionClass = actionClasses.get(type);
				
				if(actionClass != null){
					Object o = actionClass.getConstructor(SafeJsonObject.class).newInstance(action);
					if(o instanceof ErrorDialogData){
						this.action = actionClass.cast(o);
					}

				}else{
					this.action = new ErrorDialogData(action);
				}
			}

			SafeJsonObject update = meta.optSafeObject("update");
			if (update != null)
			{
				this.update = new ConfirmDialogData(update);
			}

		}

		this.response = json.optSafeObject("response");
		if (this.response != null)
		{
			// The response status is read only when meta gave none, so meta's status wins.
			if (this.status == null)
			{
				this.status = this.response.optString("status");
			}

			this.exception = this.response.optString("exception");
			this.message = this.response.optString("message");

		}

		// The handlers run after every field is filled, so overrides can read getMessage,
		// getAction or getUpdate.
		if (isOk())
		{
			handleSuccess(json);
		}
		else
		{
			handleError(json, this.message, this.exception);
		}

	}

	@Override
	public void parse(String responseText) throws JSONException
	{
		SafeJsonObject json = new SafeJsonObject(responseText);
		meta = json.optSafeObject("meta");
		if (meta != null)
		{
			this.status = meta.getString("status");

			SafeJsonObject action = meta.optSafeObject("action");
			if (action != null)
			{
				// No type lookup here, so every action becomes a plain ErrorDialogData whatever
				// its type.
				this.action = new ErrorDialogData(action);
			}

			SafeJsonObject update = meta.optSafeObject("update");
			if (update != null)
			{
				this.update = new ConfirmDialogData(update);
			}

		}

		this.response = json.optSafeObject("response");
		if (this.response != null)
		{
			if (this.status == null)
			{
				this.status = this.response.optString("status");
			}

			this.exception = this.response.optString("exception");
			this.message = this.response.optString("message");

		}

		if (isOk())
		{
			handleSuccess(json);
		}
		else
		{
			handleError(json, this.message, this.exception);
		}
		
	}
}
