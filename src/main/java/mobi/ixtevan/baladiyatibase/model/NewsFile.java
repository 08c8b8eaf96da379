/*
 * Represents an attachment of a news item parsed from a SafeJsonObject; the selected flag starts
 * false and changes only through setSelected, and parseList turns a SafeJsonArray into a list of
 * these.
 */
package mobi.ixtevan.baladiyatibase.model;

import java.io.Serializable;
import java.util.ArrayList;

import mobi.ixtevan.http.json.SafeJsonArray;
import mobi.ixtevan.http.json.SafeJsonObject;

public class NewsFile implements Serializable {
    private int id;
    private int newsId;
    private String fileUrl = "";
    private String fileName = "";
    private boolean selected = false;

    public NewsFile(SafeJsonObject obj) {
        // A null object leaves id and newsId at 0 and both texts empty.
        if (obj != null) {
            this.id = obj.optInt("id");
            this.newsId = obj.optInt("news_id");
            this.fileUrl = obj.optString("file_url");
            this.fileName = obj.optString("file_name");
        }
    }

    public int getId() {
        return id;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public String getFileName() {
        return fileName;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public static ArrayList<NewsFile> parseList(SafeJsonArray array) {
        ArrayList<NewsFile> list = new ArrayList<>();
        // Any exception, including one from a null array, ends the loop and returns the items
        // built so far, so the result is never null.
        try {
            for (int i = 0; i < array.length(); i++) {
                NewsFile item = new NewsFile(array.getSafeObject(i));
                if (item != null)
                    list.add(item);
            }
        } catch (Exception e) {
        }
        return list;
    }
}
