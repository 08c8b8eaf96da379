/*
 * Reads the push server's JSON reply to a registration request. It records whether the status
 * field equals "success" and which device id the server returned. Results come only from
 * onResponse, and callers read them back through isSuccess and getDeviceId.
 */
package mobi.ixtevan.framework.feature.push.register;

import mobi.ixtevan.http.ResponseData;
import mobi.ixtevan.http.RequestBuilder;
import mobi.ixtevan.http.RequestResult;
import mobi.ixtevan.http.json.SafeJsonObject;

import org.json.JSONException;

public class RegisterResponse implements RequestResult<String> {

	/**
	 * Stays false until onResponse has parsed a reply.
	 */
	boolean success = false;

	String deviceId = "";

	public RegisterResponse() {

	}

    @Override
    public void onResponse(RequestBuilder<String> request, ResponseData<String> response) throws JSONException {
        String body = response.body;

        SafeJsonObject root = new SafeJsonObject(body);

        // Only the exact lowercase value success counts as success.
        success = root.optString("status").equals("success");
        deviceId = root.optString("deviceid");
    }

	/**
	 * Parsing happens in onResponse instead, so this does nothing.
	 */
	@Override
	public void parse(String body) {

	}

	public boolean isSuccess() {
		return success;
	}

    @Override
    public boolean isOk() {
        return false;
    }

    @Override
    public String getBody() {
	    return null;
    }


    public String getDeviceId() {
		return deviceId;
	}

}
