package mobi.ixtevan.baladiyatibase.model.response;

import org.json.JSONException;

import mobi.ixtevan.http.api.ApiResponse;
import mobi.ixtevan.http.json.SafeJsonObject;
import mobi.ixtevan.session.SessionManager;

/**
 * Shared envelope handling for responses that may be cached under a key.
 */
public class BaseResponse extends ApiResponse {
    private String cacheKey;
    private boolean cacheResponse = false;
    public SafeJsonObject responseJson;
    public boolean hasMore = false;
    public int currentPage = 1;


    public BaseResponse() {


    }

    public BaseResponse(String key, boolean cacheResponse) {
        this.cacheKey = key;
        this.cacheResponse = cacheResponse;


    }


    @Override
    public void handleSuccess(SafeJsonObject json) throws JSONException {
        super.handleSuccess(json);

        // has_more defaults to false and current_page defaults to 1 when missing. Without a
        // "response" object, responseJson stays null.
        responseJson = json.optSafeObject("response");
        if (responseJson != null) {
            this.hasMore = responseJson.optBoolean("has_more", false);
            this.currentPage = responseJson.optInt("current_page", 1);
        }

        // Only the inner "response" object is stored, as a string, which is why subclasses read it
        // back through parse.
        if (cacheResponse && responseJson != null) {
            SessionManager.getInstance().put(this.cacheKey, responseJson.toString());
        }

    }

    public SafeJsonObject getResponse() {
        return responseJson;
    }

    /**
     * Rebuilds responseJson from a cached string. hasMore and currentPage keep their defaults.
     */
    public void parse(String json) throws JSONException {
        responseJson = new SafeJsonObject(json);
    }

}
