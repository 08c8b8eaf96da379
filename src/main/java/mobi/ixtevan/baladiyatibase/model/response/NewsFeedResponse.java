/*
 * Holds one page of a news feed: news items or categories, banners and paging values.
 * handleSuccess fills them from the base class's response object, while parse also reads
 * categories and banners from responseJson after the base parse. Both append to the same lists and
 * neither clears them, so every call adds to what is already there.
 */
package mobi.ixtevan.baladiyatibase.model.response;

import java.util.ArrayList;

import org.json.JSONException;

import mobi.ixtevan.baladiyatibase.model.NewsFeed;
import mobi.ixtevan.baladiyatibase.model.NewsItem;
import mobi.ixtevan.http.json.SafeJsonArray;
import mobi.ixtevan.http.json.SafeJsonObject;

public class NewsFeedResponse extends BaseResponse {
    ArrayList<NewsItem> banners = new ArrayList<>();
    private ArrayList<NewsItem> newsItems = new ArrayList<>();
    private ArrayList<NewsFeed> categories = new ArrayList<>();
    boolean hasMore = false;
    int total;
    int currentPage;
    int lastPage;

    public NewsFeedResponse() {
        super();
    }

    /**
     * The cache key and flag are passed straight to the base class.
     */
    public NewsFeedResponse(String key, boolean cacheResponse) {
        // The cache key and flag go straight to the base class unchanged.
        super(key, cacheResponse);
    }

    @Override
    public void handleSuccess(SafeJsonObject json) throws JSONException {
        super.handleSuccess(json);
        if (response != null) {
            // A news array wins: when it is present, categories are not read from response even if
            // they are there.
            if (response.optSafeArray("news") != null) {
                SafeJsonArray list = response.optSafeArray("news");
                for (int i = 0; i < list.length(); i++)
                    newsItems.add(new NewsItem(list.getSafeObject(i)));
            } else {
                if (response.optSafeArray("categories") != null) {
                    SafeJsonArray arr = response.optSafeArray("categories");
                    for (int i = 0; i < arr.length(); i++)
                        categories.add(new NewsFeed(arr.getSafeObject(i)));
                }
            }
            // Banners are read in either case, after the news or category entries.
            if (response.optSafeArray("banners") != null) {

                SafeJsonArray banners = response.optSafeArray("banners");
                for (int i = 0; i < banners.length(); i++)
                    this.banners.add(new NewsItem(banners.getSafeObject(i)));
            }
            // has_more defaults to false when absent.
            hasMore = response.optBoolean("has_more", false);
            total = response.optInt("total");
            currentPage = response.optInt("current_page");
            lastPage = response.optInt("last_page");
        }
    }

    public boolean hasMore() {
        return hasMore;
    }

    public ArrayList<NewsItem> getNewsItems() {
        return newsItems;
    }

    public ArrayList<NewsItem> getBanners() {
        return banners;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public ArrayList<NewsFeed> getCategories() {
        return categories;
    }

    @Override
    public void parse(String rawResponse) throws JSONException {
        super.parse(rawResponse);

        // Here categories and banners come from responseJson, whether or not it also holds a news
        // array.
        SafeJsonArray arr = responseJson.optSafeArray("categories");
        if (arr != null) {
            for (int i = 0; i < arr.length(); i++)
                categories.add(new NewsFeed(arr.getSafeObject(i)));
        }
        SafeJsonArray banners = responseJson.optSafeArray("banners");
        if (banners != null) {
            for (int i = 0; i < banners.length(); i++)
                this.banners.add(new NewsItem(banners.getSafeObject(i)));
        }
    }

}
