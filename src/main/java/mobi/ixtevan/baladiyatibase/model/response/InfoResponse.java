/*
 * Reads an info object from the response into an Album, both from a live reply and from a cached
 * string.
 */
package mobi.ixtevan.baladiyatibase.model.response;

import org.json.JSONException;

import mobi.ixtevan.baladiyatibase.model.Album;
import mobi.ixtevan.http.json.SafeJsonObject;

public class InfoResponse extends BaseResponse {


    Album info;

    @Override
    public void handleSuccess(SafeJsonObject jsonObject) throws JSONException {
        super.handleSuccess(jsonObject);
        // Reads the response object again from the raw JSON instead of using responseJson.
        SafeJsonObject obj = jsonObject.optSafeObject("response");

        SafeJsonObject infoJson = obj.optSafeObject("info");

        // info stays null when the response has no info object.
        if (infoJson != null) {
            info = new Album(infoJson);
        }
    }

    public InfoResponse(String key, boolean cacheResponse) {
        super(key, cacheResponse);
    }

    public InfoResponse() {

    }

    public Album getInfo() {
        return info;
    }


    @Override
    public void parse(String json) throws JSONException {
        super.parse(json);
        info = new Album(responseJson.optSafeObject("info"));

    }
}
