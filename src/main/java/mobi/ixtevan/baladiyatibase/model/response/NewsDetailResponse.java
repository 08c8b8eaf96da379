/*
 * Turns the "news" object of a successful reply into a NewsItem.
 */
package mobi.ixtevan.baladiyatibase.model.response;

import org.json.JSONException;

import mobi.ixtevan.baladiyatibase.model.NewsItem;
import mobi.ixtevan.http.json.SafeJsonObject;

public class NewsDetailResponse extends BaseResponse {

    NewsItem news;

    @Override
    public void handleSuccess(SafeJsonObject json) throws JSONException {
        super.handleSuccess(json);
        // Reads from the response field the base class holds, not from json directly.
        news = new NewsItem(response.optSafeObject("news"));
    }

    public NewsItem getNews() {
        return news;
    }
}
