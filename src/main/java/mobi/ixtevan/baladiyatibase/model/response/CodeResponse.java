/*
 * Keeps the "code" string from the "response" object of a successful reply.
 */
package mobi.ixtevan.baladiyatibase.model.response;

import org.json.JSONException;

import mobi.ixtevan.http.api.ApiResponse;
import mobi.ixtevan.http.json.SafeJsonObject;

public class CodeResponse extends ApiResponse {

    private String code;

    @Override
    public void handleSuccess(SafeJsonObject json) throws JSONException {
        super.handleSuccess(json);
        SafeJsonObject response = json.optSafeObject("response");
        // Without a response object, code stays null.
        if (response != null) {
            code = response.optString("code");
        }
    }

    public String getCode() {
        return code;
    }
}
