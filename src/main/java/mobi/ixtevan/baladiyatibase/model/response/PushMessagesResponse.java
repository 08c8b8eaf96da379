/*
 * Reads one page of push messages plus paging data (current page, last page and whether more
 * exist) from the response object.
 */
package mobi.ixtevan.baladiyatibase.model.response;

import java.util.ArrayList;

import org.json.JSONException;

import mobi.ixtevan.baladiyatibase.model.Notification;
import mobi.ixtevan.http.json.SafeJsonObject;
import mobi.ixtevan.http.api.ApiResponse;

public class PushMessagesResponse extends ApiResponse {

    public int currentPage;
    public int lastPage;
    public boolean hasMore;
    public ArrayList<Notification> pushMessages = new ArrayList<>();

    @Override
    public void handleSuccess(SafeJsonObject jsonObject) throws JSONException {
        super.handleSuccess(jsonObject);
        SafeJsonObject obj = jsonObject.optSafeObject("response");
        // Without a response object the page numbers stay 0, hasMore false and pushMessages the
        // empty initial list; with one, the list is replaced by the result of
        // Notification.parseList.
        if (obj != null) {
            this.currentPage = obj.optInt("current_page");
            this.lastPage = obj.optInt("last_page");
            this.hasMore = obj.optBoolean("has_more");
            this.pushMessages = Notification.parseList(obj.optSafeArray("pushmsgs"));
        }
    }

}
