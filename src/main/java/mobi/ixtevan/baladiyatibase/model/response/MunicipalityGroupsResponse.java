/*
 * Builds Department groups from the list array of the response object, appending each entry on a
 * live reply and replacing the list through Department.parseList when restoring from a cached
 * string.
 */
package mobi.ixtevan.baladiyatibase.model.response;

import java.util.ArrayList;

import org.json.JSONException;

import mobi.ixtevan.baladiyatibase.model.Department;
import mobi.ixtevan.http.json.SafeJsonArray;
import mobi.ixtevan.http.json.SafeJsonObject;

public class MunicipalityGroupsResponse extends BaseResponse {


    ArrayList<Department> groups = new ArrayList<>();

    public MunicipalityGroupsResponse() {
    }

    public MunicipalityGroupsResponse(String key, boolean cacheResponse) {
        super(key, cacheResponse);
    }

    @Override
    public void handleSuccess(SafeJsonObject jsonObject) throws JSONException {
        super.handleSuccess(jsonObject);
        // A missing response object or list array leaves groups as its empty initial list.
        SafeJsonObject resp = jsonObject.optSafeObject("response");
        if (resp != null) {
            SafeJsonArray jsonArray = resp.optSafeArray("list");
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    groups.add(new Department(jsonArray.optSafeObject(i)));
                }
            }
        }
    }

    public ArrayList<Department> getGroups() {
        return groups;
    }

    @Override
    public void parse(String json) throws JSONException {
        super.parse(json);
        // parse swaps in a new list instead of appending, so a cached restore does not mix with
        // entries from handleSuccess.
        groups = Department.parseList(responseJson.optSafeArray("list"));

    }
}
