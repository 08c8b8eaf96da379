/*
 * Holds one image entry with an id, municipality id, image URL, link, description and title; Album
 * also reads its images as Banners.
 */
package mobi.ixtevan.baladiyatibase.model;

import java.io.Serializable;

import mobi.ixtevan.http.json.SafeJsonObject;

public class Banner implements Serializable {

    private int id, municipalityId;
    private String imageUrl, link, description, title;

    public Banner(){

    }

    public Banner(SafeJsonObject json) {
        id = json.optInt("id");
        municipalityId = json.optInt("municipality_id");
        // An absent image_url gives an empty string rather than null.
        imageUrl = json.optString("image_url", "");
        link = json.optString("link");
        description = json.optString("description");
        title = json.optString("title");
    }

    public String getLink() {
        return link;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
