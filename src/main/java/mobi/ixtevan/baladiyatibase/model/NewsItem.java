/*
 * Turns one news JSON object into a serializable news item holding text fields, a banner Media, a
 * media list and attached files. The constructor reads scalar fields, then builds the media list
 * with the banner first and each newsmedia entry after it, then hands newsfiles to
 * NewsFile.parseList. The no-argument constructor leaves every field at its initializer, with
 * mediaList and banner null.
 */
package mobi.ixtevan.baladiyatibase.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;

import mobi.ixtevan.http.json.SafeJsonArray;
import mobi.ixtevan.http.json.SafeJsonObject;

public class NewsItem implements Serializable {
    private int active;
    private int approved;
    private int municipalityId;
    private int showHome;
    private String date = "";
    private int order = 0;
    private String descriptionShort = "";
    private String description = "";
    private int countryId;
    private String thumbnailUrl = "";
    private String mainImageUrl = "";
    private String id = "";
    private String title = "";
    private String author = "";
    private ArrayList<NewsFile> files = new ArrayList<>();
    private boolean isBanner = false;
    private Media banner;
    private ArrayList<Media> mediaList;

    public NewsItem() {
    }

    public NewsItem(SafeJsonObject obj) throws JSONException {
        // String fields replace the text "null", which a JSON null can render as, with an empty
        // string.
        this.id = obj.optString("id").equals("null") ? "" : obj.optString("id");
        this.order = obj.optInt("order", 0);
        this.isBanner = obj.optBoolean("is_banner");
        this.countryId = obj.optInt("country_id");
        this.active = obj.optInt("active");
        this.approved = obj.optInt("approved");

        this.thumbnailUrl = obj.optString("image_thumbnail").equals("null") ? "" : obj.optString("image_thumbnail");
        this.mainImageUrl = obj.optString("image_main").equals("null") ? "" : obj.optString("image_main");
        this.title = obj.optString("title").equals("null") ? "" : obj.optString("title");
        this.author = obj.optString("author").equals("null") ? "" : obj.optString("author");

        this.descriptionShort = obj.optString("description_short").equals("null") ? "" : obj.optString("description_short");
        this.description = obj.optString("description").equals("null") ? "" : obj.optString("description");
        this.date = obj.optString("date").equals("null") ? "" : obj.optString("date");

        this.municipalityId = obj.optInt("municipality_id");
        this.showHome = obj.optInt("show_home");

        // banner stays null when the JSON has no banner object.
        if (obj.optSafeObject("banner") != null)
            banner = new Media(obj.optSafeObject("banner"), true);
        SafeJsonArray jsonArray = obj.optSafeArray("newsmedia");

        // Index 0 always holds banner, null or not, so newsmedia entries start at index 1; for
        // example two newsmedia objects give a list of size three.
        mediaList = new ArrayList<>();
        mediaList.add(banner);
        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                mediaList.add(new Media(jsonArray.getSafeObject(i)));
            }
        }

        // Without a newsfiles array, files keeps its empty initial list rather than becoming null.
        if (obj.optSafeArray("newsfiles") != null) {
            files = NewsFile.parseList(obj.optSafeArray("newsfiles"));
        }
    }

    /**
     * Returns the field itself, not a copy, so changes made by a caller show up in this item.
     */
    public ArrayList<Media> getMediaList() {
        return mediaList;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getMainImageUrl() {
        return mainImageUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getAuthor() {
        return author;
    }

    public String getDescription() {
        return description;
    }

    public String getDate() {
        return date;
    }

    public ArrayList<NewsFile> getFiles() {
        return files;
    }
}
