/*
 * Collects each entry of the response's menu array into Menu objects, leaving the list empty when
 * the response or the array is missing. Without its own parse override, a cached string fills only
 * responseJson.
 */
package mobi.ixtevan.baladiyatibase.model.response;

import java.util.ArrayList;

import org.json.JSONException;

import mobi.ixtevan.baladiyatibase.model.Menu;
import mobi.ixtevan.http.json.SafeJsonArray;
import mobi.ixtevan.http.json.SafeJsonObject;

public class MenuResponse extends BaseResponse {

    ArrayList<Menu> menus = new ArrayList<>();


    @Override
    public void handleSuccess(SafeJsonObject jsonObject) throws JSONException {
        super.handleSuccess(jsonObject);
        SafeJsonObject response = jsonObject.optSafeObject("response");
        if (response != null) {
            SafeJsonArray array = response.optSafeArray("menu");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    Menu menu = new Menu(array.getSafeObject(i));
                    // Entries are appended, so calling handleSuccess twice on one instance doubles
                    // the list.
                    menus.add(menu);
                }
            }
        }
    }

    public ArrayList<Menu> getMenus() {
        return menus;
    }
}
