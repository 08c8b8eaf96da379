/*
 * Parses one news section: ids, order, type, active flag, title, its news items and whether more
 * items exist beyond those sent.
 */
package mobi.ixtevan.baladiyatibase.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;

import mobi.ixtevan.http.json.SafeJsonArray;
import mobi.ixtevan.http.json.SafeJsonObject;

public class NewsFeed implements Serializable {

    private int id, municipalityId, order;

    private String type;
    private int active;
    private String title;
    private boolean hasMore;

    private boolean flagOne = false, flagTwo = false;

    private ArrayList<NewsItem> news;

    public NewsFeed(SafeJsonObject json){
        news = new ArrayList<>();
        hasMore = false;

        id = json.optInt("id");
        municipalityId = json.optInt("municipality_id");
        order = json.optInt("order", 0);
        type = json.optString("type");
        active = json.optInt("active");
        // A title whose text is the literal word null is stored as an empty string; any other
        // value is kept as read.
        title = json.optString("title").equals("null")? "" : json.optString("title");

        SafeJsonArray newsArray = json.optSafeArray("news");
        if(newsArray != null){
            for (int i = 0; i < newsArray.length(); i++) {
                // A JSONException on one item skips just that item; news is created first, so it
                // is empty, not null, when the array is absent.
                try {
                    news.add(new NewsItem(newsArray.getSafeObject(i)));
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }
        }

        // hasMore defaults to false when has_more is missing.
        hasMore = json.optBoolean("has_more", false);

    }

    public int getId() {
        return id;
    }

    public boolean hasMore(){return hasMore;}

    public String getTitle() {
        return title;
    }

    public ArrayList<NewsItem> getNews() {
        return news;
    }
}
