/*
 * Reads the home_banners array of the response object into Banner objects, both from a live reply
 * in handleSuccess and from a cached string in parse. banners stays null when the array is absent,
 * and getBanners then returns null.
 */
package mobi.ixtevan.baladiyatibase.model.response;

import java.util.ArrayList;

import org.json.JSONException;

import mobi.ixtevan.baladiyatibase.model.Banner;
import mobi.ixtevan.http.json.SafeJsonArray;
import mobi.ixtevan.http.json.SafeJsonObject;

public class HomeBannersResponse extends BaseResponse {
    ArrayList<Banner> banners;

    @Override
    public void handleSuccess(SafeJsonObject jsonObject) throws JSONException {
        // The superclass call must come first because it sets responseJson, which the lookup below
        // reads.
        super.handleSuccess(jsonObject);
        if (this.responseJson.optSafeArray("home_banners") != null) {
            banners = new ArrayList<>();
            SafeJsonArray array = this.responseJson.optSafeArray("home_banners");
            // Elements are parsed in array order, so banners keeps the server's ordering.
            for (int i = 0; i < array.length(); i++) {
                banners.add(new Banner(array.getSafeObject(i)));
            }
        }

    }

    public ArrayList<Banner> getBanners() {
        return banners;
    }

    @Override
    public void parse(String json) throws JSONException {
        super.parse(json);
        if (this.responseJson.optSafeArray("home_banners") != null) {
            banners = new ArrayList<>();
            SafeJsonArray array = this.responseJson.optSafeArray("home_banners");
            for (int i = 0; i < array.length(); i++) {
                banners.add(new Banner(array.getSafeObject(i)));
            }
        }

    }
}
