/*
 * Extends BaseResponse to turn one array of the response object into ServiceItem forms, both for a
 * live reply in handleSuccess and for a cached string in parse. responseKey names the array and
 * section picks how it is parsed; only "forms" is handled, and any other section leaves forms
 * null.
 */
package mobi.ixtevan.baladiyatibase.model.response;

import java.util.ArrayList;

import org.json.JSONException;

import mobi.ixtevan.baladiyatibase.model.ServiceItem;
import mobi.ixtevan.http.json.SafeJsonArray;
import mobi.ixtevan.http.json.SafeJsonObject;

public class FormsResponse extends BaseResponse {

    private String responseKey;
    private String section;
    public ArrayList<ServiceItem> forms;

    /**
     * Caching stays off here, since the implicit BaseResponse constructor keeps its defaults.
     */
    public FormsResponse(String responseKey, String section) {
        this.responseKey = responseKey;
        this.section = section;
    }

    public FormsResponse(String key, boolean cacheResponse, String responseKey, String section) {
        super(key, cacheResponse);
        this.responseKey = responseKey;
        this.section = section;
    }

    @Override
    public void handleSuccess(SafeJsonObject json) throws JSONException {
        super.handleSuccess(json);
        SafeJsonArray jsonArray = null;
        // A null responseKey leaves jsonArray null, so forms stays unset.
        if (responseKey != null) {
            jsonArray = this.responseJson.optSafeArray(responseKey);
        }

        if (jsonArray != null && section != null) {
            switch (section) {
                case "forms":
                    forms = ServiceItem.parseByType(jsonArray, "forms");
                    break;
            }
        }
    }

    @Override
    public void parse(String json) throws JSONException {
        super.parse(json);
        SafeJsonArray jsonArray = null;
        if (responseKey != null) {
            jsonArray = this.responseJson.optSafeArray(responseKey);
        }

        // Same parsing as handleSuccess, applied to responseJson rebuilt from the cached string.
        if (jsonArray == null || section == null)
            return;

        switch (section) {
            case "forms":
                forms = ServiceItem.parseByType(jsonArray, "forms");
                break;
        }
    }
}
