/*
 * Contract a finished request is handed to: status and raw-body accessors, a response hook, and
 * parsing of a body already in hand.
 */
package mobi.ixtevan.http;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;

import org.json.JSONException;

/**
 * Callback for a finished request. HttpRequestBuilder.perform calls onResponse, and any exception it
 * throws makes perform return null.
 */
public interface RequestResult<T extends Serializable>
{
	// whether the response status is OK
	boolean isOk();

	// return the raw body of the response
	String getBody();

	/**
	 * Request and response share the result type T, so the hook can read the request while it
	 * handles the answer.
	 */
	void onResponse(RequestBuilder<T> request,ResponseData<T> response) throws IllegalAccessException,
	        InstantiationException, NoSuchMethodException, InvocationTargetException,
	        MalformedURLException, JSONException;
	
	//call parse when you already have the response body
	void parse(String responseBody) throws JSONException;
}
