/*
 * Parses a notification from JSON into public fields: ids of the related municipality, menu and
 * news item, timestamps as long numbers, title, type and a seen flag; parseList builds a list of
 * them from a JSON array.
 */
package mobi.ixtevan.baladiyatibase.model;

import java.io.Serializable;
import java.util.ArrayList;

import mobi.ixtevan.http.json.SafeJsonArray;
import mobi.ixtevan.http.json.SafeJsonObject;

public class Notification implements Serializable {

    public int id, municipalityId, menuId, newsId;
    /**
     * Timestamps are read with optLong, so they are held as numbers, not as the date strings
     * Assessment uses.
     */
    public long createdAt, updatedAt;
    public String title, type;
    public int seen;

    public Notification(SafeJsonObject json){
        id = json.optInt("id");
        createdAt = json.optLong("created_at");
        updatedAt = json.optLong("updated_at");
        title = json.optString("title");
        type = json.optString("type");
        seen = json.optInt("seen");
        municipalityId = json.optInt("municipality_id");
        menuId = json.optInt("menu_id");
        newsId = json.optInt("news_id");
    }

    /**
     * An exception stops the loop and is printed; the list keeps the notifications parsed before
     * it.
     */
    public static ArrayList<Notification> parseList(SafeJsonArray jsonArray) {
        ArrayList<Notification> list = new ArrayList();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                Notification notification = new Notification(jsonArray.getSafeObject(i));
                if (notification != null) {
                    list.add(notification);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }
}
