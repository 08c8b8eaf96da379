/*
 * Builds FormApplication entries from the services array of the response object, both from a live
 * reply and from a cached string, appending to one list that starts empty.
 */
package mobi.ixtevan.baladiyatibase.model.response;

import java.util.ArrayList;

import org.json.JSONException;

import mobi.ixtevan.baladiyatibase.model.FormApplication;
import mobi.ixtevan.http.json.SafeJsonArray;
import mobi.ixtevan.http.json.SafeJsonObject;

public class ServicesResponse extends BaseResponse {


    ArrayList<FormApplication> services = new ArrayList<>();

    public ServicesResponse() {
    }

    public ServicesResponse(String key, boolean cacheResponse) {
        super(key, cacheResponse);
    }

    @Override
    public void handleSuccess(SafeJsonObject jsonObject) throws JSONException {
        super.handleSuccess(jsonObject);
        SafeJsonObject resp = jsonObject.optSafeObject("response");
        if (resp != null) {
            // The result of optJSONArray is cast to SafeJsonArray, so the stored array must
            // already be a SafeJsonArray or the cast throws ClassCastException.
            SafeJsonArray jsonArray = (SafeJsonArray) resp.optJSONArray("services");
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    services.add(new FormApplication(jsonArray.optSafeObject(i)));
                }
            }
        }
    }

    public ArrayList<FormApplication> getServices() {
        return services;
    }

    @Override
    public void parse(String json) throws JSONException {
        super.parse(json);
        // Entries are appended, so restoring from cache after a live reply on the same instance
        // adds them a second time.
        if (json != null) {
            SafeJsonArray jsonArray = responseJson.optSafeArray("services");
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    services.add(new FormApplication(jsonArray.optSafeObject(i)));
                }
            }
        }

    }
}
