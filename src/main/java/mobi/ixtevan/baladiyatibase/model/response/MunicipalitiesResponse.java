/*
 * Turns the municipalities array under the response object into Contact entries, appended to a
 * list that starts empty.
 */
package mobi.ixtevan.baladiyatibase.model.response;

import java.util.ArrayList;

import org.json.JSONException;

import mobi.ixtevan.baladiyatibase.model.Contact;
import mobi.ixtevan.http.json.SafeJsonArray;
import mobi.ixtevan.http.json.SafeJsonObject;
import mobi.ixtevan.http.api.ApiResponse;

public class MunicipalitiesResponse extends ApiResponse {

    ArrayList<Contact> municipalities = new ArrayList<>();

    public ArrayList<Contact> getMunicipalities() {
        return municipalities;
    }

    @Override
    public void handleSuccess(SafeJsonObject jsonResponse) throws JSONException {
        super.handleSuccess(jsonResponse);

        // Precondition: the reply must contain a response object holding a municipalities array,
        // since both lookups are used without null checks.
        SafeJsonArray jsonArray = jsonResponse.optSafeObject("response").optSafeArray("municipalities");
        for (int i = 0; i < jsonArray.length(); i++) {
            municipalities.add(new Contact(jsonArray.getSafeObject(i)));
        }
    }
}
