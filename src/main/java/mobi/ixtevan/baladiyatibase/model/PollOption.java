/*
 * Holds one poll option read from a SafeJsonObject; Poll builds one for each entry of its options
 * array.
 */
package mobi.ixtevan.baladiyatibase.model;

import java.io.Serializable;
import java.util.ArrayList;

import mobi.ixtevan.http.json.SafeJsonObject;

public class PollOption implements Serializable {
    private int id;
    private int pollId;
    private String imageUrl;
    private int order;
    private String color;
    private String title;
    private int answersCount;
    private ArrayList<String> choices = new ArrayList<>();

    /**
     * Fields read here such as pollId and order have no getters; only id, image URL, color, title
     * and answer count are exposed.
     */
    public PollOption(SafeJsonObject obj) {
        this.id = obj.optInt("id");
        this.pollId = obj.optInt("poll_id");
        this.imageUrl = obj.optString("image_url");
        this.order = obj.optInt("order");
        this.color = obj.optString("color");
        this.title = obj.optString("title");
        // This count comes from the option object itself, apart from the poll's own answers_count.
        this.answersCount = obj.optInt("answers_count");
    }

    public int getId() {
        return id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getColor() {
        return color;
    }

    public String getTitle() {
        return title;
    }

    public int getAnswersCount() {
        return answersCount;
    }
}
