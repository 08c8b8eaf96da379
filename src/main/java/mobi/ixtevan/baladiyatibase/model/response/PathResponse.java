/*
 * Stores the path string from the response object; path stays null when the response object or its
 * path key is missing, and the superclass handler is not called.
 */
package mobi.ixtevan.baladiyatibase.model.response;

import org.json.JSONException;

import mobi.ixtevan.http.json.SafeJsonObject;
import mobi.ixtevan.http.api.ApiResponse;

public class PathResponse extends ApiResponse {
    String path;

    @Override
    public void handleSuccess(SafeJsonObject jsonObject) throws JSONException {
        SafeJsonObject obj = jsonObject.optSafeObject("response");
        if (obj != null && obj.has("path")) {
            path = obj.getString("path");
        }
    }

    public String getPath() {
        return path;
    }
}
