/*
 * Holds one serializable media entry read from a SafeJsonObject in one of two layouts, banner or
 * news media, picked by a flag; the one-argument constructor picks news media.
 */
package mobi.ixtevan.baladiyatibase.model;

import java.io.Serializable;

import mobi.ixtevan.http.json.SafeJsonObject;

public class Media implements Serializable {
    private int id;
    private String mainUrl;
    private String thumbnailUrl;
    private String linkUrl;
    private String type;
    private boolean video;
    private int duration;

    public Media(SafeJsonObject obj) {
        this(obj, false);
    }

    public Media(SafeJsonObject obj, boolean isBanner) {
        // A banner uses image_banner for both the main and thumbnail URL and url as the link; id,
        // type and video keep their defaults of 0, null and false, and duration is read in both
        // layouts.
        if (isBanner) {
            this.mainUrl = obj.optString("image_banner");
            this.thumbnailUrl = obj.optString("image_banner");
            this.linkUrl = obj.optString("url");
        } else {
            this.id = obj.optInt("id");
            this.mainUrl = obj.optString("main_url");
            this.thumbnailUrl = obj.optString("thumbnail_url");
            // Any is_video text other than "0" marks a video.
            this.video = !obj.optString("is_video", "0").equals("0");
            this.type = obj.optString("type");
        }
        this.duration = obj.optInt("duration");
    }

    public String getMainUrl() {
        return mainUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public boolean isVideo() {
        return video;
    }

    public String getType() {
        return type;
    }
}
