/*
 * Turns each entry of response.list into a Contact and appends it to items; the favorite flag
 * given to the constructor is only stored.
 */
package mobi.ixtevan.baladiyatibase.model.response;

import java.util.ArrayList;

import org.json.JSONException;

import mobi.ixtevan.baladiyatibase.model.Contact;
import mobi.ixtevan.http.json.SafeJsonArray;
import mobi.ixtevan.http.json.SafeJsonObject;

public class ProductListResponse extends BaseResponse {

    ArrayList<Contact> subItems = new ArrayList<>();
    ArrayList<Contact> otherItems = new ArrayList<>();
    ArrayList<Contact> items = new ArrayList<>();
    private boolean favorite = false;

    public ProductListResponse(boolean favorite) {
        this.favorite = favorite;
    }

    @Override
    public void handleSuccess(SafeJsonObject json) throws JSONException {
        super.handleSuccess(json);
        SafeJsonObject response = json.optSafeObject("response");
        SafeJsonArray list = response.optSafeArray("list");
        // Entries are appended in list order, one Contact per entry, after whatever items already
        // holds.
        for (int i = 0; i < list.length(); i++) {
            Contact contact = new Contact(list.getSafeObject(i));
            items.add(contact);
        }
    }

    public ArrayList<Contact> getItems() {
        return items;
    }
}
