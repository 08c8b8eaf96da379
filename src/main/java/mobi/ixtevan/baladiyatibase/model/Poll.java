/*
 * Builds a poll from a SafeJsonObject: the BaseModel constructor sees the object first, then the
 * poll reads its own fields and wraps each options entry in a PollOption.
 */
package mobi.ixtevan.baladiyatibase.model;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import mobi.ixtevan.http.json.SafeJsonArray;
import mobi.ixtevan.http.json.SafeJsonObject;

/**
 * Poll with its options. getId is served from pollId.
 */
public class Poll extends BaseModel {
    int pollId;
    String title;
    int active;
    int order;
    String imageUrl;
    int answersCount;

    ArrayList<PollOption> options = new ArrayList<>();

    public Poll(SafeJsonObject obj) {
        super(obj);
        this.pollId = obj.optInt("id");
        this.title = obj.optString("title");
        this.active = obj.optInt("active");
        this.order = obj.optInt("order");
        this.imageUrl = obj.optString("image_url");
        this.answersCount = obj.optInt("answers_count");
        SafeJsonArray array = obj.optSafeArray("options");
        // With a missing or empty options array, options stays the empty list.
        if (array != null && array.length() > 0) {
            for (int i = 0; i < array.length(); i++) {
                try {
                    // Each entry is cast to JSONObject and rewrapped as a SafeJsonObject; an entry
                    // whose get throws JSONException is logged and skipped, so options can be
                    // shorter than the array.
                    JSONObject jsonObject = (JSONObject) array.get(i);
                    SafeJsonObject json = new SafeJsonObject(jsonObject);
                    options.add(new PollOption(json));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public String getTitle() {
        return title;
    }

    public int getAnswersCount() {
        return answersCount;
    }

    public ArrayList<PollOption> getOptions() {
        return options;
    }

    @Override
    public int getId() {
        return pollId;
    }

    /**
     * Returns the same title as getTitle.
     */
    public String getTitleText() {
        return title;
    }
}
