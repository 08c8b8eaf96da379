/*
 * Reads one path string from the response object that BaseResponse parsing provides; getPath
 * returns null until a successful answer with a response object has been handled.
 */
package mobi.ixtevan.baladiyatibase.model.response;

import org.json.JSONException;

import mobi.ixtevan.http.json.SafeJsonObject;

public class FormPrintResponse extends BaseResponse {

    private String path;

    @Override
    public void handleSuccess(SafeJsonObject json) throws JSONException {
        // super runs first, and the response field is read only after it.
        super.handleSuccess(json);
        // Without a response object, path stays null. Otherwise a missing key gives an empty
        // string.
        if (response != null) {
            path = response.optString("path");
        }
    }

    public String getPath() {
        return path;
    }
}
