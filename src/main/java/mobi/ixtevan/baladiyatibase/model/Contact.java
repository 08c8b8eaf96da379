/*
 * Holds a named phone contact read from JSON, with an icon URL and a favorite flag that callers
 * can also change through setFavorite.
 */
package mobi.ixtevan.baladiyatibase.model;

import java.io.Serializable;

import mobi.ixtevan.http.json.SafeJsonObject;

public class Contact implements Serializable {

    int id;
    String name, phone;
    boolean favorite = false;
    String iconUrl = "";

    boolean selected = false;

    public Contact(){

    }

    public Contact(SafeJsonObject json){
        populate(json);
    }

    /**
     * Can refresh an existing contact; null input changes nothing. favorite is only ever set to
     * true here: a favorites_count of 3 marks it, while 0 or a missing count leaves the current
     * value as it was.
     */
    public void populate(SafeJsonObject json){
        if(json != null){
            id = json.optInt("id");
            name = json.optString("name");
            if(json.optInt("favorites_count") > 0){
                favorite = true;
            }
            phone = json.optString("phone");
            iconUrl = json.optString("icon_url", "");
        }
    }

    public String getPhone(){return phone;}

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public String getIconUrl() {
        return iconUrl;
    }

}
