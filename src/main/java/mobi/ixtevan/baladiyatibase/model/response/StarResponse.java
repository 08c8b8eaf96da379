/*
 * Sets showStar from response.show_star of a successful reply; it stays false when the response
 * object is missing.
 */
package mobi.ixtevan.baladiyatibase.model.response;

import org.json.JSONException;

import mobi.ixtevan.http.api.ApiResponse;
import mobi.ixtevan.http.json.SafeJsonObject;

public class StarResponse extends ApiResponse {

    /**
     * Public and read directly, with no getter.
     */
    public boolean showStar;

    @Override
    public void handleSuccess(SafeJsonObject json) throws JSONException {
        super.handleSuccess(json);
        SafeJsonObject response = json.optSafeObject("response");
        if (response != null) {
            showStar = response.optBoolean("show_star");
        }
    }
}
