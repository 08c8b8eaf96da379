/*
 * Parses a photo album: its id, municipality id, name, title and a list of images, each read as a
 * Banner.
 */
package mobi.ixtevan.baladiyatibase.model;

import java.util.ArrayList;

import org.json.JSONException;

import mobi.ixtevan.http.json.SafeJsonArray;
import mobi.ixtevan.http.json.SafeJsonObject;

public class Album extends BaseModel {
    private int id, municipalityId;
    private String name, title;

    private ArrayList<Banner> images;

    public Album(SafeJsonObject json){
        super(json);
        // images is created before any parsing, so getImages returns an empty list, not null, when
        // the images array is absent or empty.
        images = new ArrayList<>();
        id = json.optInt("id");
        municipalityId = json.optInt("municipality_id");
        name = json.optString("name");
        title = json.optString("title");

        SafeJsonArray imagesArray = json.optSafeArray("images");
        if(imagesArray != null){
            for (int i = 0; i < imagesArray.length(); i++) {
                // A JSONException on one element skips only that image; the loop goes on with the
                // next index.
                try {
                    images.add(new Banner(imagesArray.getSafeObject(i)));
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }

        }
    }

    @Override
    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public ArrayList<Banner> getImages() {
        return images;
    }
}
