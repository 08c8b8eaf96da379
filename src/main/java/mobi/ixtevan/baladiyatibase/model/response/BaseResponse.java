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
    public SafeJsonObject response2;
    public boolean hasMore = false;
    public int currentPage = 1;


    public BaseResponse() {


    }

    public BaseResponse(String key, boolean cacheResponse) {
        this.cacheKey = key;
        this.cacheResponse = cacheResponse;


    }


    @Override
    public void handleSuccess(SafeJsonObject jsonObject1) throws JSONException {
        super.handleSuccess(jsonObject1);

        // has_more defaults to false and current_page defaults to 1 when missing. Without a
        // "response" object, response2 stays null.
        response2 = jsonObject1.optSafeObject("response");
        if (response2 != null) {
            this.hasMore = response2.optBoolean("has_more", false);
            this.currentPage = response2.optInt("current_page", 1);
        }

        // Only the inner "response" object is stored, as a string, which is why subclasses read it
        // back through parse.
        if (cacheResponse && response2 != null) {
            SessionManager.getInstance().put(this.cacheKey, response2.toString());
        }

    }

    public SafeJsonObject getResponse() {
        return response2;
    }

    /**
     * Rebuilds response2 from a cached string. hasMore and currentPage keep their defaults.
     */
    public void parse(String json) throws JSONException {
        response2 = new SafeJsonObject(json);
    }

}
