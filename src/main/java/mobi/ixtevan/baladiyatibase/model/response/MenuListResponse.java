/*
 * Parses the menu array of the response object into Menu objects through Menu.parseList, the same
 * way for a live reply and for a cached string; the public menus field holds the result of
 * whichever path ran last.
 */
package mobi.ixtevan.baladiyatibase.model.response;

import java.util.ArrayList;

import org.json.JSONException;

import mobi.ixtevan.baladiyatibase.model.Menu;
import mobi.ixtevan.http.json.SafeJsonObject;

public class MenuListResponse extends BaseResponse {

    public ArrayList<Menu> menus;

    public MenuListResponse() {

    }

    public MenuListResponse(String key, boolean cacheResponse) {
        super(key, cacheResponse);
    }

    @Override
    public void handleSuccess(SafeJsonObject jsonObject) throws JSONException {
        super.handleSuccess(jsonObject);
        menus = Menu.parseList(this.responseJson.optSafeArray("menu"));
    }

    @Override
    public void parse(String json) throws JSONException {
        super.parse(json);
        menus = Menu.parseList(this.responseJson.optSafeArray("menu"));
    }
}
