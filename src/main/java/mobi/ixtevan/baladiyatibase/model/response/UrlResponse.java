/*
 * Keeps the "url" string of the reply's response object; url stays null when there is none.
 */
package mobi.ixtevan.baladiyatibase.model.response;

import org.json.JSONException;

import mobi.ixtevan.http.json.SafeJsonObject;

public class UrlResponse extends BaseResponse {

    private String url;

    @Override
    public void handleSuccess(SafeJsonObject json) throws JSONException {
        super.handleSuccess(json);
        if (response != null) {
            url = response.optString("url");
        }
    }

    public String getUrl() {
        return url;
    }
}
