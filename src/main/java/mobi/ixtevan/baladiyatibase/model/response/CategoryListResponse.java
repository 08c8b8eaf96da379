/*
 * Collects the polls found under response.list of a successful reply into items, which starts
 * empty, so getItems never returns null.
 */
package mobi.ixtevan.baladiyatibase.model.response;

import java.util.ArrayList;

import org.json.JSONException;

import mobi.ixtevan.baladiyatibase.model.Poll;
import mobi.ixtevan.http.json.SafeJsonArray;
import mobi.ixtevan.http.json.SafeJsonObject;

public class CategoryListResponse extends BaseResponse {

    ArrayList<Poll> items =  new ArrayList<>();
    public CategoryListResponse() {
        super();
    }
    public CategoryListResponse(String key, boolean cacheResponse) {
        super(key, cacheResponse);
    }

    @Override
    public void handleSuccess(SafeJsonObject json) throws JSONException {
        super.handleSuccess(json);
        SafeJsonObject res = json.optSafeObject("response");
        if(res!=null){
            // A missing response object or list leaves items empty; each list entry becomes one
            // Poll, and a second call appends rather than replaces.
            SafeJsonArray list = res.optSafeArray("list");
            if(list!=null){
                for(int i=0 ; i < list.length() ; i++){
                    items.add(new Poll(list.optSafeObject(i)));
                }
            }
        }
    }

    public ArrayList<Poll> getItems() {
        return items;
    }
}
